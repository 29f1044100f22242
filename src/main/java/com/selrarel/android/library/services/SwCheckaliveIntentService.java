package com.selrarel.android.library.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwBuddy;
import com.selrarel.android.library.webservices.SwSdk;

/**
 * The Class SwCheckaliveIntentService.
 */
public class SwCheckaliveIntentService extends Service {

	/** The buddy id. */
	private String buddyId;

	/** The session intent. */
	private static Intent sessionIntent = new Intent("fr.selrarel.session.SESSION_ACTION");

	/** The check alive handler. */
	private static Handler handlerCheckAlive = new Handler();

	/** The s is running. */
	private static Boolean sIsRunning = false;

	/**
	 * On bind.
	 *
	 * @param intent the intent
	 * @return the i binder
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Checks if is running.
	 *
	 * @return the boolean
	 */
	public Boolean isRunning() {
		return sIsRunning;
	}

	/**
	 * On destroy.
	 */
	@Override
	synchronized public void onDestroy() {
		if(SwSdk.DEBUG)
			SwLogLibrary.w("SERVICE CHECKALIVE DESTROYED");
		super.onDestroy();
		// Removing the pending runnable stops the loop; without it the static handler would keep
		// calling back into a destroyed service.
		handlerCheckAlive.removeCallbacks(checkAliveInterval);
		sIsRunning = false;
	}

	/**
	 * On start command.
	 *
	 * @param intent the intent
	 * @param flags the flags
	 * @param startId the start id
	 * @return the int
	 */
	@Override
	synchronized public int onStartCommand(final Intent intent, final int flags, final int startId) {
		try {
			if(intent != null) {
				buddyId = intent.getStringExtra("buddy_id");
				// A check is started only when no loop is running; a repeated start command just
				// replaces the buddy id used by the next scheduled check.
				if(!sIsRunning) {
					SwBuddy.checkAlive(buddyId, checkaliveListener, SwCheckaliveIntentService.class);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** The checkalive listener. */
	SwWebServiceResult<Boolean> checkaliveListener = new SwWebServiceResult<Boolean>() {

		// Reschedules the next check two minutes later (2 * 60 * 1000 = 120000 ms) on success or
		// when offline mode is forced, so a failed request in forced offline mode still keeps the
		// loop alive.
		@Override
		public void onResponse(final Boolean response, final Exception e, final Object requestTag) {
			if(e == null || SwOfflineManager.getInstance().getForceOffline()) {
				sIsRunning = true;
				handlerCheckAlive.postDelayed(checkAliveInterval, SwConstants.INTERVAL_CHECK_ALIVE);
			} else {
				if(e instanceof SwSelrarelError) {
					if(SwSdk.DEBUG)
						SwLogLibrary.e("Error checkalive : " + e.toString());
					// No check is scheduled after a service error, so the loop is marked stopped
					// and the next start command starts it again. Codes 5020, 5022 and 5112 also
					// drop a pending check; 5111 logs the user out. Every service error is still
					// broadcast below.
					sIsRunning = false;
					switch (((SwSelrarelError) e).getErrorCode()) {
						case SwConstants.ERROR_CODE_WS_SESSION_TIMEOUT:
						case SwConstants.ERROR_CODE_WS_BAD_SESSION:
						case SwConstants.ERROR_CODE_WS_SESSION_NOT_VALID:
							sIsRunning = false;
							handlerCheckAlive.removeCallbacks(checkAliveInterval);
							break;
						case SwConstants.ERROR_CODE_WS_SESSION_TAKEN_BY_ANOTHER_DEVICE:
							logoutUser();
							break;
						default:
							break;
					}
					// The same static intent is reused for every broadcast, so its extras are
					// overwritten on each error.
					sessionIntent.putExtra("fr.selrarel.session.SESSION_ERROR_CODE", ((SwSelrarelError) e).getErrorCode());
					sessionIntent.putExtra("fr.selrarel.session.SESSION_ERROR_MSG", ((SwSelrarelError) e).getErrorFullMsg());
					LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(sessionIntent);					
				} else if (e instanceof VolleyError) {
					sIsRunning = true;
					handlerCheckAlive.postDelayed(checkAliveInterval, SwConstants.INTERVAL_CHECK_ALIVE);
				}
			}
		}
	};

	protected Runnable checkAliveInterval = new Runnable() {

		@Override
		public void run() {
			SwBuddy.checkAlive(buddyId, checkaliveListener, SwCheckaliveIntentService.class);
		}
	};

	//*********************************************************************************************
	/** 
	 * LOGOUT USER
	 */
	//*********************************************************************************************
	private void logoutUser() {
		SwBuddy.logout(buddyId, logoutListener, SwCheckaliveIntentService.class);
	}

	/**
	 * The logout result is ignored.
	 */
	SwWebServiceResult<Boolean> logoutListener = new SwWebServiceResult<Boolean>() {

		@Override
		public void onResponse(final Boolean response, final Exception e, final Object tag) {
		}
	};
}
