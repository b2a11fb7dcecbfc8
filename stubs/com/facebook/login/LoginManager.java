// Stand-in for the Facebook SDK's login: a login attempt reaches it and ends there with an error,
// as without a Facebook app and account. No session ever exists, so logging out has nothing to end.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.List;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    /** The attempt of a LoginButton click; its callback hears the end on the main thread. */
    public void logIn(List<String> permissions, final FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new FacebookException(
                        "Facebook login is not available: no Facebook app is configured"));
            }
        });
    }
}
