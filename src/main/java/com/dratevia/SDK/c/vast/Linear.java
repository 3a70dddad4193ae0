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
            // Integer.parseInt accepts only a plain integer. A value such as "00:00:05" throws
            // NumberFormatException, and the Linear is not built.
            skipOffset = Integer.parseInt(node.getAttributeValue("skipoffset"));
            List<Element> evts = node.getChild("TrackingEvents").getChildren("Tracking");

            if (evts != null && evts.size() > 0) {
                trackingEvents = new ArrayList<>(0);
            }

            for (int i = 0; i < evts.size(); i++) {
                Element e = evts.get(i);
                trackingEvents.add(new Tracking(e));
            }

            // duration is kept as the raw string and is not parsed.
            duration = node.getChildText("Duration");

            Element medias = node.getChild("MediaFiles");
            if (medias != null) {
                List<Element> medaList = medias.getChildren("MediaFile");
                // mediaFiles stays null when medias is absent or has no items.
                if (medaList != null && medaList.size() > 0) {
                    mediaFiles = new ArrayList<>(0);
                }

                for (int i = 0; i < medaList.size(); i++) {
                    Element p = medaList.get(i);
                    mediaFiles.add(new MediaFile(p));
                }
            }
        }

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
