/*
 * Builds playlist web service requests and queues them on the shared request queue returned by
 * SwSdk.getRequestQueue(). Each public static method first asks SwTools.getWsBlockerError(); when
 * that returns an error, the caller's listener is called at once with a null result and that
 * error, and no request is made. Otherwise the method puts its ids and any parsed optional
 * parameters into a parameter Bundle. It wraps that Bundle in a descriptor Bundle with the base
 * URL, path, GET method and token flag, derives the final URL from both Bundles, and adds an
 * SwGsonRequest to the queue. Two private listener wrappers hold the caller's listener weakly:
 * SwGetPlaylistListener also synchronizes the offline manager with the received playlist before it
 * forwards the result, and SwGetPlaylistForOfflineSynchronizationListener forwards it unchanged.
 */
package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;

import java.lang.ref.WeakReference;

/**
 * Webservice management class.
 */
public class SwPlaylist {

    /**
     * Wraps the caller's listener for getPlaylistForOfflineSynchronization and forwards responses
     * without calling SwOfflineManager, so this request path never triggers synchronizeWithContent
     * itself.
     */
    private static class SwGetPlaylistForOfflineSynchronizationListener implements SwWebServiceResult<SwFeedPlaylist> {

        /**
         * A weak reference, so a queued request does not keep the caller's listener reachable; if
         * the listener is collected before the response arrives, the response is dropped.
         */
        private final WeakReference<SwWebServiceResult<SwFeedPlaylist>> listenerRef;

