/*
 * Stand-in for Realm's RealmQuery (Realm's native core does not load on a JVM; see README): it
 * reads the fields of the stored objects by reflection.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private interface Condition {
        boolean matches(Object value);
    }

    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /** A query on a result set: its conditions, then those added here. */
    RealmQuery(RealmQuery<E> parent) {
        this(parent.clazz);
        fields.addAll(parent.fields);
        conditions.addAll(parent.conditions);
    }

    /**
     * Field names are checked only when evaluate reads a stored object, so a wrong name on an
     * empty class raises nothing. Realm rejects an unknown field name with
     * IllegalArgumentException when the condition is added.
     */
    private RealmQuery<E> add(String field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null;
            }
        });
    }

    public RealmQuery<E> endsWith(String field, final String suffix) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null && suffix != null && ((String) fieldValue).endsWith(suffix);
            }
        });
    }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        order = by(field1, order1).thenComparing(by(field2, order2));
        return this;
    }

    @SuppressWarnings("unchecked")
    private static Comparator<Object> by(final String field, Sort order) {
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                Comparable<Object> x = (Comparable<Object>) Realm.read(a, field);
                Object y = Realm.read(b, field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        };
        return order == Sort.DESCENDING ? comparator.reversed() : comparator;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : Realm.table(clazz).values()) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(Realm.read(object, fields.get(i)));
            }
            if (matches) {
                rows.add((E) object);
            }
        }
        if (order != null) {
            Collections.sort(rows, order);
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, true);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
