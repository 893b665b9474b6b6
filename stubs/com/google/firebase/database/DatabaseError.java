package com.google.firebase.database;

// Stand-in for a database error handed to listeners: b is its message.
public class DatabaseError {
    public final String b;

    public DatabaseError(String b) {
        this.b = b;
    }

    public DatabaseException toException() {
        return new DatabaseException(b);
    }
}
