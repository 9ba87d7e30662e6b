// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): the stand-in's own workings; not the vendor's code.
package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * A load answers on the main looper LOAD_MS later: filled, or failed for a blank placement id.
 * A shown full-screen ad is a view over the activity (tag AD_TAG): clicking it clicks the ad, its
 * close button (tag CLOSE_TAG) closes it. Every ad is filled by network 1 at an eCPM of 1.5.
 */
public final class ATStandIn {
    public static final long LOAD_MS = 500;
    public static final String AD_TAG = "anythink_ad";
    public static final String CLOSE_TAG = "anythink_close";

    private ATStandIn() {
    }

    public static void load(String placementId, Runnable onLoaded, Consumer<AdError> onFailed) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                onFailed.accept(new AdError("no fill: blank placement id"));
            } else {
                onLoaded.run();
            }
        }, LOAD_MS);
    }

    public static ATAdInfo adInfo(String placementId) {
        // Every ad here gets the same fixed eCPM and network id; in the SDK, ATAdInfo carries what
        // the filling network reported.
        return new ATAdInfo(1.5, 1, "source_" + placementId);
    }

    /** Adds a close button to the ad view; it takes the ad off the screen, then runs onClose. */
    public static void addCloseButton(ViewGroup ad, Runnable onClose) {
        TextView close = new TextView(ad.getContext());
        close.setText("X");
        close.setTag(CLOSE_TAG);
        close.setOnClickListener(v -> {
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            onClose.run();
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Puts a full-screen ad over the activity's content. */
    public static void showFullScreen(Activity activity, Runnable onClick, Runnable onClose) {
        FrameLayout ad = new FrameLayout(activity);
        ad.setTag(AD_TAG);
        ad.setOnClickListener(v -> onClick.run());
        addCloseButton(ad, onClose);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
