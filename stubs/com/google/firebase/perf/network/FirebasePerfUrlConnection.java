package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf is not served
 * here): instrument hands the connection back unchanged, so nothing is measured or reported.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
