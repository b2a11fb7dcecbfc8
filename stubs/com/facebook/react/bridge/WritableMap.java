// Stand-in for React Native: a map handed to JavaScript (string keys; strings, booleans, doubles,
// maps and arrays as values). toHashMap reads it back as plain Java collections.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    WritableMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    /** Nested maps and arrays come back as HashMap and ArrayList. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), Arguments.toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
