// Stand-in for the Firebase Realtime Database's snapshot (see FirebaseDatabase): a copy of one node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object child : ((Map<?, ?>) value).values())
                children.add(new DataSnapshot(child));
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(at(value, path));
    }

    /** A leaf's value, a node's map, or null where nothing is. */
    public Object getValue() {
        return value;
    }

    static Object at(Object node, String path) {
        for (String key : path.split("/"))
            if (!key.isEmpty())
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }
}
