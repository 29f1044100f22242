package fr.ixrerel.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.CreatePlaylistActivity;
import fr.ixrerel.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: from a track's "add" action, "create playlist" makes a new own playlist holding that track. */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTest {

	@Test
	public void createsAPlaylistWithThePendingTrack() throws Exception {
		Activity lHome = PlaylistSteps.startSignedIn();

		// Home selection "Morning Coffee" -> playlist screen -> add on "Paper Boats"
		AdapterView<?> lSelection = (AdapterView<?>) lHome.findViewById(R.id.list_selection);
		lSelection.performItemClick(lSelection.getChildAt(0), 0, 0);
		Activity lPlaylist = PlaylistSteps.next();
		ListView lTracks = (ListView) lPlaylist.findViewById(R.id.playlist_fragment).findViewById(R.id.list);
		PlaylistSteps.cell(lTracks, "Paper Boats").findViewById(R.id.cell_settings_add).performClick();

		// Add screen: second row is "create playlist"
		Activity lAdd = PlaylistSteps.next();
		ListView lRows = (ListView) lAdd.findViewById(R.id.list);
		// Position and id 1: the second row.
		lRows.performItemClick(lRows.getChildAt(1), 1, 1);
		// Choosing create closes the add screen at once and opens the create screen.
		assertTrue(lAdd.isFinishing());
		Activity lCreate = PlaylistSteps.next();
		assertTrue(lCreate instanceof CreatePlaylistActivity);

		EditText lName = (EditText) lCreate.findViewById(R.id.edit_text);
		// Two characters leave the button disabled; seven enable it.
		lName.setText("ab");
		assertFalse(lCreate.findViewById(R.id.create_button).isEnabled());
		lName.setText("Workout");
		assertTrue(lCreate.findViewById(R.id.create_button).isEnabled());
		// A failed creation (the SDK forced offline) hides the progress and says so; then again
		SwOfflineManager.getInstance().setForceOffline(true);
		lCreate.findViewById(R.id.create_button).performClick();
		// Turned back on with no run in between: the failure must already be shown when the click
		// returns.
		SwOfflineManager.getInstance().setForceOffline(false);
		assertEquals(View.GONE, lCreate.findViewById(R.id.create_progress).getVisibility());
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		// Second try, online, with the same name and the same pending track.
		lCreate.findViewById(R.id.create_button).performClick();
		for (int i = 0; i < 25 && !lCreate.isFinishing(); i++)
			AppStart.run(200);
		assertTrue(lCreate.isFinishing());

		// The drawer of a new Home lists the playlist; it opens with the track in it
		Activity lNewHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup lDrawer = (ViewGroup) lNewHome.findViewById(R.id.list_playlist);
		assertNotNull(PlaylistSteps.cell(lDrawer, "Workout"));
		PlaylistSteps.cell(lDrawer, "Workout").performClick();
		Activity lMine = PlaylistSteps.next();
		ListView lMineTracks = (ListView) lMine.findViewById(R.id.playlist_fragment).findViewById(R.id.list);
		assertNotNull(PlaylistSteps.cell(lMineTracks, "Paper Boats"));
	}
}
