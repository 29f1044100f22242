/*
 * Gives the app one shared, lazily created instance that reports the authenticated user and its
 * id, caches a private preferences file, and opens a plain-text share chooser.
 */
package fr.ixrerel.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.R;

public class IxreRelGlobal {
	private static IxreRelGlobal instance = null;

	private SharedPreferences preferences;

	public SwDataBuddy getBuddy() {
		SwDataBuddy buddy = SwOfflineManager.getInstance().getCurrentUser();

		// A stored user counts only while the session is authenticated; otherwise callers get
		// null.
		if (!SwOfflineManager.getInstance().isAuthenticated()) {
			buddy = null;
		}

		return buddy;
	}

	public static IxreRelGlobal getInstance() {
		if (instance == null) {
			instance = new IxreRelGlobal();
		}
		return instance;
	}

	public String getBuddyId() {
		SwDataBuddy buddy = getBuddy();
		// "0" stands for no signed-in user, so callers get an id value even when signed out.
		String id = buddy == null ? "0" : buddy.getBuddyId();

		return id;
	}

	public SharedPreferences getPreferences(Context ctx) {
		// The first context given opens the file; later calls reuse it whatever context they pass.
		if (preferences == null) {
			preferences = ctx.getSharedPreferences(Constants.PREFERENCES_SO_MUSIC, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static void share(Context ctx, String name, String uri) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, name + " \n\n" + uri);
		ctx.startActivity(Intent.createChooser(sharingIntent, ctx.getResources().getString(R.string.share_lower)));
	}
}
