// Stand-in for React Native: a promise as JavaScript would hold it. It records the first
// settlement (resolve or reject); later ones are ignored, as a JS promise settles only once.
package com.facebook.react.bridge;

import android.util.Log;

public class PromiseImpl implements Promise {

    private boolean resolved;
    private boolean rejected;
    private Object value;
    private String rejectCode;
    private String rejectMessage;

    @Override
    public synchronized void resolve(Object value) {
        if (isSettled()) {
            Log.w("Promise", "resolve ignored: already settled");
            return;
        }
        resolved = true;
        this.value = value;
    }

    @Override
    public synchronized void reject(String code, String message) {
        if (isSettled()) {
            Log.w("Promise", "reject ignored: already settled");
            return;
        }
        rejected = true;
        rejectCode = code;
        rejectMessage = message;
    }

    public synchronized boolean isSettled() {
        return resolved || rejected;
    }

    public synchronized boolean isResolved() {
        return resolved;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    /** The value resolved with (a WritableMap for the app's login answers). */
    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getRejectCode() {
        return rejectCode;
    }

    public synchronized String getRejectMessage() {
        return rejectMessage;
    }
}
