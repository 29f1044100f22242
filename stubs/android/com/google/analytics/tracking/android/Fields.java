// Stand-in for the Google Analytics for Android v3 SDK, which the package registry does not serve.
package com.google.analytics.tracking.android;

public class Fields {

    public static String customDimension(int pIndex) {
        return "&cd" + pIndex;
    }
}
