// Stand-in for AdMob's OnInitializationCompleteListener: no ad server is reached here; only the type that MobileAds.initialize takes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
}
