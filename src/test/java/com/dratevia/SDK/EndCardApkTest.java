/*
 * Checks the end-card tap for an ad whose action is an APK. The tap starts a view intent for the
 * APK URL. A download-complete broadcast for a successful DownloadManager entry makes the receiver
 * start the package installer on the downloaded file. Removing the listener unregisters that
 * receiver.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndCardApkTest {

    /**
     * From Android N on (Robolectric runs 24 and up) DownloadApkManager hands the APK URL to the
     * browser; before N it enqueues it with the DownloadManager, whose completion the receiver
     * installs.
     */
    @Test
    public void aTapOnAnApkAdHandsItOnAndACompletedDownloadIsInstalled() throws Exception {
        StubServer stub = new StubServer();
        String apk = stub.base + "/media/game.apk";
        AdScreen.installViewerFor(apk);
        AdScreen.Events events = new AdScreen.Events();
        Centrixlink sdk = AdScreen.tapEndCardOfAdWith(apk, events);
        Application app = (Application) sdk.getContext();
        // This is the hand-off the Javadoc describes, expected because Robolectric runs at N or
        // later.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());

        // The file must exist for the completed download to point at; createNewFile returns false
        // if it already did.
        File file = new File(app.getExternalFilesDir(null), "game.apk");
        assertTrue(file.createNewFile());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(apk)).setDestinationUri(Uri.fromFile(file)));
        // Robolectric's DownloadManager never finishes on its own, so the request is marked
        // successful by hand before the broadcast.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper delivers the broadcast to the receiver, which starts the install
        // intent.
        StubServer.idle(0);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is chosen by the standard APK MIME type, with the downloaded file as its
        // data.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(file), install.getData());

        // Removing the listener unregisters the receiver that start-up registered.
        sdk.removeEventListeners(events);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        stub.stop();
    }
}
