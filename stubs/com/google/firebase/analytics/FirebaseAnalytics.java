// Stand-in for Firebase Analytics, which no registry here serves; the app only takes its instance.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * The context is ignored here; Firebase builds its instance from it.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
