/*
 * Splash ad callbacks: show, action, close and skip receive raw Maps, and a show failure receives
 * an AD_PlayError.
 */
package com.dratevia.SDK;

import java.util.Map;

public interface SplashADEventListener {
    void centrixlinkSplashADDidShow(Map m);

    void centrixlinkSplashADAction(Map m);

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADClosed(Map m);

    void centrixlinkSplashADSkip(Map m);
}
