package fr.teltaria.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Application-wide holder of the context, the debug switch and the default shared preferences.
 * init must be called once, from Application.onCreate, before any other method.
 */
public class DeviceData {

    /**
     * Static and writable, so the value set by init is seen by every class reading it.
     */
    public static boolean DEBUG = false;

    private static DeviceData instance;

    private Context context;

    private DeviceData() {
    }

    public static synchronized DeviceData get() {
        if (instance == null) {
            instance = new DeviceData();
        }
        return instance;
    }

    /**
     * Keeps the application context and sets DEBUG.
     */
    public void init(Context context, boolean debug) {
        // The application context outlives activities, so keeping it holds none alive. The given
        // context is kept only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DEBUG = debug;
    }

    public Context getDefaultContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Screen width in pixels.
     */
    public int getDeviceWidth() {
        // This follows the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
