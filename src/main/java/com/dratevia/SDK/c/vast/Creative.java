/*
 * Parses a VAST Creative element. The id, sequence and adId attributes default to empty strings,
 * an optional UniversalAdId is built from its two attributes, each Companion under CompanionAds
 * becomes a CompanionAd, and a Linear child becomes a Linear.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;

public class Creative {
    private String id, adId, sequence;
    private Linear linear;
    private UniversalAdId universalAdId;
    private List<CompanionAd> companions;

    public Creative(Element node) {
        if (node != null) {
            id = node.getAttributeValue("id", "");
            sequence = node.getAttributeValue("sequence", "");
            adId = node.getAttributeValue("adId", "");

            Element uadi = node.getChild("UniversalAdId");
            if (uadi != null) {
                // Either attribute is null when absent; the pair is stored as read.
                String idr = uadi.getAttributeValue("idRegistry");
                String idv = uadi.getAttributeValue("idValue");
                universalAdId = new UniversalAdId(idr, idv);
            }

            // companion Ads
            Element compas = node.getChild("CompanionAds");
            if (compas != null) {
                List<Element> compaList = compas.getChildren("Companion");
                if (compaList != null && compaList.size() > 0) {
                    // companions stays null when CompanionAds has no Companion children, or when
                    // there is no CompanionAds at all.
                    companions = new ArrayList<>(0);
                }
                for (int i = 0; i < compaList.size(); i++) {
                    Element p = compaList.get(i);
                    companions.add(new CompanionAd(p));
                }
            }

            // linear stays null for a creative without a Linear child.
            if (node.getChild("Linear") != null) {
                linear = new Linear(node.getChild("Linear"));
            }
        }
    }

    public List<CompanionAd> getCompanions() {
        return companions;
    }

    public Linear getLinear() {
        return linear;
    }
}
