// Stand-in for Google sign-in, a sign-in service that no registry here serves.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
