// Stand-in for the Firebase Realtime Database's error (see FirebaseDatabase); the tree in memory raises none.
package com.google.firebase.database;

/**
 * Empty here; Firebase's error carries a code and a message.
 */
public class DatabaseError {
}
