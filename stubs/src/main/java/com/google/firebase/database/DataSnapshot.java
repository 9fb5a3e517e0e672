// Stand-in for Firebase Realtime Database (the chat's server, not served by the registries).
// A child's key and its value, read into a class's public fields.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map) || type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            T out = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Field f;
                try {
                    f = type.getField((String) e.getKey());
                } catch (NoSuchFieldException extra) {
                    continue;
                }
                f.set(out, e.getValue());
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + type.getName() + ": " + e);
        }
    }

    /** A class's public fields as a map, as the database keeps them. */
    static Object toData(Object o) {
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Map) {
            return o;
        }
        Map<String, Object> m = new java.util.TreeMap<>();
        for (Field f : o.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    m.put(f.getName(), f.get(o));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.toString());
                }
            }
        }
        return m;
    }
}
