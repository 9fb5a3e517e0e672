// Stand-in for Firebase Realtime Database (the chat's server, not served by the registries).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
