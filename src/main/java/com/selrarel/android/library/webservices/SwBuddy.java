package com.selrarel.android.library.webservices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwDataFavoriteTracks;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedArtist;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.data.SwFeedFavoriteTracks;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwFeedSubscription;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.tools.SwStorage;

import java.lang.ref.WeakReference;

/**
 * To handle the buddy part<br /><br/>
 * Here we offer methods to search for your buddy, handle the list of his buddies, friends, ...).
 */
public class SwBuddy {

    /**
     * Allows you to log a specific buddy
     *
     * @param login login of the buddy
     * @param password password of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     * @see SwDataBuddy
     */
    public static void login(String login, String password, SwWebServiceResult<SwFeedBuddy> listenerResponse, Object requestTag,
                             String... optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        // When a blocker error exists, no request is queued and the listener is called at once on
        // the calling thread, with a null response and the blocker error. Callers must therefore
        // handle a callback that arrives before this method returns. The same holds for every
        // method below.
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("login", login);
            lParamsWs.putString("password", password);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                // These are merged after the required keys, so an optional parameter with the same
                // name, such as "login" or "password", overwrites the required value. A null
                // return means there is nothing to merge.
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            // The scheme is prepended here, so getWsBaseURL must return the base without a scheme.
            // Otherwise the URL would start with the scheme twice.
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "security/login.php");
            // lParamsWs must already hold the merged optional parameters at this point, because it
            // is both stored here and passed to getFinalWsUrl below.
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            // This must agree with the Request.Method.GET passed when the request is built below.
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedBuddy> feedRequest = new SwGsonRequest<SwFeedBuddy>(Request.Method.GET,
                    url, bundleWS, SwFeedBuddy.class, new SwLoginSuccessListener(listenerResponse), false, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            // The tag is set before the request is queued, so RequestQueue.cancelAll(requestTag)
            // can cancel it together with other requests sharing that tag.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows you to log out a specific buddy
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     */
    public static void logout(String buddyId, SwWebServiceResult<Boolean> listenerResponse, Object requestTag) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            // Logout takes no optional parameters; buddy_id is the only value sent.
            lParamsWs.putString("buddy_id", buddyId);

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "security/logout.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Boolean> feedRequest = new SwGsonRequest<Boolean>(Request.Method.GET,
                    url, bundleWS, new SwLogoutListener(listenerResponse), false, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to get the live information of a user
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     */
    public static void checkAlive(String buddyId, SwWebServiceResult<Boolean> listenerResponse, Object requestTag) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "security/checkalive.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Boolean> feedRequest = new SwGsonRequest<Boolean>(Request.Method.GET,
                    url, bundleWS, new SwCheckaliveListener(listenerResponse), false, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            // The response goes through SwCheckaliveListener, which only forwards it to the
            // caller.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain buddy favorite albums
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getFavoritesAlbums(String buddyId, SwWebServiceResult<SwFeedAlbum> listenerResponse,
                                          Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            // Album, playlist, track and artist favorites share getfavorites.php, and only this
            // "object" value selects which list comes back. An optional "object" parameter merged
            // below would override it.
            lParamsWs.putString("object", "album");

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedAlbum> feedRequest = new SwGsonRequest<SwFeedAlbum>(Request.Method.GET,
                    url, bundleWS, SwFeedAlbum.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain buddy favorite playlists
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getFavoritesPlaylists(String buddyId, SwWebServiceResult<SwFeedPlaylist> listenerResponse,
                                             Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("object", "playlist");

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedPlaylist> feedRequest = new SwGsonRequest<SwFeedPlaylist>(Request.Method.GET,
                    url, bundleWS, SwFeedPlaylist.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain buddy favorite tracks
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     * @see SwDataFavoriteTracks
     */
    public static void getFavoritesTracks(String buddyId, SwWebServiceResult<SwFeedFavoriteTracks> listenerResponse,
                                          Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("object", "track");

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedFavoriteTracks> feedRequest = new SwGsonRequest<SwFeedFavoriteTracks>(Request.Method.GET,
                    url, bundleWS, SwFeedFavoriteTracks.class, new SwGetFavoriteTracksListener(listenerResponse), false, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            // The response goes through SwGetFavoriteTracksListener, so a successful call also
            // synchronizes the offline content with the returned favorites.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain the list of favorite tracks which will be added to the offline library
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     * @see SwFeedFavoriteTracks
     */
    public static void getFavoritesTracksForOfflineSynchronization(String buddyId, SwWebServiceResult<SwFeedFavoriteTracks> listenerResponse,
                                                                          Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("object", "track");

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedFavoriteTracks> feedRequest = new SwGsonRequest<SwFeedFavoriteTracks>(Request.Method.GET,
                    url, bundleWS, SwFeedFavoriteTracks.class, new SwGetFavoriteTracksForOfflineSynchronizationListener(listenerResponse), false, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            // This sends the same request as getFavoritesTracks. Only the listener differs, and
            // this one leaves the offline content untouched.
            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain buddy favorite artists
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getFavoritesArtists(String buddyId, SwWebServiceResult<SwFeedArtist> listenerResponse,
                                               Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("object", "artist");

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedArtist> feedRequest = new SwGsonRequest<SwFeedArtist>(Request.Method.GET,
                    url, bundleWS, SwFeedArtist.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to add an object to buddy favorite
     *
     * @param buddyId identifier of the buddy
     * @param object named object ("album", "playlist", "track", "artist")
     * @param objectId identifier of the object ("album_id" for objet "album", "playlist_id" for object "playlist", "track_id" for object "track", "artist_id" for object "artist")
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void addFavorite(String buddyId, String object, String objectId,
                                   SwWebServiceResult<Integer> listenerResponse, Object requestTag, String... optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            // The key is derived from object; for example, "album" gives "album_id" and "track"
            // gives "track_id". object must be one of the four names listed above. A null object
            // produces the key "null_id", since string concatenation turns null into "null".
            lParamsWs.putString(object + "_id", objectId);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                // An optional parameter named like the derived key or "buddy_id" replaces the
                // value set above.
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/addfavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Integer> feedRequest = new SwGsonRequest<Integer>(Request.Method.GET,
                    url, bundleWS, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to Delete an object that exists as a favorite.
     *
     * @param buddyId identifier of the buddy
     * @param object named object ("album", "playlist", "track", "artist")
     * @param objectId identifier of the object ("album_id" for objet "album", "playlist_id" for object "playlist", "track_id" for object "track", "artist_id" for object "artist")
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void deleteFavorite(String buddyId, String object, String objectId,
                                   SwWebServiceResult<Integer> listenerResponse, Object requestTag, String... optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            // This uses the same key rule as addFavorite; for example, "playlist" gives
            // "playlist_id".
            lParamsWs.putString(object + "_id", objectId);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/deletefavorites.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Integer> feedRequest = new SwGsonRequest<Integer>(Request.Method.GET,
                    url, bundleWS, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Obtain the list of playlists owned by the buddy
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getPlaylists(String buddyId, SwWebServiceResult<SwFeedPlaylist> listenerResponse,
                                             Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getplaylists.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedPlaylist> feedRequest = new SwGsonRequest<SwFeedPlaylist>(Request.Method.GET,
                    url, bundleWS, SwFeedPlaylist.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Obtain the list of friends of a buddy
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     * @see SwDataBuddy
     */
    public static void getFriends(String buddyId, SwWebServiceResult<SwFeedBuddy> listenerResponse,
                                             Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // Friends are read from the followees endpoint. The reply is parsed as SwFeedBuddy,
            // the same feed type as login and getBuddies.
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getfollowees.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedBuddy> feedRequest = new SwGsonRequest<SwFeedBuddy>(Request.Method.GET,
                    url, bundleWS, SwFeedBuddy.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to add a buddy to a buddy friends tribe collection
     *
     * @param buddyId identifier of the buddy
     * @param tribeId identifier of the tribe of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void addFriend(String buddyId, String tribeId, SwWebServiceResult<Boolean> listenerResponse,
                                 Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("tribe_id", tribeId);

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/addtribes.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Boolean> feedRequest = new SwGsonRequest<Boolean>(Request.Method.GET,
                    url, bundleWS, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to delete a buddy from a buddy friends tribe collection
     *
     * @param buddyId identifier of the buddy
     * @param tribeId identifier of the tribe of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void deleteFriend(String buddyId, String tribeId, SwWebServiceResult<Integer> listenerResponse,
                                 Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);
            lParamsWs.putString("tribe_id", tribeId);

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            // The reply here is parsed as Integer, while addFriend parses its reply as Boolean. A
            // listener for one cannot be reused for the other.
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/removetribes.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<Integer> feedRequest = new SwGsonRequest<Integer>(Request.Method.GET,
                    url, bundleWS, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Allows to obtain buddies list
     *
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getBuddies(SwWebServiceResult<SwFeedBuddy> listenerResponse,
                                  Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            // getBuddies sends no buddy_id, so without optional parameters the request carries no
            // parameters besides what getFinalWsUrl adds.
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getbuddies.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedBuddy> feedRequest = new SwGsonRequest<SwFeedBuddy>(Request.Method.GET,
                    url, bundleWS, SwFeedBuddy.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * Obtains the list of subscriptions of the buddy
     *
     * @param buddyId identifier of the buddy
     * @param listenerResponse response callback where the downloaded content is stored
     * @param requestTag tag linked to the request (Useful when you have multiple requests volley)
     * @param optionalParams are the parameters you want to define and are not required for the web service
     */
    public static void getSubscriptions(String buddyId, SwWebServiceResult<SwFeedSubscription> listenerResponse,
                                        Object requestTag, String...optionalParams) {

        //Allow to get if the Web Service is already blocked (Offline mode active for example)
        final SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
        if (getWsBlocker == null) {

            //Add each important parameters to the web service in Bundle object
            Bundle lParamsWs = new Bundle();
            lParamsWs.putString("buddy_id", buddyId);

            //The optional parameters are handle in that method. It's integrate in lParamsWs Bundle
            Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
            if (lOptionalParams != null) {
                lParamsWs.putAll(lOptionalParams);
            }

            //Now it creates another Bundle where the URL of the Web Service and related parameters are described
            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "buddy/getsubscriptions.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "GET");
            bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);

            //We return the final URL which will touch the web service
            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

            //And finally we call the web service
            SwGsonRequest<SwFeedSubscription> feedRequest = new SwGsonRequest<SwFeedSubscription>(Request.Method.GET,
                    url, bundleWS, SwFeedSubscription.class, listenerResponse, requestTag);

            //We inform for the request the tag
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // Here the webservice is already blocked and directly we return the message to the calling method
            listenerResponse.onResponse(null, getWsBlocker, requestTag);
        }
    }

    /**
     * A listener to manage the login response
     */
    private static class SwLoginSuccessListener implements SwWebServiceResult<SwFeedBuddy> {

        /**
         * Only a weak reference to the caller's listener is held, so the caller must keep its
         * listener strongly reachable until the response arrives. A listener with no other
         * reference can be collected, and its result is then dropped with only a log message.
         */
        private final WeakReference<SwWebServiceResult<SwFeedBuddy>> listenerRef;

        SwLoginSuccessListener(SwWebServiceResult<SwFeedBuddy> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<SwFeedBuddy>>(listener);
        }

        /**
         * A non-null response is expected to hold at least one result. The first entry is taken as
         * the buddy who logged in.
         */
        @Override
        public void onResponse(SwFeedBuddy response, Exception error, Object requestTag) {

            //If we have a response from the web service
            if (response != null) {

                //to get the result we obtain the data (SwDataBuddy)
                SwDataBuddy user = response.getWsResults().get(0);

                //buddyCheck which is returned by the result is important to store it in SwTools
                //because he will informed all web service from then
                SwTools.setBuddyCheck(user.getBuddyCheck());

                //Register the buddy in the offline manager
                SwOfflineManager.getInstance().addUser(user);

                // This tests SwTools.getBuddyCheck() after setBuddyCheck has run above, so the
                // store must stay before this test. Moved below it, the test would see the
                // previous session's value. The comparison ignores case, so an anonymous login in
                // any casing skips both the checkalive service and the SD card check.
                if (!SwTools.getBuddyCheck().equalsIgnoreCase("anonymous")) {
                    try {
                        // createPackageContext throws NameNotFoundException when the parent
                        // application package cannot be found. The catch below then skips both the
                        // service start and the SD card check, yet the login is still forwarded to
                        // the caller as a success. The service intent is built on the parent
                        // application's package context with no flags.
                        final Intent checkAliveService = new Intent(SwSdk.getContext().createPackageContext(SwTools.getPackageNameParentApplication(), 0), SwCheckaliveIntentService.class);
                        checkAliveService.putExtra("buddy_id", user.getBuddyId());
                        SwSdk.getContext().startService(checkAliveService);

                        //Here we ensure the code to get if the user used the removable SD card in the past
                        final SharedPreferences loadPreferences = PreferenceManager.getDefaultSharedPreferences(SwSdk.getContext());
                        // The key is per buddy; for example, buddy id "42" reads "buddyUsedSD42".
                        // A missing key defaults to "", which counts as never having used the SD
                        // card. Any non-empty stored value counts as having used it.
                        if (!loadPreferences.getString("buddyUsedSD" + user.getBuddyId(), "").equalsIgnoreCase("")) {

                            //If the removable SD card is not available we broadcast it locally
                            if (!SwStorage.isSdCardAvailable()) {
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // on that manager in this process for this exact action get it. A
                                // receiver registered with the system does not.
                                final Intent intentStorage = new Intent("fr.selrarel.storage.STORAGE_ACTION");
                                intentStorage.putExtra("fr.selrarel.storage.STORAGE_SD_NOT_AVAILABLE", "fr.selrarel.storage.STORAGE_SD_NOT_AVAILABLE");
                                LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(intentStorage);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The failure is only printed. The listener is not told about it and still
                        // gets the successful response below.
                        e.printStackTrace();
                    }
                }
            }

            // The caller's listener is looked up only after the login side effects, so the buddy
            // check, the offline user and the checkalive service are set up even when that
            // listener has been collected.
            SwWebServiceResult<SwFeedBuddy> listener = listenerRef.get();
            if (listener != null) {

                //We return the result to the calling method
                if (response != null) {
                    // The error is passed as null whenever a response exists, so the caller never
                    // receives both a response and an error.
                    listener.onResponse(response, null, requestTag);
                } else {
                    listener.onResponse(null, error, requestTag);
                }

            } else {
                // Reached when the caller's listener was collected. The login side effects above
                // have already run and are not undone.
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * A listener to manage the checkalive response
     */
    private static class SwCheckaliveListener implements SwWebServiceResult<Boolean> {

        /**
         * Only a weak reference is held and the result is forwarded unchanged. Unlike login and
         * logout, a checkalive response changes no local state.
         */
        private final WeakReference<SwWebServiceResult<Boolean>> listenerRef;

        SwCheckaliveListener(SwWebServiceResult<Boolean> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<Boolean>>(listener);
        }

        @Override
        public void onResponse(Boolean response, Exception error, Object requestTag) {
            SwWebServiceResult<Boolean> listener = listenerRef.get();
            if (listener != null) {

                //We return the result to the calling method
                if (response != null) {
                    listener.onResponse(response, null, requestTag);
                } else {
                    listener.onResponse(null, error, requestTag);
                }
            } else {
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * A listener to manage the logout response
     */
    private static class SwLogoutListener implements SwWebServiceResult<Boolean> {

        private final WeakReference<SwWebServiceResult<Boolean>> listenerRef;

        SwLogoutListener(SwWebServiceResult<Boolean> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<Boolean>>(listener);
        }

        @Override
        public void onResponse(Boolean response, Exception error, Object requestTag) {

            //If we have a good response from the web service
            if (response != null) {
                // Only true triggers the local logout. A false response leaves the buddy check,
                // offline mode and checkalive service untouched but is still forwarded to the
                // caller. The null test above must stay, because unboxing a null Boolean here
                // would throw NullPointerException.
                if (response) {
                    //The buddy is logged out: back to anonymous mode and stop the checkalive service
                    SwTools.setBuddyCheck("anonymous");
                    // Any running download is cancelled before the offline manager is switched to
                    // anonymous mode and before the checkalive service is stopped.
                    SwOfflineManager.getInstance().cancelCurrentDownload();
                    SwOfflineManager.getInstance().setAnonymousMode();

                    // This intent is built on SwSdk.getContext(), while login starts the service
                    // from the parent application's package context. Both must name the same
                    // service component for this stop to reach the running service. Stopping a
                    // service that is not running only returns false.
                    final Intent checkAliveService = new Intent(SwSdk.getContext(), SwCheckaliveIntentService.class);
                    SwSdk.getContext().stopService(checkAliveService);
                }
            }

            SwWebServiceResult<Boolean> listener = listenerRef.get();
            if (listener != null) {

                //We return the result to the calling method
                if (response != null) {
                    listener.onResponse(response, null, requestTag);
                } else {
                    listener.onResponse(null, error, requestTag);
                }

            } else {
                // Reached when the caller's listener was collected. A successful logout has
                // already reset the local state above.
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * A listener to handle the favorite tracks response and synchronize the offline content with it
     */
    private static class SwGetFavoriteTracksListener implements SwWebServiceResult<SwFeedFavoriteTracks> {

        private final WeakReference<SwWebServiceResult<SwFeedFavoriteTracks>> listenerRef;

        SwGetFavoriteTracksListener(SwWebServiceResult<SwFeedFavoriteTracks> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<SwFeedFavoriteTracks>>(listener);
        }

        @Override
        public void onResponse(SwFeedFavoriteTracks response, Exception error, Object requestTag) {

            // Every successful getFavoritesTracks response is pushed into the offline manager
            // before the caller is notified. This happens even when the caller's listener has been
            // collected.
            if (response != null) {
                SwDataFavoriteTracks favoriteTracks = response.getFavoriteTracks();
                SwOfflineManager.getInstance().synchronizeWithContent(favoriteTracks);
            }

            //Handle the calling method if it's exist
            SwWebServiceResult<SwFeedFavoriteTracks> listener = listenerRef.get();
            if (listener != null) {

                //We return the result to the calling method
                if (response != null) {
                    listener.onResponse(response, null, requestTag);
                } else {
                    listener.onResponse(null, error, requestTag);
                }

            } else {
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * This is the same wrapper as SwGetFavoriteTracksListener, but it only forwards the result. It
     * never calls synchronizeWithContent, so nothing here updates the offline content.
     */
    private static class SwGetFavoriteTracksForOfflineSynchronizationListener implements SwWebServiceResult<SwFeedFavoriteTracks> {
        private final WeakReference<SwWebServiceResult<SwFeedFavoriteTracks>> listenerRef;

        SwGetFavoriteTracksForOfflineSynchronizationListener(SwWebServiceResult<SwFeedFavoriteTracks> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<SwFeedFavoriteTracks>>(listener);
        }

        @Override
        public void onResponse(SwFeedFavoriteTracks response, Exception error, Object requestTag) {

            //Handle the calling method if it's exist
            SwWebServiceResult<SwFeedFavoriteTracks> listener = listenerRef.get();
            if (listener != null) {

                //We return the result to the calling method
                if (response != null) {
                    listener.onResponse(response, null, requestTag);
                } else {
                    listener.onResponse(null, error, requestTag);
                }

            } else {
                SwTools.logRefListenerLostMsg();
            }
        }
    }
}
