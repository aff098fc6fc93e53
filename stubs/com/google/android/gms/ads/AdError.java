// Stand-in for AdMob's AdError: no ad server is reached here; only the type the callbacks name.
package com.google.android.gms.ads;

public class AdError {
}
