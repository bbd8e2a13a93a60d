/*
 * Stand-in for Realm's RealmObject (Realm's native core does not load on a JVM; see README). The
 * instances that the in-memory store holds are the managed ones.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    boolean managed;

    public final boolean isManaged() {
        return managed;
    }

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
