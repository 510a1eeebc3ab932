/*
 * Stand-in for Realm (io.realm:realm-android-library), whose native library loads on Android only.
 * It keeps the objects in memory for as long as the app's process runs: init, called once as the
 * application starts, begins with an empty store. Only the members the app calls are here.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Realm instance = new Realm();

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    /**
     * Empties the store in this stub, unlike Realm, whose init keeps what was saved on disk.
     */
    public static void init(Context context) {
        synchronized (instance) {
            instance.tables.clear();
        }
    }

    /** The in-memory store has no file, schema or migration for the configuration to set. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return instance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    /**
     * Does nothing in this stub, unlike Realm, where createObject outside a write transaction
     * throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            table(clazz).add(object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getName() + " can't be created", e);
        }
    }

    private synchronized List<Object> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, key -> new ArrayList<>());
    }
}
