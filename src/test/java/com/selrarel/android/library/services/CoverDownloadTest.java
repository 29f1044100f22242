/*
 * Checks that SwDownloadCoverIntentService stores a cover whose HTTP response has no declared
 * length. A JDK HttpServer on a loopback port serves 5000 zero bytes for every path. The service
 * is started with that URL in its intent extra, and the test polls
 * SwOfflineManager.isCoverInOffline for the same URL before it stops the server and asserts.
 */
package com.selrarel.android.library.services;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SdkSteps;
import com.sun.net.httpserver.HttpServer;

import fr.ixrerel.AppStart;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cover service stores a cover that its server sends without a length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverDownloadTest {

    @Test
    public void aCoverSentInChunksIsStored() throws Exception {
        // startSession initialises the SDK and opens a session before the service runs.
        SdkSteps.startSession();
        // A server that sends its covers chunked, with no Content-Length.
        HttpServer lServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lServer.createContext("/", pExchange -> {
            // In HttpServer, a response length of 0 selects chunked transfer encoding, so the body
            // arrives without a Content-Length.
            pExchange.sendResponseHeaders(200, 0);
            try (OutputStream lOut = pExchange.getResponseBody()) {
                lOut.write(new byte[5000]);
            }
        });
        lServer.start();
        // Port 0 above lets the OS choose a free port, so the URL is built from the port actually
        // bound. The same string is both the intent extra and the key of the offline lookup.
        String lUrl = "http://127.0.0.1:" + lServer.getAddress().getPort() + "/cover.png";

        Robolectric.buildService(SwDownloadCoverIntentService.class,
                new Intent().putExtra("PRIVATE_SHARED_INTERN_DOWNLOAD_COVER_FROM_CONTENT", lUrl)).create().startCommand(0, 1);
        // Makes at most 50 passes, each calling AppStart.run(100), and stops as soon as the
        // offline manager reports the URL; the assertion below decides the result.
        for (int i = 0; i < 50 && SwOfflineManager.getInstance().isCoverInOffline(lUrl) == null; i++)
            AppStart.run(100);
        // Stopped before asserting, so a failed assertion does not leave the server bound.
        lServer.stop(0);
        assertNotNull(SwOfflineManager.getInstance().isCoverInOffline(lUrl));
    }
}
