/*
 * Database-neutral column types, including array types, that a transform turns into SQL.
 */
package net.dordezo.muyun.database.builder;

public enum ColumnType {
    VARCHAR, INT, BOOLEAN, TIMESTAMP, DATE, NUMERIC, JSON,

    VARCHAR_ARRAY, INT_ARRAY,
    ;
}
