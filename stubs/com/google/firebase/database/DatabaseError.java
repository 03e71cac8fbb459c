// Stand-in for Firebase Realtime Database (not served here): an error handed to onCancelled and completion listeners.
package com.google.firebase.database;

/**
 * The in-memory database has no rules and no network, so nothing produces one; the type is here
 * because the listeners take it.
 */
public class DatabaseError {

    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
