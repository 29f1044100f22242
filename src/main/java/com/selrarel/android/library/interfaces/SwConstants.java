package com.selrarel.android.library.interfaces;

/**
 * Shared constants for requests, sessions, downloads, storage and the player.
 */
public interface SwConstants {

    // Buddy ID used when the buddy is anonymous
    String ANONYMOUS_BUDDY_ID = "0";
    // Buddy subscription used when the buddy is anonymous
    String ANONYMOUS_BUDDY_SUBSCRIPTION = "FREE";
    // Cache duration for album request result
    int CACHE_DURATION_ALBUM = 60 * 60 * 24;
    // Cache duration for artist request result
    int CACHE_DURATION_ARTIST = 60 * 60;
    // Cache duration for artist list request result
    int CACHE_DURATION_ARTISTLIST = 60 * 60;
    // Cache duration for collection request result
    int CACHE_DURATION_COLLECTION = 60 * 60;
    // Cache duration for extra request result
    int CACHE_DURATION_EXTRA = 60 * 60;
    // Cache duration for track request result
    int CACHE_DURATION_TRACK = 60 * 60;
    // Intent action sent when the session was rebuilt
    String INTENT_SESSION_REBUILT_ACTION = "fr.selrarel.session.SESSION_REBUILT_ACTION";
    // Intent action for session events
    String INTENT_SESSION_ACTION = "fr.selrarel.session.SESSION_ACTION";
    // Session error code retrieve in intent action
    String INTENT_SESSION_ERROR_CODE = "fr.selrarel.session.SESSION_ERROR_CODE";
    // Session error msg retrieve in intent action
    String INTENT_SESSION_ERROR_MSG = "fr.selrarel.session.SESSION_ERROR_MSG";
    // Intent action sent when the session is missing
    String INTENT_SESSION_MISSING_ACTION = "fr.selrarel.session.SESSION_MISSING_ACTION";

    // Intent action to trigger progress, success, error copy content
    String INTENT_DOWNLOAD_CONTENT_ACTION = "fr.selrarel.download.DOWNLOAD_CONTENT_ACTION";
    // Intent extra for the id of the content the track comes from
    String INTENT_DOWNLOAD_TRACK_FROM_CONTENT_ID_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_ID";
    // Intent extra for the type of the content the track comes from
    String INTENT_DOWNLOAD_TRACK_FROM_CONTENT_TYPE_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_FROM_CONTENT_TYPE";
    // Intent extra to know what download was started
    String INTENT_DOWNLOAD_TRACK_START_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_START";
    // Intent extra to know the track progress
    String INTENT_DOWNLOAD_TRACK_PROGRESS_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_PROGRESS";
    // Intent extra to know what track was downloaded successfully
    String INTENT_DOWNLOAD_TRACK_FINISHED_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_FINISHED";
    // Intent extra to know what track is in error
    String INTENT_DOWNLOAD_TRACK_CONTENT_ERROR_TRACK_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_TRACK";
    // Intent extra to know why download fails
    String INTENT_DOWNLOAD_TRACK_CONTENT_ERROR_MSG_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_CONTENT_ERROR_MSG";
    // Intent extra to know the content cover progress
    String INTENT_DOWNLOAD_COVER_CONTENT_PROGRESS_EXTRA = "fr.selrarel.download.DOWNLOAD_COVER_CONTENT_PROGRESS";
    // Intent extra to know the track cover progress
    String INTENT_DOWNLOAD_COVER_PROGRESS_EXTRA = "fr.selrarel.download.DOWNLOAD_COVER_PROGRESS";
    // Intent extra to know that all downloads of a content are completed
    String INTENT_DOWNLOAD_CONTENT_ALL_COMPLETED = "fr.selrarel.download.DOWNLOAD_CONTENT_ALL_COMPLETED";
    // Intent extra for the bundle of a downloaded content
    String INTENT_DOWNLOAD_CONTENT_BUNDLE = "fr.selrarel.download.DOWNLOAD_CONTENT_BUNDLE";
    // Intent action to trigger storage events
    String INTENT_STORAGE_ACTION = "fr.selrarel.storage.STORAGE_ACTION";
    // Intent extra to know not enough space available in library
    String INTENT_STORAGE_NOT_ENOUGH_SPACE = "fr.selrarel.storage.STORAGE_NOT_ENOUGH_SPACE";
    // Intent extra to know that sd card is not available
    String INTENT_STORAGE_SD_NOT_AVAILABLE = "fr.selrarel.storage.STORAGE_SD_NOT_AVAILABLE";
    // Common Extra ID for track into download intent data
    String INTENT_DOWNLOAD_TRACK_ID_EXTRA = "fr.selrarel.download.DOWNLOAD_TRACK_ID";

