// Stand-in for the Facebook SDK: no Facebook app is configured in this build, so there is nothing
// to set up; initializing only records that it ran.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized (stand-in, no Facebook app)");
    }
}
