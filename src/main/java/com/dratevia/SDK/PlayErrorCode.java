/*
 * Codes start at 1 and follow declaration order; getCode returns the number given here, not the
 * ordinal.
 */
package com.dratevia.SDK;

/**
 * Reasons an ad could not be shown. The host reads the code through AD_PlayError.getErrorCode.
 */
public enum PlayErrorCode {
    RESOURCE_CAN_NOT_ACCESS(1),
    SDK_IS_SLEEP(2),
    ERROR_VIDEO_IS_PLAYING_NOW(3),
    PLAYAD_TIME_NOT_ALLOW(4),
    PLAY_EXCEED_DEGREE(5),
    ERROR_EXCEPTION(6),
    ERROR_SPLASH_IS_FORBIDDEN(7),
    ERROR_NO_SPLASH_CACHE(8),
    ERROR_TIME_OUT(9);

    private final int code;

    PlayErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
