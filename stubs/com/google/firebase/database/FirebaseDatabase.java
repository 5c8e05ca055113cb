// Stand-in for the Firebase Realtime Database, which no registry here serves: one tree in memory
// for one run of the app. Value listeners hear the current value once, then after every write at,
// above or below their path, always posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Objects are stored by their public non-static fields only, whereas Firebase also reads public
 * getters. A List has no such fields, so writing one removes the node rather than keeping it as an
 * indexed node. Numbers come back in the class they were written in, whereas Firebase returns
 * whole numbers as Long. onCancelled is never called.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, String> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Map<String, Object> node = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map))
                node.put(keys[i], new TreeMap<String, Object>());
            node = (Map<String, Object>) node.get(keys[i]);
        }
        Object stored = stored(value);
        if (stored == null)
            node.remove(keys[keys.length - 1]);
        else
            node.put(keys[keys.length - 1], stored);
        for (Map.Entry<ValueEventListener, String> listener : listeners.entrySet()) {
            String heard = listener.getValue();
            if (heard.isEmpty() || (path + "/").startsWith(heard + "/") || (heard + "/").startsWith(path + "/"))
                deliver(listener.getKey(), heard);
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(listener, path);
    }

    private void deliver(final ValueEventListener listener, final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (FirebaseDatabase.this) {
                    if (!path.equals(listeners.get(listener)))
                        return;
                    value = stored(DataSnapshot.at(root, path));
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    /** A String, number, Boolean or map as it is (maps copied), any other object as the map of its public fields. */
    private static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put(entry.getKey().toString(), stored(entry.getValue()));
        } else {
            try {
                for (Field field : value.getClass().getFields())
                    if (!Modifier.isStatic(field.getModifiers()) && field.get(value) != null)
                        map.put(field.getName(), stored(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
