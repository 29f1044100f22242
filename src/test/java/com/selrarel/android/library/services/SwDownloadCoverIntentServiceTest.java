/*
 * Checks that a failed cover download does not keep the service from handling the next queued one.
 * Two intents are handled in order on a separate worker thread: first a cover the server lacks,
 * then a known one. The main thread keeps calling AppStart.run until the worker ends, then looks
 * the second cover up in offline storage under its formatted URL.
 */
package com.selrarel.android.library.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.selrarel.android.library.tools.SwImageCache;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SdkSteps;

import fr.ixrerel.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Covers kept for offline use, one intent each, as the track downloads queue them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwDownloadCoverIntentServiceTest {

    /**
     * Builds the intent the service reads, with the cover URL under the download-cover extra key.
     */
    private static Intent cover(String pUrl) {
        return new Intent().putExtra("PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT", pUrl);
    }

    @Test
    public void aFailedCoverDoesNotSkipTheNextQueuedOne() throws Exception {
        SdkSteps.startSession();
        String lCover = "http://api.example/ws/cover/album/502_audiocoverart_480x480.png";
        // Only created, never started, so the test can call onHandleIntent itself on its own
        // thread.
        SwDownloadCoverIntentService lService = Robolectric.buildService(SwDownloadCoverIntentService.class).create().get();
        // Both intents are queued before the first one, a cover the server doesn't have, fails.
        Thread lWorker = new Thread(() -> {
            lService.onHandleIntent(cover("http://api.example/ws/cover/album/none.png"));
            lService.onHandleIntent(cover(lCover));
        });
        lWorker.start();
        // The worker calls onHandleIntent synchronously, so once it has ended both intents have
        // been handled; at most 100 passes of AppStart.run(100) are allowed.
        for (int i = 0; i < 100 && lWorker.isAlive(); i++)
            AppStart.run(100);
        assertFalse(lWorker.isAlive());
        // The offline lookup goes through SwImageCache.formatCoverURL of the URL, not the raw URL
        // put in the intent.
        assertNotNull(SwOfflineManager.getInstance().isCoverInOffline(SwImageCache.getInstance().formatCoverURL(lCover)));
    }
}
