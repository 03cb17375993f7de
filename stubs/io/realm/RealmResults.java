// Stand-in for Realm (io.realm): the result of a query. It stays live: every read sees the store
// as it is now. Iteration walks the objects found when it starts.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private List<E> rows;
    private int rowsVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        int version = Realm.version();
        if (rows == null || version == -1 || version != rowsVersion) {
            rows = query.run();
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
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
        List<E> found = new ArrayList<>(rows());
        for (E row : found) {
            Realm.deleteObject(row);
        }
        return !found.isEmpty();
    }

    @Override
    public boolean isValid() {
        // isValid is fixed at true here, while Realm's returns false once its Realm instance is
        // closed.
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm.removeListeners(this);
    }
}
