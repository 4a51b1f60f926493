// Stand-in for the ad service's activity, which can't be had here. The editor overrides these
// callbacks; with no ad service they are never called.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void onCMSReady(boolean succes) {
    }

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void stickeezAvaiableForActionID(String actionId) {
    }
}
