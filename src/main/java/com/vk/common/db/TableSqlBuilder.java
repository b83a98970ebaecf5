package com.vk.common.db;

/**
 * Builds a CREATE TABLE statement column by column; a column's constraints follow it.
 */
public class TableSqlBuilder {
    private final StringBuilder sql;
    private boolean hasColumn;

    public TableSqlBuilder(String table) {
        sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
    }

    public TableSqlBuilder intColumn(String name) {
        return column(name, "INTEGER");
    }

    public TableSqlBuilder textColumn(String name) {
        return column(name, "TEXT");
    }

    public TableSqlBuilder primaryKey() {
        sql.append(" PRIMARY KEY");
        return this;
    }

    public TableSqlBuilder autoIncrement() {
        sql.append(" AUTOINCREMENT");
        return this;
    }

    public String build() {
        return sql.toString() + ")";
    }

    private TableSqlBuilder column(String name, String type) {
        if (hasColumn) {
            sql.append(", ");
        }
        hasColumn = true;
        sql.append(name).append(' ').append(type);
        return this;
    }
}
