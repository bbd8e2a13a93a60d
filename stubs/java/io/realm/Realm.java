/*
 * Stand-in for Realm's io.realm.Realm: Realm's native core does not load on a JVM (see README). It
 * keeps the objects in memory, per class, by their @PrimaryKey field; the stored instances are the
 * managed ones. A new application (Realm.init with another one) starts an empty store.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static Context sApplication;
    private static RealmConfiguration sDefaultConfiguration;
    private static final Map<Class<?>, Map<Object, RealmObject>> sStore = new HashMap<>();
    private static final List<WeakReference<RealmResults<?>>> sLiveResults = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (application != sApplication) {
            sApplication = application;
            sStore.clear();
            sLiveResults.clear();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sApplication == null || sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        // Each call gives a new instance, with no per-thread cache or reference count as in Realm.
        return new Realm();
    }

    /**
     * Opens no write transaction and takes no lock, unlike Realm.
     */
    public void beginTransaction() {
    }

    /** Brings every live result set up to date and tells the listeners of those that changed. */
    public void commitTransaction() {
        for (WeakReference<RealmResults<?>> reference : new ArrayList<>(sLiveResults)) {
            RealmResults<?> results = reference.get();
            if (results == null) {
                sLiveResults.remove(reference);
            } else {
                results.refresh();
            }
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Does nothing here; Realm closes the instance and releases its resources.
     */
    public void close() {
    }

    /**
     * Does not check for an open transaction, where Realm throws IllegalStateException on a write
     * outside one.
     */
    public void insertOrUpdate(RealmModel object) {
        copyToRealm(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyToRealm(object);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object, false));
        }
        return copies;
    }

    /**
     * Any object is copied, managed or not; Realm throws IllegalArgumentException for one that is
     * not a valid managed object.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    static void register(RealmResults<?> results) {
        sLiveResults.add(new WeakReference<RealmResults<?>>(results));
    }

    static Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = sStore.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            sStore.put(clazz, table);
        }
        return table;
    }

    static void delete(RealmObject object) {
        table(object.getClass()).remove(primaryKey(object));
    }

    /** Stores an unmanaged object and the objects it links to; a stored one with its key is updated in place. */
    @SuppressWarnings("unchecked")
    private static <E> E copyToRealm(E object) {
        RealmObject unmanaged = (RealmObject) object;
        if (unmanaged == null || unmanaged.managed) {
            return object;
        }
        Map<Object, RealmObject> table = table(object.getClass());
        Object key = primaryKey(unmanaged);
        RealmObject stored = table.get(key);
        if (stored == null) {
            stored = newInstance(unmanaged.getClass());
            stored.managed = true;
            table.put(key, stored);
        }
        copyFields(unmanaged, stored, true);
        return (E) stored;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object, boolean toRealm) {
        if (toRealm) {
            return copyToRealm(object);
        }
        RealmObject copy = newInstance(((RealmObject) object).getClass());
        copyFields((RealmObject) object, copy, false);
        return (E) copy;
    }

    @SuppressWarnings("unchecked")
    private static void copyFields(RealmObject from, RealmObject to, boolean toRealm) {
        try {
            for (Field field : fields(from.getClass())) {
                Object value = field.get(from);
                if (value instanceof RealmObject) {
                    value = copy(value, toRealm);
                } else if (field.getType() == RealmList.class) {
                    // As in Realm, a stored list is never null.
                    RealmList<Object> list = new RealmList<>();
                    if (value != null) {
                        for (Object item : (List<Object>) value) {
                            list.add(item instanceof RealmObject ? copy(item, toRealm) : item);
                        }
                    }
                    value = list;
                }
                field.set(to, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a constructor without arguments", e);
        }
    }

    /** The persisted fields: neither static, transient nor @Ignore'd. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object primaryKey(RealmObject object) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field.get(object);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // A class without @PrimaryKey gets a new key object on each write, so every write adds an
        // entry. Realm's copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        return new Object();
    }

    static Object read(Object object, String fieldName) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(fieldName)) {
                    return field.get(object);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("Invalid field name: " + fieldName);
    }

    /** Tells whether a result set changed: the objects it holds and their values. */
    static String fingerprint(List<?> rows) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Object row : rows) {
                builder.append(System.identityHashCode(row));
                for (Field field : fields(row.getClass())) {
                    builder.append('|').append(field.get(row));
                }
                builder.append('\n');
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
