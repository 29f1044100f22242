package com.selrarel.android.library.webservices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwDataStatistics;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.data.SwFeedFavoriteTracksStatus;
import com.selrarel.android.library.data.SwFeedSubscription;
import com.selrarel.android.library.data.SwFeedTrackPlayer;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.tools.SwStorage;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

/**
 * This class is helper for calling the project web services provide by the
 * Selrarel server.
 * <p>
 * For each call we use the google lib "volley", so for each method we have to
 * provide the tag of the request and listener response that implement specific
 * interface.
 * <p>
 * For some of this call, you can send optional parameters which can influence
 * the server response.
 */
public class SwProject {

    /**
     * Static inner class to listen for login web service returning.
     *
     * @see com.selrarel.android.library.interfaces.SwWebServiceResult
     */
    private static class SwLoginSuccessListener implements SwWebServiceResult<SwFeedBuddy> {
        private final WeakReference<SwWebServiceResult<SwFeedBuddy>> listenerRef;

        SwLoginSuccessListener(SwWebServiceResult<SwFeedBuddy> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<SwFeedBuddy>>(listener);
        }

        @Override
        public void onResponse(SwFeedBuddy response, Exception error, Object requestTag) {
            if (response != null) {
                // Only the first result is used as the logged user; an empty result list throws
                // here before the caller is notified.
                SwDataBuddy user = response.getWsResults().get(0);
                // The buddy check must be stored before the anonymous test below, which reads it
                // back through SwTools rather than from the user object.
                SwTools.setBuddyCheck(user.getBuddyCheck());

                // add user
                SwOfflineManager.getInstance().addUser(user);

                // user is logged
                if (!SwTools.getBuddyCheck().equalsIgnoreCase("anonymous")) {

                    try {

                        // launch service check alive
                        Context c = SwSdk.getContext().createPackageContext(SwTools.getPackageNameParentApplication(), 0);
                        Intent service = new Intent(c, SwCheckaliveIntentService.class);
                        service.putExtra("buddy_id", user.getBuddyId());
                        SwSdk.getContext().startService(service);

                        // warn if the user stored data on a SD card that is no longer available
                        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(SwSdk.getContext());
                        // A non empty value means this buddy previously stored data on the SD
                        // card; an empty string means no such record.
                        String lBuddyIdOnSd = lPreferences.getString("buddyUsedSD" + user.getBuddyId(), "");
                        // The broadcast is only local to this process, so only receivers
                        // registered with LocalBroadcastManager in the application see it.
                        if (!lBuddyIdOnSd.equalsIgnoreCase("") && !SwStorage.isSdCardAvailable()) {
                            Intent storageIntent = new Intent("fr.selrarel.storage.STORAGE_ACTION");
                            storageIntent.putExtra("fr.selrarel.storage.STORAGE_SD_NOT_AVAILABLE",
                                    "fr.selrarel.storage.STORAGE_SD_NOT_AVAILABLE");
                            LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(storageIntent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Forward to the caller only if it has not been garbage collected; the weak reference
            // keeps this request from holding a screen or other listener alive while the request
            // is queued.
            SwWebServiceResult<SwFeedBuddy> listener = listenerRef.get();
            if (listener != null)
                if (response != null)
                    listener.onResponse(response, null, requestTag);
                else
                    listener.onResponse(null, error, requestTag);
            else
                SwTools.logRefListenerLostMsg();
        }
    }

    /**
     * Call the login web service to get informations about the user to get
     * authentication token for future call on Selrarel server.
     *
     * @param login
     *            : login of the user. (required)
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call. (required)
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all
     *            together. (required)
     * @param optionalParams
     *            : optional parameters of the selrarel web service
     *            (optional)
     */
    public static void login(String login,
                             SwWebServiceResult<SwFeedBuddy> listenerResponse,
                             Object requestTag, String... optionalParams) {

        // A non null blocker error short circuits every call in this class: no request is queued
        // and the caller gets the error synchronously, before this method returns.
        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("login",
                    login);

            // Optional params for web service
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/login.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            // Every request in this class sets the token flag to true, so each one is sent with
            // the authentication token.
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            // The URL is built from the parameter bundle as it stands now, so every parameter must
            // be added before this line; later additions would not reach the server.
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            // Login wraps the caller in SwLoginSuccessListener so user and session state is
            // updated before the caller sees the result.
            SwGsonRequest<SwFeedBuddy> feedRequest =
                    new SwGsonRequest<SwFeedBuddy>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedBuddy.class,
                            new SwLoginSuccessListener(listenerResponse),
                            false,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // The listener must not be null even when the call is blocked, since it is invoked
            // directly here.
            listenerResponse.onResponse(null, blockerError, requestTag);
        }
    }

    /**
     * A buddy can keep the track of the albums he likes, via a web service he
     * can add the album to his favorites albums.
     *
     * @param albumID
     *            : is the id of the album to be added to favorite. (required)
     * @param buddyID
     *            : is the id of the logged buddy. (required)
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call. (required)
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together. (required)
     * @param optionalParams
     *            : optional parameters of the web service
     *            (optional)
     */
    public static void addAlbumToFavorites(
            String albumID,
            String buddyID,
            SwWebServiceResult<SwFeedFavoriteTracksStatus> listenerResponse,
            Object requestTag,
            String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("album_id", albumID);
            lParamsWs.putString("buddy_id", buddyID);

            // Add optional params
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/addalbumtofavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedFavoriteTracksStatus> feedRequest =
                    new SwGsonRequest<SwFeedFavoriteTracksStatus>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedFavoriteTracksStatus.class,
                            listenerResponse,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, blockerError, requestTag);
        }
    }

    /**
     * A buddy can keep the track of the playlist he likes, via a web service he
     * can add the playlist to his favorites playlist.
     *
     * @param playlistID
     *            : is the id of the playlist to be added to favorite.
     *            (required)
     * @param buddyID
     *            : is the id of the logged buddy. (required)
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call.(required)
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together. (required)
     * @param optionalParams
     *            : optional parameters of the web service
     *            (optional)
     */
    public static void addPlaylistToFavorites(
            String playlistID,
            String buddyID,
            SwWebServiceResult<SwFeedFavoriteTracksStatus> listenerResponse,
            Object requestTag,
            String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("playlist_id", playlistID);
            lParamsWs.putString("buddy_id", buddyID);

            // Add optional params
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/addplaylisttofavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedFavoriteTracksStatus> feedRequest =
                    new SwGsonRequest<SwFeedFavoriteTracksStatus>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedFavoriteTracksStatus.class,
                            listenerResponse,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            listenerResponse.onResponse(null, blockerError, requestTag);
        }
    }

