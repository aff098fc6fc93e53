/*
 * Shows a timed "calibrating sensors" animation that counts three labels, a title and a progress
 * bar up to 100%, then opens GhostActivity once the camera permission is held, while loading and
 * showing full-screen ads from several networks along the way. onCreate sets up the window, starts
 * the analytics and ad SDKs, begins three AdMob interstitial loads and a Unity load whose
 * callbacks fill the ad fields, and wires the button and two switches. The button works through
 * three states held in calibrating and finishedCalibration: start the run, wait while it runs,
 * then open the next screen. ads() and onBackPressed read the same ad fields and use the first
 * source that is ready.
 */
package us.evrovio.barguys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class CalibrationActivity extends Activity {
    /**
     * AdMob interstitial slots. Each is set by its own load callback in onCreate and set back to
     * null when its ad is dismissed, fails to show or fails to load. A non-null value therefore
     * means an ad is ready to be shown once.
     */
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAd mInterstitialAd2 = null;
    private InterstitialAd mInterstitialAd3 = null;

    private Context context = this;
    /**
     * Read only when the first title text is built in onCreate, where it is 0.
     */
    private int current_progress = 0;
    /**
     * calibrating is true while the tick chain runs, and finishedCalibration turns true on the
     * last tick; together they decide what a button tap does.
     */
    private boolean calibrating = false;
    private boolean finishedCalibration = false;
    Activity activity = this;

    private Switch chat;
    private Switch extra;
    /**
     * Set by the Unity load callback; ads() and onBackPressed check it to decide whether Unity
     * gets its turn after both of the first two AdMob slots are empty.
     */
    boolean unityReady = false;
    private SharedPreferences prefs;
    /**
     * Makes only the first back press after the ad time try an ad. It is set even when no ad was
     * ready, so every later press leaves the screen.
     */
    boolean triedonce = false;
    private TextView titleText;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView t5;
    private TextView t6;
    private TextView t7;

    // Ads are only shown after a fixed point in time
    private void ads() {
        // Sources are tried in a fixed order: first AdMob slot, second AdMob slot, Unity, third
        // AdMob slot, then StartApp as the last resort, so each call asks for at most one ad.
        if (System.currentTimeMillis() > MainActivity.show) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
            } else if (mInterstitialAd2 != null) {
                mInterstitialAd2.show(activity);
            } else if (unityReady) {
                UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
            } else if (mInterstitialAd3 != null) {
                mInterstitialAd3.show(activity);
            } else {
                StartAppAd.showAd(activity);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Unlike ads(), this has no StartApp fallback, so if no interstitial is ready the first
        // press leaves at once. When an ad is shown the activity stays open and the next press
        // reaches super.onBackPressed().
        if (System.currentTimeMillis() > MainActivity.show) {
            if (!triedonce) {
                triedonce = true;
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(activity);
                } else if (mInterstitialAd2 != null) {
                    mInterstitialAd2.show(activity);
                } else if (unityReady) {
                    UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
                } else if (mInterstitialAd3 != null) {
                    mInterstitialAd3.show(activity);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Screen opened by openNextActivity and by a granted permission result.
     */
    private Class nextActivity = GhostActivity.class;
    public void openNextActivity(){
        // Before API 23 permissions are granted at install time, so the screen opens directly;
        // from API 23 on, the camera permission must be granted at run time first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String [] PERMISSIONS = {Manifest.permission.CAMERA};
            int REQUEST_CODE = 1;

            if (!hasPermissions(context, PERMISSIONS)) {
                // The answer arrives in onRequestPermissionsResult, which only proceeds for
                // request code 1, so these two values must stay in step.
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else {
                startActivity(new Intent(getApplicationContext(), nextActivity));
            }
        } else {
            startActivity(new Intent(getApplicationContext(), nextActivity));
        }
    }
    /**
     * Returns false at the first permission that is not granted. It returns true below API 23,
     * when context or permissions is null, and for an empty array, since the loop then never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // This checks the current grant state; empty results mean the request was cancelled. On
        // denial the user stays on this screen with an ad shown and can tap again to be asked again.
        if (requestCode==1 && grantResults.length > 0 && hasPermissions(context, permissions)) {
            startActivity(new Intent(getApplicationContext(), nextActivity));
        } else {
            ads();
        }
    }

    private ImageView btn_calibrate;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws. The
        // fullscreen and keep-screen-on flags keep the display lit through the timed run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pmpntssdbusmao);
        StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), true);
        // Unity loading starts only after initialization completes. A failure in either step
        // leaves unityReady false, so ads() skips Unity and moves on to the third AdMob slot.
        UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String s) {
                        unityReady = true;
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {

                    }
                });
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

            }
        });
        // Starts Flurry analytics with logging on and uncaught exceptions reported.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true).build(this, "YOUR_FLURRY_API_KEY");
        // The three interstitial loads run at once and can finish in any order. Each callback
        // writes only its own field, so the order in which they finish does not matter to ads().
        MobileAds.initialize(this, null);
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_1", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // The slot is cleared after a dismissal or a show failure because an AdMob
                    // interstitial can be shown only once. The next ads() call then falls through
                    // to the next source.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            // Called when ad fails to show.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError e) {
                    mInterstitialAd = null;
                }
            });
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_2", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd2 = interstitialAd;
                    mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            mInterstitialAd2 = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            // Called when ad fails to show.
                            mInterstitialAd2 = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError e) {
                    mInterstitialAd2 = null;
                }
            });
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID_3", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd3 = interstitialAd;
                    mInterstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            mInterstitialAd3 = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            // Called when ad fails to show.
                            mInterstitialAd3 = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError e) {
                    mInterstitialAd3 = null;
                }
            });
        // The preferences file is named after the package and holds the two switch states under
        // the keys "extra" and "chat".
        prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);

        btn_calibrate = findViewById(R.id.pgkhnseehniiutfn);
        // A tap is routed by the two flags. While calibrating, a dialog appears and its OK button
        // triggers an ad. Before the first run, the tap starts the ticks. After the run, it opens
        // the next screen.
        btn_calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                if(calibrating){
                    new AlertDialog.Builder(context)
                            .setTitle("Calibrating")
                            .setMessage("Please wait while the calibration is finished")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ads();
                                }})
                            .show();
                }else{
                    // calibrationProgress is never reset, so once finishedCalibration is true it
                    // stays true for the life of this activity.
                    if(!finishedCalibration){
                        // The flag is set before the first tick so that a second tap shows the
                        // wait dialog. Otherwise it would start a parallel callback chain that
                        // also increments calibrationProgress.
                        calibrating = true;
                        advanceCalibration();
                    }else{
                        // Reached only after the last tick; it may show the camera permission
                        // prompt instead of opening the screen.
                        openNextActivity();

                    }

                }
            }
        });
        // The asset font is applied to every label and to both switches.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "easdesgfvs.ttf");
        titleText = findViewById(R.id.dlknspfsgknrmixqohu);
        titleText.setTypeface(font);
        t2 = findViewById(R.id.crxnkjh);
        t2.setTypeface(font);
        t3 = findViewById(R.id.tupgtdlmlmythmqzu);
        t3.setTypeface(font);
        t4 = findViewById(R.id.shbqzlgiknrasfilsffgcyjor);
        t4.setTypeface(font);
        t5 = findViewById(R.id.dlalkjoojbioo);
        t5.setTypeface(font);
        t6 = findViewById(R.id.buuqvlejxupzpmgfciggxv);
        t6.setTypeface(font);
        t7 = findViewById(R.id.pdrle);
        t7.setTypeface(font);
        // current_progress is 0 here, so the title reads "CALIBRATING SENSORS [ 0% ]" until the
        // first tick, 130 ms after the tap.
        titleText.setText("CALIBRATING SENSORS [ "+current_progress+"% ]");

        progress_overall = findViewById(R.id.feulzbdvxdeejozvuicxbon);
        // The maximum of 50 matches calibrationProgress's range, so the bar is full exactly when
        // calibrationProgress reaches 50, while the text shows the doubled percentage.
        progress_overall.setMax(50);
        extra = findViewById(R.id.tsasxdac);
        extra.setTypeface(font);
        // Restores the saved state, with off as the default. setChecked runs before the listener
        // is attached, so restoring neither writes back nor triggers an ad.
        extra.setChecked(prefs.getBoolean("extra", false));
        extra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // commit() writes synchronously on the UI thread. Every toggle, on or off, also
                // calls ads().
                prefs.edit().putBoolean("extra", isChecked).commit();
                ads();
            }
        });

        chat = findViewById(R.id.vhkzoyjk);
        chat.setTypeface(font);
        chat.setChecked(prefs.getBoolean("chat", false));
        // Same pattern as the extra switch, stored under the "chat" key.
        chat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean("chat", isChecked).commit();
            ads();
        });

    }
    private ProgressBar progress_overall;

    /**
     * Ticks completed so far. It starts at 0 and reaches 51 after the last tick.
     */
    private int calibrationProgress;
    // Advances the calibration display every 130 ms until the progress reaches 50
    private void advanceCalibration() {
        // The Handler is created on the UI thread, either from the button tap or from an earlier
        // tick, so the runnable may update views. Each tick posts the next one after 130 ms. The
        // 51 ticks therefore take about 51 × 130 = 6630 ms, roughly 6.6 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // calibrationProgress runs from 0 to 50 inclusive, which makes 51 ticks. The labels
                // show twice its value, so 25 shows "50%" and 50 shows "100%". Once it passes 50, no
                // further tick is posted and the chain ends.
                if(calibrationProgress <= 50) {
                    // All three labels and the title show twice the tick count. At tick 13, for
                    // example, they show "26%".
                    t3.setText((calibrationProgress * 2) + "%");
                    t5.setText((calibrationProgress * 2) + "%");
                    t7.setText((calibrationProgress * 2) + "%");

                    // The bar uses the raw value against its maximum of 50, so at tick 13 it is
                    // 13/50 full, which matches the 26% text.
                    progress_overall.setProgress(calibrationProgress);
                    titleText.setText("CALIBRATING SENSORS [ " + (calibrationProgress*2) + "% ]");
                    // On the last tick, "OK" overwrites the "100%" written just above. Clearing
                    // calibrating and setting finishedCalibration makes the next button tap go to
                    // openNextActivity() instead of starting another run.
                    if(calibrationProgress == 50){
                        t3.setText("OK");
                        t5.setText("OK");
                        t7.setText("OK");

                        calibrating = false;
                        finishedCalibration = true;
                        // Swaps the button image so the user can see that the next tap moves on.
                        btn_calibrate.setImageResource(R.drawable.bgzrirlnqqrtu);
                        titleText.setText("SENSORS CALIBRATED!");
                    }
                    // The increment and repost run on every tick, including the last one. The
                    // follow-up tick after it finds 51 and does nothing.
                    calibrationProgress++;
                    advanceCalibration();
                }
            }
        }, 130);
    }
}
