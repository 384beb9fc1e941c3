/*
 * Builds a table schema from a bean class by reflection in the constructor. Beans are then turned
 * into ContentValues for inserts and updates, and cursor rows back into beans for queries.
 * Matching uses an example bean: its set fields become an AND of equality tests passed as bound
 * arguments. The column map is filled once and read by every other method; its insertion order
 * fixes the column order of the CREATE TABLE statement.
 */
package com.veldevan.comm.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a bean class to a table of the same name: one column per non-static, non-transient field
 * (String as TEXT, numbers and booleans as INTEGER/REAL). Every value goes into SQL as a
 * parameter.
 */
public class BaseDao<T> implements BaseDaoInterface<T> {

    private static final String TAG = "BaseDao";

    private final SQLiteDatabase database;
    private final Class<T> entityClass;
    private final String tableName;
    /**
     * Maps each column name to its field, in subclass-first declaration order. It is filled only
     * in the constructor.
     */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    BaseDao(SQLiteDatabase database, Class<T> entityClass) {
        this.database = database;
        this.entityClass = entityClass;
        this.tableName = entityClass.getSimpleName();
        // Walks from the bean class up to, but not including, Object, so inherited fields become
        // columns too.
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of other types, such as a Date or a char, get no column. A name already
                // taken by a subclass field hides the superclass field of that name.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || columns.containsKey(field.getName())) {
                    continue;
                }
                // Lets later reads and writes reach private fields.
                field.setAccessible(true);
                columns.put(field.getName(), field);
            }
        }
        // Runs on each construction. IF NOT EXISTS leaves an existing table and its columns
        // untouched, so a field added to the bean later has no column, and fromCursor skips it.
        createTable();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // Booleans share INTEGER with whole numbers and are stored as 1 or 0.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private void createTable() {
        // For a bean Foo with String name and int age, this builds CREATE TABLE IF NOT EXISTS Foo
        // (name TEXT, age INTEGER).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
        }
        sql.append(')');
        database.execSQL(sql.toString());
    }

    /**
     * The fields of the bean that hold a value. A primitive counts only when it is not its
     * default (0/false), so a where bean built with a few values matches on those alone.
     */
    private ContentValues toValues(T entity, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        // A null bean yields no values, which as a where bean means no clause and so every row.
        if (entity == null) {
            return values;
        }
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Object value;
            try {
                value = entry.getValue().get(entity);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            // Only primitive fields are skipped at their default. An Integer field holding 0 still
            // counts, and a null wrapper or String never does. For example, a where bean with int
            // id 0 and mac "A1" matches on mac alone.
            if (skipDefaults && entry.getValue().getType().isPrimitive() && isDefault(value)) {
                continue;
            }
            String key = entry.getKey();
            if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Boolean) {
                // Floats are widened to double and every other number is stored as a long.
                values.put(key, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static boolean isDefault(Object value) {
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        // Any numeric zero counts as a default, such as 0, 0L or 0.0f.
        return value instanceof Number && ((Number) value).doubleValue() == 0d;
    }

    /**
     * Appends one "column = ?" per key, joined by AND, and adds the value's text form to args in
     * the same order. For example, mac "A1" and id 7 give "mac = ? AND id = ?" with args "A1" and
     * "7".
     */
    private String whereClause(ContentValues where, List<String> args) {
        StringBuilder clause = new StringBuilder();
        for (String key : where.keySet()) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append(key).append(" = ?");
            args.add(String.valueOf(where.get(key)));
        }
        // Null rather than "" tells SQLiteDatabase to apply no WHERE, so the call covers the whole
        // table.
        return clause.length() == 0 ? null : clause.toString();
    }

    @Override
    public long insert(T entity) {
        // Every field with a non-null value is written, primitives included at 0 or false. The
        // result is the new row id, or -1 when the insert fails.
        return database.insert(tableName, null, toValues(entity, false));
    }

    @Override
    public int update(T entity, T where) {
        List<String> args = new ArrayList<>();
        // The where bean is read with defaults skipped, while the new values below keep them, so
        // an int field in entity overwrites its column even when it is 0.
        String clause = whereClause(toValues(where, true), args);
        ContentValues values = toValues(entity, false);
        // A bean with no non-null field writes nothing and reports 0 rows.
        if (values.size() == 0) {
            return 0;
        }
        return database.update(tableName, values, clause, args.toArray(new String[0]));
    }

    @Override
    public int delete(T where) {
        List<String> args = new ArrayList<>();
        // With a null or all-default where bean the clause is null, so every row is deleted.
        String clause = whereClause(toValues(where, true), args);
        return database.delete(tableName, clause, args.toArray(new String[0]));
    }

    @Override
    public List<T> query() {
        return query(null);
    }

    @Override
    public List<T> query(T where) {
        List<String> args = new ArrayList<>();
        String clause = whereClause(toValues(where, true), args);
        List<T> result = new ArrayList<>();
        // A null column list selects every column. Try-with-resources closes the cursor even when
        // a row fails to convert.
        try (Cursor cursor = database.query(tableName, null, clause, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            // Any failure, including a bean class without a no-argument constructor, is only
            // logged; the rows read before it are still returned.
            Log.e(TAG, "query " + tableName + " failed: " + e.getMessage());
        }
        return result;
    }

    private T fromCursor(Cursor cursor) throws Exception {
        // Needs a no-argument constructor of any visibility; setAccessible lets a private one be
        // used.
        java.lang.reflect.Constructor<T> constructor = entityClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            // A column missing from the table, or holding NULL, leaves the field at whatever the
            // constructor set.
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Field field = entry.getValue();
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                // Narrowing keeps the low 8 bits, so a stored 300 comes back as 44.
                field.set(entity, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                // Any non-zero integer reads back as true.
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            }
        }
        return entity;
    }
}
