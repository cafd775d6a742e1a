/*
 * Wraps a PopupWindow that is set up through chained setters and shown over the decor view of an
 * Activity context. A set duration posts a delayed animated dismissal. dismiss(true) with a fade
 * set plays an alpha animation and closes the window when it ends, while other dismissals close it
 * at once. Both delayed actions run on a main-thread handler, and show and dismiss each clear the
 * pending one that could conflict.
 */
package com.gallevio.baselib.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

/**
 * A tip shown over the window at a point (its bottom centre), for a while, then faded out.
 */
public class TipPopup {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PopupWindow window;
    private View view;
    private int[] location = {0, 0};
    private long duration;
    private int fadeMillis;
    private float fadeFrom = 1.0f;
    private float fadeTo = 0.0f;
    private final Runnable dismissLater = () -> dismiss(true);
    private final Runnable dismissWindow;

    public TipPopup(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        window.setBackgroundDrawable(null);
        // -2 is WRAP_CONTENT, so the window takes the view's measured size.
        window.setWidth(-2);
        window.setHeight(-2);
        dismissWindow = window::dismiss;
    }

    public TipPopup setView(View view) {
        this.view = view;
        window.setContentView(view);
        return this;
    }

    /** Style 0 is the plain tip, the only one. */
    public TipPopup setStyle(int style) {
        return this;
    }

    public TipPopup setCancelable(boolean cancelable) {
        window.setOutsideTouchable(cancelable);
        return this;
    }

    public TipPopup setFocusable(boolean focusable) {
        window.setFocusable(focusable);
        return this;
    }

    public TipPopup setFadeAnimation(int millis, float from, float to) {
        fadeMillis = millis;
        fadeFrom = from;
        fadeTo = to;
        return this;
    }

    public TipPopup setLocation(int[] location) {
        this.location = location;
        return this;
    }

    public TipPopup setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TipPopup show() {
        // Clears a close still pending from an earlier fade, so it cannot shut the tip just shown.
        handler.removeCallbacks(dismissWindow);
        // Nothing is shown unless the context is an Activity and a view is set.
        if (context instanceof Activity && view != null) {
            View root = ((Activity) context).getWindow().getDecorView();
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The given point is the tip's bottom centre. At location {200, 500}, a 100 by 40 view
            // is placed at (150, 460).
            window.showAtLocation(root, Gravity.TOP | Gravity.START, location[0] - view.getMeasuredWidth() / 2,
                    location[1] - view.getMeasuredHeight());
            // A duration of zero or less keeps the tip up until it is dismissed.
            if (duration > 0) {
                handler.postDelayed(dismissLater, duration);
            }
        }
        return this;
    }

    public void dismissNow() {
        handler.removeCallbacks(dismissLater);
        window.dismiss();
    }

    /** Fades the tip out first when asked to animate and a fade is set. */
    public void dismiss(boolean animate) {
        handler.removeCallbacks(dismissLater);
        if (animate && fadeMillis > 0 && view != null && window.isShowing()) {
            AlphaAnimation fade = new AlphaAnimation(fadeFrom, fadeTo);
            fade.setDuration(fadeMillis);
            view.startAnimation(fade);
            // The window closes when the fade ends, after the same delay.
            handler.postDelayed(dismissWindow, fadeMillis);
        } else {
            window.dismiss();
        }
    }
}
