// Stand-in for Realm (io.realm): called on the main looper after a write transaction is committed.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
