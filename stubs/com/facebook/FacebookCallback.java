// Stand-in for Facebook's login (see AccessToken): what the login screen's answer comes to.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
