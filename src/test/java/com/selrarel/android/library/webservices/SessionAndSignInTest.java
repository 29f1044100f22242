/*
 * Tests SwSession.initSession, SwSession.rebuildSession and SwBuddy.login when handshakes overlap,
 * when the server cannot be reached, and when users sign in again. Some listeners are
 * SdkSteps.Answer objects the test keeps and checks after a further AppStart.run. Others are made
 * by SdkSteps.call, which waits for them itself.
 */
package com.selrarel.android.library.webservices;

import static com.selrarel.android.library.webservices.SdkSteps.TAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.selrarel.android.library.tools.SwOfflineManager;

import fr.ixrerel.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Session handshakes and sign-ins as an SDK caller makes them: when they fail or overlap, and a user who returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionAndSignInTest {

    /** A server that can't be reached for the calls built from now on. */
    private static void serverGone() {
        // Nothing normally listens on loopback port 1, so connections to it are refused.
        SwTools.setWsBaseURL("127.0.0.1:1/ws/");
    }

    @Test
    public void overlappingHandshakesAnswerTheirOwnCallers() throws Exception {
        SdkSteps.startSession();
        SdkSteps.Answer<JSONObject> lFirst = new SdkSteps.Answer<>();
        // Started without waiting, so the next handshake goes out while this one may still be
        // pending; each listener must still get its own answer.
        SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", lFirst, TAG);
        assertNotNull(SdkSteps.<JSONObject>call(l -> SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", l, TAG)).result);
        // Gives the first handshake time to answer in case its answer lands after the second's.
        AppStart.run(500);
        assertNotNull(lFirst.result);

        serverGone();
        SdkSteps.Answer<JSONObject> lFailed = new SdkSteps.Answer<>();
        SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", lFailed, TAG);
        // With the server gone, the awaited handshake ends with an error rather than a result, and
        // the earlier pending one must fail as well.
        assertNotNull(SdkSteps.<JSONObject>call(l -> SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", l, TAG)).error);
        AppStart.run(500);
        assertNotNull(lFailed.error);
    }

    @Test
    public void aRebuildWhoseStartFailsEnds() throws Exception {
        SdkSteps.startSession();
        SdkSteps.Answer<JSONObject> lRebuild = new SdkSteps.Answer<>();
        // Started before serverGone, so the requests the rebuild builds after that point go to the
        // unreachable address.
        SwSession.rebuildSession(lRebuild, TAG);
        // initsession is on its way; startsession won't reach the server.
        serverGone();
        for (int i = 0; i < 50 && lRebuild.error == null; i++)
            AppStart.run(100);
        assertNotNull(lRebuild.error);
        // Once the rebuild has failed, the rebuilding flag must be back to false.
        assertFalse(SwTools.getRebuildingSession());
    }

    @Test
    public void aReturningUserKeepsWhatChangedAfterASecondSignIn() throws Exception {
        SdkSteps.signIn("demo@example.com", "demo1234");
        // The same user signs in twice, then another user, then the first user again; the bitrate
        // set in between must survive the switch back.
        SdkSteps.signIn("demo@example.com", "demo1234");
        SwOfflineManager.getInstance().setBitrate("320");
        SdkSteps.signIn("sam@example.com", "sam5678");
        SdkSteps.signIn("demo@example.com", "demo1234");
        assertEquals("320", SwOfflineManager.getInstance().getBitrate());
    }
}
