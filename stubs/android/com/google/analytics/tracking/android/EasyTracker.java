// Stand-in for the Google Analytics for Android v3 SDK, which the package registry does not serve.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance(Context pContext) {
        if (sInstance == null)
            sInstance = new EasyTracker();
        return sInstance;
    }

    /**
     * Empty here, unlike the SDK, which tracks the activity's start.
     */
    public void activityStart(Activity pActivity) {
    }

    public void activityStop(Activity pActivity) {
    }
}
