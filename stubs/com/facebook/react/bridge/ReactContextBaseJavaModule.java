// Stand-in for React Native: base of the app's native modules. getConstants is what JavaScript
// reads as the module's constants (none unless overridden).
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public Map<String, Object> getConstants() {
        return null;
    }
}
