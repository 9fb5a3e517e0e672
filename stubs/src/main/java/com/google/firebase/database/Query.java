// Stand-in for Firebase Realtime Database (the chat's server, not served by the registries).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    /** The child listeners, by the path they listen to. */
    static final Map<String, List<ChildEventListener>> LISTENERS = new HashMap<>();

    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (db) {
            snapshot = new DataSnapshot(key(), DatabaseReference.copy(DatabaseReference.node(db, path, false)));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        synchronized (db) {
            List<ChildEventListener> list = LISTENERS.get(path);
            if (list == null) {
                LISTENERS.put(path, list = new ArrayList<>());
            }
            list.add(listener);
            Map<String, Object> node = DatabaseReference.node(db, path, false);
            if (node != null) {
                for (Map.Entry<String, Object> e : node.entrySet()) {
                    final DataSnapshot child = new DataSnapshot(e.getKey(), DatabaseReference.copy(e.getValue()));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (LISTENERS.get(path).contains(listener)) {
                                listener.onChildAdded(child, null);
                            }
                        }
                    });
                }
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (db) {
            List<ChildEventListener> list = LISTENERS.get(path);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    String key() {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
