// Stand-in for React Native's developer support: the app turns it off and there is no JS bundle
// here, so there is nothing to reload.
package com.facebook.react.devsupport;

import android.util.Log;

public class DevSupportManager {

    public void handleReloadJS() {
        Log.i("ReactNative", "reload JS: no JS bundle in this build");
    }
}
