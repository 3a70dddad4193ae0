/*
 * Tests the media downloader at two levels. It calls a download task directly against a local HTTP
 * server, and it calls AdDownloader end to end on a started SDK. The first test covers resuming
 * from a partial ".temp" file; the second covers reporting a failed download through the ad's
 * completion callback.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dratevia.SDK.download.DownloadRequest;
import com.dratevia.SDK.download.DownloadTaskFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media downloads: resuming a partial file, and telling the waiting ad when a download fails. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void aServerThatIgnoresTheRangeReplacesThePartialFile() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The server always answers 200 with the whole body, even when the client asks for a
            // range.
            byte[] out = "whole video".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        // A 5-byte partial "whole" already sits beside the target. Appending the full 11-byte
        // reply would give "wholewhole video", so the assertion below shows the partial was
        // replaced.
        Files.write(new File(file.getPath() + ".temp").toPath(), "whole".getBytes(StandardCharsets.UTF_8));
        try {
            DownloadRequest request = new DownloadRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4",
                    file, null, FileAdType.FILE_AD_VIDEO_TYPE, null, "r1");
            // call() runs the task on the test thread, so the file is complete once it returns.
            DownloadTaskFactory.create(FileAdType.FILE_AD_VIDEO_TYPE, RuntimeEnvironment.getApplication(), request, null, false).call();
        } finally {
            // The server is stopped in finally, so a failing download does not leave the port open
            // for later tests.
            server.stop(0);
        }
        assertEquals("whole video", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedDownloadIsReportedToTheAdWaitingForIt() throws Exception {
        StubServer stub = new StubServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Centrixlink.sharedInstance().startWithAppID(activity, "app-1", "key-1"));
        // The bid points at a media path the stub is not expected to serve.
        AdItem item = AdItem.fromRtbResponse(VastTest.bid("5", stub.base + "/media/missing.mp4"),
                new JSONObject("{\"video\":{\"w\":320,\"h\":480}}"));
        List<String> heard = new ArrayList<>();
        // Each callback is recorded as the file type and the ready flag.
        new AdDownloader().downloadAdFiles(item, (key, type, ready) -> heard.add(type + " " + ready), false);
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            StubServer.idle(50);
        }
        // Exactly one callback is expected: the video type with ready false, meaning the download
        // failed.
        assertEquals("[FILE_AD_VIDEO_TYPE false]", heard.toString());
        stub.stop();
    }
}
