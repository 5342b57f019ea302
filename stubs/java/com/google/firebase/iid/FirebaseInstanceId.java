/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId): the served
 * firebase-iid needs a configured FirebaseApp and Google's push servers, which this build has
 * not. No token is ever issued, so getToken() answers null, as before registration completes.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    /**
     * No FirebaseApp is needed; the library throws IllegalStateException without one.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
