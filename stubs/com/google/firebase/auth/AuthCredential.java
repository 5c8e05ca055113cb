// Stand-in for Firebase Authentication's credential (see FirebaseAuth): a provider's token.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;
    final boolean google;

    AuthCredential(String token, boolean google) {
        this.token = token;
        this.google = google;
    }
}
