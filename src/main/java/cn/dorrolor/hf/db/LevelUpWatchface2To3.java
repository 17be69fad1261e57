/*
 * A foxdb schema step that adds the String column features and the int column versionCode to
 * WatchFaceDownloadRecord's table. getColumns describes the two columns. upgrade groups them by
 * owning table and calls BaseLevelUp.upgradeTable once per table.
 */
package cn.dorrolor.hf.db;

import android.database.sqlite.SQLiteDatabase;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;

import com.foxchan.foxdb.engine.BaseLevelUp;
import com.foxchan.foxdb.engine.TableInfo;
import com.foxchan.foxdb.table.Column;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * 添加了字段：
 *      features
 *      versionCode
 *
 */
public class LevelUpWatchface2To3 extends BaseLevelUp {

    @Override
    public int version() {
        return 2;
    }

    @Override
    public void upgrade(SQLiteDatabase db) {
        List<Column> newColumns = getColumns();
        // With no columns nothing is upgraded.
        if (!CollectionUtils.isEmpty(newColumns)) {
            List<String> tableNames = new ArrayList<>();
            // tableNames stops a table being upgraded twice; both columns share
            // WatchFaceDownloadRecord, so upgradeTable runs once here.
            for (Column column : newColumns) {
                if (!tableNames.contains(TableInfo.getInstance(column.getParent()).getTableName())) {
                    tableNames.add(TableInfo.getInstance(column.getParent()).getTableName());
                    // The full newColumns list goes to upgradeTable, not a per-table subset.
                    upgradeTable(db, column.getParent(), newColumns);
                }
            }
        }
    }

    @Override
    public List<Column> getColumns() {
        List<Column> columns = new ArrayList<>();
        Column column = new Column();
        column.setParent(WatchFaceDownloadRecord.class);
        column.setDataType(String.class);
        // The field name equals the column name, so the entity field maps to the same-named
        // column.
        column.setFieldName("features");
        column.setName("features");
        columns.add(column);

        Column column1 = new Column();
        column1.setParent(WatchFaceDownloadRecord.class);
        column1.setDataType(int.class);
        column1.setFieldName("versionCode");
        column1.setName("versionCode");
        columns.add(column1);
        return columns;
    }
}
