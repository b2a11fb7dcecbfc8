// Stand-in for React Native: the promise a @ReactMethod settles for its JavaScript caller.
// PromiseImpl is the working implementation (it records how it was settled).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
