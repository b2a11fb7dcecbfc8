// Stand-in for React Native's developer support: recognizes R pressed twice within 200 ms (not
// while typing in a text field).
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {

    private static final long DOUBLE_TAP_DELAY_MS = 200;

    private long lastTapTime = -1;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (lastTapTime >= 0 && now - lastTapTime <= DOUBLE_TAP_DELAY_MS) {
            lastTapTime = -1;
            return true;
        }
        lastTapTime = now;
        return false;
    }
}
