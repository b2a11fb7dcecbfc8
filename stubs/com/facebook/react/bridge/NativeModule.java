// Stand-in for React Native: a Java module that JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
