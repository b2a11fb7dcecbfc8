// Stand-in for the Facebook SDK: receives the activity results of Facebook screens. The stand-in
// login starts no Facebook screen, so no result is ever one of its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /** Returns whether the result belonged to a Facebook screen: never, here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
