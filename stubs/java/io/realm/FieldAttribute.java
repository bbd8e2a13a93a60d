/* Stand-in for Realm's FieldAttribute (Realm's native core does not load on a JVM; see README). */
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
