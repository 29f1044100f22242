/*
 * Drives the app through Robolectric. It starts the app, signs the demo user in through
 * PlaylistSteps and marks "42" as a subscriber on the stub server, then opens the first home
 * selection and checks the playlist page's tracks, header title and which header actions show. A
 * tap on the header's main cell must fill the Player queue with the four tracks in list order. The
 * drawer's "My Mix" entry then opens a second page, where share gives way to delete and the
 * offline panel. Each screen is built by PlaylistSteps.next from the intent the previous click
 * started, so a click and next() must alternate.
 */
package fr.ixrerel.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.application.Player;
import fr.ixrerel.data.base.Media;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J11: a playlist's page lists its tracks and plays them all; the user's own playlist offers delete and offline instead of share. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {

	@Test
	public void listsTracksPlaysAllAndTellsOwnPlaylists() throws Exception {
		Activity lHome = AppStart.start();
		PlaylistSteps.signIn();
		// Set on the stub server before any playlist opens, so every page below is loaded after
		// it.
		StubServer.makeSubscriber("42");

		// Home selection "Morning Coffee"
		AdapterView<?> lSelection = (AdapterView<?>) lHome.findViewById(R.id.list_selection);
		lSelection.performItemClick(lSelection.getChildAt(0), 0, 0);
		Activity lScreen = PlaylistSteps.next();
		View lPage = lScreen.findViewById(R.id.playlist_fragment);
		View lHeader = lPage.findViewById(R.id.draggable_header);
		ListView lTracks = (ListView) lPage.findViewById(R.id.list);
		// The same array is later compared with the player's queue, so it must list the tracks in
		// the playlist's order, not just name them.
		String[] lTitles = { "Paper Boats", "Kite Season", "Low Tide", "Undertow" };
		for (String lTitle : lTitles)
			assertNotNull(lTitle, PlaylistSteps.cell(lTracks, lTitle));
		assertEquals("MORNING COFFEE", ((TextView) lHeader.findViewById(R.id.cell_title)).getText().toString());
		assertEquals(View.VISIBLE, lHeader.findViewById(R.id.cell_settings_share).getVisibility());
		assertEquals(View.GONE, lHeader.findViewById(R.id.cell_settings_delete).getVisibility());
		assertEquals(View.GONE, lPage.findViewById(R.id.offline_panel).getVisibility());

		// A tap on the header plays the whole playlist
		lHeader.findViewById(R.id.main_cell).performClick();
		// Gives the click's work one second of AppStart.run before the queue is read.
		AppStart.run(1000);
		List<String> lQueue = new ArrayList<String>();
		for (Media lMedia : Player.getInstance().getQueue())
			lQueue.add(lMedia.getTitle());
		// List.equals compares element by element in order, so a reordered or partial queue fails
		// here.
		assertEquals(List.of(lTitles), lQueue);

		// The user's own playlist, from the drawer
		PlaylistSteps.cell((ViewGroup) lScreen.findViewById(R.id.list_playlist), "My Mix").performClick();
		// The screen, page and header are all looked up again, because the old references belong
		// to the first playlist's activity.
		lScreen = PlaylistSteps.next();
		lPage = lScreen.findViewById(R.id.playlist_fragment);
		lHeader = lPage.findViewById(R.id.draggable_header);
		assertNotNull(PlaylistSteps.cell((ListView) lPage.findViewById(R.id.list), "Cold Fire"));
		assertEquals(View.GONE, lHeader.findViewById(R.id.cell_settings_share).getVisibility());
		assertEquals(View.VISIBLE, lHeader.findViewById(R.id.cell_settings_delete).getVisibility());
		assertEquals(View.VISIBLE, lPage.findViewById(R.id.offline_panel).getVisibility());
	}
}
