/*
 * Serializable holder for the settings of one ad play: screen orientation, sound type, preload,
 * interstitial and end-card flags, incentivized-ad settings with the texts of the cancel dialog,
 * and free-form option strings. Every member is a plain getter or setter with no checks, so any
 * value, null included, is stored and returned as given. A serialized copy keeps every field
 * except the transient Bundle.
 */
package com.dratevia.SDK;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 广告视频和广告介质属性的的配置类
 *
 */
public class AdConfig implements Serializable{
    /**
     * Values for soundType. SOUNDTYPE_DEFAULT is the initial value, and setSoundType accepts any
     * int, so the range is a convention rather than enforced here.
     */
    public static final int SOUNDTYPE_DEFAULT = 0;
    public static final int  SOUNDTYPE_OPENED = 1;
    public static final int SOUNDTYPE_CLOSED = 2;

    public  static final int MUTE_DEFAULT=1;
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible; changing it makes earlier serialized objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 238346448471795719L;
    /**
     * Values for centrixlinkOrientations, which starts at ORIENTATIONS_DEFAULT; the setter takes
     * any string, so no other value is rejected.
     */
    public static final String ORIENTATIONS_LANDSCAPE = "landscape";
    public static final String ORIENTATIONS_PORTRAIT = "portrait";
    public static final String ORIENTATIONS_DEFAULT = "default";

    private String centrixlinkOrientations = ORIENTATIONS_DEFAULT;
    private boolean centrixlinkIECAutoClose;
    private String centrixlinkSDKVersion;

    private String optionKeyUser;
    private String playdOptionKeyExtraInfoDictionary;
    private String optionKeyExtra1;
    private String optionKeyExtra2;
    private String optionKeyExtra3;
    private String optionKeyExtra4;
    private String optionKeyExtra5;
    private String optionKeyExtra6;
    private String optionKeyExtra7;
    private String optionKeyExtra8;
    private transient Bundle bundle; // a Bundle is not Serializable: it is not kept in a serialized copy
    /**
     * Starts true, unlike the other boolean flags here, which default to false.
     */
    private boolean isOnlyPreload = true;
    private boolean isEndCardActiveClosed;
    private boolean isInterstitialAD;
    private boolean incentivized;  // 是否是激励广告
    private int soundType = SOUNDTYPE_DEFAULT; // 播放声音类型

    private String incentivizedUserId = "";
    /**
     * English defaults for the cancel dialog texts, returned until replaced through the setters.
     */
    private String incentivizedCancelDialogTitle = "Close video?";
    private String incentivizedCancelDialogBodyText = "Closing this video early will prevent you from earning your reward. Are you sure?";
    private String incentivizedCancelDialogCloseButtonText = "Close video";
    private String incentivizedCancelDialogKeepWatchingButtonText = "Keep watching";

    /**
     * Held as a String rather than a boolean and null until set; nothing here parses it.
     */
    private String transitionAnimationEnabled;

    public int getSoundType() {
        return soundType;
    }

    /**
     * Stores the value unchecked; the SOUNDTYPE_ constants are the values it is meant to hold.
     */
    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public boolean isCentrixlinkIECAutoClose() {
        return centrixlinkIECAutoClose;
    }

    /**
     * Stored only; nothing in this class acts on the auto-close flag.
     */
    public void setCentrixlinkIECAutoClose(boolean centrixlinkIECAutoClose) {
        this.centrixlinkIECAutoClose = centrixlinkIECAutoClose;
    }

    public boolean isOnlyPreload() {
        return isOnlyPreload;
    }

    public void setOnlyPreload(boolean onlyPreload) {
        isOnlyPreload = onlyPreload;
    }

    public boolean isInterstitialAD() {
        return isInterstitialAD;
    }

    public void setInterstitialAD(boolean interstitialAD) {
        isInterstitialAD = interstitialAD;
    }

