/*
 * Narrows the generic IDatabaseOperations contract to String ids and Integer counts by casting the
 * results of its inherited defaults. Single-row updateItem and deleteItem turn a zero affected
 * count into a DATA_NOT_FOUND exception. Varargs overloads of row, query and update wrap their
 * arguments in a List and pass them to the list overloads. Every delete overload runs through
 * update, so implementors supply the list, map and bare-SQL forms.
 */
package net.dordezo.muyun.database;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.dordezo.muyun.database.exception.MyDatabaseException;

public interface IDatabaseOperationsStd extends IDatabaseOperations {
    @Override
    default String insertItem(String schema, String tableName, Map<String, ?> params) {
        return (String) IDatabaseOperations.super.insertItem(schema, tableName, params);
    }

    @Override
    default List<String> insertList(String schema, String tableName, List<? extends Map<String, ?>> list) {
        return (List) IDatabaseOperations.super.insertList(schema, tableName, list);
    }

    @Override
    default Integer updateItem(String schema, String tableName, Map<String, ?> params) {
        Integer n = (Integer) IDatabaseOperations.super.updateItem(schema, tableName, params);
        // Zero affected rows means nothing matched, so the caller gets DATA_NOT_FOUND instead of a
        // silent 0.
        if (0 == n) {
            throw new MyDatabaseException(MyDatabaseException.Type.DATA_NOT_FOUND);
        }
        return n;
    }

    @Override
    default Integer deleteItem(String schema, String tableName, String id) {
        Integer n = (Integer) IDatabaseOperations.super.deleteItem(schema, tableName, id);
        if (0 == n) {
            // As in updateItem, deleting an id that matches no row raises DATA_NOT_FOUND.
            throw new MyDatabaseException(MyDatabaseException.Type.DATA_NOT_FOUND);
        }
        return n;
    }

    @Override
    <T> T insert(String schema, Map<String, ?> params, String tableName, Class<T> returnType);

    @Override
    <T> List<T> batchInsert(String schema, List<? extends Map<String, ?>> list, String tableName, Class<T> returnType);

    @Override
    Map<String, Object> row(String sql, List<?> params);

    @Override
    default Map<String, Object> row(String sql, Object... params) {
        // For example, row(sql, 7, "x") becomes row(sql, [7, "x"]), so the list overload binds the
        // values.
        return this.row(sql, Arrays.stream(params).toList());
    }

    @Override
    Map<String, Object> row(String sql, Map<String, ?> params);

    @Override
    Map<String, Object> row(String sql);

    @Override
    List<Map<String, Object>> query(String sql, Map<String, ?> params);

    @Override
    List<Map<String, Object>> query(String sql, List<?> params);

    @Override
    default List<Map<String, Object>> query(String sql, Object... params) {
        return this.query(sql, Arrays.stream(params).toList());
    }

    @Override
    List<Map<String, Object>> query(String sql);

    @Override
    Integer update(String sql, Map<String, ?> params);

    @Override
    default Integer update(String sql, Object... params) {
        return this.update(sql, Arrays.stream(params).toList());
    }

    /**
     * Every positional update and delete ends in this overload.
     */
    Integer update(String sql, List<?> params);

    @Override
    default Integer delete(String sql, Map<String, ?> params) {
        // Delete runs as an ordinary update and returns its affected count; unlike deleteItem, a
        // zero count is returned rather than thrown.
        return update(sql, params);
    }

    @Override
    default Integer delete(String sql, Object... params) {
        return update(sql, params);
    }

    @Override
    default Integer delete(String sql, List<?> params) {
        return update(sql, params);
    }

}
