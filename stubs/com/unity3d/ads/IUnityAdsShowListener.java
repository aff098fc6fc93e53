// Stand-in for Unity Ads' show listener: only the type that UnityAds.show takes.
package com.unity3d.ads;

public interface IUnityAdsShowListener {
}
