/*
 * Keeps the text of a VAST MediaFile element as its URL; the URL is null when the element is null.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

public class MediaFile {
    private String url;

    public MediaFile(Element node) {
        if (node != null) {
            url = node.getText();
        }
    }

    public String getUrl() {
        return url;
    }
}
