// Stand-in for the ad service's entry point, which can't be had here. No ad is ever ready, so
// nothing is shown.
package com.kovacnicaCmsLibrary;

import android.content.Context;
import android.view.ViewGroup;

public class CMSMain {

    public static boolean isADreadyForActionID(Context context, String actionId) {
        return false;
    }

    public static void showInterstitialForActionID(Context context, String actionId) {
    }

    public static void showStickeeForActionID(Context context, String actionId) {
    }

    public static ViewGroup bannerViewForActionID(Context context, String actionId) {
        return null;
    }
}
