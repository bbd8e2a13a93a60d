/* Stand-in for Realm's RealmMigration (Realm's native core does not load on a JVM; see README). */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
