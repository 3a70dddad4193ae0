/*
 * ImageView that plays an android.graphics.Movie, such as a decoded GIF, drawn on a software
 * layer. onMeasure takes the size offered by the parent and derives per-axis scales that stretch
 * the movie to fill it, and onLayout centers the measured area. Each onDraw works out the frame
 * time from the uptime clock and draws that frame. While the view is not paused and is visible, it
 * then asks for the next draw. The visibility callbacks gate those redraws, and setPaused shifts
 * the start time so playback resumes at the paused frame.
 */
package com.dratevia.SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    private int movieResId;
    private Movie movie;

    /**
     * Uptime at which frame 0 played; 0 means playback has not started yet.
     */
    private long movieStart;
    /**
     * Position in the movie, in milliseconds, of the frame to draw.
     */
    private int movieTime = 0;

    /**
     * View size divided by movie size on each axis.
     */
    private float scaleX;
    private float scaleY;

    private float offsetX;
    private float offsetY;

    private int viewWidth;
    private int viewHeight;

    /**
     * Last reported visibility; redraws are scheduled only while it is true.
     */
    private boolean visible = true;

    /**
     * Volatile, so a pause set from another thread is seen by the next onDraw.
     */
    private volatile boolean paused = false;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Reads the whole raw resource into memory and decodes it. A null decode leaves movie null, so
     * measuring and drawing fall back to ImageView.
     */
    public void setMovieResource(int resId) {
        movieResId = resId;
        byte[] bytes = getGifBytes();
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        requestLayout();
    }

    public void setMovie(Movie motion) {
        movie = motion;
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    /**
     * Unpausing sets movieStart to now minus movieTime, so a movie paused at 300 ms resumes from
     * 300 ms instead of jumping ahead by the time spent paused.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            movieStart = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            float scaleW = (float) movieWidth / (float) maxWidth;
            float scaleH = (float) movieHeight / (float) maxHeight;

            scaleX = 1f / scaleW;
            scaleY = 1f / scaleH;

            viewWidth = maxWidth;
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The offsets center the measured area when the laid-out size differs from it; when the
        // two sizes match, both offsets are 0.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // While paused the frame at movieTime is drawn again and no redraw is scheduled.
            if (!paused) {
                updateMovieTime();
            }
            drawMovie(canvas);
            if (!paused) {
                scheduleRedraw();
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Starts the clock on the first frame, then wraps the elapsed time by the duration: with a
     * 2000 ms movie and 4500 ms elapsed, the frame is at 500 ms. A zero duration is treated as
     * 1000 ms, so the modulo never divides by zero.
     */
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }

        int dur = movie.duration();
        if (dur == 0) {
            dur = 1000;
        }

        movieTime = (int) ((now - movieStart) % dur);
    }

    @SuppressLint("WrongConstant")
    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        // The canvas is saved and restored so the scale applies only to the movie. The offsets are
        // divided by the scale because they are given in scaled coordinates, so they still land at
        // pixel offsetX and offsetY.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, offsetX / scaleX, offsetY / scaleY);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // All three visibility callbacks overwrite the same flag, so the latest one decides.
        // Becoming visible requests a draw at once, which restarts the redraw loop.
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    /**
     * Copies the stream in 1024-byte chunks; after an IOException, the bytes read so far are
     * returned.
     */
    private byte[] getGifBytes() {
        ByteArrayOutputStream gifStream = new ByteArrayOutputStream();
        InputStream is = getResources().openRawResource(movieResId);
        byte[] byt = new byte[1024];
        int i = 0;
        try {
            while ((i = is.read(byt, 0, 1024)) != -1) {
                gifStream.write(byt, 0, i);
            }
            gifStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gifStream.toByteArray();
    }
}
