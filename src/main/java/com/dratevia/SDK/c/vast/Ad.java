package com.dratevia.SDK.c.vast;

import a.a.l;

public class Ad {

    private String id;
    private InLine inLine;

    /**
     * With a null node, id and inLine stay null.
     */
    public Ad(l node) {
        if (node != null) {
            id = node.a("id", "");
            inLine = new InLine(node.e("InLine"));
        }
    }

    public String getId() {
        return id;
    }

    public InLine getInLine() {
        return inLine;
    }
}
