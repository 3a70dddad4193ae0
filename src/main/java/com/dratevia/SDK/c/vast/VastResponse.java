package com.dratevia.SDK.c.vast;

import a.a.l;

public class VastResponse {
    private String version, url;
    private Ad ad;

    /**
     * url is stored only when node is non-null. ad stays null when there is no Ad node.
     */
    public VastResponse(l node, String url) {
        if (node != null) {
            this.url = url;
            version = node.a("version", "");
            l adNode = node.e("Ad");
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
