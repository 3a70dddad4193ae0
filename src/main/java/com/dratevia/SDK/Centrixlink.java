/*
 * Central singleton through which a host app starts the SDK, preloads and plays video and splash
 * ads, and hears results through registered listeners. startWithAppID() must run first: it sets
 * the application context, the main-looper handler, the local store and the API client that later
 * calls read, and it sets initialized, which the play and preload checks require. Preload outcomes
 * come back as handler messages that turn into playability callbacks and the one-time first-load
 * callback. playAD() and playSplashAD() take the cached item, launch the ad activity or splash
 * view, and report events through helper objects created on first use. Activity pauses close the
 * stored session and open a new one.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dratevia.SDK.download2.DownloadApkManager;
import com.dratevia.SDK.orm.BuryPointDataItem;
import com.dratevia.SDK.orm.SaveDefaultTrackDataItem;
import com.dratevia.SDK.orm.SaveExposeDataItem;
import com.dratevia.SDK.c.vast.Creative;
import com.dratevia.SDK.c.vast.Tracking;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;

public class Centrixlink {

    public static final String TAG                     = "Centrixlink";
    public static final String Centrixlink_SDK_VERSION_STRING  = "1.0.0";
    public static final int    Centrixlink_SDK_VERSIONCODE     = 464;
    public static List<String> publicKeyPinCertificates;
    /**
     * Base of the API calls (active, config, reports) and address of the RTB ad request. A host
     * app may point them elsewhere before startWithAppID().
     */
    public static String apiEndpoint = "https://adx.adsdk.example/";
    /**
     * initAppInfo() copies this value into EndpointConfig during start, so a change made after
     * startWithAppID() does not reach that copy.
     */
    public static String adEndpoint = "https://adx.adserver.example/ssp/ad";

    private boolean debugEnable;
    private DebugLogCallBack debugCallBack;

    /**
     * Application context taken from the activity given to startWithAppID(); it stays null until
     * then, and activities started from it need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context                      context;
    /**
     * Runs on the main thread when the handler processes the first-load finish message; the
     * first-load flag is cleared right after, so one cycle runs it once.
     */
    private Runnable                     firstLoadCallback = null;
    private AdPlayManager                adPlayManager     = null;
    /**
     * These three are set through package setters during playback and passed unchanged into every
     * reportEventAsync() call.
     */
    private float                        volume            = 0f;
    private boolean                      soundEnabled      = false;
    private boolean                      autoClose         = false;
    private SplashAdManager splashAdManager      = null;
    private ActiveApiModel activeApiModel     = null;
    private SplashAdReportManager splashReportManager    = null;
    private StaticRequestModel staticRequestModel     = null;
    private ActionSplashRequestManager actionSplashRequestManager = null;
    private ReportRequestManager reportRequestManager   = null;
    private ReportApiModel reportApiModel       = null;
    private ConfigApiModel configApiModel       = null;
    private PreloadApiModel preloadApiModel      = null;
    private SplashAdPreloadModel splashPreloadModel  = null;
    private ReportApi sessionTracker        = null;
    /**
     * True when the next trackSession() should report the stored session and open a new one; it
     * starts true, so the first resume or pause opens a session.
     */
    private boolean                      sessionPending    = true;
    protected WeChatShareManager shareManager   = null;
    private DownloadApkManager adDownloader      = null;
    private SplashAdController splashController     = null;
    private TrackingReporter trackingReporter     = null;
    private ExposeSaveModel exposeSaveModel   = null;
    private TrackingModule trackingModule    = null;
    private TaggedApiModel taggedApiModel    = null;
    private AdIdProvider adIdProvider           = null;
    /**
     * Splash item being shown, set by playSplash(); the splash action and close handlers read it.
     */
    private SplashAdInfo currentItem = null;
    /**
     * Read by the preload-check handler and by isAdPlayable(), which skips the cache reset while
     * it is true.
     */
    private boolean                      adReady;
    private boolean                      shareOnClose;
    /**
     * Set by setPlaying() at play start and cleared by resetPlayStatus(); while true,
     * checkPlayable() refuses play and activity pauses leave the session open.
     */
    private boolean                      adPlaying;
    /**
     * True on the full-screen playAD path and false on the interstitial one.
     */
    private boolean                      playRequested;
    private boolean                      preloading;
    private boolean                      networkReceiverRegistered;
    private boolean                      receiverRegistered;
    private boolean                      downloadCompleted;
    private ResponseHeaders trackConfig      = null;
    /**
     * Any nonzero value blocks play in checkPlayable(); setExceedCount() persists it under
     * "ifExceed" and startWithAppID() reads it back.
     */
    private int                          exceedCount       = 0;
    private AdEventReporter adEventReporter   = null;
    private Activity                     currentActivity;
    /**
     * Milliseconds of the last play, compared against the configured play interval; the initial 0
     * lets the first play through.
     */
    private long                         lastPlayTime      = 0;

    /**
     * Set by the first startWithAppID() and rolled back to false there when the cache directory is
     * missing.
     */
    private boolean                      initialized;

    /**
     * Shared config used when playAD gets none; it is reused across plays rather than rebuilt.
     */
    private AdConfig                     defaultAdConfig;
    /**
     * Last explicit config passed to play; getOrientation() reads it and notifyAdClosed() clears
     * it.
     */
    private AdConfig                     currentAdConfig;
    private DownLoadCompleteReceiver downloadReceiver;

    /**
     * Created on first use by getAdListeners(); being a set, adding the same listener twice keeps
     * one entry.
     */
    private HashSet<CentrixlinkVideoADListener> adListeners;
    /**
     * Expose items restored from the database, keyed by token; removeExposeItem() deletes only
     * tokens present here.
     */
    private Map<String, ExposeItem> exposeItems           = new HashMap<>();
    /**
     * Tracking events restored from the database, keyed by their time string;
     * removeTrackingEvent() deletes only keys present here.
     */
    private Map<String, TrackingEvent> trackingEvents = new HashMap<>();

    private ApiClient appInfo;
    private LocalStore               preferences;
    private Handler                      handler;
    List                                 trackingList      = new ArrayList();
    /**
     * Cache keys of ads played while offline; isAdPreloaded() treats a next ad with one of these
     * keys as not preloaded.
     */
    ArrayList<String>                    usedAdsOffline    = new ArrayList<String>(0);

    /**
     * Set during start and sent once by sendPendingSession(), which zeroes it.
     */
    private long                         launchTime;
    /**
     * Keeps the initial ad list query to one run per process, even if startWithAppID() is entered
     * again after a failed start.
     */
    private boolean                      firstStart        = true;
    /**
     * Created eagerly with the class; the private constructor keeps sharedInstance() the only way
     * in.
     */
    private static final Centrixlink     instance          = new Centrixlink();

    /**
     * Layout for the interstitial path; the full-screen path resets them to 0, 0 and 1.0 before
     * launching.
     */
    private float topMarginPercent;
    private float leftMarginPercent;
    private float videoScale;


    void setReceiverRegistered(boolean registered){
        this.receiverRegistered = registered;
    }
    DownloadApkManager getAdDownloader(){
        return adDownloader;
    }
    void setAdDownloader(DownloadApkManager d){
        adDownloader = d;
    }
    boolean isPreloading() {
        return preloading;
    }

    void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }
    protected Handler getHandler() {
        return handler;
    }

    protected Context getContext(){
        return context;
    }

    List getTrackingList() {
        return trackingList;
    }

    boolean isPlayRequested() {
        return playRequested;
    }

    boolean isAdPlaying() {
        return adPlaying;
    }

    SplashAdInfo getCurrentItem() {
        return currentItem;
    }

    void setInitialized(boolean isInit){
        initialized = isInit;
    }

    void setExceedCount(int count){
        exceedCount = count;
        // Persisting at once means the limit survives a restart, when startWithAppID() loads it
        // into exceedCount again.
        getPreferences().commitInt("ifExceed",exceedCount);
    }
    ResponseHeaders getTrackConfig() {
        // Created lazily; saveClickHeaders() fills its headers during start.
        if (trackConfig == null)
            trackConfig = new ResponseHeaders();
        return trackConfig;
    }
    private Centrixlink() {

    }
    /**
     * Reads the key from the client built in initAppInfo(), so it is only valid after
     * startWithAppID().
     */
    synchronized String getAppId() {
        return appInfo.getApiKey();
    }

    /**
     * Creates the share manager if needed, hands it the given object and turns sharing on;
     * isShareSupported() later sets the share flag sent with preload requests and ad intents.
     */
    public void setWXAPIObject(Object obj){
        if (shareManager == null)
            shareManager  = new WeChatShareManager();
        shareManager.setWxApi(obj);
        shareManager.setEnabled(true);
    }

    boolean isAdReady() {
        return adReady;
    }

    void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }

    void setShareOnClose(boolean isShare) {
        shareOnClose = isShare;
    }

    void setVolume(float volume) {
        this.volume = volume;
    }

    void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    void setLastPlayTime(long lastPlayTime){
        this.lastPlayTime = lastPlayTime;
    }

    /**
     * Clears what reportEventAsync() sends with each event, before a new play is reported.
     */
    void resetPlayState() {
        volume = 0f;
        soundEnabled = false;
        autoClose = false;
    }

    /**
     * Hands an APK action URL to the download manager; the receiver installs it when done.
     */
    void openActionUrl(String url, String adId) {
        if (adDownloader == null)
            adDownloader = new DownloadApkManager();
        adDownloader.downloadApk(context, url, adId);
    }

    void setDownloadCompleted(boolean completed) {
        downloadCompleted = completed;
    }

    boolean isDebugEnable() {
        return debugEnable;
    }

    DebugLogCallBack getDebugCallBack() {
        return debugCallBack;
    }

    /**
     * End of a preload round. adReady stays true only while a download runs; AdDownloader clears
     * it when the download ends.
     */
    void onPreloadRequestFinished() {
        if (!AdPreloadManager.getInstance().isDownloading())
            setAdReady(false);
    }

    /**
     * With nothing downloading, listeners hear the playability now. Otherwise the row stored after
     * the download sends the check.
     */
    void onPreloadResponseHandled() {
        if (!AdPreloadManager.getInstance().isDownloading())
            sendPreloadCheckMessage();
    }

    AdIdProvider getAdIdTracker() {
        return adIdProvider;
    }

    /**
     * Creates the share manager on first use, so the flag can be set before any API object is
     * given.
     */
    void setShareEnabled(boolean enabled){
        if(shareManager == null) {
            shareManager = new WeChatShareManager();
        }
        shareManager.setEnabled(enabled);
    }
    /**
     * Builds the main-looper handler for the preload-check, first-preload and share messages, so
     * listener callbacks fired from here run on the UI thread. msg.what is mapped back through
     * ApiModel.values(), so each code sent must equal its constant's ordinal.
     */
    void initHandler(Context context){
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ApiModel tag = ApiModel.values()[msg.what];
                Logger.debug(TAG, "CentrixlinkAPIModel :" + tag);
                // The three senders in this class set arg1 to 1, so their messages read as
                // first-load here.
                boolean isFirstLoad = msg.arg1 > 0;
                switch(tag) {
                    case CENTRIXLINK_API_MODEL_PRELOADCHECK:
                        // Listeners hear true only when an ad is preloaded and checkPlayable()
                        // passes; passing false keeps this check from firing show-fail callbacks
                        // or call events, and nothing is sent while an ad plays.
                        if(checkPlayableState(false)){
                            if(!adPlaying) {
                                notifyPlayability(true);
                            }
                        }else if(!adPlaying) {
                            notifyPlayability(false);
                        }
                        // A preload check during the first load, once nothing is loading, chains
                        // into the finish message, which runs the first-load callback and clears
                        // the flag.
                        if(Centrixlink.sharedInstance().getPreferences().isFirstLoad() && !adReady)
                            Centrixlink.sharedInstance().sendFinishPreloadMessage();
                        break;
                    case CENTRIXLINK_API_MODEL_START_FIRST_PRELOADAD:
                        // Marks the first-load cycle in the store and asks for a preload; a later
                        // preload check, once adReady is false, ends the cycle.
                        if(isFirstLoad) {
                            Centrixlink.sharedInstance().getPreferences().setFirstLoad(true);
                            loadVideoAd();
                        }
                        break;
                    case CENTRIXLINK_API_MODEL_FINISH_FIRST_PRELOADAD:
                        // Two checks queued before the first finish both send one; it runs once.
                        if(isFirstLoad && Centrixlink.sharedInstance().getPreferences().isFirstLoad()) {
                            runFirstLoadCallback();
                            Centrixlink.sharedInstance().getPreferences().setFirstLoad(false);
                        }
                        break;
                    case CENTRIXLINK_API_MODEL_SHARE:
                        // msg.obj must be a map holding non-empty url, title and desc strings;
                        // thumbImage may be absent. Any exception in this case is printed and the
                        // share dropped.
                        try {
                            Map obj = (Map)msg.obj;
                            if(obj != null){
                                String url = (String) obj.get("url");
                                String title = (String) obj.get("title");
                                String desc = (String) obj.get("desc");
                                String thumbImagePath = (String) obj.get("thumbImage");
                                if(url != null && title != null && desc != null &&  url.length()>0 && title.length()>0 && desc.length()>0){
                                    boolean legalFormat = url.toLowerCase().startsWith("http")|| url.startsWith("https");
                                    if(!legalFormat){
                                        Logger.error(TAG, ErrorCode.WEIXIN_ERROR_CODE_SHARE_PARAMS_INVAILD.toString() + obj);
                                        return;
                                    }
                                    if(shareManager == null)
                                        shareManager = new WeChatShareManager();
                                    // The share is tagged with the current ad's cache key.
                                    shareManager.shareWebPage(url, title, desc, thumbImagePath, getCurrentAdItem().getCacheKey());
                                }else{
                                    Logger.error(TAG, ErrorCode.WEIXIN_ERROR_CODE_SHARE_PARAMS_INVAILD.toString() + obj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Logger.debug(TAG, "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    /**
     * Launches ResizedVideoADActivity for the current ad, passing what the activity needs as
     * intent extras. An unreadable video file fires a show failure; no current ad, or an exception
     * while building the intent, only resets the play status so adPlaying does not block later
     * plays.
     */
    void startInterstitialAD(AdConfig adConfig) {
        try {
            if(getCurrentAdItem() != null ) {
                if (!getCurrentAdItem().getVideoFile().exists() || !getCurrentAdItem().getVideoFile().canRead()) {
                    notifyShowFail(new AD_PlayError(PlayErrorCode.RESOURCE_CAN_NOT_ACCESS, "[startInterstitialADActivity]ad resource file can't access"));
                    resetPlayStatus();
                    return;
                }
                // The report manager gets this config before launch so events from the play carry
                // it; it is created here on first use.
                if (reportRequestManager != null)
                    reportRequestManager.setAdConfig(adConfig);
                else
                {
                    reportRequestManager = new ReportRequestManager(instance);
                    reportRequestManager.setAdConfig(adConfig);
                }
                File iecPath = getCurrentAdItem().getEndCardFile();
                File zipPath = getCurrentAdItem().getZipFile();
                Intent intent = new Intent(context, ResizedVideoADActivity.class);
                // NEW_TASK is required because context is the application context;
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isInterstitialAD",adConfig.isInterstitialAD());
                intent.putExtra("adid", getCurrentAdItem().getCacheKey());
                intent.putExtra("oriention", adConfig.getCentrixlinkOrientations());
                intent.putExtra("soundType", adConfig.getSoundType());
                intent.putExtra("centrixlinkIECAutoClose", adConfig.isCentrixlinkIECAutoClose());
                intent.putExtra("path",getCurrentAdItem().getVideoFile().getAbsolutePath());
                intent.putExtra("campaignID",getCurrentAdItem().getCampaignId());
                intent.putExtra("creativeID",getCurrentAdItem().getCreativeId());
                // Portrait only when height exceeds width; a square video counts as landscape.
                intent.putExtra("isPortrait",getCurrentAdItem().getVideoHeight()>getCurrentAdItem().getVideoWidth());
                intent.putExtra("videoHeight",getCurrentAdItem().getVideoHeight());
                intent.putExtra("videoWidth", getCurrentAdItem().getVideoWidth());
                intent.putExtra("actionType",getCurrentAdItem().getActionType());
                intent.putExtra("actionURL",getCurrentAdItem().getActionUrl());
                intent.putExtra("iecOrientionType",getCurrentAdItem().getIecOrientionType());
                intent.putExtra("endcard",iecPath.getAbsolutePath());
                intent.putExtra("iecZipPath",zipPath.getAbsolutePath());
                // ResizedVideoADActivity reads this extra with getIntExtra.
                intent.putExtra("close_show_time",(int) getCurrentAdItem().getSkipOffset());
                // Width over height as floats, e.g. 1280 by 720 gives about 1.78; float division
                // by a zero height yields infinity or NaN rather than an exception.
                float aspectRatio = (float)getCurrentAdItem().getVideoWidth()/(float)getCurrentAdItem().getVideoHeight();
                intent.putExtra("aspect_ratio",aspectRatio);
                // These come from the last playAD call; after the full-screen path they are 0, 0
                // and 1.0.
                intent.putExtra("topMarginPercent",topMarginPercent);
                intent.putExtra("videoScale",videoScale);
                intent.putExtra("leftMarginPercent",leftMarginPercent);
                intent.putExtra("playid", getCurrentAdItem().getPlayId());
                intent.putExtra("ifMute", SdkConfig.getInstance().getIfMute());
                intent.putExtra("appOrientation", SdkConfig.getInstance().getAppOrientation());
                intent.putExtra("videoClickSwitch",SdkConfig.getInstance().getVideoClickSwitch());
                intent.putExtra("adType",getCurrentAdItem().getAdType());
                if(shareManager == null)
                    shareManager = new WeChatShareManager();
                intent.putExtra("isSupportIECShare",shareManager.isShareSupported());

                // Listeners hear willShow before the activity starts, each with the ad's cache key
                // under "ADID".
                Set<CentrixlinkVideoADListener> listeners = getAdListeners();
                for (CentrixlinkVideoADListener listener : listeners) {
                    HashMap extra = new HashMap();
                    extra.put("ADID", getCurrentAdItem().getCacheKey());
                    listener.centrixLinkVideoADWillShow(extra);
                }
                context.startActivity(intent);
                // Skipped when play had no activity; the zeros turn off the enter and exit
                // animation.
                if(currentActivity != null){
                    currentActivity.overridePendingTransition(0, 0);
                }
            }else {
                resetPlayStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayStatus();
        }
    }
    /**
     * Impression report sent through trackEvent() with requestFrom 0 and no macro URL or macro
     * position.
     */
    private void trackShowEvent(String visitUrl, String clickUrl, long position, int clickThrough, String targetUrl, String trackingUrl) {
        trackEvent(visitUrl,0,clickUrl,position,null,0,clickThrough,targetUrl,trackingUrl);
    }


    /**
     * Same launch sequence as startInterstitialAD() but into FullScreenADActivity, without the
     * resize extras and with the end-card close flag from the config.
     */
    void startFullScreenAD(AdConfig adConfig) {

        try {

            if(getCurrentAdItem() != null ) {
                // Only adType 0 requires a readable video file; other types launch without that
                // check.
                if (getCurrentAdItem().getAdType() == 0 && (!getCurrentAdItem().getVideoFile().exists() || !getCurrentAdItem().getVideoFile().canRead())) {
                    notifyShowFail(new AD_PlayError(PlayErrorCode.RESOURCE_CAN_NOT_ACCESS, "[startADActivity]ad resource file can't access"));
                    resetPlayStatus();
                    return;
                }
                if (reportRequestManager != null)
                    reportRequestManager.setAdConfig(adConfig);
                else
                {
                    reportRequestManager = new ReportRequestManager(instance);
                    reportRequestManager.setAdConfig(adConfig);
                }

                File iecPath = getCurrentAdItem().getEndCardFile();
                Intent intent = new Intent(context, FullScreenADActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("adid", getCurrentAdItem().getCacheKey());
                intent.putExtra("oriention", adConfig.getCentrixlinkOrientations());
                intent.putExtra("soundType", adConfig.getSoundType());
                intent.putExtra("centrixlinkIECAutoClose", adConfig.isCentrixlinkIECAutoClose());
                intent.putExtra("path",getCurrentAdItem().getVideoFile().getAbsolutePath());
                intent.putExtra("campaignID",getCurrentAdItem().getCampaignId());
                intent.putExtra("creativeID",getCurrentAdItem().getCreativeId());
                intent.putExtra("isPortrait",getCurrentAdItem().getVideoHeight()>getCurrentAdItem().getVideoWidth());
                intent.putExtra("actionType",getCurrentAdItem().getActionType());
                intent.putExtra("actionURL",getCurrentAdItem().getActionUrl());
                intent.putExtra("iecOrientionType",getCurrentAdItem().getIecOrientionType());
                intent.putExtra("endcard",iecPath.getAbsolutePath());
                try {
                    intent.putExtra("close_show_time",getCurrentAdItem().getSkipOffset());
                }catch (Exception e){
                    e.printStackTrace();
                }
                intent.putExtra("playid", getCurrentAdItem().getPlayId());
                intent.putExtra("ifMute", SdkConfig.getInstance().getIfMute());
                intent.putExtra("appOrientation", SdkConfig.getInstance().getAppOrientation());
                intent.putExtra("videoClickSwitch",SdkConfig.getInstance().getVideoClickSwitch());
                intent.putExtra("adType",getCurrentAdItem().getAdType());
                if(adConfig!=null)
                    intent.putExtra("isEndCardActiveClosed",adConfig.isEndCardActiveClosed());
                if(shareManager == null)
                    shareManager = new WeChatShareManager();
                intent.putExtra("isSupportIECShare",shareManager.isShareSupported());

                Set<CentrixlinkVideoADListener> listeners = getAdListeners();
                for (CentrixlinkVideoADListener listener : listeners) {
                    HashMap extra = new HashMap();
                    extra.put("ADID", getCurrentAdItem().getCacheKey());
                    listener.centrixLinkVideoADWillShow(extra);
                }
                context.startActivity(intent);
                if(currentActivity != null) {
                    currentActivity.overridePendingTransition(0, 0);
                }
            }else {
                resetPlayStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayStatus();
        }
    }

    /**
     * Creates the splash manager on first use and passes it the server request id and the
     * controller's start text.
     */
    private void requestSplashImpression(SplashAdInfo splashAD, String clickThroughUrl, String visitUrl) {
        if(splashAdManager == null)
            splashAdManager = new SplashAdManager(instance);
        splashAdManager.requestImpression(splashAD,clickThroughUrl,visitUrl);
    }

    /**
     * Hands an expose item to the save model, creating it on first use; loadExposeItems() calls
     * this for each restored row.
     */
    private void saveExposeItem(ExposeItem item) {
        if(exposeSaveModel == null)
            exposeSaveModel = new ExposeSaveModel(instance);
        exposeSaveModel.saveExposeItem(item);
    }

    /**
     * Resends a stored tracking event's URL with its recorded time; loadTrackingEvents() calls
     * this for each restored row.
     */
    private void sendTrackingEvent(TrackingEvent item) {
        if(taggedApiModel == null)
            taggedApiModel = new TaggedApiModel(instance);
        taggedApiModel.sendModelRequest(item.getTrackingUrl(),item.getTime());
    }

    /**
     * Sends didShow with the cache key; with no current ad the loop body does nothing.
     */
    void notifyAdShown() {
        Set<CentrixlinkVideoADListener> listeners = getAdListeners();
        for (CentrixlinkVideoADListener listener : listeners) {
            if (getCurrentAdItem() != null) {
                HashMap extra = new HashMap();
                extra.put("ADID", getCurrentAdItem().getCacheKey());
                listener.centrixLinkVideoADDidShow(extra);
            }
        }
    }

    /**
     * A reporting exception is printed and does not reach the caller.
     */
    void reportVideoEvent(AdEventType adEventType,float position) {
        try {
            if(adEventReporter == null)
                adEventReporter = new AdEventReporter();
            adEventReporter.reportVideoEvent(instance,adEventType,position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the event with the current volume, auto-close and sound settings, which
     * resetPlayState() clears between plays.
     */
    private void reportEventAsync(AdEventType eventType,float position) {
        if(adEventReporter == null)
            adEventReporter = new AdEventReporter();
        adEventReporter.reportEventAsync(instance,eventType,position,volume,autoClose,soundEnabled);
    }

    /**
     * Logs the code and forwards the data to Analytics; exceptions are printed and swallowed.
     */
    void logEvent(int eventCode,Map data) {
        try {
            Logger.info(TAG, "cLLogEventReport: %s", eventCode);
            Analytics.report(TAG, data, eventCode);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Used for splash events only: with no splash controller nothing is sent, which is why
     * reportClose() sends its event before dropping the controller.
     */
    private void reportAdEvent(AdEventType eventType) {
        if(adEventReporter == null)
            adEventReporter = new AdEventReporter();
        if(splashController != null)
            adEventReporter.reportEvent(eventType, instance,splashController.getStartDateText());
    }


    /**
     * Compares whole seconds since the last play with the configured interval, e.g. a 30 second
     * interval and a play 20 seconds ago gives 20 < 30 and refuses; lastPlayTime 0 always passes.
     */
    private boolean isPlayTimeAllowed() {

        long curTime = System.currentTimeMillis();
        long during = (curTime - this.lastPlayTime)/1000;
        if(during<(SdkConfig.getInstance().getPlayInterval())){
            return false;
        }
        return true;
    }

    /**
     * Full-screen play with the shared default config.
     */
    public void playAD(Activity viewController) {
        playAd(viewController, false, null);
    }

    public void playAD(Activity viewController,AdConfig adConfig) {
        playAd(viewController, false, adConfig);
    }

    /**
     * Plays the ad as an interstitial in ResizedVideoADActivity: the video takes videoScale of the
     * screen, offset by the margin percents (both negative: centred), and the end card stays hidden
     * until the video ends.
     */
    public void playAD(Activity viewController,AdConfig adConfig,float topMarginPercent,float leftMarginPercent,float videoScale) {
        this.topMarginPercent = topMarginPercent;
        this.leftMarginPercent = leftMarginPercent;
        this.videoScale = videoScale;
        // This path leaves playRequested false, unlike playAd().
        playRequested = false;
        // A null config becomes a fresh AdConfig, which then serves as currentAdConfig for
        // getOrientation().
        currentAdConfig = adConfig == null ? new AdConfig() : adConfig;
        currentAdConfig.setInterstitialAD(true);
        startPlay(viewController,currentAdConfig);
    }

    /**
     * Full-screen path: resetting the layout fields keeps an earlier interstitial's margins and
     * scale out of this launch.
     */
    private void playAd(Activity viewController,boolean shouldHide,AdConfig adConfig) {
        topMarginPercent = 0;
        leftMarginPercent = 0;
        videoScale = 1.0f;
        playRequested = true;
        // Without a config the shared default is reused and currentAdConfig keeps its last value,
        // so getOrientation() follows the last explicit config or, after a close, the app
        // orientation.
        if(adConfig == null) {
            if(defaultAdConfig == null){
                defaultAdConfig = new AdConfig();
            }
            defaultAdConfig.setInterstitialAD(false);
            startPlay(viewController,defaultAdConfig);
        }else{
            currentAdConfig = adConfig;
            currentAdConfig.setInterstitialAD(false);
            startPlay(viewController,currentAdConfig);
        }
    }
    /**
     * Checks run in order: initialized, sleeping, already playing, play interval, exceed limit;
     * the first failure decides. Listener callbacks fire only when shouldNotify is true, and the
     * not-initialized case never notifies.
     */
    private boolean checkPlayable(boolean shouldNotify){
        if(!initialized){
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
            HashMap extra = new HashMap();
            extra.put("error", ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
            // Each refusal except the exceed limit also sends analytics event 4 with the error
            // text.
            Analytics.report(TAG, extra, 4);
            return false;
        }else if(SdkConfig.getInstance().isSleeping()){
            Logger.error(TAG, ErrorCode.SDK_ERROR_IS_SLEEP.toString());
            if (shouldNotify) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.SDK_IS_SLEEP,ErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
            }
            HashMap extra = new HashMap();
            extra.put("error", ErrorCode.SDK_ERROR_IS_SLEEP.toString());
            Analytics.report(TAG, extra, 4);
            return false;
        }
        else if (adPlaying) {
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.toString());
            if (shouldNotify) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_VIDEO_IS_PLAYING_NOW,ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.getMessage()));
            }
            HashMap extra = new HashMap();
            extra.put("error", ErrorCode.SDK_ERROR_CODE_AD_ISPLAYING.toString());
            Analytics.report(TAG, extra, 4);
            return false;
        }
        else if(!isPlayTimeAllowed()){
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.toString());
            if (shouldNotify) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.PLAYAD_TIME_NOT_ALLOW,ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.getMessage()));
            }
            HashMap extra = new HashMap();
            extra.put("error", ErrorCode.SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW.toString());
            Analytics.report(TAG, extra, 4);
            return false;
        }
        else if(exceedCount != 0){
            // This case sends no analytics event, unlike the checks above.
            if (shouldNotify)
                notifyShowFail(new AD_PlayError(PlayErrorCode.PLAY_EXCEED_DEGREE,ErrorCode.PLAY_EXCEED_DEGREE.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * There is no checkPlayable() gate here. playAD reaches this directly. With no preloaded ad,
     * listeners hear a show failure and the play status is reset.
     */
    private void startPlay(Activity viewController,AdConfig adConfig) {

        // Without an activity the failure is reported before adPlaying is set, so no reset is
        // needed.
        if (viewController == null)  {
            notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
            return;
        }
        Log.i(TAG, "+play");
        // CallShow is reported before any ad is looked up, so it counts attempts as well as plays.
        reportEventAsync(AdEventType.AD_EVENT_TYPE_CallShow,0);
        // adPlaying is set before looking for an ad, so the no-ad exit below must call
        // resetPlayStatus() to release it.
        setPlaying(viewController);
        AdItem nextAd = AdPreloadManager.getInstance().getNextAd();
        if (nextAd == null) {
            notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,ErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));
            resetPlayStatus();
            return;
        }
        Log.i(TAG, "play, got ADItem to play, item[" + nextAd.hashCode() + "]");
        // Each play gets a new request id, later passed to the activity as the "playid" extra.
        nextAd.setPlayId(SdkUtils.generateRequestId());
        getAdManager().playAd(nextAd,adConfig);
        // When offline, the played key is recorded so isAdPreloaded() will not offer this ad
        // again.
        if (!NetworkUtils.isNetworkConnected(context)) {
            usedAdsOffline.add(nextAd.getCacheKey());
            Log.i(TAG, "play, add ADItem(" + nextAd.getCacheKey() + ") to mUsedAdWhenOffline");
        }
        Log.i(TAG, "play, through chosen ADItem to showVideoAD");
        // The next preload is requested right after handing this ad off, so another ad can be
        // cached while this one plays.
        loadVideoAd();
        Analytics.report(TAG, null, 3);
        reportEventAsync(AdEventType.AD_EVENT_TYPE_CallPlay,0);
        Log.i(TAG, "-play");
    }



    /**
     * Creates the config model on first use and sends a config request.
     */
    private void startConfigRefresh() {
        if(configApiModel == null)
            configApiModel = new ConfigApiModel(instance);
        configApiModel.sendConfig();
    }

    /**
     * Sends the active request; checkFirstLaunch() takes this route when the stored launch data
     * does not match.
     */
    void preloadAds() {
        if(activeApiModel == null)
            activeApiModel = new ActiveApiModel(instance);
        activeApiModel.sendActive();
    }

    /**
     * Discards cached ads and starts over: downloads stop, file and memory caches clear, listeners
     * hear false, and a fresh video preload is requested. It does nothing when not initialized or
     * while an ad plays.
     */
    private void resetPlayback() {

        if(!initialized){
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
            return;
        }
        if (adPlaying) {
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
            return;
        }
        AdPreloadManager.getInstance().cancelDownloads();
        FileUtils.clearCache(context);

        if(splashPreloadModel == null)
            splashPreloadModel = new SplashAdPreloadModel(instance);
        splashPreloadModel.setSplashPreloaded(false);
        FileCache.getInstance().clearCache();
        notifyPlayability(false);
        AdPreloadManager.getInstance().clearAdCache(context);
        loadVideoAd();
        // The flag was cleared above, so unless the preload path set it in between, the splash
        // item is cleared, saved empty and requested again.
        boolean download = splashPreloadModel.isSplashPreloaded();
        if (!download) {
            AdPreloadManager.getInstance().setSplashItem(null);
            AdPreloadManager.getInstance().saveSplashItem(context);
            requestSplashPreload();
        }

    }

    /**
     * Synchronized so two threads cannot create two sets; iteration by callers happens outside
     * this lock.
     */
    synchronized HashSet<CentrixlinkVideoADListener> getAdListeners() {
        if (adListeners == null)
            adListeners = new HashSet<CentrixlinkVideoADListener>();
        return adListeners;
    }

    AdItem getCurrentAdItem() {
        return getAdManager().getCurrentAd();
    }

    /**
     * Created once under the instance lock; the outer check skips locking after creation.
     */
    protected AdPlayManager getAdManager() {
        if (adPlayManager == null) {
            synchronized (this) {
                if (adPlayManager == null)
                    adPlayManager = new AdPlayManager(instance);
            }
        }
        return adPlayManager;
    }

    /**
     * Clears the playing flag and drops the activity reference so the next play passes
     * checkPlayable().
     */
    void resetPlayStatus() {
        Log.i(TAG, "+reSetStatusCanPlay");
        adPlaying = false;
        currentActivity = null;
    }

    private void setPlaying(Activity viewController) {
        adPlaying = true;
        currentActivity = viewController;
    }

    private ReportApi getSessionTracker() {
        if (sessionTracker == null)
            sessionTracker = new ReportApi(this);
        return sessionTracker;
    }
    /**
     * Does work only when a session end is pending, e.g. after onSessionEnd(); exceptions are
     * printed and swallowed.
     */
    void onResume() {
        try {
            trackSession();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the end time and marks the session pending, so the next trackSession() sends it.
     */
    void onSessionEnd() {
        try {
            sessionPending = true;
            getPreferences().commitLong("sessionEnd", System.currentTimeMillis());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When pending, sends the stored start and end if an end exists, then opens a new session at
     * the current time. E.g. start 1000 and end 5000 send (1000, 5000), and 5000 onward becomes
     * the new start.
     */
    protected void trackSession() {
        if (sessionPending) {
            long sessionEnd = getPreferences().getLong("sessionEnd", 0);
            long sessionStart = getPreferences().getLong("sessionStart", 0);
            if (sessionEnd > 0) {
                SessionTimeRequest req = new SessionTimeRequest(sessionStart, sessionEnd);
                getSessionTracker().sendSessionEnd(req);
            }
            sessionPending = false;
            sessionStart = System.currentTimeMillis();
            getPreferences().commitLong("sessionStart", sessionStart);
        }
    }

    protected void flushBuryPoints() {
        // Loads stored bury-point rows and uploads them in one batch once the query returns.
        DbManager.getInstance(sharedInstance().getContext()).findAll(BuryPointDataItem.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                List data = (List) result;
                if (data != null&& data.size() > 0) {
                    List itemsToUpload = new ArrayList();
                    for(Object obj : data) {
                        HashMap item = (HashMap) obj;
                        // A row without info is uploaded as stored.
                        if(item.get("info") == null){
                            itemsToUpload.add(item);
                            continue;
                        }
                        try {
                            // The info column holds JSON text; it is replaced by the parsed map
                            // before upload.
                            Map info = SdkUtils.jsonToMap((String) item.get("info"));
                            item.put("info", info);
                            itemsToUpload.add(item);
                        }catch (JSONException exp) {
                            exp.printStackTrace();
                        }
                    }
                    BuryPointManager.getInstance().upload((ArrayList)itemsToUpload);
                }
            }

            @Override
            public void onError(Error error) {
            }
        }, false);
    }
    /**
     * Reports a splash click through an action request manager built once for the current splash
     * item; it needs splashController to be set.
     */
    void initSplashTracking(){
        if (actionSplashRequestManager == null && getCurrentItem() != null) {
            actionSplashRequestManager = new ActionSplashRequestManager(instance,getCurrentItem(),splashController.peekStartDateText());
        }
        actionSplashRequestManager.clickSplashAd(sharedInstance(),splashController.peekStartDateText(),splashController.getEndDateText());
    }

    public void setDebugCallBack(DebugLogCallBack callBack){
        debugCallBack = callBack;
    }
    /**
     * Creates the splash preload model on first use and asks it for a splash ad.
     */
    void requestSplashPreload() {
        if(splashPreloadModel == null)
            splashPreloadModel = new SplashAdPreloadModel(instance);
        splashPreloadModel.preloadSplashAd();
    }
    /**
     * Sends a video preload request with the share support flag and getOrientation()'s flags;
     * called from the first-preload message, startPlay(), resetPlayback() and repeat
     * startWithAppID() calls.
     */
    void loadVideoAd(){
        if (preloadApiModel == null)
            preloadApiModel = new PreloadApiModel(instance);
        if(shareManager == null)
            shareManager = new WeChatShareManager();
        int orientation = getOrientation();
        preloadApiModel.requestPreload(shareManager.isShareSupported(),orientation);
    }

    // orientation flags sent with the preload request
    private int getOrientation() {
        // With "default" or with no config, app orientation 0 yields 30, 1 yields 24 and any other
        // value yields 2. "landscape" yields 24. Any other string yields 2.
        if (currentAdConfig != null) {
            if (currentAdConfig.getCentrixlinkOrientations().equals(AdConfig.ORIENTATIONS_DEFAULT)) {
                if(SdkConfig.getInstance().getAppOrientation() == OrientationType.All.getValue())
                    return 30;
                else if(SdkConfig.getInstance().getAppOrientation() == OrientationType.Landscape.getValue())
                    return 24;
                else
                    return 2;
            } else if (currentAdConfig.getCentrixlinkOrientations().equals(AdConfig.ORIENTATIONS_LANDSCAPE)) {
                return 24;
            } else {
                return 2;
            }
        } else {
            // Same fallback as the default case; since notifyAdClosed() clears currentAdConfig,
            // this branch applies after each close until another explicit config arrives.
            if(SdkConfig.getInstance().getAppOrientation() == OrientationType.All.getValue())
                return 30;
            else if(SdkConfig.getInstance().getAppOrientation() == OrientationType.Landscape.getValue())
                return 24;
            else
                return 2;
        }
    }
    /**
     * Creates the report manager on first use and sends events it has stored; notifyAdClosed()
     * calls this after each close.
     */
    void sendStoredAdEvents() {
        if(reportRequestManager == null)
            reportRequestManager = new ReportRequestManager(instance);
        reportRequestManager.reportStoredEvents();
    }

    /**
     * Passes the local store to the splash report manager, which uploads stored splash events.
     */
    protected void uploadSplashEvents() {
        if(splashReportManager == null)
            splashReportManager = new SplashAdReportManager(instance);
        splashReportManager.uploadSplashEvents(getPreferences());
    }
    /**
     * Adds each listener to the set, skipping duplicates.
     */
    public void addEventListeners(CentrixlinkVideoADListener... listeners) {
        for (CentrixlinkVideoADListener listener : listeners) {
            getAdListeners().add(listener);
        }
        // Listeners added after an ad is cached get playability through a queued preload check
        // instead of waiting for the next preload.
        if (initialized && isAdPreloaded()) {
            sendPreloadCheckMessage();
        }
    }

    /**
     * Empties the set; the set is created if absent, so the null check always passes.
     */
    public void clearEventListeners() {
        if (getAdListeners() != null) {
            getAdListeners().clear();
        }
    }

    /**
     * Single-listener form of the varargs method, with the same preload check afterwards.
     */
    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (getAdListeners() != null) {
            getAdListeners().add(listener);
        }

        if (initialized && isAdPreloaded()) {
            sendPreloadCheckMessage();
        }
    }

    /**
     * Besides removing listeners, this unregisters the network and download receivers, clears
     * currentActivity and resets the splash timeout flag. Calling it during playback therefore
     * drops the activity reference.
     */
    public void removeEventListeners(CentrixlinkVideoADListener... listeners) {
        for (CentrixlinkVideoADListener listener : listeners) {
            getAdListeners().remove(listener);
        }

        // The network receiver flag is cleared after unregistering, so a second call skips it.
        if(networkReceiverRegistered){
            NetworkUtils.unregisterNetworkReceiver(currentActivity);
            networkReceiverRegistered = false;
        }
        // Unregistering can throw if the receiver is already gone; the exception is printed and
        // the flag still cleared.
        if(downloadReceiver != null && receiverRegistered){
            try {
                context.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
        currentActivity = null;
        if(splashController != null)
            splashController.setTimedOut(false);
    }

    /**
     * Same teardown as the varargs form, for one listener.
     */
    public void removeEventListeners(CentrixlinkVideoADListener listener) {

        if (getAdListeners() != null) {
            getAdListeners().remove(listener);
        }

        if(networkReceiverRegistered){
            NetworkUtils.unregisterNetworkReceiver(context);
            networkReceiverRegistered = false;
        }
        if(downloadReceiver != null && receiverRegistered){
            try {
                context.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }
        currentActivity = null;
        if(splashController != null)
            splashController.setTimedOut(false);
    }

    /**
     * Public check that also notifies: listeners may get show-fail callbacks and call events are
     * reported. If play is refused and adReady is false, cached ads are dropped and a fresh
     * preload starts.
     */
    public boolean isAdPlayable() {
        boolean shouldNotify = true;
        boolean playable = checkPlayableState(shouldNotify);
        boolean isAdReady = isAdReady();
        // E.g. no cached ad and no download under way triggers resetPlayback(); a refusal during a
        // download leaves the cache alone.
        if (!playable && !isAdReady) {
            resetPlayback();
        }
        return playable;
    }

    /**
     * Reports preload success or failure only when notifying, then runs checkPlayable() even with
     * nothing preloaded, so sleep, playing or interval failures can still reach listeners.
     */
    private boolean checkPlayableState(boolean shouldNotify) {
        boolean adPreloaded = isAdPreloaded();
        if (adPreloaded) {
            if (shouldNotify)
                reportEventAsync(AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess, 0);
        } else {
            if (shouldNotify)
                reportEventAsync(AdEventType.AD_EVENT_TYPE_CallHasPreloadFail, 0);
        }
        boolean adPlayable = checkPlayable(shouldNotify);
        return (adPreloaded && adPlayable);
    }
    /**
     * True only when initialized, a next ad exists, and its key is not among those played offline;
     * an exception while checking gives false.
     */
    private boolean isAdPreloaded() {
        boolean isPreloaded = false;
        if(!initialized){
            Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
            return false;
        }
        try {
            AdItem item = AdPreloadManager.getInstance().getNextAd();
            // An ad already played while offline counts as not preloaded until the offline list
            // changes.
            if ((usedAdsOffline != null && item != null && usedAdsOffline.contains(item.getCacheKey()))) {
                isPreloaded = false;
            }else {
                if (usedAdsOffline == null)
                    usedAdsOffline = new ArrayList<>(0);
                if (item != null) {
                    isPreloaded = true;
                } else {
                    isPreloaded = false;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, ErrorCode.SDK_ERROR_CODE_SDK_ADPLAYABLE_ERROR.toString(), e);
        }
        return isPreloaded;
    }

    /**
     * Schedules RefreshTask first after one interval and then each interval, converting configured
     * seconds to milliseconds, e.g. 600 gives 600000 ms; each call creates another Timer.
     */
    void startRefreshTimer() {
        Timer timer = new Timer();
        timer.schedule(new RefreshTask(this,SdkConfig.getInstance().getConfigRefreshInterval()*1000), SdkConfig.getInstance().getConfigRefreshInterval()*1000, SdkConfig.getInstance().getConfigRefreshInterval()*1000);
    }

    /**
     * Each listener gets the error object under "error".
     */
    void notifyShowFail(AD_PlayError error){
        Set<CentrixlinkVideoADListener> listeners = getAdListeners();
        for (CentrixlinkVideoADListener listener:listeners) {
            HashMap extra = new HashMap();
            extra.put("error",error);
            listener.centrixLinkVideoADShowFail(extra);
        }
    }

    /**
     * Loads the stored splash item and prepares file storage with the application context.
     */
    void initCacheAndStorage() {
        AdPreloadManager.getInstance().loadSplashItem(context);
        FileUtils.init(context);
    }

    /**
     * Each listener hears the same flag; callers pass false after caches are cleared and the
     * checked result after a preload check.
     */
    private void notifyPlayability(boolean playable) {
        Set<CentrixlinkVideoADListener> listeners = getAdListeners();
        for (CentrixlinkVideoADListener listener:listeners) {
            listener.centrixLinkAdPlayability(playable);
        }
        Logger.info(TAG, "ADPlayAbleStatus Changed");
    }
    /**
     * Records the stored splash item's image, URL key and action URL, then saves the splash item.
     */
    void cleanupAd() {
        SplashAdInfo item = AdPreloadManager.getInstance().getSplashItem();
        if (item != null) {
            FileUtils.recordSplashImage(context,item.getUrl(),item.getUniqueKey(),item.getActionUrl());
        }
        AdPreloadManager.getInstance().saveSplashItem(context);
    }

    /**
     * Listeners are told only when a current ad exists. Then currentAdConfig is cleared so
     * getOrientation() falls back to the app orientation, pending bury points are flushed, and the
     * current ad, if any, is passed on for preload and deleted by its create time.
     */
    void notifyAdClosed(boolean playFinished,boolean isClick) {
        Logger.debug(TAG, "centrixLinkVideoADClose call");
        if (getCurrentAdItem() != null) {
            Set<CentrixlinkVideoADListener> listeners = getAdListeners();
            for (CentrixlinkVideoADListener listener:listeners) {
                HashMap extra = new HashMap();
                extra.put("ADID", getCurrentAdItem().getCacheKey());
                extra.put("playFinished",playFinished);
                extra.put("isClick",isClick);
                listener.centrixLinkVideoADClose(extra);
            }
        }
        currentAdConfig = null;
        sendStoredAdEvents();
        flushBuryPoints();
        if (getCurrentAdItem() != null) {
            AdPreloadManager.getInstance().recordPlay(getCurrentAdItem());
            AdPreloadManager.getInstance().deleteAdByCreateTime(String.valueOf(getCurrentAdItem().getCreateTime()));
        }

    }


    /**
     * Creates the tracking reporter on first use and forwards the arguments unchanged.
     */
    void trackEvent(String impressionUrl,int requestFrom, String clickUrl, long position, String macroUrl, long macroPosition,int clickThrough, String targetUrl,String trackingUrl) {
        if(trackingReporter == null)
            trackingReporter = new TrackingReporter(instance);
        trackingReporter.trackEvent(impressionUrl,requestFrom,clickUrl,position,macroUrl,macroPosition,clickThrough,targetUrl, trackingUrl);
    }

    /**
     * Sends the current ad's VAST click URLs through the tracking module; any exception is printed
     * and the remaining URLs skipped.
     */
    protected void sendCachedExposeList(){
        try {
            if (trackingModule == null)
                trackingModule = new TrackingModule(instance);
            ArrayList<String> urls = adPlayManager.getCurrentAd().getVastClickUrls();
            if (urls != null && urls.size() > 0) {
                int len = urls.size();
                for(int i=0;i<len;i++) {
                    String url = urls.get(i);
                    trackingModule.trackUrl(url);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends the current ad's skip URLs through the tracking module; any exception is printed and
     * the remaining URLs skipped.
     */
    protected void sendCachedTrackList() {
        try {
            if (trackingModule == null)
                trackingModule = new TrackingModule(instance);
            ArrayList<String> urls = adPlayManager.getCurrentAd().getSkipUrls();
            if (urls != null && urls.size() > 0) {
                int len = urls.size();
                for (int i = 0; i < len; i++) {
                    String url = urls.get(i);
                    trackingModule.trackUrl(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the given item's tracking URLs, without macro replacement.
     */
    protected void sendAdTrackingUrls(AdItem adItem) {
        try {
            if (trackingModule == null)
                trackingModule = new TrackingModule(instance);
            ArrayList<String> urls = adItem.getTrackingUrls();
            if (urls != null && urls.size() > 0) {
                int len = urls.size();
                for (int i = 0; i < len; i++) {
                    String url = urls.get(i);
                    trackingModule.trackUrl(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the item's URLs for this event type, replacing the playback-millisecond macro with
     * position times 1000 as float text, e.g. position 2.5 gives "2500.0".
     */
    protected void sendEventUrls(AdItem adItem,AdEventType adEventType,float position) {
        try{
            if (trackingModule == null)
                trackingModule = new TrackingModule(instance);
            ArrayList<String> urls = adItem.getTrackingUrlsByEvent(adEventType);
            if (urls != null && urls.size() > 0) {
                int len = urls.size();
                for(int i=0;i<len;i++) {
                    String url = urls.get(i).replace("{_PLAYMSEC_}", ""+position*1000);
                    trackingModule.trackUrl(url);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * position is a fraction of playback matched exactly against the checkpoints 0, 0.25, 0.5,
     * 0.75 and 1.0; e.g. 0.5 sends the midpoint URLs, while 0.49 sends nothing.
     */
    void sendProgressUrls(float position){
        try {
            if (trackingModule == null)
                trackingModule = new TrackingModule(instance);
            AdItem item = adPlayManager.getCurrentAd();
            if (item == null)
                return;
            ArrayList<AdItem.PlayPercentage> percentages = buildTrackingCheckpoints(item);
            if (percentages == null || percentages.size() <= 0)
                return;
            int len = percentages.size();
            for (int i = 0; i < len; i++) {
                float per = position - percentages.get(i).getCheckpoint();
                if (per == 0) {
                    ArrayList<String> urls = percentages.get(i).getUrls();
                    if (urls != null && urls.size() > 0) {
                        int len2 = urls.size();
                        for (int k = 0; k < len2; k++) {
                            String url = urls.get(k);
                            trackingModule.trackUrl(url);
                        }
                        // Stops at the first matching checkpoint that has URLs.
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Groups the VAST tracking events start, firstQuartile, midpoint, thirdQuartile and complete
     * into checkpoints, listed in that order whatever the source order; other event names are
     * ignored.
     */
    private ArrayList<AdItem.PlayPercentage> buildTrackingCheckpoints(AdItem item) {
        if(item == null)
            return null;
        if(item.getVastDocument() == null)
            return null;
        if(item.getVastDocument().getAd() == null)
            return null;
        if(item.getVastDocument().getAd().getInLine() == null)
            return null;
        List<Creative> list = item.getVastDocument().getAd().getInLine().getCreatives();
        if(list != null && list.size() > 0){
            for (Creative linear : list) {
                if(linear.getLinear() == null)
                    continue;
                List<Tracking> tracks = linear.getLinear().getTrackingEvents();
                if(tracks != null && tracks.size() > 0){
                    ArrayList<AdItem.PlayPercentage> percentages = new ArrayList(0);
                    AdItem.PlayPercentage start = null;
                    AdItem.PlayPercentage quarter1 = null;
                    AdItem.PlayPercentage quarter2 = null;
                    AdItem.PlayPercentage quarter3 = null;
                    AdItem.PlayPercentage complete = null;
                    for (Tracking t : tracks) {
                        if("start".equals(t.getEvent())){
                            start = addCheckpointUrl(start,0,t.getUrl());
                        }else if("firstQuartile".equals(t.getEvent())){
                            quarter1 = addCheckpointUrl(quarter1,0.25f,t.getUrl());
                        }else if("midpoint".equals(t.getEvent())){
                            quarter2 = addCheckpointUrl(quarter2,0.5f,t.getUrl());
                        }else if("thirdQuartile".equals(t.getEvent())){
                            quarter3 = addCheckpointUrl(quarter3,0.75f,t.getUrl());
                        }else if("complete".equals(t.getEvent())){
                            complete = addCheckpointUrl(complete,1.0f,t.getUrl());
                        }
                    }
                    if(start != null)
                        percentages.add(start);
                    if(quarter1 != null)
                        percentages.add(quarter1);
                    if(quarter2 != null)
                        percentages.add(quarter2);
                    if(quarter3 != null)
                        percentages.add(quarter3);
                    if(complete != null)
                        percentages.add(complete);

                    return percentages;
                }
                // Only the first creative with a linear part is read; if it has no tracking events
                // the result is null even when later creatives have some.
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the checkpoint on first use and appends the URL, so repeated events for one
     * checkpoint share one entry.
     */
    private AdItem.PlayPercentage addCheckpointUrl(AdItem.PlayPercentage p,float checkpoint,String url){
        if(p == null) {
            p = new AdItem.PlayPercentage();
            p.setCheckpoint(checkpoint);
        }
        ArrayList<String> list = p.getUrls();
        if(list == null)
            list = new ArrayList<>(0);
        list.add(url);
        p.setUrls(list);
        return p;
    }

    /**
     * Deletes the database row with this time and drops the in-memory entry; keys never loaded are
     * left alone.
     */
    void removeTrackingEvent(String startTime) {
        if(!TextUtils.isEmpty(startTime)) {
            if (trackingEvents.containsKey(startTime)) {
                DbManager.getInstance(context).delete(SaveDefaultTrackDataItem.class, "time", new String[]{startTime}, new DbCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
                trackingEvents.remove(startTime);
            }
        }
    }


    /**
     * Deletes the database row for this token and drops the in-memory entry; empty or unknown
     * tokens are ignored.
     */
    void removeExposeItem(String token) {
        if(token != null && !token.equals("")){
            if(exposeItems.containsKey(token)){
                DbManager.getInstance(context).delete(SaveExposeDataItem.class,"token",new String[]{token},null);
                exposeItems.remove(token);
            }

        }
    }

    /**
     * Restores stored expose items by token once the query returns, and hands each back to the
     * expose save model.
     */
    void loadExposeItems(){
        DbManager.getInstance(context).findAll(SaveExposeDataItem.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                List data = (List) result;
                if(data != null && data.size() > 0) {

                    for(Object obj : data) {
                        HashMap item = (HashMap) obj;
                        ExposeItem expItem = ExposeItem.fromMap(item);
                        exposeItems.put(expItem.getToken(),expItem);
                        Centrixlink.this.saveExposeItem(expItem);
                    }
                }
            }

            @Override
            public void onError(Error error) {

            }
        },false);
    }

    /**
     * Restores stored tracking events by time once the query returns, and resends each one.
     */
    void loadTrackingEvents(){
        DbManager.getInstance(context).findAll(SaveDefaultTrackDataItem.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                List data = (List) result;
                if(data != null && data.size() > 0) {

                    for(Object obj : data) {
                        HashMap item = (HashMap) obj;
                        TrackingEvent event = TrackingEvent.fromMap(item);
                        trackingEvents.put(event.getTime(),event);
                        Centrixlink.this.sendTrackingEvent(event);
                    }
                }
            }
            @Override
            public void onError(Error error) {
            }
        },false);
    }

    /**
     * Shows the splash only when the controller exists, has its config and is enabled; otherwise
     * it requests the next splash preload and drops the controller and activity.
     */
    private void showSplash(final SplashAdInfo splashAD) {
        if (splashController != null && splashController.isConfigLoaded() && splashController.isEnabled()) {
            splashController.showSplashAd(splashAD, new SplashAdCallback() {
                @Override
                public void onShown(Map extra) {
                    reportPlayStart();
                    requestSplashImpression(splashAD,splashAD.getServerRequestId(),splashController.peekStartDateText());
                    // Client-side impression tracking is sent only when the item's client-tracking
                    // flag is 1 and it has an impression URL.
                    if(splashAD.getIfClientTracking() == 1&& !TextUtils.isEmpty(splashAD.getImpressionTrackingUrl())) {
                        trackShowEvent(splashAD.getImpressionTrackingUrl(), splashController.peekStartDateText(), splashController.getStartTimeMillis(), 1, "", "");
                    }
                }

                @Override
                public boolean onAction(Map extra) {
                    // Returns false when there is no splash item or no action URL; otherwise the
                    // action event and click tracking are reported.
                    if (currentItem == null || TextUtils.isEmpty(splashAD.getActionUrl())) {
                        return false;
                    }
                    reportSplashAction(splashAD);
                    return true;
                }

                @Override
                public void onPlayEnd(Map extra) {
                    reportFinished();
                }

                @Override
                public void onClosed(Map extra) {
                    reportClose();
                }

                @Override
                public void onShowFailed(AD_PlayError errorCode) {
                    Logger.error(TAG, errorCode.getDesc());
                }

                @Override
                public void onSkip(Map extra) {
                    reportSkip();
                }
            });
        } else {
            clearSplash();
            currentActivity = null;
            splashController = null;
        }
    }

    /**
     * Clearing asks for the next splash preload; the shown item is not removed here.
     */
    void clearSplash() {
        requestSplashPreload();
    }

    private void reportPlayStart() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Play);
    }

    private void reportSplashAction(SplashAdInfo splashAD) {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Action);
        if(splashAD.getIfClientTracking() == 1&& !TextUtils.isEmpty(splashAD.getClickTrackingUrl())) {
            trackEvent(splashAD.getClickTrackingUrl(), 1, splashController.getStartDateText(),splashController.getStartTimeMillis(), splashController.getEndDateText(), splashController.getEndTimeMillis(), 1, "", "");

        }
    }

    private void reportFinished() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Finished);
    }

    private void reportSkip() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Skip);
    }

    /**
     * Sends the close event, opens the action URL when sharing on close is set, then requests the
     * next splash and drops the controller and activity.
     */
    private void reportClose() {
        reportAdEvent(AdEventType.AD_EVENT_TYPE_Close);
        if (shareOnClose && currentItem != null && currentItem.getActionUrl() != null) {
            // The macros are filled from the controller's start and end times, so this must run
            // before the controller is dropped below.
            String shareUrl =SdkUtils.fillTrackingMacros(currentItem.getActionUrl(),splashController.peekStartDateText(), splashController.getStartTimeMillis(), splashController.getEndDateText(), splashController.getEndTimeMillis(),
                    null,null);
            SdkUtils.openUrlIfResolvable(context,shareUrl);
        }
        clearSplash();
        currentActivity = null;
        splashController = null;
    }
    /**
     * Refuses when splash is switched off by config or the SDK is sleeping, telling the listener
     * why. Otherwise it loads the stored splash item and shows it when the activity is alive; with
     * no item it fails with a no-cache error and requests a preload.
     */
    private void playSplash(Activity viewController, ViewGroup splashRoot, Integer timeoutMs,final SplashADEventListener listener) {
        if(!SdkConfig.getInstance().getOsaSwitch()){
            Logger.warn(TAG,"splash is closed from server");
            listener.centrixlinkSplashADShowFail(new AD_PlayError(PlayErrorCode.ERROR_SPLASH_IS_FORBIDDEN,ErrorCode.SDK_ERROR_SPLASH_NO_ENABLE.getMessage()));
            return;
        }else if(SdkConfig.getInstance().isSleeping()){
            Logger.error(TAG, ErrorCode.SDK_ERROR_IS_SLEEP.toString());
            listener.centrixlinkSplashADShowFail(new AD_PlayError(PlayErrorCode.SDK_IS_SLEEP,ErrorCode.SDK_ERROR_IS_SLEEP.getMessage()));
            return;
        }
        AdPreloadManager.getInstance().loadSplashItem(context);
        SplashAdInfo splashAD = AdPreloadManager.getInstance().getSplashItem();
        if (FileUtils.isActivityAlive(viewController)&&splashAD != null) {
            // The controller is reused across splashes and set up again for each one.
            if (splashController == null) {
                splashController = new SplashAdController();
            }
            splashController.init(viewController, splashRoot, timeoutMs, listener);
            currentItem = splashAD;
            showSplash(splashAD);
        } else {
            listener.centrixlinkSplashADShowFail(new AD_PlayError(PlayErrorCode.ERROR_NO_SPLASH_CACHE,ErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));
            clearSplash();
        }
    }

    /**
     * Shows the splash with no container and a timeout of 0.
     */
    public void playSplashAD(Activity viewController, SplashADEventListener listener) {
        playSplash(viewController, null, 0, listener);
    }


    /**
     * Shows the splash in the given container with a timeout of 0.
     */
    public void playSplashAD(Activity viewController, ViewGroup splashRoot, SplashADEventListener listener) {
        playSplash(viewController, splashRoot, 0, listener);
    }

    /**
     * Sends the launch time as a session start once; zeroing it keeps later calls from sending
     * again.
     */
    void sendPendingSession() {
        if (launchTime > 0) {
            getSessionTracker().sendSessionStart(new SessionStartRequest(launchTime));
            launchTime = 0;
        }
    }

    /**
     * Sends the active request when there is no stored app id, the stored id differs
     * case-insensitively, the launch flag is not "true", or there is no cache directory; otherwise
     * only a config refresh runs.
     */
    void checkFirstLaunch() {

        String isFirstLaunch = getPreferences().getString("firstLaunch");
        String storedAppId = getPreferences().getString("appid");
        String newAppId = getAppId();
        if (storedAppId == null || !storedAppId.equalsIgnoreCase(newAppId) || !isFirstLaunch.equalsIgnoreCase("true") || SdkUtils.cacheDirPath(context) == null) {
            preloadAds();
        } else {
            startConfigRefresh();
        }
    }

    /**
     * Creates the local store; this must run before anything calls getPreferences(), including
     * initAppInfo() in startWithAppID().
     */
    private void initAdIdTracker(Context context) {
        preferences = new LocalStore(context);
        adIdProvider = new AdIdProvider(AdIdProvider.AdIdType.ADVERTISING_ID);
        adIdProvider.init(context, preferences, true);
    }

    /**
     * Builds the API client with the stored UDID as its key argument and copies adEndpoint into
     * EndpointConfig.
     */
    private void initAppInfo(Context context,String publicKey, String appID, String referrer) {
        appInfo = new ApiClient();
        appInfo.initialize(context,publicKey,appID, referrer);
        EndpointConfig.adEndpoint = adEndpoint;
    }

    public void setFirstLoadCallback(Runnable runnable) {
        firstLoadCallback = runnable;
    }

    /**
     * On the first call, sets up context, lifecycle callbacks, handler, store, client, logging and
     * the download receiver, then starts the SDK. Later calls only reset play status, request a
     * preload and tell listeners if an ad is cached. Returns false with no activity or no cache
     * directory.
     */
    public boolean startWithAppID(Activity viewController, String appID, String referrer) {

        if (!initialized) {
            if (viewController == null) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
                return false;
            }
            initialized = true;
            context = viewController.getApplicationContext();
            registerLifecycle(viewController);
            initHandler(context);
            // The store is created before initAppInfo() reads the UDID from it.
            initAdIdTracker(context);
            initAppInfo(context, getPreferences().getUDID(),appID, referrer);
            saveClickHeaders(getPreferences());
            // Without a cache directory the start is undone by clearing initialized; setup done
            // above stays in place.
            if(!FileCache.getCacheDir().exists()){
                initialized = false;
                Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_NO_STORAGE_PATH.toString());
                return false;
            }
            // The log file limit is 30 * 1024 * 1024 = 31457280 bytes, under the cache directory
            // path.
            BuryPointManager.getInstance().setMaxFileSize(30 * 1024 * 1024).setLogDir(context, SdkUtils.cacheDirPath(context) + "/centrixlink_log").setEnabled(true).setCrashLogReporter(new CrashLogReporter(context)).start(context);

            // These two values are what checkFirstLaunch() compares on a later launch.
            getPreferences().commitString("firstLaunch", "true");
            getPreferences().commitString("appid", getAppId());
            if (firstStart) {
                firstStart = false;
                AdPreloadManager.getInstance().queryAdList(true,false);
            }
            launchTime = System.currentTimeMillis();
            SdkStarter.getInstance().start();
            try {
                // The download receiver is registered on the application context;
                // removeEventListeners() unregisters it when receiverRegistered is set.
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                downloadReceiver = new DownLoadCompleteReceiver(sharedInstance());
                getContext().registerReceiver(downloadReceiver, filter);
                receiverRegistered = true;
            }catch (Exception e){
                e.printStackTrace();
            }
            // Restores the exceed limit so a block set before a restart still applies.
            exceedCount = getPreferences().getInt("ifExceed", 0);
        } else {

            if (viewController == null) {
                notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,ErrorCode.SDK_ERROR_INVAILD_NO_ACTIVITY.getMessage()));
                return false;
            }
            if (context == null) {
                // Keeps an existing context and fills it only when missing.
                context = viewController.getApplicationContext();
            }
            resetPlayStatus();
            loadVideoAd();
            if(isAdPreloaded())
                sendPreloadCheckMessage();
        }
        return true;
    }
    /**
     * The default config carries the app's package name as its option key user.
     */
    private void initDefaultAdConfig(Context context) {
        defaultAdConfig = new AdConfig();
        defaultAdConfig.setOptionKeyUser(context.getPackageName());
    }
    /**
     * Registers on the application, so pause callbacks arrive for the app's activities, not only
     * the one passed in.
     */
    private void registerLifecycle(Activity activity) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    /**
     * Copies stored entries whose key starts with "x-clad-" into the tracking config headers, each
     * as a one-element list. The first and last characters of the stored string are dropped, so
     * "[v]" becomes "v".
     */
    private void saveClickHeaders(LocalStore preferences){
        Map<String,?> data = preferences.getPrefs().getAll();
        Map headers = new HashMap();
        for (Map.Entry<String,?> entry : data.entrySet()){
            if(entry != null && entry.getKey() != null && entry.getValue() != null) {
                if(entry.getKey().startsWith("x-clad-")) {
                    List headerVal = new ArrayList<>();
                    headerVal.add(entry.getValue().toString().substring(1, entry.getValue().toString().length() - 1));
                    headers.put(entry.getKey(),headerVal);
                }
            }
        }
        getTrackConfig().setHeaders(headers);
    }
    /**
     * The bundle flag is not read by the handler, which decides first-load from arg1.
     */
    void sendFirstPreloadMessage() {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_START_FIRST_PRELOADAD.getCode();
        msg.arg1 = 1;
        Bundle data = new Bundle();
        data.putBoolean("is_first_load", true);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    /**
     * Queues the message that runs the first-load callback and clears the first-load flag.
     */
    void sendFinishPreloadMessage() {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_FINISH_FIRST_PRELOADAD.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }


    /**
     * Queues a playability check on the main thread instead of notifying listeners from the
     * caller's thread.
     */
    void sendPreloadCheckMessage(){
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_PRELOADCHECK.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }
    /**
     * Null until initAdIdTracker() runs during start.
     */
    LocalStore getPreferences() {
        return preferences;
    }

    protected ApiClient getAppInfo() {
        return appInfo;
    }

    public synchronized static Centrixlink sharedInstance() {
        return instance;
    }

    /**
     * Returns 0 when there is no current ad.
     */
    int getActionType() {
        if (getCurrentAdItem() != null)
            return getCurrentAdItem().getActionType();
        return 0;
    }

    /**
     * Returns null when there is no current ad.
     */
    String getActionUrl() {
        if (getCurrentAdItem() != null) {
            return getCurrentAdItem().getActionUrl();
        }
        return null;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    private void runFirstLoadCallback() {
        if(firstLoadCallback != null)
          firstLoadCallback.run();
    }


    /**
     * Built on first call with the package name; it needs context, which startWithAppID() sets.
     */
    public AdConfig getDefaultAdConfig() {
        if(defaultAdConfig == null){
            initDefaultAdConfig(context);
        }
        return defaultAdConfig;
    }

    /**
     * Only onActivityPaused does work; the other callbacks are empty.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        // On pause: pending bury points are flushed and the splash controller disabled. If no ad
        // plays, the session is closed at this moment and a new one opened; during play the
        // session stays open.
        @Override
        public void onActivityPaused(Activity activity) {

            if(!initialized){
                Logger.error(TAG, ErrorCode.SDK_ERROR_CODE_SDK_NOT_INITIATED.toString());
                return;
            }
            BuryPointManager.getInstance().flush();
            if(splashController !=null){
                splashController.setEnabled(false);
            }
            if (!adPlaying) {
                sessionPending = true;
                getPreferences().commitLong("sessionEnd", System.currentTimeMillis());
            } else {
                sessionPending = false;
            }
            trackSession();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
