/* Stand-in for Realm's DynamicRealmObject (Realm's native core does not load on a JVM; see README): one row. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    public void set(String fieldName, Object value) {
        get(fieldName);
        values.put(fieldName, value);
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) get(fieldName);
    }

    private Object get(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field does not exist: " + fieldName);
        }
        return values.get(fieldName);
    }
}
