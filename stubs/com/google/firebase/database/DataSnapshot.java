// Stand-in for the realtime database's snapshot of one path (see FirebaseDatabase here).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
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

    public <T> T getValue(Class<T> valueType) {
        // Only casts; the SDK converts stored maps into the requested class's fields.
        return valueType.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            ((Map<?, ?>) value).forEach((childKey, child) -> children.add(new DataSnapshot((String) childKey, child)));
        return children;
    }
}
