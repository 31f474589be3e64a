// Stand-in for the ActiveAndroid ORM (not served), written from the app's calls. It keeps the
// entities in one SQLite database through android.database.sqlite.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One helper and one database for the whole app. SQLiteDatabase serialises the threads itself,
 * and its transactions belong to the thread that began them.
 */
public final class ActiveAndroid {

    private static volatile SQLiteOpenHelper helper;

    // Entity classes whose table is known to exist. There is no class-path scanning on Android, so
    // a table is created the first time its class is saved, queried or joined.
    private static final Set<Class<?>> created = ConcurrentHashMap.newKeySet();

    private static final Map<Class<?>, List<Field>> columns = new ConcurrentHashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    private static SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        db().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public static void endTransaction() {
        db().endTransaction();
        // A rollback also undoes a CREATE TABLE run inside the transaction: check the tables again.
        created.clear();
    }

    public static boolean inTransaction() {
        return db().inTransaction();
    }

    /**
     * The @Table name of an entity class, after creating its table (Id INTEGER PRIMARY KEY and one
     * column per @Column field) and indexes if they do not exist yet.
     */
    public static String tableName(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        if (created.contains(type)) {
            return name;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> uniques = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> uniqueActions = new LinkedHashMap<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            String sqlType = t == String.class || t.isEnum() ? "TEXT" : t == double.class || t == Double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(column.name()).append(' ').append(sqlType);
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            for (int i = 0; i < column.uniqueGroups().length; i++) {
                String group = column.uniqueGroups()[i];
                uniques.computeIfAbsent(group, g -> new ArrayList<>()).add(column.name());
                if (i < column.onUniqueConflicts().length) {
                    uniqueActions.putIfAbsent(group, column.onUniqueConflicts()[i]);
                }
            }
            for (String group : column.indexGroups()) {
                indexes.computeIfAbsent(group, g -> new ArrayList<>()).add(column.name());
            }
        }
        for (Map.Entry<String, List<String>> unique : uniques.entrySet()) {
            sql.append(", UNIQUE (").append(String.join(", ", unique.getValue())).append(") ON CONFLICT ")
                    .append(uniqueActions.getOrDefault(unique.getKey(), Column.ConflictAction.ABORT));
        }
        db().execSQL(sql.append(')').toString());
        for (Map.Entry<String, List<String>> index : indexes.entrySet()) {
            db().execSQL("CREATE INDEX IF NOT EXISTS " + name + "_" + index.getKey() + " ON " + name
                    + " (" + String.join(", ", index.getValue()) + ")");
        }
        created.add(type);
        return name;
    }

    /** The @Column fields of an entity class and its entity superclasses. */
    static List<Field> columns(Class<?> type) {
        return columns.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    /**
     * Runs a SELECT whose columns are those of type's table, and builds one entity per row.
     * Model-typed fields come back as the referenced rows, or null when that row is gone.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, Object[] args) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = db().rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
        try {
            while (cursor.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                row.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (i >= 0 && !cursor.isNull(i)) {
                        field.set(row, read(cursor, i, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(i) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(i));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(i));
        }
        return new Select().from((Class<? extends Model>) type).where("Id = ?", cursor.getLong(i)).executeSingle();
    }

    /**
     * Runs an INSERT, UPDATE or DELETE. An INSERT returns the new row's Id, or -1 when an
     * ON CONFLICT IGNORE constraint dropped the row; the others return the number of rows changed.
     */
    public static long execute(String sql, Object... args) {
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            bind(statement, args);
            return sql.startsWith("INSERT") ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    // Booleans as 1/0, dates as millis, enums by name, entities by their row Id.
    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            } else if (value instanceof Enum) {
                value = ((Enum<?>) value).name();
            } else if (value instanceof Model) {
                value = ((Model) value).getId();
            }
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }
}
