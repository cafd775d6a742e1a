/*
 * Draws the decoded Movie centred and scaled in the view; while playing, the frame time comes from
 * the uptime clock since startAnimation, and each draw schedules the next.
 */
package com.alterel.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF file, scaled to fit: setGitFilePath loads it, startAnimation plays
 * it in a loop from its first frame, stopAnimation holds the frame shown.
 */
public class GifImageView extends ImageView {
    private Movie movie;
    private long startTime;
    /**
     * Position in milliseconds within the GIF that is drawn; it keeps its value while stopped,
     * which holds the frame.
     */
    private int frameTime;
    private boolean playing;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Throws IllegalArgumentException when the file cannot be decoded.
     */
    public void setGitFilePath(String path) {
        Movie decoded = Movie.decodeFile(path);
        if (decoded == null || decoded.width() <= 0 || decoded.height() <= 0) {
            throw new IllegalArgumentException("no GIF in " + path);
        }
        movie = decoded;
        // A new file shows its first frame.
        frameTime = 0;
        requestLayout();
        invalidate();
    }

    public void startAnimation() {
        playing = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        playing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a movie, plain ImageView drawing applies.
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        if (playing) {
            // A GIF reporting no duration uses 1000 ms, avoiding modulo by zero; 2500 ms elapsed
            // on a 1000 ms GIF gives 500.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            frameTime = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }
        movie.setTime(frameTime);
        // The smaller ratio fits the whole GIF: 100x50 in a 300x300 view scales by 3, drawn at
        // 300x150 and shifted down 75.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Once stopAnimation clears playing, this redraw loop ends.
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
