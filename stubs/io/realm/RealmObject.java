// Stand-in for Realm (io.realm): base class of the stored models. It holds no instance fields, so
// Gson maps the models' own fields only.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.deleteObject(this);
    }

    // An object that was never stored counts as valid, as in Realm; a deleted one does not.
    public final boolean isValid() {
        return !Realm.isDeleted(this);
    }
}
