// Stand-in for Firebase Realtime Database: one in-memory tree of maps and values per process. Writes apply at
// once; listeners and task results are delivered later on the main looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Integer keys first in numeric order, then the rest as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asIndex(a);
            Long y = asIndex(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    static final Gson GSON = new Gson();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    static Long asIndex(String key) {
        // Up to ten digits count as an index here, so keys above 2147483647 still sort numerically
        // and a leading minus never does; the real client gives this order only to keys that parse
        // as 32-bit ints, negatives included.
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) {
            return null;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return null;
            }
        }
        return Long.parseLong(key);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    Task<Void> write(Map<String, Object> pathValues) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            // ServerValue.TIMESTAMP resolves to this device clock reading; the real database fills
            // in the server's own time.
            long now = System.currentTimeMillis();
            List<Object> values = new ArrayList<>();
            for (Object value : pathValues.values()) {
                values.add(toTree(value, now));
            }
            int i = 0;
            for (String path : pathValues.keySet()) {
                root = setAt(root, segments(path), 0, values.get(i++));
            }
            for (Registration registration : registrations) {
                notifyIfChanged(registration);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    /**
     * Reads are never refused here, so onCancelled is never called; the real client calls it when
     * security rules deny a listener.
     */
    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, query.evaluate(read(query.path)));
    }

    private void notifyIfChanged(Registration registration) {
        Object value = registration.query.evaluate(read(registration.query.path));
        if (!Objects.equals(value, registration.last)) {
            deliver(registration, value);
        }
    }

    private void deliver(final Registration registration, Object value) {
        registration.last = value;
        final DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static Object setAt(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setAt(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    // Turns a written value into tree form: maps of String keys, String, Boolean, Long (integral numbers),
    // Double. Lists become maps keyed by index; other objects go through Gson.
    static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number(((Number) value).doubleValue(), value);
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return now;
            }
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : in.entrySet()) {
                Object child = toTree(entry.getValue(), now);
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toTree(item, now);
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        try {
            // Gson serialises fields, private ones included, and ignores getters and the @Exclude
            // and @PropertyName annotations; the real client maps public getters and public fields
            // and honours those annotations.
            return fromJson(GSON.toJsonTree(value), now);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to serialise " + value.getClass().getName(), e);
        }
    }

    private static Object fromJson(JsonElement element, long now) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue(), now));
            }
            return toTree(map, now);
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(fromJson(item, now));
            }
            return toTree(list, now);
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = (JsonPrimitive) element;
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return number(primitive.getAsDouble(), primitive.getAsNumber());
            }
            return primitive.getAsString();
        }
        return null;
    }

    private static Object number(double d, Object original) {
        if (original instanceof Long || original instanceof Integer || original instanceof Short || original instanceof Byte) {
            return ((Number) original).longValue();
        }
        if (d == Math.rint(d) && Math.abs(d) < 9007199254740992d) {
            return (long) d;
        }
        return d;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
