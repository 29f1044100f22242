/*
 * Holds app-wide values in one static class: preference and intent-extra keys, service endpoints
 * and credentials, search and home list sizes, integer codes for messages, tabs and collections,
 * page addresses and analytics labels. Nothing here is computed; other code reads these fields
 * directly, so changing a string changes what is stored, sent or tracked under that name.
 */
package fr.ixrerel.application;

public class Constants
{
    public static String PREFERENCES_SO_MUSIC = "PREFERENCES_SO_MUSIC";
    /**
     * Preference key names; renaming one leaves values saved under the old key unreachable through
     * the new one.
     */
    public static final String PREFERENCE_USER_ID = "user_id";
    public static final String PREFERENCE_USER_BUDDY = "user_buddy";
    public static final String NETWORK_PREFERENCE_CELLULAR = "network_preference";
    /**
     * Intent extra keys; the sender and the activity reading the extra must use the same constant.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SUBTITLE = "extra_subtitle";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_MEDIA = "extra_media";
    public static final String EXTRA_MEDIA_ID = "extra_media_id";
    public static final String EXTRA_SEARCH_TEXT = "extra_search_text";
    public static final String EXTRA_SEARCH_TAB = "extra_search_tab";
    public static final String EXTRA_PLAYLIST_TAB = "extra_tab_favorite";
    public static final String IXREREL_API_URL = "https://auth.tunes.example/api";
    /**
     * Holds the same value as BASE_WEB_SERVICE_URL and, unlike the OAuth and API addresses,
     * carries no scheme prefix.
     */
    public static final String BASE_COVER_URL = "api.media-backend.example/ws/";

    public static final String BASE_WEB_SERVICE_URL = "api.media-backend.example/ws/";
    public static final String IXREREL_OAUTH_HOST = "https://auth.tunes.example/oauth/v2";
    /**
     * The token and user-info paths start with a slash and hold no host.
     */
    public static final String IXREREL_ACCESS_TOKEN_PATH = "/token";
    public static final String IXREREL_CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String IXREREL_CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public static final String IXREREL_USER_INFOS = "/me.json";
    /**
     * Per-category caps for automatic search results: up to 3 artists, 3 albums and 10 items.
     */
    public static final int AUTO_SEARCH_MAX_ARTISTS = 3;
    public static final int AUTO_SEARCH_MAX_ALBUMS = 3;
    public static final int AUTO_SEARCH_MAX_ITEMS = 10;

    // MESSAGES
    public static final int TRACK_CHANGE_MESSAGE = 0;
    /**
     * With TRACK_CHANGE_MESSAGE these codes run from 0 to 9 without gaps or repeats, so each value
     * names one event; a new code needs an unused value such as 10.
     */
    public static final int DRAG_CELL_OPENED_MESSAGE = 1;
    public static final int DELETE_TRACK_MESSAGE = 2;
    public static final int TRACK_PAUSED_MESSAGE = 3;
    public static final int TRACK_RESUME_MESSAGE = 4;
    public static final int TRACK_DOWNLOADING = 5;
    public static final int TRACK_DOWNLOADED = 6;
    public static final int TRACK_OFFLINE = 7;
    public static final int TRACK_NOT_OFFLINE = 8;
    public static final int PLAYLIST_DOWNLOAD_PROGRESS = 9;

    /**
     * Value 11 lies outside the 0 to 9 message range.
     */
    public static final int PLAYLIST_NEWS_ID = 11;

    // TABS
    public static final int TAB_FAVORITE = 0;
    /**
     * Tab indexes continue from TAB_FAVORITE at 0 up to 2.
     */
    public static final int TAB_AMBIANCE = 1;
    public static final int TAB_GENRE = 2;

    // COLLECTIONS
    public static final int COLLECTION_PLAYLIST_ID = 1;
    /**
     * Collection ids start at 1 with COLLECTION_PLAYLIST_ID, not at 0, and run up to 5.
     */
    public static final int COLLECTION_TOP_10_ID = 2;
    public static final int COLLECTION_GENRES = 3;
    public static final int COLLECTION_FAVORITES = 4;
    public static final int COLLECTION_AMBIANCES = 5;

    /**
     * Name suffixes for the big and small cover image variants; they hold no base address of their
     * own.
     */
    public static final String COVER_IMAGE_SUFFIX_BIG = "_audiocoverart_480x480";
    public static final String COVER_IMAGE_SUFFIX_SMALL = "_audiocoverart_90x90";

    public static final int PREV_TIME_LIMIT = 3000;

    /**
     * Negative sentinel meaning no cap on a count, distinct from every real count such as the home
     * sizes below.
     */
    public static final int NO_LIMIT = -1;
    /**
     * Item counts for the home selection, news and top sections: 3, 5 and 10.
     */
    public static final int HOME_SELECTION_COUNT = 3;
    public static final int HOME_NEWS_COUNT = 5;
    public static final int HOME_TOP_COUNT = 10;

    /****** URLs ******/
    public static final String DISCOVER_URL = "https://www.tunes.example/mob/offre";
    public static final String ASSURANCE_URL = "https://streaming.tunes.example/assurance_mp3";
    public static final String LEGAL_URL = "https://streaming.tunes.example/mentions_legales2015";
    public static final String FORGOT_PASSWORD_URL = "https://www.tunes.example/mot-de-passe-oublie/";
    public static final String REGISTER_URL = "https://www.tunes.example/premiere-connexion";

    // ANALYTICS
    public static final String ANALYTICS_HOME = "Accueil";
    public static final String ANALYTICS_MENU = "menu";
    public static final String ANALYTICS_MENU_SEARCH = "search";

    public static final String ANALYTICS_SEARCH = "Search";
    public static final String ANALYTICS_SEARCH_ALBUM = "album";
    public static final String ANALYTICS_SEARCH_ARTIST = "artiste";
    public static final String ANALYTICS_SEARCH_TITLE = "titre";

    public static final String ANALYTICS_PLAYER = "Player";
    public static final String ANALYTICS_PLAY = "listen_track";

    public static final String ANALYTICS_ARTIST = "Artiste";
    public static final String ANALYTICS_ALBUM = "Album";
    public static final String ANALYTICS_PLAYLIST_USER = "Playlist_perso";
    public static final String ANALYTICS_PLAYLIST_UMF = "Playlist_UMF";

    public static final String ANALYTICS_ASSURANCE = "Assurance";
    public static final String ANALYTICS_LEGAL = "Mentions";

    public static final String ANALYTICS_CONNECTION = "connexion";
    public static final String ANALYTICS_FORGOT = "connexion/ForgotPassword";
    /**
     * Same value as ANALYTICS_CONNECTION, so the two labels cannot be told apart in recorded data.
     */
    public static final String ANALYTICS_MENU_CONNECTION = "connexion";
    public static final String ANALYTICS_MENU_DISCONNECTION = "deconnexion";

    public static final String ANALYTICS_GLOBAL_USER = "User";
    /**
     * Values for the global user label, separating anonymous users from subscribers.
     */
    public static final String ANALYTICS_GLOBAL_USER_ANONYMOUS = "Anonymous";
    public static final String ANALYTICS_GLOBAL_USER_SUBSCRIBER = "Subscriber";

    public static final String ANALYTICS_PLAYLIST_ADD_PLAYLIST = "add_playlist";
    public static final String ANALYTICS_PLAYLIST_DELETE_PLAYLIST = "remove_playlist";
    public static final String ANALYTICS_PLAYLIST_ADD_TRACK = "add_song";
    public static final String ANALYTICS_PLAYLIST_DELETE_TRACK = "remove_song";

    public static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
