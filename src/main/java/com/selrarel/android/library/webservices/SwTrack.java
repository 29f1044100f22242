package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedTrack;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

/**
 * Entry points for the track web services. Each one checks the blocker, builds the params, and
 * queues a signed, cached GET.
 */
public class SwTrack {

    /**
     *  Permet de recuperer un album à partir d'un ID de track
     * @param trackId l'ID du track
     * @param listenerResponse le listener pour la reponse
     * @param requestTag le tag qui permettra d'identifier la requete et de savoir si elle a ete mise en cache
     * @param optionalParams les parametres optionels
     */
    public static void getAlbum(String trackId, final SwWebServiceResult<SwFeedAlbum> listenerResponse, Object requestTag, String... optionalParams){
        // When blocked, the listener is called synchronously on the caller's thread with a null
        // result, and nothing is queued.
        SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();

        if(getWsBlocker == null) {

            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("track_id", trackId);

            // Optional params are added after track_id, and putAll replaces existing keys, so a
            // "track_id=..." optional entry overrides the argument.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if(lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            Bundle bundleWS = new Bundle();

            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "track/getalbums.php");
            // This is the same bundle passed to getFinalWsUrl; getCacheWsUrlMD5 reads it back to
            // build the cache key.
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);

            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            // getFinalWsUrl only checks that this key is present, so storing false here would
            // still sign the call.
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //1H de cache
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_TRACK);


            //Construction de l'url finale
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            // The URL must be built after every bundleWS entry is set. It may be null if encoding
            // fails.
            SwGsonRequest<SwFeedAlbum> feedRequest = new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedAlbum.class,
                    listenerResponse, requestTag);
            // The tag lets the queue cancel this request by tag.
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // listenerResponse must be non-null, since it is called directly here.
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     *  Permet de recuperer un tableau de tracks à partir de leur ID
     * @param trackId l'ID du track
     * @param listenerResponse le listener pour la reponse
     * @param requestTag le tag qui permettra d'identifier la requete et de savoir si elle a ete mise en cache
     * @param optionalParams les parametres optionels
     */
    public static void getTrack(String trackId, final SwWebServiceResult<SwFeedTrack> listenerResponse, Object requestTag, String... optionalParams){
        SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();

        if(getWsBlocker == null) {

            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("track_id", trackId);

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if(lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            Bundle bundleWS = new Bundle();

            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "track/gettracks.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);

            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //1H de cache
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_TRACK);


            //Construction de l'url finale
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedTrack> feedRequest = new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedTrack.class,
                    listenerResponse, requestTag);
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     *  Permet de recuperer un tableau de tracks
     * @param listenerResponse le listener pour la reponse
     * @param requestTag le tag qui permettra d'identifier la requete et de savoir si elle a ete mise en cache
     * @param optionalParams les parametres optionels
     */
    public static void getTracks(final SwWebServiceResult<SwFeedTrack> listenerResponse, Object requestTag, String... optionalParams){
        SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();

        if(getWsBlocker == null) {

            // No track_id is set here, so the selection comes only from optional params. With
            // none, the token fields start without "&".
            Bundle lParamsWs = new Bundle();

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            Bundle bundleWS = new Bundle();

            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Same path as getTrack, without a fixed track_id.
            bundleWS.putString("BUNDLE_WS_PATH", "track/gettracks.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);

            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //1H de cache
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_TRACK);


            //Construction de l'url finale
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedTrack> feedRequest = new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedTrack.class,
                    listenerResponse, requestTag);
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     *  Permet de recuperer un tableau de tracks populaires
     * @param listenerResponse le listener pour la reponse
     * @param requestTag le tag qui permettra d'identifier la requete et de savoir si elle a ete mise en cache
     * @param optionalParams les parametres optionels
     */
    public static void getTopTracks(final SwWebServiceResult<SwFeedTrack> listenerResponse, Object requestTag, String... optionalParams){
        SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();

        if(getWsBlocker == null) {
            // Without optional params the query is empty and the URL ends with "?" before the
            // token fields.
            Bundle lParamsWs = new Bundle();

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if(lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            Bundle bundleWS = new Bundle();

            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "track/gettoptracks.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);

            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //1H de cache
            bundleWS.putInt("BUNDLE_WS_CACHE", SwConstants.CACHE_DURATION_TRACK);


            //Construction de l'url finale
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            // The request is queued only after the URL and bundle are complete, so the cache entry
            // matches the sent parameters.
            SwGsonRequest<SwFeedTrack> feedRequest = new SwGsonRequest<SwFeedTrack>(Request.Method.GET, url, bundleWS, SwFeedTrack.class,
                    listenerResponse, requestTag);
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

}
