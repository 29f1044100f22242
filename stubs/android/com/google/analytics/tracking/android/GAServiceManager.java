// Stand-in for the Google Analytics for Android v3 SDK, which the package registry does not serve.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static GAServiceManager sInstance;

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null)
            sInstance = new GAServiceManager();
        return sInstance;
    }

    /**
     * Ignored here; the SDK's sets how often queued hits are dispatched.
     */
    public void setLocalDispatchPeriod(int pSeconds) {
    }
}
