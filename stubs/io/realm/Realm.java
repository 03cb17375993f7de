// Stand-in for Realm (io.realm): one in-memory object store per process. Stored objects are kept
// as the same Java instances; objects they link to (fields and RealmList elements of RealmModel
// type) are stored with them. Writes need a write transaction; listeners are called on the main
// looper after each committed transaction.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<Class<?>, List<Object>> TABLES = new LinkedHashMap<>();
    private static final Set<Object> DELETED = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final List<Object[]> LISTENERS = new ArrayList<>();
    private static volatile int version;

    /**
     * Does nothing in this stub; Realm's own init loads its native library and sets the default
     * configuration, and its getDefaultInstance throws IllegalStateException if init was never
     * called.
     */
    public static void init(Context context) {
    }

    /**
     * Returns a new object on every call, all sharing the static tables, lock and listeners,
     * unlike Realm, which hands back a cached, reference-counted instance per thread.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        if (WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        version++;
        WRITE_LOCK.unlock();
        notifyListeners();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            // Nothing is rolled back: changes made before the failure stay stored.
            version++;
            // Realm instead cancels the transaction and discards its changes; here the lock is
            // only released, and no change listener is notified.
            WRITE_LOCK.unlock();
            throw e;
        }
        commitTransaction();
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        // Stores and returns the very instance passed in, unless its primary key matches a stored
        // object, whereas Realm returns a managed copy and leaves the argument unmanaged.
        return save(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Accepts classes with no @PrimaryKey field and stores the object as a new row, whereas
        // Realm throws IllegalArgumentException for such classes.
        return save(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> saved = new ArrayList<>();
        for (E object : objects) {
            saved.add(save(object, true));
        }
        return saved;
    }

    public void insertOrUpdate(RealmModel object) {
        save(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            save(object, true);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        for (Object object : rows(clazz)) {
            deleteObject(object);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (TABLES) {
            for (List<Object> table : TABLES.values()) {
                DELETED.addAll(table);
            }
            TABLES.clear();
            version++;
        }
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        removeListener(this, listener);
    }

    /**
     * Does nothing in this stub; in Realm, closing releases the instance's reference, and a closed
     * instance throws on further use.
     */
    @Override
    public void close() {
    }

    private <E extends RealmModel> E save(E object, boolean update) {
        checkInTransaction();
        synchronized (TABLES) {
            version++;
            @SuppressWarnings("unchecked")
            E managed = (E) store(object, update, new IdentityHashMap<>());
            return managed;
        }
    }

    // Stores obj and everything it links to; an object whose primary key is already stored is
    // copied into the stored one, which is returned.
    private static Object store(Object obj, boolean update, IdentityHashMap<Object, Object> done) {
        if (done.containsKey(obj)) {
            return done.get(obj);
        }
        Class<?> clazz = obj.getClass();
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        Object managed = obj;
        if (!containsInstance(table, obj)) {
            Field primaryKey = primaryKey(clazz);
            Object existing = primaryKey == null ? null : find(table, primaryKey, read(primaryKey, obj));
            if (existing == null) {
                table.add(obj);
            } else if (update) {
                managed = existing;
            } else {
                throw new IllegalArgumentException("Primary key value already exists: " + read(primaryKey, obj));
            }
        }
        DELETED.remove(managed);
        done.put(obj, managed);
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            Object value = read(field, obj);
            if (value instanceof RealmModel) {
                write(field, managed, store(value, update, done));
            } else if (value instanceof RealmList) {
                List<Object> linked = new ArrayList<>();
                for (Object element : (RealmList<?>) value) {
                    linked.add(element instanceof RealmModel ? store(element, update, done) : element);
                }
                @SuppressWarnings("unchecked")
                RealmList<Object> target = (RealmList<Object>) read(field, managed);
                if (target == null) {
                    target = new RealmList<>();
                    write(field, managed, target);
                }
                target.clear();
                target.addAll(linked);
            } else if (managed != obj) {
                write(field, managed, value);
            }
        }
        return managed;
    }

    // Removes the object from its table and from every link to it, as a deleted Realm row.
    static void deleteObject(Object object) {
        checkInTransaction();
        synchronized (TABLES) {
            List<Object> table = TABLES.get(object.getClass());
            if (table == null || !removeInstance(table, object)) {
                return;
            }
            DELETED.add(object);
            version++;
            for (List<Object> rows : TABLES.values()) {
                for (Object row : rows) {
                    for (Field field : fields(row.getClass())) {
                        Object value = read(field, row);
                        if (value == object) {
                            write(field, row, null);
                        } else if (value instanceof RealmList) {
                            while (removeInstance((RealmList<?>) value, object)) {
                            }
                        }
                    }
                }
            }
        }
    }

    static boolean isDeleted(Object object) {
        synchronized (TABLES) {
            return DELETED.contains(object);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> rows(Class<E> clazz) {
        synchronized (TABLES) {
            List<Object> table = TABLES.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
        }
    }

    // Changes while a write transaction is open are not counted, so readers re-read until it ends.
    static int version() {
        return WRITE_LOCK.isLocked() ? -1 : version;
    }

    static void addListener(Object owner, RealmChangeListener<?> listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(new Object[]{owner, listener});
        }
    }

    static void removeListener(Object owner, RealmChangeListener<?> listener) {
        synchronized (LISTENERS) {
            for (int i = 0; i < LISTENERS.size(); i++) {
                if (LISTENERS.get(i)[0] == owner && LISTENERS.get(i)[1] == listener) {
                    LISTENERS.remove(i);
                    return;
                }
            }
        }
    }

    static void removeListeners(Object owner) {
        synchronized (LISTENERS) {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i)[0] == owner) {
                    LISTENERS.remove(i);
                }
            }
        }
    }

    private static void notifyListeners() {
        // Every listener runs on the main looper, whichever thread registered it, unlike Realm,
        // which calls each listener on the looper of the thread that owns its instance.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<Object[]> listeners;
                synchronized (LISTENERS) {
                    listeners = new ArrayList<>(LISTENERS);
                }
                for (Object[] entry : listeners) {
                    boolean registered;
                    synchronized (LISTENERS) {
                        registered = LISTENERS.contains(entry);
                    }
                    if (registered) {
                        ((RealmChangeListener<Object>) entry[1]).onChange(entry[0]);
                    }
                }
            }
        });
    }

    /**
     * Only calls made through this class are checked; setters on stored objects change them
     * directly with no check, whereas Realm throws IllegalStateException for writes to managed
     * objects outside a write transaction.
     */
    private static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Object read(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object obj, Object value) {
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object find(List<Object> table, Field field, Object value) {
        for (Object row : table) {
            if (Objects.equals(read(field, row), value)) {
                return row;
            }
        }
        return null;
    }

    private static boolean containsInstance(List<?> list, Object object) {
        for (Object element : list) {
            if (element == object) {
                return true;
            }
        }
        return false;
    }

    private static boolean removeInstance(List<?> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
