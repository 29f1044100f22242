/*
 * Serves the music web API from memory, for tests. The constructor loads a JSON catalog into
 * ordered maps, and call() routes each path to one handler that reads or changes that state and
 * returns a JSON envelope. Sessions come first: initsession creates a session, and every other
 * path except startsession needs a known sessionid, so a client must call initsession before
 * anything else. Handlers build answers through shared shape builders (track, album, artist,
 * playlist, buddy), and most list answers go through page(), which filters, sorts and slices them.
 * A few synchronized methods outside call() let the HTTP handler check stream keys, covers and
 * access tokens against the same state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Replacement for tests, not the real service: the endpoints of the music web API (/ws/...).
 * It answers from the catalog file plus what it keeps in memory: sessions, logged buddies,
 * users' playlists, favourites, followed buddies, access tokens of the sign-in stand-in, stream
 * keys and play statistics.
 * Every answer is HTTP 200 with the ws_status / ws_format / ws_results envelope; errors carry
 * error_code, error_message, error_full_message and error_details.
 */
class MusicApi {

    /**
     * owner_id that playlist() reports for a playlist whose ownerId is null; such playlists are
     * also reported with owner "EDITOR".
     */
    private static final String EDITOR_ID = "0";
    /** The kinds of objects a buddy can have as favourites. */
    private static final List<String> FAVORITE_KINDS = Arrays.asList("album", "playlist", "track", "artist");

    /**
     * Catalog artists keyed by artist_id; a LinkedHashMap keeps catalog order, which is the order
     * in which listing handlers return them before any sort.
     */
    private final Map<String, JsonObject> mArtists = new LinkedHashMap<>();
    /**
     * Catalog albums keyed by album_id, in catalog order; artist() and getArtistAlbums scan this
     * map in that order.
     */
    private final Map<String, JsonObject> mAlbums = new LinkedHashMap<>();
    /**
     * Catalog tracks keyed by track_id, in catalog order; albumTracks collects an album's tracks
     * in this order, so catalog order is the album order seen by clients.
     */
    private final Map<String, JsonObject> mTracks = new LinkedHashMap<>();
    /**
     * Catalog playlists plus those made by addPlaylist; a null ownerId marks an editor playlist,
     * which is how playlist(), hasCover and checkOwnPlaylist tell the two apart.
     */
    private final Map<String, Playlist> mPlaylists = new LinkedHashMap<>();
    /**
     * Collection id to the ids of its playlists, in catalog order; these ids are resolved through
     * mPlaylists when a collection is answered.
     */
    private final Map<String, List<String>> mCollections = new LinkedHashMap<>();
    /**
     * Collection id to its raw catalog object, read for its name and its optional "albums" array;
     * its keys are the same as in mCollections.
     */
    private final Map<String, JsonObject> mCollectionData = new LinkedHashMap<>();
    /**
     * Catalog genres keyed by genre_id; each needs an "albums" array, which getGenres reads.
     */
    private final Map<String, JsonObject> mGenres = new LinkedHashMap<>();
    /**
     * Catalog promos keyed by promo_id; getPromos reads destination and destination_id from each.
     */
    private final Map<String, JsonObject> mPromos = new LinkedHashMap<>();
    /**
     * Catalog artist lists keyed by artistlist_id; each needs an "artists" array of artist ids.
     */
    private final Map<String, JsonObject> mArtistLists = new LinkedHashMap<>();
    /**
     * Catalog users keyed by user_id; each user also carries buddy_id, email and password, which
     * the login and lookup methods compare.
     */
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    /** Buddy id to its favourites: kind ("album", "playlist", "track", "artist") to ids, in the order added. */
    private final Map<String, Map<String, List<String>>> mFavorites = new HashMap<>();
    /** Buddy id to the buddies it follows (its tribe). */
    private final Map<String, List<String>> mFollowees = new HashMap<>();
    /**
     * Session id to its state; initSession adds entries and logout keeps the entry, clearing only
     * its buddy.
     */
    private final Map<String, Session> mSessions = new HashMap<>();
    /** Buddy id to the session it last logged in on: a buddy is active on one session at a time. */
    private final Map<String, String> mBuddySessions = new HashMap<>();
    /**
     * Access token to user_id; issueAccessToken adds tokens and userForAccessToken reads them.
     */
    private final Map<String, String> mAccessTokens = new HashMap<>();
    /**
     * Stream key to the track it was made for; each streamUrl call adds a new key and canStream
     * checks against it.
     */
    private final Map<String, String> mStreamKeys = new HashMap<>();
    /**
     * Stat log id to its entry; ids come from mNextId, the same counter as new playlists, so a log
     * and a playlist made here never share an id.
     */
    private final Map<String, StatLog> mLogs = new HashMap<>();
    /**
     * Track id to plays counted in memory: insertStats adds one per play and logRawOfflineStats
     * adds each entry's hit; track() reports it as hit_streaming_total.
     */
    private final Map<String, Integer> mStreamHits = new HashMap<>();
    /**
     * Track id to downloads counted by download(); track() reports it as hit_download_total.
     */
    private final Map<String, Integer> mDownloadHits = new HashMap<>();
    /**
     * Source of the random bytes behind session ids, random strings, buddy checks, stream keys and
     * access tokens.
     */
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Format of creation_date, last_update and subscription dates; SimpleDateFormat keeps state
     * between calls, and here it is only reached from synchronized methods.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Next id for new playlists and stat logs, shared by both: a first addPlaylist gives "9001"
     * and a newLog after it gives "9002".
     */
    private int mNextId = 9001;

    /**
     * State of one client session; buddyId is set by a login and cleared by logout, while
     * buddyCheck stays "anonymous" until a login replaces it with random hex.
     */
    private static class Session {
        String randomString;
        String timestamp;
        boolean started;
        String buddyId;
        String buddyCheck = "anonymous";
    }

    /**
     * A playlist as kept in memory; tracks holds track ids in play order and may hold one id more
     * than once, since addTrack and the import methods do not check for duplicates.
     */
    private static class Playlist {
        String id;
        String name;
        String model;
        String ownerId;
        String creationDate;
        String lastUpdate;
        List<String> tracks = new ArrayList<>();
    }

    /**
     * One statistics entry; start and end are Unix seconds, and end 0 means the entry is still
     * open for closeLog.
     */
    private static class StatLog {
        String id;
        String kind;
        String objectId;
        String buddyId;
        long start;
        long end;
    }

