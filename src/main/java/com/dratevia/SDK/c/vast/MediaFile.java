package com.dratevia.SDK.c.vast;

import a.a.l;

public class MediaFile {
    private String url;

    public MediaFile(l node) {
        if (node != null) {
            // The URL is kept as read, without HtmlDecoder decoding.
            url = node.l();
        }
    }

    public String getUrl() {
        return url;
    }
}
