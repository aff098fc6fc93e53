/*
 * Runs a timed ghost-encounter scene. While the activity is in the foreground, a worker thread
 * posts a tick to the UI thread every `speed` milliseconds, and the `tick` count drives a fixed
 * script: the title hides, vibration quickens, `GhostCameraView` gets three stage calls, a sound
 * plays, particles burst and a chat prompt may appear. onCreate sets up the window, preferences,
 * looping background audio, a slow background particle system and several interstitial ad sources.
 * onResume starts the ticker and onPause stops it, and `tick` survives between them, so the script
 * resumes where it stopped. Ads go through one fallback chain, gated on the time in
 * `MainActivity.show`, from the dialog's No button and from the first back press.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

    /**
     * Keeps all scene state in fields shared by the lifecycle methods, the ticker and the ad
     * callbacks; `tick` and the views are changed only in code that runs on the UI thread, while
     * `running` and `speed` are also read by the worker.
     */
    public class GhostActivity extends Activity {
	    private ParticleSystem particleSystem;
        /**
         * Three AdMob interstitial slots, filled by the loads in onCreate and tried in the order
         * 1, 2, 3; a slot goes back to null once its ad is dismissed or fails to show, so later
         * calls fall through to the next source.
         */
        private InterstitialAd mInterstitialAd;
        private InterstitialAd mInterstitialAd2;   
	    private InterstitialAd mInterstitialAd3;  
	        private Thread thread;
	        /**
	         * mPlayer loops the background sound and exists only when background_sounds is on
	         * (default true); mGhostPlayer holds the ghost sound started at tick 24 and is
	         * released on pause.
	         */
	        private MediaPlayer mPlayer;
	        private MediaPlayer mGhostPlayer;

			private Vibrator vibrator;
			
			/**
			 * Patterns are {delay, on, off} in ms, each played with repeat index 0 so it loops
			 * until cancel(); going from 500/500 to 300/300 to 100/100 raises the pulse rate from
			 * one to about 1.7 to five per second.
			 */
			private long[] pattern1 = { 0, 500, 500 };
			private long[] pattern2 = { 0, 300, 300 };
			private long[] pattern3 = { 0, 100, 100 };
	        
	        /**
	         * Loop flag for the ticker worker: cleared in onPause, set again in onResume.
	         */
	        private boolean running = true;
	        /**
	         * Script step, counting one per posted tick; 0 means the script has not started or has
	         * just been restarted.
	         */
	        private int tick = 0;
	        /**
	         * Milliseconds between ticks, 1000 by default and 700 with extra. At 1000 the script
	         * reaches tick 30 after about 30 s; at 700 the skip at tick 1 means post n gives tick
	         * n+3, so tick 30 comes on post 27, about 18.9 s in.
	         */
	        int speed = 1000;
	        private GhostCameraView ghostPreview;
	 TextView titleText;
                   private Context context;
	           
	           /**
	            * Frees the looping background player; when it was never created, the failing call
	            * lands in the empty catch.
	            */
	           @Override
	           protected void onDestroy() {
	        	   try { 
          	             mPlayer.stop(); 
          	             mPlayer.release();
	        	      } catch (Exception e) {}
	           super.onDestroy();
	           }
			   
                   private SharedPreferences prefs;

                   
	           /**
	            * Outer activity passed to every ad show call, including calls made from the dialog
	            * listener.
	            */
	           Activity activity = this;
	           /**
	            * Set only by a successful Unity load and never cleared here, so once true Unity is
	            * picked ahead of slot 3 on every later call.
	            */
	           boolean unityReady = false;

          /**
           * Shows at most one interstitial, and only once the current time in milliseconds is past
           * MainActivity.show; the first available source wins: slot 1, slot 2, Unity's
           * Interstitial_Android placement when loaded, slot 3, and finally StartAppAd.showAd,
           * which needs no ready flag here. Before that time it does nothing.
           */
          private void ads(){
    	      if(System.currentTimeMillis()>MainActivity.show){

        
                                                if (mInterstitialAd != null) {
                                                mInterstitialAd.show(activity);
                                                         }else{
													if (mInterstitialAd2 != null) {
                                                                mInterstitialAd2.show(activity);
                                                                        }else{
																			
				if(unityReady){
					
					UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
				}else{
					if (mInterstitialAd3 != null) {
                                                                mInterstitialAd3.show(activity);
                                                                        }else{
            StartAppAd.showAd(activity);
																		}
				}
                                                                        }
															}  
        
         
	}}
/**
 * Set by the first back press that passes the time gate, so at most one back press is turned into
 * an ad attempt.
 */
boolean triedonce = false;
/**
 * Before the gate time, or after one attempt, back leaves at once. On the first gated press it
 * walks the same chain as ads() without StartApp: if an ad is shown the activity stays and the
 * next press leaves; if none is ready it leaves now.
 */
@Override
  public void onBackPressed() {

    	      if(System.currentTimeMillis()>MainActivity.show){
        if(!triedonce){
		triedonce = true;

        
                                                if (mInterstitialAd != null) {
                                                mInterstitialAd.show(activity);
                                                         }else{
															if (mInterstitialAd2 != null) {
                                                                mInterstitialAd2.show(activity);
                                                                        }else{
																			
				if(unityReady){
					UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
				}else{
																				if (mInterstitialAd3 != null) {
                                                                mInterstitialAd3.show(activity);
                                                                        }else{
																			super.onBackPressed();
																				}
																			}
																			}}
        
         
	}else{
		super.onBackPressed();
	}}else{super.onBackPressed();}}
            
	        @Override
	        protected void onCreate(Bundle savedInstanceState) {
	                super.onCreate(savedInstanceState);
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
	                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                // Keeps the display from dimming while the timed script runs with no user
	                // input.
	                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // `burstParticles` casts it to an Activity.
                        context = this;

	                // Preferences file named after the package; the keys read in this class are
	                // extra, background_sounds, max_volume and chat.
	                prefs = getSharedPreferences(
	                        getPackageName(), MODE_PRIVATE);
	                
					
					// The "extra" preference shortens both the tick interval and the script.
					// `startTicker` checks for exactly 700 to skip ticks 2–4.
					if(prefs.getBoolean("extra", false))
						{speed = 700;}
					



	         


	                setContentView(R.layout.activity_ghost);
					

				// Records ad consent as given (true), stamped with the current time, before any
				// StartApp ad can be requested.
				StartAppSDK.setUserConsent (this, 
                           "pas", 
                           System.currentTimeMillis(),
                            true); 
                            


							// Unity Ads starts with test mode off; the placement is loaded only
							// after initialization completes, and only a successful load sets
							// unityReady, so either failure leaves Unity skipped in the chain.
							UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
    @Override
    public void onInitializationComplete() {
		UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				unityReady = true;
			}

			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			}
		}
	);
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)  {
    }
});



