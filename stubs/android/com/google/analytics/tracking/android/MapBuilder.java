// Stand-in for the Google Analytics for Android v3 SDK, which the package registry does not serve.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        // An empty map here; the SDK's createAppView sets the hit type to appview.
        return new MapBuilder();
    }

    public static MapBuilder createEvent(String pCategory, String pAction, String pLabel, Long pValue) {
        MapBuilder lBuilder = new MapBuilder();
        lBuilder.mMap.put("&ec", pCategory);
        lBuilder.mMap.put("&ea", pAction);
        lBuilder.mMap.put("&el", pLabel);
        lBuilder.mMap.put("&ev", pValue == null ? null : pValue.toString());
        return lBuilder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
