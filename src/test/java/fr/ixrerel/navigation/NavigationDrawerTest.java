/*
 * Starts signed out on the home screen and clicks each drawer entry, reading the intent each click
 * starts. Signed out, the drawer shows the sign-in entry and the offline block and hides the
 * playlist list. After signing in, a newly built screen's drawer lists the user's playlists, and
 * tapping one opens it with its id. The sign-in state is static, so it is reset before the app
 * starts.
 */
package fr.ixrerel.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.LoginActivity;
import fr.ixrerel.activities.PlaylistActivity;
import fr.ixrerel.activities.PlaylistsActivity;
import fr.ixrerel.activities.SearchActivity;
import fr.ixrerel.activities.SettingsActivity;
import fr.ixrerel.playlists.PlaylistSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the drawer's entries open their screens; a signed-in user's playlists are listed there and open. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

	/** Clicks a drawer entry and returns the intent it started, if any. */
	private static Intent click(Activity pActivity, int pId) {
		// Looks up the entry inside the drawer fragment's view, so an id also used elsewhere on
		// the screen is not hit by mistake.
		pActivity.findViewById(R.id.navigation_fragment).findViewById(pId).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// click started, or null when it started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void entriesOpenScreensAndOwnPlaylistsShowWhenSignedIn() throws Exception {
		// The SDK's sign-in state is static: start signed out whatever ran before
		SwOfflineManager.getInstance().setAnonymousMode();
		Activity lHome = AppStart.start();
		View lDrawer = lHome.findViewById(R.id.navigation_fragment);
		// Signed out: the sign-in entry and the offline block show, and the playlist list is gone.
		assertEquals(View.VISIBLE, lDrawer.findViewById(R.id.login_button).getVisibility());
		assertEquals(View.VISIBLE, lDrawer.findViewById(R.id.playlist_offline_block).getVisibility());
		assertEquals(View.GONE, lDrawer.findViewById(R.id.list_playlist).getVisibility());

		Intent lIntent = click(lHome, R.id.login_button);
		assertEquals(LoginActivity.class.getName(), lIntent.getComponent().getClassName());
		// The sign-in screen must be opened with CLEAR_TOP set, whatever other flags come with it.
		assertTrue((lIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(SearchActivity.class.getName(), click(lHome, R.id.search_button).getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), click(lHome, R.id.sync_button).getComponent().getClassName());
		int[] lTabs = { R.id.ambiances_button, R.id.genre_button, R.id.favorites_button };
		for (int i = 0; i < 3; i++) {
			lIntent = click(lHome, lTabs[i]);
			assertEquals(PlaylistsActivity.class.getName(), lIntent.getComponent().getClassName());
			// Each tab maps to (i + 1) % 3: ambiances gives 1, genre gives 2 and favorites wraps
			// to 0.
			assertEquals((i + 1) % 3, lIntent.getIntExtra("extra_tab_favorite", -1));
		}
		// Home is the current screen: its entry opens no other
		assertNull(click(lHome, R.id.home_button));

		// Signed in, the next screen's drawer lists the user's playlists; a tap opens one
		PlaylistSteps.signIn();
		// Reuses the last intent from the loop, the favorites tab, so the new screen builds its
		// drawer after sign-in and shows the signed-in state.
		Activity lPlaylists = Robolectric.buildActivity(PlaylistsActivity.class, lIntent).setup().get();
		lDrawer = lPlaylists.findViewById(R.id.navigation_fragment);
		// Once signed in, the sign-in entry is hidden.
		assertEquals(View.GONE, lDrawer.findViewById(R.id.login_button).getVisibility());
		View lMine = PlaylistSteps.cell((ViewGroup) lDrawer.findViewById(R.id.list_playlist), "My Mix");
		assertNotNull(lMine);
		lMine.performClick();
		lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), lIntent.getComponent().getClassName());
		// My Mix is expected to carry playlist id 71.
		assertEquals(71, lIntent.getIntExtra("extra_media_id", -1));
	}
}
