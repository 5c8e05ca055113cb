// Stand-in for Google sign-in (see com.google.android.gms.auth.api.Auth): the signed-in account's
// ID token, which the Firebase Auth stand-in redeems for the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private static final Map<String, String[]> ISSUED = new HashMap<>();
    private final String idToken;

    private GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    static GoogleSignInAccount issue(Intent answer) {
        ISSUED.put(answer.getStringExtra("token"), new String[]{answer.getStringExtra("email"), answer.getStringExtra("name"), answer.getStringExtra("photo")});
        return new GoogleSignInAccount(answer.getStringExtra("token"));
    }

    /** The account behind an ID token: mail address, name and photo address; null for a token never issued. */
    public static String[] redeem(String idToken) {
        return ISSUED.get(idToken);
    }
}
