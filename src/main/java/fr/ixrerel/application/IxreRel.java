/*
 * Sets up fonts, device data, analytics and the web-service SDK when the process starts, and holds
 * process-wide state: the singleton, the activity in front and a cached connectivity flag. Three
 * receivers drive it: SDK session errors, system connectivity changes and session-rebuilt notices.
 * When the network comes back or no session exists, SwSession.initSession reports to onInit.
 * onInit then either logs in the stored user through Connection.connect, whose result goes to
 * standardLoginListener, or sends the user straight to HomeActivity. hasConnection is shared by
 * networkStateReceiver, which writes it, and hasAnActiveConnection, which fills it only while it
 * is still null.
 */
package fr.ixrerel.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwSdk;
import com.selrarel.android.library.webservices.SwSession;

import fr.teltaria.android.application.DeviceData;
import fr.ixrerel.R;
import fr.ixrerel.activities.HomeActivity;
import fr.ixrerel.activities.base.BaseActivity;
import fr.ixrerel.bigyouth.Connection;
import fr.ixrerel.tools.AnalyticsTrackers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class IxreRel extends Application {
    private static final String LOG_TAG = IxreRel.class.getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null before the Application is created.
     */
    private static IxreRel instance;
    /**
     * Every UI reaction below goes through this reference, after a null check and, in most places,
     * a getIsDestroy check.
     */
    private BaseActivity currentActivity = null;
    public static int sdk;
    public DateFormat albumReleaseDateFormatter;
    /**
     * A Boolean so that null can mean "not checked yet"; once set, it changes only when
     * networkStateReceiver runs.
     */
    private Boolean hasConnection;

    @Override
    public void onCreate() {
        super.onCreate();

        // Roboto Regular becomes the default font, and the fontPath attribute lets a layout pick
        // another.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        DeviceData.get().init(this, false);
        AnalyticsTrackers.initAtAppStart(this);

        instance = this;
        sdk = 8;
        // Build.VERSION.SDK is a string; if it does not parse, the integer SDK_INT is used, so the
        // 8 set above is always replaced.
        try {
            sdk = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
            sdk = Build.VERSION.SDK_INT;
        }

        SwSdk.getInstance().initSdk(getApplicationContext(), "api.example/ws/", "api.example/ws/");
        SwSdk.DEBUG = false;
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionAction, new IntentFilter(SwConstants.INTENT_SESSION_ACTION));

        albumReleaseDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The SDK sends the rebuilt notice through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSessionRebuiltReceiver, new IntentFilter(SwConstants.INTENT_SESSION_REBUILT_ACTION));
    }

    public static IxreRel getInstance() {
        return instance;
    }

    public void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Queries ConnectivityManager only while hasConnection is null, then returns the stored value.
     * Any active network counts, whether or not it is connected.
     */
    public boolean hasAnActiveConnection() {
        if (hasConnection == null) {
            ConnectivityManager cm = (ConnectivityManager) DeviceData.get().getDefaultContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            hasConnection = activeNetwork != null;
        }
        return hasConnection;
    }

    public void refreshHome(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        // With CLEAR_TOP and SINGLE_TOP, an instance of activityClass already on the stack is
        // brought back and receives the intent, and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With no live activity to start from, no navigation happens.
        if (currentActivity != null && !currentActivity.getIsDestroy()) {
            currentActivity.startActivity(intent);
        }
    }

    private BroadcastReceiver sessionAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent, which matches no case and is ignored.
            final int errorCode = intent.getIntExtra(SwConstants.INTENT_SESSION_ERROR_CODE, -1);

            switch (errorCode) {
                // These three session errors take no action here.
                case SwConstants.ERROR_CODE_WS_SESSION_TIMEOUT:
                case SwConstants.ERROR_CODE_WS_BAD_SESSION:
                case SwConstants.ERROR_CODE_WS_SESSION_NOT_VALID:
                    break;
                case SwConstants.ERROR_CODE_WS_SESSION_TAKEN_BY_ANOTHER_DEVICE:
                    // The session is now used elsewhere, so playback stops and the current
                    // activity is started again as single-top with its own intent, after showing a
                    // notification.
                    Player.getInstance().pause();
                    if (currentActivity != null) {
                        currentActivity.showNotification();
                        currentActivity.startActivity(currentActivity.getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                    break;
                case SwConstants.ERROR_CODE_SDK_SESSION_MISSING:
                    // A fresh session is requested, and its outcome goes to onInit.
                    SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", onInit, IxreRel.class);
                    break;
            }
        }
    };

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "onReceive networkStateReceiver");

            // While no live activity exists, the broadcast is ignored and hasConnection keeps its
            // previous value.
            if (currentActivity != null && !currentActivity.getIsDestroy()) {

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                hasConnection = activeNetwork != null;

                if (hasConnection) {
                    SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", onInit, IxreRel.class);
                } else {
                    // Offline: offline content is refreshed and the navigation is redrawn in its
                    // offline form.
                    MediaHelper.updateOfflineContent();
                    if (currentActivity != null) {
                        currentActivity.updateNavFragment(false);
                    }
                }
            }
        }
    };

    private BroadcastReceiver mSessionRebuiltReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Connection.reconnect();
        }
    };

    private SwWebServiceResult<JSONObject> onInit = new SwWebServiceResult<JSONObject>() {

        @Override
        public void onResponse(JSONObject item, Exception e, Object tag) {
            // The session request failed. If a user is stored, offline playback settings are
            // applied: bitrate "128", and Wi-Fi-only sync unless the cellular preference is true
            // (preference false gives setSynchronizationWithWIFI(true)).
            if (e != null) {
                String buddyString = DeviceData.get().getPreferences().getString(Constants.PREFERENCE_USER_BUDDY, null);
                if (buddyString != null) {
                    SwOfflineManager.getInstance().setBitrate("128");
                    SwOfflineManager.getInstance().setSynchronizationWithWIFI(!DeviceData.get().getPreferences().getBoolean(Constants.NETWORK_PREFERENCE_CELLULAR, false));
                }
                refreshHome(HomeActivity.class);
            } else {
                // The session succeeded. A stored user id leads to a login whose success refreshes
                // home through standardLoginListener; with no id, home is refreshed at once.
                String id = DeviceData.get().getPreferences().getString(Constants.PREFERENCE_USER_ID, null);
                if (id != null) {
                    Connection.connect(standardLoginListener, id);
                } else {
                    refreshHome(HomeActivity.class);
                }
            }
            // Runs after both branches, so offline content and navigation are updated whatever the
            // session result.
            MediaHelper.updateOfflineContent();
            if (currentActivity != null) {
                // Read through hasAnActiveConnection, which fills hasConnection if the receiver
                // has not run yet.
                currentActivity.updateNavFragment(hasAnActiveConnection());
            }
        }
    };

    private SwWebServiceResult<SwFeedBuddy> standardLoginListener = new SwWebServiceResult<SwFeedBuddy>() {

        @Override
        public void onResponse(SwFeedBuddy feed, Exception e, Object adapter) {
            // Settings and the home refresh happen only on a successful login with a feed; on
            // failure the screen stays as it is.
            if (e == null && feed != null) {
                SwOfflineManager.getInstance().setBitrate("128");
                SwOfflineManager.getInstance().setSynchronizationWithWIFI(!DeviceData.get().getPreferences().getBoolean(Constants.NETWORK_PREFERENCE_CELLULAR, false));
                refreshHome(HomeActivity.class);
            }
        }
    };
}
