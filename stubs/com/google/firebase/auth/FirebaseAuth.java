// Stand-in for Firebase Authentication, a sign-in service that no registry here serves: the
// accounts live in memory for one run of the app. Results come back as real Tasks.
package com.google.firebase.auth;

import android.util.Patterns;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each call returns a Task that has already finished, whereas Firebase completes its Tasks later,
 * after a round trip to the service. Account creation accepts a password of any length, unlike
 * Firebase, which refuses one shorter than six characters. Every failure is a plain
 * FirebaseAuthException rather than one of Firebase's more specific subclasses.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (usersByEmail.containsKey(email))
            return failure("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        passwords.put(email, password);
        return signedIn(newUser(email, null, null, false));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (!usersByEmail.containsKey(email))
            return failure("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.");
        if (!password.equals(passwords.get(email)))
            return failure("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        return signedIn(usersByEmail.get(email));
    }

    /** Redeems the provider's token for its account: email, name and photo address. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] account = credential.google ? GoogleSignInAccount.redeem(credential.token) : AccessToken.redeem(credential.token);
        if (account == null)
            return failure("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
        if (passwords.containsKey(account[0]))
            return failure("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL", "An account already exists with the same email address.");
        FirebaseUser user = usersByEmail.get(account[0]);
        if (user == null)
            user = newUser(account[0], account[1], account[2], credential.google);
        user.emailVerified |= credential.google;
        return signedIn(user);
    }

    private FirebaseUser newUser(String email, String name, String photoUrl, boolean verified) {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, name, photoUrl, verified);
        usersByEmail.put(email, user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    private static Task<AuthResult> failure(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }
}
