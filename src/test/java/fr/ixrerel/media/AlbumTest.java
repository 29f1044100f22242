package fr.ixrerel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.AlbumActivity;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.activities.SearchResultActivity;
import fr.ixrerel.application.Player;
import fr.ixrerel.playlists.PlaylistSteps;
import fr.teltaria.android.list.PoolCellCommunicator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Album page: the id from the intent gives the album's header and tracks; a track tap plays from it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private static String text(View pRoot, int pId) {
		return ((TextView) pRoot.findViewById(pId)).getText().toString();
	}

	/**
	 * Written by the counter lambda, which counts only message 0.
	 */
	private int heard;

	// Counts what the cells hear of track changes (message 0).
	private final PoolCellCommunicator.CellPooled counter = (pMessage, pArgs) -> heard += pMessage == 0 ? 1 : 0;

	/** How many times the cells hear of one track change. */
	private int heardOfATrackChange() {
		// No looper runs between the reset and the return, so only what the cells hear during
		// playIndex is counted.
		heard = 0;
		Player.getInstance().playIndex(0);
		return heard;
	}

	@Test
	public void albumPageShowsItsTracksAndPlaysFromTheTappedOne() throws Exception {
		AppStart.start();
		// A subscriber, so the album's tracks may be streamed.
		StubServer.makeSubscriber("42");
		PlaylistSteps.signIn();

		// The intent MediaHelper.openMedia builds for an album.
		Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putExtra("extra_title", "Northern Lights").putExtra("extra_media_id", 501);
		AlbumActivity lAlbum = Robolectric.buildActivity(AlbumActivity.class, lIntent).setup().get();
		View lPage = lAlbum.getSupportFragmentManager().findFragmentById(R.id.album_fragment).getView();
		ListView lList = (ListView) lPage.findViewById(R.id.list);
		// Tracks load in the background: waits up to 50 × 200 ms, about 10 s, for the first cells.
		for (int i = 0; i < 50 && lList.getChildCount() == 0; i++)
			AppStart.run(200);

		// The action bar upper-cases extra_title, while the header cell keeps it as given.
		assertEquals("NORTHERN LIGHTS", lAlbum.getSupportActionBar().getTitle().toString());
		assertEquals("Northern Lights", text(lPage, R.id.cell_title));
		assertEquals("Lumen Drift", text(lPage, R.id.cell_subtitle));
		assertEquals("3 titres", text(lPage, R.id.cell_subsubtitle));
		assertEquals(3, lList.getChildCount());
		assertEquals("Aurora Road", text(lList.getChildAt(0), R.id.cell_title));
		assertEquals("Cold Fire", text(lList.getChildAt(1), R.id.cell_title));
		assertEquals("Polar Night", text(lList.getChildAt(2), R.id.cell_title));

		// Tapping the second cell queues the whole album (3 tracks) and makes the tapped track,
		// 1002, the current one.
		lList.getChildAt(1).findViewById(R.id.main_cell).performClick();
		AppStart.run(1000);
		assertEquals(3, Player.getInstance().getQueueSize());
		assertEquals(1002, Player.getInstance().getCurrentTrack().getId());

		// Shuffle on, then the album added to the queue again: the playing track stays current.
		if (!lAlbum.findViewById(R.id.shuffle_button).isSelected())
			lAlbum.findViewById(R.id.shuffle_button).performClick();
		Player.getInstance().addMedia(Player.getInstance().getCurrentTrack().getMediaContainer());
		// Adding the same album again appends its tracks: 3 + 3 = 6.
		assertEquals(6, Player.getInstance().getQueueSize());
		assertEquals(1002, Player.getInstance().getCurrentTrack().getId());

		// Screens left behind no longer hear the player: a track change reaches the cells as often as before.
		PoolCellCommunicator.getInstance().addCellToPool(counter);
		int lHeard = heardOfATrackChange();
		// Each screen is created and then destroyed. If any of them still heard the player after
		// destroy, the second count would exceed the first.
		for (Class<? extends Activity> lClass : List.of(AlbumActivity.class, SearchActivity.class, SearchResultActivity.class))
			Robolectric.buildActivity(lClass, new Intent().putExtra("extra_search_text", "igh")).setup().pause().stop().destroy();
		assertEquals(lHeard, heardOfATrackChange());

		// Without an id the page closes.
		AlbumActivity lNoId = Robolectric.buildActivity(AlbumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
		// Without extra_media_id the screen finishes during setup.
		assertTrue(lNoId.isFinishing());
	}
}