    /**
     * Static inner class to listen for playAndLogStats web service returning.
     *
     * @see com.selrarel.android.library.interfaces.SwWebServiceResult
     */
    private static class SwPlayAndLogStatListener implements SwWebServiceResult<SwFeedTrackPlayer> {
        private final WeakReference<SwWebServiceResult<SwFeedTrackPlayer>> listenerRef;

        SwPlayAndLogStatListener(SwWebServiceResult<SwFeedTrackPlayer> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<SwFeedTrackPlayer>>(listener);
        }

        @Override
        public void onResponse(SwFeedTrackPlayer response, Exception error, Object requestTag) {

            // Statistics are only updated on a successful response; any failure reading them is
            // swallowed so that the caller is still notified below.
            if (error == null && response != null) {

                try {

                    // update statistics
                    SwDataStatistics lStats = response.getWsResults().get(0).getBonusStatistics();
                    SwStatistics.setStatsDatas(lStats);

                } catch (Exception e) {

                    if (SwSdk.DEBUG)
                        SwLogLibrary.e("Cannot access to statistics object on playAndLogStat result : " + e);
                }

            }

            // Same weak reference rule as the login listener: a collected caller gets no callback
            // and only a log message is written.
            SwWebServiceResult<SwFeedTrackPlayer> listener = listenerRef.get();
            if (listener != null)
                if (response != null)
                    listener.onResponse(response, null, requestTag);
                else
                    listener.onResponse(null, error, requestTag);
            else
                SwTools.logRefListenerLostMsg();
        }
    }

