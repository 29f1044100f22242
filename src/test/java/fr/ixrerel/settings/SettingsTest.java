/*
 * Checks the settings screen, reached from the drawer's sync button after the demo user signs in.
 * It reads the version label and the check marks, then uses choose to tap the network cells,
 * answering the warning dialog tagged "yop" when one appears. After each choice it checks the
 * network_preference key in DeviceData's preferences, SwOfflineManager's Wi-Fi flag and the
 * visible check mark. Disconnect must return to Home, signed out and with user_id removed from the
 * preferences.
 */
package fr.ixrerel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.playlists.PlaylistSteps;
import fr.teltaria.android.application.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: settings choose Wi-Fi only or cellular sync (cellular after a warning), sign the user out and show the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Clicks a settings cell and answers the warning it shows, if any, with pButton. */
	private static void choose(Activity pSettings, int pCell, int pButton) throws Exception {
		// With pButton 0, the click must open no dialog. Otherwise the button is looked up in the
		// dialog's own view and clicked, with 200 ms of AppStart.run after each step.
		pSettings.findViewById(pCell).performClick();
		AppStart.run(200);
		// Looked up by the tag "yop" after the click's 200 ms run, so a dialog shown later would
		// be missed.
		DialogFragment lDialog = (DialogFragment) ((FragmentActivity) pSettings).getSupportFragmentManager().findFragmentByTag("yop");
		if (pButton != 0) {
			lDialog.getDialog().findViewById(pButton).performClick();
			AppStart.run(200);
		} else
			assertNull(lDialog);
	}

	@Test
	public void networkChoiceSignOutAndVersion() throws Exception {
		Activity lHome = AppStart.start();
		PlaylistSteps.signIn();
		lHome.findViewById(R.id.navigation_fragment).findViewById(R.id.sync_button).performClick();
		Activity lSettings = PlaylistSteps.next();
		SharedPreferences lPrefs = DeviceData.get().getPreferences();
		assertEquals("version 1.3.6", ((TextView) lSettings.findViewById(R.id.version_number)).getText().toString());
		assertEquals(View.VISIBLE, lSettings.findViewById(R.id.check_wifi).getVisibility());
		assertEquals(View.GONE, lSettings.findViewById(R.id.check_cellular).getVisibility());
		assertEquals(View.VISIBLE, lSettings.findViewById(R.id.disconnect_button).getVisibility());

		// Cellular asks first: cancel goes back to Wi-Fi only, OK keeps cellular
		choose(lSettings, R.id.cellular_cell, R.id.cancel);
		// The default given is true, so reading false proves a false value is stored, not just
		// absent.
		assertFalse(lPrefs.getBoolean("network_preference", true));
		assertTrue(SwOfflineManager.getInstance().getSynchronizationWithWIFI());
		assertEquals(View.VISIBLE, lSettings.findViewById(R.id.check_wifi).getVisibility());
		choose(lSettings, R.id.cellular_cell, R.id.ok);
		// Here the default is false, so reading true proves the stored value changed.
		assertTrue(lPrefs.getBoolean("network_preference", false));
		assertFalse(SwOfflineManager.getInstance().getSynchronizationWithWIFI());
		assertEquals(View.VISIBLE, lSettings.findViewById(R.id.check_cellular).getVisibility());
		assertEquals(View.GONE, lSettings.findViewById(R.id.check_wifi).getVisibility());

		// Back to Wi-Fi only asks nothing
		choose(lSettings, R.id.wifi_cell, 0);
		// The Wi-Fi cell opens no dialog, yet it must store false again and restore the Wi-Fi-only
		// flag.
		assertFalse(lPrefs.getBoolean("network_preference", true));
		assertTrue(SwOfflineManager.getInstance().getSynchronizationWithWIFI());

		// Disconnect signs out and goes home
		lSettings.findViewById(R.id.disconnect_button).performClick();
		// The screen that Disconnect starts must be Home.
		assertTrue(PlaylistSteps.next() instanceof HomeActivity);
		assertFalse(Connection.isLoggedIn());
		assertNull(lPrefs.getString("user_id", null));
	}
}
