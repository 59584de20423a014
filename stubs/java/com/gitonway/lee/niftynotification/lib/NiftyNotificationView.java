/* Stand-in for NiftyNotification's NiftyNotificationView (not served by any registry): inflates the
 * given layout as a banner (tag "niftynotification") on top of the activity's content, puts the
 * text into its first TextView, and removes it after display + anim duration. */
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class NiftyNotificationView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final CharSequence text;
    private final int layoutResId;
    private final Configuration config;

    private NiftyNotificationView(Activity activity, CharSequence text, int layoutResId,
                                  Configuration config) {
        this.activity = activity;
        this.text = text;
        this.layoutResId = layoutResId;
        this.config = config;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effect,
                                              int layoutResId, Configuration config) {
        // The effect argument is ignored here, whereas the library animates the banner by the
        // chosen effect.
        return new NiftyNotificationView(activity, text, layoutResId, config);
    }

    /** Shows the banner; slideIn, the only effect, slides it down from above the top edge. */
    public void show() {
        final FrameLayout content = activity.findViewById(android.R.id.content);
        // The stub inflates layoutResId as the banner itself; in the library this id names a
        // ViewGroup in the activity's layout that the banner is shown in.
        final View view = LayoutInflater.from(activity).inflate(layoutResId, content, false);
        int padding = dp(config.textPadding);
        TextView textView = first(view, TextView.class);
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(config.textColor);
            textView.setMaxLines(config.textLines);
            textView.setGravity(config.textGravity);
            textView.setPadding(padding, padding, padding, padding);
        }
        ImageView icon = first(view, ImageView.class);
        if (icon != null) {
            icon.setBackgroundColor(config.iconBackgroundColor);
        }
        view.setBackgroundColor(config.backgroundColor);
        view.setTag("niftynotification");
        int height = dp(config.viewHeight);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));

        TranslateAnimation slide = new TranslateAnimation(0, 0, -height, 0);
        slide.setDuration(config.animDuration);
        view.startAnimation(slide);
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
                content.removeView(view);
            }
        }, config.displayDuration + config.animDuration);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics()));
    }

    /** Depth-first search for the first view of the given type (the root included). */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
