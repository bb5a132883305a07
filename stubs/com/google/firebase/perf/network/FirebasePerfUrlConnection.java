/*
 * Stands in for Firebase Performance's network instrumentation
 * (com.google.firebase.perf.network.FirebasePerfUrlConnection): the connection is returned as is,
 * without recording any network trace.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
