/*
 * Pairs each ad event type with a fixed integer code; getCode gives the code, and fromCode turns a
 * code back into a type.
 */
package com.dratevia.SDK;

public enum AdEventType {
    AD_EVENT_TYPE_DEFAULT(999),
    AD_EVENT_TYPE_Play(0),
    AD_EVENT_TYPE_Mute(1),
    AD_EVENT_TYPE_UnMute(2),
    AD_EVENT_TYPE_Skip(3),
    AD_EVENT_TYPE_Finished(4),
    AD_EVENT_TYPE_Share(5),
    AD_EVENT_TYPE_Action(6),
    AD_EVENT_TYPE_Close(7),
    AD_EVENT_TYPE_CallShow(10),
    AD_EVENT_TYPE_CallPlay(11),
    AD_EVENT_TYPE_CallHasPreloadSuccess(12),
    AD_EVENT_TYPE_CallHasPreloadFail(13);
    private final int code;

    AdEventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only codes 0 to 7 are matched; every other value, including 10 to 13 and 999, returns
     * AD_EVENT_TYPE_DEFAULT. So fromCode(12) does not give AD_EVENT_TYPE_CallHasPreloadSuccess,
     * and fromCode(getCode()) round-trips only for the eight types from Play to Close.
     */
    public static AdEventType fromCode(int code) {
        switch (code) {
            case 0:
                return AD_EVENT_TYPE_Play;
            case 1:
                return AD_EVENT_TYPE_Mute;
            case 2:
                return AD_EVENT_TYPE_UnMute;
            case 3:
                return AD_EVENT_TYPE_Skip;
            case 4:
                return AD_EVENT_TYPE_Finished;
            case 5:
                return AD_EVENT_TYPE_Share;
            case 6:
                return AD_EVENT_TYPE_Action;
            case 7:
                return AD_EVENT_TYPE_Close;
            default:
                return AD_EVENT_TYPE_DEFAULT;
        }
    }
}
