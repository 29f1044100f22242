package fr.ixrerel.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwPlaylist;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.PlaylistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J14: on an own playlist, a track's delete removes it, the header's delete removes the playlist. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFromPlaylistTest {

	/**
	 * Null until the first answer; every later answer overwrites it.
	 */
	private Integer created;

	// A field: the SDK keeps its listener only weakly.
	private final SwWebServiceResult<Integer> listener = new SwWebServiceResult<Integer>() {
		@Override
		public void onResponse(Integer response, Exception error, Object tag) {
			// The addTrack answers land here too, after the new id has been read.
			created = response;
		}
	};

	// The playlist screen as MediaHelper.openMedia starts it
	private ActivityController<PlaylistActivity> open(int pId) throws Exception {
		ActivityController<PlaylistActivity> lController = Robolectric.buildActivity(PlaylistActivity.class, new Intent().putExtra("extra_media_id", pId)).setup();
		AppStart.run(1000);
		return lController;
	}

	@Test
	public void removesATrackThenThePlaylist() throws Exception {
		PlaylistSteps.startSignedIn();
		// Set-up: an own playlist of two tracks
		SwPlaylist.addPlaylist("42", "Clear Out", listener, "test");
		// Up to 25 × 200 ms; if no answer comes, unboxing null at the next line throws.
		for (int i = 0; i < 25 && created == null; i++)
			AppStart.run(200);
		int lId = created;
		SwPlaylist.addTrack("1001", "" + lId, "501", listener, "test");
		SwPlaylist.addTrack("1004", "" + lId, "502", listener, "test");
		// One run for both additions; their answers are not awaited one by one.
		AppStart.run(1000);

		Activity lPlaylist = open(lId).get();
		View lPage = lPlaylist.findViewById(R.id.playlist_fragment);
		ListView lTracks = (ListView) lPage.findViewById(R.id.list);
		PlaylistSteps.cell(lTracks, "Aurora Road").findViewById(R.id.cell_settings_delete).performClick();
		AppStart.run(1000);
		assertNull(PlaylistSteps.cell(lTracks, "Aurora Road"));
		// The count is updated without reopening the page.
		assertEquals("1 titre", ((TextView) lPage.findViewById(R.id.cell_subtitle)).getText().toString());

		// Opened again, the page shows what the server kept
		lPlaylist = open(lId).get();
		lPage = lPlaylist.findViewById(R.id.playlist_fragment);
		lTracks = (ListView) lPage.findViewById(R.id.list);
		assertNotNull(PlaylistSteps.cell(lTracks, "Glass Rivers"));
		assertNull(PlaylistSteps.cell(lTracks, "Aurora Road"));

		// A swipe of the header that the page takes over (a cancel) leaves it closed, not half open
		View lCell = lPage.findViewById(R.id.draggable_header);
		// Down at x 200, left by 90 px, then a cancel instead of an up.
		for (int[] lEvent : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 140 }, { MotionEvent.ACTION_MOVE, 110 }, { MotionEvent.ACTION_CANCEL, 110 } })
			lCell.dispatchTouchEvent(MotionEvent.obtain(0, 0, lEvent[0], lEvent[1], 10, 0));
		// A left margin of 0 and a hidden settings cell mean the header is closed.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) lCell.findViewById(R.id.main_cell).getLayoutParams()).leftMargin);
		assertEquals(View.GONE, lCell.findViewById(R.id.settings_cell).getVisibility());

		View lDelete = lPage.findViewById(R.id.cell_settings_delete);
		assertEquals(View.VISIBLE, lDelete.getVisibility());
		lDelete.performClick();
		// Deleting the playlist closes its page; waits up to 5 s.
		for (int i = 0; i < 25 && !lPlaylist.isFinishing(); i++)
			AppStart.run(200);
		assertTrue(lPlaylist.isFinishing());

		// The playlist is gone: its page offers to retry
		ActivityController<PlaylistActivity> lGone = open(lId);
		// The id no longer exists, so the page shows its retry view.
		assertEquals(View.VISIBLE, lGone.get().findViewById(R.id.playlist_fragment).findViewById(R.id.retry_view).getVisibility());
		// Its page has no tracks and must not hear later tests' track deletions
		lGone.pause().stop().destroy();
	}
}
