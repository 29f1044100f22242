/*
 * Exercises SDK calls end to end against the stub API. Each test opens its own session through
 * SdkSteps, and also signs in when it needs a buddy id. Each call goes through SdkSteps.call,
 * which waits for the listener and returns it, so a test reads .result or .code() right away. The
 * helpers map feeds to ordered id lists that are compared with Arrays.asList. Tests that change
 * state (favourites, friends, playlists, subscriptions) check it with the matching read
 * afterwards, so the order of calls inside a test matters.
 */
package com.selrarel.android.library.webservices;

import static com.selrarel.android.library.webservices.SdkSteps.TAG;
import static com.selrarel.android.library.webservices.SdkSteps.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataArtist;
import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwDataCollection;
import com.selrarel.android.library.data.SwDataFavoriteTracksStatus;
import com.selrarel.android.library.data.SwDataGenre;
import com.selrarel.android.library.data.SwDataPlaylist;
import com.selrarel.android.library.data.SwDataPromo;
import com.selrarel.android.library.data.SwDataSmartradio;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedArtist;
import com.selrarel.android.library.data.SwFeedArtistList;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.data.SwFeedCollection;
import com.selrarel.android.library.data.SwFeedFavoriteTracks;
import com.selrarel.android.library.data.SwFeedFavoriteTracksStatus;
import com.selrarel.android.library.data.SwFeedGenre;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwFeedPromo;
import com.selrarel.android.library.data.SwFeedSmartradio;
import com.selrarel.android.library.data.SwFeedSubscription;
import com.selrarel.android.library.data.SwFeedTrack;
import com.selrarel.android.library.tools.SwImageCache;

