/*
 * Runs a video ad in a fragment stacked above an end-card fragment, and swaps to the end card when
 * playback ends, is skipped or fails. onCreate reads all settings from intent extras, builds two
 * full-screen containers with generated ids and adds both fragments. Player callbacks report
 * events through the shared sharedInstance() singleton and post message 1 to a weakly bound
 * handler, whose handling calls switchFragment. switchFragment removes the video, shows the end
 * card and routes its actions to event reports and close. close reports a single Close event and
 * finishes; onDestroy calls it if nothing closed earlier.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ResizedVideoADActivity extends Activity implements ADFragment.PlayInfoProvider,
        VideoFragment.OnFragmentInteractionListener {

    /**
     * Holds the activity only through a weak reference, so a queued switch message does not keep a
     * finished activity reachable; message 1 means switch to the end card.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private String orientation;
    private Fragment videoFragment;
    /**
     * Built lazily by ensureEndCardFragment and shared by onCreate, the error path and the skip
     * path, so all three use one instance.
     */
    private Fragment endCardFragment;
    private File endCardFile;
    private String iecZipUrl;
    private int iecOrientationType;
    private int actionType;
    private String actionUrl;
    private boolean isInterstitial = false;
    /**
     * Makes close run at most once, although the end card, closeOnFinish actions and onDestroy can
     * each call it.
     */
    boolean closed = false;
    /**
     * Set on the first switch and never cleared, so a second message 1 (for example, a skip
     * followed by a finish) does nothing.
     */
    private boolean switching;
    /**
     * Filled by onAttachFragment when an ADFragment attaches; it receives the results passed to
     * onVideoTapped.
     */
    private BooleanResultListener fragmentCallback;
    private String adId;
    private String playId;
    /**
     * Lets onResume tell a return from onPause apart from the first resume after creation.
     */
    private boolean paused = false;
    private int videoWidth;
    /**
     * Shared by every instance; it starts at 1 and is advanced only by generateViewId.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Runs when the handler gets message 1. The transaction is committed with state loss allowed
     * because playback callbacks can arrive after the activity has saved its state. scheduleCheck
     * is called on the end card only after the commit.
     */
    private synchronized void switchFragment() {


        if (switching) return;
        switching = true;

        Logger.debug("ContentValues", "switchFragment() called with: fragment = [" + endCardFragment + "]");

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();


        // If no end card was built, the ad is closed. The error and skip paths call
        // ensureEndCardFragment before posting message 1.
        if (endCardFragment == null) {
            close("");
        }

        // Interstitial end cards were added hidden in onCreate and must be shown here. Other end
        // cards were visible under the video container from the start.
        if (isInterstitial) {
            ft.show(endCardFragment);
        }

        ((ADFragment) endCardFragment).setCallback(new ADActionListener() {
            // Ad click, browser and market taps each report an Action event and close when
            // closeOnFinish is set. onClose closes at once, and onActionFinish flushes the cached
            // exposure list.
            @Override
            public void onAdClick() {
                onActionClick("");
            }

            @Override
            public void onOpenBrowser() {
                onVideoTap();
            }

            @Override
            public void onDeepLinkOpened() {

            }

            @Override
            public void onClose() {
                close("");
            }

            @Override
            public void onOpenMarket() {
                onEndCardTap();
            }

            @Override
            public void onActionFinish() {
                onEndCardDismissed();
            }
        });

        if (videoFragment != null && videoFragment.isAdded()) {
            ft.remove(videoFragment);
        }
        videoFragment = null;
        ft.commitAllowingStateLoss();
        ((ADFragment) endCardFragment).scheduleCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layout.setBackgroundResource(android.R.color.transparent);
        layout.setLayoutParams(lp);

        setContentView(layout);

        // The end-card container is added before the video container, so the video draws over the
        // end card until its fragment is removed.
        FrameLayout endCardContainer = new FrameLayout(this);
        FrameLayout.LayoutParams endCardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout videoContainer = new FrameLayout(this);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layout.addView(endCardContainer, endCardParams);
        layout.addView(videoContainer, videoParams);

        this.orientation = getIntent().getStringExtra("oriention");
        // When true, every action tap on the video or the end card closes the activity after the
        // Action event is reported.
        this.closeOnFinish = getIntent().getBooleanExtra("centrixlinkIECAutoClose", false);

        isInterstitial = getIntent().getBooleanExtra("isInterstitialAD", false);
        String videoUrl = getIntent().getStringExtra("path");
        iecOrientationType = getIntent().getIntExtra("iecOrientionType", 0);

        getIntent().getBooleanExtra("isPortrait", false);
        // Defaults used when an extra is missing: aspect ratio 0.8, scale 1, margin percents -1
        // and mute 1. All of them are passed unchanged to VideoFragment.
        float aspectRatio = getIntent().getFloatExtra("aspect_ratio", 0.8f);
        float videoScale = getIntent().getFloatExtra("videoScale", 1.f);
        float topMargin = getIntent().getFloatExtra("topMarginPercent", -1.f);
        float leftMargin = getIntent().getFloatExtra("leftMarginPercent", -1.f);
        int mute = getIntent().getIntExtra("ifMute", 1);
        int soundType = getIntent().getIntExtra("soundType", AdConfig.SOUNDTYPE_DEFAULT);

        actionType = getIntent().getIntExtra("actionType", 0);
        actionUrl = getIntent().getStringExtra("actionURL");
        supportIECShare = getIntent().getBooleanExtra("isSupportIECShare", false);
        // Without this extra the field keeps its initial 0.
        if (getIntent().hasExtra("videoClickSwitch")) {
            videoClickSwitch = getIntent().getIntExtra("videoClickSwitch", 0);
        }

        int appOrientation = getIntent().getIntExtra("appOrientation", 0);
        boolean isEnableADDirection = getIntent().getBooleanExtra("isEnableAutoRotateADDirection", false);

        // Rotation is allowed when the app orientation equals the OrientationType.All value or the
        // auto-rotate flag is set. The result is only logged and stored.
        rotationEnabled =  appOrientation == OrientationType.All.getValue() || isEnableADDirection;

        Logger.info("Centrixlink", "enableRoration:" + rotationEnabled);

        adId = getIntent().getStringExtra("adid");
        playId = getIntent().getStringExtra("playid");

        // videoWidth stays 0 when the extra is absent.
        if (getIntent().hasExtra("videoWidth")) {
            videoWidth = getIntent().getIntExtra("videoWidth", -1);
        }
        endCardFile = new File(getIntent().getStringExtra("endcard"));
        iecZipUrl = "file://" + getIntent().getStringExtra("iecZipPath");
        // The close button delay defaults to 5 when close_show_time is missing.
        videoFragment = VideoFragment.newInstance("file://" + videoUrl, "inter",
                getIntent().getIntExtra("close_show_time", 5), topMargin, leftMargin, aspectRatio, videoScale, mute, videoClickSwitch, soundType);

        Logger.debug("ContentValues", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A failure while attaching the listener is only printed, and the fragments are still
        // added.
        try {
            ((VideoFragment) videoFragment).setEventListener(new VideoPlayerListener() {

                @Override
                public void onSoundMuteChanged(boolean isMute, int position) {
                    Logger.debug("ContentValues", "OnSoundMuteChanged() called with: isMute = [%b]", isMute);
                    if (isMute) {
                        sendAdEvent(AdEventType.AD_EVENT_TYPE_Mute.getCode(), position);
                    } else {
                        sendAdEvent(AdEventType.AD_EVENT_TYPE_UnMute.getCode(), position);
                    }
                }

                @Override
                public void onPlayerStart(final int durationSeconds) {
                    Logger.debug("ContentValues", "onPlayerStart() called");
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("adid", adId);
                    m.put("playid", playId);
                    sendAdEventWithData(7, m);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendAdEvent(AdEventType.AD_EVENT_TYPE_Play.getCode(), durationSeconds);
                        }
                    }, 200);

                }

                @Override
                public void onPlayerFinished() {
                    Logger.debug("ContentValues", "OnPlayerFinished() called");


                    handler.sendEmptyMessage(1);

                }

                @Override
                public void onPlayThresholdReached() {
                    sendAdEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);


                }

                @Override
                public void onError(Error e) {
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("adid", adId);
                    m.put("error", e.toString());
                    sendAdEventWithData(8, m);
                    Logger.error("ContentValues", ErrorCode.SDK_ERROR_PLAY_ERROR.toString(), e);
                    // The end card is created before queuing the switch, so switchFragment has a
                    // fragment to show.
                    ensureEndCardFragment();
                    sendAdEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayerSkip(int position) {
                    Logger.debug("ContentValues", "OnPlayerSkip() called");

                    ensureEndCardFragment();

                    handler.sendEmptyMessage(1);
                    sendAdEvent(AdEventType.AD_EVENT_TYPE_Skip.getCode(), position);

                }

                @Override
                public void onProgress(float progress) {
                    onPlayProgress(progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ORIENTATIONS_DEFAULT follows the app orientation: 1 gives sensor landscape, 2 gives
        // sensor portrait, and anything else gives the free sensor. The landscape constant forces
        // landscape, and every other string forces portrait.
        if (orientation.equals(AdConfig.ORIENTATIONS_DEFAULT)) {
            switch (appOrientation) {
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        } else if (orientation.equals(AdConfig.ORIENTATIONS_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The ids must be assigned before the replace calls below look up the containers by id.
        endCardContainer.setId(generateViewId());
        videoContainer.setId(generateViewId());
        ensureEndCardFragment();
        transaction.replace(endCardContainer.getId(), endCardFragment);
        // An interstitial end card stays hidden until switchFragment shows it.
        if (isInterstitial) {
            transaction.hide(endCardFragment);
        }
        transaction.replace(videoContainer.getId(), videoFragment);

        transaction.commitAllowingStateLoss();
    }

    private void ensureEndCardFragment() {
        if (endCardFragment == null) {
            endCardFragment = ADFragment.newInstance(endCardFile.getAbsolutePath(), iecOrientationType, actionType, actionUrl, supportIECShare);
        }
    }

    boolean closeOnFinish;
    private int videoClickSwitch = 0;

    @Override
    public void onVideoTapped(boolean isVideoReady) {
        if (fragmentCallback != null) {
            fragmentCallback.onResult(isVideoReady);
        }
    }

    @Override
    public int getActionType() {
        return Centrixlink.sharedInstance().getActionType();
    }

    @Override
    public String getActionURL() {
        if (TextUtils.isEmpty(Centrixlink.sharedInstance().getActionUrl()))
            return actionUrl;
        return Centrixlink.sharedInstance().getActionUrl();
    }

    private boolean supportIECShare;

    /**
     * The time argument is only logged.
     */
    private void close(String time) {
        Logger.debug("ContentValues", "close() called with: time = [%s]", time);
        if (closed) return;
        closed = true;

        sendAdEvent(AdEventType.AD_EVENT_TYPE_Close.getCode(), 0);

        finishActivity();
    }

    private void onActionClick(String s) {

        sendAdEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);

        if (closeOnFinish) {
            close("");
        }
    }

    private void onVideoTap() {

        sendAdEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);

        if (closeOnFinish) {
            close("");
        }
    }

    private void onEndCardTap() {
        sendAdEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
        if (closeOnFinish) {
            close("");
        }
    }

    @Override
    public void onPause() {
        // Each pause ends the SDK session and marks the activity paused.
        super.onPause(); // Always call the superclass method first

        paused = true;

        Centrixlink.sharedInstance().onSessionEnd();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first

        if (paused) {
            paused = false;
            Centrixlink.sharedInstance().onResume();
        }

    }

    @Override
    public void onBackPressed() {
        Logger.debug("ContentValues", "onBackPressed() called");
    }

    private void finishActivity() {
        // Turns off the transition animation for the close.
        overridePendingTransition(0, 0);
        Logger.info("Centrixlink", "%s: unbindService.", this.toString());

        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void onEndCardDismissed() {
        // Sends the exposure reports the shared instance has cached.
        Centrixlink.sharedInstance().sendCachedExposeList();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    private void sendAdEvent(int eventCode, float time) {

        Centrixlink.sharedInstance().reportVideoEvent(AdEventType.fromCode(eventCode), time);

    }

    private void onPlayProgress(float fullScale) {

        Centrixlink.sharedInstance().sendProgressUrls(fullScale);
    }

    private void sendAdEventWithData(int eventCode, Map<String, String> m) {

        Centrixlink.sharedInstance().logEvent(eventCode, m);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Makes sure a Close event is reported when the activity is destroyed by any path other
        // than close. The closed flag prevents a second report.
        super.onDestroy();

        if (!closed) {
            close("");
        }
    }

    /**
     * Generate a value suitable for use as a view id.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop, so concurrent callers never get the same id. If the counter holds
        // 0x00FFFFFF, that value is returned and 1 is stored. A caller whose CAS fails reads again
        // and retries.
        for (; ; ) {
            final int result = idGenerator.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            if (fragment instanceof ADFragment) {
                fragmentCallback = (BooleanResultListener) fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Set once in onCreate from the app orientation and the auto-rotate extra.
     */
    boolean rotationEnabled;

    private static class ActivityHandler extends Handler {
        final WeakReference<ResizedVideoADActivity> activityRef;

        ActivityHandler(ResizedVideoADActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("ContentValues", "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                case 1:
                    if (activityRef != null) {
                        ResizedVideoADActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.switchFragment();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
