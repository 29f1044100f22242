/*
 * Checks sharing from a playlist page opened from the first home selection, signed in. The
 * header's share and a track cell's share must each start a chooser wrapping an ACTION_SEND
 * text/plain intent. The helper shared() unwraps that intent so the test can compare its
 * EXTRA_TEXT, a French sentence naming the playlist or the track and artist, followed by the
 * site's address.
 */
package fr.ixrerel.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.ixrerel.R;
import fr.ixrerel.playlists.PlaylistSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the playlist header's and a track cell's share open the share chooser with a text and the site's address. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Takes the next started activity, asserts it is a chooser whose EXTRA_INTENT is a plain-text
	 * send, and returns that inner intent.
	 */
	private static Intent shared() {
		Intent lChooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, lChooser.getAction());
		Intent lSend = lChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, lSend.getAction());
		assertEquals("text/plain", lSend.getType());
		return lSend;
	}

	@Test
	public void sharesAPlaylistAndATrack() throws Exception {
		Activity lHome = PlaylistSteps.startSignedIn();
		AdapterView<?> lSelection = (AdapterView<?>) lHome.findViewById(R.id.list_selection);
		lSelection.performItemClick(lSelection.getChildAt(0), 0, 0);
		Activity lPlaylist = PlaylistSteps.next();
		View lPage = lPlaylist.findViewById(R.id.playlist_fragment);

		lPage.findViewById(R.id.cell_settings_share).performClick();
		// The share click starts the chooser at once, so no run step is needed before reading it.
		assertEquals("J'écoute la playlist Morning Coffee \n\nhttps://www.ixrerel.example", shared().getStringExtra(Intent.EXTRA_TEXT));

		ListView lTracks = (ListView) lPage.findViewById(R.id.list);
		// The track cell is found by its title and waited for; its own share button is clicked,
		// not the header's.
		PlaylistSteps.cell(lTracks, "Paper Boats").findViewById(R.id.cell_settings_share).performClick();
		assertEquals("J'écoute Paper Boats de Orla Finch \n\nhttps://www.ixrerel.example", shared().getStringExtra(Intent.EXTRA_TEXT));
	}
}
