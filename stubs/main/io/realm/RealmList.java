// Stand-in for Realm's io.realm.RealmList: a list of links to stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
    /** Deletes every object of the list from its Realm and empties the list. */
    public void deleteAllFromRealm() {
        for (E e : this) e.deleteFromRealm();
        clear();
    }
}
