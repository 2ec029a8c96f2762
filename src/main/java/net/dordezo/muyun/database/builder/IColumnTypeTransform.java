/*
 * Maps each ColumnType to the SQL type name a database dialect expects.
 */
package net.dordezo.muyun.database.builder;

public interface IColumnTypeTransform {
    String transform(ColumnType type);

    IColumnTypeTransform POSTGRES = type -> switch (type) {
        case VARCHAR_ARRAY -> "varchar[]";
        case INT_ARRAY -> "int[]";
        case JSON -> "jsonb";
        // Other types use the constant's name, so INT gives "INT".
        default -> type.name();
    };
}
