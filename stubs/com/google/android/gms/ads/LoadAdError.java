// Stand-in for AdMob's LoadAdError: no ad server is reached here; the error every load answers with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
