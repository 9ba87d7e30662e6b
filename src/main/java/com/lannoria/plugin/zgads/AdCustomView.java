/*
 * Places one ad view over the activity's content layout at the given margins and later takes it
 * off; both steps run on the main thread, since views may only be changed there.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * One ad view on the activity's screen, placed by a rect {x, y, width, height} in pixels.
 */
public class AdCustomView {

    private View mView = null;

    public void addView(final Activity activity, final View view, final JSONObject rect) {
        // mView is set before the post, so a removeView called right after this still finds this
        // view.
        mView = view;
        AdUtils.runOnMainThread(() -> {
            // A rect without width or height wraps the view's content; a missing x or y gives a
            // margin of 0.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    rect.optInt("width", ViewGroup.LayoutParams.WRAP_CONTENT),
                    rect.optInt("height", ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = rect.optInt("x");
            params.topMargin = rect.optInt("y");
            // The content view is a FrameLayout, which is why FrameLayout params and their margins
            // position the ad.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, params);
        });
    }

    /** Takes the view off the screen, if it is still on it. */
    void removeView() {
        final View view = mView;
        mView = null;
        AdUtils.runOnMainThread(() -> {
            // The parent check covers a view that was never attached or was already removed, so
            // repeated calls do nothing.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }
}
