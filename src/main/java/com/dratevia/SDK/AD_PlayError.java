/*
 * Pairs an int error code with a description; the PlayErrorCode constructor keeps only the
 * getCode() value, and toString joins them, so code 5 with "timeout" gives "[5]timeout".
 */
package com.dratevia.SDK;

public class AD_PlayError {
    private int errorCode;
    private String desc;

    public AD_PlayError(PlayErrorCode resultcode, String desc) {
        this.desc = desc;
        this.errorCode = resultcode.getCode();
    }

    public AD_PlayError(int errorCode, String desc) {
        this.errorCode = errorCode;
        this.desc = desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "[" + errorCode + "]" + desc;
    }
}
