/*
 * Simulates losing and regaining the network while a stored user is on the home screen. setNetwork
 * changes Robolectric's active network, broadcasts the connectivity action to the registered
 * receivers and lets the looper run. On loss, Home hides its content behind the retry screen and
 * the drawer shows its offline text. On return, Home's content comes back, the user is signed in
 * again, Home is restarted with CLEAR_TOP and SINGLE_TOP, and a session check is started for buddy
 * 42.
 */
package fr.ixrerel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.selrarel.android.library.services.SwCheckaliveIntentService;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.bigyouth.Connection;
import fr.teltaria.android.application.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity: losing the network shows the offline screens; getting it back opens a new session, signs in again and shows Home. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	/**
	 * Passing null leaves no active network, which the app treats as offline.
	 */
	private void setNetwork(NetworkInfo pNetwork) throws Exception {
		Context lApp = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) lApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(pNetwork);
		// The broadcast is what makes the receivers react; changing the active network alone
		// notifies nobody.
		lApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// 300 ms of looper time lets the receivers and the views they update settle before the
		// caller asserts.
		AppStart.run(300);
	}

	@Test
	public void networkLossShowsOfflineAndReturnSignsInAgain() throws Exception {
		// A stored user id gives the app someone to sign in again once the network returns.
		DeviceData.get().getPreferences().edit().putString("user_id", "1207").commit();
		HomeActivity lHome = (HomeActivity) AppStart.start();
		View lHomeView = lHome.getSupportFragmentManager().findFragmentById(R.id.home_fragment).getView();
		TextView lDrawerText = (TextView) lHome.findViewById(R.id.playlist_empty_text);
		assertEquals(View.VISIBLE, lHomeView.findViewById(R.id.home).getVisibility());
		assertEquals(View.GONE, lHomeView.findViewById(R.id.loader_view).getVisibility());

		// Network lost: Home gives way to the retry screen, the drawer says it is offline.
		setNetwork(null);
		assertEquals(View.GONE, lHomeView.findViewById(R.id.home).getVisibility());
		assertEquals(View.VISIBLE, lHomeView.findViewById(R.id.loader_view).getVisibility());
		assertEquals(View.VISIBLE, lHomeView.findViewById(R.id.retry_view).getVisibility());
		assertEquals(lHome.getString(R.string.no_playlist_info_offline), lDrawerText.getText().toString());

		// Network back: a new session, Home content again, and the stored user signed in again
		// (the login starts the session check), after which Home is brought to the front.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		// The empty loop just above drains every service started so far, so the service read at
		// the end is one started after the network comes back. The new network is a connected
		// Wi-Fi network.
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent lIntent = null;
		// Waits up to 25 rounds of 200 ms for the activity the reconnection starts.
		for (int i = 0; i < 25 && (lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++)
			AppStart.run(200);
		assertEquals(View.VISIBLE, lHomeView.findViewById(R.id.home).getVisibility());
		assertEquals(View.GONE, lHomeView.findViewById(R.id.loader_view).getVisibility());
		// With the network back and the user signed in, the drawer's empty-list text is cleared.
		assertEquals("", lDrawerText.getText().toString());
		assertEquals(HomeActivity.class.getName(), lIntent.getComponent().getClassName());
		// Compared with equals, so no flag other than CLEAR_TOP and SINGLE_TOP may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, lIntent.getFlags());
		assertTrue(Connection.isLoggedIn());
		Intent lCheck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The first service started after the drain must be the session check, carrying buddy id
		// 42.
		assertEquals(SwCheckaliveIntentService.class.getName(), lCheck.getComponent().getClassName());
		assertEquals("42", lCheck.getStringExtra("buddy_id"));
	}
}
