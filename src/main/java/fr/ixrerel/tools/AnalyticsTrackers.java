/*
 * Static helpers that send screen views and events to Google Analytics through EasyTracker,
 * tagging each hit with whether SwOfflineManager reports a current user. initAtAppStart must be
 * called first to store a context; until then sendView and sendEvent silently do nothing.
 * startActivity and stopActivity bracket an activity's visible lifetime and switch the local
 * dispatch period between 10 and 60 seconds.
 */
package fr.ixrerel.tools;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.application.Constants;

/**
 *
 * Static helpers around the application analytics tracker
 */
public class AnalyticsTrackers {

	/**
	 * Stored once at app start; while it is null, nothing is sent.
	 */
	private static Context context;

	public static void initAtAppStart(Context pContext) {
		context = pContext;
	}

	public static void startActivity(Activity pActivity) {
		EasyTracker.getInstance(pActivity).activityStart(pActivity);
		GAServiceManager.getInstance().setLocalDispatchPeriod(10);
	}

	public static void stopActivity(Activity pActivity) {
		EasyTracker.getInstance(pActivity).activityStop(pActivity);
		GAServiceManager.getInstance().setLocalDispatchPeriod(60);
	}

	public static void sendView(String view) {
		if (context != null) {
			Tracker t = EasyTracker.getInstance(context);
			// The &cd screen name parameter is set on the shared tracker, so it stays set for
			// later hits as well.
			t.set("&cd", view);
			setGlobalValues(t);
			t.send(MapBuilder.createAppView().build());
		}
	}
	
	public static void sendEvent(String category,String action,String label){
		
		if(context != null){
			Tracker t = EasyTracker.getInstance(context);
			setGlobalValues(t);
			// The event value is always 0.
			t.send(MapBuilder
			    .createEvent(category, action,
			    			 label, 0L).build());
		}
	}

	/**
	 * Custom dimension 1 holds the user type, anonymous when there is no current user and
	 * subscriber otherwise; it is refreshed before every send.
	 */
	private static void setGlobalValues(Tracker t) {

		if (SwOfflineManager.getInstance().getCurrentUser() == null)
			t.set(Fields.customDimension(1), Constants.ANALYTICS_GLOBAL_USER_ANONYMOUS);
		else
			t.set(Fields.customDimension(1), Constants.ANALYTICS_GLOBAL_USER_SUBSCRIBER);

	}
}
