package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

public class Tracking {
    private String event, url;

    public Tracking(Element node) {
        if (node != null) {
            event = node.getAttributeValue("event");
            // The URL is HTML-unescaped (not URL-decoded), while event is kept as read.
            url = HtmlDecoder.decode(node.getText());
        }
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}