// Starts Flurry analytics with logging on and uncaught exceptions captured.
new FlurryAgent.Builder()
 .withLogEnabled(true)
 .withCaptureUncaughtExceptions(true)
 .build(this, "YOUR_FLURRY_API_KEY");


 // No completion listener is given, so the three loads below start without waiting for
 // initialization.
 MobileAds.initialize(this, null);

 
         // Each of the three loads follows one pattern: a loaded ad goes into its slot with a
         // callback that empties the slot on dismiss or show failure, and a failed load leaves the
         // slot null.
         InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_ID_1", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
 
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            mInterstitialAd = interstitialAd;
                     mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Emptying the slot keeps a spent ad from being shown again.
                        mInterstitialAd = null;
                    }
                    
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        
                    }
                });
   
        }
 
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            mInterstitialAd = null;
      }});
 
         InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_ID_2", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
 
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            mInterstitialAd2 = interstitialAd;
                     mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd2 = null;
                    }
                    
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd2 = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        
                    }
                });
   
        }
 
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            mInterstitialAd2 = null;
      }});
 
         InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_ID_3", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
 
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            mInterstitialAd3 = interstitialAd;
                     mInterstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd3 = null;
                    }
                    
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd3 = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        
                    }
                });
   
        }
 
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            mInterstitialAd3 = null;
      }});




                                            // Glide loads the drawable into the background view
                                            // off the main thread.
                                            ImageView iv = findViewById(R.id.background_image);
                                            Glide.with(context).load(R.drawable.source).into(iv);

                        
                                            // Loads a font from the app's assets for the title
                                            // text.
                                            Typeface type = Typeface.createFromAsset(getApplicationContext()
                                                    .getAssets(), "easdesgfvs.ttf");

                                            titleText = findViewById(R.id.title_text);
                                            titleText.setTypeface(type);
	                   ghostPreview = findViewById(R.id.ghost_preview);
	                // Start errors are swallowed, so a failed player only leaves the scene silent.
	                if (prefs.getBoolean("background_sounds", true)) {
	                    mPlayer = MediaPlayer.create(GhostActivity.this, R.raw.background_sound);
	                        try {
	                        mPlayer.setLooping(true);
	                        mPlayer.start();
	                        } catch (Exception e) {}
	                }
	               
                        vibrator = (Vibrator) this
                                .getSystemService(VIBRATOR_SERVICE);
               
	                // On older releases particleSystem stays null, which also turns burstParticles
	                // into a no-op.
	                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	                        // Up to 120 particles, each living 29.5 s, emitted 4 per second from
	                        // (-5000, -5000) with a rightward and upward drift; each fades in over
	                        // 300 ms, then fades to alpha 20 by 12 s while growing from scale 0.04
	                        // to 1.2 by 13 s.
	                        particleSystem = new ParticleSystem(this, 120, R.drawable.particle, 29500L);
	                        particleSystem.setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f)
	                            .setAcceleration(0.00000030f, 30)
	                            .setInitialRotationRange(0, 360)
	                            .addModifier(new AlphaModifier(0, 255, 0, 300))
	                            .addModifier(new AlphaModifier(255, 20, 300, 12000))
	                            .addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000))
	                            .emit(-5000, -5000, 4);
	                        }
	        }
        /**
         * Starts a new worker and keeps it in `thread` so onPause can interrupt it; the Handler is
         * created on the calling thread, the UI thread when called from onResume, and that is
         * where every tick runs.
         */
        private void startTicker() {
    		final Handler mHandler = new Handler();
    		thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                            // Worker loop: sleeps `speed` ms, then posts one tick to the UI
                            // thread, so every change to views, vibrator and players runs on the
                            // main thread. An interrupt ends the loop at its sleep, so a worker
                            // stopped by `onPause` never runs beside the next one.
                            while (running) {
                            	try {
    							Thread.sleep(speed);
                            	// Each tick advances the ghost sequence by one step on the UI thread
                            	mHandler.post(new Runnable() {

    								@Override
    								public void run() {
    									 tick++;
    		                                if (tick == 1) {
    		                                 if(speed == 700)
    							 {tick=tick+3;}
    		                                } else if (tick == 6) {
    		                                    // At the default speed the title disappears about 6
    		                                    // s in.
    		                                    titleText.setVisibility(View.INVISIBLE);
    		                                } else if (tick == 13) {
    		                                	try {
    											// Pulsing starts at tick 13; each later pattern
    											// cancels the running loop first, since a repeating
    											// pattern runs until cancel.
    											vibrator.vibrate(pattern1, 0);
    										} catch (Exception e) {
    										}
    		                                } else if (tick == 16) {
    		                                	try {
    											vibrator.cancel();
    											vibrator.vibrate(pattern2, 0);
    										} catch (Exception e) {
    										}
    		                                } else if (tick == 22) {
    		                                    try {
    										    vibrator.cancel();
    							            	vibrator.vibrate(pattern3, 0);
    										} catch (Exception e) {
    										}
    		                                    // `ghostPreview` is set from the layout, so it is
    		                                    // null-checked before each stage call.
    		                                    if (ghostPreview != null) {
    		                                        // Stage 1 comes at tick 22, stage 2 at tick 25 and
    		                                        // stage 3 at tick 30.
    		                                        ghostPreview.playTheGame(1);
    		                                    }
    		                                   	} else if (tick == 24) {
    		                                   		// With max_volume on, the music stream is set to its
    		                                   		// maximum just before the ghost sound; flag 0 shows
    		                                   		// no volume panel.
    		                                   		if(prefs.getBoolean("max_volume", false)){
														try { 
														AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
														audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 
														} catch (Exception e) {}
													}
    		                                    	burstParticles();	                                       	
    												// A new player is created on every pass through tick
    												// 24; the one before it is released first.
    												if (mGhostPlayer != null) mGhostPlayer.release();
    												mGhostPlayer = MediaPlayer.create(GhostActivity.this, R.raw.ghost_sound);
    												mGhostPlayer.start();
    		                                    } else if (tick == 25) {
    		                                        if (ghostPreview != null) {
    		                                            ghostPreview.playTheGame(2);
    		                                                                            }
    		                                    } else if (tick == 30) {
    		                                    	if (ghostPreview != null) {     
    												   ghostPreview.playTheGame(3);
    		                                    }
    		                                    // Stops new background emission; particles already
    		                                    // out finish their lifetime.
    		                                    particleSystem.stopEmitting();
    		                                   
    		                                    	try { vibrator.cancel(); }catch (Exception e) {}
    		                                    // While the dialog is open, `tick` keeps climbing
    		                                    // past 30 and matches no branch. The script restarts
    		                                    // only when a button sets it back to 0.
    		                                    if (prefs.getBoolean("chat", false)) {
    		                                    	try {
    		                                        // Not cancelable, so back and outside taps cannot
    		                                        // close it and only a button restarts the script;
    		                                        // Yes opens GhostChatActivity and No runs ads().
    		                                        new AlertDialog.Builder(context).setTitle("Ghost!")
                                                            .setCancelable(false)
                                                            .setMessage("You have a contact with a paranormal being!\nDo you want to chat with it?")
                                                            .setPositiveButton(android.R.string.yes,
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                   
                                                                            // tick is reset in the same click, before the new
                                                                            // activity pauses this one, so on return the script
                                                                            // starts over.
                                                                            startActivity(new Intent(getApplicationContext(), GhostChatActivity.class));
                                                                            tick = 0;
                                                                        }
                                                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                   
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                               
                                                    ads();
                                                             tick = 0;

                                                                      }
                                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
	                                    	} catch (Exception e) {}
    		                                    	} else {
    		                                            // Without chat the script loops at once, and the
    		                                            // next tick is 1 again.
    		                                            tick = 0;
    		                                    } 
    		                            }
    								}
                            	});
    						} catch (InterruptedException e) {
    							// The interrupt from onPause ends this worker; other exceptions
    							// are ignored and the loop goes on.
    							break;
    						} catch (Exception e) {
    						}
                        }
                    }
                });
            thread.start();
}
   
                
	        @Override
	        protected void onResume() {
	                super.onResume();
	                // Must be true before `startTicker`, or the new worker's loop exits at once. Each
	                // resume starts a fresh worker.
	                running = true;
	                try {
            	startTicker();
	                 } catch (Exception e) {}
	                try {
	                	// Restarts the background sound paused in onPause; with no player
	                	// (background_sounds off) the catch takes the call.
	                	if(!mPlayer.isPlaying()){
	                		mPlayer.start();
	                }
	                } catch (Exception e) {}
	        }
	       
	       
	        /**
	         * Stops the scene: the flag and the interrupt end the worker, the ghost sound is
	         * released, background sound is paused rather than released so onResume can restart
	         * it, and any vibration loop is cancelled; tick is kept.
	         */
	        @Override
	        protected void onPause() {
	                super.onPause();
	                running = false;
	                 try {
	                	 // Throws when no ghost sound has played yet; the catch absorbs it.
	                	 mGhostPlayer.release();
	                	 mGhostPlayer = null;
	               	} catch (Exception e) {}
                	try {
                		mPlayer.pause();
                	}catch (Exception e) {   		
                } 
               if(thread != null){thread.interrupt();}
	            try {
		                vibrator.cancel();
	            } catch (Exception e) {}
           
	     
	        }
	        /**
	         * Fires one burst of 100 particles at once from the centre of ghostPreview, each
	         * moving at 0.1 to 0.4 px per ms in a random direction, rotating at speed 100 and
	         * fading over its 4 s life; runs only when the background system exists.
	         */
	        public void burstParticles() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    if (particleSystem != null) {
                        // This local shadows the field. The field is only tested for null,
                        // and the background system keeps running apart from this burst.
                        ParticleSystem particleSystem = new ParticleSystem(((Activity) context), 100, R.drawable.particle, 4000L);
                        particleSystem.setSpeedRange(0.1f, 0.4f);
                        particleSystem.setRotationSpeed(100);
                        particleSystem.setFadeOut(4000L);
                        particleSystem.oneShot(ghostPreview, 100);
                    }
                }
            }
        }
