/*
 * Exercises the predictive search screen from the Home search button. Typing fills three lists,
 * one each for artists, albums and tracks. A tap on an album or an artist starts its activity with
 * the media id, and a tap on a track makes the Player play it as a one-track queue. The listener
 * field counts track changes while the track is played. A second test maps a raw predictive result
 * with Gson and checks that a playlist source gives SearchResult no media.
 */
package fr.ixrerel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrarel.android.library.data.SwDataSearchPredictive;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.ArtistActivity;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.application.Player;
import fr.ixrerel.data.SearchResult;
import fr.ixrerel.data.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Predictive search: typing fills the artist, album and track lists; a tap opens or plays the result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Each call removes the returned intent from the shadow application's queue, so the album and
	 * artist clicks can be checked one after the other.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Reset to 0 just before the track tap, so it counts only the changes caused by that tap.
	 */
	private int trackChanges;

	// A field: the player's listener, counting the track changes it reports.
	private final Player.PlayerListener listener = new Player.PlayerListener() {
		@Override
		public void onTrackChange(Track pTrack) {
			trackChanges++;
		}
	};

	/**
	 * Reads the cell_title text of the pIndex-th child of a result list.
	 */
	private static String cellTitle(ViewGroup pList, int pIndex) {
		return ((TextView) pList.getChildAt(pIndex).findViewById(R.id.cell_title)).getText().toString();
	}

	@Test
	public void typingShowsResultsAndATapOpensThem() throws Exception {
		// The playing indicator animates forever: frames must wait for the clock, not run at once.
		Activity lHome = AppStart.start();
		lHome.findViewById(R.id.search_button).performClick();
		Intent lIntent = nextStarted();
		assertEquals(SearchActivity.class.getName(), lIntent.getComponent().getClassName());
		SearchActivity lSearch = Robolectric.buildActivity(SearchActivity.class, lIntent).setup().get();

		ViewGroup lArtists = (ViewGroup) lSearch.findViewById(R.id.list_artists);
		ViewGroup lAlbums = (ViewGroup) lSearch.findViewById(R.id.list_albums);
		ViewGroup lTracks = (ViewGroup) lSearch.findViewById(R.id.list_tracks);
		EditText lField = (EditText) lSearch.getSupportActionBar().getCustomView().findViewById(R.id.search_field);
		// Two letters send no request.
		lField.setText("ha");
		AppStart.run(1000);
		assertEquals(0, lTracks.getChildCount());

		lField.setText("harbour");
		// Polls up to 50 times, 200 ms apart, until the tracks list fills. The artists and albums
		// lists are then read straight away.
		for (int i = 0; i < 50 && lTracks.getChildCount() == 0; i++)
			AppStart.run(200);
		assertEquals(1, lArtists.getChildCount());
		assertEquals("The Quiet Harbours", cellTitle(lArtists, 0));
		assertEquals(1, lAlbums.getChildCount());
		assertEquals("Harbour Songs", cellTitle(lAlbums, 0));
		assertEquals(1, lTracks.getChildCount());
		assertEquals("Harbour Lights", cellTitle(lTracks, 0));

		lAlbums.getChildAt(0).performClick();
		lIntent = nextStarted();
		assertEquals(AlbumActivity.class.getName(), lIntent.getComponent().getClassName());
		// The album intent carries both the media id and the title shown in the cell.
		assertEquals(505, lIntent.getIntExtra("extra_media_id", -1));
		assertEquals("Harbour Songs", lIntent.getStringExtra("extra_title"));

		lArtists.getChildAt(0).performClick();
		lIntent = nextStarted();
		assertEquals(ArtistActivity.class.getName(), lIntent.getComponent().getClassName());
		assertEquals(303, lIntent.getIntExtra("extra_media_id", -1));

		// A track result is fetched, then played alone, once.
		Player lPlayer = Player.getInstance();
		// The listener is attached only around the track tap and removed before the assertions, so
		// the player keeps no listener from this test even when an assertion fails.
		lPlayer.addListener(listener);
		trackChanges = 0;
		lTracks.getChildAt(0).performClick();
		// Waits until the current track is the expected id 1013, not just any track, for at most
		// 50 tries.
		for (int i = 0; i < 50 && (lPlayer.getCurrentTrack() == null || lPlayer.getCurrentTrack().getId() != 1013); i++)
			AppStart.run(200);
		lPlayer.removeListener(listener);
		assertEquals(1013, lPlayer.getCurrentTrack().getId());
		assertEquals(1, lPlayer.getQueueSize());
		assertEquals(1, trackChanges);
	}

	@Test
	public void aPlaylistResultStandsForNoMedia() {
		// A predictive result whose source is "playlist", built from JSON as the SDK's Gson
		// mapping reads it.
		SwDataSearchPredictive lResult = new Gson().fromJson("{\"label\":\"Morning Coffee\",\"source\":\"playlist\",\"identifier\":\"31\"}", SwDataSearchPredictive.class);
		assertNull(new SearchResult(lResult).getMedia());
	}
}
