/*
 * Checks the SDK's start-up under Robolectric. initSdk, called with the initialized flag cleared,
 * must mark the SDK initialized, build a request queue, keep the web-service base URL and the
 * parent package name, and register a receiver for connectivity changes. checkServices must accept
 * the three services the manifest declares and refuse a list that holds one it does not. Each test
 * clears the static flag first, so it starts uninitialized whatever ran before it in the same
 * process.
 */
package com.selrarel.android.library.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.services.SwDownloadCoverIntentService;
import com.selrarel.android.library.services.SwDownloadIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** The SDK starts only when the project's manifest declares its three services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwSdkTest {

    /** A service that the manifest does not declare. */
    public static class UndeclaredService extends IntentService {
        /**
         * The no-argument constructor passes a worker name to IntentService; the class is only
         * handed to checkServices here and is never started.
         */
        public UndeclaredService() {
            super("undeclared");
        }

        /**
         * Empty because nothing in these tests sends this service an intent.
         */
        @Override
        protected void onHandleIntent(Intent pIntent) {
        }
    }

    @Test
    public void initSdkWithTheManifestsServicesSetsUpQueueAndOfflineManager() {
        // The flag is static and a previous test may have set it, so it is cleared before initSdk
        // runs.
        SwTools.setSdkInitialized(false);
        Application lApp = RuntimeEnvironment.getApplication();
        // Both URL arguments are the same value, so the base URL assertion below cannot tell which
        // argument the SDK keeps.
        SwSdk.getInstance().initSdk(lApp, "api.example/ws/", "api.example/ws/");

        assertTrue(SwTools.getSdkInitialized());
        assertNotNull(SwSdk.getRequestQueue());
        assertEquals("api.example/ws/", SwTools.getWsBaseURL());
        assertEquals("fr.ixrerel", SwTools.getPackageNameParentApplication());
        // The offline manager registered its network receiver on init.
        boolean lReceiver = false;
        // Walks every receiver Robolectric recorded on the application. The |= keeps the flag true
        // once any filter holds the connectivity action, so other receivers do not change the
        // outcome.
        for (ShadowApplication.Wrapper lWrapper : Shadows.shadowOf(lApp).getRegisteredReceivers())
            lReceiver |= lWrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(lReceiver);
    }

    @Test
    public void serviceCheckRefusesAMissingService() {
        SwTools.setSdkInitialized(false);
        // The SDK is set up the same way as in the first test before its service check is queried.
        SwSdk.getInstance().initSdk(RuntimeEnvironment.getApplication(), "api.example/ws/", "api.example/ws/");

        assertTrue(SwTools.checkServices(SwCheckaliveIntentService.class, SwDownloadIntentService.class, SwDownloadCoverIntentService.class));
        // A single service missing from the manifest is enough to refuse the whole list, even
        // though the first class is declared.
        assertFalse(SwTools.checkServices(SwCheckaliveIntentService.class, UndeclaredService.class));
    }
}
