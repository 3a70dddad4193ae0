package com.dratevia.SDK.c.vast;

import a.a.l;

import java.util.ArrayList;
import java.util.List;

public class CompanionAd {

    private int width;
    private int height;
    private String htmlResource;
    private List<Tracking> trackingEvents;
    private List<String> companionClickTracking;

    /**
     * width and height go through Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException.
     */
    public CompanionAd(l node) {
        if (node != null) {
            width = Integer.parseInt(node.c("width"));
            height = Integer.parseInt(node.c("height"));

            htmlResource = node.e("HTMLResource").l();

            List<l> evts = node.e("TrackingEvents").d("Tracking");
            // The list is created only when evts has items, so getTrackingEvents returns null
            // rather than an empty list. evts must be non-null for the loop below.
            if (evts != null && evts.size() > 0) {
                trackingEvents = new ArrayList<>(0);
            }

            for (int i = 0; i < evts.size(); i++) {
                l e = evts.get(i);
                trackingEvents.add(new Tracking(e));
            }

            List<l> ccts = node.d("CompanionClickTracking");
            // companionClickTracking follows the same rule: it stays null when ccts is empty.
            if (ccts != null && ccts.size() > 0) {
                companionClickTracking = new ArrayList<>(0);
            }

            for (int i = 0; i < ccts.size(); i++) {
                l e = ccts.get(i);
                companionClickTracking.add(e.l());
            }
        }
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    public List<String> getCompanionClickTracking() {
        return companionClickTracking;
    }

    public String getHtmlResource() {
        return htmlResource;
    }
}
