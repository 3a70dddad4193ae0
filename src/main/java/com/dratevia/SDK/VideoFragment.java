/*
 * Builds its whole layout in code. onCreateView makes a scalable container that layoutVideo places
 * inside the root. onViewCreated adds the video view, the progress bar and the sound and close
 * buttons, then sizes them with updateLayout. Settings travel from newInstance through the
 * argument Bundle into fields in onCreate. Once the player is prepared, onPrepared starts playback
 * and a progress runnable on the shared handler; that runnable updates currentSeconds, the close
 * button and the milestone reports. Completion, error and destroy all end in release.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dratevia.SDK.margin.ScalableView;
import com.dratevia.SDK.margin.ViewTransform;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays one video ad in a VideoView, with sound, close and progress controls drawn over it, and
 * reports playback milestones to a VideoPlayerListener. The host activity must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
public class VideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Opacity given to both overlay buttons.
     */
    private static float buttonAlpha = 0.80f;
    /**
     * Base button edge of about 28.33 dp, before it is multiplied by computeScale.
     */
    private static float buttonSizeDp = 85 / 3f;
    /**
     * Base margin of about 16.67 dp; updateLayout multiplies it by computeScale and halves it.
     */
    private static float marginDp = 50 / 3f;
    /**
     * Bundle key for showCloseSeconds.
     */
    private static String SHOW_CLOSE_KEY = "showclose";
    private String videoUrl;
    /**
     * Seconds before the end at which the close button appears; the progress runnable compares it
     * with the remaining whole seconds.
     */
    private int showCloseSeconds;
    /**
     * Whole seconds played, refreshed by the progress runnable and passed to the mute and skip
     * callbacks.
     */
    private int currentSeconds;
    private int durationSeconds;
    private ViewGroup container;
    private VideoView videoView;
    private ProgressBar progressBar;

    private ImageButton soundButton, closeButton;
    private boolean muted;

    private OnFragmentInteractionListener interactionListener;

    private MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds saved in onPause; onResume seeks back only when it is
     * above zero.
     */
    private int pausedPosition;
    private VideoPlayerListener eventListener;
    /**
     * Blocks repeat taps on the close button; release also sets it.
     */
    private boolean isClosed = false;
    private float videoScale;
    private float aspectRatio;
    private float topMarginPercent;
    private float leftMarginPercent;
    /**
     * Zero, which is also the value when the key is absent, starts the ad muted in onCreate unless
     * soundType overrides it.
     */
    private int ifMute;
    private int soundType = AdConfig.SOUNDTYPE_DEFAULT;
    /**
     * Only the value 1 lets taps on the container reach the interaction listener.
     */
    private int videoClickSwitch = 0;

    /**
     * Static, so ids from generateViewId stay distinct across all instances; the counter starts at
     * 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Bound to the looper of the thread that constructs the fragment. Progress ticks, the 0
     * progress report and the delayed close all run through it, and release clears it and sets it
     * to null.
     */
    private Handler handler = new Handler();
    private Runnable progressRunnable;
    /**
     * Each milestone flag lets its onProgress call fire at most once for this fragment.
     */
    private boolean quarterReported = false;
    private boolean halfReported = false;
    private boolean threeQuarterReported = false;

    /**
     * Packs every setting into the argument Bundle so it survives fragment re-creation; onCreate
     * reads the values back. The time value stored under ARG_TIME is never read in onCreate.
     */
    public static VideoFragment newInstance(String videoUrl, String time, int showCloseSeconds,
                                           float topMarginPercent, float leftMarginPercent, float aspectRatio, float videoScale,
                                           int ifMute, int videoClickSwitch, int soundType) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_TIME, time);
        args.putInt(SHOW_CLOSE_KEY, showCloseSeconds);
        args.putFloat("topMarginPercent", topMarginPercent);
        args.putFloat("leftMarginPercent", leftMarginPercent);
        args.putFloat("aspectRatio", aspectRatio);
        args.putFloat("videoScale", videoScale);
        args.putInt("ifMute", ifMute);
        args.putInt("videoClickSwitch", videoClickSwitch);
        args.putInt("soundType", soundType);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void onVideoTapped(boolean isVideoTap);
    }

    private static final String ARG_VIDEO_URL = "param1";
    private static final String ARG_TIME = "param2";

    public void unmute() {
        try{
            // Acts only while the player is playing; otherwise the volume and icon stay as they
            // are, although the sound button's handler still flips muted.
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                this.mediaPlayer.setVolume(1.f, 1.f);  // unmute
                soundButton.setImageBitmap(loadIcon("cl_sound_on"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void mute() {
        try{
            // Same playing-only check as unmute.
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                this.mediaPlayer.setVolume(0.f, 0.f);  // mute
                soundButton.setImageBitmap(loadIcon("cl_sound_off"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, each setting keeps its field default: zero margins, scale and aspect
        // ratio, and muted false.
        if (getArguments() != null) {
            videoUrl = getArguments().getString(ARG_VIDEO_URL);
            showCloseSeconds = getArguments().getInt(SHOW_CLOSE_KEY);
            if (getArguments().containsKey("topMarginPercent")) {
                topMarginPercent = getArguments().getFloat("topMarginPercent", 0);
            }
            if (getArguments().containsKey("leftMarginPercent")) {
                leftMarginPercent = getArguments().getFloat("leftMarginPercent", 0);
            }
            if (getArguments().containsKey("aspectRatio")) {
                aspectRatio = getArguments().getFloat("aspectRatio", 1.0f);
            }
            if (getArguments().containsKey("videoScale")) {
                videoScale = getArguments().getFloat("videoScale", 1.0f);
            }
            if (getArguments().containsKey("ifMute")) {
                ifMute = getArguments().getInt("ifMute", 0);
            }
            // The soundType checks run after this one and override it. For example, ifMute 0 with
            // soundType OPENED ends unmuted, and ifMute 1 with soundType CLOSED ends muted.
            if(ifMute==0){
                muted=true;
            }
            if (getArguments().containsKey("soundType")) {
                soundType = getArguments().getInt("soundType", AdConfig.SOUNDTYPE_DEFAULT);
            }
            if(soundType==AdConfig.SOUNDTYPE_OPENED){
                muted=false;
            }else if(soundType==AdConfig.SOUNDTYPE_CLOSED){
                muted=true;
            }
            if (getArguments().containsKey("videoClickSwitch")) {
                videoClickSwitch = getArguments().getInt("videoClickSwitch", 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        ScalableView root = new ScalableView(getActivity());
        RelativeLayout.LayoutParams rootLayout =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootLayout);

        // The root fills its parent, while this container gets its size and position from
        // layoutVideo through the transform params of these layout params.
        ScalableView videoContainer = new ScalableView(getActivity());
        ScalableView.ScalableLayoutParams containerLayout =
                new ScalableView.ScalableLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        videoContainer.setLayoutParams(containerLayout);
        container = videoContainer;
        root.addView(videoContainer);

        // Must run after container is assigned, because layoutVideo reads the container's layout
        // params.
        layoutVideo();
        return root;
    }

    public void setEventListener(VideoPlayerListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A nonzero videoScale wins. Otherwise, when both margins are nonzero, it returns 1 minus the
     * smaller margin (top 0.1 and left 0.2 give 0.9), or 0.8 when both are -1. With one nonzero
     * margin it returns 1 minus that margin, and with none it returns 0.8.
     */
    public float computeScale() {
        float scale;
        if (Math.abs(videoScale - 0) != 0) {
            scale = videoScale;
        } else {
            if (Math.abs(topMarginPercent - 0) != 0 && Math.abs(leftMarginPercent - 0) != 0) {
                if (topMarginPercent == -1 && leftMarginPercent == -1) {
                    scale = 0.8f;
                } else {
                    if (topMarginPercent - leftMarginPercent > 0) {
                        scale = 1 - leftMarginPercent;
                    } else {
                        scale = 1 - topMarginPercent;
                    }
                }
            } else {
                if (Math.abs(topMarginPercent - 0) != 0) {
                    scale = 1 - topMarginPercent;
                } else if (Math.abs(leftMarginPercent - 0) != 0) {
                    scale = 1 - leftMarginPercent;
                } else {
                    scale = 0.8f;
                }
            }
        }

        return scale;
    }

    /**
     * Sizes both buttons and the progress bar by computeScale and anchors them to videoView's id,
     * so it must run after the video view and all three controls exist. With scale 0.8, each
     * button is about 22.67 dp square and each inset is about 6.67 dp.
     */
    public void updateLayout(boolean fullScreen) {

        // set close button at top-right corner
        ScalableView.ScalableLayoutParams closeParams = (ScalableView.ScalableLayoutParams) closeButton.getLayoutParams();
        closeParams.height = SdkUtils.dpToPx(getActivity(), buttonSizeDp * computeScale());
        closeParams.width = SdkUtils.dpToPx(getActivity(), buttonSizeDp * computeScale());

        // set sound button at bottom-right corner
        ScalableView.ScalableLayoutParams soundParams = (ScalableView.ScalableLayoutParams) soundButton.getLayoutParams();
        soundParams.height = SdkUtils.dpToPx(getActivity(), buttonSizeDp * computeScale());
        soundParams.width = SdkUtils.dpToPx(getActivity(), buttonSizeDp * computeScale());

        ScalableView.ScalableLayoutParams progressParams = (ScalableView.ScalableLayoutParams) progressBar.getLayoutParams();
        // Keeps the bar at least 2 px tall at any scale.
        progressParams.height = SdkUtils.dpToPx(getActivity(), 2 * computeScale()) > 2 ? SdkUtils.dpToPx(getActivity(), 2 * computeScale()) : 2;
        progressParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Both branches set the same rules: close at the video's top-right, sound at its
        // bottom-right, each inset by half the scaled margin.
        if (fullScreen) {
            closeParams.topMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            closeParams.rightMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            closeParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            closeParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());

            soundParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
            soundParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            soundParams.bottomMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            soundParams.rightMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
        } else {
            closeParams.topMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            closeParams.rightMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            closeParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            closeParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());

            soundParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
            soundParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            soundParams.bottomMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
            soundParams.rightMargin = SdkUtils.dpToPx(getActivity(), marginDp * computeScale()) / 2;
        }

        // Stretches the bar along the video's bottom edge.
        progressParams.addRule(RelativeLayout.ALIGN_LEFT, videoView.getId());
        progressParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
        progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            Activity activity = getActivity();
            VideoView videoView = new VideoView(activity);
            this.videoView = videoView;
            try {
                // A generated id is needed because updateLayout anchors the controls to it with
                // RelativeLayout rules.
                videoView.setId(generateViewId());
                // Errors while setting up the video are printed, and the view is still added to
                // the container.
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.requestFocus();
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnPreparedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            container.addView(videoView);
            // Taps report onVideoTapped(true) only when videoClickSwitch is 1 and a host listener
            // is attached.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoClickSwitch == 1) {
                        if (interactionListener != null) {
                            interactionListener.onVideoTapped(true);
                        }
                    }
                }
            });

            // Setting any click listener makes the video view clickable, so taps on the video are
            // consumed there and do not reach the container's listener.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The cast needs the container to give its children ScalableLayoutParams when they are
            // added.
            ScalableView.ScalableLayoutParams videoParams = (ScalableView.ScalableLayoutParams) videoView.getLayoutParams();

            ViewTransform.Params scalableParams = videoParams.getTransformParams();

            // fill the parent view
            if (videoScale == 1.0f && topMarginPercent == 0.0f && leftMarginPercent == 0.0f) {
                // Same test as in layoutVideo, so the video fills the container exactly when the
                // container fills the root.
                scalableParams.aspectRatio = 1.f;
                scalableParams.heightPercent = 1.f;
                scalableParams.widthPercent = 1.f;
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // Hidden until onPrepared sets its maximum to the duration in milliseconds.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setVisibility(View.GONE);
            container.addView(progressBar);

            soundButton = new ImageButton(activity);
            soundButton.setId(generateViewId());
            soundButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            soundButton.setBackgroundColor(Color.TRANSPARENT);
            soundButton.setPadding(0, 0, 0, 0);
            // Starts with the sound-on icon; onPrepared swaps it when the fragment begins muted.
            soundButton.setImageBitmap(loadIcon("cl_sound_on"));
            soundButton.setAlpha(buttonAlpha);

            container.addView(soundButton);

            closeButton = new ImageButton(activity);
            closeButton.setId(generateViewId());
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Hidden until the progress runnable finds that the remaining time is within
            // showCloseSeconds.
            closeButton.setVisibility(View.GONE);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setImageBitmap(loadIcon("cl_close_video"));
            closeButton.setAlpha(buttonAlpha);

            container.addView(closeButton);

            // A positive aspect ratio picks the non-full-screen branch.
            if(aspectRatio > 0) {
                updateLayout(false);
            } else {
                updateLayout(true);
            }

            // setup button actions
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips on every tap, and the listener gets the new state and the
                    // whole seconds played.
                    if (muted) {
                        unmute();
                        muted = false;
                    } else {
                        mute();
                        muted = true;
                    }
                    if (null != eventListener) {
                        eventListener.onSoundMuteChanged(muted, currentSeconds);
                    }
                }
            });

            // isClosed is set at the first tap, so taps within the 700 ms delay post no other task.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClosed) return;
                    isClosed = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClosed = true;
                            try{
                                if (null != eventListener) {
                                    // Playback stops and onPlayerSkip fires only when an event listener
                                    // is set.
                                    VideoFragment.this.videoView.stopPlayback();
                                    eventListener.onPlayerSkip(currentSeconds);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 700);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lock-free: a caller that loses the compareAndSet race rereads and retries, so concurrent
     * callers get distinct ids until the counter wraps. Ids cycle from 1 to 0x00FFFFFF.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = idCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Chooses the asset suffix by screen density: medium gives _28, extra-high gives _56, and any
     * other density gives _85. On an extra-high screen the sound-on icon therefore loads
     * cl_sound_on_56px.png.
     */
    private Bitmap loadIcon(String name) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs an attached activity, because it reads the display through getActivity().
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        String dpi = "_85";
        int density = displayMetrics.densityDpi;

        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = "_28";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = "_56";
                break;
            default:
                break;
        }
        return SdkUtils.loadAssetBitmap(getActivity(), name + dpi + "px.png");
    }

    /**
     * Called from onCompletion, onError and onDestroy, so it may run more than once. Each resource
     * is null-checked and then set to null, so later calls only set isClosed again. Removing all
     * handler callbacks stops the progress runnable and any pending close.
     */
    private void release() {
        isClosed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer  = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later the framework also calls onAttach(Context), which makes the same check.
        // This overload therefore acts only on older releases, where it is the only one called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof OnFragmentInteractionListener) {
                this.interactionListener = (OnFragmentInteractionListener) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference; the container's tap handler checks it for null.
        interactionListener = null;
    }

    /**
     * Sends onPlayerFinished and a final progress of 1.0 before release, while the views still exist.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (eventListener != null) {
            eventListener.onPlayerFinished();
            eventListener.onProgress(1.0f);
        }
        release();
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Saves the position in milliseconds before pausing, so onResume can seek back to it.
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved position of 0 leaves the view untouched.
        if (pausedPosition > 0 && videoView != null) {
            videoView.seekTo(pausedPosition);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        release();
        // Cleared after release, so no later callback reaches the old listener.
        eventListener = null;
        super.onDestroy();
    }

    /**
     * Releases first, then reports the what and extra codes in an Error. Returning true marks the
     * error as handled, so the MediaPlayer does not go on to call onCompletion.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        release();
        if (null != eventListener) {
            eventListener.onError(new Error("MediaPlayer Error i = [" + what + "], i1 = [" + extra + "]"));
        }
        return true;
    }

    /**
     * Only builds the runnable, and the caller posts it. Each tick reads position and duration in
     * milliseconds, updates the second counters, shows or hides the close button, reports
     * milestones and moves the progress bar. It then reposts itself after 300 ms.
     */
    public void startProgressTracking() {
        progressRunnable = new Runnable() {
            // completionReported belongs to this runnable, unlike the milestone flags, which are
            // fields.
            int position;
            int duration;
            boolean completionReported;

            @Override
            public void run() {
                try{
                    position = videoView.getCurrentPosition();
                    duration = videoView.getDuration();
                    currentSeconds = position / 1000;
                    durationSeconds = duration / 1000;
                    // Works in whole seconds. With a 30 s video and showCloseSeconds 5, the button
                    // shows from second 25, and it hides again if the remaining time grows past 5,
                    // as after a seek back.
                    if (durationSeconds - currentSeconds <= showCloseSeconds && closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else if (durationSeconds - currentSeconds > showCloseSeconds && closeButton.getVisibility() != View.INVISIBLE) {
                        closeButton.setVisibility(View.GONE);
                    }

                    // Each milestone needs pct inside its own band, so a tick that jumps from 0.49
                    // to 0.76 skips the 0.50 report. For example, position 5100 of 20000 ms gives
                    // 0.255 and reports 0.25.
                    float pct = (float) position / duration;
                    if ((pct - 0.25 >= 0) && (pct - 0.50 < 0) && (!quarterReported)) {
                        quarterReported = true;
                        eventListener.onProgress(0.25f);
                    }

                    if ((pct - 0.50 >= 0) && (pct - 0.75 < 0) && (!halfReported)) {
                        halfReported = true;
                        eventListener.onProgress(0.50f);
                    }
                    if ((pct - 0.75 >= 0) && (pct - 1.0f < 0) && (!threeQuarterReported)) {
                        threeQuarterReported = true;
                        eventListener.onProgress(0.75f);
                    }
                    // The position and the maximum set in onPrepared are both in milliseconds.
                    progressBar.setProgress(position);

                    // Fires onPlayThresholdReached once. For durations over 10 s it fires at 80%, and for 1 to
                    // 10 s at 60%. With 20000 ms the threshold is (int)16000/1000 = 16, so it
                    // fires from second 16. With 8000 ms it fires from second 4. Durations under 1
                    // s never fire it.
                    if (!completionReported) {
                        if (duration / 1000 > 10 && position / 1000 >= (int) (0.80 * duration) / 1000
                                || duration / 1000 > 0 && duration / 1000 <= 10 && position / 1000 >= (int) (0.60 * duration) / 1000) {
                            if (null != eventListener) {
                                eventListener.onPlayThresholdReached();
                            }
                            completionReported = true;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Repeat every 300 ms
                handler.postDelayed(progressRunnable, 300);
            }
        };
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        // Muting is applied here because the player only becomes reachable once it is prepared.
        if (muted) {
            mediaPlayer.setVolume(0, 0);
            soundButton.setImageBitmap(loadIcon("cl_sound_off"));
        }

        // On a later preparation, with a player already stored, it releases the stored player,
        // keeps the new one and restarts the video when a seek completes. The start report and
        // tracking are not repeated.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.mediaPlayer = mediaPlayer;
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    videoView.start();
                }
            });

        } else {
            // On the first preparation it reports the duration in whole seconds and queues the 0
            // progress report on the handler, so it arrives after onPlayerStart.
            if (eventListener != null) {
                eventListener.onPlayerStart(mediaPlayer.getDuration() / 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onProgress(0f);
                    }
                });
            }

            // The player is stored and the runnable built before the runnable is posted.
            this.mediaPlayer = mediaPlayer;
            startProgressTracking();
            // Start the progress track listener immediately
            handler.post(progressRunnable);

            videoView.start();
        }

        // Runs on every preparation, so the bar's maximum follows the current player's duration.
        progressBar.setMax(mediaPlayer.getDuration());
        progressBar.setVisibility(View.VISIBLE);
        this.mediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Places the container through its transform params. Margins from 0 up to but not including 1
     * become top and left percents. A scale of 1 with zero margins fills the parent. Otherwise a
     * videoScale in (0, 1] copies aspectRatio and sets heightPercent when aspectRatio exceeds 1,
     * or widthPercent when it does not, with the matching layout dimension set to 0.
     */
    private void layoutVideo() {
        ScalableView.ScalableLayoutParams containerParams = (ScalableView.ScalableLayoutParams) container.getLayoutParams();
        ViewTransform.Params scalableParams = containerParams.getTransformParams();

        // Negative margins such as -1 leave the percent unchanged.
        if (topMarginPercent >= 0 && topMarginPercent < 1.0) {
            scalableParams.topPercent = topMarginPercent;
        }

        if (leftMarginPercent >= 0 && leftMarginPercent < 1.0) {
            scalableParams.leftPercent = leftMarginPercent;
        }

        if (videoScale == 1.0f && topMarginPercent == 0.0f && leftMarginPercent == 0.0f) {
            scalableParams.aspectRatio = 1.f;
            scalableParams.heightPercent = 1.f;
            scalableParams.widthPercent = 1.f;
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {

            // Zero margins with any scale other than 1 pin the container to the top-left.
            if (topMarginPercent == 0 && leftMarginPercent == 0) {
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            if (videoScale > 0 && videoScale <= 1.0) {
                scalableParams.aspectRatio = aspectRatio;
                if (aspectRatio > 1) {
                    containerParams.height = 0;
                    scalableParams.heightPercent = videoScale;
                } else {
                    containerParams.width = 0;
                    scalableParams.widthPercent = videoScale;
                }
            }
        }

        // Centers the container when neither percent ended up positive.
        if (!(scalableParams.topPercent > 0) && !(scalableParams.leftPercent > 0)) {
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
