/*
 * Maps a SQL array column to a java.util.List for Jdbi whenever the requested type is a
 * parameterized List. The column's java.sql.Array is unwrapped: object arrays are wrapped
 * directly, while int, double and float arrays are boxed element by element first.
 */
package net.dordezo.muyun.database.std.mapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jdbi.v3.core.config.ConfigRegistry;
import org.jdbi.v3.core.mapper.ColumnMapper;
import org.jdbi.v3.core.mapper.ColumnMapperFactory;
import org.jdbi.v3.core.statement.StatementContext;

public class PgArrayToListMapperFactory implements ColumnMapperFactory {

    @Override
    public Optional<ColumnMapper<?>> build(Type type, ConfigRegistry config) {
        // A raw List or any other type gets an empty Optional, letting Jdbi consult other
        // factories; the element type argument is never checked.
        if (type instanceof ParameterizedType pType && pType.getRawType() == List.class) {
            return Optional.of((ColumnMapper<List<?>>) (ResultSet rs, int columnNumber, StatementContext ctx) -> {
                Array pgArray = rs.getArray(columnNumber);
                // A SQL NULL column yields a null list, not an empty one.
                if (pgArray == null) {
                    return null;
                }

                Object javaArray = pgArray.getArray();
                if (javaArray instanceof Object[] objects) {
                    // Arrays.asList gives a fixed-size list backed by the array, so add and remove
                    // throw.
                    return Arrays.asList(objects);
                }

                // Other primitive arrays, such as long[] or boolean[], fall through to the
                // exception below.
                if (javaArray instanceof int[] || javaArray instanceof double[] || javaArray instanceof float[]) {
                    // primitive arrays cannot be cast to Object[], so box each element
                    int length = java.lang.reflect.Array.getLength(javaArray);
                    Object[] objectArray = new Object[length];
                    for (int i = 0; i < length; i++) {
                        objectArray[i] = java.lang.reflect.Array.get(javaArray, i);
                    }
                    return Arrays.asList(objectArray);
                }

                throw new SQLException("Unsupported array type: " + javaArray.getClass().getName());
            });
        }
        return Optional.empty();
    }

}
