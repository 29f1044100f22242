/*
 * Walks through one signed-in session on the stub API and prints each answer instead of asserting
 * it. Every call goes through SdkSteps.call, which hands a fresh listener to the SDK method, waits
 * until it is answered and returns it, so .result is read straight away. SdkSteps.ids turns each
 * returned list into titles or names for printing. The calls share the buddy id from the sign-in
 * and, at the end, the id of the playlist just created.
 */
package com.selrarel.android.library.webservices;

import static com.selrarel.android.library.webservices.SdkSteps.TAG;
import static com.selrarel.android.library.webservices.SdkSteps.ids;

import android.app.Application;

import com.selrarel.android.library.data.SwDataAlbum;
import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwDataGenre;
import com.selrarel.android.library.data.SwDataSubscription;
import com.selrarel.android.library.data.SwDataTrack;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.data.SwFeedGenre;
import com.selrarel.android.library.data.SwFeedPlaylist;
import com.selrarel.android.library.data.SwFeedSubscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example of the SDK on the replacement API, as an app uses it: initSdk, the session handshake and
 * SwBuddy.login (in SdkSteps), then one call of each purpose the app does not make, printing the answers.
 * Run with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {

    @Test
    public void example() throws Exception {
        // signIn starts the stub server and the session before logging in; the buddy returned is
        // the first entry of the login feed.
        SwDataBuddy lMe = SdkSteps.signIn("demo@example.com", "demo1234");
        String lId = lMe.getBuddyId();
        System.out.println("Signed in: " + lMe.getDisplayName() + " (buddy " + lId + ")");

        // The explicit type argument sets the listener's result type; addFavorite's answer is read
        // as an Integer.
        System.out.println("Favourite added: " + SdkSteps.<Integer>call(l -> SwBuddy.addFavorite(lId, "album", "503", l, TAG)).result);
        SwFeedAlbum lFavourites = SdkSteps.<SwFeedAlbum>call(l -> SwBuddy.getFavoritesAlbums(lId, l, TAG)).result;
        System.out.println("Favourite albums: " + ids(lFavourites.getWsResults(), SwDataAlbum::getTitle));

        System.out.println("Buddy 44 followed: " + SdkSteps.<Boolean>call(l -> SwBuddy.addFriend(lId, "44", l, TAG)).result);
        SwFeedBuddy lFriends = SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.getFriends(lId, l, TAG)).result;
        System.out.println("Followed buddies: " + ids(lFriends.getWsResults(), SwDataBuddy::getDisplayName));

        // None for a user without a subscription: ws_format "null", which the SDK delivers as null (printing a trace)
        SwFeedSubscription lSubscriptions = SdkSteps.<SwFeedSubscription>call(l -> SwBuddy.getSubscriptions(lId, l, TAG)).result;
        // The feed itself may be null here, so it is checked before getWsResults; ids then gives
        // an empty list for the null list.
        System.out.println("Subscriptions: " + ids(lSubscriptions == null ? null : lSubscriptions.getWsResults(), SwDataSubscription::getName));

        SwFeedAlbum lAlbums = SdkSteps.<SwFeedAlbum>call(l -> SwArtist.getAlbums("304", l, TAG)).result;
        System.out.println("Albums of artist 304: " + ids(lAlbums.getWsResults(), SwDataAlbum::getTitle));

        SwFeedGenre lGenres = SdkSteps.<SwFeedGenre>call(l -> SwExtra.getGenres(l, TAG)).result;
        System.out.println("Genres: " + ids(lGenres.getWsResults(), SwDataGenre::getLabel));

        // The new playlist id comes back as an Integer. Concatenating it with an empty string
        // gives the String the playlist calls take, held in an effectively final local that the
        // lambdas below can capture.
        String lPlaylist = "" + SdkSteps.<Integer>call(l -> SwPlaylist.addPlaylist(lId, "Imported", l, TAG)).result;
        System.out.println("Album 502 imported into new playlist " + lPlaylist + ": "
                + SdkSteps.<Boolean>call(l -> SwPlaylist.importAlbum("502", lPlaylist, l, TAG)).result);
        // The extra parameter asks for the playlist's tracks as bonus tracks, which are then read
        // from the first playlist in the feed.
        SwFeedPlaylist lImported = SdkSteps.<SwFeedPlaylist>call(l -> SwPlaylist.getPlaylist(lPlaylist, l, TAG, "bonus_track=true")).result;
        System.out.println("Its tracks: " + ids(lImported.getWsResults().get(0).getBonusTracks(), SwDataTrack::getTitle));
    }
}