        SwGetPlaylistForOfflineSynchronizationListener(SwWebServiceResult<SwFeedPlaylist> listener) {
            // The reference is taken once at construction; the wrapper never replaces it.
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * A non-null result is forwarded with a null exception, so any exception supplied together
         * with a result is discarded; the exception reaches the caller only when the result is
         * null.
         */
        @Override
        public void onResponse(SwFeedPlaylist playlistResult, Exception e, Object tag) {
            // The weak reference is read once per response, so the null check and the calls below
            // use the same object.
            SwWebServiceResult<SwFeedPlaylist> listener = listenerRef.get();
            if (listener != null) {
                if (playlistResult != null) {
                    listener.onResponse(playlistResult, null, tag);
                }
                else {
                    listener.onResponse(null, e, tag);
                }
            }
            else {
                // The listener has been collected, so the response is discarded after this log
                // call.
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * Wraps the caller's listener for getPlaylist; unlike the offline synchronization wrapper, it
     * updates offline content from a successful response before it forwards that response.
     */
    private static class SwGetPlaylistListener implements SwWebServiceResult<SwFeedPlaylist> {

        /**
         * Weak reference, as in the other wrapper: a collected listener means the response is only
         * logged, not delivered.
         */
        private final WeakReference<SwWebServiceResult<SwFeedPlaylist>> listenerRef;

        SwGetPlaylistListener(SwWebServiceResult<SwFeedPlaylist> listener) {
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Synchronization below happens before the listener lookup, so it runs even when the
         * caller's listener has already been collected and the response is not delivered.
         */
        @Override
        public void onResponse(SwFeedPlaylist playlistResult, Exception e, Object tag) {
            // Synchronize the offline content with the received playlist.
            if (playlistResult != null && !playlistResult.getWsResults().isEmpty()) {
                // Only the first element of the results is used for synchronization; an empty
                // feed has nothing to synchronize.
                SwDataPlaylist updatedPlaylist = playlistResult.getWsResults().get(0);
                // The singleton offline manager gets only the first playlist; e.g. a feed whose
                // results hold three playlists synchronizes the first one and ignores the other
                // two.
                SwOfflineManager.getInstance().synchronizeWithContent(updatedPlaylist);
            }
            // The listener is read after synchronization, so by the time the caller sees the
            // result the offline manager has already been given the first playlist.
            SwWebServiceResult<SwFeedPlaylist> listener = listenerRef.get();
            if (listener != null) {
                // Same forwarding rule as the other wrapper: a result wins over an exception, and
                // the exception is passed only when the result is null.
                if (playlistResult != null) {
                    listener.onResponse(playlistResult, null, tag);
                }
                else {
                    listener.onResponse(null, e, tag);
                }
            }
            else {
                // Listener lost: the offline synchronization above still took effect even though
                // nobody is notified.
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * Get playlist.
     *
     * @param playlistId        Identifier of the playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void getPlaylist(String playlistId, SwWebServiceResult<SwFeedPlaylist> listenerResult, Object tag, String... optionalParams) {
        // A non-null blocker error short-circuits the whole request; the listener is then called
        // synchronously before this method returns.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Required parameter, set before the optional ones, so an optional parameter parsed
            // under the same key replaces it when putAll runs.
            lParamsWs.putString("playlist_id", playlistId);
            // parseOptionalParams can return null, for example when nothing usable was given, and
            // that case simply skips the merge.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            // The scheme is prepended here to whatever SwTools.getWsBaseURL() returns, and the
            // endpoint path is stored separately under its own key.
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/getplaylists.php");
            // The same parameter Bundle object is stored in the descriptor and also passed to
            // getFinalWsUrl, so both see the same key set, optional parameters included.
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            // Every request built in this class sets the token flag to true.
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The final URL comes from SwTools using both Bundles; how parameters are encoded into
            // it is decided there, not here.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The caller's listener is wrapped in SwGetPlaylistListener, so a successful response
            // synchronizes offline content before the caller receives it.
            SwGsonRequest<SwFeedPlaylist> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedPlaylist.class, new SwGetPlaylistListener(listenerResult), false, tag);
            // Volley request tags let RequestQueue.cancelAll(tag) cancel this request; the tag is
            // also passed to the constructor so it can be handed back to the listener.
            gsonRequest.setTag(tag);
            // Queuing returns immediately; the result arrives later through the wrapper listener.
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: the caller's listener gets a null result and the blocker error
            // directly, without any wrapper and without offline synchronization.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Get playlist for offline synchronization.
     *
     * @param playlistId        Identifier of the playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void getPlaylistForOfflineSynchronization(String playlistId, SwWebServiceResult<SwFeedPlaylist> listenerResult,
                                                            Object tag, String... optionalParams) {
        // Same request as getPlaylist, same endpoint and playlist_id parameter, but the response
        // goes through the wrapper that skips offline synchronization, which is left to the
        // caller.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Set before the optional parameters, so an optional value with the same key overrides
            // it.
            lParamsWs.putString("playlist_id", playlistId);
            // A null result from parseOptionalParams means no extra parameters are merged.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/getplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // URL derivation is identical to getPlaylist; only the listener wrapper differs
            // between the two methods.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The weak wrapper means a collected caller listener silently loses this response
            // after a log call.
            SwGsonRequest<SwFeedPlaylist> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedPlaylist.class,
                                        new SwGetPlaylistForOfflineSynchronizationListener(listenerResult), false, tag);
            // The tag allows cancelling this request through the queue, the same as for the other
            // methods.
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocker errors bypass the wrapper and reach the caller's listener synchronously.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Get playlists.
     *
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void getPlaylists(SwWebServiceResult<SwFeedPlaylist> listenerResult, Object tag, String... optionalParams) {
        // Calls the same getplaylists.php endpoint with no playlist_id, so the only filters sent
        // are those parsed from optionalParams.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // With no optional parameters, or when parsing returns null, the parameter Bundle
            // stays empty.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/getplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The URL is derived from a parameter Bundle that may be empty.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The caller's listener is passed directly, with no weak wrapper, so the queued
            // request holds it strongly and no offline synchronization happens.
            SwGsonRequest<SwFeedPlaylist> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedPlaylist.class, listenerResult, tag);
            // The tag is set so the request can be cancelled through the queue.
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: immediate synchronous callback with a null result.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Add playlist.
     *
     * @param ownerId           Identifier of the owner.
     * @param name              Playlist name.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void addPlaylist(String ownerId, String name, SwWebServiceResult<Integer> listenerResult, Object tag, String... optionalParams) {
        // Creates a playlist through a GET request; the response is delivered as an Integer rather
        // than a playlist feed.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // owner_id and name are set before the optional merge, so optional parameters with
            // these keys take precedence.
            lParamsWs.putString("owner_id", ownerId);
            lParamsWs.putString("name", name);
            // A null result from parseOptionalParams skips the merge.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for creation; base URL, method and token flag are built the same way
            // as in every other method.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/addplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The URL includes the name value; how special characters are escaped is up to
            // SwTools.getFinalWsUrl.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // No result class is passed to this constructor, so how the Integer result is produced
            // is decided inside SwGsonRequest.
            SwGsonRequest<Integer> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            // The tag is set so the request can be cancelled through the queue.
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: immediate callback with a null Integer.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Delete playlist.
     *
     * @param playlistId        Identifier of the playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void deletePlaylist(String playlistId, SwWebServiceResult<Integer> listenerResult, Object tag, String... optionalParams) {
        // Deletes a playlist by id through a GET request, with an Integer result delivered to the
        // caller's listener without a wrapper.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Set before the optional merge, so an optional playlist_id would replace it.
            lParamsWs.putString("playlist_id", playlistId);
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for deletion.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/deleteplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // Same class-less constructor as addPlaylist; the caller's listener is held strongly
            // by the request.
            SwGsonRequest<Integer> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback with a null result.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Get web radio list.
     *
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void getWebradio(SwWebServiceResult<SwFeedPlaylist> listenerResult, Object tag, String... optionalParams) {
        // Queries getplaylists.php with four fixed criteria parameters instead of an id; optional
        // parameters are merged after them and can replace any criterion with the same key.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Criterias
            lParamsWs.putString("crito", "playlist");
            // The four crit keys are sent as literal values on every call; only an optional
            // parameter with the same key can change one of them.
            lParamsWs.putString("critp", "model");
            lParamsWs.putString("critt", "like");
            lParamsWs.putString("critv", "WEBRADIO");
            // A null result from parseOptionalParams leaves only the four criteria in the Bundle.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/getplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The criteria become part of the final URL together with any optional parameters.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // Result type SwFeedPlaylist, with the caller's listener passed directly, so no
            // offline synchronization happens here.
            SwGsonRequest<SwFeedPlaylist> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, SwFeedPlaylist.class, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback with a null feed.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Add track in a playlist.
     *
     * @param trackId           Identifier of the track.
     * @param playlistId        Identifier of the playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void addTrack(String trackId, String playlistId, String albumId, SwWebServiceResult<Integer> listenerResult, Object tag, String... optionalParams) {
        // Sends all three ids, including albumId, which the parameter docs above leave out; the
        // Integer result goes straight to the caller's listener.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("track_id", trackId);
            lParamsWs.putString("playlist_id", playlistId);
            // Bundle.putString accepts null, so a null albumId is stored as is; what reaches the
            // URL then depends on getFinalWsUrl.
            lParamsWs.putString("album_id", albumId);
            // Optional parameters are merged last and can replace any of the three ids.
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/addtracks.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The URL is built from the merged parameters.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The class-less constructor; the result type is Integer here, while deleteTrack uses
            // Boolean.
            SwGsonRequest<Integer> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Delete track in a playlist.
     *
     * @param trackId           Identifier of the track.
     * @param playlistId        Identifier of the playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void deleteTrack(String trackId, String playlistId, String albumId, SwWebServiceResult<Boolean> listenerResult, Object tag, String... optionalParams) {
        // Same three parameters as addTrack, sent to the delete endpoint, but the result is typed
        // Boolean rather than Integer.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Required ids are put before the optional merge, so an optional key of the same name
            // wins.
            lParamsWs.putString("track_id", trackId);
            lParamsWs.putString("playlist_id", playlistId);
            lParamsWs.putString("album_id", albumId);
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for track removal.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/deletetracks.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The Boolean result is delivered directly to the caller's listener.
            SwGsonRequest<Boolean> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: null Boolean with the blocker error.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Check if a playlist is a favorite of a buddy.
     *
     * @param playlistId        Identifier of the playlist.
     * @param buddyId           Identifier of the buddy.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void isFavorite(String playlistId, String buddyId, SwWebServiceResult<Boolean> listenerResult, Object tag) {
        // Unlike the other methods, this one takes no optionalParams, so the request always
        // carries exactly buddy_id and playlist_id.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // No optional merge follows, so these two values cannot be overridden.
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("playlist_id", playlistId);
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/isfavorite.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            // The URL is derived from just the two required parameters.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // A Boolean result delivered to the caller's listener without a wrapper.
            SwGsonRequest<Boolean> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback with a null Boolean.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Import album tracks.
     *
     * @param albumId           Album identifier.
     * @param playlistId        Destination playlist identifier.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void importAlbum(String albumId, String playlistId,
                                   SwWebServiceResult<Boolean> listenerResult, Object tag, String... optionalParams) {
        // Sends an album id and a destination playlist id to the import endpoint; the Boolean
        // result goes straight to the caller.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Both ids are set before the optional merge, so the optional parameters can replace
            // either one.
            lParamsWs.putString("album_id", albumId);
            lParamsWs.putString("playlist_id", playlistId);
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for the album import.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/importalbum.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The request holds the caller's listener strongly until it completes or is cancelled
            // by tag.
            SwGsonRequest<Boolean> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Import playlist.
     *
     * @param sourceId          Source playlist identifier.
     * @param playlistId        Destination playlist identifier.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void importPlaylist(String sourceId, String playlistId,
                                      SwWebServiceResult<Boolean> listenerResult, Object tag, String... optionalParams) {
        // The source playlist is sent under source_playlist_id and the destination under
        // playlist_id, so swapping the two arguments swaps the roles in the request.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            // Both keys are set before the optional merge and can be overridden by optional
            // parameters with the same key.
            lParamsWs.putString("source_playlist_id", sourceId);
            lParamsWs.putString("playlist_id", playlistId);
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for the playlist import.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/importplaylist.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // A Boolean result delivered directly to the caller's listener.
            SwGsonRequest<Boolean> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback with a null result.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }

    /**
     * Update track position.
     *
     * @param playlistId        Playlist id.
     * @param trackId           Track id.
     * @param position          Position in playlist.
     * @param listenerResult    Result listening.
     * @param tag               Tag associated to the request.
     */
    public static void updateTrackPosition(String playlistId, String trackId, String position,
                                           SwWebServiceResult<Boolean> listenerResult, Object tag, String... optionalParams) {
        // Moves a track within a playlist; the position is taken as a String and sent without any
        // parsing or range check, e.g. "3" is sent exactly as given.
        SwSelrarelError wsBlockerError = SwTools.getWsBlockerError();
        if (wsBlockerError == null) {
            // Parameters
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("playlist_id", playlistId);
            lParamsWs.putString("track_id", trackId);
            // The position goes under the key new_position, not position; an optional parameter
            // named new_position would replace it.
            lParamsWs.putString("new_position", position);
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Endpoint path for reordering.
            bundleWS.putString("BUNDLE_WS_PATH", "playlist/updatetrackposition.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            // The Boolean result goes straight to the caller's listener.
            SwGsonRequest<Boolean> gsonRequest =
                    new SwGsonRequest<>(Request.Method.GET, url, bundleWS, listenerResult, tag);
            gsonRequest.setTag(tag);
            SwSdk.getRequestQueue().add(gsonRequest);
        }
        else {
            // Blocked path: synchronous callback with a null Boolean.
            listenerResult.onResponse(null, wsBlockerError, tag);
        }
    }
}