    public boolean isIncentivized() {
        return incentivized;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public String getIncentivizedUserId() {
        return incentivizedUserId;
    }

    /**
     * Replaces the initial value; null is stored as given.
     */
    public void setIncentivizedUserId(String incentivizedUserId) {
        this.incentivizedUserId = incentivizedUserId;
    }

    public String getIncentivizedCancelDialogTitle() {
        return incentivizedCancelDialogTitle;
    }

    public void setIncentivizedCancelDialogTitle(String incentivizedCancelDialogTitle) {
        this.incentivizedCancelDialogTitle = incentivizedCancelDialogTitle;
    }

    public String getIncentivizedCancelDialogBodyText() {
        return incentivizedCancelDialogBodyText;
    }

    public void setIncentivizedCancelDialogBodyText(String incentivizedCancelDialogBodyText) {
        this.incentivizedCancelDialogBodyText = incentivizedCancelDialogBodyText;
    }

    public String getIncentivizedCancelDialogCloseButtonText() {
        return incentivizedCancelDialogCloseButtonText;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String incentivizedCancelDialogCloseButtonText) {
        this.incentivizedCancelDialogCloseButtonText = incentivizedCancelDialogCloseButtonText;
    }

    public String getIncentivizedCancelDialogKeepWatchingButtonText() {
        return incentivizedCancelDialogKeepWatchingButtonText;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String incentivizedCancelDialogKeepWatchingButtonText) {
        this.incentivizedCancelDialogKeepWatchingButtonText = incentivizedCancelDialogKeepWatchingButtonText;
    }

    public String getTransitionAnimationEnabled() {
        return transitionAnimationEnabled;
    }

    public void setTransitionAnimationEnabled(String transitionAnimationEnabled) {
        this.transitionAnimationEnabled = transitionAnimationEnabled;
    }

    public boolean isEndCardActiveClosed() {
        return isEndCardActiveClosed;
    }

    public void setEndCardActiveClosed(boolean endCardActiveClosed) {
        isEndCardActiveClosed = endCardActiveClosed;
    }

    public String getCentrixlinkSDKVersion() {
        return centrixlinkSDKVersion;
    }

    /**
     * Any string is stored; no format is checked.
     */
    public void setCentrixlinkSDKVersion(String centrixlinkSDKVersion) {
        this.centrixlinkSDKVersion = centrixlinkSDKVersion;
    }

    public String getCentrixlinkOrientations() {
        return centrixlinkOrientations;
    }

    /**
     * No check against the ORIENTATIONS_ constants: any string, including null, replaces the
     * current value.
     */
    public void setCentrixlinkOrientations(String centrixlinkOrientations) {
        this.centrixlinkOrientations = centrixlinkOrientations;
    }

    public String getOptionKeyUser() {
        return optionKeyUser;
    }

    public void setOptionKeyUser(String optionKeyUser) {
        this.optionKeyUser = optionKeyUser;
    }

    /**
     * The extra-info value is a single String; nothing here parses or checks its format.
     */
    public String getPlaydOptionKeyExtraInfoDictionary() {
        return playdOptionKeyExtraInfoDictionary;
    }

    public void setPlaydOptionKeyExtraInfoDictionary(String playdOptionKeyExtraInfoDictionary) {
        this.playdOptionKeyExtraInfoDictionary = playdOptionKeyExtraInfoDictionary;
    }

    /**
     * optionKeyExtra1 to optionKeyExtra8 are independent free-form strings, each null until set.
     */
    public String getOptionKeyExtra1() {
        return optionKeyExtra1;
    }

    public void setOptionKeyExtra1(String optionKeyExtra1) {
        this.optionKeyExtra1 = optionKeyExtra1;
    }

    public String getOptionKeyExtra2() {
        return optionKeyExtra2;
    }

    public void setOptionKeyExtra2(String optionKeyExtra2) {
        this.optionKeyExtra2 = optionKeyExtra2;
    }

    public String getOptionKeyExtra3() {
        return optionKeyExtra3;
    }

    public void setOptionKeyExtra3(String optionKeyExtra3) {
        this.optionKeyExtra3 = optionKeyExtra3;
    }

    public String getOptionKeyExtra4() {
        return optionKeyExtra4;
    }

    public void setOptionKeyExtra4(String optionKeyExtra4) {
        this.optionKeyExtra4 = optionKeyExtra4;
    }

    public String getOptionKeyExtra5() {
        return optionKeyExtra5;
    }

    public void setOptionKeyExtra5(String optionKeyExtra5) {
        this.optionKeyExtra5 = optionKeyExtra5;
    }

    public String getOptionKeyExtra6() {
        return optionKeyExtra6;
    }

    public void setOptionKeyExtra6(String optionKeyExtra6) {
        this.optionKeyExtra6 = optionKeyExtra6;
    }

    public String getOptionKeyExtra7() {
        return optionKeyExtra7;
    }

    public void setOptionKeyExtra7(String optionKeyExtra7) {
        this.optionKeyExtra7 = optionKeyExtra7;
    }

    public String getOptionKeyExtra8() {
        return optionKeyExtra8;
    }

    public void setOptionKeyExtra8(String optionKeyExtra8) {
        this.optionKeyExtra8 = optionKeyExtra8;
    }

    /**
     * A deserialized copy returns null here, because the field is transient.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The given Bundle is kept by reference, so later changes to it show through getBundle.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
