/*
 * Declares generic database access: single and batch inserts, one-row and many-row reads, updates
 * and deletes, each taking positional, list or named parameters. The default methods build
 * statements for tables keyed by an id column and delegate to the abstract ones. insertItem and
 * insertList ask for generated ids as String, updateItem sets every map key except id, and
 * deleteItem binds the id positionally.
 */
package net.dordezo.muyun.database;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Database operations with generic results, on tables keyed by an {@code id} column. */
public interface IDatabaseOperations {
    default Object insertItem(String schema, String tableName, Map<String, ?> params) {
        return insert(schema, params, tableName, String.class);
    }

    default List<?> insertList(String schema, String tableName, List<? extends Map<String, ?>> list) {
        return batchInsert(schema, list, tableName, String.class);
    }

    default Object updateItem(String schema, String tableName, Map<String, ?> params) {
        // Each key except id becomes "key = :key", so {id, name} gives "SET name = :name WHERE id
        // = :id", and the same map also supplies the id; column order follows the map's iteration
        // order, which is harmless because binding is by name.
        String columns = params.keySet().stream().filter(key -> !"id".equals(key))
                .map(key -> key + " = :" + key).collect(Collectors.joining(", "));
        return update("UPDATE " + schema + "." + tableName + " SET " + columns + " WHERE id = :id", params);
    }

    default Object deleteItem(String schema, String tableName, String id) {
        // The id is bound to the single ? placeholder, while the schema and table are joined into
        // the SQL text.
        return delete("DELETE FROM " + schema + "." + tableName + " WHERE id = ?", id);
    }

    <T> T insert(String schema, Map<String, ?> params, String tableName, Class<T> returnType);

    <T> List<T> batchInsert(String schema, List<? extends Map<String, ?>> list, String tableName, Class<T> returnType);

    Map<String, Object> row(String sql, List<?> params);

    Map<String, Object> row(String sql, Object... params);

    Map<String, Object> row(String sql, Map<String, ?> params);

    Map<String, Object> row(String sql);

    List<Map<String, Object>> query(String sql, Map<String, ?> params);

    List<Map<String, Object>> query(String sql, List<?> params);

    List<Map<String, Object>> query(String sql, Object... params);

    List<Map<String, Object>> query(String sql);

    Object update(String sql, Map<String, ?> params);

    Object update(String sql, Object... params);

    Object delete(String sql, Map<String, ?> params);

    Object delete(String sql, Object... params);

    Object delete(String sql, List<?> params);
}
