// Stand-in for io.realm.RealmResults, which no registry serves for a desktop JVM: a snapshot list of matching rows.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike Realm's results, this list accepts add and remove.
 */
public class RealmResults<E> extends ArrayList<E> {
    private final List<Object> table;

    RealmResults(List<Object> table) {
        this.table = table;
    }

    /**
     * Needs no open write transaction here, where Realm throws IllegalStateException.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        synchronized (table) {
            for (E row : this) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == row) {
                        table.remove(i);
                        deleted = true;
                        break;
                    }
                }
            }
        }
        clear();
        return deleted;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName) {
        RealmResults<E> sorted = new RealmResults<>(table);
        sorted.addAll(this);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Comparable va = (Comparable) RealmQuery.value(a, fieldName);
                Comparable vb = (Comparable) RealmQuery.value(b, fieldName);
                if (va == null) return vb == null ? 0 : -1;
                if (vb == null) return 1;
                return va.compareTo(vb);
            }
        });
        return sorted;
    }
}
