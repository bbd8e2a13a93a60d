/*
 * Stand-in for Realm's DynamicRealm (Realm's native core does not load on a JVM; see README): a
 * schema with rows of its own, so that a migration can be run on it.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }

    public DynamicRealmObject createObject(String className) {
        return schema.get(className).addRow();
    }
}
