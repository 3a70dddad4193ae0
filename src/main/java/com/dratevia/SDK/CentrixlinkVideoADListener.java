/*
 * Callbacks an app implements to follow an ad's life: playability changes, will-show, did-show,
 * close, show failure and action taps, each carrying a raw Map of details.
 */
package com.dratevia.SDK;

import java.util.Map;

/**
 * 关于广告显示和隐藏等事件的监听类
 *
 */
public interface CentrixlinkVideoADListener {
    /*广告可播放状态的回调*/
    void centrixLinkAdPlayability(boolean adPlayable);
    void centrixLinkVideoADWillShow(Map extras); // a new ad is being shown
    void centrixLinkVideoADDidShow(Map extras); // an ad is visible to user
    void centrixLinkVideoADClose(Map extras); // ad is dismissed
    void centrixLinkVideoADShowFail(Map error);
    void centrixLinkVideoADAction(Map extras); // user has clicked ad action button
}