    // Method GET
    String HTTP_GET = "GET";
    // Method POST
    String HTTP_POST = "POST";
    // Unknown error
    int ERROR_CODE_WS_UNKNOWN_ERROR = 5001;
    // Session timeout
    int ERROR_CODE_WS_SESSION_TIMEOUT = 5020;
    // Invalid token
    int ERROR_CODE_WS_SESSION_INVALID_TOKEN = 5021;
    // Bad session
    int ERROR_CODE_WS_BAD_SESSION = 5022;
    // No streaming rights
    int ERROR_CODE_WS_NO_STREAMING_RIGHTS = 5439;
    // This is not the current active session
    int ERROR_CODE_WS_SESSION_NOT_VALID = 5112;
    // Session taken by another device
    int ERROR_CODE_WS_SESSION_TAKEN_BY_ANOTHER_DEVICE = 5111;
    // Session missing
    int ERROR_CODE_SDK_SESSION_MISSING = -1006;
    // Session rebuilding
    int ERROR_CODE_SDK_SESSION_REBUILDING = -1999;
    // Force offline activated
    int ERROR_CODE_SDK_FORCE_OFFLINE = -1005;
    //This user does not exist
    int ERROR_CODE_WS_LOGIN_USER_DOES_NOT_EXIST = 3101;
    //Wrong password
    int ERROR_CODE_WS_LOGIN_WRONG_PASSWORD = 3102;
    //Simultaneous connections
    int ERROR_CODE_WS_LOGIN_SIMULTANEUS_CONNEXION = 3103;
    //Account expired
    int ERROR_CODE_WS_LOGIN_ACCOUNT_EXPIRED = 3104;
    //can't do request cause network error
    String STR_CAN_DO_REQUEST_WITHOUT_NETWORK = "No network available to execute request !";
    //can't do request cause force offline is on
    String STR_CAN_DO_REQUEST_WITH_FORCE_OFFLINE_ACTIVATED = "WARNING ! Force offline activated, no possible to execute request !";
    //can't do request cause session missing
    String STR_SESSION_MISSING = "Session missing, session hasn't been created, you must call initSession method to get one";
    // can't do request cause session rebuilding
    String STR_SESSION_REBUILDING = "The session isn't valid anymore, trying to reinit it, please wait";
    // can't do request cause sdk not initialized
    String STR_SDK_MUST_BE_INITIALIZED = "SDK must be initialized before calling webservices";
    // can't use sdk cause services not defined
    String STR_SERVICES_MUST_BE_INITIALIZED = "You must define services in manifest file of your application to use SDK";
    //verbose
    String VERBOSE_REFERENCE_WARNING = "The listener SwWebServiceResult may have been deleted by the GC, please keep a reference on it !";
    //error status
    String ERROR = "error";
    //success status
    String SUCCESS = "success";
    // message of a session rebuilding
    String ERROR_MESSAGE_SDK_SESSION_REBUILDING = "Session rebuilding";
    // Prefix ws url
    String PREFIX_WS_URL = "http://";
    // Prefix secure ws url
    String PREFIX_WS_URL_SECURE = "https://";

    // constants for server value
    // - available bit rates for download functionality
    String DOWNLOAD_BITRATE_MIN = "min";
    /**
     * Bitrates are sent to the server as strings, between the "min" and "max" keywords.
     */
    String DOWNLOAD_BITRATE_128 = "128";
    String DOWNLOAD_BITRATE_192 = "192";
    String DOWNLOAD_BITRATE_256 = "256";
    String DOWNLOAD_BITRATE_320 = "320";
    String DOWNLOAD_BITRATE_MAX = "max";
    // - available track reference for download functionality
    String DOWNLOAD_REF_ALBUM = "ALBUM";                // if track from album
    String DOWNLOAD_REF_PLAYLIST = "PLAYLIST";          // if track from playlist
    String DOWNLOAD_REF_FAVORITE_TRACKS = "FAVORITE_TRACKS"; // if track from favorite tracks

    // - download right field value
    String DOWNLOAD_RIGHT_NO = "NO";                    //if download not activated
    String DOWNLOAD_RIGHT_YES = "YES";                  //if download activated

    /**
     * Storage location codes; STORAGE_NOT_ENOUGH_SPACE uses -1 so it cannot clash with them.
     */
    int STORAGE_EXTERNAL = 0; //External location in SD card
    int STORAGE_INTERNAL = 1; // Internal location for app

    int STORAGE_NOT_ENOUGH_SPACE = -1; //no space available to copy content


    // Track origin constants
    int TRACK_FROM_ALBUM = 0;                           //track reference from album
    int TRACK_FROM_PLAYLIST = 1;                        //track reference from playlist
    int TRACK_FROM_FAVORITE_TRACKS = 2;                 //track reference from favorite tracks

