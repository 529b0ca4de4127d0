// Stand-in for Google's Firebase Analytics SDK (com.google.firebase.analytics.FirebaseAnalytics),
// which no public Maven registry serves. It keeps the screen it is told about in memory and sends
// nothing anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String currentScreenName;
    private String currentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records the screen now shown. A null activity is ignored, as there is no screen.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (activity == null) {
            return;
        }
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }
}
