package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

public class VastResponse {
    private String version, url;
    private Ad ad;

    /**
     * url is stored only when node is non-null. ad stays null when there is no Ad node.
     */
    public VastResponse(Element node, String url) {
        if (node != null) {
            this.url = url;
            version = node.getAttributeValue("version", "");
            Element adNode = node.getChild("Ad");
            if (adNode != null)
                ad = new Ad(adNode);
        }
    }

    public Ad getAd() {
        return ad;
    }

    public String getUrl() {
        return url;
    }
}
