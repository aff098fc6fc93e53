// Stand-in for the StartApp SDK: no ad server is reached here; consent is not sent anywhere.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
