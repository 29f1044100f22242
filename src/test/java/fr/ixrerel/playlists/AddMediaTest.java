package fr.ixrerel.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.application.Player;
import fr.ixrerel.data.Track;
import fr.ixrerel.data.base.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J13: the "add" action of a playlist's or a search's track or album puts it in the play queue or in one of the user's playlists. */
@RunWith(RobolectricTestRunner.class)
public class AddMediaTest {

	@Test
	public void addsATrackToTheQueueAndToAnOwnPlaylist() throws Exception {
		Activity lHome = PlaylistSteps.startSignedIn();
		// Unpaid users' tracks never enter the queue
		StubServer.makeSubscriber("42");

		AdapterView<?> lSelection = (AdapterView<?>) lHome.findViewById(R.id.list_selection);
		lSelection.performItemClick(lSelection.getChildAt(0), 0, 0);
		Activity lPlaylist = PlaylistSteps.next();
		ListView lTracks = (ListView) lPlaylist.findViewById(R.id.playlist_fragment).findViewById(R.id.list);

		// First row: add to the play queue; the opened player drawer lists the track
		PlaylistSteps.cell(lTracks, "Paper Boats").findViewById(R.id.cell_settings_add).performClick();
		Activity lAdd = PlaylistSteps.next();
		ListView lRows = (ListView) lAdd.findViewById(R.id.list);
		// Row 0 of the add screen is the play queue.
		lRows.performItemClick(lRows.getChildAt(0), 0, 0);
		assertTrue(lAdd.isFinishing());
		ListView lQueue = (ListView) lPlaylist.findViewById(R.id.player_fragment).findViewById(R.id.list);
		shadowOf(lPlaylist).clickMenuItem(R.id.action_player);
		// Gives the queue list time to fill before the lookup.
		AppStart.run(1000);
		assertNotNull(PlaylistSteps.cell(lQueue, "Paper Boats"));

		// An own playlist row: the track is added there and the screen closes
		PlaylistSteps.cell(lTracks, "Low Tide").findViewById(R.id.cell_settings_add).performClick();
		addToMyMix(PlaylistSteps.next());

		// A track found by the search goes to the queue, and the same way to a playlist
		lPlaylist.findViewById(R.id.search_button).performClick();
		Activity lSearch = PlaylistSteps.next();
		((EditText) lSearch.findViewById(R.id.search_field)).setText("Undertow");
		ViewGroup lFound = (ViewGroup) lSearch.findViewById(R.id.list_tracks);
		PlaylistSteps.cell(lFound, "Undertow").findViewById(R.id.cell_settings_add).performClick();
		lAdd = PlaylistSteps.next();
		// The header text depends on the media type; an album gets another one below.
		assertEquals("Ajouter ce titre à :", ((TextView) lAdd.findViewById(R.id.add_playlist_info)).getText().toString());
		lRows = (ListView) lAdd.findViewById(R.id.list);
		lRows.performItemClick(lRows.getChildAt(0), 0, 0);
		assertTrue(lAdd.isFinishing());
		List<Media> lQueued = Player.getInstance().getQueue();
		// The searched track goes to the end of the queue, after "Paper Boats".
		assertEquals(1005, lQueued.get(lQueued.size() - 1).getId());
		PlaylistSteps.cell(lFound, "Undertow").findViewById(R.id.cell_settings_add).performClick();
		addToMyMix(PlaylistSteps.next());

		// An album found by the search: its tracks go into the playlist
		((EditText) lSearch.findViewById(R.id.search_field)).setText("Late Trains");
		ViewGroup lAlbums = (ViewGroup) lSearch.findViewById(R.id.list_albums);
		PlaylistSteps.cell(lAlbums, "Late Trains").findViewById(R.id.cell_settings_add).performClick();
		lAdd = PlaylistSteps.next();
		assertEquals("Ajouter cet album à :", ((TextView) lAdd.findViewById(R.id.add_playlist_info)).getText().toString());
		addToMyMix(lAdd);

		// "My Mix" from the drawer now holds them all
		ViewGroup lDrawer = (ViewGroup) lSearch.findViewById(R.id.list_playlist);
		PlaylistSteps.cell(lDrawer, "My Mix").performClick();
		Activity lMine = PlaylistSteps.next();
		ListView lMineTracks = (ListView) lMine.findViewById(R.id.playlist_fragment).findViewById(R.id.list);
		assertNotNull(PlaylistSteps.cell(lMineTracks, "Low Tide"));
		List<String> lTitles = new ArrayList<>();
		// The adapter also holds rows that are not tracks; only Track items are compared.
		for (int i = 0; i < lMineTracks.getAdapter().getCount(); i++)
			if (lMineTracks.getAdapter().getItem(i) instanceof Track)
				lTitles.add(((Track) lMineTracks.getAdapter().getItem(i)).getTitle());
		// containsAll ignores order and extra titles; the message lists what was found.
		assertTrue(lTitles.toString(), lTitles.containsAll(Arrays.asList("Low Tide", "Undertow", "Late Trains", "Platform Nine", "Last Stop")));
	}

	/** Picks the own playlist "My Mix" on the add screen; the screen closes once it is done. */
	private static void addToMyMix(Activity pAdd) throws Exception {
		ListView lRows = (ListView) pAdd.findViewById(R.id.list);
		View lMyMix = PlaylistSteps.cell(lRows, "My Mix");
		// The position comes from the view, since the row order of the add screen is not fixed
		// here.
		lRows.performItemClick(lMyMix, lRows.getPositionForView(lMyMix), 0);
		// Waits up to 25 × 200 ms for the server's answer.
		for (int i = 0; i < 25 && !pAdd.isFinishing(); i++)
			AppStart.run(200);
		assertTrue(pAdd.isFinishing());
	}
}
