// Stand-in for the Crashlytics 1.x SDK, which the package registry does not serve.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /**
     * Empty here, unlike the SDK's start, which sets up crash reporting.
     */
    public static void start(Context pContext) {
    }
}