import fr.ixrerel.AppStart;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The SDK's calls that the app does not make, as a caller makes them after the session handshake, answered by the replacement API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkWebCallsTest {

    /**
     * Album ids of a feed, in order. A null feed, as some calls deliver when there is nothing to
     * list, gives an empty list.
     */
    private static List<String> albums(SwFeedAlbum pFeed) {
        return ids(pFeed == null ? null : pFeed.getWsResults(), SwDataAlbum::getAlbumId);
    }

    /**
     * Thin wrappers over ids, so that assertions compare lists of id strings.
     */
    private static List<String> artists(List<SwDataArtist> pArtists) {
        return ids(pArtists, SwDataArtist::getArtistId);
    }

    private static List<String> tracks(List<SwDataTrack> pTracks) {
        return ids(pTracks, SwDataTrack::getTrackId);
    }

    /**
     * The parameter string asks for the tracks as bonus tracks with no quantity limit, so every
     * imported track appears in the returned list.
     */
    private static List<String> playlistTracks(String pPlaylistId) throws Exception {
        SwFeedPlaylist lFeed = SdkSteps.<SwFeedPlaylist>call(l -> SwPlaylist.getPlaylist(pPlaylistId, l, TAG, "bonus_track=true; bonus_track_quantity=nolimit")).result;
        return tracks(lFeed.getWsResults().get(0).getBonusTracks());
    }

    @Test
    public void favouritesAreListedAndReportedUntilDeleted() throws Exception {
        String lMe = SdkSteps.signIn("demo@example.com", "demo1234").getBuddyId();

        // An album with its tracks (project call), then an artist (buddy call)
        SwDataFavoriteTracksStatus lStatus = SdkSteps.<SwFeedFavoriteTracksStatus>call(l -> SwProject.addAlbumToFavorites("503", lMe, l, TAG)).result.getWsResults();
        // Three tracks added out of three: none of album 503's tracks was already a favourite.
        assertEquals(3, lStatus.getNbAddedTracks());
        assertEquals(3, lStatus.getNbObjectTracks());
        // addFavorite answers an Integer; deleteFavorite further down answers 1 in the same way.
        assertEquals(1, SdkSteps.<Integer>call(l -> SwBuddy.addFavorite(lMe, "artist", "304", l, TAG)).result.intValue());
        assertEquals(Arrays.asList("503"), albums(SdkSteps.<SwFeedAlbum>call(l -> SwBuddy.getFavoritesAlbums(lMe, l, TAG)).result));
        assertEquals(Arrays.asList("304"), artists(SdkSteps.<SwFeedArtist>call(l -> SwBuddy.getFavoritesArtists(lMe, l, TAG)).result.getWsResults()));
        assertTrue(SdkSteps.<Boolean>call(l -> SwAlbum.isFavorite("503", lMe, l, TAG)).result);
        assertTrue(SdkSteps.<Boolean>call(l -> SwArtist.isFavorite("304", lMe, l, TAG)).result);

        // A single track: added once, then already there
        assertEquals(1, SdkSteps.<SwFeedFavoriteTracksStatus>call(l -> SwProject.addTrackToFavorite(lMe, "1013", "505", l, TAG)).result.getWsResults().getNbAddedTracks());
        // Adding the same track a second time reports 0 added rather than an error.
        assertEquals(0, SdkSteps.<SwFeedFavoriteTracksStatus>call(l -> SwProject.addTrackToFavorite(lMe, "1013", "505", l, TAG)).result.getWsResults().getNbAddedTracks());

        // Deleted: no longer listed nor reported
        SdkSteps.<SwFeedFavoriteTracksStatus>call(l -> SwProject.deleteTrackFromFavorite(lMe, "1008", "503", l, TAG));
        // After 1008 is deleted, the favourite tracks are album 503's other two plus 1013 from the
        // single add, in that order.
        assertEquals(Arrays.asList("1007", "1009", "1013"), tracks(SdkSteps.<SwFeedFavoriteTracks>call(l -> SwBuddy.getFavoritesTracks(lMe, l, TAG)).result.getWsResults()));
        assertEquals(1, SdkSteps.<Integer>call(l -> SwBuddy.deleteFavorite(lMe, "artist", "304", l, TAG)).result.intValue());
        assertFalse(SdkSteps.<Boolean>call(l -> SwArtist.isFavorite("304", lMe, l, TAG)).result);
        // With its only favourite artist deleted, the buddy gets a null result rather than an
        // empty feed.
        assertNull(SdkSteps.<SwFeedArtist>call(l -> SwBuddy.getFavoritesArtists(lMe, l, TAG)).result);
    }

    @Test
    public void buddiesSignInAndFollowEachOther() throws Exception {
        SdkSteps.startSession();
        // A wrong password comes back as the listener's error; code() casts it to SwSelrarelError
        // and reads 3101.
        assertEquals(3101, SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.login("demo@example.com", "wrong", l, TAG)).code());
        SwDataBuddy lMe = SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.login("demo@example.com", "demo1234", l, TAG)).result.getWsResults().get(0);
        assertEquals("42", lMe.getBuddyId());

        assertEquals(Arrays.asList("42", "43", "44"), ids(SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.getBuddies(l, TAG)).result.getWsResults(), SwDataBuddy::getBuddyId));
        assertTrue(SdkSteps.<Boolean>call(l -> SwBuddy.addFriend("42", "44", l, TAG)).result);
        assertEquals(Arrays.asList("44"), ids(SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.getFriends("42", l, TAG)).result.getWsResults(), SwDataBuddy::getBuddyId));
        assertEquals(1, SdkSteps.<Integer>call(l -> SwBuddy.deleteFriend("42", "44", l, TAG)).result.intValue());
        // Once the only friend is removed, getFriends delivers null, as the favourite reads do.
        assertNull(SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.getFriends("42", l, TAG)).result);
        // Another buddy's playlists
        assertEquals(Arrays.asList("72"), ids(SdkSteps.<SwFeedPlaylist>call(l -> SwBuddy.getPlaylists("43", l, TAG)).result.getWsResults(), SwDataPlaylist::getPlaylistId));
    }

    @Test
    public void subscriptionsFollowTheStreamingRight() throws Exception {
        String lMe = SdkSteps.signIn("sam@example.com", "sam5678").getBuddyId();
        // Before the change below, this buddy's PREMIUM subscription read delivers null.
        assertNull(SdkSteps.<SwFeedSubscription>call(l -> SwProject.getSubscriptions(lMe, "PREMIUM", l, TAG)).result);

        // Changes the stub's data for this buddy; both subscription reads after it see the change.
        StubServer.makeSubscriber(lMe);
        SwFeedSubscription lProject = SdkSteps.<SwFeedSubscription>call(l -> SwProject.getSubscriptions(lMe, "PREMIUM", l, TAG)).result;
        SwFeedSubscription lBuddy = SdkSteps.<SwFeedSubscription>call(l -> SwBuddy.getSubscriptions(lMe, l, TAG)).result;
        assertEquals(1, lProject.getWsResults().size());
        assertEquals("YES", lProject.getWsResults().get(0).getActive());
        assertEquals(lMe, lBuddy.getWsResults().get(0).getBuddyId());
    }

    @Test
    public void catalogLookupsAnswerForTheirIdOrCriterion() throws Exception {
        SdkSteps.startSession();
        // Marco Tellen (304): his album Late Trains, his song Heatwave on Orla Finch's Summer Static
        assertEquals(Arrays.asList("1011", "1016", "1017", "1018"), tracks(SdkSteps.<SwFeedTrack>call(l -> SwArtist.getTracks("304", l, TAG)).result.getWsResults()));
        assertEquals(Arrays.asList("506"), albums(SdkSteps.<SwFeedAlbum>call(l -> SwArtist.getAlbums("304", l, TAG)).result));
        assertEquals(Arrays.asList("504"), albums(SdkSteps.<SwFeedAlbum>call(l -> SwArtist.getFeaturingAlbums("304", l, TAG)).result));
        // The order is the server's, 304 before 303, and the comparison depends on it.
        assertEquals(Arrays.asList("304", "303"), artists(SdkSteps.<SwFeedArtist>call(l -> SwArtist.getSimilarArtists("302", l, TAG)).result.getWsResults()));
        assertEquals(Arrays.asList("504"), albums(SdkSteps.<SwFeedAlbum>call(l -> SwTrack.getAlbum("1011", l, TAG)).result));
        SwDataSmartradio lRadio = SdkSteps.<SwFeedSmartradio>call(l -> SwSmartradio.getArtist("304", l, TAG)).result.getWsResults().get(0);
        assertEquals(Arrays.asList("304", "302"), artists(lRadio.getBonusArtist()));
        assertEquals(Arrays.asList("1007", "1008", "1009", "1010", "1011", "1012", "1016", "1017", "1018"), tracks(lRadio.getTrack()));

        assertEquals(2, SdkSteps.<SwFeedArtistList>call(l -> SwArtistList.getArtistList(l, TAG)).result.getWsResults().size());
        // Collection calls take their id as a parameter string rather than as an argument. The
        // collection's own albums and getAlbum for the same id must give the same list.
        SwDataCollection lCollection = SdkSteps.<SwFeedCollection>call(l -> SwCollection.getCollection(l, TAG, "collection_id=6")).result.getWsResults().get(0);
        assertEquals(Arrays.asList("504", "505"), ids(lCollection.getBonusAlbums(), SwDataAlbum::getAlbumId));
        assertEquals(Arrays.asList("504", "505"), albums(SdkSteps.<SwFeedAlbum>call(l -> SwCollection.getAlbum(l, TAG, "collection_id=6")).result));
        assertEquals(Arrays.asList("1", "2", "3"), ids(SdkSteps.<SwFeedGenre>call(l -> SwExtra.getGenres(l, TAG)).result.getWsResults(), SwDataGenre::getGenreId));
        SwDataGenre lFolk = SdkSteps.<SwFeedGenre>call(l -> SwExtra.getGenre("2", l, TAG)).result.getWsResults().get(0);
        assertEquals(Arrays.asList("505", "506"), ids(lFolk.getBonusAlbumHighlight(), SwDataAlbum::getAlbumId));
        // Only the active promos
        assertEquals(Arrays.asList("1", "2"), ids(SdkSteps.<SwFeedPromo>call(l -> SwExtra.getPromos(l, TAG)).result.getWsResults(), SwDataPromo::getPromoId));
        assertEquals(Arrays.asList("81", "82"), ids(SdkSteps.<SwFeedPlaylist>call(l -> SwPlaylist.getWebradio(l, TAG)).result.getWsResults(), SwDataPlaylist::getPlaylistId));
        // Top tracks: most played first
        List<SwDataTrack> lTop = SdkSteps.<SwFeedTrack>call(l -> SwTrack.getTopTracks(l, TAG, "quantity=5")).result.getWsResults();
        assertEquals(5, lTop.size());
        // Order is checked pairwise: each play count, parsed from its string, must not be lower
        // than the next one's.
        for (int i = 1; i < lTop.size(); i++)
            assertTrue(Integer.parseInt(lTop.get(i - 1).getHitStreamingTotal()) >= Integer.parseInt(lTop.get(i).getHitStreamingTotal()));
    }

    @Test
    public void aCoverReachesTheListenerMadeForTheCall() throws Exception {
        SdkSteps.startSession();
        // The cover URL is taken from album 501's data, so the fetch targets an address the stub
        // actually serves.
        String lCover = SdkSteps.<SwFeedAlbum>call(l -> SwAlbum.getAlbum("501", l, TAG)).result.getWsResults().get(0).getCoverart();
        Bitmap[] lAnswer = new Bitmap[1];
        // A new process builds the image loader on its own request queue; the host keeps the one an earlier test built.
        for (String lField : new String[] {"_instance", "imgLoader"}) {
            Field lStatic = SwImageCache.class.getDeclaredField(lField);
            lStatic.setAccessible(true);
            // Setting both static fields to null, through reflection, makes getInstance build a
            // fresh cache and image loader on its next call.
            lStatic.set(null, null);
        }
        // A new address, so the cover is fetched; nothing else holds the listener meanwhile.
        SwImageCache.getInstance().loadImageView(null, lCover + "?t=" + System.nanoTime(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer pResponse, boolean pImmediate) {
                // Volley's ImageLoader can call onResponse at once with a null bitmap before the
                // fetch completes. That leaves lAnswer[0] null, so the wait goes on.
                lAnswer[0] = pResponse.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError pError) {
            }
        });
        // Runs the collector while the fetch is pending, so the listener can only be reached if
        // the request path itself keeps a reference to it.
        System.gc();
        // At most 50 passes of AppStart.run(200), ending early once a bitmap has arrived.
        for (int i = 0; i < 50 && lAnswer[0] == null; i++)
            AppStart.run(200);
        assertTrue(lAnswer[0] != null);
    }

    @Test
    public void playlistsImportAndReorderTracks() throws Exception {
        String lMe = SdkSteps.signIn("demo@example.com", "demo1234").getBuddyId();
        // The Integer id of the new playlist becomes the String that the playlist calls take.
        String lId = "" + SdkSteps.<Integer>call(l -> SwPlaylist.addPlaylist(lMe, "Imports", l, TAG)).result;

        assertTrue(SdkSteps.<Boolean>call(l -> SwPlaylist.importAlbum("502", lId, l, TAG)).result);
        assertEquals(Arrays.asList("1004", "1005", "1006"), playlistTracks(lId));
        assertTrue(SdkSteps.<Boolean>call(l -> SwPlaylist.importPlaylist("41", lId, l, TAG)).result);
        // Importing playlist 41 appends its tracks after the album's, leaving the existing tracks
        // first.
        assertEquals(Arrays.asList("1004", "1005", "1006", "1007", "1009", "1010", "1012"), playlistTracks(lId));
        // Moving 1012 to position 1 puts it first and shifts the others down by one, so positions
        // count from 1.
        assertTrue(SdkSteps.<Boolean>call(l -> SwPlaylist.updateTrackPosition(lId, "1012", "1", l, TAG)).result);
        assertEquals(Arrays.asList("1012", "1004", "1005", "1006", "1007", "1009", "1010"), playlistTracks(lId));
        // Only the owner changes a playlist
        assertEquals(5001, SdkSteps.<Boolean>call(l -> SwPlaylist.importAlbum("502", "11", l, TAG)).code());
    }

    @Test
    public void offlineDownloadNeedsTheStreamingRight() throws Exception {
        String lMe = SdkSteps.signIn("lea@example.com", "lea2468").getBuddyId();
        // Without the streaming right the download fails; code() reads the server's error number,
        // 5439.
        assertEquals(5439, SdkSteps.<JSONArray>call(l -> SwOffline.download("1001", "501", lMe, "plain", "128", l, TAG)).code());

        StubServer.makeSubscriber(lMe);
        JSONArray lAnswer = SdkSteps.<JSONArray>call(l -> SwOffline.download("1001", "501", lMe, "plain", "128", l, TAG)).result;
        // The answer is a raw JSON array. Its first entry carries the stream address for track
        // 1001, followed by a key query.
        assertTrue(lAnswer.getJSONObject(0).getString("bonus_secure_stream").startsWith("https://api.example/ws/stream/1001.mp3?key="));
    }
}