    //interval to check the session is alive
    int INTERVAL_CHECK_ALIVE = 1000 * 60 * 2;

    //Network constants to check availability
    int NETWORK_NO_CONNECTION = 0;
    int NETWORK_WIFI_CONNECTION = 1;
    int NETWORK_MOBILE_CONNECTION = 2;

    // Bundle key for a ws request
    String BUNDLE_BASE_WS_URL = "BUNDLE_WS_URL";
    String BUNDLE_WS_PATH = "BUNDLE_WS_PATH";
    String BUNDLE_WS_TOKEN = "BUNDLE_WS_TOKEN";
    String BUNDLE_WS_PARAMS = "BUNDLE_WS_PARAMS";
    String BUNDLE_WS_METHOD = "BUNDLE_WS_METHOD";
    String BUNDLE_WS_CACHE = "BUNDLE_WS_CACHE";
    // Timeout for every volley requests
    int REQUEST_TIMEOUT = 15 * 1000;
    // Retry number for every volley requests
    int REQUEST_NB_RETRY = 0;

    /**
     * JSON field names of a reply; SwResult reads status, format and results.
     */
    String FIELD_WS_ERROR_CODE = "error_code";
    String FIELD_WS_ERROR_MESSAGE = "error_message";
    String FIELD_WS_ERROR_FULL_MESSAGE = "error_full_message";
    String FIELD_WS_ERROR_DETAILS = "error_details";
    String FIELD_WS_STATUS = "ws_status";
    String FIELD_WS_FORMAT = "ws_format";
    String FIELD_WS_RESULTS = "ws_results";

    // Download directory name
    String DOWNLOAD_FOLDER_NAME = "fr_selrarel_download_sdk";

    // Cover Download directory name
    String DOWNLOAD_COVERFOLDER_NAME = "fr_selrarel_download_cover_sdk";

    /**
     * States reported through SwPlayerOnStatusChanged.
     */
    enum PLAYER_STATUS {
        // Player state when no music playing
        PLAYER_STATE_NO_MUSIC,
        // Player state when music is loading
        PLAYER_STATE_LOADING_MUSIC,
        // Player state when music soon playing
        PLAYER_STATE_PREPARE,
        // Player state when music plays
        PLAYER_STATE_IS_PLAYING,
        // Player state when music was paused
        PLAYER_STATE_IS_PAUSED,
        // Player state when music was stopped
        PLAYER_STATE_IS_STOPPED,
        // Player state when music ended
        PLAYER_STATE_MUSIC_END,
        // Player state when seek done
        PLAYER_STATE_SEEK,
    }

    /**
     * Each constant holds either a code or a message, never both; the other getter returns 0 or
     * null.
     */
    enum PLAYER_ERROR {
        // Player error code when the file isn't available
        PLAYER_ERROR_CODE_FILE_NOT_AVAILABLE(-6000),
        // Player error message when the file isn't available
        PLAYER_ERROR_MSG_FILE_NOT_AVAILABLE("The track offline isn't available anymore to play it"),
        // Player error code when the stream request gives a Selrarel error
        PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_SELRAREL_ERROR_CODE(-6001),
        // Player error code when the stream request gives a Volley error
        PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_VOLLEY_ERROR_CODE(-6002),
        // Player error code when the stream result is in error
        PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_CODE(-6003),
        // Player error message when the stream result is null
        PLAYER_ERROR_CODE_WS_PLAY_AND_LOG_STAT_RESULT_ERROR_MSG(
                "Stream result null"), ;

        /**
         * Defaults seen by the getter that the chosen constructor does not set.
         */
        private int playerErrorCode = 0;
        private String playerErrorMsg = null;

        private PLAYER_ERROR(int value) {
            this.playerErrorCode = value;
        }

        public int getPlayerErrorCode() {
            return this.playerErrorCode;
        }

        private PLAYER_ERROR(String value) {
            this.playerErrorMsg = value;
        }

        public String getPlayerErrorMsg() {
            return this.playerErrorMsg;
        }
    }

    /**
     * Outcome of a download; every value but IDLE and SUCCESS is a failure cause.
     */
    enum DOWNLOAD_STATUS {
        //download is idle
        DOWNLOAD_IDLE,
        //download success
        DOWNLOAD_SUCCESS,
        //download fail caused by network lost
        DOWNLOAD_NETWORK_LOST,
        //download fail caused by not enough space on storage
        DOWNLOAD_STORAGE_NOT_ENOUGH_SPACE,
        //download fail caused by web service issue
        DOWNLOAD_WS_ERROR,
        //download fail caused by an I/O error
        DOWNLOAD_IO_ERROR,
        //download fail caused by a bad synchronization
        DOWNLOAD_BAD_SYNCHRONIZATION
    }
}
