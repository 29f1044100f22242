// Stand-in for the Google Analytics for Android v3 SDK, which the package registry does not serve.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    public void set(String pKey, String pValue) {
    }

    /**
     * Drops the hit here; the SDK's Tracker sends it.
     */
    public void send(Map<String, String> pParams) {
    }
}
