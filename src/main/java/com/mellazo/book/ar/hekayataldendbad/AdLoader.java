package com.mellazo.book.ar.hekayataldendbad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellazo.book.ar.hekayataldendbad.ads.AdPlacement;

/**
 * Stand-in for the ad service, which is not part of this app: it shows a plain placeholder banner
 * where an ad would be, and no ad is fetched.
 */
public final class AdLoader {

    /**
     * The screen in front, set by AndromoActivity while it is resumed.
     */
    static AndromoActivity screenInFront;

    private AdLoader() {
    }

    /**
     * Puts one placeholder banner in the layout, in place of what was there.
     */
    public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 213, 79));
        // At least 50 dp high, turned into pixels: at density 2.0 that is 100 px, at 3.0 it is 150
        // px.
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));

        // Clearing first keeps exactly one banner in the layout, however often a screen loads its
        // ads again. The screens test counts one child.
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes the screen in front load its ads again.
     */
    public static void refresh() {
        // Null while no screen is resumed, so a refresh then does nothing.
        if (screenInFront != null) {
            screenInFront.onDelayedAdLoad();
        }
    }
}