    /**
     * Play one track and log statistics.
     *
     *
     * @param trackId
     *            : id of the track to play. (required)
     * @param albumId
     *            : id of the current album. (required)
     * @param playlistId
     *            : id of the current playlist and if it
     *            concerns an album then this value is '0'. (required)
     * @param buddyId
     *            : Id of the current buddy. (required)
     * @param broadcast
     *            : Id of the broadcast if track is from a broadcast classes.
     *            (required)
     * @param format
     *            : String value of the format. (required)
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call. (required)
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together. (required)
     * @param optionalParams
     *            : optional parameters of the web service
     */
    public static void playAndLogStats(
            String trackId,
            String albumId,
            String playlistId,
            String buddyId,
            String broadcast,
            String format,
            SwWebServiceResult<SwFeedTrackPlayer> listenerResponse,
            Object requestTag,
            String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();

            // required Params for web service
            lParamsWs.putString("track_id", trackId);
            lParamsWs.putString("album_id", albumId);
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("player", "MOBILE");
            lParamsWs.putString("broadcast", broadcast);
            lParamsWs.putString("format", format);

            // Optional params for web service
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            // Optional params are added before the playlist, album and statistics keys, so those
            // keys overwrite any optional param with the same name.
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // if playlist
            if (!playlistId.equalsIgnoreCase("0")) {
                lParamsWs.putString("playlist_id", playlistId);

                // Compared with the previous call's ids to flag a new playlist or album; this must
                // happen before setLastDatas below overwrites them.
                if (!playlistId.equalsIgnoreCase(SwStatistics.getLastPlaylistId())) {
                    lParamsWs.putString("newplaylist", "true");
                }
            } else {
                // if album
                if (!albumId.equalsIgnoreCase(SwStatistics.getLastAlbumId()))
                    lParamsWs.putString("newalbum", "true");
            }

            // is first call request
            if (SwStatistics.getStats() == null)
                lParamsWs.putString("firstcall", "true");
            else {
                // Accumulated statistics are only attached while the player is playing.
                if (SwPlayer.getInstance().isPlaying()) {
                    Bundle lStatsParams = SwStatistics.getStatsToSendWithPlayAndLogStat();
                    if (lStatsParams != null)
                        lParamsWs.putAll(lStatsParams);
                }
            }

            // set last params call
            SwStatistics.setLastDatas(buddyId, trackId, albumId, playlistId, broadcast, format);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/playandlogstats.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedTrackPlayer> feedRequest =
                    new SwGsonRequest<SwFeedTrackPlayer>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedTrackPlayer.class,
                            new SwPlayAndLogStatListener(listenerResponse),
                            false,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else
            listenerResponse.onResponse(null, blockerError, requestTag);
    }

    /**
     * Allows a buddy to download a music for tethering format.
     *
     * @param track_id
     *            : ID of the track - Required
     * @param album_id
     *            : ID of the album - Required
     * @param buddy_id
     *            : ID of the buddy - Required
     * @param format
     *            : format of the track - Required
     * @param bin_bitrate
     *            : bitrate of the track
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call.(required)
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together. (required)
     */
    public static void download(
            String track_id,
            String album_id,
            String buddy_id,
            String format,
            String bin_bitrate,
            SwWebServiceResult<JSONArray> listenerResponse,
            Object requestTag) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();

