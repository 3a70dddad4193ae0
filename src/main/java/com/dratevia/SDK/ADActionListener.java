package com.dratevia.SDK;

/**
 * Actions on the end card, reported by ADFragment to its host activity.
 */
public interface ADActionListener {
    /**
     * The ad was clicked.
     */
    void onAdClick();

    /**
     * A market link is being opened.
     */
    void onOpenMarket();

    /**
     * A browser link is being opened.
     */
    void onOpenBrowser();

    /**
     * A deep link opened its installed app.
     */
    void onDeepLinkOpened();

    /**
     * The click handling is done.
     */
    void onActionFinish();

    /**
     * The end card asks to be closed.
     */
    void onClose();
}
