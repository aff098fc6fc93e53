// Stand-in for the StartApp SDK: no ad server is reached here, so showAd shows nothing and logs
// one line, so that a run can see the ad chain reached its end.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd: no ad server, nothing shown");
    }
}
