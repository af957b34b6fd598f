// Stand-in for material's Snackbar: a text bar added at the bottom of the screen's content and
// removed after the duration (LENGTH_SHORT, LENGTH_LONG, else milliseconds).
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView bar;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        parent = view.getRootView().findViewById(android.R.id.content);
        bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (16 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public Snackbar setTextMaxLines(int maxLines) {
        bar.setMaxLines(maxLines);
        return this;
    }

    /**
     * Each call adds its own bar at once, so bars shown together overlap, while material queues
     * them and shows one at a time.
     */
    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        int ms = duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration;
        new Handler(Looper.getMainLooper()).postDelayed(() -> parent.removeView(bar), ms);
    }
}
