package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwDataStatistics;
import com.selrarel.android.library.data.SwFeedStatistics;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwLogLibrary;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.entity.StringEntity;

public class SwStatistics {

	// tag for volley requests
	private static String requestTag = "SwStatistics";

	// variables to know last item played and to log last datas for update and insert methods
	private static String lastTrackId = "";
	private static String lastAlbumId = "";
	private static String lastPlaylistId = "";
	private static String lastBuddyId = "";
	private static String lastBroadcast = "";
	private static String lastFormat = "";

	// bonus statistics datas for logging and updating statistics
	private static SwDataStatistics bonus_statistics = null;

	// whether statistics can be sent online
	public static boolean canDoStatsOnline = false;


	/**
	 * Stats ENUM
	 */
	public static enum Stats_type {
		INSERT, UPDATE
	}

	/***********
	 * LISTENERS
	 *
	 * these are to deal with response of requests
	 **********/
	private static SwWebServiceResult<SwFeedStatistics> updateStatsListener = new SwWebServiceResult<SwFeedStatistics>() {

		@Override
		public void onResponse(SwFeedStatistics response, Exception error, Object requestTag) {
			if(error != null) {
				if(error instanceof SwSelrarelError) {
					SwSelrarelError lErrorWs = (SwSelrarelError) error;
					SwLogLibrary.e("updateStatsListener error : " + lErrorWs.toString());
				} else if (error instanceof VolleyError) {
					VolleyError lVolleyError = (VolleyError) error;
					SwLogLibrary.e("updateStatsListener" + lVolleyError.toString());
				} else {
					SwLogLibrary.e("updateStatsListener error : " + error.toString());
				}
			} else {

				try {
					if (response != null && response.getWsResults() != null) {
						if(SwSdk.DEBUG ) SwLogLibrary.d("updateStatsResult stats : " + response.getWsResults().toString());
					}

				} catch (Exception e) {
					if(SwSdk.DEBUG) SwLogLibrary.e("Cannot access to statistics object on updateStatsListener : " + e);
				}
			}
		}
	};

	/**
	 * Stats listener
	 */
	private static SwWebServiceResult<SwFeedStatistics> insertStatsListener = new SwWebServiceResult<SwFeedStatistics>() {

		@Override
		public void onResponse(SwFeedStatistics response, Exception error, Object requestTag) {
			if(error != null) {
				if(error instanceof SwSelrarelError) {
					SwSelrarelError lErrorWs = (SwSelrarelError) error;
					SwLogLibrary.e("insertStatsListener error : " + lErrorWs.toString());
				} else if (error instanceof VolleyError) {
					VolleyError lVolleyError = (VolleyError) error;
					SwLogLibrary.e("insertStatsListener" + lVolleyError.toString());
				} else {
					SwLogLibrary.e("insertStatsListener error : " + error.toString());
				}
			} else {
				try {
					if (response != null && response.getWsResults() != null) {
						if(SwSdk.DEBUG ) SwLogLibrary.d("insertStatsResult stats : " + response.getWsResults().toString());
						// Only the insert response changes the stored statistics. Update responses
						// are logged and nothing else.
						setStatsDatas(response.getWsResults());
					}
				} catch (Exception e) {
					if(SwSdk.DEBUG) SwLogLibrary.e("Cannot access to statistics object on insertStatsListener : " + e);
				}
			}
		}
	};

	/**
	 * Stats offline listener
	 */
	private static SwWebServiceResult<Integer> logRawOfflineStatsListener = new SwWebServiceResult<Integer>() {

		@Override
		public void onResponse(Integer response, Exception error, Object requestTag) {
			if(error != null) {
				if(error instanceof SwSelrarelError) {
					SwSelrarelError lErrorWs = (SwSelrarelError) error;
					SwLogLibrary.e("Boolean error : " + lErrorWs.toString());
				} else if (error instanceof VolleyError) {
					VolleyError lVolleyError = (VolleyError) error;
					SwLogLibrary.e("Boolean" + lVolleyError.toString());
				} else {
					SwLogLibrary.e("Boolean error : " + error.toString());
				}
			} else {
				if(response != null && response.intValue() == 1) {
				}
			}
		}
	};

	/*********************
	 * GETTERS & SETTERS
	 *********************/
	// getters for currents statistics params
	public static String getLastTrackId() { return lastTrackId; }
	public static String getLastAlbumId() { return lastAlbumId; }
	public static String getLastPlaylistId() { return lastPlaylistId; }
	public static String getLastBuddyId() { return lastBuddyId; }
	public static String getLastBroadcast() { return lastBroadcast; }
	public static String getLastFormat() { return lastFormat; }
	public static SwDataStatistics getStats() { return bonus_statistics; }



