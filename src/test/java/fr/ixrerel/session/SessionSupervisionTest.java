package fr.ixrerel.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.activities.PlaylistActivity;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.playlists.PlaylistSteps;
import fr.ixrerel.views.AdapterLinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Session supervision: a login elsewhere is reported by check-alive and the user can take the session back; a replaced session is rebuilt and signed in again. */
@RunWith(RobolectricTestRunner.class)
public class SessionSupervisionTest {

	/**
	 * Shadow of the application. Its started-activity and started-service queues are consumed as
	 * they are read.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** Another device speaking to the server; returns its answer. */
	private static JSONObject otherDevice(String pPath, String pQuery) throws Exception {
		// A plain URL connection apart from the app's own client, so these calls carry none of the
		// app's session.
		try (InputStream lIn = new URL("https://api.example/ws/" + pPath + "?" + pQuery).openStream()) {
			return new JSONObject(new String(lIn.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static int otherCheckAlive(String pSession) throws Exception {
		// optInt gives 0 when error_code is absent.
		return otherDevice("security/checkalive.php", "buddy_id=43&sessionid=" + pSession).optInt("error_code");
	}

	@Test
	public void loginElsewhereIsReportedAndTheSessionComesBack() throws Exception {
		// Signed in with e-mail and password, as the sign-in screen does; a user other tests don't sign in.
		HomeActivity lHome = (HomeActivity) AppStart.start();
		SwOfflineManager.getInstance().setAnonymousMode();
		PlaylistSteps.signIn("sam@example.com", "sam5678");

		// The login started the check-alive service; the system runs it.
		Intent lCheck;
		while (!SwCheckaliveIntentService.class.getName().equals((lCheck = app.getNextStartedService()).getComponent().getClassName()));
		assertEquals("43", lCheck.getStringExtra("buddy_id"));
		// Robolectric records started services but does not run them, so the service is created
		// and started here by hand.
		Robolectric.buildService(SwCheckaliveIntentService.class, lCheck).create().startCommand(0, 1);
		AppStart.run(500);

		// The same account signs in on another device; the next check, 2 min later, reports it.
		String lOther = otherDevice("security/initsession.php", "developerid=OTHER_APP").getJSONObject("ws_results").getString("sessionid");
		otherDevice("security/startsession.php", "sessionid=" + lOther + "&sessionkey=00");
		otherDevice("project/login.php", "login=1208&sessionid=" + lOther);
		assertEquals(0, otherCheckAlive(lOther));
		// Runs every main-looper task due in the next two minutes, which includes the next
		// check-alive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		DialogFragment lDialog = null;
		// Waits up to 10 s for both the dialog and the signed-out state.
		for (int i = 0; i < 50 && ((lDialog = (DialogFragment) lHome.getSupportFragmentManager().findFragmentByTag("CheckAlive")) == null || Connection.isLoggedIn()); i++)
			AppStart.run(200);
		assertEquals(lHome.getString(R.string.connected_elsewere), ((TextView) lDialog.getView().findViewById(R.id.text)).getText().toString());
		assertFalse(Connection.isLoggedIn());

		// OK signs in again here, which takes the session from the other device.
		lDialog.getView().findViewById(R.id.ok).performClick();
		for (int i = 0; i < 25 && !Connection.isLoggedIn(); i++)
			AppStart.run(200);
		assertTrue(Connection.isLoggedIn());
		assertEquals(5111, otherCheckAlive(lOther));

		// The other device takes it again; the app's next call (opening a playlist) finds its
		// session replaced: the SDK rebuilds one and the app signs in on it.
		otherDevice("project/login.php", "login=1208&sessionid=" + lOther);
		assertEquals(0, otherCheckAlive(lOther));
		while (app.getNextStartedActivity() != null);
		((AdapterLinearLayout) lHome.findViewById(R.id.list_selection)).getChildAt(0).performClick();
		// Building the playlist screen makes the app's next call, the one that meets the replaced
		// session.
		Robolectric.buildActivity(PlaylistActivity.class, app.getNextStartedActivity()).setup();
		// Polls up to 25 × 200 ms = 5 s for the other device to see its session taken back.
		for (int i = 0; i < 25 && otherCheckAlive(lOther) != 5111; i++)
			AppStart.run(200);
		assertEquals(5111, otherCheckAlive(lOther));
		assertTrue(Connection.isLoggedIn());
	}
}
