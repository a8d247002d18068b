// Stand-in for io.realm.internal.RealmObjectProxy, which no registry serves for a desktop JVM: the mark of a generated managed proxy (none exist here).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