	/************************
	 * STATS FOR STACK CALLS
	 ************************/
	/**
	 * Add a new statistics elements in the queue of volley request.
	 *
	 * @param buddyId
	 * @param trackId
	 * @param albumId
	 * @param playlistId
	 * @param broadcast
	 * @param format
	 * @param requestTag
	 * @param optionalParams
	 */
	public static void logStats(String buddyId, String trackId, String albumId, String playlistId, String broadcast, String format, Object requestTag, String... optionalParams) {

		// check if it's not blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		// Every request method here does nothing while the webservice blocker reports an error;
		// nothing is queued for a later retry.
		if(getWsBlocker == null) {
			// bundle for webservice parameters
			Bundle lParamsWs = new Bundle();

			// we need first do the following params
			lParamsWs.putString("track_id", trackId);
			lParamsWs.putString("album_id", albumId);
			lParamsWs.putString("buddy_id", buddyId);
			lParamsWs.putString("player", "MOBILE");

			lParamsWs.putString("broadcast", broadcast);
			lParamsWs.putString("format", format);

			// we add all optionnal params
			Bundle lOptionalParams = SwTools.parseOptionalParams(optionalParams);
			if(lOptionalParams != null) {
				lParamsWs.putAll(lOptionalParams);
			}

			// The string "0" means no playlist is playing; in that case the album is compared with
			// the last one instead. A null playlistId or albumId throws here, so callers must pass
			// "0" rather than null.
			if (!playlistId.equalsIgnoreCase("0")) {
				// if user is playing a playlist
				lParamsWs.putString("playlist_id", playlistId);

				// This compares against the previous call's values, so it has to run before
				// setLastDatas below overwrites them. Otherwise "newplaylist" and "newalbum" would
				// never be sent.
				if (!playlistId.equalsIgnoreCase(getLastPlaylistId())) {
					lParamsWs.putString("newplaylist", "true");
				}
			} else if (!albumId.equalsIgnoreCase(getLastAlbumId())) {
				lParamsWs.putString("newalbum", "true");
			}

			// send logstats depending if first time we log one or if we are playing
			if (getStats() == null) {
			    lParamsWs.putString("firstcall", "true");
			} else {
			    // check if we are currently playing to send logstats to statistics
				if (SwPlayer.getInstance().isPlaying()) {
					// The previous log ids and start seconds are only attached while the player is
					// playing. A paused insert sends the new item without them.
					Bundle lStatsParams = getStatsToSendWithPlayAndLogStat();

					if(lStatsParams != null) {
						lParamsWs.putAll(lStatsParams);
					}
				}
			}

			// These values are stored before the request is queued, even if it later fails. A
			// later INSERT through doStatsWithType reuses them as they are.
			setLastDatas(buddyId, trackId, albumId, playlistId, broadcast, format);

			// bundle for webservice parameters
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "statistics/logstats.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);


			// The final URL is built from lParamsWs, so every parameter must be in the bundle
			// before this call.
			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

			SwGsonRequest<SwFeedStatistics> feedRequest = new SwGsonRequest<SwFeedStatistics>(Request.Method.GET, url, bundleWS, SwFeedStatistics.class, insertStatsListener, requestTag);
			// The tag set here lets queued requests be cancelled as a group through the request
			// queue.
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		}
	}

	/**
	 * Add a new statistics elements in the queue of volley request
	 *
	 * @param stats statistics object to get logs ids and start seconds for each elements
	 * @param requestTag
	 * @param optionalParams
	 */
	private static void updateStats(SwDataStatistics stats, Object requestTag, String... optionalParams) {
		// check if it's not blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		if(getWsBlocker == null) {
			Bundle lParamsWs = new Bundle();

			// we add all optionnal params
			Bundle lOptionalParams = parseStatsParams(optionalParams);
			if(lOptionalParams != null) {
				lParamsWs.putAll(lOptionalParams);
			}

			// Without stored statistics no update request is sent at all, since there are no log
			// ids to update.
			if (getStatsToSendWithPlayAndLogStat() != null) {
				Bundle lStatsParams = getStatsToSendWithPlayAndLogStat();

				lParamsWs.putAll(lStatsParams);

				// bundle for webservice parameters
				Bundle bundleWS = new Bundle();
				bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
				bundleWS.putString("BUNDLE_WS_PATH", "statistics/updatestats.php");
				bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
				bundleWS.putString("BUNDLE_WS_METHOD", "GET");
				bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);


				String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);


