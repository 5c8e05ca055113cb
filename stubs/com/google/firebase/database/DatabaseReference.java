// Stand-in for the Firebase Realtime Database's reference (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Adding one listener at a second path drops the first here; Firebase hears both.
        database.listen(path, listener);
        return listener;
    }

    /** Removes the listener if it was added at this path. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