    /**
     * Each of the keys artists, albums, tracks, playlists, collections, genres, promos,
     * artistlists and users must name an array; Gson gives null for a missing key and the for-each
     * then throws NullPointerException.
     */
    MusicApi(String pCatalog) {
        JsonObject lCatalog = JsonParser.parseString(pCatalog).getAsJsonObject();
        for (JsonElement e : lCatalog.getAsJsonArray("artists")) {
            // An artist_id seen twice keeps the later object; the same holds for the other maps
            // filled below.
            mArtists.put(str(e.getAsJsonObject(), "artist_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("albums")) {
            mAlbums.put(str(e.getAsJsonObject(), "album_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("tracks")) {
            mTracks.put(str(e.getAsJsonObject(), "track_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("playlists")) {
            JsonObject o = e.getAsJsonObject();
            Playlist lPlaylist = new Playlist();
            lPlaylist.id = str(o, "playlist_id");
            lPlaylist.name = str(o, "name");
            // A catalog playlist without a model is treated as "PLAYLIST".
            lPlaylist.model = o.has("model") ? str(o, "model") : "PLAYLIST";
            // A missing or JSON-null owner_id gives a null ownerId through str(), making this an
            // editor playlist.
            lPlaylist.ownerId = str(o, "owner_id");
            lPlaylist.creationDate = str(o, "creation_date");
            // A catalog playlist has not changed since creation, so its last update starts as its
            // creation date.
            lPlaylist.lastUpdate = lPlaylist.creationDate;
            for (JsonElement t : o.getAsJsonArray("tracks")) {
                lPlaylist.tracks.add(t.getAsString());
            }
            mPlaylists.put(lPlaylist.id, lPlaylist);
        }
        for (JsonElement e : lCatalog.getAsJsonArray("collections")) {
            List<String> lIds = new ArrayList<>();
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("playlists")) {
                lIds.add(p.getAsString());
            }
            // The same collection id keys both maps: mCollections holds the playlist ids,
            // mCollectionData the whole object for its name and albums.
            mCollections.put(str(e.getAsJsonObject(), "collection_id"), lIds);
            mCollectionData.put(str(e.getAsJsonObject(), "collection_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("genres")) {
            mGenres.put(str(e.getAsJsonObject(), "genre_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("promos")) {
            mPromos.put(str(e.getAsJsonObject(), "promo_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("artistlists")) {
            mArtistLists.put(str(e.getAsJsonObject(), "artistlist_id"), e.getAsJsonObject());
        }
        for (JsonElement e : lCatalog.getAsJsonArray("users")) {
            mUsers.put(str(e.getAsJsonObject(), "user_id"), e.getAsJsonObject());
        }
    }

    /** Answers one web-service call; pPath is relative to /ws/, e.g. "album/getalbums.php". */
    synchronized JsonObject call(String pPath, Map<String, String> q) {
        // A RuntimeException thrown by any handler, such as a bad number, a missing catalog entry
        // or an unknown criterion type, is turned into a 5001 "Bad request" answer instead of
        // escaping the call.
        try {
            // These two paths come before the session check, as they are how a client gets and
            // starts a session id.
            if (pPath.equals("security/initsession.php")) {
                return initSession(q);
            }
            if (pPath.equals("security/startsession.php")) {
                return startSession(q);
            }
            // A missing sessionid, or one initSession never issued, leaves s null.
            Session s = q.get("sessionid") == null ? null : mSessions.get(q.get("sessionid"));
            // Code 5021 is answered for every path but the two above when the session is unknown.
            if (s == null) {
                return error(5021, "Invalid session", "The session id is missing or unknown");
            }
            // The buddy has logged in on another session since (another device): only logging in
            // again or out is served here.
            if (s.buddyId != null && !q.get("sessionid").equals(mBuddySessions.get(s.buddyId))
                    && !pPath.endsWith("/login.php") && !pPath.equals("security/logout.php")) {
                // Example: a buddy logs in on session A, then on session B, so mBuddySessions maps
                // the buddy to B; on A, checkalive now answers 5111, album/getalbums 5112, while
                // login and logout on A are still served.
                return pPath.equals("security/checkalive.php")
                        ? error(5111, "Session taken by another device", "Buddy " + s.buddyId + " has logged in elsewhere")
                        : error(5112, "Not the current active session", "Buddy " + s.buddyId + " has logged in elsewhere");
            }
            // Paths are matched exactly; a few pairs (project/ and offline/downloadfortethering,
            // project/ and buddy/getsubscriptions) share one handler.
            switch (pPath) {
                case "project/login.php":
                    return login(s, q);
                case "security/login.php":
                    return loginWithPassword(s, q);
                case "security/logout.php":
                    return logout(s, q);
                case "security/checkalive.php":
                    return checkAlive(s, q);
                case "album/getalbums.php":
                    return getAlbums(s, q);
                case "artist/getartists.php":
                    return getArtists(s, q);
                case "track/gettracks.php":
                    return getTracks(s, q);
                case "collection/getplaylists.php":
                    return getCollectionPlaylists(s, q);
                case "playlist/getplaylists.php":
                    return getPlaylists(s, q);
                case "extra/searchonmultipleobjects.php":
                    return search(s, q);
                case "playlist/addplaylists.php":
                    return addPlaylist(s, q);
                case "playlist/deleteplaylists.php":
                    return deletePlaylist(s, q);
                case "playlist/addtracks.php":
                    return addTrack(s, q);
                case "playlist/deletetracks.php":
                    return deleteTrack(s, q);
                case "playlist/importalbum.php":
                    return importAlbum(s, q);
                case "project/playandlogstats.php":
                    return playAndLogStats(s, q);
                case "statistics/logstats.php":
                    return logStats(s, q);
                case "statistics/updatestats.php":
                    return updateStats(q);
                case "statistics/lograwofflinestats.php":
                    return logRawOfflineStats(q);
                // Both paths give the same answer from download().
                case "project/downloadfortethering.php":
                case "offline/downloadfortethering.php":
                    return download(s, q);
                case "project/addalbumtofavorites.php":
                    return addToFavorites(s, q, "album");
                case "project/addplaylisttofavorites.php":
                    return addToFavorites(s, q, "playlist");
                case "project/addtracktofavorites.php":
                    return addToFavorites(s, q, "track");
                case "project/deletetrackfromfavorites.php":
                    return deleteTrackFromFavorites(s, q);
                case "buddy/getfavorites.php":
                    return getFavorites(s, q);
                case "buddy/addfavorites.php":
                    return changeFavorite(s, q, true);
                case "buddy/deletefavorites.php":
                    return changeFavorite(s, q, false);
                case "album/isfavorite.php":
                    return isFavorite(q, "album");
                case "artist/isfavorite.php":
                    return isFavorite(q, "artist");
                case "playlist/isfavorite.php":
                    return isFavorite(q, "playlist");
                case "project/getsubscriptions.php":
                case "buddy/getsubscriptions.php":
                    return getSubscriptions(q);
                case "buddy/getbuddies.php":
                    return getBuddies(q);
                case "buddy/getfollowees.php":
                    return getFollowees(q);
                case "buddy/addtribes.php":
                    return changeFollowee(s, q, true);
                case "buddy/removetribes.php":
                    return changeFollowee(s, q, false);
                case "buddy/getplaylists.php":
                    return getBuddyPlaylists(s, q);
                case "artist/gettracks.php":
                    return getArtistTracks(s, q);
                case "artist/getalbums.php":
                    return getArtistAlbums(s, q, false);
                case "artist/getfeaturingalbums.php":
                    return getArtistAlbums(s, q, true);
                case "artist/getsimilarartists.php":
                    return getSimilarArtists(s, q);
                case "artistlist/getartistlists.php":
                    return getArtistLists(s, q);
                case "collection/getcollections.php":
                    return getCollections(s, q);
                case "collection/getalbum.php":
                    return getCollectionAlbums(s, q);
                case "extra/getgenres.php":
                    return getGenres(s, q);
                case "extra/getpromos.php":
                    return getPromos(s, q);
                case "track/getalbums.php":
                    return getTrackAlbums(s, q);
                case "track/gettoptracks.php":
                    return getTopTracks(s, q);
                case "smartradio/getartist.php":
                    return getSmartradio(s, q);
                case "playlist/importplaylist.php":
                    return importPlaylist(s, q);
                case "playlist/updatetrackposition.php":
                    return updateTrackPosition(s, q);
                // A path not listed gets 5001 with the path in error_details.
                default:
                    return error(5001, "Unknown web service", pPath + " is not served");
            }
        } catch (RuntimeException e) {
            // toString gives the exception's class name and message, so error_details tells what
            // failed.
            return error(5001, "Bad request", e.toString());
        }
    }

    // region session and buddy

    private JsonObject initSession(Map<String, String> q) {
        // Only the presence of developerid is checked; its value is not kept.
        if (empty(q.get("developerid"))) {
            return error(5001, "Missing parameter", "developerid is required");
        }
        Session lSession = new Session();
        // hex(8) gives 16 hex characters; the session id below is hex(12), 24 characters.
        lSession.randomString = hex(8);
        // Seconds since the epoch, sent back as text.
        lSession.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String lId = hex(12);
        mSessions.put(lId, lSession);
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", lSession.timestamp);
        o.addProperty("sessionid", lId);
        o.addProperty("randomstring", lSession.randomString);
        return success("object", o);
    }

    private JsonObject startSession(Map<String, String> q) {
        // Looked up by hand because call() routes this path before its own session lookup.
        Session lSession = q.get("sessionid") == null ? null : mSessions.get(q.get("sessionid"));
        // Never 5022/5112 here: the client would rebuild the session in a loop.
        if (lSession == null) {
            return error(5001, "Unknown session", "Call initsession first");
        }
        // Only the presence of sessionkey is checked; its value is not read further.
        if (empty(q.get("sessionkey"))) {
            return error(5001, "Missing parameter", "sessionkey is required");
        }
        // buddy_check is "anonymous" on a new session, or the current check of a buddy already
        // logged in on it.
        lSession.started = true;
        JsonObject o = new JsonObject();
        o.addProperty("buddy_check", lSession.buddyCheck);
        return success("object", o);
    }

    /**
     * project/login.php: the login parameter matches a user's user_id exactly or its e-mail
     * ignoring case; no password is read.
     */
    private JsonObject login(Session s, Map<String, String> q) {
        JsonObject lUser = null;
        for (JsonObject u : mUsers.values()) {
            // The loop does not stop at a match, so when several users match, the last in catalog
            // order is the one logged in.
            if (str(u, "user_id").equals(q.get("login")) || str(u, "email").equalsIgnoreCase(String.valueOf(q.get("login")))) {
                lUser = u;
            }
        }
        return logIn(s, lUser, q);
    }

    /** security/login.php: the catalog user's e-mail and password. */
    private JsonObject loginWithPassword(Session s, Map<String, String> q) {
        JsonObject lUser = null;
        for (JsonObject u : mUsers.values()) {
            // E-mail ignoring case and password exactly; as above, the last matching user wins.
            if (str(u, "email").equalsIgnoreCase(String.valueOf(q.get("login"))) && str(u, "password").equals(q.get("password"))) {
                lUser = u;
            }
        }
        return logIn(s, lUser, q);
    }

    /**
     * Shared end of both logins: binds the user's buddy to the session and answers a one-element
     * array with the buddy's own data.
     */
    private JsonObject logIn(Session s, JsonObject lUser, Map<String, String> q) {
        if (lUser == null) {
            // Unknown login or wrong password both give 3101, with the given login in the details.
            return error(3101, "This user does not exist", "No user with login " + q.get("login"));
        }
        s.buddyId = str(lUser, "buddy_id");
        // Each login gets a new 16-character check, replacing "anonymous" or an older one.
        s.buddyCheck = hex(8);
        // Records this session as the buddy's active one, so any older session of the same buddy
        // starts getting 5111 or 5112 from call().
        mBuddySessions.put(s.buddyId, q.get("sessionid"));
        return array(Collections.singletonList(buddy(lUser, s, q)));
    }

    /** A buddy; the session's own data (buddy_check, last_session_id) only when s is its session. */
    private JsonObject buddy(JsonObject pUser, Session s, Map<String, String> q) {
        String lBuddyId = str(pUser, "buddy_id");
        // A null subscription means subscription "FREE" and an empty active_subscription array.
        JsonObject lSubscription = subscription(lBuddyId);
        JsonObject o = new JsonObject();
        o.addProperty("buddy_id", lBuddyId);
        o.addProperty("login", str(pUser, "user_id"));
        o.addProperty("pseudo", str(pUser, "pseudo"));
        o.addProperty("first_name", str(pUser, "first_name"));
        o.addProperty("last_name", str(pUser, "last_name"));
        // s is null from getBuddies and getFollowees, so e-mail, buddy check and last session id
        // are left out there.
        if (s != null) {
            o.addProperty("email", str(pUser, "email"));
            o.addProperty("buddy_check", s.buddyCheck);
            o.addProperty("last_session_id", q.get("sessionid"));
        }
        o.addProperty("subscription", lSubscription == null ? "FREE" : "PREMIUM");
        // Counts the buddy's playlists in mPlaylists at call time, including those made by
        // addPlaylist; editor playlists have a null owner and never count.
        int lCount = 0;
        for (Playlist p : mPlaylists.values()) {
            if (lBuddyId.equals(p.ownerId)) {
                lCount++;
            }
        }
        o.addProperty("nb_playlists", String.valueOf(lCount));
        // followees() stores an empty list for a buddy seen for the first time.
        o.addProperty("nb_friends", String.valueOf(followees(lBuddyId).size()));
        JsonArray lSubscriptions = new JsonArray();
        if (lSubscription != null) {
            lSubscriptions.add(lSubscription);
        }
        o.add("active_subscription", lSubscriptions);
        return o;
    }

    /** The buddy's running subscription, or null for an unpaid buddy. */
    private JsonObject subscription(String pBuddyId) {
        // The value is read as epoch milliseconds, as date() and the 30-day end below take it.
        Long lSince = StubServer.subscribers().get(pBuddyId);
        if (lSince == null) {
            return null;
        }
        JsonObject lSub = new JsonObject();
        // The buddy id with "01" appended, e.g. buddy "42" gives "4201".
        lSub.addProperty("subscription_id", pBuddyId + "01");
        lSub.addProperty("buddy_id", pBuddyId);
        lSub.addProperty("name", "PREMIUM");
        lSub.addProperty("active", "YES");
        lSub.addProperty("unlimited", "YES");
        lSub.addProperty("periodicity", "MONTHLY");
        lSub.addProperty("start", date(lSince));
        // 30L makes the sum long: 30 * 24 * 3600 * 1000 is 2,592,000,000, more than
        // Integer.MAX_VALUE (2,147,483,647), so int arithmetic would wrap.
        lSub.addProperty("end", date(lSince + 30L * 24 * 3600 * 1000));
        return lSub;
    }

    /**
     * Answers for any known buddy, logged in or not, as a page of zero or one subscription; with
     * none, page() answers the null result.
     */
    private JsonObject getSubscriptions(Map<String, String> q) {
        if (userOfBuddy(q.get("buddy_id")) == null) {
            return notFound("buddy", q.get("buddy_id"));
        }
        JsonObject lSubscription = subscription(q.get("buddy_id"));
        return page(lSubscription == null ? Collections.emptyList() : Collections.singletonList(lSubscription), q);
    }

    /**
     * Linear scan of the users; a null buddy id matches none and gives null.
     */
    private JsonObject userOfBuddy(String pBuddyId) {
        for (JsonObject u : mUsers.values()) {
            if (str(u, "buddy_id").equals(pBuddyId)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Every catalog user without session data; criteria, sort and paging apply through page().
     */
    private JsonObject getBuddies(Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject u : mUsers.values()) {
            lItems.add(buddy(u, null, q));
        }
        return page(lItems, q);
    }

    /**
     * The returned list is the stored one, created empty on first use, so callers that add or
     * remove change the buddy's tribe.
     */
    private List<String> followees(String pBuddyId) {
        return mFollowees.computeIfAbsent(pBuddyId, k -> new ArrayList<>());
    }

    private JsonObject getFollowees(Map<String, String> q) {
        if (userOfBuddy(q.get("buddy_id")) == null) {
            return notFound("buddy", q.get("buddy_id"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (String lId : followees(q.get("buddy_id"))) {
            // changeFollowee only adds buddies known to userOfBuddy, so the lookup here finds each
            // id.
            lItems.add(buddy(userOfBuddy(lId), null, q));
        }
        return page(lItems, q);
    }

    /** addtribes answers a boolean, removetribes an integer (1 removed, 0 not followed), as the SDK parses them. */
    private JsonObject changeFollowee(Session s, Map<String, String> q, boolean pAdd) {
        // Only the logged buddy can change its own tribe: buddy_id must equal the session's buddy.
        JsonObject lError = checkOwnBuddy(s, q.get("buddy_id"));
        if (lError != null) {
            return lError;
        }
        String lTribe = q.get("tribe_id");
        // The null and unknown checks run first, so a missing tribe_id gives notFound before
        // lTribe.equals could throw; following oneself is refused the same way.
        if (userOfBuddy(lTribe) == null || lTribe.equals(s.buddyId)) {
            return notFound("buddy", lTribe);
        }
        List<String> lFollowees = followees(s.buddyId);
        if (pAdd) {
            // A buddy is followed at most once; adding one already followed still answers true.
            if (!lFollowees.contains(lTribe)) {
                lFollowees.add(lTribe);
            }
            return success("boolean", new JsonPrimitive(true));
        }
        // List.remove(Object) drops the first occurrence, and since adds never duplicate, that is
        // the only one.
        return success("integer", new JsonPrimitive(lFollowees.remove(lTribe) ? 1 : 0));
    }

    /**
     * Returns null when the session's buddy is pBuddyId, else the error to answer; a session with
     * no buddy fails too.
     */
    private JsonObject checkOwnBuddy(Session s, String pBuddyId) {
        if (s.buddyId == null || !s.buddyId.equals(pBuddyId)) {
            return error(5001, "Not allowed", "Buddy " + pBuddyId + " is not logged in on this session");
        }
        return null;
    }

    private JsonObject logout(Session s, Map<String, String> q) {
        // With no buddy logged in, logout succeeds for any buddy_id; call() lets this path through
        // even on a session taken by another device.
        if (s.buddyId != null && !s.buddyId.equals(q.get("buddy_id"))) {
            return error(5001, "Not logged in", "Buddy " + q.get("buddy_id") + " is not logged in on this session");
        }
        // mBuddySessions keeps its entry, so this session stays the buddy's active one until the
        // buddy logs in elsewhere.
        s.buddyId = null;
        s.buddyCheck = "anonymous";
        return success("boolean", new JsonPrimitive(true));
    }

    private JsonObject checkAlive(Session s, Map<String, String> q) {
        // Fails when no buddy is logged in here or buddy_id names another buddy.
        if (s.buddyId == null || !s.buddyId.equals(q.get("buddy_id"))) {
            // 5020 stops the client's check-alive loop without rebuilding the session.
            return error(5020, "Session timeout", "Buddy " + q.get("buddy_id") + " is not logged in on this session");
        }
        return success("boolean", new JsonPrimitive(true));
    }

    /**
     * A subscriber is a logged buddy present in StubServer.subscribers(); this decides streaming
     * and download rights in track(), search and the play and download paths.
     */
    private boolean subscriber(Session s) {
        return s.buddyId != null && StubServer.subscribers().containsKey(s.buddyId);
    }

    // endregion

    // region favourites

    /** The buddy's favourites of one kind; empty (and not kept) for no buddy. */
    private List<String> favorites(String pBuddyId, String pKind) {
        // With no buddy, a new list is returned and not stored, so adding to it is lost and
        // lookups find nothing.
        if (pBuddyId == null) {
            return new ArrayList<>();
        }
        // Both levels are created and stored on first use, so the returned list is the live one
        // callers change.
        return mFavorites.computeIfAbsent(pBuddyId, k -> new HashMap<>()).computeIfAbsent(pKind, k -> new ArrayList<>());
    }

    private boolean exists(String pKind, String pId) {
        // Any kind other than album, playlist or track is looked up as an artist.
        switch (pKind) {
            case "album":
                return mAlbums.containsKey(pId);
            case "playlist":
                return mPlaylists.containsKey(pId);
            case "track":
                return mTracks.containsKey(pId);
            default:
                return mArtists.containsKey(pId);
        }
    }

    /**
     * project/add…tofavorites.php: the object becomes a favourite and its tracks favourite tracks;
     * the answer counts the tracks newly added and the object's tracks.
     */
    private JsonObject addToFavorites(Session s, Map<String, String> q, String pKind) {
        JsonObject lError = checkOwnBuddy(s, q.get("buddy_id"));
        if (lError != null) {
            return lError;
        }
        // The parameter name follows the kind, e.g. "album_id" for albums.
        String lId = q.get(pKind + "_id");
        if (!exists(pKind, lId)) {
            return notFound(pKind, lId);
        }
        // For a playlist this is the stored list; it is only read below, not changed.
        List<String> lTracks = pKind.equals("track") ? Collections.singletonList(lId)
                : pKind.equals("album") ? albumTracks(lId) : mPlaylists.get(lId).tracks;
        // A track is counted by the loop below, its kind's favourites being the favourite tracks
        if (!pKind.equals("track") && !favorites(s.buddyId, pKind).contains(lId)) {
            // The object is added once; a second add leaves a single entry.
            favorites(s.buddyId, pKind).add(lId);
        }
        // Example: an album of 3 tracks, 1 already a favourite, gives nb_added_tracks 2,
        // nb_object_tracks 3 and ADDED; asked again it gives 0, 3 and ALREADY_ADDED.
        int lAdded = 0;
        for (String lTrackId : lTracks) {
            if (!favorites(s.buddyId, "track").contains(lTrackId)) {
                favorites(s.buddyId, "track").add(lTrackId);
                lAdded++;
            }
        }
        return success("object", favoriteStatus(true, lAdded, lTracks.size(), lAdded > 0 ? "ADDED" : "ALREADY_ADDED"));
    }

    private JsonObject deleteTrackFromFavorites(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnBuddy(s, q.get("buddy_id"));
        if (lError != null) {
            return lError;
        }
        // Only favourite tracks are removed here; a track that was not one gives 5001.
        if (!favorites(s.buddyId, "track").remove(q.get("track_id"))) {
            return error(5001, "Not a favourite", "Track " + q.get("track_id") + " is not among the favourites");
        }
        // Reports 0 tracks added and 1 object track for every successful delete.
        return success("object", favoriteStatus(true, 0, 1, "DELETED"));
    }

    private static JsonObject favoriteStatus(boolean pStatus, int pAdded, int pObjectTracks, String pAddedStatus) {
        JsonObject o = new JsonObject();
        o.addProperty("status", pStatus);
        o.addProperty("nb_added_tracks", pAdded);
        o.addProperty("nb_object_tracks", pObjectTracks);
        o.addProperty("added_status", pAddedStatus);
        return o;
    }

    /** The favourites of one kind; no favourite track is answered as the integer 0, which the SDK reads as an empty list. */
    private JsonObject getFavorites(Session s, Map<String, String> q) {
        String lKind = q.get("object");
        // Any known buddy's favourites can be read, logged in or not; the session only decides the
        // rights and is_favorite flags in the shapes.
        if (userOfBuddy(q.get("buddy_id")) == null) {
            return notFound("buddy", q.get("buddy_id"));
        }
        // Checked after the buddy, so an unknown buddy gives notFound even with a bad object kind.
        if (!FAVORITE_KINDS.contains(lKind)) {
            return error(5001, "Bad parameter", "object " + lKind + " is unknown");
        }
        List<JsonObject> lItems = new ArrayList<>();
        // Reading stores an empty list for this buddy and kind if it had none.
        for (String lId : favorites(q.get("buddy_id"), lKind)) {
            switch (lKind) {
                case "album":
                    lItems.add(album(lId, s, q, true));
                    break;
                case "playlist":
                    lItems.add(playlist(mPlaylists.get(lId), s, q));
                    break;
                case "track":
                    JsonObject t = track(lId, s);
                    // The position in the favourites (track_favorite.position), not in the album.
                    t.addProperty("position", String.valueOf(lItems.size() + 1));
                    lItems.add(t);
                    break;
                default:
                    lItems.add(artist(lId, s, q));
                    break;
            }
        }
        // Only tracks get the integer 0; other kinds with no favourite go through page() and its
        // null result.
        if (lKind.equals("track") && lItems.isEmpty()) {
            return success("integer", new JsonPrimitive(0));
        }
        // page() may filter or sort afterwards, but each track keeps the position set above, e.g.
        // a favourite sorted last can still carry position 1.
        return page(lItems, q);
    }

    /** buddy/addfavorites.php and deletefavorites.php: the kind is the "…_id" parameter given; 1 when changed, else 0. */
    private JsonObject changeFavorite(Session s, Map<String, String> q, boolean pAdd) {
        JsonObject lError = checkOwnBuddy(s, q.get("buddy_id"));
        if (lError != null) {
            return lError;
        }
        // Kinds are tried in FAVORITE_KINDS order and the first parameter present decides: with
        // both album_id and track_id, only the album is changed.
        for (String lKind : FAVORITE_KINDS) {
            String lId = q.get(lKind + "_id");
            if (lId == null) {
                continue;
            }
            if (!exists(lKind, lId)) {
                return notFound(lKind, lId);
            }
            List<String> lFavorites = favorites(s.buddyId, lKind);
            // For an add, && skips add() when the id is already there, so an id is stored at most
            // once; for a delete, remove drops the first occurrence.
            boolean lChanged = pAdd ? !lFavorites.contains(lId) && lFavorites.add(lId) : lFavorites.remove(lId);
            return success("integer", new JsonPrimitive(lChanged ? 1 : 0));
        }
        return error(5001, "Missing parameter", "album_id, playlist_id, track_id or artist_id is required");
    }

    private JsonObject isFavorite(Map<String, String> q, String pKind) {
        // No login is needed; a missing buddy_id or id reads as not a favourite.
        return success("boolean", new JsonPrimitive(favorites(q.get("buddy_id"), pKind).contains(q.get(pKind + "_id"))));
    }

    // endregion

    // region catalog lookups

    private JsonObject getAlbums(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        // containsKey on the query, so an album_id present but empty is looked up and gives
        // notFound rather than the full list.
        if (q.containsKey("album_id")) {
            if (!mAlbums.containsKey(q.get("album_id"))) {
                return notFound("album", q.get("album_id"));
            }
            // Built with pBonus true, so bonus_track parameters add the album's tracks.
            lItems.add(album(q.get("album_id"), s, q, true));
        } else {
            for (String lId : mAlbums.keySet()) {
                lItems.add(album(lId, s, q, true));
            }
        }
        return page(lItems, q);
    }

    private JsonObject getArtists(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        // Same rule as albums: a given artist_id must exist, else all artists are listed.
        if (q.containsKey("artist_id")) {
            if (!mArtists.containsKey(q.get("artist_id"))) {
                return notFound("artist", q.get("artist_id"));
            }
            lItems.add(artist(q.get("artist_id"), s, q));
        } else {
            for (String lId : mArtists.keySet()) {
                lItems.add(artist(lId, s, q));
            }
        }
        return page(lItems, q);
    }

    private JsonObject getTracks(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        // A given track_id must exist; without one, every catalog track is built and then paged.
        if (q.containsKey("track_id")) {
            if (!mTracks.containsKey(q.get("track_id"))) {
                return notFound("track", q.get("track_id"));
            }
            lItems.add(track(q.get("track_id"), s));
        } else {
            for (String lId : mTracks.keySet()) {
                lItems.add(track(lId, s));
            }
        }
        return page(lItems, q);
    }

    private JsonObject getCollectionPlaylists(Session s, Map<String, String> q) {
        List<String> lIds = new ArrayList<>();
        if (q.containsKey("collection_id")) {
            if (!mCollections.containsKey(q.get("collection_id"))) {
                return notFound("collection", q.get("collection_id"));
            }
            lIds.addAll(mCollections.get(q.get("collection_id")));
        } else {
            // Without a collection_id, the playlists of all collections are joined, so a playlist
            // in two collections appears twice.
            for (List<String> c : mCollections.values()) {
                lIds.addAll(c);
            }
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (String lId : lIds) {
            lItems.add(playlist(mPlaylists.get(lId), s, q));
        }
        return page(lItems, q);
    }

    private JsonObject getPlaylists(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        if (q.containsKey("playlist_id")) {
            if (!mPlaylists.containsKey(q.get("playlist_id"))) {
                return notFound("playlist", q.get("playlist_id"));
            }
            lItems.add(playlist(mPlaylists.get(q.get("playlist_id")), s, q));
        } else {
            // Lists editor and users' playlists alike.
            for (Playlist p : mPlaylists.values()) {
                lItems.add(playlist(p, s, q));
            }
        }
        return page(lItems, q);
    }

    /** The artist of a track: its own, else its album's. */
    private String trackArtist(JsonObject t) {
        // A track's own artist_id wins over its album's, e.g. a guest artist on another artist's
        // album.
        return t.has("artist_id") ? str(t, "artist_id") : str(mAlbums.get(str(t, "album_id")), "artist_id");
    }

    private JsonObject getArtistTracks(Session s, Map<String, String> q) {
        if (!mArtists.containsKey(q.get("artist_id"))) {
            return notFound("artist", q.get("artist_id"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject t : mTracks.values()) {
            // Uses the track's artist, so a guest track counts for the guest, not for the album's
            // artist.
            if (q.get("artist_id").equals(trackArtist(t))) {
                lItems.add(track(str(t, "track_id"), s));
            }
        }
        return page(lItems, q);
    }

    /** The artist's own albums, or (pFeaturing) the other artists' albums with one of its tracks. */
    private JsonObject getArtistAlbums(Session s, Map<String, String> q, boolean pFeaturing) {
        String lArtistId = q.get("artist_id");
        if (!mArtists.containsKey(lArtistId)) {
            return notFound("artist", lArtistId);
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (String lAlbumId : mAlbums.keySet()) {
            // An album is the artist's own when the album's artist_id is that artist.
            boolean lOwn = lArtistId.equals(str(mAlbums.get(lAlbumId), "artist_id"));
            boolean lFeatured = false;
            // Featured when any of the album's tracks resolves to the artist through trackArtist.
            for (String lTrackId : albumTracks(lAlbumId)) {
                lFeatured |= lArtistId.equals(trackArtist(mTracks.get(lTrackId)));
            }
            // Example: artist A, and an album of B with one track whose artist_id is A; the
            // featuring list has B's album, the plain list only A's own albums.
            if (pFeaturing ? !lOwn && lFeatured : lOwn) {
                lItems.add(album(lAlbumId, s, q, true));
            }
        }
        return page(lItems, q);
    }

    /** The parameter is "artistid" here, as the SDK sends it. */
    private JsonObject getSimilarArtists(Session s, Map<String, String> q) {
        if (!mArtists.containsKey(q.get("artistid"))) {
            return notFound("artist", q.get("artistid"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        // The artist's "similar" array is read as is; an artist without one makes this loop throw,
        // which call() answers as 5001 Bad request.
        for (JsonElement e : mArtists.get(q.get("artistid")).getAsJsonArray("similar")) {
            lItems.add(artist(e.getAsString(), s, q));
        }
        return page(lItems, q);
    }

    private JsonObject getArtistLists(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject l : mArtistLists.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("artistlist_id", str(l, "artistlist_id"));
            o.addProperty("name", str(l, "name"));
            JsonArray lArtists = new JsonArray();
            for (JsonElement e : l.getAsJsonArray("artists")) {
                // Each artist honours bonus_album and bonus_favorite from the same query.
                lArtists.add(artist(e.getAsString(), s, q));
            }
            o.add("bonus_artist", lArtists);
            lItems.add(o);
        }
        // Criteria and sort here see the list objects, so only their own fields (artistlist_id,
        // name) can be matched.
        return page(lItems, q);
    }

    /** Collections (one with collection_id) with their playlists and albums. */
    private JsonObject getCollections(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject c : mCollectionData.values()) {
            String lId = str(c, "collection_id");
            // An unknown collection_id matches nothing, so page() gives the null result instead of
            // notFound.
            if (q.containsKey("collection_id") && !q.get("collection_id").equals(lId)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("collection_id", lId);
            o.addProperty("name", str(c, "name"));
            JsonArray lPlaylists = new JsonArray();
            for (String lPlaylistId : mCollections.get(lId)) {
                lPlaylists.add(playlist(mPlaylists.get(lPlaylistId), s, q));
            }
            o.add("bonus_playlist", lPlaylists);
            JsonArray lAlbums = new JsonArray();
            for (String lAlbumId : collectionAlbums(lId)) {
                // Albums are built with pBonus true, so bonus_track applies to them.
                lAlbums.add(album(lAlbumId, s, q, true));
            }
            o.add("bonus_album", lAlbums);
            lItems.add(o);
        }
        return page(lItems, q);
    }

    private List<String> collectionAlbums(String pCollectionId) {
        List<String> lIds = new ArrayList<>();
        // "albums" is optional on a collection; without it the collection has no albums.
        if (mCollectionData.get(pCollectionId).has("albums")) {
            for (JsonElement e : mCollectionData.get(pCollectionId).getAsJsonArray("albums")) {
                lIds.add(e.getAsString());
            }
        }
        return lIds;
    }

    /** The albums of one collection (collection_id), or of all. */
    private JsonObject getCollectionAlbums(Session s, Map<String, String> q) {
        // Checked up front, so an unknown collection_id gives notFound.
        if (q.containsKey("collection_id") && !mCollectionData.containsKey(q.get("collection_id"))) {
            return notFound("collection", q.get("collection_id"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (String lCollectionId : mCollectionData.keySet()) {
            if (!q.containsKey("collection_id") || q.get("collection_id").equals(lCollectionId)) {
                for (String lAlbumId : collectionAlbums(lCollectionId)) {
                    lItems.add(album(lAlbumId, s, q, true));
                }
            }
        }
        return page(lItems, q);
    }

    /** Genres (one with genre_id) with their highlighted albums. */
    private JsonObject getGenres(Session s, Map<String, String> q) {
        // An unknown genre_id gives notFound; a known one keeps only that genre below.
        if (q.containsKey("genre_id") && !mGenres.containsKey(q.get("genre_id"))) {
            return notFound("genre", q.get("genre_id"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject g : mGenres.values()) {
            if (q.containsKey("genre_id") && !q.get("genre_id").equals(str(g, "genre_id"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("genre_id", str(g, "genre_id"));
            o.addProperty("label", str(g, "label"));
            o.addProperty("status", "ACTIVE");
            JsonArray lAlbums = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("albums")) {
                // Built with pBonus false, so highlighted albums never carry bonus tracks.
                lAlbums.add(album(e.getAsString(), s, q, false));
            }
            o.add("bonus_album_highlight", lAlbums);
            lItems.add(o);
        }
        return page(lItems, q);
    }

    /** Promos, each with its destination (album, playlist or artist) as bonus data; the SDK filters on active. */
    private JsonObject getPromos(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject p : mPromos.values()) {
            String lKind = str(p, "destination");
            String lId = str(p, "destination_id");
            // A copy, so adding visual and bonus data leaves the catalog promo unchanged for the
            // next call.
            JsonObject o = p.deepCopy();
            o.addProperty("visual", cover(lKind, lId));
            JsonArray lBonus = new JsonArray();
            // A destination other than album or playlist is built as an artist.
            lBonus.add(lKind.equals("album") ? album(lId, s, q, false)
                    : lKind.equals("playlist") ? playlist(mPlaylists.get(lId), s, q) : artist(lId, s, q));
            // The key follows the destination, e.g. "bonus_album".
            o.add("bonus_" + lKind, lBonus);
            lItems.add(o);
        }
        return page(lItems, q);
    }

    private JsonObject getTrackAlbums(Session s, Map<String, String> q) {
        if (!mTracks.containsKey(q.get("track_id"))) {
            return notFound("track", q.get("track_id"));
        }
        // The result has one album, the track's own, though criteria in the query can still filter
        // it out.
        return page(Collections.singletonList(album(str(mTracks.get(q.get("track_id")), "album_id"), s, q, true)), q);
    }

    /** Tracks by plays (hit_streaming_total), most played first; equal counts keep catalog order. */
    private JsonObject getTopTracks(Session s, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (String lId : mTracks.keySet()) {
            lItems.add(track(lId, s));
        }
        // List.sort is stable and the reversed comparator still returns 0 for equal counts, so
        // ties keep catalog order: plays 3, 0, 5 give 5, 3, 0. A "sort" parameter in the query
        // reorders again in page().
        lItems.sort(Comparator.comparing((JsonObject t) -> Integer.parseInt(str(t, "hit_streaming_total"))).reversed());
        return page(lItems, q);
    }

    /** An artist's smart radio: the artist and its similar artists, and all their tracks (key "track", as the SDK reads it). */
    private JsonObject getSmartradio(Session s, Map<String, String> q) {
        String lArtistId = q.get("artist_id");
        if (!mArtists.containsKey(lArtistId)) {
            return notFound("artist", lArtistId);
        }
        List<String> lArtistIds = new ArrayList<>();
        // The artist itself comes first in bonus_artist, then its similar artists in catalog
        // order.
        lArtistIds.add(lArtistId);
        for (JsonElement e : mArtists.get(lArtistId).getAsJsonArray("similar")) {
            lArtistIds.add(e.getAsString());
        }
        JsonArray lArtists = new JsonArray();
        for (String lId : lArtistIds) {
            lArtists.add(artist(lId, s, q));
        }
        JsonArray lTracks = new JsonArray();
        for (JsonObject t : mTracks.values()) {
            // A track by any of these artists is included, by its own artist or else its album's.
            if (lArtistIds.contains(trackArtist(t))) {
                lTracks.add(track(str(t, "track_id"), s));
            }
        }
        JsonObject o = new JsonObject();
        o.add("bonus_artist", lArtists);
        o.add("track", lTracks);
        // Answered as a one-element array without page(), so criteria, sort, first and quantity do
        // not apply.
        return array(Collections.singletonList(o));
    }

    /** Artists by name, albums and tracks by title, all containing the criterion (any case). */
    private JsonObject search(Session s, Map<String, String> q) {
        String lText = q.get("criterion");
        // A missing or blank criterion gives 5001.
        if (empty(lText)) {
            return error(5001, "Missing parameter", "criterion is required");
        }
        // Only the criterion is trimmed: " love " becomes "love" and matches "Lovely".
        lText = lText.trim().toLowerCase();
        // All results carry the same right, from whether the session's buddy subscribes.
        String lRight = subscriber(s) ? "YES" : "NO";
        List<JsonObject> lItems = new ArrayList<>();
        // Results come as artists, then albums, then tracks, each in catalog order, before any
        // sort in page().
        for (JsonObject a : mArtists.values()) {
            if (str(a, "name").toLowerCase().contains(lText)) {
                lItems.add(predictive(str(a, "name"), "artist", str(a, "artist_id"), cover("artist", str(a, "artist_id")), str(a, "name"), "", lRight));
            }
        }
        for (JsonObject a : mAlbums.values()) {
            if (str(a, "title").toLowerCase().contains(lText)) {
                JsonObject lArtist = mArtists.get(str(a, "artist_id"));
                lItems.add(predictive(str(a, "title"), "album", str(a, "album_id"), cover("album", str(a, "album_id")), str(lArtist, "name"), str(a, "artist_id"), lRight));
            }
        }
        for (String lId : mTracks.keySet()) {
            // Each track is built whole before matching, to reuse its title, cover and artist
            // name.
            JsonObject t = track(lId, s);
            if (str(t, "title").toLowerCase().contains(lText)) {
                lItems.add(predictive(str(t, "title"), "track", lId, str(t, "album_coverart"), str(t, "track_artist_name"), str(t, "album_id"), lRight));
            }
        }
        return page(lItems, q);
    }

    /**
     * One search hit: identifier is the object's id, parent_id the album's artist for albums, the
     * album for tracks and empty for artists.
     */
    private JsonObject predictive(String pLabel, String pSource, String pId, String pCover, String pArtist, String pParent, String pRight) {
        JsonObject o = new JsonObject();
        o.addProperty("label", pLabel);
        o.addProperty("source", pSource);
        o.addProperty("identifier", pId);
        o.addProperty("cover", pCover);
        o.addProperty("artist", pArtist);
        o.addProperty("parent_id", pParent);
        o.addProperty("subscription_streaming_right", pRight);
        return o;
    }

    // endregion

    // region users' playlists

    private JsonObject addPlaylist(Session s, Map<String, String> q) {
        // A playlist can only be made by the logged buddy for itself, through owner_id.
        if (s.buddyId == null || !s.buddyId.equals(q.get("owner_id"))) {
            return error(5001, "Not allowed", "Playlists can only be created by their logged owner");
        }
        if (empty(q.get("name"))) {
            return error(5001, "Missing parameter", "name is required");
        }
        Playlist p = new Playlist();
        // Ids count up from mNextId, sent as text in the playlist but as an integer in this
        // answer.
        p.id = String.valueOf(mNextId++);
        p.name = q.get("name");
        // model stays null for these playlists, so playlist() writes it as JSON null.
        p.ownerId = s.buddyId;
        p.creationDate = date(System.currentTimeMillis());
        p.lastUpdate = p.creationDate;
        mPlaylists.put(p.id, p);
        return success("integer", new JsonPrimitive(Integer.parseInt(p.id)));
    }

    private JsonObject deletePlaylist(Session s, Map<String, String> q) {
        // Catalog playlists have no owner, so checkOwnPlaylist refuses to delete them.
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        mPlaylists.remove(q.get("playlist_id"));
        return success("integer", new JsonPrimitive(1));
    }

    private JsonObject addTrack(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        if (!mTracks.containsKey(q.get("track_id"))) {
            return notFound("track", q.get("track_id"));
        }
        Playlist p = mPlaylists.get(q.get("playlist_id"));
        // Appended at the end; adding a track already in the playlist stores it twice.
        p.tracks.add(q.get("track_id"));
        p.lastUpdate = date(System.currentTimeMillis());
        return success("integer", new JsonPrimitive(1));
    }

    private JsonObject deleteTrack(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        Playlist p = mPlaylists.get(q.get("playlist_id"));
        // Only the first occurrence of the track is removed.
        if (!p.tracks.remove(q.get("track_id"))) {
            return error(5001, "Track not in playlist", "Track " + q.get("track_id") + " is not in playlist " + p.id);
        }
        p.lastUpdate = date(System.currentTimeMillis());
        return success("boolean", new JsonPrimitive(true));
    }

    /** Appends the album's tracks, in album order, to the logged buddy's playlist. */
    private JsonObject importAlbum(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        if (!mAlbums.containsKey(q.get("album_id"))) {
            return notFound("album", q.get("album_id"));
        }
        Playlist p = mPlaylists.get(q.get("playlist_id"));
        // Appended in album order after the playlist's current tracks; tracks already there are
        // added again.
        p.tracks.addAll(albumTracks(q.get("album_id")));
        p.lastUpdate = date(System.currentTimeMillis());
        return success("boolean", new JsonPrimitive(true));
    }

    /** The playlists the buddy owns. */
    private JsonObject getBuddyPlaylists(Session s, Map<String, String> q) {
        // Any known buddy's playlists can be listed, logged in or not.
        if (userOfBuddy(q.get("buddy_id")) == null) {
            return notFound("buddy", q.get("buddy_id"));
        }
        List<JsonObject> lItems = new ArrayList<>();
        for (Playlist p : mPlaylists.values()) {
            if (q.get("buddy_id").equals(p.ownerId)) {
                lItems.add(playlist(p, s, q));
            }
        }
        return page(lItems, q);
    }

    private JsonObject importPlaylist(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        if (!mPlaylists.containsKey(q.get("source_playlist_id"))) {
            return notFound("playlist", q.get("source_playlist_id"));
        }
        Playlist p = mPlaylists.get(q.get("playlist_id"));
        // The source is copied first, so importing a playlist into itself doubles it once: [a, b]
        // becomes [a, b, a, b].
        p.tracks.addAll(new ArrayList<>(mPlaylists.get(q.get("source_playlist_id")).tracks));
        p.lastUpdate = date(System.currentTimeMillis());
        return success("boolean", new JsonPrimitive(true));
    }

    /** Moves a track of the playlist to new_position (1 is the first). */
    private JsonObject updateTrackPosition(Session s, Map<String, String> q) {
        JsonObject lError = checkOwnPlaylist(s, q.get("playlist_id"));
        if (lError != null) {
            return lError;
        }
        Playlist p = mPlaylists.get(q.get("playlist_id"));
        // A missing or non-numeric new_position throws and call() answers 5001 Bad request.
        int lPosition = Integer.parseInt(q.get("new_position"));
        // The bound uses the size before removal: moving a in [a, b, c] to 3 passes, removal
        // leaves [b, c], and inserting at index 2 gives [b, c, a].
        if (lPosition < 1 || lPosition > p.tracks.size()) {
            return error(5001, "Bad parameter", "new_position must be between 1 and " + p.tracks.size());
        }
        // Removes the first occurrence; a track not in the playlist gives 5001 after the bound
        // check has passed.
        if (!p.tracks.remove(q.get("track_id"))) {
            return error(5001, "Track not in playlist", "Track " + q.get("track_id") + " is not in playlist " + p.id);
        }
        p.tracks.add(lPosition - 1, q.get("track_id"));
        p.lastUpdate = date(System.currentTimeMillis());
        return success("boolean", new JsonPrimitive(true));
    }

    private JsonObject checkOwnPlaylist(Session s, String pPlaylistId) {
        // A missing playlist_id gives notFound for "null".
        Playlist p = pPlaylistId == null ? null : mPlaylists.get(pPlaylistId);
        if (p == null) {
            return notFound("playlist", pPlaylistId);
        }
        // Editor playlists have a null owner, so no session owns them.
        if (s.buddyId == null || !s.buddyId.equals(p.ownerId)) {
            return error(5001, "Not allowed", "Playlist " + pPlaylistId + " does not belong to the logged buddy");
        }
        return null;
    }

    // endregion

    // region playing, downloads and statistics

    private JsonObject playAndLogStats(Session s, Map<String, String> q) {
        String lTrackId = q.get("track_id");
        // The track is checked before the rights, so an unknown track gives notFound even to a
        // non-subscriber.
        if (!mTracks.containsKey(lTrackId)) {
            return notFound("track", lTrackId);
        }
        if (!subscriber(s)) {
            return error(5439, "No streaming rights", "Track " + lTrackId + " needs a subscription");
        }
        JsonObject o = track(lTrackId, s);
        // Each play makes a new stream key, so each answer carries its own URL.
        o.addProperty("bonus_secure_stream", streamUrl(lTrackId));
        o.add("bonus_statistics", insertStats(s, q));
        return array(Collections.singletonList(o));
    }

    private JsonObject logStats(Session s, Map<String, String> q) {
        // No rights are checked here, only the track; the play is counted as in playAndLogStats.
        if (!mTracks.containsKey(q.get("track_id"))) {
            return notFound("track", q.get("track_id"));
        }
        return success("object", insertStats(s, q));
    }

    /** Counts a play and opens the log entries; the ids go back to the client in the answer. */
    private JsonObject insertStats(Session s, Map<String, String> q) {
        // Each call counts one play for the track.
        count(mStreamHits, q.get("track_id"), 1);
        // Closes the previous track's entry sent as logtrackid, if still open.
        closeLog(q.get("logtrackid"));
        // The service entry is reused unless firstcall is "true" or logserviceid is unknown; e.g.
        // a first call gets a new id, and later calls sending it back keep it.
        StatLog lService = "true".equals(q.get("firstcall")) || !mLogs.containsKey(q.get("logserviceid"))
                ? newLog("service", "", s) : mLogs.get(q.get("logserviceid"));
        StatLog lTrack = newLog("track", q.get("track_id"), s);
        StatLog lAlbum = null;
        StatLog lPlaylist = null;
        // An empty or "0" playlist_id logs the album instead, so each play has either an album or
        // a playlist entry, never both.
        if (!empty(q.get("playlist_id")) && !"0".equals(q.get("playlist_id"))) {
            lPlaylist = "true".equals(q.get("newplaylist")) || !mLogs.containsKey(q.get("logplaylistid"))
                    ? newLog("playlist", q.get("playlist_id"), s) : mLogs.get(q.get("logplaylistid"));
        } else {
            // The album entry follows the same reuse rule with newalbum and logalbumid.
            lAlbum = "true".equals(q.get("newalbum")) || !mLogs.containsKey(q.get("logalbumid"))
                    ? newLog("album", q.get("album_id"), s) : mLogs.get(q.get("logalbumid"));
        }
        return statistics(lService, lTrack, lAlbum, lPlaylist);
    }

    private JsonObject updateStats(Map<String, String> q) {
        // Needs no logged buddy: any known log id is enough.
        StatLog lService = mLogs.get(q.get("logserviceid"));
        StatLog lTrack = mLogs.get(q.get("logtrackid"));
        StatLog lAlbum = mLogs.get(q.get("logalbumid"));
        StatLog lPlaylist = mLogs.get(q.get("logplaylistid"));
        // Fails only when none of the four ids is known; unknown ones among known ones are
        // ignored.
        if (lService == null && lTrack == null && lAlbum == null && lPlaylist == null) {
            return error(5001, "Unknown statistics", "No known log id was given");
        }
        long lNow = System.currentTimeMillis() / 1000;
        for (StatLog l : new StatLog[] {lService, lTrack, lAlbum, lPlaylist}) {
            if (l != null) {
                // Sets the end even on entries closeLog already closed, moving it to now.
                l.end = lNow;
            }
        }
        return success("object", statistics(lService, lTrack, lAlbum, lPlaylist));
    }

    private JsonObject logRawOfflineStats(Map<String, String> q) {
        // raw_stats must be a JSON array of objects with track_id and hit; a missing or malformed
        // value throws and call() answers 5001.
        JsonArray lStats = JsonParser.parseString(q.get("raw_stats")).getAsJsonArray();
        int lCount = 0;
        for (JsonElement e : lStats) {
            String lTrackId = str(e.getAsJsonObject(), "track_id");
            // Unknown tracks are skipped: [{t1, hit 3}, {unknown, hit 2}] adds 3 plays to t1 and
            // answers 1, the number of entries applied, not of hits.
            if (mTracks.containsKey(lTrackId)) {
                count(mStreamHits, lTrackId, e.getAsJsonObject().get("hit").getAsInt());
                lCount++;
            }
        }
        return success("integer", new JsonPrimitive(lCount));
    }

    private JsonObject download(Session s, Map<String, String> q) {
        String lTrackId = q.get("track_id");
        if (!mTracks.containsKey(lTrackId)) {
            return notFound("track", lTrackId);
        }
        // Same rights as playing: only a subscriber gets a URL.
        if (!subscriber(s)) {
            return error(5439, "No streaming rights", "Track " + lTrackId + " needs a subscription");
        }
        // Counted as a download, not as a play.
        count(mDownloadHits, lTrackId, 1);
        JsonObject o = new JsonObject();
        o.addProperty("bonus_secure_stream", streamUrl(lTrackId));
        return array(Collections.singletonList(o));
    }

    private StatLog newLog(String pKind, String pObjectId, Session s) {
        StatLog l = new StatLog();
        l.id = String.valueOf(mNextId++);
        l.kind = pKind;
        l.objectId = pObjectId;
        // buddyId stays null for an anonymous session; end stays 0 until closed.
        l.buddyId = s.buddyId;
        l.start = System.currentTimeMillis() / 1000;
        mLogs.put(l.id, l);
        return l;
    }

    private void closeLog(String pLogId) {
        StatLog l = pLogId == null ? null : mLogs.get(pLogId);
        // Only an open entry is closed, so its first end time is kept; null or unknown ids are
        // ignored.
        if (l != null && l.end == 0) {
            l.end = System.currentTimeMillis() / 1000;
        }
    }

    private JsonObject statistics(StatLog pService, StatLog pTrack, StatLog pAlbum, StatLog pPlaylist) {
        JsonObject o = new JsonObject();
        String[] lKinds = {"service", "track", "album", "playlist"};
        StatLog[] lLogs = {pService, pTrack, pAlbum, pPlaylist};
        for (int i = 0; i < lKinds.length; i++) {
            // An absent entry gives empty strings, e.g. log_album_id "" on a playlist play.
            o.addProperty("log_" + lKinds[i] + "_id", lLogs[i] == null ? "" : lLogs[i].id);
            o.addProperty(lKinds[i] + "_start_seconds", lLogs[i] == null ? "" : String.valueOf(lLogs[i].start));
        }
        // Collections are never logged, so their fields are empty.
        o.addProperty("log_collection_id", "");
        o.addProperty("collection_start_seconds", "");
        return o;
    }

    private String streamUrl(String pTrackId) {
        String lKey = hex(12);
        mStreamKeys.put(lKey, pTrackId);
        // The key is kept in mStreamKeys and nothing here removes it, so the URL keeps working for
        // later requests.
        return StubServer.STREAM_BASE + pTrackId + ".mp3?key=" + lKey;
    }

    // endregion

    // region used by the HTTP handler (media and sign-in stand-in)

    synchronized boolean canStream(String pTrackId, String pKey) {
        // The key must have been made for this exact track; a key for another track fails.
        return pKey != null && pTrackId.equals(mStreamKeys.get(pKey));
    }

    synchronized boolean hasCover(String pKind, String pId) {
        switch (pKind) {
            case "album":
                return mAlbums.containsKey(pId);
            case "artist":
                return mArtists.containsKey(pId);
            default:
                // Kinds other than album or artist are taken as playlists, and only editor
                // playlists have a cover, matching the empty coverart playlist() gives users'
                // playlists.
                return mPlaylists.containsKey(pId) && mPlaylists.get(pId).ownerId == null;
        }
    }

    /** Returns a new access token for a known e-mail and password, else null. */
    synchronized String issueAccessToken(String pEmail, String pPassword) {
        for (JsonObject u : mUsers.values()) {
            // The first matching user gets the token; each call makes a new one and earlier tokens
            // stay valid.
            if (str(u, "email").equalsIgnoreCase(String.valueOf(pEmail)) && str(u, "password").equals(pPassword)) {
                String lToken = hex(20);
                mAccessTokens.put(lToken, str(u, "user_id"));
                return lToken;
            }
        }
        return null;
    }

    synchronized String userForAccessToken(String pToken) {
        // A null or unknown token gives null.
        return pToken == null ? null : mAccessTokens.get(pToken);
    }

    synchronized JsonObject user(String pUserId) {
        // Returns the stored catalog object itself, so a caller changing it changes the user here.
        return mUsers.get(pUserId);
    }

    // endregion

    // region JSON shapes (keys are the SDK's Java field names)

    private JsonObject track(String pId, Session s) {
        JsonObject t = mTracks.get(pId);
        // The track's album must be in the catalog, as its fields fill the album half of the
        // answer.
        JsonObject lAlbum = mAlbums.get(str(t, "album_id"));
        JsonObject lAlbumArtist = mArtists.get(str(lAlbum, "artist_id"));
        // The track's own artist if it has one, else the album's; album_artist fields always come
        // from the album.
        JsonObject lArtist = t.has("artist_id") ? mArtists.get(str(t, "artist_id")) : lAlbumArtist;
        String lRight = subscriber(s) ? "YES" : "NO";
        JsonObject o = new JsonObject();
        o.addProperty("track_id", pId);
        o.addProperty("title", str(t, "title"));
        o.addProperty("track_title", str(t, "title"));
        // The track's catalog position; getFavorites overwrites it with the favourite position.
        o.addProperty("position", str(t, "position"));
        o.addProperty("volume", "1");
        o.addProperty("duration", str(t, "duration"));
        o.addProperty("album_id", str(lAlbum, "album_id"));
        o.addProperty("album_name", str(lAlbum, "title"));
        o.addProperty("album_coverart", cover("album", str(lAlbum, "album_id")));
        o.addProperty("release_date", str(lAlbum, "release_date"));
        o.addProperty("album_artist_id", str(lAlbumArtist, "artist_id"));
        o.addProperty("album_artist_name", str(lAlbumArtist, "name"));
        o.addProperty("album_main_artist_name", str(lAlbumArtist, "name"));
        o.addProperty("track_artist_id", str(lArtist, "artist_id"));
        o.addProperty("track_artist_name", str(lArtist, "name"));
        o.addProperty("track_main_artist_name", str(lArtist, "name"));
        o.addProperty("subscription_streaming_right", lRight);
        // Ad-supported streaming is never allowed, and downloading follows the subscription right.
        o.addProperty("adsupported_streaming_right", "NO");
        o.addProperty("download_right", lRight);
        // Counts come from memory and start at 0 for each track.
        o.addProperty("hit_streaming_total", String.valueOf(mStreamHits.getOrDefault(pId, 0)));
        o.addProperty("hit_download_total", String.valueOf(mDownloadHits.getOrDefault(pId, 0)));
        // Uses the session's buddy; with no buddy, favorites() gives an empty list and this is
        // false.
        o.addProperty("is_favorite", favorites(s.buddyId, "track").contains(pId));
        o.addProperty("is_locked", false);
        return o;
    }

    /**
     * pBonus is false when albums are nested in genres, promos or artists, so only top-level
     * albums can carry bonus tracks.
     */
    private JsonObject album(String pId, Session s, Map<String, String> q, boolean pBonus) {
        JsonObject a = mAlbums.get(pId);
        List<String> lTracks = albumTracks(pId);
        JsonObject o = new JsonObject();
        o.addProperty("album_id", pId);
        o.addProperty("title", str(a, "title"));
        o.addProperty("artist_id", str(a, "artist_id"));
        o.addProperty("artist_name", str(mArtists.get(str(a, "artist_id")), "name"));
        o.addProperty("coverart", cover("album", pId));
        // Counted from the tracks with this album_id, not read from the catalog album.
        o.addProperty("nb_tracks", String.valueOf(lTracks.size()));
        o.addProperty("release_date", str(a, "release_date"));
        if (pBonus && "true".equals(q.get("bonus_track"))) {
            o.add("bonus_track", bonusTracks(lTracks, s, q));
        }
        return o;
    }

    /** The album's track ids, in catalog (album position) order. */
    private List<String> albumTracks(String pAlbumId) {
        List<String> lTracks = new ArrayList<>();
        for (JsonObject t : mTracks.values()) {
            // Scans every track, so the order is catalog order.
            if (pAlbumId.equals(str(t, "album_id"))) {
                lTracks.add(str(t, "track_id"));
            }
        }
        return lTracks;
    }

    private JsonObject artist(String pId, Session s, Map<String, String> q) {
        // The artist's albums are built on each call to count nb_albums, even when bonus_album is
        // not asked for.
        JsonArray lAlbums = new JsonArray();
        for (String lAlbumId : mAlbums.keySet()) {
            if (pId.equals(str(mAlbums.get(lAlbumId), "artist_id"))) {
                lAlbums.add(album(lAlbumId, s, q, false));
            }
        }
        JsonObject a = mArtists.get(pId);
        JsonObject o = new JsonObject();
        o.addProperty("artist_id", pId);
        o.addProperty("name", str(a, "name"));
        o.addProperty("coverart", cover("artist", pId));
        o.addProperty("nb_albums", String.valueOf(lAlbums.size()));
        if ("true".equals(q.get("bonus_album"))) {
            o.add("bonus_album", lAlbums);
        }
        if ("true".equals(q.get("bonus_favorite"))) {
            // Favourite artists of the session's buddy; false with no buddy.
            o.addProperty("bonus_favorite", favorites(s.buddyId, "artist").contains(pId));
        }
        return o;
    }

    private JsonObject playlist(Playlist p, Session s, Map<String, String> q) {
        // A null ownerId means an editor playlist.
        boolean lUser = p.ownerId != null;
        JsonObject o = new JsonObject();
        o.addProperty("playlist_id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("owner", lUser ? "USER" : "EDITOR");
        o.addProperty("owner_id", lUser ? p.ownerId : EDITOR_ID);
        // Users' playlists have no cover of their own; the app builds one from the tracks.
        o.addProperty("coverart", lUser ? "" : cover("playlist", p.id));
        o.addProperty("model", p.model);
        // Counts every entry, so a track added twice counts twice.
        o.addProperty("nb_tracks", String.valueOf(p.tracks.size()));
        o.addProperty("creation_date", p.creationDate);
        o.addProperty("last_update", p.lastUpdate);
        if ("true".equals(q.get("bonus_track"))) {
            // The playlist's tracks in play order, shaped by bonus_track_sort and
            // bonus_track_quantity.
            o.add("bonus_track", bonusTracks(p.tracks, s, q));
        }
        if ("true".equals(q.get("bonus_favorite"))) {
            // Favourite playlists of the session's buddy.
            o.addProperty("bonus_favorite", favorites(s.buddyId, "playlist").contains(p.id));
        }
        return o;
    }

    /** Tracks in position order (reversed for a DESC sort), cut to bonus_track_quantity. */
    private JsonArray bonusTracks(List<String> pIds, Session s, Map<String, String> q) {
        // A copy, so reversing leaves the stored album or playlist order unchanged.
        List<String> lIds = new ArrayList<>(pIds);
        // Any sort value ending in DESC, any case, reverses: "position desc" does.
        if (q.get("bonus_track_sort") != null && q.get("bonus_track_sort").toUpperCase().endsWith("DESC")) {
            Collections.reverse(lIds);
        }
        // No quantity, or "nolimit", keeps all tracks.
        int lMax = quantity(q.get("bonus_track_quantity"));
        JsonArray lTracks = new JsonArray();
        for (String lId : lIds) {
            // Example: 10 tracks, quantity 3, DESC gives t10, t9, t8; quantity 0 or less gives an
            // empty array.
            if (lTracks.size() < lMax) {
                lTracks.add(track(lId, s));
            }
        }
        return lTracks;
    }

    private static String cover(String pKind, String pId) {
        // ("album", "12") gives COVER_BASE followed by "album/12_audiocoverart_90x90.png".
        return StubServer.COVER_BASE + pKind + "/" + pId + "_audiocoverart_90x90.png";
    }

    // endregion

    // region lists: criteria, sort, paging

    /** Filters by crit* (also _0.._9), sorts by "sort", then pages with first/quantity. */
    private JsonObject page(List<JsonObject> pItems, Map<String, String> q) {
        List<JsonObject> lItems = new ArrayList<>();
        for (JsonObject o : pItems) {
            // Criteria run first, so sort and paging see only the matching items.
            if (matches(o, q)) {
                lItems.add(o);
            }
        }
        if (!empty(q.get("sort"))) {
            // Only the first two words are read: a field and an optional direction.
            String[] lSort = q.get("sort").trim().split("\\s+");
            // The part after the last dot is the field: "album.release_date DESC" sorts on
            // release_date, descending.
            String lField = lSort[0].substring(lSort[0].lastIndexOf('.') + 1);
            // compare() orders missing fields first, numbers by value and other text ignoring
            // case.
            Comparator<JsonObject> lComparator = (a, b) -> compare(str(a, lField), str(b, lField));
            lItems.sort(lSort.length > 1 && lSort[1].equalsIgnoreCase("DESC") ? lComparator.reversed() : lComparator);
        }
        // first is a zero-based index; a non-numeric value throws and call() answers 5001.
        int lFirst = empty(q.get("first")) ? 0 : Integer.parseInt(q.get("first"));
        // The long sum cannot overflow when quantity is Integer.MAX_VALUE: first 5 with "nolimit"
        // gives 2,147,483,652, and the min then takes the list size.
        long lEnd = Math.min(lItems.size(), (long) lFirst + quantity(q.get("quantity")));
        // Example with 12 items: first 10, quantity 5 gives items 10 and 11; first 12 gives end 12
        // and this null result.
        if (lFirst >= lEnd) {
            // "Nothing (more)": the client reads it as (null, null).
            JsonObject o = success("null", JsonNull.INSTANCE);
            o.addProperty("ws_quantity", "0");
            return o;
        }
        // ws_quantity counts this page only, not all matching items.
        return array(lItems.subList(lFirst, (int) lEnd));
    }

    private boolean matches(JsonObject o, Map<String, String> q) {
        // i = -1 reads the plain critp, critt and critv, then _0 to _9; every given criterion must
        // hold.
        for (int i = -1; i < 10; i++) {
            String lSuffix = i < 0 ? "" : "_" + i;
            String lField = q.get("critp" + lSuffix);
            // A critt or critv without its critp is ignored.
            if (lField == null) {
                continue;
            }
            // The type defaults to equality and the wanted value to "".
            String lType = q.getOrDefault("critt" + lSuffix, "equality");
            String lWanted = q.getOrDefault("critv" + lSuffix, "");
            // A missing field, or one that is an array, object or JSON null, does not match.
            String lValue = o.get(lField) != null && o.get(lField).isJsonPrimitive() ? o.get(lField).getAsString() : null;
            if (lValue == null) {
                return false;
            }
            boolean lOk;
            switch (lType) {
                case "like":
                    // SQL-like: '%' matches any text, the rest literally, any case.
                    List<String> lParts = new ArrayList<>();
                    // The -1 limit keeps empty parts: "abc%" splits to "abc" and "", giving abc
                    // followed by .*, so it matches text starting with abc; without any '%' the
                    // whole value must match.
                    for (String lPart : lWanted.split("%", -1)) {
                        lParts.add(Pattern.quote(lPart));
                    }
                    // DOTALL lets '%' also span line breaks.
                    lOk = Pattern.compile(String.join(".*", lParts), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL).matcher(lValue).matches();
                    break;
                case "equality":
                    // Equality ignores case: "rock" matches "Rock".
                    lOk = lValue.equalsIgnoreCase(lWanted);
                    break;
                case "equalitynum":
                case "numsup":
                case "numinf":
                    // A value that is not a number does not match.
                    Double lA = number(lValue);
                    Double lB = number(lWanted);
                    // numsup means greater: value "10" with wanted "9" matches; numinf means less.
                    lOk = lA != null && lB != null && (lType.equals("equalitynum") ? lA.doubleValue() == lB.doubleValue()
                            : lType.equals("numsup") ? lA > lB : lA < lB);
                    break;
                default:
                    // An unknown type throws, and call() answers 5001 for the whole request.
                    throw new IllegalArgumentException("unknown criterion type " + lType);
            }
            if (!lOk) {
                return false;
            }
        }
        return true;
    }

    private static Double number(String pValue) {
        try {
            // Accepts whatever Double.valueOf parses, including forms like "1e3".
            return Double.valueOf(pValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(String a, String b) {
        if (a == null || b == null) {
            // Nulls sort first: null against "a" gives -1, two nulls 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            // When both parse as numbers they compare by value, so "9" comes before "10".
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            // Otherwise as text ignoring case, where "10" comes before "9".
            return a.compareToIgnoreCase(b);
        }
    }

    private static int quantity(String pQuantity) {
        // Missing, blank or "nolimit" in any case means no limit; other non-numbers throw.
        return empty(pQuantity) || pQuantity.equalsIgnoreCase("nolimit") ? Integer.MAX_VALUE : Integer.parseInt(pQuantity);
    }

    // endregion

    // region envelope and small helpers

    private static JsonObject success(String pFormat, JsonElement pResults) {
        JsonObject o = new JsonObject();
        o.addProperty("ws_status", "success");
        // ws_format names the results' type as used here: object, array, boolean, integer or null.
        o.addProperty("ws_format", pFormat);
        o.add("ws_results", pResults);
        return o;
    }

    private static JsonObject array(List<JsonObject> pItems) {
        JsonArray lArray = new JsonArray();
        for (JsonObject o : pItems) {
            lArray.add(o);
        }
        JsonObject o = success("array", lArray);
        // ws_quantity is the item count, as text.
        o.addProperty("ws_quantity", String.valueOf(pItems.size()));
        return o;
    }

    private static JsonObject error(int pCode, String pMessage, String pDetails) {
        JsonObject o = new JsonObject();
        o.addProperty("ws_status", "error");
        o.addProperty("error_code", pCode);
        o.addProperty("error_message", pMessage);
        // The full message joins both parts, e.g. "Object not found: album 999 does not exist".
        o.addProperty("error_full_message", pMessage + ": " + pDetails);
        o.addProperty("error_details", pDetails);
        return o;
    }

    private static JsonObject notFound(String pKind, String pId) {
        // Every missing object gives code 5001, whatever its kind.
        return error(5001, "Object not found", pKind + " " + pId + " does not exist");
    }

    private static String str(JsonObject o, String pKey) {
        JsonElement e = o == null ? null : o.get(pKey);
        // A null object, a missing key and JSON null all give null; numbers come back as their
        // text.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String pValue) {
        // Whitespace-only text counts as empty.
        return pValue == null || pValue.trim().isEmpty();
    }

    private static void count(Map<String, Integer> pCounter, String pKey, int pBy) {
        // merge starts an absent key at pBy and adds pBy to an existing one.
        pCounter.merge(pKey, pBy, Integer::sum);
    }

    private String date(long pMillis) {
        // Formatted in the JVM's default time zone.
        return mDateFormat.format(new Date(pMillis));
    }

    /** Random lower-case hex, URL-safe (session ids go unencoded into the next URL). */
    private String hex(int pBytes) {
        byte[] lBytes = new byte[pBytes];
        mRandom.nextBytes(lBytes);
        StringBuilder lHex = new StringBuilder();
        for (byte b : lBytes) {
            // Formatter treats a negative byte as unsigned by adding 256, e.g. -1 gives "ff", so
            // each byte is two characters: 8 bytes give 16, 12 give 24, 20 give 40.
            lHex.append(String.format("%02x", b));
        }
        return lHex.toString();
    }

    // endregion
}
