package org.jkiss.dbeaver;

/** Stand-in for the host platform's checked exception. */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
