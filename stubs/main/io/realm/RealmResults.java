// Stand-in for Realm's io.realm.RealmResults: the objects a query found, in insertion order.
package io.realm;

import java.util.ArrayList;

/**
 * A fixed snapshot; Realm's results update live.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
