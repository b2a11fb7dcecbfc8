// Stand-in for the Google Play services Tasks API: a Task that is already complete when it is
// made (the stand-in SDKs compute their answers locally). Listeners run on the main thread, as
// with the real API.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        // Only successful tasks can be made (forResult).
        return true;
    }

    public Exception getException() {
        return null;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
