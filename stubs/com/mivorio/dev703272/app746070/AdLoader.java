// Stand-in for the ad network's loader, which this build does not have: it places no ad and
// hides the empty ad layout.
package com.mivorio.dev703272.app746070;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev703272.app746070.ads.AdPlacement;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null)
            adLayout.setVisibility(View.GONE);
    }
}
