/* Stand-in for Realm's RealmChangeListener (Realm's native core does not load on a JVM; see README). */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
