package com.dratevia.SDK.c.vast;

import a.a.l;

import java.util.ArrayList;
import java.util.List;

public class Linear {
    private List<Tracking> trackingEvents;
    private String duration;
    private List<MediaFile> mediaFiles;
    private int skipOffset;

    public Linear(l node) {
        if (node != null) {
            // Integer.parseInt accepts only a plain integer. A value such as "00:00:05" throws
            // NumberFormatException, and the Linear is not built.
            skipOffset = Integer.parseInt(node.c("skipoffset"));
            List<l> evts = node.e("TrackingEvents").d("Tracking");

            if (evts != null && evts.size() > 0) {
                trackingEvents = new ArrayList<>(0);
            }

            for (int i = 0; i < evts.size(); i++) {
                l e = evts.get(i);
                trackingEvents.add(new Tracking(e));
            }

            // duration is kept as the raw string and is not parsed.
            duration = node.b("Duration");

            l medias = node.e("MediaFiles");
            if (medias != null) {
                List<l> medaList = medias.d("MediaFile");
                // mediaFiles stays null when medias is absent or has no items.
                if (medaList != null && medaList.size() > 0) {
                    mediaFiles = new ArrayList<>(0);
                }

                for (int i = 0; i < medaList.size(); i++) {
                    l p = medaList.get(i);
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
