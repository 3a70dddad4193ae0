/*
 * Parses a VAST InLine element: reads the ad system, title and impression URLs, then builds one
 * Creative for each Creative element under Creatives.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

public class InLine {
    private String adSystemVersion, adSystem, adTitle, impressionId;
    private List<String> impressions;
    private List<Creative> creatives;

    public InLine(Element node) {
        if (node != null) {
            // AdSystem, Impression and Creatives must all exist, because getChild returns null for
            // a missing one and the chained call then throws NullPointerException.
            adSystemVersion = node.getChild("AdSystem").getAttributeValue("version", "");
            adSystem = node.getChildText("AdSystem");
            adTitle = node.getChildText("AdTitle");
            // The impression id comes from the first Impression only, while the URL list below
            // takes every Impression.
            impressionId = node.getChild("Impression").getAttributeValue("id", "");
            List<Element> imps = node.getChildren("Impression");

            // impressions and creatives stay null when there are no matching children, so their
            // getters return null rather than an empty list.
            if (imps != null && imps.size() > 0) {
                impressions = new ArrayList<>(0);
            }

            for (int i = 0; i < imps.size(); i++) {
                Element p = imps.get(i);
                // Each impression URL is HTML-unescaped, not URL-decoded (see HtmlDecoder).
                impressions.add(HtmlDecoder.decode(p.getText()));
            }

            List<Element> ads = node.getChild("Creatives").getChildren("Creative");

            if (ads != null && ads.size() > 0) {
                creatives = new ArrayList<>(0);
            }

            for (int i = 0; i < ads.size(); i++) {
                Element p = ads.get(i);
                creatives.add(new Creative(p));
            }
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
