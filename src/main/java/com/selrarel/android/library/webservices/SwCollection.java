package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedCollection;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

/**
 * Selrarel class SwCollection for making GET queries to the Selrarel webservices<br>
 */
public class SwCollection {
	
	/**
	 * Get buddy collection [GET QUERY]<br>
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param params //OPTIONAL additional query parameters
	 */
	public static void getCollection(SwWebServiceResult<SwFeedCollection> listenerResponse, Object requestTag, String...params) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// When the webservices are blocked, no request is queued. The callback runs at once, on
		// the calling thread, with a null result and the blocker error.
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			Bundle lOptionalParams = SwTools.parseOptionalParams(params);
			// There are no fixed query parameters here, so only the optional ones reach the URL. A
			// null parse result leaves the parameters empty.
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "collection/getcollections.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			// Cache lifetime in seconds. Its presence makes SwGsonRequest build a cache key and
			// keep the response for 3600 * 1000 = 3,600,000 ms, one hour.
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_COLLECTION);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
			
			// This constructor keeps only a weak reference to the listener. The caller must hold
			// it strongly until the callback runs, or the result is dropped.
			SwGsonRequest<SwFeedCollection> feedRequest = new SwGsonRequest<SwFeedCollection>(Request.Method.GET, url, bundleWS, SwFeedCollection.class, listenerResponse, requestTag);
			// The same tag is handed to the callback and lets pending requests be cancelled
			// through the queue.
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
	
	/**
	 * Get buddy albums of a collection [GET QUERY]<br>
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param params //OPTIONAL additional query parameters
	 */
	public static void getAlbum(SwWebServiceResult<SwFeedAlbum> listenerResponse, Object requestTag, String...params) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// Same flow as getCollection; only the path and the result type differ.
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			Bundle lOptionalParams = SwTools.parseOptionalParams(params);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "collection/getalbum.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_COLLECTION);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	    		
			SwGsonRequest<SwFeedAlbum> feedRequest = new SwGsonRequest<SwFeedAlbum>(Request.Method.GET, url, bundleWS, SwFeedAlbum.class, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
	
	/**
	 * Get buddy playlists [GET QUERY]<br>
	 * @param listenerResponse //REQUIRED callback obtained when the request has been handled
	 * @param requestTag //REQUIRED identify a request for cancel
	 * @param params //OPTIONAL additional query parameters
	 */
	public static void getPlaylists(SwWebServiceResult<SwFeedPlaylist> listenerResponse, Object requestTag, String...params) {
		//Check if WS is Blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// Same flow as getCollection, against the playlists path.
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();
			Bundle lOptionalParams = SwTools.parseOptionalParams(params);
			if(lOptionalParams!=null) lParamsWs.putAll(lOptionalParams);
				    		
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://"+SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "collection/getplaylists.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
			bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_COLLECTION);
	    		
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	    		
			SwGsonRequest<SwFeedPlaylist> feedRequest = new SwGsonRequest<SwFeedPlaylist>(Request.Method.GET, url, bundleWS, SwFeedPlaylist.class, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		} else {
			listenerResponse.onResponse(null, getWsBlocker, requestTag);
		}
	}
}
