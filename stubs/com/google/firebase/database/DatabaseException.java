package com.google.firebase.database;

// Stand-in for the database's exception (setup and value-conversion failures).
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
