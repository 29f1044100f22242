package fr.ixrerel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.fragments.HomeFragment;
import fr.ixrerel.fragments.NavigationFragment;
import fr.ixrerel.fragments.PlayerFragment;
import fr.teltaria.android.application.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app starts as the host starts it: the session opens and the launcher leads to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashScreenOpensHomeWithItsDrawer() throws Exception {
		// Robolectric builds the manifest's application class, and IxreRel.getInstance must give
		// that same object.
		assertSame(RuntimeEnvironment.getApplication(), IxreRel.getInstance());

		Activity lActivity = AppStart.start();

		assertTrue(lActivity instanceof HomeActivity);
		// Both handshake steps answered: a failed one shows "CONNECTION ERROR" before going home.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The drawer and the three fragments must all be present on the home screen that start()
		// ends on.
		assertTrue(lActivity.findViewById(R.id.drawer) instanceof DrawerLayout);
		FragmentManager lFragments = ((HomeActivity) lActivity).getSupportFragmentManager();
		assertTrue(lFragments.findFragmentById(R.id.navigation_fragment) instanceof NavigationFragment);
		assertTrue(lFragments.findFragmentById(R.id.player_fragment) instanceof PlayerFragment);
		assertTrue(lFragments.findFragmentById(R.id.home_fragment) instanceof HomeFragment);
	}

	@Test
	public void failedAutoLoginStillOpensHome() throws Exception {
		// A stored user id the server does not know: the autologin fails.
		DeviceData.get().getPreferences().edit().putString("user_id", "999").commit();

		// The id was written with commit, so it is stored before the launcher reads it. Reaching
		// home is all that is required here.
		assertTrue(AppStart.start() instanceof HomeActivity);
	}
}
