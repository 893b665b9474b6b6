package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the analytics service; events are sent nowhere. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
