package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedSmartradio;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

/**
 * Smartradio webservice helpers.
 */
public class SwSmartradio {

    /**
     * <p>
     * This method allows to retrieve a smart radio artist.
     * </p>
     *
     * @param artistId         The ID of the artist
     * @param listenerResponse Callback invoked on success or error.
     * @param optionalParams   [option] optionalParams accept a custom ws parameters apart from ws mandatory parameters.
     */
    public static void getArtist(String artistId, SwWebServiceResult<SwFeedSmartradio> listenerResponse,
                                 Object requestTag, String... optionalParams) {

        // Check for a condition blocking webservice calls
        SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();

        // A non-null blocker, such as an offline or session condition decided by SwTools, is
        // returned straight to the caller and no request is queued.
        if (getWsBlocker == null) {

            // set params
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("artist_id", artistId);

            // Process optional params
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            // Optional params are merged after artist_id, so a key with the same name replaces it.
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "smartradio/getartist.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            // Marks the request as needing the session token, so a session must already be
            // established.
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            SwGsonRequest<SwFeedSmartradio> feedRequest = new SwGsonRequest<SwFeedSmartradio>(Request.Method.GET,
                    url, bundleWS, SwFeedSmartradio.class, listenerResponse, requestTag);
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }
}
