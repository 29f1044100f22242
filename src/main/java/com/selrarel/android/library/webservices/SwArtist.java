/*
 * Wraps the artist web services: tracks, albums, featuring albums, similar artists, the artist
 * list, a single artist and a favorite check. Every method follows the same sequence. A blocking
 * error from SwTools goes straight to the listener. Otherwise the method builds a parameter Bundle
 * and wraps it with base URL, path, GET method, token flag and, for all but isFavorite, the artist
 * cache duration. It then has SwTools build the final URL and queues an SwGsonRequest tagged with
 * requestTag on the SwSdk queue. Listeners are passed straight to the request, and nothing here
 * keeps state between calls.
 */
package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedArtist;
import com.selrarel.android.library.data.SwFeedTrack;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

public class SwArtist
{
	public SwArtist(){}
	
	/**
	 * Fetches an artist's tracks as SwFeedTrack; for example, getTracks("7", l, tag) sends
	 * artist_id=7 to artist/gettracks.php.
	 */
	public static void getTracks(String artistId, SwWebServiceResult<SwFeedTrack> listenerResponse, final Object requestTag, String... optionalsParams){

		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		// A non-null blocker error short-circuits the call: the listener hears it synchronously
		// and nothing is queued.
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	        lParamsWs.putString("artist_id", artistId);
	
	        // Optional parameters are merged after artist_id, so a duplicate key among them
	        // overrides the id.
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/gettracks.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        // Every artist call except isFavorite uses CACHE_DURATION_ARTIST; isFavorite sets no
	        // cache entry.
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        // The final URL is computed from both Bundles at this point, so all parameters must be
	        // added before this call.
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedTrack> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedTrack.class,
	                listenerResponse,
	                requestTag);
	
	        // The tag is what the caller can later use to cancel this request on the queue.
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
	
	/**
	 * Lists artists; with no optional parameters the parameter Bundle stays empty.
	 */
	public static void getArtists( SwWebServiceResult<SwFeedArtist> listenerResponse, final Object requestTag, String... optionalsParams){
	
	    SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
	    if(getWsBlockerError != null)
	    	listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        // Same endpoint as getArtist; the only difference is the artist_id that getArtist
	        // adds.
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/getartists.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedArtist> jsObjRequest = new SwGsonRequest<>(
	                Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedArtist.class,
	                listenerResponse,
	                requestTag);
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
	
	/**
	 * Fetches an artist's albums from artist/getalbums.php into SwFeedAlbum, the same feed type
	 * that SwAlbum returns.
	 */
	public static void getAlbums(String artistId, SwWebServiceResult<SwFeedAlbum> listenerResponse, final Object requestTag, String... optionalsParams){

		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	        lParamsWs.putString("artist_id", artistId);
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/getalbums.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedAlbum> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedAlbum.class,
	                listenerResponse,
	                requestTag);
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
    
	/**
	 * Fetches one artist by sending artist_id to artist/getartists.php, the endpoint getArtists
	 * calls without an id.
	 */
	public static void getArtist(String artistId, SwWebServiceResult<SwFeedArtist> listenerResponse, final Object requestTag, String... optionalsParams){

		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	        lParamsWs.putString("artist_id", artistId);
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/getartists.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        // Same request shape as the other artist lookups, only written on one line.
	        SwGsonRequest<SwFeedArtist> jsObjRequest = new SwGsonRequest<>(Request.Method.GET, finalWsUrl, bundleWS, SwFeedArtist.class, listenerResponse, requestTag);
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
	
	/**
	 * Fetches the albums on which the artist is featured, returned as SwFeedAlbum.
	 */
	public static void getFeaturingAlbums( String artistId,  SwWebServiceResult<SwFeedAlbum> listenerResponse, final Object requestTag, String... optionalsParams){
	
		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	        lParamsWs.putString("artist_id", artistId);
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/getfeaturingalbums.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedAlbum> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedAlbum.class,
	                listenerResponse,
	                requestTag);
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
    
  /**
   * Fetches artists similar to the given one, returned as SwFeedArtist.
   */
  public static void getSimilarArtists( String artistId,  SwWebServiceResult<SwFeedArtist> listenerResponse,  final Object requestTag,   String... optionalsParams){
	
		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
			listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else
	    {
	        Bundle lParamsWs = new Bundle();
	        // This endpoint's key is artistid, without the underscore the other artist calls use,
	        // so an optional parameter named artist_id is sent alongside it instead of replacing
	        // it.
	        lParamsWs.putString("artistid", artistId);
	
	        Bundle opt = SwTools.parseOptionalParams(optionalsParams);
	        
	        if(opt != null)
	            lParamsWs.putAll(opt);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/getsimilarartists.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	        bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ARTIST);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<SwFeedArtist> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                SwFeedArtist.class,
	                listenerResponse,
	                requestTag); 
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
    }
  
  /**
   * Checks a buddy's favorite status for an artist. It sets no optional parameters and no cache
   * duration, and builds the request with the overload that takes no response class, typed to
   * Boolean.
   */
  public static void isFavorite(String artistId, String buddyId,  SwWebServiceResult<Boolean> listenerResponse, final Object requestTag){

		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
	        listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else{
	
	    	Bundle lParamsWs = new Bundle();
	    	
	    	// Both ids are stored as given; a null id becomes a null value in the Bundle.
	    	lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("artist_id", artistId);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "artist/isfavorite.php");
	        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
	        bundleWS.putString("BUNDLE_WS_METHOD", "GET");
	        bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
	
	        final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
	        SwGsonRequest<Boolean> jsObjRequest = new SwGsonRequest<>(
	        		Request.Method.GET,
	                finalWsUrl,
	                bundleWS,
	                listenerResponse,
	                requestTag);
	
	        // Tagging here matches the other methods, so one tag can cancel a mix of artist
	        // requests together.
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
		}
	}
}
