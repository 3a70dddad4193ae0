/*
 * Network types with integer codes; fromCode maps 1 to MOBILE, 2 to WIFI, and 0 or any other code
 * to DEFAULT.
 */
package com.dratevia.SDK;

public enum NetworkType {
    DEFAULT(0),          //所有网络类型
    MOBILE(1),          //手机网络
    WIFI(2);            //WIFI

    private final int code;

    NetworkType(int code) {
        this.code = code;
    }

    public static NetworkType fromCode(int code) {
        switch (code) {
            case 0:
                return DEFAULT;
            case 1:
                return MOBILE;
            case 2:
                return WIFI;
            default:
                return DEFAULT;
        }
    }
}
