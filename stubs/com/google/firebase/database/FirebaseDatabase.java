// Stand-in for the Firebase realtime database (not served): one in-memory tree per process. A value set
// at a path reaches, on the main thread, the value listeners of that path and of the paths above and
// below it; a new listener gets the current value at once, as the SDK does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        post(path, listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(entry -> entry[1] == listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) node.put(path.get(i), child = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        // Deleting a child keeps its emptied parent maps, so a parent snapshot holds an empty map,
        // whereas the SDK keeps no childless nodes.
        if (path.isEmpty()) {
            // A plain value set at the root just empties the tree here; the SDK stores it.
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
        } else if (value == null) node.remove(path.get(path.size() - 1));
        else node.put(path.get(path.size() - 1), copy(value));
        for (Object[] entry : listeners) {
            List<String> at = (List<String>) entry[0];
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) post(at, (ValueEventListener) entry[1]);
        }
    }

    private void post(List<String> path, ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        ((Map<String, Object>) value).forEach((key, child) -> copy.put(key, copy(child)));
        return copy;
    }
}
