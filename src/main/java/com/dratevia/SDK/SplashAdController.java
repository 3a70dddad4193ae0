/*
 * Shows one splash ad inside a container supplied by the caller. init must run first: it stores
 * the activity, container, position and listener, and reads the play time from SdkConfig.
 * showSplashAd passes the image path and action URL to FileUtils.showSplashView and wraps the
 * caller's callback, so most events reach both the listener and the callback. The start and end
 * texts are request-id strings created lazily and reset on each show. When the controller is
 * disabled, handleTimeout reports a timeout failure instead of showing anything.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Date;
import java.util.Map;

public class SplashAdController {
    private Activity activity;
    private boolean enabled = true;
    private boolean configLoaded;
    /**
     * Defaults to 5 seconds and is replaced in init. It is truncated to whole seconds when passed
     * to the view.
     */
    private float timeoutSeconds = 5f;
    private SplashADEventListener listener = null;
	private String startDateText;
	private long startTimeMillis;
	/**
	 * Volatile, so a write from handleTimeout or setTimedOut is visible to other threads that read
	 * this package-private flag.
	 */
	volatile boolean timedOut = false;
    private ViewGroup container = null;
    private Integer adPosition;
	private String endDateText;
	private long endTimeMillis;
    public void init(Activity activity, ViewGroup container, Integer adPosition, SplashADEventListener listener) {
        this.activity = activity;
        this.listener = listener;
		this.container = container;
		// Read only here, so a later config change takes effect only when init is called again.
		timeoutSeconds = SdkConfig.getInstance().getOsaPlayTime();
		this.adPosition = adPosition;
        configLoaded = true;
    }

	/**
	 * On the first call this creates the text and records startTimeMillis. Later calls return the
	 * same text until showSplashAd clears it.
	 */
	public String getStartDateText()
	{
		if (startDateText == null)
		{
			startDateText = SdkUtils.generateRequestId(new Date());
			startTimeMillis = System.currentTimeMillis();
		}
		return startDateText;
	}

	/**
	 * Stays 0 until getStartDateText creates the text, because peekStartDateText does not set it.
	 */
	public long getStartTimeMillis()
	{
		return startTimeMillis;
	}

	public String getEndDateText()
	{
		if (endDateText == null)
		{
			endDateText = SdkUtils.generateRequestId(new Date());
			endTimeMillis = System.currentTimeMillis();
		}
		return endDateText;
	}

	public long getEndTimeMillis()
	{
		return endTimeMillis;
	}

	/**
	 * Unlike getStartDateText, this leaves startTimeMillis alone. If it creates the text first, a
	 * later getStartDateText returns that text without ever recording the time.
	 */
	public String peekStartDateText()
	{
		if (startDateText == null)
		{
			startDateText = SdkUtils.generateRequestId(new Date());
		}
		return startDateText;
	}
	
    @SuppressWarnings("rawtypes")
	public void showSplashAd(SplashAdInfo info, final SplashAdCallback callback) {
    	// When disabled, the listener gets a timeout failure and the callback is told nothing.
    	if (!enabled)
		{
			handleTimeout();
			return;
		}
        // Clearing both texts makes the next getter calls stamp fresh values for this showing.
        startDateText = null;
        endDateText = null;
        try{
            // Without an activity (init not called), nothing is shown and no one is notified.
            if (activity != null) {
                // The cast to int truncates the timeout, so 5.9 configured seconds becomes 5.
                FileUtils.showSplashView(activity,
                                         container,
                                         (int) timeoutSeconds,
                                         info.getImagePath(),
                                         info.getActionUrl(),
										 adPosition,
										 new SplashAdCallback() {

											 @Override
											 public void onShown(Map extendedInfo) {
												 listener.centrixlinkSplashADDidShow(extendedInfo);
												 callback.onShown(extendedInfo);
											 }

											 @Override
											 public boolean onAction(Map extendedInfo) {
												 // The callback decides first. The listener hears of
												 // the action only when the callback returns true,
												 // and that same value goes back to the view.
												 boolean processed = callback.onAction(extendedInfo);
												 if(processed) {
													 listener.centrixlinkSplashADAction(extendedInfo);
												 }
												 return processed;
											 }

											 @Override
											 public void onPlayEnd(Map extendedInfo) {
												 callback.onPlayEnd(extendedInfo);
											 }

											 @Override
											 public void onShowFailed(AD_PlayError error) {
												 listener.centrixlinkSplashADShowFail(error);
												 callback.onShowFailed(error);
											 }

											 @Override
											 public void onClosed(Map extendedInfo) {
											 	 listener.centrixlinkSplashADClosed(extendedInfo);
												 callback.onClosed(extendedInfo);
											 }

											 @Override
											 public void onSkip(Map extendedInfo) {
												 listener.centrixlinkSplashADSkip(extendedInfo);
												 callback.onSkip(extendedInfo);
											 }
										 });
            }
        } catch(Exception ex){
			// Any exception while starting the view becomes an ERROR_EXCEPTION failure, sent to
			// both the listener and the callback, each with its own error object.
			listener.centrixlinkSplashADShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION, ex.getMessage()));
			callback.onShowFailed(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION, ex.getMessage()));
            ex.printStackTrace();
        }
    }
	

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isConfigLoaded(){
		return configLoaded;
	}

	/**
	 * Without a listener, this does nothing and does not even set timedOut.
	 */
	public void handleTimeout() {
		if (listener != null) {
			timedOut = true;
			listener.centrixlinkSplashADShowFail(new AD_PlayError(PlayErrorCode.ERROR_TIME_OUT, "splash AD Request Timeout(Config)"));
		}
	}

	public void setTimedOut(boolean value)
	{
		timedOut = value;
	}

}
