package com.dratevia.SDK.c.vast;

import a.a.l;

import java.util.ArrayList;
import java.util.List;

public class InLine {
    private String adSystemVersion, adSystem, adTitle, impressionId;
    private List<String> impressions;
    private List<Creative> creatives;

    public InLine(l node) {
        if (node != null) {
            adSystemVersion = node.e("AdSystem").a("version", "");
            adSystem = node.b("AdSystem");
            adTitle = node.b("AdTitle");
            impressionId = node.e("Impression").a("id", "");
            List<l> imps = node.d("Impression");

            // impressions stays null unless imps has items. imps must be non-null for the loop.
            if (imps != null && imps.size() > 0) {
                impressions = new ArrayList<>(0);
            }

            for (int i = 0; i < imps.size(); i++) {
                l p = imps.get(i);
                // Each impression URL is HTML-unescaped and then URL-decoded (see HtmlDecoder).
                impressions.add(HtmlDecoder.decode(p.l()));
            }

            List<l> ads = node.e("Creatives").d("Creative");

            // creatives follows the same rule: it is null, not empty, when ads has no items.
            if (ads != null && ads.size() > 0) {
                creatives = new ArrayList<>(0);
            }

            for (int i = 0; i < ads.size(); i++) {
                l p = ads.get(i);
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
