// Stand-in for the Facebook SDK: how a Facebook operation (here: login) reports its end.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
