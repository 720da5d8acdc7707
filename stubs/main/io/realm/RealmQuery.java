// Stand-in for Realm's io.realm.RealmQuery: field equality conditions over one class's objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), value});
        return this;
    }

    /**
     * The results are a fixed snapshot in this stub, unlike Realm, whose RealmResults update live
     * as the stored data changes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        try {
            next:
            for (RealmObject o : realm.table(clazz).values()) {
                for (Object[] c : conditions) {
                    if (!Objects.equals(((Field) c[0]).get(o), c[1])) continue next;
                }
                results.add(clazz.cast(o));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
