package fr.ixrerel.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.PlaylistActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the playlists screen opens on the drawer's tab, lists each collection in its tab and opens a playlist. */
@RunWith(RobolectricTestRunner.class)
public class EditorialPlaylistsTest {

	/** The titles a grid shows. */
	private static List<String> titles(GridView pGrid) {
		List<String> lTitles = new ArrayList<String>();
		// Reads only the laid-out children, so a long grid yields just its visible titles. An
		// empty list means the grid has not loaded yet.
		for (int i = 0; i < pGrid.getChildCount(); i++)
			lTitles.add(((TextView) pGrid.getChildAt(i).findViewById(R.id.cell_title)).getText().toString());
		return lTitles;
	}

	@Test
	public void tabsListTheirCollectionsAndOpenAPlaylist() throws Exception {
		Activity lHome = AppStart.start();
		lHome.findViewById(R.id.navigation_fragment).findViewById(R.id.ambiances_button).performClick();
		Activity lScreen = PlaylistSteps.next();
		ViewPager lPager = (ViewPager) lScreen.findViewById(R.id.pager);
		// The drawer's ambiances entry opens the pager on page 1, between the favourites page (0)
		// and the genres page (2).
		assertEquals(1, lPager.getCurrentItem());
		assertEquals(View.VISIBLE, lScreen.findViewById(R.id.navigation_fragment).findViewById(R.id.ambiances_selector).getVisibility());

		// Every page is built next to the shown one: each grid holds one collection
		List<List<String>> lPages = new ArrayList<List<String>>();
		// Polls up to 25 rounds of 200 ms (5 s in all) until three non-empty grids are seen. The
		// list is rebuilt each round because the neighbouring pages may fill later than the shown
		// one.
		for (int w = 0; w < 25 && lPages.size() < 3; w++) {
			AppStart.run(200);
			lPages.clear();
			for (int i = 0; i < lPager.getChildCount(); i++)
				if (titles((GridView) lPager.getChildAt(i)).size() > 0)
					lPages.add(titles((GridView) lPager.getChildAt(i)));
		}
		assertEquals(View.VISIBLE, lScreen.findViewById(R.id.playlists_view).getVisibility());
		assertTrue(lPages.toString(), lPages.contains(List.of("EDITORS' FAVOURITES")));
		assertTrue(lPages.toString(), lPages.contains(List.of("CHILL OUT", "PARTY")));
		assertTrue(lPages.toString(), lPages.contains(List.of("INDIE POP", "FOLK")));

		// The genres tab header, then the drawer's favourites entry switch the page in place
		lScreen.findViewById(R.id.genres_tab).performClick();
		AppStart.run(500);
		assertEquals(2, lPager.getCurrentItem());
		assertEquals(View.VISIBLE, lScreen.findViewById(R.id.navigation_fragment).findViewById(R.id.genre_selector).getVisibility());
		lScreen.findViewById(R.id.navigation_fragment).findViewById(R.id.favorites_button).performClick();
		AppStart.run(500);
		// No activity was started: the favourites entry switches the page within this screen
		// instead of opening a new one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, lPager.getCurrentItem());

		// A playlist of the shown page opens its screen
		GridView lGrid = null;
		for (int i = 0; i < lPager.getChildCount(); i++)
			if (titles((GridView) lPager.getChildAt(i)).contains("EDITORS' FAVOURITES"))
				lGrid = (GridView) lPager.getChildAt(i);
		lGrid.performItemClick(lGrid.getChildAt(0), 0, 0);
		Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), lIntent.getComponent().getClassName());
		// The media id comes from the stub server's first editors' favourite.
		assertEquals(51, lIntent.getIntExtra("extra_media_id", -1));

		// Every feed failing (the SDK forced offline) leaves the screen offering to retry
		PlaylistSteps.signIn();
		// The SDK's offline flag is a shared singleton. It is cleared again right after the screen
		// is built, so later steps and tests see the network.
		SwOfflineManager.getInstance().setForceOffline(true);
		lHome.findViewById(R.id.navigation_fragment).findViewById(R.id.ambiances_button).performClick();
		lScreen = PlaylistSteps.next();
		SwOfflineManager.getInstance().setForceOffline(false);
		assertEquals(View.VISIBLE, lScreen.findViewById(R.id.retry_view).getVisibility());
	}
}
