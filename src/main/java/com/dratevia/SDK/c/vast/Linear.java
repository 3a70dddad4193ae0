/*
 * Parses a VAST Linear element into its skip offset in whole seconds, its tracking events, raw
 * duration and media files. The constructor computes the skip offset first through parseOffset,
 * which converts clock times and percentages of Duration. The lists are built only when children
 * exist, so their getters return null otherwise.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

public class Linear {
    private List<Tracking> trackingEvents;
    private String duration;
    private List<MediaFile> mediaFiles;
    private int skipOffset;

    public Linear(Element node) {
        if (node != null) {
            // In seconds: "00:00:05", "10%" of the duration, or a plain "5". Without one the ad is
            // not skippable, so the offset is the whole duration.
            skipOffset = parseOffset(node.getAttributeValue("skipoffset", "100%"), node.getChildText("Duration"));
            // A missing TrackingEvents is treated as an empty list, which leaves trackingEvents
            // null.
            Element events = node.getChild("TrackingEvents");
            List<Element> evts = events == null ? new ArrayList<Element>(0) : events.getChildren("Tracking");

            if (evts != null && evts.size() > 0) {
                trackingEvents = new ArrayList<>(0);
            }

            for (int i = 0; i < evts.size(); i++) {
                Element e = evts.get(i);
                trackingEvents.add(new Tracking(e));
            }

            // duration is kept as the raw string; only the skip offset above reads it as a time.
            duration = node.getChildText("Duration");

            Element medias = node.getChild("MediaFiles");
            if (medias != null) {
                List<Element> mediaList = medias.getChildren("MediaFile");
                if (mediaList != null && mediaList.size() > 0) {
                    mediaFiles = new ArrayList<>(0);
                }

                for (int i = 0; i < mediaList.size(); i++) {
                    Element p = mediaList.get(i);
                    mediaFiles.add(new MediaFile(p));
                }
            }
        }

    }

    /**
     * Converts an offset to whole seconds; duration is used only for a percentage and may be null
     * otherwise.
     */
    private static int parseOffset(String offset, String duration) {
        offset = offset.trim();
        if (offset.endsWith("%")) {
            float percent = Float.parseFloat(offset.substring(0, offset.length() - 1));
            // A percentage recurses once on the duration, so "10%" of "00:00:30" gives 30 * 10 /
            // 100 = 3; with no Duration the result is 0.
            return duration == null ? 0 : (int) (parseOffset(duration, null) * percent / 100);
        }
        int seconds = 0;
        // Each colon part multiplies the running total by 60, so "01:02:03" gives (1*60+2)*60+3 =
        // 3723. Fractions are cut per part, so "00:00:05.9" gives 5, and a non-numeric part throws
        // NumberFormatException.
        for (String part : offset.split(":")) {
            seconds = seconds * 60 + (int) Float.parseFloat(part);
        }
        return seconds;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public int getSkipOffset() {
        return skipOffset;
    }
}
