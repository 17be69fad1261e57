// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foxchan.foxdb.table.Column;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One schema step, registered with FoxDB.addLevelUp: when a database of an older version is
 * opened, each step whose version() is at least the old version and below the new one runs, in
 * order of version().
 */
public abstract class BaseLevelUp {

    /** The version this step upgrades from. */
    public abstract int version();

    public abstract void upgrade(SQLiteDatabase db);

    public abstract List<Column> getColumns();

    /**
     * Adds to the table of {@code clazz} those of {@code columns} that belong to it and that it
     * lacks, keeping its rows; old rows get the field's default value. A table not created yet is
     * left alone: it gets every column when it is first used.
     */
    public void upgradeTable(SQLiteDatabase db, Class<?> clazz, List<Column> columns) {
        TableInfo info = TableInfo.getInstance(clazz);
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + info.getTableName() + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            return;
        }
        for (Column column : columns) {
            if (column.getParent() == clazz && !existing.contains(column.getName())) {
                db.execSQL("ALTER TABLE " + info.getTableName() + " ADD COLUMN " + column.getName() + " "
                        + TableInfo.definition(column.getDataType(), info.getField(column.getFieldName())));
            }
        }
    }
}