            // required Params for web service
            lParamsWs.putString("track_id", track_id);
            lParamsWs.putString("album_id", album_id);
            lParamsWs.putString("buddy_id", buddy_id);
            lParamsWs.putString("format", format);
            // This call takes no optional params and the caller is not wrapped, so the raw
            // JSONArray result goes straight to the listener.
            lParamsWs.putString("binbitrate", bin_bitrate);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/downloadfortethering.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            // This constructor has no response class argument, unlike the others, because the
            // result is delivered as a JSONArray.
            SwGsonRequest<JSONArray> feedRequest = new SwGsonRequest<JSONArray>(
                    Request.Method.GET,
                    url,
                    bundleWS,
                    listenerResponse, requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else
            listenerResponse.onResponse(null, blockerError, requestTag);
    }

    /**
     * Add a track to the favorites tracks of the buddy.
     *
     * @param buddyId
     *            : is the id of the logged buddy.
     * @param trackId
     *            : is the id of the track to be added to favorite.
     * @param albumId
     *            : is the id of the album of the track.
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call.
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together.
     * @param optionalParams
     *            : optional parameters of the web service
     */
    public static void addTrackToFavorite(String buddyId, String trackId, String albumId,
                                          SwWebServiceResult<SwFeedFavoriteTracksStatus> listenerResponse,
                                          Object requestTag, String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {
            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("track_id", trackId);
            lParamsWs.putString("album_id", albumId);

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/addtracktofavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedFavoriteTracksStatus> feedRequest =
                    new SwGsonRequest<SwFeedFavoriteTracksStatus>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedFavoriteTracksStatus.class,
                            listenerResponse,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else
            listenerResponse.onResponse(null, blockerError, requestTag);
    }

    /**
     * A buddy can keep the track of the tracks he likes, via a web service he
     * can delete the track from his favorites tracks.
     *
     * @param buddyId
     *            : is the id of the logged buddy.
     * @param trackId
     *            : is the id of the track to be deleted from favorite.
     * @param albumId
     *            : is the id of the album of the track.
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call.
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together.
     * @param optionalParams
     *            : optional parameters of the web service
     */
    public static void deleteTrackFromFavorite(String buddyId, String trackId, String albumId,
                                               SwWebServiceResult<SwFeedFavoriteTracksStatus> listenerResponse,
                                               Object requestTag, String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {
            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("track_id", trackId);
            lParamsWs.putString("album_id", albumId);

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/deletetrackfromfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedFavoriteTracksStatus> feedRequest =
                    new SwGsonRequest<SwFeedFavoriteTracksStatus>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedFavoriteTracksStatus.class,
                            listenerResponse,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else
            listenerResponse.onResponse(null, blockerError, requestTag);
    }

    /**
     * Obtain the subscriptions list.
     *
     *
     *
     * @param buddyId
     *            : ID of the buddy - Required
     * @param model
     *            : String - model value sent to the web service.
     * @param listenerResponse
     *            : the listener which will fire with result of the web service
     *            call.
     * @param requestTag
     *            : tag of the request of volley request. It can be used to
     *            associate multiple requests, so that they can be cancelled
     *            all together.
     * @param optionalParams
     *            : optional parameters of the web service
     */
    public static void getSubscriptions(
            String buddyId,
            String model,
            SwWebServiceResult<SwFeedSubscription> listenerResponse,
            Object requestTag,
            String... optionalParams) {

        SwSelrarelError blockerError = SwTools.getWsBlockerError();
        if (blockerError == null) {

            // Create the parameters of the web service
            Bundle lParamsWs = new Bundle();

            // required Params for web service
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("model", model);

            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null)
                lParamsWs.putAll(lOptionalParams);

            // Create the bundle of the web service request
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "project/getsubscriptions.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            SwGsonRequest<SwFeedSubscription> feedRequest =
                    new SwGsonRequest<SwFeedSubscription>(
                            Request.Method.GET,
                            url,
                            bundleWS,
                            SwFeedSubscription.class,
                            listenerResponse,
                            requestTag);

            // Associate a tag for this request
            feedRequest.setTag(requestTag);

            // Add the request to the RequestQueue.
            SwSdk.getRequestQueue().add(feedRequest);
        } else
            listenerResponse.onResponse(null, blockerError, requestTag);
    }

}
