/*
 * Test helper that drives a full ad play under Robolectric. tapEndCardOfAdWith starts the SDK
 * against StubServer, waits for a preloaded ad and calls playAD. It then builds the started
 * FullScreenADActivity, plays its video to completion and taps the end card. The video is
 * simulated by registering media info with ShadowMediaPlayer and calling the VideoView's prepared
 * and completion listeners by hand. The main looper is idled between steps so posted work runs.
 * find walks the activity's view tree, and Events records the listener callbacks.
 */
package com.dratevia.SDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The full-screen ad that playAD started: its activity built from the started intent, its video
 * run through Robolectric's VideoView and MediaPlayer shadows.
 */
final class AdScreen {
    /**
     * Its "path" extra names the video file that playVideoToEnd registers and plays.
     */
    final Intent intent;
    final FullScreenADActivity activity;

    AdScreen(Centrixlink sdk) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each AdScreen
        // consumes one started intent.
        intent = shadowOf((Application) sdk.getContext()).getNextStartedActivity();
        activity = Robolectric.buildActivity(FullScreenADActivity.class, intent).setup().get();
        StubServer.idle(0);
    }

    /**
     * Starts the SDK against a new stand-in whose bids carry the given action URL, plays the first
     * preloaded ad to its end card and taps the card.
     */
    static Centrixlink tapEndCardOfAdWith(String actionUrl, Events events) throws Exception {
        // Set before startWithAppID, so the bids fetched by the preload already carry this URL.
        System.setProperty("STUB_ACTION_URL", actionUrl);
        Centrixlink sdk = Centrixlink.sharedInstance();
        sdk.addEventListeners(events);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startWithAppID(host, "app-1", "key-1");
        // Polls at most 200 times, idling 50 between checks, until AdPreloadManager has an ad. If
        // none arrives, the loop just ends and playAD is called anyway.
        for (int i = 0; i < 200 && AdPreloadManager.getInstance().getNextAd() == null; i++) {
            StubServer.idle(50);
        }
        sdk.playAD(host);
        AdScreen screen = new AdScreen(sdk);
        screen.playVideoToEnd();
        screen.tapEndCard(actionUrl);
        StubServer.idle(0);
        return sdk;
    }

    /** Taps a link in the end card as an SDK 24+ WebView reports it: through the request form. */
    void tapEndCard(final String url) {
        AdWebView card = find(AdWebView.class);
        // Calls the card's own WebViewClient with a request that reports a user gesture on the
        // main frame and no redirect, the way a real tap arrives.
        shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /** Lets the given package resolve VIEW intents for the URL, as an installed browser does. */
    static void installViewerFor(String url) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        // Registered only for a VIEW intent on this exact URL, so other URLs still resolve to no
        // activity.
        viewer.activityInfo.packageName = "com.example.browser";
        viewer.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    /** Prepares the video, moves it a quarter at a time (one progress tick each) and completes it. */
    void playVideoToEnd() throws Exception {
        String path = intent.getStringExtra("path");
        // MediaInfo(8000, 0) describes an 8000 ms clip with no preparation delay. The VideoView
        // shadow is given the same duration below, so both report 8000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = find(VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        shadow.setDuration(8000);
        // Hands the prepared player to the listener the activity registered on the VideoView,
        // starting playback as the activity sees it.
        shadow.getOnPreparedListener().onPrepared(player);
        // Seeks to 0, 2000, 4000, 6000 and 8000 ms, idling the main looper 300 ms after each so
        // posted progress work runs.
        for (int ms = 0; ms <= 8000; ms += 2000) {
            video.seekTo(ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // Completion is fired only after the last seek, so the progress ticks all come before the
        // end of playback.
        shadow.getOnCompletionListener().onCompletion(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    <T> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first in child index order, checking the root itself first. It returns the first
     * match, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records the listener callbacks by name, with the extras of Close and ShowFail. */
    static final class Events implements CentrixlinkVideoADListener {
        /**
         * Keeps callbacks in arrival order, repeats included, so tests can compare whole
         * sequences.
         */
        final List<String> seen = new ArrayList<>();
        Map closeExtras;
        AD_PlayError error;

        public void centrixLinkAdPlayability(boolean adPlayable) { }
        public void centrixLinkVideoADWillShow(Map extras) { seen.add("WillShow"); }
        public void centrixLinkVideoADDidShow(Map extras) { seen.add("DidShow"); }
        public void centrixLinkVideoADAction(Map extras) { seen.add("Action"); }
        public void centrixLinkVideoADClose(Map extras) { seen.add("Close"); closeExtras = extras; }
        /**
         * A missing "error" key leaves error null, and a value of another type throws
         * ClassCastException here.
         */
        public void centrixLinkVideoADShowFail(Map extras) { seen.add("ShowFail"); error = (AD_PlayError) extras.get("error"); }
    }
}
