package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An RTB bid's VAST becomes an AdItem (c/vast and AdItem.fromRtbResponse) and play checkpoints. */
@RunWith(RobolectricTestRunner.class)
public class VastTest {

    static JSONObject bid(String skipOffset, String media) throws Exception {
        String adm = "<VAST version=\"3.0\"><Ad id=\"cr1\"><InLine><AdSystem>x</AdSystem><Impression>http://t/imp</Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"" + skipOffset + "\"><TrackingEvents>"
                + "<Tracking event=\"complete\">http://t/c</Tracking><Tracking event=\"firstQuartile\">http://t/q1</Tracking>"
                + "<Tracking event=\"skip\">http://t/skip?a=1&amp;ms={_PLAYMSEC_}</Tracking><Tracking event=\"start\">http://t/s</Tracking>"
                + "<Tracking event=\"firstQuartile\">http://t/q1b</Tracking><Tracking event=\"midpoint\">http://t/m</Tracking>"
                + "</TrackingEvents><MediaFiles><MediaFile>" + media + "</MediaFile></MediaFiles></Linear>"
                + "<CompanionAds><Companion width=\"320\" height=\"480\"><HTMLResource>&lt;p&gt;card&lt;/p&gt;</HTMLResource>"
                + "<TrackingEvents><Tracking event=\"skip\">http://t/card-skip</Tracking></TrackingEvents>"
                + "<CompanionClickTracking>http://t/card-click</CompanionClickTracking></Companion></CompanionAds>"
                + "</Creative></Creatives></InLine></Ad></VAST>";
        return new JSONObject().put("id", "b").put("impid", "1").put("price", 1.0).put("adid", "a")
                .put("nurl", "http://t/win").put("adm", adm).put("adurl", "http://x/landing");
    }

    static AdItem ad(String skipOffset) throws Exception {
        return AdItem.fromRtbResponse(bid(skipOffset, "http://m/v.mp4"), new JSONObject("{\"video\":{\"w\":320,\"h\":480}}"));
    }

    @Test
    public void vastBidBecomesAnAdItem() throws Exception {
        AdItem ad = ad("5");
        assertEquals(2, ad.getAdType());
        assertEquals("cr1", ad.getCreativeId());
        assertEquals(5, ad.getSkipOffset());
        assertEquals(320, ad.getVideoWidth());
        assertEquals("http://m/v.mp4", ad.getVideoDownloadInfo().getUrl());
        assertEquals("<p>card</p>", ad.getEndCardUrl());
        assertEquals("[http://t/imp]", String.valueOf(ad.getTrackingUrls()));
        assertEquals("[http://t/skip?a=1&ms={_PLAYMSEC_}]", String.valueOf(ad.getTrackingUrlsByEvent(AdEventType.AD_EVENT_TYPE_Skip)));
        assertEquals("[http://t/card-skip]", String.valueOf(ad.getSkipUrls()));
        assertEquals("[http://t/card-click]", String.valueOf(ad.getVastClickUrls()));
        assertEquals("http://x/landing", ad.getActionUrl());
        assertEquals(0, ad.getActionType());
        // The standard time form of the skip offset.
        assertEquals(5, ad("00:00:05").getSkipOffset());
    }

    /** A plain VAST whose linear has the given attributes, no trackings, and a static-image companion. */
    static AdItem plainAd(String linearAttributes) throws Exception {
        String adm = "<VAST version=\"3.0\"><Ad id=\"cr2\"><InLine><AdSystem>x</AdSystem><Impression>http://t/imp?u=a%2Fb+c</Impression>"
                + "<Creatives><Creative><Linear" + linearAttributes + "><Duration>00:00:30</Duration>"
                + "<MediaFiles><MediaFile>http://m/v.mp4</MediaFile></MediaFiles></Linear><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<StaticResource creativeType=\"image/png\">http://m/card.png</StaticResource></Companion></CompanionAds>"
                + "</Creative></Creatives></InLine></Ad></VAST>";
        return AdItem.fromRtbResponse(new JSONObject().put("adm", adm).put("adurl", "http://x/landing"), null);
    }

    @Test
    public void plainVastFormsBecomeAdItemsAndABidWithoutAnAdIsKeptForItsAction() throws Exception {
        AdItem ad = plainAd("");
        assertEquals(2, ad.getAdType());
        assertEquals("http://m/v.mp4", ad.getVideoDownloadInfo().getUrl());
        // Without a skip offset the ad is not skippable: the close waits for the whole duration.
        assertEquals(30, ad.getSkipOffset());
        assertEquals(3, plainAd(" skipoffset=\"10%\"").getSkipOffset());
        // A tracking URL keeps its percent escapes and plus signs.
        assertEquals("[http://t/imp?u=a%2Fb+c]", String.valueOf(ad.getTrackingUrls()));

        AdItem noAd = AdItem.fromRtbResponse(new JSONObject().put("adm", "<VAST version=\"3.0\"/>").put("adurl", "http://x/landing"), null);
        assertEquals(0, noAd.getAdType());
        assertEquals("http://x/landing", noAd.getActionUrl());
        // The row stored for an item without VAST.
        assertNull(noAd.toMap().get("vast"));
    }

    @Test
    public void checkpointsRunFromStartToCompleteWithOneEntryPerKind() throws Exception {
        Method build = Centrixlink.class.getDeclaredMethod("buildTrackingCheckpoints", AdItem.class);
        build.setAccessible(true);
        List<String> got = new ArrayList<>();
        for (AdItem.PlayPercentage p : (List<AdItem.PlayPercentage>) build.invoke(Centrixlink.sharedInstance(), ad("5"))) {
            got.add(p.getCheckpoint() + "=" + p.getUrls());
        }
        assertEquals("[0.0=[http://t/s], 0.25=[http://t/q1, http://t/q1b], 0.5=[http://t/m], 1.0=[http://t/c]]", got.toString());
    }
}
