// Stand-in for Unity Ads' show options: no option is set.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
