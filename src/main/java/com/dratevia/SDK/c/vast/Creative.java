package com.dratevia.SDK.c.vast;

import a.a.l;

import java.util.ArrayList;
import java.util.List;

public class Creative {
    private String id, adId, sequence;
    private Linear linear;
    private UniversalAdId universalAdId;
    private List<CompanionAd> companions;

    /**
     * With a null node every field stays null. getLinear returns null when no Linear is found.
     */
    public Creative(l node) {
        if (node != null) {
            id = node.a("id", "");
            sequence = node.a("sequence", "");
            adId = node.a("adId", "");

            l uadi = node.e("UniversalAdId");
            if (uadi != null) {
                String idr = uadi.c("idRegistry");
                String idv = uadi.c("idValue");
                universalAdId = new UniversalAdId(idr, idv);
            }

            // companion Ads
            l compas = node.e("CompanionAds");
            if (compas != null) {
                List<l> compaList = compas.d("Companion");
                // companions is created only for a non-empty compaList, so getCompanions returns
                // null when there are no companions. compaList must be non-null once compas
                // exists.
                if (compaList != null && compaList.size() > 0) {
                    companions = new ArrayList<>(0);
                }
                for (int i = 0; i < compaList.size(); i++) {
                    l p = compaList.get(i);
                    companions.add(new CompanionAd(p));
                }
            }

            if (node.e("Linear") != null) {
                linear = new Linear(node.e("Linear"));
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
