// Stand-in for io.realm.Realm, which no registry serves for a desktop JVM: an in-memory store per configuration, kept for the life of the process.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Realm> instances = new HashMap<>();

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    private boolean inTransaction;

    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (instances) {
            Realm realm = instances.get(configuration.key());
            if (realm == null) {
                realm = new Realm();
                instances.put(configuration.key(), realm);
            }
            return realm;
        }
    }

    List<Object> table(Class<?> clazz) {
        synchronized (tables) {
            List<Object> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    // Writes go straight into the tables, so there is nothing to roll back.
    public void cancelTransaction() {
        inTransaction = false;
    }

    // The store is kept for the life of the process, so closing an instance releases nothing.
    public void close() {
    }

    public <E> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        List<Object> table = table(clazz);
        synchronized (table) {
            table.add(object);
        }
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<?> clazz) {
        List<Object> table = table(clazz);
        synchronized (table) {
            table.clear();
        }
    }
}
