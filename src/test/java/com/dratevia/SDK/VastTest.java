package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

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
        // A skip offset that is not a plain integer drops the bid.
        assertThrows(NumberFormatException.class, () -> ad("00:00:05"));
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
