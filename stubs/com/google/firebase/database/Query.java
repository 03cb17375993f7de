// Stand-in for Firebase Realtime Database: a location read with optional ordering and a lower bound on one child.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object start;

    Query(FirebaseDatabase database, String path) {
        this(database, path, null, null);
    }

    private Query(FirebaseDatabase database, String path, String orderBy, Object start) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByChild(String child) {
        // A second orderByChild or startAt call just replaces the earlier one here; the real
        // client throws for either.
        return new Query(database, path, DatabaseReference.normalize(child), start);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value);
    }

    // Applies ordering and the lower bound to the children of the value read at this location.
    Object evaluate(Object value) {
        if (!(value instanceof Map) || (orderBy == null && start == null)) {
            return value;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> e = (Map.Entry<String, Object>) entry;
            Object sortValue = sortValue(e);
            if (start == null || compare(sortValue, start) >= 0) {
                entries.add(e);
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Query.compare(sortValue(a), sortValue(b));
                return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> entry) {
        if (orderBy == null) {
            // Without orderByChild the key is the sort value here; the real client orders such a
            // query by priority.
            return entry.getKey();
        }
        Object node = entry.getValue();
        for (String segment : FirebaseDatabase.segments(orderBy)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    // Firebase's order of values: null, false, true, numbers, strings, objects.
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
