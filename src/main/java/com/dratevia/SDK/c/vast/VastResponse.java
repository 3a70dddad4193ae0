package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

public class VastResponse {
    private String version, xml;
    private Ad ad;

    /**
     * xml is stored only when node is non-null. ad stays null when there is no Ad node.
     */
    public VastResponse(Element node, String xml) {
        if (node != null) {
            this.xml = xml;
            version = node.getAttributeValue("version", "");
            Element adNode = node.getChild("Ad");
            if (adNode != null)
                ad = new Ad(adNode);
        }
    }

    public Ad getAd() {
        return ad;
    }

    public String getXml() {
        return xml;
    }
}
