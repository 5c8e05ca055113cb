// Stand-in for Facebook's login (see com.facebook.AccessToken): starts the provider's login screen
// for a result; its answer, RESULT_OK with a token, cancelled, or with an "error", reaches the callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 8001;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No permission check is made here, whereas Facebook's SDK throws a FacebookException when
        // publish permissions are passed as read ones.
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error"))
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token"))
                    callback.onSuccess(new LoginResult(AccessToken.issue(data)));
                else
                    callback.onCancel();
            }
        });
    }

    public void logOut() {
        AccessToken.clear();
    }
}
