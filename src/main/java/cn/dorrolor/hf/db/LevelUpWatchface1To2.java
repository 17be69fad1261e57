/*
 * A foxdb schema step that adds the int column ownership and the ImageShape column imageShape to
 * WatchFaceDownloadRecord's table. getColumns describes the new columns. upgrade walks them and
 * calls BaseLevelUp.upgradeTable once for each owning table.
 */
package cn.dorrolor.hf.db;

import android.database.sqlite.SQLiteDatabase;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.engine.BaseLevelUp;
import com.foxchan.foxdb.engine.TableInfo;
import com.foxchan.foxdb.table.Column;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * 添加了字段：
 *      ownership
 *      imageShape
 *
 */
public class LevelUpWatchface1To2 extends BaseLevelUp {

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void upgrade(SQLiteDatabase db) {
        List<Column> newColumns = getColumns();
        // An empty column list makes the upgrade do nothing.
        if (!CollectionUtils.isEmpty(newColumns)) {
            List<String> tableNames = new ArrayList<>();
            // tableNames records each table already upgraded, so a table gets one upgradeTable
            // call however many columns it owns; here both columns belong to
            // WatchFaceDownloadRecord, so there is one call.
            for (Column column : newColumns) {
                if (!tableNames.contains(TableInfo.getInstance(column.getParent()).getTableName())) {
                    tableNames.add(TableInfo.getInstance(column.getParent()).getTableName());
                    // The whole newColumns list is passed, not only this table's columns.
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
        column.setDataType(int.class);
        // Field name and column name are kept equal, so the entity field maps to a column of the
        // same name.
        column.setFieldName("ownership");
        column.setName("ownership");
        columns.add(column);

        Column column1 = new Column();
        column1.setParent(WatchFaceDownloadRecord.class);
        column1.setDataType(ImageShape.class);
        column1.setFieldName("imageShape");
        column1.setName("imageShape");
        columns.add(column1);

        return columns;
    }
}
