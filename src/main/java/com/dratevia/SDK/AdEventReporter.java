/*
 * Turns ad playback events into records and side effects for two kinds of ad. reportEvent handles
 * the current splash item: each Play, Action, Close, Skip or Finished call writes a SplashAdEvent
 * through DbManager, and Play also opens a new PlaySession. reportVideoEvent posts work to the
 * Centrixlink handler, which updates per-play flags, runs the click action, fires tracking URLs
 * and, on Close, reports the finished and action flags. All calls on one instance share the
 * fields, and Play resets them, so Play has to come before the other events of a play for their
 * records to carry that play's token and flags.
 */
package com.dratevia.SDK;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class AdEventReporter {

    /**
     * Set to false on a video Play and to true on Action; its value goes to setSoundEnabled and,
     * on Close, to notifyAdClosed as the action flag.
     */
    private boolean actionPerformed = false;
    /**
     * Position given with the latest video Play event, passed to setVolume.
     */
    private float playPosition = 0;
    /**
     * Set by Mute, cleared by UnMute and by Play, and passed to setAutoClose each time it changes.
     */
    private boolean muted = false;
    /**
     * Cleared on Play and set by Finished; notifyAdClosed receives it on Close.
     */
    private boolean finished = false;
    /**
     * Request id of the current play. It is generated on a splash Play and on the call events of
     * reportEventAsync, then written into every splash record that follows, and it is null until
     * the first of those.
     */
    private String playToken;
    /**
     * Splash click flag for the current play. The Action record is built before the flag turns
     * true, so a first click is stored with false and the Close record that follows with true.
     */
    private boolean actionTaken;
    /**
     * Nothing is recorded when there is no current splash item. Every record stores the type code
     * plus 200, so a type whose code is 3 is stored as 203. It also stores the campaign and
     * creative ids, playToken, actionTaken and playId. The outcome of each insert arrives through
     * its DbCallback.
     */
    protected void reportEvent(final AdEventType type, final Centrixlink centrixlink, String playId) {
        Logger.debug("Centrixlink", "adEventReport: " + type);

        SplashAdInfo ad = centrixlink.getCurrentItem();

        if (ad != null) {
            if (type == AdEventType.AD_EVENT_TYPE_Play) {
                // A fresh token for each play keeps this play's records apart from earlier ones.
                playToken = SdkUtils.generateRequestId();
                actionTaken = false;
                // setShareOnClose receives false at the start of each play.
                centrixlink.setShareOnClose(actionTaken);
                // The previous session is reset before the new one starts with the app context.
                PlaySession.getInstance().reset();
                PlaySession.getInstance().start(centrixlink.getContext());
                SplashAdEvent adEvent = new SplashAdEvent(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playId
                );
                // An insert failure is only logged; the event is not retried.
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger.debug("EventReport", o.toString());
                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());
                    }
                });
            } else if (type == AdEventType.AD_EVENT_TYPE_Action) {
                // Splash tracking is set up before the click is recorded.
                centrixlink.initSplashTracking();
                SplashAdEvent adEvent = new SplashAdEvent(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playId
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger.debug("EventReport", o.toString());
                    }

                    @Override
                    public void onError(Error error) {

                        Logger.debug("EventReport", error.getMessage());
                    }
                });
                // The flag is set only after the record is built, so the click record shows the
                // state before this click; setShareOnClose then receives true.
                actionTaken =true;
                centrixlink.setShareOnClose(actionTaken);
            }

            // Close, Skip and Finished are separate checks, but each call carries one type, so at
            // most one record is written per call.
            if (type == AdEventType.AD_EVENT_TYPE_Close) {
                SplashAdEvent adEvent = new SplashAdEvent(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playId
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The splash owner hears about the close only once the Close record is
                        // stored; if the insert fails, uploadSplashEvents is never called.
                        centrixlink.uploadSplashEvents();
                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());
                    }
                });
            }

            if (type == AdEventType.AD_EVENT_TYPE_Skip) {
                SplashAdEvent adEvent = new SplashAdEvent(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playId
                );
                // For Skip and Finished nothing happens on success; only failures are logged.
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());
                    }
                });
            }

            if (type == AdEventType.AD_EVENT_TYPE_Finished) {
                SplashAdEvent adEvent = new SplashAdEvent(
                        ad.getCampaignId(),
                        ad.getCreativeId(),
                        playToken,
                        System.currentTimeMillis(),
                        type.getCode() + 200,
                        actionTaken,
                        playId
                );
                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(adEvent, new DbCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("EventReport", error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Only the four call event types do anything here. For those it regenerates playToken and,
     * when a video ad is current, sends its event URLs with position. Each call starts a new
     * thread, so playToken is written from that thread rather than the caller's.
     */
    protected void reportEventAsync(final Centrixlink centrixlink, final AdEventType type, final float position, float playPosition, boolean actionTaken, boolean actionPerformed) {
        Logger.info("Centrixlink", "adEventReport: %s", type.toString());
        new Thread() {
            @Override
            public void run() {
                if (type == AdEventType.AD_EVENT_TYPE_CallShow ||
                        type == AdEventType.AD_EVENT_TYPE_CallPlay ||
                        type == AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess ||
                        type == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail) {

                    playToken = SdkUtils.generateRequestId();

                    if (centrixlink.getCurrentAdItem() != null) {
                        final AdItem ad = centrixlink.getCurrentAdItem();
                        if (type == AdEventType.AD_EVENT_TYPE_Play) {
                            Centrixlink.sharedInstance().sendAdTrackingUrls(ad);
                        } else {
                            Centrixlink.sharedInstance().sendEventUrls(ad, type, position);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Logs at once, then runs everything else on the Centrixlink handler, so the flag fields
     * change only there, one posted event after another. Each event first updates state, then the
     * current ad's tracking URLs are sent, and Close is handled last.
     */
    public void reportVideoEvent(final Centrixlink centrixlink, final AdEventType type, final float position) {
        Logger.info("Centrixlink", "adEventReport: %s", type.toString());

        centrixlink.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (type == AdEventType.AD_EVENT_TYPE_Play) {
                    playPosition = position;
                    actionPerformed = false;
                    muted = false;
                    if (centrixlink != null) {
                        // Play resets the player state in Centrixlink and then hands it the
                        // position and the cleared flags.
                        centrixlink.resetPlayState();
                        centrixlink.setVolume(playPosition);
                        centrixlink.setSoundEnabled(actionPerformed);
                        centrixlink.setAutoClose(muted);
                    }
                    finished = false;
                    // notifyAdShown runs only after every flag for the new play has been reset.
                    centrixlink.notifyAdShown();

                } else if (type == AdEventType.AD_EVENT_TYPE_Action) {
                    // Action stores the click time as the ad manager's last show time.
                    centrixlink.getAdManager().setLastShowTime(System.currentTimeMillis());
                    actionPerformed = true;
                    centrixlink.setSoundEnabled(actionPerformed);

                    if (centrixlink.getCurrentAdItem() != null) {
                        // Each listener gets its own map, whose ADID entry is the current ad's
                        // cache key.
                        for (CentrixlinkVideoADListener centrixlinkADListener : centrixlink.getAdListeners()) {
                            HashMap adInfo = new HashMap();
                            adInfo.put("ADID", centrixlink.getCurrentAdItem().getCacheKey());
                            centrixlinkADListener.centrixLinkVideoADAction(adInfo);
                        }

                        String actionURL = null;
                        if (centrixlink.getCurrentAdItem() != null) {
                            if (!TextUtils.isEmpty(centrixlink.getCurrentAdItem().getActionUrl())) {
                                actionURL = centrixlink.getCurrentAdItem().getActionUrl();
                            }

                            Log.i("Centrixlink", "Action, getActionType=" + centrixlink.getCurrentAdItem().getActionType() +
                                    ", actionURL=" + actionURL);

                            // Action type 0 goes to SdkUtils.openUrlIfResolvable, 1 goes to
                            // openActionUrl with the cache key, and 2 goes to openPage with the
                            // ad's market name. Any other value, or an empty URL, opens nothing.
                            switch (centrixlink.getCurrentAdItem().getActionType()) {
                                case 0:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        SdkUtils.openUrlIfResolvable(centrixlink.getContext(), actionURL);
                                    }
                                    break;
                                case 1:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        centrixlink.openActionUrl(actionURL, centrixlink.getCurrentAdItem().getCacheKey());
                                    }
                                    break;
                                case 2:
                                    if (!TextUtils.isEmpty(actionURL)) {
                                        SdkUtils.openPage(centrixlink.getContext(), actionURL, centrixlink.getCurrentAdItem().getMarketName());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (type == AdEventType.AD_EVENT_TYPE_Mute) {
                    muted = true;
                    centrixlink.setAutoClose(muted);
                } else if (type == AdEventType.AD_EVENT_TYPE_UnMute) {
                    muted = false;
                    centrixlink.setAutoClose(muted);
                } else if (type == AdEventType.AD_EVENT_TYPE_Finished) {
                    finished = true;
                }

                // Every type, Close included, reaches tracking: Play sends the ad tracking URLs
                // and all other types send event URLs with the reported position. Nothing is sent
                // when no video ad is current.
                if (centrixlink.getCurrentAdItem() != null) {
                    final AdItem ad = centrixlink.getCurrentAdItem();
                    if (type == AdEventType.AD_EVENT_TYPE_Play) {
                        Centrixlink.sharedInstance().sendAdTrackingUrls(ad);
                    } else {
                        Centrixlink.sharedInstance().sendEventUrls(ad, type, position);
                    }
                }

                // Close is handled last, so notifyAdClosed sees the finished and action flags
                // set earlier in this play.
                if (type == AdEventType.AD_EVENT_TYPE_Close) {
                    // The close time is stored before the play status is reset and listeners are
                    // told.
                    centrixlink.setLastPlayTime(System.currentTimeMillis());
                    centrixlink.resetPlayStatus();

                    centrixlink.notifyAdClosed(finished, actionPerformed);

                }
            }
        });

    }
}
