/*
 * Shows a full-screen ad as two overlapping fragments, a video fragment and an ad fragment, set up
 * in onCreate from intent extras. Video listener callbacks report mute, play, skip, progress and
 * error events to the shared SDK instance and send message 1 to the handler, which calls
 * switchFragment to remove the video and wire the ad fragment's action callbacks. Ad fragment
 * callbacks report action events, flush cached tracking lists and close the activity. The closed
 * flag lets close report the Close event only once, whether it is reached from a callback, from
 * autoClose or from onDestroy.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements PlayInfoProvider so the ad fragment can read the action type and URL, and
 * OnVideoClickListener so video click results reach the attached ad fragment.
 */
public class FullScreenADActivity
  extends Activity implements ADFragment.PlayInfoProvider, FullScreenVideoFragment.OnVideoClickListener
{
  /**
   * Static, so view ids keep counting across every instance of this activity; starting at 1 makes
   * the first id handed out 1.
   */
  private static final AtomicInteger idCounter = new AtomicInteger(1);
  /**
   * Read from the intent; when true, finishAd closes the activity once the ad fragment reports its
   * action finished.
   */
  boolean autoClose;
  /**
   * Set only inside close and checked by onDestroy, so the Close event goes out once per activity.
   */
  boolean closed = false;
  private int actionType;
  private String actionUrl;
  private int adType;
  private Fragment adFragment;
  private File endCardFile;
  /**
   * Set true by the constructor and cleared on the first onResume, so showAdFragment is posted
   * from onResume only once.
   */
  boolean firstResume;
  /**
   * Holds the activity through a weak reference, so a queued message 1 does not keep a finished
   * activity reachable.
   */
  private final ActivityHandler handler = new ActivityHandler(this);
  private String adId;
  private String playId;
  private int iecOrientionType;
  /**
   * Lets onResume call the shared instance's onResume only after a real onPause, not on the first
   * resume.
   */
  private boolean paused = false;
  private Fragment videoFragment;
  private RelativeLayout rootLayout;
  /**
   * Never reset in this class, so switchFragment does its work at most once even though message 1
   * can be sent from onCreate, finish, skip and error paths.
   */
  private boolean switching;
  private String orientation;
  private boolean supportShare;
  private int videoClickSwitch = 0;
  /**
   * videoHeight and videoWidth stay 0 unless the matching extra is present.
   */
  private int videoHeight;
  private int videoWidth;
  /**
   * Set in onAttachFragment when an ADFragment attaches; stays null until then.
   */
  private BooleanResultListener resultListener;
  
  public FullScreenADActivity()
  {
    this.firstResume = true;
  }
  
  private synchronized void switchFragment()
  {
    // Synchronized together with the switching flag, so a second message 1 returns here without
    // touching the fragments again.
    if (this.switching) {
      return;
    }
    this.switching = true;
    Logger.logDebug("ContentValues", "switchFragment() called with: fragment = [" + this.adFragment + "]");
    if (this.adFragment == null) {
      close("");
    }
    ((ADFragment)this.adFragment).setActivity(this);
    ((ADFragment)this.adFragment).setCallback(new ADActionListener()
    {
      @Override
      public void onAdClick()
      {
        FullScreenADActivity.this.onAdAction("");
      }
      
      @Override
      public void onOpenBrowser()
      {
        FullScreenADActivity.this.onVideoClick();
      }
      
      @Override
      public void onOpenMarket()
      {
        FullScreenADActivity.this.onEndCardClick();
      }
      
      @Override
      public void onClose()
      {
        // Cached track events are sent before close finishes the activity.
        Centrixlink.sharedInstance().sendCachedTrackList();
        FullScreenADActivity.this.close("");
      }
      
      @Override
      public void onDeepLinkOpened()
      {
        FullScreenADActivity.this.onCardClick();
      }
      
      @Override
      public void onActionFinish()
      {
        FullScreenADActivity.this.finishAd();
      }
    });
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    // The video fragment is removed only if it was added; for ad type 1 it never is.
    if ((this.videoFragment != null) && (this.videoFragment.isAdded())) {
      fragmentTransaction.remove(this.videoFragment);
    }
    // Cleared so nothing later refers to the removed fragment.
    this.videoFragment = null;
    // Allowing state loss lets this run from a handler message that arrives after the activity
    // state is saved, where a plain commit would throw.
    fragmentTransaction.commitAllowingStateLoss();
    ((ADFragment)this.adFragment).scheduleCheck();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Child 0 of the root holds the ad fragment and child 1 the video; both fill the screen and
    // child 1, added last, is drawn on top.
    this.rootLayout = new RelativeLayout(this);
    RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    this.rootLayout.setBackgroundResource(android.R.color.white);
    this.rootLayout.setLayoutParams(rootParams);
    setContentView(this.rootLayout);
    FrameLayout adContainer = new FrameLayout(this);
    FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    FrameLayout videoContainer = new FrameLayout(this);
    FrameLayout.LayoutParams videoContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    this.rootLayout.addView(adContainer, adContainerParams);
    this.rootLayout.addView(videoContainer, videoContainerParams);
    // This extra must be present, because it is compared with equals further down.
    this.orientation = getIntent().getStringExtra("oriention");
    this.autoClose = getIntent().getBooleanExtra("centrixlinkIECAutoClose", false);
    String videoPath = getIntent().getStringExtra("path");
    this.iecOrientionType = getIntent().getIntExtra("iecOrientionType", 0);
    getIntent().getBooleanExtra("isPortrait", false);
    // Mute defaults to 1 when the intent does not set it.
    int ifMute = getIntent().getIntExtra("ifMute", 1);
    int soundType = getIntent().getIntExtra("soundType", AdConfig.SOUNDTYPE_DEFAULT);
    this.actionType = getIntent().getIntExtra("actionType", 0);
    this.actionUrl = getIntent().getStringExtra("actionURL");
    this.adType = getIntent().getIntExtra("adType", 0);
    this.supportShare = getIntent().getBooleanExtra("isSupportIECShare", false);
    if (getIntent().hasExtra("videoClickSwitch")) {
      this.videoClickSwitch = getIntent().getIntExtra("videoClickSwitch", 0);
    }
    int appOrientation = getIntent().getIntExtra("appOrientation", 0);
    this.adId = getIntent().getStringExtra("adid");
    this.playId = getIntent().getStringExtra("playid");
    if (getIntent().hasExtra("videoHeight")) {
      this.videoHeight = getIntent().getIntExtra("videoHeight", -1);
    }
    if (getIntent().hasExtra("videoWidth")) {
      this.videoWidth = getIntent().getIntExtra("videoWidth", -1);
    }
    // The endcard extra must be present, since the File is built straight from it.
    this.endCardFile = new File(getIntent().getStringExtra("endcard"));
    String videoUrl = "file://" + videoPath;
    // The fullscreen flag is added only on a fresh create, not when the activity is rebuilt from
    // saved state.
    if (savedInstanceState == null) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    long closeShowTime = getIntent().getLongExtra("close_show_time", 5L);
    // Only video ad types (0 and 2) get a video to play
    this.videoFragment = FullScreenVideoFragment.newInstance((this.adType != 0) && (this.adType != 2) ? null : videoUrl, closeShowTime, ifMute, appOrientation, this.videoClickSwitch, soundType);
    Logger.logDebug("ContentValues", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    // A failure while registering the listener is printed and onCreate goes on without video
    // events.
    try
    {
      ((FullScreenVideoFragment)this.videoFragment).setEventListener(new VideoPlayerListener()
      {
        @Override
        public void onSoundMuteChanged(boolean isMute, int position)
        {
          Logger.logDebug("ContentValues", "OnSoundMuteChanged() called with: isMute = [%b]", isMute);
          if (isMute) {
            FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Mute.getCode(), position);
          } else {
            FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_UnMute.getCode(), position);
          }
        }
        
        @Override
        public void onPlayerStart(int durationSeconds)
        {
          Logger.logDebug("ContentValues", "onPlayerStart() called");
          Map params = new HashMap<>();
          params.put("adid", FullScreenADActivity.this.adId);
          params.put("playid", FullScreenADActivity.this.playId);
          // Logs event 7 with the ad and play ids before the Play event carrying the duration.
          FullScreenADActivity.this.reportEventWithParams(7, params);
          FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Play.getCode(), durationSeconds);
          // Loading the ad fragment when playback starts puts it in child 0, under the video,
          // ready for the switch.
          FullScreenADActivity.this.showAdFragment();
        }
        
        @Override
        public void onPlayerFinished()
        {
          Logger.logDebug("ContentValues", "OnPlayerFinished() called");
          FullScreenADActivity.this.showAdFragment();
          // Message 1 makes the handler call switchFragment on the thread that created it.
          FullScreenADActivity.this.handler.sendEmptyMessage(1);
        }
        
        @Override
        public void onPlayThresholdReached()
        {
          FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0.0F);
        }
        
        @Override
        public void onError(Error error)
        {
          Map params = new HashMap<>();
          params.put("adid", FullScreenADActivity.this.adId);
          params.put("error", error.toString());
          // Logs event 8 with the ad id and the error text.
          FullScreenADActivity.this.reportEventWithParams(8, params);
          Logger.logThrowable("ContentValues", ErrorCode.SDK_ERROR_PLAY_ERROR.toString(), error);
          FullScreenADActivity.this.showAdFragment();
          // An error also reports Finished, so a failed play is counted as ended before the
          // switch.
          FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0.0F);
          FullScreenADActivity.this.handler.sendEmptyMessage(1);
        }
        
        @Override
        public void onPlayerSkip(int position)
        {
          Logger.logDebug("ContentValues", "OnPlayerSkip() called");
          FullScreenADActivity.this.showAdFragment();
          FullScreenADActivity.this.handler.sendEmptyMessage(1);
          FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Skip.getCode(), position);
        }
        
        @Override
        public void onProgress(float progress)
        {
          FullScreenADActivity.this.reportProgress(progress);
        }
      });
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    // Default orientation follows appOrientation: All gives sensor, Landscape gives sensor
    // landscape, any other value sensor portrait; an explicit landscape string gives sensor
    // landscape and any other string sensor portrait.
    if (this.orientation.equals(AdConfig.ORIENTATIONS_DEFAULT)) {
      if (appOrientation == OrientationType.All.getValue()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      } else if (appOrientation == OrientationType.Landscape.getValue()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    } else if (this.orientation.equals(AdConfig.ORIENTATIONS_LANDSCAPE)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    // Ids must be set before the transactions below, which find containers by id; in a new process
    // the ad container gets 1 and the video container 2.
    this.rootLayout.getChildAt(0).setId(nextViewId());
    this.rootLayout.getChildAt(1).setId(nextViewId());
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    // Type 1 has no video, so the ad fragment is shown and switched to at once and the video
    // container is hidden; types other than 0, 1 and 2 add nothing and commit an empty
    // transaction.
    if (this.adType == 1) {
      showAdFragment();
      this.handler.sendEmptyMessage(1);
      this.rootLayout.getChildAt(1).setVisibility(View.GONE);
    } else if ((this.adType == 0) || (this.adType == 2)) {
      fragmentTransaction.replace(this.rootLayout.getChildAt(1).getId(), this.videoFragment);
      this.rootLayout.getChildAt(1).setVisibility(View.VISIBLE);
    }
    fragmentTransaction.commitAllowingStateLoss();
  }
  
  private void finishAd()
  {
    // Closing depends on autoClose, but the cached expose list is sent either way.
    if (this.autoClose) {
      close("");
    }
    Centrixlink.sharedInstance().sendCachedExposeList();
  }
  
  private void showAdFragment()
  {
    // The fragment is created once and reused; the later calls from onResume, start, finish, skip
    // and error only replace child 0 with the same instance.
    if (this.adFragment == null) {
      this.adFragment = ADFragment.newInstance(this.endCardFile.getAbsolutePath(), this.iecOrientionType, this.actionType, this.actionUrl, this.supportShare);
    }
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    fragmentTransaction.replace(this.rootLayout.getChildAt(0).getId(), this.adFragment);
    fragmentTransaction.commitAllowingStateLoss();
  }
  
  @Override
  public void onVideoClick(boolean value)
  {
    // Click results are dropped while no ADFragment has attached.
    if (this.resultListener != null) {
      this.resultListener.onResult(value);
    }
  }
  
  @Override
  public int getActionType()
  {
    // Comes from the shared instance, not from the actionType read from the intent.
    return Centrixlink.sharedInstance().getActionType();
  }
  
  @Override
  public String getActionURL()
  {
    // isEmpty is true for null and "", so the intent's URL is used whenever the shared instance
    // has none.
    if (TextUtils.isEmpty(Centrixlink.sharedInstance().getActionUrl())) {
      return this.actionUrl;
    }
    return Centrixlink.sharedInstance().getActionUrl();
  }
  
  private void close(String time)
  {
    // The time argument is only logged.
    Logger.logDebug("ContentValues", "close() called with: time = [%s]", time);
    if (!this.closed)
    {
      this.closed = true;
      reportEvent(AdEventType.AD_EVENT_TYPE_Close.getCode(), 0.0F);
      exitActivity();
    }
  }
  
  private void onAdAction(String url)
  {
    reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0.0F);
  }
  
  private void onVideoClick()
  {
    reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0.0F);
  }
  
  private void onCardClick()
  {
    reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0.0F);
  }
  
  private void onEndCardClick()
  {
    reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0.0F);
  }
  
  private void exitActivity()
  {
    // Passing 0 for both animations finishes the activity without an exit transition.
    overridePendingTransition(0, 0);
    finish();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  private void reportEvent(int eventCode, float value)
  {
    // The numeric code is turned back into an AdEventType before reporting.
    Centrixlink.sharedInstance().reportVideoEvent(AdEventType.fromCode(eventCode), value);
  }
  
  private void reportProgress(float progress)
  {
    Centrixlink.sharedInstance().sendProgressUrls(progress);
  }
  
  private void reportEventWithParams(int eventCode, Map params)
  {
    Centrixlink.sharedInstance().logEvent(eventCode, params);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    this.paused = true;
    // The session is ended on every pause; onResume restarts it only after such a pause.
    Centrixlink.sharedInstance().onSessionEnd();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.firstResume)
    {
      this.firstResume = false;
      // Posting runs showAdFragment after onResume returns, on a later pass of the message loop.
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          FullScreenADActivity.this.showAdFragment();
        }
      });
    }
    if (this.paused)
    {
      this.paused = false;
      Centrixlink.sharedInstance().onResume();
    }
  }
  
  public void onBackPressed()
  {
    // super is not called, so the back key does not close the ad.
    Logger.logDebug("ContentValues", "onBackPressed() called");
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Reports the Close event if the activity is destroyed without going through close.
    if (!this.closed) {
      close("");
    }
  }
  
  // Hands out view ids, wrapping back to 1 once they pass 0x00FFFFFF
  public static int nextViewId()
  {
    int current;
    int next;
    do
    {
      // Compare-and-set loop: read the counter, work out the next value, and retry if another
      // thread changed it in between.
      current = idCounter.get();
      next = current + 1;
      // For example a current value of 16777215 gives next 1 and the call still returns 16777215.
      if (next > 16777215) {
        next = 1;
      }
    } while (!idCounter.compareAndSet(current, next));
    return current;
  }
  
  @Override
  public void onAttachFragment(Fragment fragment)
  {
    try
    {
      // If the ADFragment does not implement BooleanResultListener, the cast throws, the exception
      // is printed and resultListener keeps its old value.
      if ((fragment instanceof ADFragment)) {
        this.resultListener = ((BooleanResultListener)fragment);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    super.onAttachFragment(fragment);
  }
  
  private static class ActivityHandler
    extends Handler
  {
    /**
     * Stays non-null, but get returns null once the activity has been collected.
     */
    final WeakReference<FullScreenADActivity> activityRef;
    
    ActivityHandler(FullScreenADActivity fullScreenADActivity)
    {
      this.activityRef = new WeakReference<>(fullScreenADActivity);
    }
    
    @Override
    public void handleMessage(Message message)
    {
      Logger.logDebug("ContentValues", "handleMessage() called with: msg = [" + message + "]");
      // Only message 1 is handled; any other value falls through to the superclass.
      switch (message.what)
      {
      case 1: 
        // Switch from the video to the ad fragment
        if (this.activityRef != null)
        {
          // A collected activity is skipped, so a late message does nothing.
          FullScreenADActivity activity = this.activityRef.get();
          if (activity != null) {
            activity.switchFragment();
          }
        }
        break;
      default: 
        break;
      }
      super.handleMessage(message);
    }
  }
}
