/*
 * Signs a user in through two web calls and then the service library, and keeps what it needs to
 * sign in again later. The password flow trades email and password for an OAuth token, fetches the
 * user's profile, stores its id in device preferences and hands that id to the id-based connect.
 * That connect remembers the id in swId and calls the library login. Reconnection reuses swId and
 * runs only after shouldReconnect has been set, so a connect must come first.
 */
package fr.ixrerel.bigyouth;

import android.content.SharedPreferences;

import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.webservices.SwBuddy;
import com.selrarel.android.library.webservices.SwProject;

import fr.teltaria.android.application.DeviceData;
import fr.teltaria.android.utils.BaseUtils;
import fr.ixrerel.application.Constants;
import fr.ixrerel.application.IxreRel;
import fr.ixrerel.application.IxreRelGlobal;
import fr.ixrerel.tools.GsonSSLRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Connection {
	private static final String TAG = "Connection";
	/**
	 * Id of the last id-based login, reused by reconnect and reconnectIfNeeded.
	 */
	private static String swId = null;
	/**
	 * Set by shouldReconnect(), cleared after a successful reconnect or a logout.
	 */
	private static boolean shouldReconnect = false;

	/**
	 * @param buddyCallback
	 *            The callback success handler
	 */
	public static void connect(final SwWebServiceResult<SwFeedBuddy> buddyCallback, final String email,
			final String pass) {
		GsonSSLRequest.ResultCallback<Token> tokenListener = new GsonSSLRequest.ResultCallback<Token>() {
			@Override
			public void onResponse(Token response) {
				getUserInfos(buddyCallback, response);
			}

			@Override
			public void onError(String errorMessage) {
				// A message mentioning "grant" is read as rejected credentials; any other failure,
				// null included, is reported as a network error. Both reach the caller as a null
				// response with an exception.
				if (errorMessage != null && errorMessage.contains("grant")) {
					buddyCallback.onResponse(null, new Exception("incorrect"), null);
				} else {
					buddyCallback.onResponse(null, new Exception("network"), null);
				}

			}
		};
		String tokenUrl = "https://auth.musicservice.example/oauth/v2/token";
		// Email and password are URL-encoded so characters such as & or + do not break the query
		// string.
		tokenUrl += "?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET"
				+ "&grant_type=password&username=" + encodeParam(email) + "&password=" + encodeParam(pass);
		new GsonSSLRequest<Token>(tokenUrl, Token.class, tokenListener);
	}

	// Escapes a value for use in a query string; null keeps its plain form.
	private static String encodeParam(String value) {
		if (value == null) {
			// A null value becomes the literal text "null" in the query.
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static void connect(final SwWebServiceResult<SwFeedBuddy> buddyCallback, String id) {
		swId = id;
		SwProject.login(id, buddyCallback, TAG);
	}

	public static void reconnect() {
		SwProject.login(swId, new SwWebServiceResult<SwFeedBuddy>() {
			@Override
			public void onResponse(SwFeedBuddy response, Exception error, Object tag) {
			}
		}, TAG);
	}

	/**
	 * Try to reconnect if needed, and apply the callback when it's done.
	 */
	public static void reconnectIfNeeded(final ReconnectCallback callback) {
		// Without a pending reconnect the callback succeeds at once, with no network call.
		if (shouldReconnect) {
			SwProject.login(swId, new SwWebServiceResult<SwFeedBuddy>() {
				@Override
				public void onResponse(SwFeedBuddy response, Exception error, Object tag) {
					// Counts as reconnected only when there is no error and the response is
					// non-null.
					boolean success = error == null && response != null;
					if (!success) {
						callback.onError();
					}
					else {
						BaseUtils.toast("RECONNECTÉ");
						IxreRel.getInstance().getCurrentActivity().hideNotification();
						// Clearing the flag before onSuccess means later calls skip the login.
						shouldReconnect = false;
						callback.onSuccess();
					}
				}
			}, TAG);
		}
		else {
			callback.onSuccess();
		}
	}

	public static boolean isLoggedIn() {
		return IxreRelGlobal.getInstance().getBuddy() != null;
	}

	/**
	 * @param buddyCallback
	 *            The callback success handler
	 */
	protected static void getUserInfos(final SwWebServiceResult<SwFeedBuddy> buddyCallback, Token token) {
		GsonSSLRequest.ResultCallback<User> userListener = new GsonSSLRequest.ResultCallback<User>() {
			@Override
			public void onResponse(final User response) {
				SharedPreferences.Editor editor = DeviceData.get().getPreferences().edit();
				// The numeric id is stored as text, and the same text is the id the library login
				// receives.
				editor.putString(Constants.PREFERENCE_USER_ID, response.getId() + "");
				editor.commit();

				connect(buddyCallback, response.getId() + "");

			}

			@Override
			public void onError(String errorMessage) {
				// The token was given, so a failure here is the network's or the server's.
				buddyCallback.onResponse(null, new Exception("network"), null);
			}
		};
		String userInfosUrl = "https://auth.musicservice.example/api/me.json";
		userInfosUrl += "?access_token=" + token.getAccess_token();
		new GsonSSLRequest<User>(userInfosUrl, User.class, userListener);
	}

	public static void shouldReconnect() {
		shouldReconnect = true;
	}

	public static void logout(SwWebServiceResult<Boolean> logoutListener) {
		SwBuddy.logout(IxreRelGlobal.getInstance().getBuddyId(), logoutListener, TAG);
		// Clearing the flag stops a later reconnectIfNeeded from logging back in with the old
		// swId.
		shouldReconnect = false;
	}

	public interface ReconnectCallback {
		void onSuccess();

		void onError();
	}
}
