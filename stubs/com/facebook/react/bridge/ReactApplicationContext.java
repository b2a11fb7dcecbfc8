// Stand-in for React Native: the context of one React instance, holding its native modules by
// name (as JavaScript finds them).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Used by ReactInstanceManager while it creates the modules of its packages. */
    public void addNativeModule(NativeModule module) {
        String name = module.getName();
        if (nativeModules.containsKey(name)) {
            throw new IllegalStateException("Native module " + name + " is registered twice");
        }
        nativeModules.put(name, module);
    }

    /** The module JavaScript would reach under this name, or null. */
    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }
}
