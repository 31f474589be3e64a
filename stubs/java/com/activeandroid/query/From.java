// Stand-in for the ActiveAndroid ORM (not served), written from the app's calls: the clauses of a
// Select or Delete. The SQL fragments are the callers' own; '?' takes the arguments in order.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private final StringBuilder joins = new StringBuilder();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From join(Class<? extends Model> table) {
        joins.append(" JOIN ").append(ActiveAndroid.tableName(table));
        return this;
    }

    public From innerJoin(Class<? extends Model> table) {
        joins.append(" INNER JOIN ").append(ActiveAndroid.tableName(table));
        return this;
    }

    /** The ON clause of the join before it. */
    public From on(String on) {
        joins.append(" ON ").append(on);
        return this;
    }

    /** ANDed with the clauses before it. */
    public From where(String clause, Object... args) {
        return add(" AND ", clause, args);
    }

    /** ORed with the clauses before it; the first one starts the WHERE clause. */
    public From or(String clause, Object... args) {
        return add(" OR ", clause, args);
    }

    private From add(String operator, String clause, Object[] args) {
        if (where.length() > 0) {
            where.append(operator);
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(this.args, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows, built from the from-table's columns only; a Delete returns those it deleted. */
    public <T extends Model> List<T> execute() {
        return run("");
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = run(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        String name = ActiveAndroid.tableName(table);
        String from = " FROM " + name + joins + (where.length() > 0 ? " WHERE " + where : "");
        List<T> rows = ActiveAndroid.query((Class<T>) table, "SELECT " + name + ".*" + from
                + (orderBy != null ? " ORDER BY " + orderBy : "") + limit, args.toArray());
        if (delete) {
            ActiveAndroid.execute("DELETE" + from, args.toArray());
        }
        return rows;
    }
}
