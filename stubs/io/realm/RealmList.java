// Stand-in for Realm (io.realm): the list type of model fields; its elements are stored with the
// object that holds it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    @Override
    public E first() {
        return get(0);
    }

    @Override
    public E last() {
        return get(size() - 1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        for (E element : new ArrayList<>(this)) {
            Realm.deleteObject(element);
        }
        clear();
        // deleteAllFromRealm here returns true even when the list was empty, while Realm's returns
        // false when there was nothing to delete.
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        Realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        Realm.removeListener(this, listener);
    }
}
