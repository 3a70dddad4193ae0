/*
 * Parses a VAST Companion element into its size, HTML resource, tracking events and click-tracking
 * URLs, all read once in the constructor. Each list exists only when matching children exist.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

public class CompanionAd {

    private int width;
    private int height;
    private String htmlResource;
    private List<Tracking> trackingEvents;
    private List<String> companionClickTracking;

    public CompanionAd(Element node) {
        if (node != null) {
            // width and height are required: a missing or non-numeric attribute makes
            // Integer.parseInt throw NumberFormatException out of the constructor.
            width = Integer.parseInt(node.getAttributeValue("width"));
            height = Integer.parseInt(node.getAttributeValue("height"));

            // Null for a companion with a static or iframe resource instead.
            htmlResource = node.getChildText("HTMLResource");

            Element events = node.getChild("TrackingEvents");
            List<Element> evts = events == null ? new ArrayList<Element>(0) : events.getChildren("Tracking");
            // The list is created only when evts has items, so getTrackingEvents returns null
            // rather than an empty list.
            if (evts != null && evts.size() > 0) {
                trackingEvents = new ArrayList<>(0);
            }

            // With no Tracking children evts is empty, so the loop adds nothing and the list stays
            // null.
            for (int i = 0; i < evts.size(); i++) {
                Element e = evts.get(i);
                trackingEvents.add(new Tracking(e));
            }

            // Click-tracking URLs are kept as raw element text and are not passed through
            // HtmlDecoder as Tracking URLs are; with none, the getter returns null.
            List<Element> ccts = node.getChildren("CompanionClickTracking");
            if (ccts != null && ccts.size() > 0) {
                companionClickTracking = new ArrayList<>(0);
            }

            for (int i = 0; i < ccts.size(); i++) {
                Element e = ccts.get(i);
                companionClickTracking.add(e.getText());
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
