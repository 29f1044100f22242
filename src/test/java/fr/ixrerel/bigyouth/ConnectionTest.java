/*
 * Signs in through Connection.connect with e-mail and password and checks both outcomes. A wrong
 * password gives an error with no user; the right one stores the user id and logs the buddy in.
 * connect clears the shared result pair, starts the call, then pumps the main looper until the
 * listener fills either slot.
 */
package fr.ixrerel.bigyouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;
import fr.ixrerel.application.IxreRelGlobal;
import fr.teltaria.android.application.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in with e-mail and password: the sign-in service gives the user, the SDK logs the buddy in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/**
	 * Slot 0 holds the response and slot 1 the error; both null means no answer has come yet.
	 */
	private final Object[] result = new Object[2];

	private final SwWebServiceResult<SwFeedBuddy> listener = new SwWebServiceResult<SwFeedBuddy>() {
		@Override
		public void onResponse(SwFeedBuddy response, Exception error, Object tag) {
			result[0] = response;
			result[1] = error;
		}
	};

	private void connect(String pEmail, String pPassword) throws Exception {
		result[0] = result[1] = null;
		Connection.connect(listener, pEmail, pPassword);
		// Waits at most 50 rounds of 200 ms, about ten seconds; if nothing answers, the asserts
		// fail instead of the test hanging.
		for (int i = 0; i < 50 && result[0] == null && result[1] == null; i++)
			AppStart.run(200);
	}

	@Test
	public void signInStoresTheUserAndLogsTheBuddyIn() throws Exception {
		AppStart.start();
		// Signed out, whatever an earlier test left.
		SwOfflineManager.getInstance().setAnonymousMode();

		connect("demo@example.com", "wrong");
		assertNull(result[0]);
		assertEquals("incorrect", ((Exception) result[1]).getMessage());
		assertTrue(!Connection.isLoggedIn());

		connect("demo@example.com", "demo1234");
		assertNull(result[1]);
		// The user id 1207 comes from the sign-in answer, while the buddy id 42 is checked both in
		// the response and in the app's global state.
		assertEquals("1207", DeviceData.get().getPreferences().getString("user_id", null));
		assertEquals("42", ((SwFeedBuddy) result[0]).getWsResults().get(0).getBuddyId());
		assertEquals("42", IxreRelGlobal.getInstance().getBuddyId());
	}
}
