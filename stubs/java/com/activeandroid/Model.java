// Stand-in for the ActiveAndroid ORM (not served), written from the app's entities: the base class
// of every stored entity.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Model {

    // The row's Id column. Transient and not called id, since Gson serialises the entities.
    transient Long rowId;

    public final Long getId() {
        return rowId;
    }

    /**
     * Without an Id, INSERTs the row under its table's UNIQUE ... ON CONFLICT clauses and returns
     * the new Id, or -1 when IGNORE dropped it (the Id then stays null). With an Id, UPDATEs that
     * row and returns the Id.
     */
    public final long save() {
        String table = ActiveAndroid.tableName(getClass());
        List<Field> fields = ActiveAndroid.columns(getClass());
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : fields) {
                names.add(field.getAnnotation(Column.class).name());
                values.add(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (rowId != null) {
            values.add(rowId);
            ActiveAndroid.execute("UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE Id = ?",
                    values.toArray());
            return rowId;
        }
        long id = ActiveAndroid.execute("INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
        if (id >= 0) {
            rowId = id;
        }
        return id;
    }

    public final void delete() {
        ActiveAndroid.execute("DELETE FROM " + ActiveAndroid.tableName(getClass()) + " WHERE Id = ?", rowId);
    }

    /** Rows of one table are equal when they have the same Id (ScheduleEventPageFragment finds a track among an item's tracks). */
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj != null && obj.getClass() == getClass() && rowId != null && rowId.equals(((Model) obj).rowId);
    }

    @Override
    public int hashCode() {
        return rowId != null ? rowId.hashCode() : System.identityHashCode(this);
    }

    /** The rows of type whose foreignKey column holds this row's Id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
