/*
 * Holds the registry and value pair read from a VAST UniversalAdId element.
 */
package com.dratevia.SDK.c.vast;

public class UniversalAdId {
    private String idRegistry, idValue;

    public UniversalAdId(String idRegistry, String idValue) {
        this.idRegistry = idRegistry;
        this.idValue = idValue;
    }
}
