/*
 * getValue gives each constant's int code, which is separate from ordinal().
 */
package com.dratevia.SDK;

/**
 * Orientations an app allows, as passed in the "appOrientation" extra.
 */
public enum OrientationType {
    All(0),
    Landscape(1),
    Portrait(2);

    private final int value;

    OrientationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
