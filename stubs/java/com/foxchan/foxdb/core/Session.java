// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.core;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.foxchan.foxdb.engine.Pager;
import com.foxchan.foxdb.engine.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads and writes entities. {@code where} is an SQL condition over field names with {@code ?}
 * for each of {@code args}; {@code orderBy} maps field names to "asc" or "desc".
 */
public class Session {
    private final FoxDB db;

    Session(FoxDB db) {
        this.db = db;
    }

    /** Inserts the entity; a null String id becomes a random UUID, a zero number id the new row id. */
    public void save(Object entity) {
        TableInfo info = TableInfo.getInstance(entity.getClass());
        Field id = info.getId();
        try {
            Object idValue = id.get(entity);
            boolean generated = id.getType() != String.class && (idValue == null || ((Number) idValue).longValue() == 0);
            if (id.getType() == String.class && idValue == null) {
                id.set(entity, UUID.randomUUID().toString().replace("-", ""));
            }
            long rowId = db.open(entity.getClass()).insertOrThrow(info.getTableName(), null,
                    info.toValues(entity, !generated, false));
            if (generated) {
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes every column of the row with the entity's id. */
    public void update(Object entity) {
        TableInfo info = TableInfo.getInstance(entity.getClass());
        db.open(entity.getClass()).update(info.getTableName(), info.toValues(entity, false, true),
                info.getId().getName() + " = ?", args(new Object[]{idOf(entity)}));
    }

    public void delete(Object entity) {
        deleteBy(TableInfo.getInstance(entity.getClass()).getId().getName() + " = ?", new Object[]{idOf(entity)},
                entity.getClass());
    }

    public void deleteAll(Class<?> clazz) {
        deleteBy(null, null, clazz);
    }

    public void deleteBy(String where, Object[] args, Class<?> clazz) {
        db.open(clazz).delete(TableInfo.getInstance(clazz).getTableName(), where, args(args));
    }

    public <T> T get(Object id, Class<T> clazz) {
        return findObject(TableInfo.getInstance(clazz).getId().getName() + " = ?", new Object[]{id}, clazz);
    }

    /** The first matching entity, or null. */
    public <T> T findObject(String where, Object[] args, Class<T> clazz) {
        List<T> list = select(where, args, null, "1", clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    public int findCount(String where, Object[] args, Class<?> clazz) {
        return (int) DatabaseUtils.queryNumEntries(db.open(clazz), TableInfo.getInstance(clazz).getTableName(),
                where, args(args));
    }

    public <T> List<T> list(Class<T> clazz) {
        return select(null, null, null, null, clazz);
    }

    public <T> List<T> list(String where, Object[] args, Class<T> clazz) {
        return select(where, args, null, null, clazz);
    }

    public <T> List<T> list(String where, Object[] args, LinkedHashMap<String, String> orderBy, Class<T> clazz) {
        return select(where, args, orderBy, null, clazz);
    }

    /** At most {@code count} entities, skipping the first {@code start}. */
    public <T> List<T> list(int start, int count, String where, Object[] args, LinkedHashMap<String, String> orderBy,
                            Class<T> clazz) {
        return select(where, args, orderBy, start + "," + count, clazz);
    }

    /** Fills the pager with its page of the matching entities and their total count. */
    public <T> void query(Pager<T> pager, String where, Object[] args, LinkedHashMap<String, String> orderBy,
                          Class<T> clazz) {
        int total = findCount(where, args, clazz);
        pager.fill(list((pager.getPage() - 1) * pager.getPageSize(), pager.getPageSize(), where, args, orderBy, clazz),
                total);
    }

    private <T> List<T> select(String where, Object[] args, Map<String, String> orderBy, String limit, Class<T> clazz) {
        String order = null;
        if (orderBy != null && !orderBy.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : orderBy.entrySet()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(entry.getKey()).append(' ').append(entry.getValue());
            }
            order = sb.toString();
        }
        TableInfo info = TableInfo.getInstance(clazz);
        Cursor cursor = db.open(clazz).query(info.getTableName(), null, where, args(args), null, null, order, limit);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(info.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object idOf(Object entity) {
        try {
            return TableInfo.getInstance(entity.getClass()).getId().get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] args(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(TableInfo.toDb(args[i]));
        }
        return strings;
    }
}
