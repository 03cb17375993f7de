// Stand-in for Realm (io.realm): marker of classes the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
