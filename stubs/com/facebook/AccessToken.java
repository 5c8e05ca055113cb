// Stand-in for Facebook's login, a sign-in service: a token that the provider's login screen gave,
// with the account it stands for, so that the Firebase Auth stand-in can redeem it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class AccessToken {
    private static final Map<String, String[]> ISSUED = new HashMap<>();
    /**
     * Kept in memory only; the Facebook SDK keeps its current token across restarts.
     */
    private static AccessToken current;
    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** The login screen's answer: the token with the account's mail address, name and photo address. */
    public static AccessToken issue(Intent answer) {
        ISSUED.put(answer.getStringExtra("token"), new String[]{answer.getStringExtra("email"), answer.getStringExtra("name"), answer.getStringExtra("photo")});
        return current = new AccessToken(answer.getStringExtra("token"));
    }

    public static void clear() {
        current = null;
    }

    /** The account behind a token: mail address, name and photo address; null for a token never issued. */
    public static String[] redeem(String token) {
        return ISSUED.get(token);
    }
}
