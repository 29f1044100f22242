package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedGenre;
import com.selrarel.android.library.data.SwFeedPromo;
import com.selrarel.android.library.data.SwFeedSearchPredictive;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

/**
 * Selrarel class SwExtra for making GET queries to the Selrarel webservices<br>
 */
public class SwExtra {
	
	/**
	 * Get genre informations by passing its id as argument [GET QUERY]<br>
	 * @param genreId //REQUIRED
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param optionalParams //OPTIONAL additional query parameters
	 */
	public static void getGenre(String genreId, SwWebServiceResult<SwFeedGenre> listenerResponse, Object requestTag, String...optionalParams) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// When blocked, nothing is queued and the callback gets the blocker error at once.
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			// genre_id is set before the optional parameters are merged, so an optional "genre_id"
			// pair replaces it.
			lParamsWs.putString("genre_id", genreId);
			
			Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "extra/getgenres.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			// The response is kept for one hour, 3600 * 1000 ms, under a key derived from this
			// bundle.
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_EXTRA);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
			
			// The listener is held only weakly; keep a strong reference until the callback runs.
			SwGsonRequest<SwFeedGenre> feedRequest = new SwGsonRequest<SwFeedGenre>(Request.Method.GET, url, bundleWS, SwFeedGenre.class, listenerResponse, requestTag);
			// The tag is used for cancelling and is passed back to the callback.
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		}
		else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
		
	}
	
	/**
	 * Get all genre informations [GET QUERY]<br>
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param optionalParams //OPTIONAL additional query parameters
	 */
	public static void getGenres(SwWebServiceResult<SwFeedGenre> listenerResponse, Object requestTag, String...optionalParams) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			// Same path as getGenre; this call differs only by sending no genre_id.
			bundleWS.putString("BUNDLE_WS_PATH", "extra/getgenres.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_EXTRA);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
			
			SwGsonRequest<SwFeedGenre> feedRequest = new SwGsonRequest<SwFeedGenre>(Request.Method.GET, url, bundleWS, SwFeedGenre.class, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
	
	/**
	 * Get all active promos [GET QUERY]<br>
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param optionalParams //OPTIONAL additional query parameters
	 */
	public static void getPromos(SwWebServiceResult<SwFeedPromo> listenerResponse, Object requestTag, String...optionalParams) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			// These four criteria fix the filter to active promos. Optional parameters are merged
			// after them, so any of the same keys can be overridden.
			lParamsWs.putString("crito", "promo");
			lParamsWs.putString("critp", "active");
			lParamsWs.putString("critt", "like");
			lParamsWs.putString("critv", "YES");
			
			Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "extra/getpromos.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_EXTRA);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
			
			SwGsonRequest<SwFeedPromo> feedRequest = new SwGsonRequest<SwFeedPromo>(Request.Method.GET, url, bundleWS, SwFeedPromo.class, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
	

	/**
	 * Get PREDICTIVE search result [GET QUERY]<br>
	 * @param objectToSearch value of search
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param optionalParams //OPTIONAL additional query parameters
	 */
	public static void searchOnMultipleObjects(String objectToSearch, SwWebServiceResult<SwFeedSearchPredictive> listenerResponse, Object requestTag, String...optionalParams) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			// The search value is sent as "criterion"; an optional "criterion" pair given later
			// replaces it.
			lParamsWs.putString("criterion", objectToSearch);
			
			Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "extra/searchonmultipleobjects.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			// With a one-hour cache, repeating an identical search within the hour can be answered
			// from the cache instead of the network.
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_EXTRA);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
			
			// Weak listener, as in the other queries; the caller keeps the reference.
			SwGsonRequest<SwFeedSearchPredictive> feedRequest = new SwGsonRequest<SwFeedSearchPredictive>(Request.Method.GET, url, bundleWS, SwFeedSearchPredictive.class, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
	
}
