package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served here):
 * a pass-through that records nothing and sends nothing.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }
}
