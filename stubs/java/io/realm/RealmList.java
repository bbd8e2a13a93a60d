/* Stand-in for Realm's RealmList (Realm's native core does not load on a JVM; see README): a plain list. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
