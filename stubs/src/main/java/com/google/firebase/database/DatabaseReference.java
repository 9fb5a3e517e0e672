// Stand-in for Firebase Realtime Database (the chat's server, not served by the registries).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private static long pushed;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(db, path.isEmpty() ? name : path + "/" + name);
    }

    /** A child under a new key; keys of later pushes sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (db) {
            return child(String.format("-%013d%05d", System.currentTimeMillis(), ++pushed % 100000));
        }
    }

    /** Writes the value (a class's public fields) here; null removes it. Child listeners of the parent hear it. */
    public Task<Void> setValue(Object value) {
        synchronized (db) {
            final String parent = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
            Map<String, Object> node = node(db, parent, value != null);
            final boolean existed = node != null && node.containsKey(key());
            Object data = DataSnapshot.toData(value);
            if (value == null) {
                if (node != null) {
                    node.remove(key());
                }
            } else {
                node.put(key(), data);
            }
            final DataSnapshot snapshot = new DataSnapshot(key(), copy(data));
            List<ChildEventListener> listeners = LISTENERS.get(parent);
            for (final ChildEventListener l : listeners == null ? new ArrayList<ChildEventListener>() : new ArrayList<>(listeners)) {
                if (value == null && !existed) {
                    continue;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!LISTENERS.get(parent).contains(l)) {
                            return;
                        }
                        if (value == null) {
                            l.onChildRemoved(snapshot);
                        } else if (existed) {
                            l.onChildChanged(snapshot, null);
                        } else {
                            l.onChildAdded(snapshot, null);
                        }
                    }
                });
            }
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(FirebaseDatabase db, String path, boolean create) {
        Map<String, Object> node = db.root;
        for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
            Object next = node.get(name);
            if (!(next instanceof Map)) {
                if (!create) {
                    return null;
                }
                node.put(name, next = new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) next;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object o) {
        if (!(o instanceof Map)) {
            return o;
        }
        Map<String, Object> m = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
            m.put(e.getKey(), copy(e.getValue()));
        }
        return m;
    }
}
