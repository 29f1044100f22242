package fr.ixrerel.playlists;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

import fr.ixrerel.AppStart;
import fr.ixrerel.bigyouth.Connection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the playlist and share tests share: the app's sign-in, the next started screen, a cell by its title. */
public class PlaylistSteps {

	/**
	 * Slot 0 holds the response and slot 1 the error. Both null means the answer is still pending.
	 */
	private static final Object[] result = new Object[2];

	// A field: the SDK keeps its listener only weakly.
	private static final SwWebServiceResult<SwFeedBuddy> listener = new SwWebServiceResult<SwFeedBuddy>() {
		@Override
		public void onResponse(SwFeedBuddy response, Exception error, Object tag) {
			result[0] = response;
			result[1] = error;
		}
	};

	/** Starts the app (AppStart.start) and signs the demo user in; gives Home. */
	public static Activity startSignedIn() throws Exception {
		Activity lHome = AppStart.start();
		signIn();
		return lHome;
	}

	/** Signs the demo user in through Connection.connect, as the login screen does. */
	public static void signIn() throws Exception {
		signIn("demo@example.com", "demo1234");
	}

	/** Signs a user in with e-mail and password through Connection.connect. */
	public static void signIn(String pEmail, String pPassword) throws Exception {
		// Cleared before each call, so an answer left by an earlier sign-in cannot end this wait.
		result[0] = result[1] = null;
		Connection.connect(listener, pEmail, pPassword);
		// Waits up to 50 × 200 ms = 10 s. Whether a response, an error or nothing came back,
		// isLoggedIn alone decides the outcome.
		for (int i = 0; i < 50 && result[0] == null && result[1] == null; i++)
			AppStart.run(200);
		assertTrue(Connection.isLoggedIn());
	}

	/** Builds the activity the app started last, with the intent it built. */
	public static Activity next() throws Exception {
		Intent lIntent = null;
		// Polls up to 25 × 200 ms = 5 s. getNextStartedActivity consumes the intent, so each
		// started screen is handed out once.
		for (int i = 0; i < 25 && (lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++)
			AppStart.run(200);
		assertNotNull(lIntent);
		// The class comes from the intent's component. asSubclass throws ClassCastException if
		// that class is not an Activity.
		Class<? extends Activity> lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity lActivity = Robolectric.buildActivity(lClass, lIntent).setup().get();
		// One more second of clock, so the new screen's first loads can finish.
		AppStart.run(1000);
		return lActivity;
	}

	/** The shown child of pList whose cell_title reads pTitle (case ignored), waiting for it to load. */
	public static View cell(ViewGroup pList, String pTitle) throws Exception {
		// 25 rounds of 200 ms. Only children that are laid out are searched.
		for (int w = 0; w < 25; w++) {
			for (int i = 0; i < pList.getChildCount(); i++) {
				TextView lTitle = (TextView) pList.getChildAt(i).findViewById(fr.ixrerel.R.id.cell_title);
				// Children without a cell_title, such as headers, are skipped.
				if (lTitle != null && lTitle.getText().toString().equalsIgnoreCase(pTitle))
					return pList.getChildAt(i);
			}
			AppStart.run(200);
		}
		return null;
	}
}
