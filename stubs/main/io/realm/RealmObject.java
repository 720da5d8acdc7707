// Stand-in for Realm's io.realm.RealmObject: base of stored objects, which know their Realm.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    transient Realm realm;

    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
