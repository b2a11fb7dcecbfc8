// Stand-in for React Native: an array handed to JavaScript. toArrayList reads it back.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {

    private final List<Object> values = new ArrayList<>();

    WritableArray() {
    }

    public void pushString(String value) {
        values.add(value);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : values) {
            result.add(Arguments.toJava(value));
        }
        return result;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
