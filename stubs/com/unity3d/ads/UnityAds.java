// Stand-in for Unity Ads: no ad server is reached here, so initialising and loading fail as they
// do offline, and no ad is ever ready to show.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { NO_FILL }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "no ad server");
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad server");
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
    }
}
