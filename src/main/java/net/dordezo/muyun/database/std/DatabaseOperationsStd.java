/*
 * Implements the operations on Jdbi. Each call opens a handle with withHandle, builds a query or
 * update, and binds either a named map or a positional list. Rows come back as column-name maps,
 * and generated ids are mapped to the requested type. The constructor registers
 * PgArrayToListMapperFactory on the Jdbi it keeps. Insert SQL comes from insertSql, which writes
 * one column and one named placeholder per map key.
 */
package net.dordezo.muyun.database.std;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.statement.PreparedBatch;
import org.jdbi.v3.core.statement.SqlStatement;

import net.dordezo.muyun.database.IDatabaseOperationsStd;
import net.dordezo.muyun.database.std.mapper.PgArrayToListMapperFactory;

/** Runs the operations through the caller's Jdbi, on which it registers the array mapper. */
public class DatabaseOperationsStd implements IDatabaseOperationsStd {
    private final Jdbi jdbi;

    public DatabaseOperationsStd(Jdbi jdbi) {
        // Jdbi's registerColumnMapper returns the same instance, so the mapper also applies to
        // queries the caller runs on that Jdbi directly, as the test's tags helper does.
        this.jdbi = jdbi.registerColumnMapper(new PgArrayToListMapperFactory());
    }

    @Override
    public <T> T insert(String schema, Map<String, ?> params, String tableName, Class<T> returnType) {
        // Only the id column is returned as the generated key, and one() requires exactly one
        // result row.
        return jdbi.withHandle(handle -> handle.createUpdate(insertSql(schema, tableName, params.keySet()))
                .bindMap(params).executeAndReturnGeneratedKeys("id").mapTo(returnType).one());
    }

    @Override
    public <T> List<T> batchInsert(String schema, List<? extends Map<String, ?>> list, String tableName, Class<T> returnType) {
        return jdbi.withHandle(handle -> {
            // The column list is taken from the first map only, so every later map must have the
            // same keys, because each row is bound by those named placeholders; an empty list
            // fails at get(0).
            PreparedBatch batch = handle.prepareBatch(insertSql(schema, tableName, list.get(0).keySet()));
            list.forEach(batch::add);
            return batch.executePreparedBatch("id").mapTo(returnType).list();
        });
    }

    @Override
    public Map<String, Object> row(String sql, List<?> params) {
        // findFirst returns null when no row matches and ignores any rows after the first.
        return jdbi.withHandle(handle -> bind(handle.createQuery(sql), params).mapToMap().findFirst().orElse(null));
    }

    @Override
    public Map<String, Object> row(String sql, Map<String, ?> params) {
        return jdbi.withHandle(handle -> handle.createQuery(sql).bindMap(params).mapToMap().findFirst().orElse(null));
    }

    @Override
    public Map<String, Object> row(String sql) {
        // Delegating with an empty list leaves nothing bound, so the SQL must have no
        // placeholders.
        return row(sql, List.of());
    }

    @Override
    public List<Map<String, Object>> query(String sql, Map<String, ?> params) {
        return jdbi.withHandle(handle -> handle.createQuery(sql).bindMap(params).mapToMap().list());
    }

    @Override
    public List<Map<String, Object>> query(String sql, List<?> params) {
        return jdbi.withHandle(handle -> bind(handle.createQuery(sql), params).mapToMap().list());
    }

    @Override
    public List<Map<String, Object>> query(String sql) {
        return query(sql, List.of());
    }

    @Override
    public Integer update(String sql, Map<String, ?> params) {
        // execute returns the number of affected rows.
        return jdbi.withHandle(handle -> handle.createUpdate(sql).bindMap(params).execute());
    }

    @Override
    public Integer update(String sql, List<?> params) {
        return jdbi.withHandle(handle -> bind(handle.createUpdate(sql), params).execute());
    }

    private static String insertSql(String schema, String tableName, Set<String> columns) {
        // Both joins walk the same Set, so columns and placeholders line up; {name} gives "INSERT
        // INTO s.t (name) VALUES (:name)".
        return "INSERT INTO " + schema + "." + tableName + " (" + String.join(", ", columns)
                + ") VALUES (:" + String.join(", :", columns) + ")";
    }

    /**
     * Binds list entry i to the zero-based ? position i. The self-typed S lets this one helper
     * serve both Query and Update.
     */
    private static <S extends SqlStatement<S>> S bind(S statement, List<?> params) {
        for (int i = 0; i < params.size(); i++) {
            statement.bind(i, params.get(i));
        }
        return statement;
    }
}