				SwGsonRequest<SwFeedStatistics> feedRequest = new SwGsonRequest<SwFeedStatistics>(Request.Method.GET, url, bundleWS, SwFeedStatistics.class, updateStatsListener, requestTag);
				feedRequest.setTag(requestTag);
				SwSdk.getRequestQueue().add(feedRequest);
			}
		}
	}

	/**
	 * log raw offline stats to server.
	 *
	 * @param jsonStats
	 * @param listenerResponse
	 * @param requestTag
	 * @param optionalParams
	 */
	public static void logRawOfflineStats(String jsonStats, SwWebServiceResult<Integer> listenerResponse, Object requestTag, String... optionalParams) {
		// check if it's not blocked
		SwSelrarelError getWsBlocker = SwTools.getWsBlockerError();
		if(getWsBlocker == null) {
			try {
				StringEntity paramsBody = new StringEntity(jsonStats);
			} catch (UnsupportedEncodingException e) {
			}

			//------------------//
			// BEGIN PARAMETERS //
			//------------------//
			Bundle lParamsWs = new Bundle();

			// The JSON is sent as a query parameter of a GET request, so its size is bounded by
			// the URL length the server accepts.
			lParamsWs.putString("raw_stats", jsonStats);

			// we add all optionnal params
			Bundle lOptionalParams = parseStatsParams(optionalParams);
			if(lOptionalParams != null) {
				lParamsWs.putAll(lOptionalParams);
			}

			//-----------------//
			// END PARAMETERS //
			//-----------------//

			// bundle for webservice parameters
			Bundle bundleWS = new Bundle();
			bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
			bundleWS.putString("BUNDLE_WS_PATH", "statistics/lograwofflinestats.php");
			bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
			bundleWS.putString("BUNDLE_WS_METHOD", "GET");
			bundleWS.putBoolean("BUNDLE_WS_TOKEN", true);


			String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);

			SwGsonRequest<Integer> feedRequest = new SwGsonRequest<Integer>(Request.Method.GET, url, bundleWS, listenerResponse, requestTag);
			feedRequest.setTag(requestTag);
			SwSdk.getRequestQueue().add(feedRequest);
		}
	}

	/**
	 * When statistics from last Webservice call are got, we update our static statistics object
	 *
	 * @param pBonusStatistics
	 */
	public static void setStatsDatas(SwDataStatistics pBonusStatistics) {
		if (pBonusStatistics != null) {
			// The first response is kept as the object itself. After that, each field is
			// overwritten only when the new value is non-null and non-empty, so a partial response
			// keeps earlier ids and start seconds.
			if (bonus_statistics == null) {
				bonus_statistics = pBonusStatistics;
			} else {
				if(pBonusStatistics.getService_start_seconds() != null && !pBonusStatistics.getService_start_seconds().isEmpty()) bonus_statistics.setService_start_seconds(pBonusStatistics.getService_start_seconds());
				if(pBonusStatistics.getLog_service_id()!= null && !pBonusStatistics.getLog_service_id().isEmpty()) bonus_statistics.setLog_service_id(pBonusStatistics.getLog_service_id());

				if(pBonusStatistics.getCollection_start_seconds() != null && !pBonusStatistics.getCollection_start_seconds().isEmpty()) bonus_statistics.setCollection_start_seconds(pBonusStatistics.getCollection_start_seconds());
				if(pBonusStatistics.getLog_collection_id() != null && !pBonusStatistics.getLog_collection_id().isEmpty()) bonus_statistics.setLog_collection_id(pBonusStatistics.getLog_collection_id());

				if(pBonusStatistics.getAlbum_start_seconds() != null && !pBonusStatistics.getAlbum_start_seconds().isEmpty()) bonus_statistics.setAlbum_start_seconds(pBonusStatistics.getAlbum_start_seconds());
				if(pBonusStatistics.getLog_album_id() != null && !pBonusStatistics.getLog_album_id().isEmpty()) bonus_statistics.setLog_album_id(pBonusStatistics.getLog_album_id());

				if(pBonusStatistics.getPlaylist_start_seconds() != null && !pBonusStatistics.getPlaylist_start_seconds().isEmpty()) bonus_statistics.setPlaylist_start_seconds(pBonusStatistics.getPlaylist_start_seconds());
				if(pBonusStatistics.getLog_playlist_id() != null && !pBonusStatistics.getLog_playlist_id().isEmpty()) bonus_statistics.setLog_playlist_id(pBonusStatistics.getLog_playlist_id());

				if(pBonusStatistics.getTrack_start_seconds() != null && !pBonusStatistics.getTrack_start_seconds().isEmpty()) bonus_statistics.setTrack_start_seconds(pBonusStatistics.getTrack_start_seconds());
				if(pBonusStatistics.getLog_track_id() != null && !pBonusStatistics.getLog_track_id().isEmpty()) bonus_statistics.setLog_track_id(pBonusStatistics.getLog_track_id());
			}
		}
	}

	/**
	 * set the last datas we use to do an insert of statistics to use them in an update.
	 * 
	 * @param pLastBuddyId
	 * @param pLastTrackId
	 * @param pLastAlbumId
	 * @param pLastPlaylistId
	 * @param pLastBroadcast
	 * @param pLastFormat
	 */
	public static void setLastDatas(String pLastBuddyId, String pLastTrackId, String pLastAlbumId, String pLastPlaylistId, String pLastBroadcast, String pLastFormat) {
		// update the lasts datas objects for future stats
		lastBuddyId = pLastBuddyId;
		lastTrackId = pLastTrackId;
		lastAlbumId = pLastAlbumId;
		lastPlaylistId = pLastPlaylistId;
		lastBroadcast = pLastBroadcast;
		lastFormat = pLastFormat;
	}

	/**
     * define the type of stats we want to send.
     * 
     * @param pStatsType INSERT to log what user has listened, UPDATE to update statistics while player is playing something
     * @param optionalParams
     */
	public static void doStatsWithType(Stats_type pStatsType, String... optionalParams) {
		// No request of either type is made until canDoStatsOnline is set to true.
		if(canDoStatsOnline) {
			switch (pStatsType) {
				case INSERT:
					// INSERT replays the last stored item values rather than taking new ones.
					logStats(lastBuddyId, lastTrackId, lastAlbumId, lastPlaylistId, lastBroadcast, lastFormat, requestTag, optionalParams);
					break;

				case UPDATE:
					updateStats(bonus_statistics, requestTag, optionalParams);
					break;

				default:
					break;
			}
		}

	}

	/**
	 * This returns null until a first insert response has been stored. The playlist fields or the
	 * album fields are sent, never both, depending on whether lastPlaylistId is "0".
	 */
	public static Bundle getStatsToSendWithPlayAndLogStat() {
		Bundle lParamsStats = new Bundle();
		
		if(bonus_statistics == null) {
			
			lParamsStats = null;
			
		} else {
			lParamsStats.putString("logserviceid", bonus_statistics.getLog_service_id());
			lParamsStats.putString("servicestartseconds", bonus_statistics.getService_start_seconds());

			lParamsStats.putString("logtrackid", bonus_statistics.getLog_track_id());
			lParamsStats.putString("trackstartseconds", bonus_statistics.getTrack_start_seconds());

			// This uses lastPlaylistId, so called from logStats after the comparison above, it
			// still reflects the previous item rather than the one being logged.
			if(!lastPlaylistId.equalsIgnoreCase("0")) {
				lParamsStats.putString("logplaylistid", bonus_statistics.getLog_playlist_id());
				lParamsStats.putString("playliststartseconds", bonus_statistics.getPlaylist_start_seconds());
			} else {
				lParamsStats.putString("logalbumid", bonus_statistics.getLog_album_id());
				lParamsStats.putString("albumstartseconds", bonus_statistics.getAlbum_start_seconds());
			}
		}
		
		return lParamsStats;
	}
	/***************
	 * UTILITIES
	 ***************/
	private static Bundle parseStatsParams(String... pStatsParams) {
		// Only the first optional string is parsed, as "key=value;key=value" split on ';' and then
		// on '='. For "a=1;b=;c= 2;d" the bundle gets a="1" and c="2"; "null" and blank or missing
		// values are dropped. A pair with no key, such as "=", throws, and then the method returns
		// null instead of a partial bundle.
		if(pStatsParams.length > 0 && pStatsParams[0] != "") {
			// parse "key=value;key=value" statistics parameters
			try {
				StringTokenizer st = new StringTokenizer(pStatsParams[0], ";");
				Bundle bundle = new Bundle();
				while (st.hasMoreTokens()) {
					StringTokenizer lPair = new StringTokenizer(st.nextToken(), "=");
					String key = lPair.nextToken();
					key = key.trim();
					String val = lPair.hasMoreTokens() ? lPair.nextToken() : "";
					val = val.trim();
					if(val != null && !val.isEmpty() && !val.equalsIgnoreCase("null")) {
						bundle.putString(key, val);
					}
				}
				return bundle;
			} catch (NoSuchElementException e) {
				if(SwSdk.DEBUG) SwLogLibrary.e("error while parsing statistics params for " + pStatsParams[0]);
			}
		}
		return null;
	}

}
