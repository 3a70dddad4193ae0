package com.dratevia.SDK.c.vast;

import a.a.l;

public class Tracking {
    private String event, url;

    public Tracking(l node) {
        if (node != null) {
            event = node.c("event");
            // The URL is HTML-unescaped and URL-decoded, while event is kept as read.
            url = HtmlDecoder.decode(node.l());
        }
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}
