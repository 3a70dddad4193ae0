/*
 * Plays one video URL full screen in a black RelativeLayout, with a sound toggle, a delayed close
 * button and a thin progress bar along the bottom. onCreate reads the arguments from newInstance,
 * and onCreateView builds the views. onPrepared then starts playback, lays out the buttons and
 * starts a 300 ms polling task. That task shows the close button, drives the progress bar and
 * reports quartiles and a play threshold to the VideoPlayerListener. The host activity must
 * implement OnVideoClickListener to receive taps on the video. Completion, errors and onDestroy
 * all end in release(), which cancels queued tasks on the shared handler and frees the VideoView
 * and MediaPlayer.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class FullScreenVideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {


    /**
     * Shrinks both buttons and the progress bar height: 0.8 turns the 85/3 dp button size (about
     * 28.3 dp) into about 22.7 dp, and the 50/3 dp margin into about 13.3 dp, before
     * SdkUtils.dpToPx converts them.
     */
    private   float scale =  0.8f;
    /**
     * Applied to both the sound button and the close button.
     */
    private static float soundButtonAlpha = 0.8f;
    private static float closeButtonDp = 85f / 3.0f;
    private static float closeMarginDp = 50f / 3.0f;


    /**
     * Bundle key for the close delay, which the polling task compares against whole seconds of
     * playback.
     */
    private static String closeKey = "showclose";
    private String videoUrl;

    /**
     * Raw mute argument: 0 means start muted, and any other value leaves the choice to soundType.
     */
    private int ifMute;

    /**
     * Set once playback is stopped or released, so later taps on close return early.
     */
    private boolean released = false;


    private OnVideoClickListener hostActivity;
    /**
     * Only the value 1 forwards container taps to the host.
     */
    private int ifVideoClick = 0;
    private int soundType = AdConfig.SOUNDTYPE_DEFAULT;

    public FullScreenVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static FullScreenVideoFragment newInstance(String videoUrl, long closeDelay, int muted, int appOrientation, int videoClickSwitch, int soundType) {
        // closeDelay is narrowed to int here and later compared against position / 1000, so it is
        // taken as seconds.
        FullScreenVideoFragment fragment = new FullScreenVideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", videoUrl);
        args.putInt(closeKey, (int) closeDelay);
        args.putInt("ifMute", muted);
        args.putInt("appOrientation", appOrientation);
        args.putInt("videoClickSwitch", videoClickSwitch);
        args.putInt("soundType", soundType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores full volume and the sound-on icon only while the player is playing; otherwise
     * nothing changes. Any exception is printed and dropped.
     */
    public void unmute() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(1.0f, 1.0f);
                soundButton.setImageBitmap(loadImage("cl_sound_on"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of unmute(): it silences the player and shows the sound-off icon, again only while
     * the player is playing.
     */
    public void mute() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                mediaPlayer.setVolume(0.0f, 0.0f);
                soundButton.setImageBitmap(loadImage("cl_sound_off"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Created in onCreateView and hidden until the first onPrepared.
     */
    private ImageButton soundButton;


    private VideoView videoView;

    /**
     * Hidden until the polling task sees currentSecond reach closeDelaySeconds.
     */
    private ImageButton closeButton;

    /**
     * Both its max and its progress are in milliseconds.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so muted stays false and
        // closeDelaySeconds stays 0.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("param1");
            closeDelaySeconds = getArguments().getInt(closeKey);
            if (getArguments().containsKey("ifMute")) {
                // A bundle without this key leaves ifMute at 0, which the next check treats as
                // muted.
                ifMute = getArguments().getInt("ifMute", 1);
            }
            if (ifMute == 0) {
                muted = true;
            }

            if (getArguments().containsKey("soundType")) {
                soundType = getArguments().getInt("soundType", AdConfig.SOUNDTYPE_DEFAULT);
            }

            // soundType overrides ifMute: OPENED forces sound on and CLOSED forces mute, while any
            // other value keeps what ifMute chose. For example, ifMute 0 with SOUNDTYPE_OPENED
            // starts with sound.
            if (soundType == AdConfig.SOUNDTYPE_OPENED) {
                muted = false;
            } else if (soundType == AdConfig.SOUNDTYPE_CLOSED) {
                muted = true;
            }

            if (getArguments().containsKey("videoClickSwitch")) {
                ifVideoClick = getArguments().getInt("videoClickSwitch", 0);
            }

        }

    }


    /**
     * The root layout that onCreateView returns.
     */
    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {

        // The layout is built in code, and the parent argument is not used.
        RelativeLayout container = new RelativeLayout(getActivity());
        this.container = container;


        try {


            final Activity activity = getActivity();

            // The view is built on the application context, and detachVideoView later clears its
            // context field by reflection.
            final VideoView videoView = new VideoView(getActivity().getApplicationContext());

            this.videoView = videoView;


            // The fragment itself receives completion, error and prepare callbacks, so playback is
            // driven by those three methods.
            videoView.requestFocus();
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);


            videoView.setVideoURI(Uri.parse(videoUrl));


            // The view is added before its layout params are cast, because addView gives it
            // RelativeLayout.LayoutParams. The same holds for the progress bar and the buttons in
            // layoutButtons.
            container.addView(videoView);

            // A tap anywhere on the container reaches the host only when videoClickSwitch was 1
            // and a host is attached.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ifVideoClick == 1) {
                        if (hostActivity != null) {
                            hostActivity.onVideoClick(true);
                        }
                    }
                }
            });


            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            container.setBackgroundColor(Color.BLACK);
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);


            // The horizontal style shows a bar that setMax and setProgress drive; it stays hidden
            // until onPrepared.
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

            progressBar.setVisibility(View.GONE);


            container.addView(progressBar);


            soundButton = new ImageButton(activity);


            // Ids come from this class's own generateViewId, shared by all instances.
            soundButton.setId(generateViewId());


            soundButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            soundButton.setBackgroundColor(Color.TRANSPARENT);
            soundButton.setPadding(0, 0, 0, 0);


            // Starts on the sound-on icon; onPrepared swaps to the off icon when playback starts
            // muted.
            soundButton.setImageBitmap(loadImage("cl_sound_on"));


            soundButton.setAlpha(soundButtonAlpha);


            closeButton = new ImageButton(activity);

            closeButton.setId(generateViewId());


            // Both buttons start GONE: onPrepared reveals the sound button, and the polling task
            // reveals the close button.
            soundButton.setVisibility(View.GONE);


            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeButton.setVisibility(View.GONE);


            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setPadding(0, 0, 0, 0);


            closeButton.setImageBitmap(loadImage("cl_close_video"));


            closeButton.setAlpha(soundButtonAlpha);


            container.addView(soundButton);
            container.addView(closeButton);


            // Flips muted on every tap and reports the new state together with the whole second
            // the polling task last recorded.
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (muted) {
                        unmute();
                        muted = false;
                    } else {
                        mute();
                        muted = true;
                    }

                    if (eventListener != null) {
                        eventListener.onSoundMuteChanged(muted, currentSecond);
                    }


                }
            });


            // Reports a skip at once and leaves stopping to the delayed task below.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (released) {
                        return;
                    }



                    if (eventListener != null) {

                        eventListener.onPlayerSkip(currentSecond);

                    }

                    // Playback stops 700 ms after the tap. released is set only when this task
                    // runs, so taps within those 700 ms each report onPlayerSkip again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            released = true;
                            try {
                                FullScreenVideoFragment.this.videoView.stopPlayback();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }

                        }
                    }, 700);


                }
            });


        } catch (Exception exc) {
            // Errors while building the views are printed, and the partly built container is still
            // returned.
            exc.printStackTrace();
        }



        return container;


    }

    /**
     * Whole seconds, written on every tick of the polling task and read by the button callbacks.
     */
    private int currentSecond;
    private int durationSeconds;

    /**
     * Receives start, progress, threshold, skip, mute, finish and error events. onDestroy clears
     * it before calling release.
     */
    private VideoPlayerListener eventListener;

    public void setEventListener(VideoPlayerListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onStart() {
        super.onStart();



    }

    /**
     * Makes both buttons square at closeButtonDp times scale, with close at the top right and
     * sound at the bottom right, each inset by the same margin. onPrepared calls it after
     * onCreateView has added every view to the RelativeLayout; before that, getLayoutParams has
     * nothing to cast.
     */
    public void layoutButtons() {

        int closeWidth = SdkUtils.dpToPx(getActivity(), closeButtonDp * scale);
        int closeMargin = SdkUtils.dpToPx(getActivity(), closeMarginDp * scale);

        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeParams.height = closeWidth;
        closeParams.width = closeWidth;

        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, closeMargin, closeMargin, 0);

        RelativeLayout.LayoutParams soundParams = (RelativeLayout.LayoutParams) soundButton.getLayoutParams();
        soundParams.height = closeWidth;
        soundParams.width = closeWidth;

        soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundParams.setMargins(0, 0, closeMargin, closeMargin);

        // 底部进度条

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        progressParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        // 1 dp times scale, so the bar is 0.8 dp tall before conversion.
        progressParams.height = SdkUtils.dpToPx(getActivity(), 1.0f * scale);

        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Returns the current counter and advances it by compare-and-set, retrying if another thread
     * moved it first. Results stay between 1 and 0x00ffffff, below resource ids, whose top byte is
     * nonzero. At 0x00ffffff it returns that value and stores 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = idGenerator.get();
            int newValue = result + 1;
            if (newValue > 0x00ffffff) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (idGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Bound to the thread that creates the fragment. It carries the polling task, the first
     * onProgress(0) and the delayed stop, and release() clears it and sets it to null.
     */
    private Handler handler = new Handler();


    /**
     * Picks the icon file by screen density: mdpi gets _28, xhdpi gets _56, and every other
     * density, hdpi and xxhdpi included, gets _85. For example, cl_close_video on an xhdpi screen
     * loads cl_close_video_56px.png through SdkUtils.loadAssetBitmap.
     */
    private Bitmap loadImage(String name) {


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String suffix = "";
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                suffix = "_28";

                break;
            case DisplayMetrics.DENSITY_XHIGH:

                suffix = "_56";
                break;
            default:
                suffix = "_85";

                break;
        }



        return SdkUtils.loadAssetBitmap(getActivity(), name + suffix + "px.png");


    }


    /**
     * Can run more than once: the handler, view and player are set to null on first use, so later
     * calls only set released again. Clearing the handler first cancels the polling task and any
     * pending stop from the close button.
     */
    private void release() {
        released = true;

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (videoView != null) {
            videoView.stopPlayback();
            // Must run before videoView is set to null, since detachVideoView checks it.
            detachVideoView();
            videoView = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Must run before mediaPlayer is set to null, since clearMediaProxyContext checks it.
            clearMediaProxyContext();
            mediaPlayer = null;
        }

    }

    private void clearMediaProxyContext() {
        if (mediaPlayer != null) {
            try {
                // If reflection fails, for example because the platform lacks this field, the
                // exception is printed and ignored.
                Field field = MediaPlayer.class.getDeclaredField("mProxyContext");
                field.setAccessible(true);
                field.set(mediaPlayer, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void detachVideoView() {
        if (videoView != null) {
            try {
                videoView.setOnClickListener(null);

                if (videoView.getParent() != null) {
                    ViewGroup vp = (ViewGroup) videoView.getParent();
                    vp.removeView(videoView);
                }


                // Clears the view's own context reference after it leaves the layout; any
                // reflection failure is printed.
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(videoView, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called on API 23 and up. The check runs before super, so a host without OnVideoClickListener
     * throws and the fragment never attaches.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof OnVideoClickListener) {
            hostActivity = (OnVideoClickListener) context;
            super.onAttach(context);
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Older platforms call only this overload. From M on, super.onAttach(Context) reaches it and
     * the check is skipped, because the Context overload already made it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof OnVideoClickListener) {
                hostActivity = (OnVideoClickListener) activity;
            } else {
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Container taps after detach reach no host.
        hostActivity = null;

    }

    /**
     * Reports onPlayerFinished and full progress before releasing the player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (eventListener != null) {
            eventListener.onPlayerFinished();
            eventListener.onProgress(1.0f);

        }

        // After release, polling stops and later taps on close return early.
        release();

    }

    /**
     * Playback position in milliseconds, saved on pause.
     */
    private int savedPosition;

    @Override
    public void onPause() {
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved position of 0 skips the restart, and after release the null videoView skips it
        // too.
        if (savedPosition > 0 && videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before release so no event reaches the listener during teardown.
        eventListener = null;

        super.onDestroy();
        release();
    }

    /**
     * Releases first, then reports what and extra in an Error message. Returning true tells
     * VideoView the error is handled, so it shows no dialog of its own.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();


        if (eventListener != null) {
            eventListener.onError(new Error("MediaPlayer Error i = [" + what + "], i1 = [" + extra + "]"));
        }
        return true;
    }


    /**
     * Builds the task that polls the VideoView every 300 ms; onPrepared creates it only on the
     * first prepare.
     */
    public void createProgressRunnable() {
        progressRunnable = new Runnable() {
            int duration;
            int position;
            float firstQuartile = 0.25f;
            float midpoint = 0.5f;
            float thirdQuartile = 0.75f;
            boolean closeSent = false;

            @Override
            public void run() {
                try {

                    position = videoView.getCurrentPosition();
                    duration = videoView.getDuration();


                    // Integer division, so 4999 ms counts as second 4.
                    currentSecond = position / 1000;
                    durationSeconds = duration / 1000;

                    // With closeDelaySeconds 5, the close button appears on the first tick at or
                    // after 5000 ms; with 0, it appears on the first tick.
                    if (currentSecond >= closeDelaySeconds && closeButton.getVisibility() != View.VISIBLE) {

                        closeButton.setVisibility(View.VISIBLE);

                    } else if (currentSecond < closeDelaySeconds && (closeButton.getVisibility() != View.INVISIBLE || closeButton.getVisibility() != View.GONE)) {
                        closeButton.setVisibility(View.GONE);

                    }
                    // A ratio of whole seconds: in a 30 s video, second 8 gives 0.267 and reports
                    // the first quartile. Each quartile fires only inside its band, so a 2 s
                    // video, whose ticks see 0, 0.5 and 1.0, reports only the midpoint. Under one
                    // second the ratio is NaN or infinite, and nothing fires.
                    float progress = ((float) currentSecond) / ((float) durationSeconds);
                    if (progress - firstQuartile >= 0.0f && progress - midpoint < 0.0f) {
                        // These flags are fragment fields, so each quartile is sent at most once
                        // per fragment.
                        if (!firstQuartileReported) {
                            firstQuartileReported = true;
                            if (eventListener != null) eventListener.onProgress(firstQuartile);
                        }
                    }

                    if (progress - midpoint >= 0.0f && progress - thirdQuartile < 0.0f) {
                        if (!midpointReported) {

                            midpointReported = true;
                            if (eventListener != null) eventListener.onProgress(midpoint);
                        }
                    }
                    if (progress - thirdQuartile >= 0.0f && progress - 1.0f < 0.0f) {

                        if (!thirdQuartileReported) {

                            thirdQuartileReported = true;

                            if (eventListener != null) eventListener.onProgress(thirdQuartile);
                        }
                    }

                    //更新进度
                    progressBar.setProgress(position);

                    if (!closeSent) {
                        // Fires onPlayThresholdReached once, at 80% of the duration for videos longer than 10 s
                        // and at 60% for 1–10 s, compared in whole seconds. For 30000 ms:
                        // (int)(24000) / 1000 = 24, so it fires at second 24. For 8000 ms: 4800 /
                        // 1000 = 4. Durations under 1000 ms never fire.
                        if ((duration / 1000 > 10 && (position / 1000 >= (int) (duration * 0.80) / 1000)) || (duration / 1000 > 0 && duration / 1000 <= 10 && (position / 1000 >= (int) (duration * 0.60) / 1000))) {
                            if (eventListener != null) {
                                eventListener.onPlayThresholdReached();
                            }
                            closeSent = true;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Outside the try, so a failing tick still schedules the next one 300 ms later.
                handler.postDelayed(progressRunnable, 300);
            }
        };
    }

    /**
     * The player handed over by onPrepared: null before the first prepare and after release.
     */
    private MediaPlayer mediaPlayer;

    private boolean muted;


    private Runnable progressRunnable;

    /**
     * Seconds of playback before the close button shows.
     */
    private int closeDelaySeconds;

    private boolean firstQuartileReported = false;
    private boolean midpointReported = false;
    private boolean thirdQuartileReported = false;

    /**
     * Branches on whether mediaPlayer is already set: a first prepare starts everything, while a
     * repeat prepare only swaps the player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        // Volume is set directly on mp because mute() does nothing until playback has started.
        if (muted) {
            mp.setVolume(0.0f, 0.0f);
            soundButton.setImageBitmap(loadImage("cl_sound_off"));
        }

        // A repeat prepare replaces the stored player and resumes from onSeekComplete. It sends no
        // start event and starts no second polling task.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;

            mediaPlayer = mp;


            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    videoView.start();
                }
            });

        } else {

            if (eventListener != null) {

                // The duration is reported in whole seconds, and onProgress(0) is posted, so it
                // runs after onPrepared returns.
                eventListener.onPlayerStart(mp.getDuration() / 1000);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        eventListener.onProgress(0.0f);
                    }
                });
            }

            // Polling starts with a tick posted now, then repeats every 300 ms.
            mediaPlayer = mp;
            createProgressRunnable();
            handler.post(progressRunnable);
            videoView.start();
            if (soundButton.getVisibility() != View.VISIBLE) {
                soundButton.setVisibility(View.VISIBLE);
            }


        }
        // Runs on both paths, once the buttons have their layout params.
        layoutButtons();
        // Max is in milliseconds, to match setProgress(position) in the polling task.
        progressBar.setMax(mp.getDuration());
        progressBar.setVisibility(View.VISIBLE);
        mediaPlayer.setScreenOnWhilePlaying(true);


    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnVideoClickListener {

        /**
         * Called with true when the container is tapped while videoClickSwitch is 1.
         */
        void onVideoClick(boolean clicked);
    }


}
