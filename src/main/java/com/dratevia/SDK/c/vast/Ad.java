/*
 * Wraps a VAST Ad element: reads its id attribute, defaulting to empty, and parses its InLine
 * child.
 */
package com.dratevia.SDK.c.vast;

import org.jdom2.Element;

public class Ad {

    private String id;
    private InLine inLine;

    public Ad(Element node) {
        if (node != null) {
            id = node.getAttributeValue("id", "");
            inLine = new InLine(node.getChild("InLine"));
        }
    }

    public String getId() {
        return id;
    }

    public InLine getInLine() {
        return inLine;
    }
}
