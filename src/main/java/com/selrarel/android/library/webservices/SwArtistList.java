/*
 * Requests artist lists from artistlist/getartistlists.php and hands the decoded SwFeedArtistList
 * to the caller's listener. A blocking error from SwTools goes straight to the listener. Otherwise
 * the optional parameters become the only query parameters, and the request carries the
 * artist-list cache duration. It is then queued on the SwSdk queue tagged with requestTag.
 */
package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedArtistList;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

public class SwArtistList
{
	public SwArtistList(){}
	
	public static void getArtistList( SwWebServiceResult<SwFeedArtistList> listenerResponse,  final Object requestTag, String... optionalsParams){
	
		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        // No required parameter is set; with no optional parameters the request is sent with
	        // an empty parameter Bundle.
	        Bundle lParamsWs = new Bundle();
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artistlist/getartistlists.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTISTLIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedArtistList> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedArtistList.class,
	                listenerResponse,
	                requestTag);
	
	        // Tagging with requestTag lets the caller cancel the request through the queue.
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
}
