// Stand-in for Firebase Authentication's user (see FirebaseAuth): one account in memory.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid, email, photoUrl;
    private String displayName;
    boolean emailVerified;

    FirebaseUser(String uid, String email, String displayName, String photoUrl, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request that never set a name clears it here; Firebase leaves the name unchanged.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** No mail can be sent here: the address counts as verified, as following the mail's link would make it. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return Tasks.forResult(null);
    }
}
