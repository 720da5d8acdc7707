// Stand-in for Realm (io.realm.Realm): the served Realm needs Android native code and a build
// transformer. This small object store keeps objects by class and primary key, answers queries by
// field, follows links, and writes the whole store (Java serialization) to the configured file on
// each commit, so a new instance after a restart reads the data back.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>> store = new LinkedHashMap<>();

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Each call reads the file into its own store, so open instances never see each other's
        // writes, where Realm shares one database across instances.
        return new Realm(defaultConfiguration);
    }

    @SuppressWarnings("unchecked")
    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        if (!configuration.file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
            }
        }) {
            // Only a stream that no longer deserializes counts as a schema change, met by
            // IllegalStateException, where Realm compares schemas and throws
            // RealmMigrationNeededException.
            store = (LinkedHashMap<Class<?>, LinkedHashMap<Object, RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A store written by other classes: dropped when the configuration allows it.
            if (!configuration.deleteIfMigrationNeeded) throw new IllegalStateException("Migration needed", e);
            configuration.file.delete();
        }
        for (Map<Object, RealmObject> table : store.values()) {
            for (RealmObject o : table.values()) o.realm = this;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Map<Object, RealmObject> table = table(clazz);
        if (table.containsKey(primaryKeyValue)) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            object.realm = this;
            table.put(primaryKeyValue, object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing, so writes outside a transaction are not refused as Realm refuses them.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        configuration.file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file))) {
            out.writeObject(store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void remove(RealmObject object) {
        try {
            table(object.getClass()).remove(primaryKey(object.getClass()).get(object));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        object.realm = null;
    }

    LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Unknown field: " + name, e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new IllegalArgumentException(clazz + " has no primary key");
    }
}
