/* Stand-in for Realm's RealmModel (Realm's native core does not load on a JVM; see README). */
package io.realm;

public interface RealmModel {
}
