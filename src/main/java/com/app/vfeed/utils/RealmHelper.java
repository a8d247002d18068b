package com.app.vfeed.utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmHelper {

    public Realm initRealm(){
        // A version mismatch deletes the whole Realm file rather than migrating, so stored data is
        // lost.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(4) // Must be bumped when the schema changes
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(config);
    }

    /** Cancels a transaction left open by a failure, then closes the instance. */
    public static void release(Realm realm) {
        if (realm.isInTransaction())
            realm.cancelTransaction();
        realm.close();
    }
}
