/*
 * Integration tests against a PostgreSQL database taken from JDBC_URL, falling back to a localhost
 * URL. Before each test the ops_test schema is rebuilt with an item table holding row a (tags
 * {p,q}) and row b (tags NULL); after each test the schema is dropped. The tests cover inserts
 * that return ids, id-based update and delete, raw SQL reads and writes with positional and named
 * parameters, POSTGRES type names, and mapping array columns to lists.
 */
package net.dordezo.muyun.database.std;

import static net.dordezo.muyun.database.builder.ColumnType.*;
import static net.dordezo.muyun.database.builder.IColumnTypeTransform.POSTGRES;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.generic.GenericType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.dordezo.muyun.database.exception.MyDatabaseException;

/** Needs PostgreSQL at JDBC_URL (see README). */
public class DatabaseOperationsStdTest {
    private final Jdbi jdbi = Jdbi.create(System.getenv().getOrDefault("JDBC_URL", "jdbc:postgresql://localhost:5432/test?user=postgres"));
    private final DatabaseOperationsStd db = new DatabaseOperationsStd(jdbi);

    @Before
    public void createTable() {
        // Dropping first means a schema left over from an aborted run does not break setup. The id
        // default of gen_random_uuid() lets inserts without an id still return a key.
        db.update("DROP SCHEMA IF EXISTS ops_test CASCADE; CREATE SCHEMA ops_test; CREATE TABLE ops_test.item (id varchar PRIMARY KEY"
                + " DEFAULT gen_random_uuid(), name varchar, tags " + POSTGRES.transform(VARCHAR_ARRAY) + ");"
                + " INSERT INTO ops_test.item VALUES ('a', 'x', '{p,q}'), ('b', 'y', NULL)");
    }

    @After
    public void dropSchema() {
        db.update("DROP SCHEMA ops_test CASCADE");
    }

    @Test
    public void insertsRows() {
        // Only name is given, so the returned id is the one generated by the column default.
        String id = db.insertItem("ops_test", "item", Map.of("name", "z"));
        assertEquals("z", db.row("SELECT name FROM ops_test.item WHERE id = ?", id).get("name"));
        // Ids are supplied here, so the returned keys are expected to be d then e, in list order.
        assertEquals(List.of("d", "e"), db.insertList("ops_test", "item", List.of(Map.of("id", "d"), Map.of("id", "e"))));
    }

    @Test
    public void updatesAndDeletesItemsById() {
        assertEquals(1, (int) db.updateItem("ops_test", "item", Map.of("id", "a", "name", "w")));
        assertEquals("w", db.row("SELECT name FROM ops_test.item WHERE id = 'a'").get("name"));
        assertEquals(1, (int) db.deleteItem("ops_test", "item", "a"));
        assertNull(db.row("SELECT name FROM ops_test.item WHERE id = 'a'"));
        // Row a was just deleted, so both calls target a missing row and are expected to fail with
        // DATA_NOT_FOUND.
        for (Runnable call : List.<Runnable>of(() -> db.updateItem("ops_test", "item", Map.of("id", "a", "name", "v")),
                () -> db.deleteItem("ops_test", "item", "a"))) {
            assertEquals(MyDatabaseException.Type.DATA_NOT_FOUND, assertThrows(MyDatabaseException.class, call::run).getType());
        }
    }

    @Test
    public void readsRowsBySql() {
        // The null binds positionally through the int cast. The string check expects the map to
        // list columns in select order.
        assertEquals("{n=null, s=b}", db.row("SELECT ?::int AS n, ?::text AS s", null, "b").toString());
        assertEquals("x", db.row("SELECT name FROM ops_test.item WHERE id = :id", Map.of("id", "a")).get("name"));
        assertEquals(2, db.query("SELECT id FROM ops_test.item").size());
        assertEquals("b", db.query("SELECT id FROM ops_test.item WHERE name = :name", Map.of("name", "y")).get(0).get("id"));
        assertEquals("a", db.query("SELECT id FROM ops_test.item WHERE name = ?", "x").get(0).get("id"));
    }

    @Test
    public void changesAndDeletesRowsBySql() {
        // With no WHERE clause both seeded rows change, giving 2.
        assertEquals(2, (int) db.update("UPDATE ops_test.item SET name = :name", Map.of("name", "v")));
        assertEquals(1, (int) db.update("UPDATE ops_test.item SET name = ? WHERE id = ?", "u", "a"));
        // A raw SQL delete that matches nothing is expected to return 0 rather than throw.
        assertEquals(0, (int) db.delete("DELETE FROM ops_test.item WHERE id = ?", "none"));
        assertEquals(1, (int) db.delete("DELETE FROM ops_test.item WHERE id = :id", Map.of("id", "a")));
    }

    @Test
    public void namesPostgresTypes() {
        // The type name for TIMESTAMP is expected in upper case, unlike the others.
        assertEquals(List.of("varchar[]", "int[]", "jsonb", "TIMESTAMP"),
                Stream.of(VARCHAR_ARRAY, INT_ARRAY, JSON, TIMESTAMP).map(POSTGRES::transform).toList());
    }

    @Test
    public void mapsArrayColumnsToLists() {
        List<String> tags = tags("a");
        assertEquals(List.of("p", "q"), tags);
        // Only the registered factory's list is fixed-size.
        assertThrows(UnsupportedOperationException.class, () -> tags.add("r"));
        // Row b's NULL array maps to null, not an empty list.
        assertNull(tags("b"));
    }

    private List<String> tags(String id) {
        // Goes through jdbi directly, relying on the mapper the constructor registered on this
        // same instance; the anonymous GenericType keeps the List<String> type at runtime.
        return jdbi.withHandle(h -> h.createQuery("SELECT tags FROM ops_test.item WHERE id = ?").bind(0, id)
                .mapTo(new GenericType<List<String>>() {}).one());
    }
}
