// Stand-in for Firebase Realtime Database: an immutable copy of the data at a location when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    // Maps, or Lists where the keys are mostly the indexes 0..n, and String, Long, Double, Boolean leaves.
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps fields by name, so getters, setters and annotations such as PropertyName and
        // Exclude are ignored, unlike the library's own class mapper.
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(plain(value)), valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String segment : FirebaseDatabase.segments(DatabaseReference.normalize(path))) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        long maxIndex = -1;
        for (Object key : map.keySet()) {
            Long index = FirebaseDatabase.asIndex((String) key);
            maxIndex = index == null ? Long.MAX_VALUE : Math.max(maxIndex, index);
            if (index == null) {
                break;
            }
        }
        if (maxIndex < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (long i = 0; i <= maxIndex; i++) {
                list.add(plain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return out;
    }
}
