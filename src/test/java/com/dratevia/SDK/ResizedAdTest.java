/*
 * Tests the resized video ad from start to close. The SDK starts against a local server and waits
 * until an ad is playable. `playAD` is called with placement and scale values, and the activity it
 * started is built from the recorded intent. The test then checks the video's position and size,
 * drives the shadow media player to completion, and taps the end card's close. `find` is a
 * depth-first search for the first view of a given type, and other tests use it too.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResizedAdTest {

    @Test
    public void marginsAndScalePlayTheVideoResizedUntilClose() throws Exception {
        StubServer stub = new StubServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Centrixlink sdk = Centrixlink.sharedInstance();
        // Lets listener callbacks add entries from other threads while the wait loop reads the
        // list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        sdk.addEventListeners(new CentrixlinkVideoADListener() {
            public void centrixLinkAdPlayability(boolean adPlayable) { heard.add("playable " + adPlayable); }
            public void centrixLinkVideoADWillShow(Map extras) { }
            public void centrixLinkVideoADDidShow(Map extras) { }
            public void centrixLinkVideoADClose(Map extras) { heard.add("close"); }
            public void centrixLinkVideoADShowFail(Map error) { }
            public void centrixLinkVideoADAction(Map extras) { }
        });
        assertTrue(sdk.startWithAppID(host, "app-1", "key-1"));
        // Waits up to 20 s, in 100 ms steps, for a `playable true` callback.
        long end = System.currentTimeMillis() + 20000;
        while (!heard.contains("playable true") && System.currentTimeMillis() < end) {
            StubServer.idle(100);
        }

        sdk.playAD(host, null, 0.1f, 0.2f, 0.5f);
        StubServer.idle(100);
        // Robolectric only records started activities, so the intent is read from the shadow
        // application and the activity is built by hand from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResizedVideoADActivity.class.getName(), intent.getComponent().getClassName());
        ResizedVideoADActivity ad = Robolectric.buildActivity(ResizedVideoADActivity.class, intent).setup().get();

        // A 320x470 screen video (aspect from the preload request) at half the width, 20% from
        // the left and 10% from the top.
        View decor = ad.getWindow().getDecorView();
        ScalableViewTest.layout(decor, 1000, 2000);
        VideoView video = find(decor, VideoView.class);
        // The video sits in a box whose parent is the full-screen view: margins are checked on the
        // box and size on the video.
        View box = (View) video.getParent();
        View screen = (View) box.getParent();
        assertEquals(Math.round(screen.getWidth() * 0.2f), box.getLeft());
        assertEquals(Math.round(screen.getHeight() * 0.1f), box.getTop());
        assertEquals(Math.round(screen.getWidth() * 0.5f), video.getWidth());
        // For example, a 500 px wide video gives round(500 × 470 / 320) = round(734.375) = 734 px
        // height.
        assertEquals(Math.round(video.getWidth() * 470 / 320f), video.getHeight());

        // Play to the end: the end card shows only then, and its close reaches the listener.
        Fragment card = null;
        // If more than one ADFragment is attached, the last one found is used as the end card.
        for (Fragment f : ad.getFragmentManager().getFragments()) {
            if (f instanceof ADFragment) {
                card = f;
            }
        }
        assertTrue(card.isHidden());
        // Registers 10 s of media info for "/v.mp4" so the shadow player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("/v.mp4");
        mp.prepare();
        // VideoView does not play under Robolectric, so its prepared and completion listeners are
        // fired by hand with this player.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        // Runs 300 ms of main-looper time between prepare and completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(video).getOnCompletionListener().onCompletion(mp);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isHidden());
        // The first ImageView in the card's views is the one clicked to close it.
        find(card.getView(), ImageView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        assertTrue(heard.contains("close"));
        // The completion tracking request is expected within 5 s.
        assertTrue(StubServer.waitFor(5000, "/track/complete"));
        stub.stop();
    }

    /**
     * Pre-order depth-first: the view itself is checked before its children, and the first match
     * wins. Returns null when nothing in the tree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The `instanceof` check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
