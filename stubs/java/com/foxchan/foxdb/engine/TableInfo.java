// Stand-in for the foxdb ORM (com.foxchan.foxdb), written from its callers in this project.
package com.foxchan.foxdb.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.foxchan.foxdb.annotation.Column;
import com.foxchan.foxdb.annotation.Id;
import com.foxchan.foxdb.annotation.Table;
import com.foxchan.foxdb.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to its table: every non-static field that is not transient is a
 * column named after the field. Strings and enums (constant names) are TEXT; ints, longs,
 * booleans (0/1) and dates (epoch milliseconds) are INTEGER; doubles are REAL.
 */
public class TableInfo {
    private static final Map<Class<?>, TableInfo> INSTANCES = new ConcurrentHashMap<>();

    private final Class<?> clazz;
    private final String tableName;
    private final List<Field> fields = new ArrayList<>();
    private Field id;

    public static TableInfo getInstance(Class<?> clazz) {
        TableInfo info = INSTANCES.get(clazz);
        if (info == null) {
            info = new TableInfo(clazz);
            INSTANCES.put(clazz, info);
        }
        return info;
    }

    private TableInfo(Class<?> clazz) {
        this.clazz = clazz;
        Table table = clazz.getAnnotation(Table.class);
        tableName = table != null ? table.name() : clazz.getSimpleName();
        Field named = null;
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                sqlType(field.getType(), field);
                field.setAccessible(true);
                fields.add(field);
                if (field.isAnnotationPresent(Id.class)) {
                    id = field;
                } else if (field.getName().equals("id")) {
                    named = field;
                }
            }
        }
        if (id == null) {
            id = named;
        }
        if (id == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Field getId() {
        return id;
    }

    /** The stored field of that name, or null. */
    public Field getField(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(definition(field.getType(), field));
        }
        return sql.append(')').toString();
    }

    /** Column type and constraints of a value of {@code type}, read from {@code field} if given. */
    public static String definition(Class<?> type, Field field) {
        String sqlType = sqlType(type, field);
        if (field != null && field.isAnnotationPresent(Id.class)) {
            return sqlType.equals("TEXT") ? "TEXT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        Column column = field == null ? null : field.getAnnotation(Column.class);
        if (column == null) {
            return sqlType;
        }
        return sqlType + (column.nullable() ? "" : " NOT NULL")
                + (column.defaultValue().length() == 0 ? "" : " DEFAULT " + DatabaseUtils.sqlEscapeString(column.defaultValue()));
    }

    private static String sqlType(Class<?> type, Field field) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == double.class) {
            return "REAL";
        }
        if (type == Date.class || type == boolean.class || type == int.class || type == Integer.class || type == long.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("foxdb cannot store " + type.getName()
                + (field == null ? "" : " (field " + field.getName() + ")"));
    }

    /** The value as stored: a String, a Number or null. */
    public static Object toDb(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    /** The entity's columns; without the id if it is to be left to the database, and without nulls if asked. */
    public ContentValues toValues(Object entity, boolean withId, boolean withNulls) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = toDb(field.get(entity));
                if (field == id && !withId || value == null && !withNulls) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new entity filled from the cursor's current row; a column the table lacks keeps the field's initial value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T fromCursor(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = (T) constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                Class<?> type = field.getType();
                if (index < 0 || cursor.isNull(index) && type.isPrimitive()) {
                    continue;
                }
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type.isEnum()) {
                    value = Enum.valueOf((Class<Enum>) type, cursor.getString(index));
                } else if (type == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (type == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class) {
                    value = cursor.getLong(index);
                } else {
                    value = cursor.getDouble(index);
                }
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + clazz.getName(), e);
        }
    }
}
