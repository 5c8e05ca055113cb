// Stand-in for Google sign-in (see Auth): the intent of the provider's sign-in screen and the
// reading of its answer, which carries a token, the mail address, the name and a photo address.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data != null && data.hasExtra("token") ? GoogleSignInAccount.issue(data) : null);
    }
}
