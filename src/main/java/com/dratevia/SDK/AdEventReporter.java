package com.dratevia.SDK;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Records splash ad events in the local database and handles video ad events. It keeps per-play
 * state (token, action, mute, finished) between calls.
 */
public class AdEventReporter {

    private boolean actionPerformed = false;
    private float playPosition = 0;
    private boolean muted = false;
    private boolean finished = false;
    private String playToken;
    private boolean actionTaken;
    /**
     * Does nothing when no splash ad is loaded. Every record reuses the token from the last Play
     * event, so Play must come first for later events to share its token.
     */
    protected void reportEvent(final AdEventType type, final Centrixlink centrixlink, String playPosition) {
        SdkLog.debug("Centrixlink", "adEventReport: " + type);

        SplashAdInfo ad = centrixlink.getSplashAd();

        if (ad != null) {
            if (type == AdEventType.AD_EVENT_TYPE_Play) {
                // Each Play starts a new session with a fresh token and clears the action flag.
                playToken = SdkUtils.createToken();
                actionTaken = false;
                centrixlink.setSplashActionTaken(actionTaken);
                PlaySession.getInstance().reset();
                PlaySession.getInstance().start(centrixlink.getContext());
                // The stored event code is the type's code plus 200.
                SplashEventRecord adEvent = new SplashEventRecord(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playPosition
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        SdkLog.debug("EventReport", o.toString());
                    }

                    @Override
                    public void onError(Error error) {
                        SdkLog.debug("EventReport", error.getMessage());
                    }
                });
            } else if (type == AdEventType.AD_EVENT_TYPE_Action) {
                centrixlink.onSplashAction();
                // This record is built before actionTaken is set below, so the first Action of a
                // play is stored with actionTaken false.
                SplashEventRecord adEvent = new SplashEventRecord(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playPosition
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        SdkLog.debug("EventReport", o.toString());
                    }

                    @Override
                    public void onError(Error error) {

                        SdkLog.debug("EventReport", error.getMessage());
                    }
                });
                // Set after the insert is queued, so later Close, Skip and Finished records of
                // this play carry true.
                actionTaken =true;
                centrixlink.setSplashActionTaken(actionTaken);
            }

            if (type == AdEventType.AD_EVENT_TYPE_Close) {
                SplashEventRecord adEvent = new SplashEventRecord(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playPosition
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The splash owner hears about the close only once the Close record is
                        // stored; if the insert fails, onSplashCloseReported is never called.
                        centrixlink.onSplashCloseReported();
                    }

                    @Override
                    public void onError(Error error) {
                        SdkLog.debug("EventReport", error.getMessage());
                    }
                });
            }

            if (type == AdEventType.AD_EVENT_TYPE_Skip) {
                SplashEventRecord adEvent = new SplashEventRecord(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playPosition
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Error error) {
                        SdkLog.debug("EventReport", error.getMessage());
                    }
                });
            }

            if (type == AdEventType.AD_EVENT_TYPE_Finished) {
                SplashEventRecord adEvent = new SplashEventRecord(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playPosition
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Error error) {
                        SdkLog.debug("EventReport", error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Runs on a new thread and reacts only to the four Call* types; any other type is ignored.
     * Each reported call replaces playToken from that thread.
     */
    protected void reportEventAsync(final Centrixlink centrixlink, final AdEventType type, final float position, float playPosition, boolean actionTaken, boolean actionPerformed) {
        SdkLog.info("Centrixlink", "adEventReport: %s", type.toString());
        new Thread() {
            @Override
            public void run() {
                final float pos = position;

                if (type == AdEventType.AD_EVENT_TYPE_CallShow ||
                        type == AdEventType.AD_EVENT_TYPE_CallPlay ||
                        type == AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess ||
                        type == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail) {

                    playToken = SdkUtils.createToken();

                    if (centrixlink.getVideoAd() != null) {
                        final VideoAdInfo ad = centrixlink.getVideoAd();
                        if (type == AdEventType.AD_EVENT_TYPE_Play) {
                            Centrixlink.sharedInstance().reportPlay(ad);
                        } else {
                            Centrixlink.sharedInstance().reportAdEvent(ad, type, position);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Posted to the handler of centrixlink, so state changes, listener callbacks and reports run
     * in posting order on that thread.
     */
    public void reportVideoEvent(final Centrixlink centrixlink, final AdEventType type, final float position) {
        SdkLog.info("Centrixlink", "adEventReport: %s", type.toString());

        centrixlink.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final float pos = position;

                if (type == AdEventType.AD_EVENT_TYPE_Play) {
                    // Play resets position, action, mute and finished state, both here and on
                    // centrixlink.
                    playPosition = pos;
                    actionPerformed = false;
                    muted = false;
                    if (centrixlink != null) {
                        centrixlink.resetPlayState();
                        centrixlink.setPlayPosition(playPosition);
                        centrixlink.setActionPerformed(actionPerformed);
                        centrixlink.setMuted(muted);
                    }
                    finished = false;

                } else if (type == AdEventType.AD_EVENT_TYPE_Action) {
                    // Every video listener is told of the action with a map holding only "ADID".
                    centrixlink.getPlayStats().setActionTime(System.currentTimeMillis());
                    actionPerformed = true;
                    centrixlink.setActionPerformed(actionPerformed);

                    if (centrixlink.getVideoAd() != null) {
                        for (CentrixlinkVideoADListener centrixlinkADListener : centrixlink.getVideoAdListeners()) {
                            HashMap adInfo = new HashMap();
                            adInfo.put("ADID", centrixlink.getVideoAd().getAdId());
                            centrixlinkADListener.centrixLinkVideoADAction(adInfo);
                        }

                        String actionURL = null;
                        if (centrixlink.getVideoAd() != null) {
                            if (!TextUtils.isEmpty(centrixlink.getVideoAd().getActionUrl())) {
                                actionURL = centrixlink.getVideoAd().getActionUrl();
                            }

                            Log.i("Centrixlink", "Action, getActionType=" + centrixlink.getVideoAd().getActionType() +
                                    ", actionURL=" + actionURL);

                            // Action type 0 opens the URL, 1 passes it to openActionUrl, and 2
                            // starts a download with the action parameter. Any other type, or an
                            // empty URL, opens nothing.
                            switch (centrixlink.getVideoAd().getActionType()) {
                                case 0:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        SdkUtils.openUrl((Context) centrixlink.getContext(), actionURL);
                                    }
                                    break;
                                case 1:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        centrixlink.openActionUrl(actionURL, centrixlink.getVideoAd().getAdId());
                                    }
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        SdkUtils.openDownload(centrixlink.getContext(), actionURL, centrixlink.getVideoAd().getActionParam());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (type == AdEventType.AD_EVENT_TYPE_Mute) {
                    muted = true;
                    centrixlink.setMuted(muted);
                } else if (type == AdEventType.AD_EVENT_TYPE_UnMute) {
                    muted = false;
                    centrixlink.setMuted(muted);
                } else if (type == AdEventType.AD_EVENT_TYPE_Finished) {
                    finished = true;
                }

                // Local state is updated before reporting, so the server report follows the same
                // event order.
                if (centrixlink.getVideoAd() != null) {
                    final VideoAdInfo ad = centrixlink.getVideoAd();
                    if (type == AdEventType.AD_EVENT_TYPE_Play) {
                        Centrixlink.sharedInstance().reportPlay(ad);
                    } else {
                        Centrixlink.sharedInstance().reportAdEvent(ad, type, position);
                    }
                }

                // Close is handled last, so notifyVideoClosed sees the finished and action flags
                // set earlier in this play.
                if (type == AdEventType.AD_EVENT_TYPE_Close) {
                    centrixlink.setCloseTime(System.currentTimeMillis());
                    centrixlink.onVideoClosed();

                    centrixlink.notifyVideoClosed(finished, actionPerformed);

                }
            }
        });

    }
}
