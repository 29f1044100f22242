package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

import org.json.JSONArray;

/**
 * Selrarel class SwOffline for making GET queries to the Selrarel webservices<br>
 */
public class SwOffline {

	/**
	 * Download a track or album for tethering [GET QUERY]<br>
	 * @param track_id //REQUIRED
	 * @param album_id //REQUIRED
	 * @param buddy_id //OPTIONAL
	 * @param format //OPTIONAL
	 * @param bin_bitrate //OPTIONAL
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 */
	public static void download(String track_id, String album_id, String buddy_id, String format, String bin_bitrate, SwWebServiceResult<JSONArray> listenerResponse, final Object requestTag) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// When blocked, nothing is queued and the callback gets the blocker error at once.
		if(getWsBlocker == null) {
			//Set query params
			Bundle lParamsWs = new Bundle();
			lParamsWs.putString("track_id", track_id);
			lParamsWs.putString("album_id", album_id);
			lParamsWs.putString("buddy_id", buddy_id);
			lParamsWs.putString("format", format);
			// Optional arguments given as null still go into the bundle. This query takes no extra
			// parameters.
			lParamsWs.putString("binbitrate", bin_bitrate);
		
			//Set Selrarel WS params
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "offline/downloadfortethering.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			// There is no BUNDLE_WS_CACHE, so downloads get no cache key and no cache entry.
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

			// The request is built without a result class and holds the listener weakly, so keep a
			// strong reference until the callback runs.
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
				
			//Query WS response listener
			SwGsonRequest<JSONArray> feedRequest = new SwGsonRequest<JSONArray>(Request.Method.GET, url, bundleWS,
				listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
}
