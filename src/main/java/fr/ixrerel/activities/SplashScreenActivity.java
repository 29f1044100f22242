/*
 * Starts a web-service session at launch, then moves to the home screen once the outcome is known.
 * The session callback picks the path. On failure, a saved user record sets up offline mode;
 * without one, an error toast is shown. On success, a saved user id starts a login whose listener
 * configures offline settings before leaving. Each branch either calls dismissSplashScreenTo or
 * hands off to the login listener, which always calls it.
 */
package fr.ixrerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwSession;

import fr.teltaria.android.application.DeviceData;
import fr.ixrerel.R;
import fr.ixrerel.application.Constants;
import fr.ixrerel.bigyouth.Connection;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashScreen";

	private static Gson gson = new Gson();

	private SwWebServiceResult<JSONObject> onInit = new SwWebServiceResult<JSONObject>() {

		public void onResponse(JSONObject result, java.lang.Exception exception,
				Object asyncToken) {
			// Any non-null exception is treated as no connection, whatever the result holds.
			if (exception != null) {
				String userBuddyJson = DeviceData.get().getPreferences()
						.getString(Constants.PREFERENCE_USER_BUDDY, null);
				// With a saved user record, the bitrate is fixed at "128". Wi-Fi-only sync is the
				// inverse of the cellular preference, which defaults to false, so sync stays
				// Wi-Fi-only unless cellular is allowed.
				if (userBuddyJson != null) {
					SwOfflineManager.getInstance().setBitrate(
							"128");
					SwOfflineManager.getInstance().setSynchronizationWithWIFI(
							!DeviceData.get()
									.getPreferences()
									.getBoolean(Constants.NETWORK_PREFERENCE_CELLULAR,
											false));

					Toast.makeText(SplashScreenActivity.this, "OFFLINE",
							Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(SplashScreenActivity.this,
							"CONNECTION ERROR", Toast.LENGTH_LONG).show();

				dismissSplashScreenTo(HomeActivity.class);
			} else {
				// autologin
				String userId = DeviceData.get().getPreferences()
						.getString(Constants.PREFERENCE_USER_ID, null);
				// A stored user id triggers autologin; home is then opened by the login listener,
				// whether the login succeeds or not.
				if (userId != null) {
					Connection.connect(standardLoginListener, userId);
				} else
					dismissSplashScreenTo(HomeActivity.class);
			}

		};
	};

	/**
	 * Applies the same bitrate and Wi-Fi settings as the offline branch of onInit, but only when
	 * the login returned a user without an exception.
	 */
	private SwWebServiceResult<SwFeedBuddy> standardLoginListener = new SwWebServiceResult<SwFeedBuddy>() {

		public void onResponse(SwFeedBuddy result,
				java.lang.Exception exception, Object asyncToken) {

			// A failed login goes home too, signed out.
			if (exception == null && result != null) {
				SwOfflineManager.getInstance().setBitrate(
						"128");
				SwOfflineManager.getInstance().setSynchronizationWithWIFI(
						!DeviceData.get()
								.getPreferences()
								.getBoolean(Constants.NETWORK_PREFERENCE_CELLULAR,
										false));
			}
			dismissSplashScreenTo(HomeActivity.class);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash_screen);
		// Nothing leaves this screen until onInit responds; its branches decide where and when to
		// go.
		SwSession.initSession(
				"YOUR_APP_ID",
				"YOUR_APP_SECRET", onInit, SplashScreenActivity.class);
	}

	/**
	 * The Runnable is posted to a Handler on the calling thread, so the switch happens 500 ms
	 * later. CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front and
	 * drops the activities above it instead of stacking a copy. finish() keeps the splash off the
	 * back stack.
	 */
	public void dismissSplashScreenTo(final Class activityClass) {
		try {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashScreenActivity.this,
							activityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}, 500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
