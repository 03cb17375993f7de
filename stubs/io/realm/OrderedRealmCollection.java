// Stand-in for Realm (io.realm): an ordered collection of stored objects.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {

    E first();

    E last();

    boolean deleteAllFromRealm();

    boolean isValid();
}
