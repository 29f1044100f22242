/*
 * Builds GET requests for the album endpoints and queues them on the shared Volley request queue
 * from SwSdk. Each public method first asks SwTools for a blocking error. If one exists, the
 * method reports it straight to the caller's listener without touching the network. Otherwise it
 * puts the request parameters into one Bundle and nests that Bundle in a second one holding base
 * URL, path, method, token flag and cache duration. SwTools then turns both Bundles into the final
 * URL. Single-album lookups go through weak-reference listener wrappers, and the plain lookup also
 * hands the first returned album to SwOfflineManager.
 */
package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;

import java.lang.ref.WeakReference;

public class SwAlbum{

    public SwAlbum(){};

    /**
     * Wraps the caller's listener for getAlbumForOfflineSynchronization; unlike SwGetAlbumListener
     * it only forwards the result and never calls SwOfflineManager.
     */
    private static class SwGetAlbumForOfflineSynchronizationListener implements SwWebServiceResult<SwFeedAlbum>{

        /**
         * Held weakly so a queued request does not keep the caller alive; once the caller is
         * collected, get() returns null and the result is dropped with only a log message.
         */
        private final WeakReference<SwWebServiceResult<SwFeedAlbum>> listenerRef;

        SwGetAlbumForOfflineSynchronizationListener(SwWebServiceResult<SwFeedAlbum> listener){
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onResponse(SwFeedAlbum response, Exception error, Object requestTag){

            SwWebServiceResult<SwFeedAlbum> listener = listenerRef.get();
            if(listener != null){
            // A non-null response is forwarded with a null error even if an error was also passed;
            // only when response is null does the caller receive the error.
            if(response != null){

                listener.onResponse(response, null, requestTag);

            }else{
                listener.onResponse(null, error, requestTag);
            }
        }else
            SwTools.logRefListenerLostMsg();

        }
    }

    /**
     * Wraps the caller's listener for getAlbum, feeding the first album of a successful, non-empty
     * response to the offline manager before forwarding.
     */
    private static class SwGetAlbumListener implements SwWebServiceResult<SwFeedAlbum>{

        private final WeakReference<SwWebServiceResult<SwFeedAlbum>> listenerRef;

        SwGetAlbumListener(SwWebServiceResult<SwFeedAlbum> listener){
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onResponse(SwFeedAlbum response, Exception error, Object requestTag){

            // The sync step runs before the listener lookup, so it happens even when the caller
            // has been collected; a feed with zero albums is still forwarded but nothing is
            // synchronized.
            if(response != null && !response.getWsResults().isEmpty()){

                // Only index 0 is synchronized; any further albums in the list are ignored here.
                SwDataAlbum album = response.getWsResults().get(0);

                //Offline synchronization management
                SwOfflineManager.getInstance().synchronizeWithContent(album);

            }

            // Same forwarding rule as the offline listener: a non-null response wins over the
            // error, and a lost reference is only logged.
            SwWebServiceResult<SwFeedAlbum> listener = listenerRef.get();
            if(listener != null){
			 if(response != null)
                listener.onResponse(response, null, requestTag);
            else
            	listener.onResponse(null, error, requestTag);
            }else
            	SwTools.logRefListenerLostMsg();
        }
    }



  /**
   * Fetches one album by id. Example: getAlbum("42", l, tag) sends album_id=42 to
   * album/getalbums.php with the album cache duration and the token flag set.
   */
  public static void getAlbum(final String albumId, SwWebServiceResult<SwFeedAlbum> listenerResponse, final Object requestTag, String... optionalsParams){

        // When the blocker returns an error, the listener is called synchronously on the calling
        // thread and no request is created.
        SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();

        if(getWsBlockerError != null)
        	listenerResponse.onResponse(null, getWsBlockerError, requestTag);

        else
        {
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("album_id", albumId);

            // Optional parameters are merged after album_id, so an optional entry with the same
            // key replaces it, because Bundle.putAll overwrites existing keys.
            Bundle opt = SwTools.parseOptionalParams(optionalsParams);
            if(opt != null)
                lParamsWs.putAll(opt);

            // Describes the request for SwTools and SwGsonRequest: the base URL with an https
            // prefix, the endpoint path, the parameter Bundle, the HTTP method, a token flag and
            // the cache duration.
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "album/getalbums.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ALBUM);

            // The URL is built from both Bundles here, so every parameter must be added before
            // this call.
            final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The caller's listener goes in wrapped, so the Volley request holds only a weak
            // reference to it.
            SwGsonRequest<SwFeedAlbum> jsObjRequest = new SwGsonRequest<>(
                    Request.Method.GET,
                    finalWsUrl,
                    bundleWS,
                    SwFeedAlbum.class,
                    new SwGetAlbumListener(listenerResponse),
                    false,
                    requestTag);

            // Tagging with requestTag lets the caller cancel pending requests on the queue by the
            // same tag object.
            jsObjRequest.setTag(requestTag);
            SwSdk.getRequestQueue().add(jsObjRequest);
			}
        }

    /**
     * Same request as getAlbum, down to the parameters, path and cache duration; only the listener
     * wrapper differs, so the result never reaches the offline manager.
     */
    public static void getAlbumForOfflineSynchronization(final String albumId, SwWebServiceResult<SwFeedAlbum> listenerResponse, final Object requestTag, String... optionalsParams){

        SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();

        if(getWsBlockerError != null)
            listenerResponse.onResponse(null, getWsBlockerError, requestTag);

        else
        {
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("album_id", albumId);

            Bundle opt = SwTools.parseOptionalParams(optionalsParams);
            if(opt != null)
                lParamsWs.putAll(opt);

            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "album/getalbums.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ALBUM);

            final String finalWsUrl = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            SwGsonRequest<SwFeedAlbum> jsObjRequest = new SwGsonRequest<>(
                    Request.Method.GET,
                    finalWsUrl,
                    bundleWS,
                    SwFeedAlbum.class,
                    new SwGetAlbumForOfflineSynchronizationListener(listenerResponse),
                    false,
                    requestTag);

            jsObjRequest.setTag(requestTag);
            SwSdk.getRequestQueue().add(jsObjRequest);
        }
    }
 
   /**
    * Lists albums with no required parameter; any filters come only from optionalsParams. The
    * caller's listener is passed directly, so the request keeps a strong reference to it and no
    * sync step runs.
    */
   public static void getAlbums(SwWebServiceResult<SwFeedAlbum> listenerResponse, final Object requestTag, String... optionalsParams){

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
            bundleWS.putString("BUNDLE_WS_PATH", "album/getalbums.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_ALBUM);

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
   * Asks whether the album is a favorite of the given buddy. It takes no optional parameters, sets
   * no cache duration, and uses the SwGsonRequest overload that takes no response class.
   */
  public static void isFavorite(String albumId, String buddyId,  SwWebServiceResult<Boolean> listenerResponse,  Object requestTag){
	
		SwSelrarelError getWsBlockerError = SwTools.getWsBlockerError();
	
		if(getWsBlockerError != null)
	        listenerResponse.onResponse(null, getWsBlockerError, requestTag);
	
	    else{
	
	    	Bundle lParamsWs = new Bundle();
	    	
	    	lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("album_id", albumId);
	
	        Bundle bundleWS = new Bundle();
	        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
	        bundleWS.putString("BUNDLE_WS_PATH", "album/isfavorite.php");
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
	
	        jsObjRequest.setTag(requestTag);
	        SwSdk.getRequestQueue().add(jsObjRequest);
	
	    }
	}
}
