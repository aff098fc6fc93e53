/*
 * Shows the app's start screen, starts several ad SDKs and tries to load three interstitial ads in
 * the background, then opens one of three dialogs chosen from two stored flags. The load callbacks
 * fill the three InterstitialAd fields and the unityReady flag, and each callback runs whenever
 * its load finishes. The ads() method reads those fields later to show at most one ad, and both
 * the dialog buttons and the "more" button call it. The activity only reads and writes its
 * SharedPreferences flags inside onCreate, so they decide which dialog appears at each launch.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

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

public class MainActivity extends Activity {
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAd2;
    private InterstitialAd mInterstitialAd3;
    /**
     * These fields hold the activity itself, so anonymous listeners can reach it; inside a
     * listener, "this" would mean the listener.
     */
    private Context context = this;
	Activity activity = this;
	private SharedPreferences prefs;

    private ImageView btn_start;
    private ImageView btn_stories;
    private ImageView btn_settings;
    private ImageView btn_more;
    
    public static final String startappID = "YOUR_STARTAPP_APP_ID";
    public static final String flurryID = "YOUR_FLURRY_API_KEY";
    public static final String admobAdsID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static final String admobAdsID3Dollars = "YOUR_ADMOB_INTERSTITIAL_ID_3";
    public static final String admobAdsID5Dollars = "YOUR_ADMOB_INTERSTITIAL_ID_5";
	public static final String policy = "https://privacy.example/policy";

    // Ads are only shown after this point in time (epoch millis)
    public static final long show = 1697094000000L;
	/**
	 * Shows at most one ad, trying sources in a fixed order: the AdMob ad loaded with
	 * admobAdsID5Dollars, then the one loaded with admobAdsID3Dollars, then Unity, then the one
	 * loaded with admobAdsID, and StartApp last. Loads are asynchronous, so if the user taps a
	 * dialog button before any callback has fired, all three references are null and unityReady is
	 * false, and the call ends at StartAppAd.showAd.
	 */
	private void ads()
	{
		// The comparison is strict, so if the clock equals show exactly, nothing is shown; before
		// that moment the method returns without showing anything.
		if (System.currentTimeMillis() > show)
		{
			if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
			}
			else if (mInterstitialAd2 != null) {
                mInterstitialAd2.show(activity);
			}
			else if (unityReady) {
				UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
			}
			else if (mInterstitialAd3 != null) {
                mInterstitialAd3.show(activity);
			}
			else StartAppAd.showAd(activity);
		}
	}

    public static final String unityAdsID = "YOUR_UNITY_GAME_ID";
    /**
     * Set to true only by the Unity load callback, and nothing in this class sets it back to
     * false.
     */
    boolean unityReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

		StartAppSDK.setUserConsent (this, 
		        "pas", 
		        System.currentTimeMillis(), 
		        true);

        // The Unity interstitial is only loaded after initialization succeeds; if initialization
        // or loading fails, unityReady stays false and ads() skips Unity.
        UnityAds.initialize(getApplicationContext(), unityAdsID, false, new IUnityAdsInitializationListener() {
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

        // Sets up Flurry analytics with logging turned on and with uncaught exceptions captured.
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, flurryID);

        // The three loads below start right away without waiting for an initialization callback,
        // and each one fills its own field independently.
        MobileAds.initialize(this, null);

        InterstitialAd.load(this,admobAdsID5Dollars, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Storing the ad here is what makes the first branch of ads() eligible; the
                // content callback below clears it again.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });

        InterstitialAd.load(this,admobAdsID3Dollars, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Same pattern as the first slot, for the ad that ads() tries second.
                mInterstitialAd2 = interstitialAd;
                mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd2 = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd2 = null;
            }
        });

        InterstitialAd.load(this,admobAdsID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Same pattern, for the AdMob ad that ads() tries only after Unity.
                mInterstitialAd3 = interstitialAd;
                mInterstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd3 = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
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
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd3 = null;
            }
        });

        btn_start = findViewById(R.id.btn_start);
        btn_stories = findViewById(R.id.btn_stories);
        btn_settings = findViewById(R.id.btn_settings);
        btn_more = findViewById(R.id.btn_more);

        // The "more" button shows an ad; the other three buttons start other activities.
        btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 ads();
			}
		});
        btn_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			}
		});
        btn_stories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			}
		});
        btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 startActivity(new Intent(getApplicationContext(), CalibrationActivity.class));
			}
		});
        
		// "first" defaults to true and "rated" defaults to false, so a fresh install takes the
		// first branch. As a trace: on launch one the disclosure dialog appears. On launch two
		// "first" is false and "rated" is false, so the rating request appears. After the user
		// taps Yes there, every later launch takes the final branch, which shows the disclosure
		// dialog again.
		prefs = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		if (prefs.getBoolean("first", true))
		{
			 // The dialog offers no negative button, and its positive button only calls ads().
			 new AlertDialog.Builder(context)
			    .setTitle("Prominent Disclosure")
			    .setMessage("Welcome to our app!\n\n"+getString(R.string.app_name)+" needs permission to access camera and to show you the preview on the screen. If you agree please click button below and give permissions to our app. If not please shut down our app. You can read privacy policy here: "+policy)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	ads();
			        }
			    })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .show();
		}
		else if (!prefs.getBoolean("rated", false))
		{
			 // Both buttons lead to ads(): No calls it directly, and Yes calls it only when
			 // opening the store fails.
			 new AlertDialog.Builder(context)
			    .setTitle("Request")
			    .setMessage("If you can help us please rate our app on Google Play")
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	ads();
			        }
			    })
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	try
			        	{
			        		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			        		// The intent is started through the context field rather than the
			        		// activity's own method; NEW_TASK opens the store app in its own task.
			        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        		// The market: scheme is handled by the store app, and the package name
			        		// picks this app's listing there.
			        		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			        		context.startActivity(intent);
			        	}
			        	catch (Exception e)
			        	{
			        		// This catch is reached when starting the intent throws, for example
			        		// when no installed app handles market: links; the user then gets an
			        		// ad instead.
			        		ads();
			        	}
			    		// This runs after the try block whether or not the store opened, so one
			    		// tap on Yes stops the rating request for good.
			    		SharedPreferences.Editor editor = prefs.edit();
			    		editor.putBoolean("rated", true);
			    		// commit writes synchronously on the main thread and returns a result that
			    		// is ignored here.
			    		editor.commit();
			        }
			    })
			    .show();
		}
		else 
		{
			 // When "first" is false and "rated" is true, this shows the same disclosure dialog as
			 // on the first launch.
			 new AlertDialog.Builder(context)
			    .setTitle("Prominent Disclosure")
			    .setMessage("Welcome to our app!\n\n"+getString(R.string.app_name)+" needs permission to access camera and to show you the preview on the screen. If you agree please click button below and give permissions to our app. If not please shut down our app. You can read privacy policy here: "+policy)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	ads();
			        }
			    })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .show();
		}
		// This runs on every launch right after a dialog has been shown, without waiting for a
		// button tap. So even if the first disclosure is dismissed without a tap, the next launch
		// moves on to the rating request.
		prefs.edit().putBoolean("first", false).commit();
    }
}
