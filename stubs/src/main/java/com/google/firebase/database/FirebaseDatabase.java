// Stand-in for Firebase Realtime Database (the chat's server, not served by the registries).
// One in-memory tree for the process; listeners are called on the main thread.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final java.util.Map<String, Object> root = new java.util.TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
