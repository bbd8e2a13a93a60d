/*
 * Stand-in for Realm's RealmObjectSchema (Realm's native core does not load on a JVM; see README):
 * the fields of one class and its rows, which every change of the fields reaches.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Set<String> fieldNames = new LinkedHashSet<>();
    private final Set<String> indexes = new HashSet<>();
    private final List<DynamicRealmObject> rows = new ArrayList<>();
    private String primaryKey;

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Primitive fields are required: their rows start at false or 0, the others at null.
        Object initial = fieldType == boolean.class ? Boolean.FALSE : fieldType.isPrimitive() ? (Object) 0 : null;
        addField(fieldName, initial);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                addPrimaryKey(fieldName);
            } else if (attribute == FieldAttribute.INDEXED) {
                addIndex(fieldName);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        if (objectSchema == null) {
            throw new IllegalArgumentException("No class to link " + fieldName + " to");
        }
        addField(fieldName, null);
        return this;
    }

    private void addField(String fieldName, Object initial) {
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        for (DynamicRealmObject row : rows) {
            row.values.put(fieldName, initial);
        }
    }

    /**
     * A second call replaces the primary key, where Realm throws IllegalStateException if the
     * class already has one.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkField(fieldName);
        primaryKey = fieldName;
        return this;
    }

    /**
     * Indexing a field twice is ignored here; Realm throws IllegalStateException for a field that
     * is already indexed.
     */
    public RealmObjectSchema addIndex(String fieldName) {
        checkField(fieldName);
        indexes.add(fieldName);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : rows) {
            function.apply(row);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkField(fieldName);
        fieldNames.remove(fieldName);
        indexes.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        for (DynamicRealmObject row : rows) {
            row.values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkField(currentFieldName);
        addField(newFieldName, null);
        for (DynamicRealmObject row : rows) {
            row.values.put(newFieldName, row.values.get(currentFieldName));
        }
        if (indexes.contains(currentFieldName)) {
            indexes.add(newFieldName);
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return removeField(currentFieldName);
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(fieldNames);
    }

    private void checkField(String fieldName) {
        if (!fieldNames.contains(fieldName)) {
            throw new IllegalArgumentException("Field does not exist: " + fieldName);
        }
    }

    DynamicRealmObject addRow() {
        DynamicRealmObject row = new DynamicRealmObject();
        for (String fieldName : fieldNames) {
            // New rows start every field at null, even primitive ones that addField sets to false
            // or 0, unlike Realm, which gives non-nullable fields default values.
            row.values.put(fieldName, null);
        }
        rows.add(row);
        return row;
    }
}
