// Stand-in for Firebase Storage's reference (see FirebaseStorage); the app calls nothing on it.
package com.google.firebase.storage;

/**
 * No methods here; Firebase's reference has child, putFile and more.
 */
public class StorageReference {
}
