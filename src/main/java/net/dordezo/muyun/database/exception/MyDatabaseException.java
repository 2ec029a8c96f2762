/*
 * Unchecked exception tagged with a Type, whose name also serves as the message, so DATA_NOT_FOUND
 * prints as "DATA_NOT_FOUND".
 */
package net.dordezo.muyun.database.exception;

public class MyDatabaseException extends RuntimeException {
    public enum Type {
        DATA_NOT_FOUND,
    }

    private final Type type;

    public MyDatabaseException(Type type) {
        super(type.name());
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
