/*
 * Runs a scripted chat screen in which each message the user sends gets a delayed canned reply,
 * and interstitial ads from several networks are shown between replies. onCreate starts loading
 * Unity, three AdMob slots and StartApp, checks connectivity and registers the send listener on
 * chatView. respond picks a reply pool by how many replies have gone out and either adds the reply
 * directly or passes it to TranslateTask. TranslateTask runs doTranslate off the UI thread and
 * hands the cleaned result through afterTranslation to afterTranslationEng, which appends it to
 * chatView. The ad fields are filled by asynchronous load callbacks and cleared after display, and
 * ads() and onBackPressed read them in the same fixed priority order.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GhostChatActivity extends Activity {

    /**
     * Pool for the first reply (messages == 0). It is also stripped from translated text in
     * afterTranslation and in doTranslate's fallback, so an English greeting echoed back by the
     * translator is not shown.
     */
    private static final String[] greetings = {"Hello!", "Hello my dear!",
            "Hi, how are you?", "Good to see you", "What's your name?", "Hi, I would love to talk with you!"};
    /**
     * Pool for the second reply (messages == 1). Unlike most pools it is not stripped from
     * translated text.
     */
    private static final String[] introductions = {"I have died near here few years ago",
            "Finally someone found me!", "Tell me something more about you", "How old are you?", "Tell me your name"};

    /**
     * Pool for the third reply (messages == 2), which also triggers an ad. It is stripped from
     * translated text both in afterTranslation and in doTranslate's fallback.
     */
    private static final String[] confessions = {"Are you scared of me?",
            "I'm so lonely, good to hear somebody", "I died 66 years ago",
            "I was the owner of this place", "My daughter killed me with a knife",
            "I was killed by my friend"};

    /**
     * Pool for messages == 3. It is also removed from translated text in afterTranslation.
     */
    private static final String[] lonelyLines = {
            "I haven't talked with anyone for ages",
            "I'm glad that you found me!",
            "I tried to communicate with you earlier",
            "I see you everyday but you can't see me"};
    /**
     * Pool for messages == 4. It is also removed from translated text in afterTranslation.
     */
    private static final String[] selfDescriptions = {"I'm a dead person",
            "I knew your grandparents", "I'm stuck here, please help me",
            "I can't move anywhere"};
    /**
     * Pool for messages == 5, whose reply also schedules an ad five seconds later.
     */
    private static final String[] followUpQuestions = {
            "Do you want me to follow you later?",
            "Would you like to talk with me instead of writing?",
            "I will look at you during the sleep"};
    /**
     * Pool for messages == 6.
     */
    private static final String[] devotionLines = {
            "I really liked you so I won't let you go away",
            "You can't just go away, I will be near you always",
            "I will be always watching you"};
    /**
     * Pool for messages == 7, whose reply also schedules an ad five seconds later.
     */
    private static final String[] stayLines = {"Please don't stop talking with me",
            "Let's change the subject", "What are you going to do now?"};
    /**
     * Pool for messages == 8, the last scripted reply before the farewell.
     */
    private static final String[] afterlifeLines = {
            "I need to talk to you to live in afterlife",
            "Afterlife is not so bad, you will see", "Don't be afraid of death"};
    private static final String[] leaveQuestions = {"Do you want me to leave this place?"};

    /**
     * Three AdMob slots, each set only by its own load callback in onCreate and reset to null once
     * its ad is dismissed or fails to show. A non-null value therefore means a loaded ad that has
     * not yet been shown.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAd2;
    private InterstitialAd mInterstitialAd3;
    /**
     * Number of replies already posted. respond reads it to choose the pool and increments it once
     * per reply; any value of 9 or more gives the farewell.
     */
    private int messages = 0;
    ChatView chatView;
    SharedPreferences prefs;
    /**
     * Aliases for this activity, used inside anonymous classes where this refers to the inner
     * object instead.
     */
    Activity activity = this;
    /**
     * Set to true only by the Unity load callback; nothing in this class sets it back to false.
     */
    boolean unityReady = false;
    /**
     * Makes only the first back press past the time gate try an ad; every later press leaves the
     * screen.
     */
    boolean triedonce = false;
    Context context = this;

    /**
     * Shows at most one interstitial, trying AdMob slot 1, slot 2, Unity, slot 3 and then StartApp
     * as the last resort. Once the time gate has passed, every call therefore makes exactly one
     * show call.
     */
    private void ads() {
        // Ads are only shown after a fixed point in time
        if (System.currentTimeMillis() > MainActivity.show) {
            if (mInterstitialAd != null) {
                // The field is not cleared here; its FullScreenContentCallback nulls it on
                // dismissal, so later calls fall through to the next ready source.
                mInterstitialAd.show(activity);
            } else {
                if (mInterstitialAd2 != null) {
                    mInterstitialAd2.show(activity);
                } else {
                    if (unityReady) {
                        UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
                    } else {
                        if (mInterstitialAd3 != null) {
                            mInterstitialAd3.show(activity);
                        } else {
                            StartAppAd.showAd(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same priority as ads() but without the StartApp fallback. With slot 2 loaded, the
     * first press shows slot 2 and stays on screen, and the second press finishes the activity.
     * With nothing loaded, even the first press leaves.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > MainActivity.show) {
            if (!triedonce) {
                triedonce = true;
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(activity);
                } else {
                    if (mInterstitialAd2 != null) {
                        mInterstitialAd2.show(activity);
                    } else {
                        if (unityReady) {
                            UnityAds.show(activity, "Interstitial_Android", new UnityAdsShowOptions(), null);
                        } else {
                            if (mInterstitialAd3 != null) {
                                mInterstitialAd3.show(activity);
                            } else {
                                super.onBackPressed();
                            }
                        }
                    }
                }

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes ads() through runOnUiThread so the delayed runnables in respond can request an ad. It
     * runs at once when already on the UI thread and is posted otherwise.
     */
    private void adsOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ads();
            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * detached View is created so the call still has a view to read a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a full-screen window and keeps the display awake while the chat is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_ghost_chat);

        prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);

        // Records StartApp consent as granted, stamped with the current time.
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);

        // The Unity interstitial placement is loaded only after initialization succeeds, and
        // unityReady flips once it has loaded. Both failure callbacks leave unityReady false, so
        // ads() and onBackPressed skip Unity.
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
                });
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        });

        // Starts Flurry with logging and capture of uncaught exceptions.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, "YOUR_FLURRY_API_KEY");

        // Initializes AdMob before the three loads below. One AdRequest is shared by all three
        // loads.
        MobileAds.initialize(this, null);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so mInterstitialAd stays null until onAdLoaded runs. Any ads()
        // call made before then falls through to the next source.
        InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID_1", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // The callback nulls the field on dismissal or on a failed show, so the
                        // same ad object is never shown twice and the next ads() call moves down
                        // the chain.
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

                                // Set the ad reference to null so you don't show the ad a second time.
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
                        // A failed load leaves the slot empty, and nothing here retries it.
                        mInterstitialAd = null;
                    }
                });

        // Same load-and-clear pattern as slot 1, for the second AdMob slot.
        InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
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

                                // Set the ad reference to null so you don't show the ad a second time.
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

        // Same load-and-clear pattern for the third slot, which is tried only after Unity.
        InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID_3", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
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

                                // Set the ad reference to null so you don't show the ad a second time.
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

        // The offline dialog does not block, so the code below still runs. The activity finishes
        // only when the dialog's button is tapped.
        checkOnline();
        // chatView is looked up and the send listener attached only when the "ads" preference is
        // true or missing. When it is false, sent messages get no reply.
        if (prefs.getBoolean("ads", true)) {
            chatView = findViewById(R.id.chat_view);
            chatView
                    .setOnSentMessageListener(new ChatView.OnSentMessageListener() {

                        @Override
                        public boolean sendMessage(ChatMessage chatMessage) {

                            // respond only schedules the reply, so the keyboard is hidden right
                            // away and the reply appears a few seconds later.
                            respond(chatMessage.getMessage());
                            hideKeyboard(activity);
                            return true;
                        }
                    });

        }

    }


    /**
     * Posts one reply after 2000 plus nextInt(1000) ms, so between 2000 and 2999 ms. The pool is
     * chosen from messages when the runnable fires, not when the user sends. For example, the
     * third send (messages == 2) shows an ad immediately and then replies with a random
     * confession.
     */
    private void respond(final String request) {
        // The Handler is bound to the looper of the thread that calls respond, and the five-second
        // ad runnables below are posted to it as well.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String out;
                if (messages == 0)
                    out = greetings[new Random().nextInt(greetings.length)];
                else if (messages == 1) {
                    out = introductions[new Random()
                            .nextInt(introductions.length)];
                } else if (messages == 2) {
                    ads();

                    out = confessions[new Random()
                            .nextInt(confessions.length)];
                } else if (messages == 3) {
                    out = lonelyLines[new Random().nextInt(lonelyLines.length)];
                } else if (messages == 4) {
                    out = selfDescriptions[new Random()
                            .nextInt(selfDescriptions.length)];
                } else if (messages == 5) {
                    out = followUpQuestions[new Random()
                            .nextInt(followUpQuestions.length)];
                    // On the sixth reply (and the eighth below), a second ad request is queued
                    // five seconds after the reply.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adsOnUiThread();
                        }
                    }, 5000);
                } else if (messages == 6)
                    out = devotionLines[new Random()
                            .nextInt(devotionLines.length)];
                else if (messages == 7) {
                    out = stayLines[new Random().nextInt(stayLines.length)];
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adsOnUiThread();
                        }
                    }, 5000);
                } else if (messages == 8)
                    out = afterlifeLines[new Random().nextInt(afterlifeLines.length)];
                else {
                    // From the tenth reply onward, every send shows an ad and gets the same
                    // farewell line.
                    ads();
                    out = "Ghost gone away";
                }

                String lang = Locale.getDefault().getLanguage();
                // Translates only when the device language is not English and the reply differs
                // from the user's text. For a German device this runs TranslateTask with ("en",
                // out, "de"); otherwise the English line is added directly.
                if (!lang.equals("en") && !out.equals(request)) {
                    new TranslateTask().execute("en", out, lang);
                } else {
                    afterTranslationEng(out);
                }
                // The count advances as soon as translation starts, not when it finishes. If the
                // translation fails, no reply appears but the script still moves on.
                messages++;
            }
        }, 2000 + new Random().nextInt(1000));
    }

    /**
     * Takes parameters in the order source language, text, target language and reorders them for
     * doTranslate(src, dst, text). Any exception becomes null, and onPostExecute drops a null
     * result, so nothing is added to the chat.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                return doTranslate(params[0], params[2], params[1]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                afterTranslation(result);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Adds the text as a received message only when it has non-whitespace content. Null, empty or
     * blank results are silently skipped.
     */
    private void afterTranslationEng(String text) {
        if (text != null && text.trim().length() > 0) {
            chatView.addMessage(new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.RECEIVED));
        }
    }

    /**
     * Strips the leftovers of the raw translator response: brackets, a comma followed by a digit,
     * null markers and literal backslash-n. It then removes any English pool line still present
     * before the text is added. For example, "[Hallo!,0]" becomes "Hallo!,0" and then "Hallo!".
     */
    private void afterTranslation(String text) {
        if (text != null) {
            text = text.replace("[", "").replace("]", "").replace(",0", "").replace(",1", "").replace(",2", "").replace(",3", "").replace(",4", "").replace(",5", "").replace(",6", "").replace(",7", "").replace(",8", "").replace(",9", "").replace(",null", "").replace("null","").replace("\\n","");
            for (int i = 0; i < greetings.length; i++) {
                text = text.replace(greetings[i], "");
            }
            for (int i = 0; i < confessions.length; i++) {
                text = text.replace(confessions[i], "");
            }
            for (int i = 0; i < lonelyLines.length; i++) {
                text = text.replace(lonelyLines[i], "");
            }
            for (int i = 0; i < selfDescriptions.length; i++) {
                text = text.replace(selfDescriptions[i], "");
            }
            for (int i = 0; i < followUpQuestions.length; i++) {
                text = text.replace(followUpQuestions[i], "");
            }
            afterTranslationEng(text);
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. With no
     * active network, getActiveNetworkInfo gives null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Offline, it shows a non-cancelable dialog whose only button finishes the activity. Online,
     * "first" is written false on every run, and the rating prompt appears only when "first" was
     * already false and "rated" is not set. So the first online launch never prompts and the
     * second one does.
     */
    private void checkOnline() {
        if (!isOnline()) {
            new AlertDialog.Builder(context)
                    .setTitle("No connection")
                    .setMessage("Turn on the Internet to speak with this girl!")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (!prefs.getBoolean("first", true) && !prefs.getBoolean("rated", false)) {
                new AlertDialog.Builder(context)
                        .setTitle("Can you help?")
                        .setMessage("Please rate this app if you like it")
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    // Declining shows an ad and leaves "rated" unset, so the
                                    // prompt returns on the next online launch.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ads();
                                    }
                                })
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // If no app can open the store page, startActivity throws
                                        // and an ad is shown instead. "rated" is still set below
                                        // either way, which stops future prompts.
                                        try {
                                            Intent goToMarket = new Intent(
                                                    Intent.ACTION_VIEW);
                                            goToMarket
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            goToMarket
                                                    .setData(Uri
                                                            .parse("market://details?id="
                                                                    + context
                                                                    .getPackageName()));
                                            context.startActivity(goToMarket);
                                        } catch (Exception e) {
                                            ads();
                                        }
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putBoolean("rated", true);
                                        // commit writes synchronously, so the flag is stored
                                        // before the dialog closes.
                                        edit.commit();
                                    }
                                }).show();
            }
            prefs.edit().putBoolean("first", false).commit();
        }
    }

    /**
     * Replaces each <<#...#>> region with the placeholder <###> and appends the region's inner
     * text to arrayList in order. Text without an opening marker is returned unchanged. For
     * example, "a<<#b#>>c" gives "a<###>c" and adds "b". An unterminated region is dropped from
     * the output and never added to the list.
     */
    public String initNottransRegions(String val, ArrayList<String> arrayList) {
        if (val.indexOf("<<#") == -1)
            return val;

        StringBuilder finalString = new StringBuilder();
        boolean inside = false;
        StringBuilder curRegion = null;
        for (int i = 0; i < val.length(); i++) {
            if (inside) {
                // The bound i < length - 2 keeps substring(i, i + 3) in range. i += 2 plus the
                // loop's increment steps past all three marker characters.
                if (i < val.length() - 2 && val.substring(i, i + 3).equals("#>>")) {
                    inside = false;
                    arrayList.add(curRegion.toString());
                    i += 2;
                } else {
                    curRegion.append(val.charAt(i));
                }
            } else {
                if (i < val.length() - 2 && val.substring(i, i + 3).equals("<<#")) {
                    inside = true;
                    finalString.append("<###>");
                    i += 2;
                    curRegion = new StringBuilder();
                } else {
                    finalString.append(val.charAt(i));
                }
            }
        }

        return finalString.toString();
    }

    /**
     * Fetches a translation with one GET request and extracts it by string replacement on the raw
     * response body rather than by parsing it. Returns null when the body contains "your request
     * again later".
     */
    public String doTranslate(String srcLang, String dstLang, String text) {
        ArrayList<String> regions = new ArrayList<String>();
        String textToTranslate = initNottransRegions(text, regions);
        String encoded;
        try {
            textToTranslate = initNottransRegions(textToTranslate, regions);
            // A trailing newline is appended before URL encoding. The response echoes it as a
            // literal backslash-n, which the replacements below match. If UTF-8 encoding is
            // unavailable, the text is sent unencoded.
            encoded = URLEncoder.encode(textToTranslate + "\n", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = textToTranslate;
        }
        // The base address can be overridden through the "translate_url" preference. The query
        // passes client=gtx, the source and target languages, dt=t and the encoded text.
        String url = prefs.getString("translate_url", "https://translate.googleapis.com/translate_a/single") + "?client=gtx&sl="
                + srcLang + "&tl=" + dstLang + "&dt=t&q=" + encoded;
        String result;

        String answer = null;

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        request.setHeader(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20160101 Firefox/66.0");

        try {
            HttpResponse response = client.execute(request);
            InputStream is = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line;

            StringBuilder sb = new StringBuilder();
            // Lines are appended without separators, so the whole body becomes one string for the
            // replacements below.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            result = null;
        } finally {
            // Shutting down in finally releases the client's connections whether the request
            // succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        try {
            // The primary path removes the leading [[[" and the "," separators and then cuts
            // before the first remaining copy of the source text. For a body starting
            // [[["Hallo\n","Hello\n",null,null,1]] this leaves Hallo\n. afterTranslation then
            // drops the \n.
            if (!result.contains("your request again later")) {
                result = result.replace("[[[\"", "");
                result = result.replace("\",\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,0],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,1],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,2],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,3],[\"", "");

                result = result.replace(textToTranslate + "\\n\",null,null,0],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,1],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,2],[\"", "");
                result = result.replace(textToTranslate + "\\n\",null,null,3],[\"", "");

                // When the source text is not found, indexOf returns -1 and substring throws,
                // which sends control to the fallback below.
                answer = result.substring(0, result.indexOf(textToTranslate));
            }
        } catch (Exception e) {
            // The fallback removes the source text, the language codes, brackets, comma-digit
            // pairs, nulls and quotes. It then erases every greeting and confession, whole, split
            // on "!" and sentence by sentence, so English fragments left in the body do not reach
            // the chat.
            if (!result.contains("your request again later")) {
                answer = result.replace(textToTranslate, "");
                answer = answer.replace("\"" + dstLang, "");
                answer = answer.replace("\"" + srcLang, "");
                answer = answer.replace("[", "").replace("]", "")
                        .replace(",0", "").replace(",1", "").replace(",2", "")
                        .replace(",3", "").replace(",4", "").replace(",5", "")
                        .replace(",6", "").replace(",7", "").replace(",8", "")
                        .replace(",9", "").replace(",null", "").replace("null", "").replace("\\n","");
                answer = answer.replace("\",\"", "");
                answer = answer.replace("\",", "");
                answer = answer.replace("\"", "");

                for (int i = 0; i < greetings.length; i++) {
                    answer = answer.replace(greetings[i], "");
                    // Splitting "Hello my dear!" on "!" yields "Hello my dear", so that fragment
                    // is also removed when the translator dropped the exclamation mark.
                    String[] splitted = greetings[i].split("!");
                    for (int j = 0; j < splitted.length; j++) {
                        answer = answer.replace(splitted[j], "");
                    }
                    BreakIterator boundary = BreakIterator
                            .getSentenceInstance(Locale.getDefault());
                    boundary.setText(greetings[i]);
                    int start = boundary.first();
                    for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary
                            .next()) {
                        answer = answer.replace(
                                greetings[i].substring(start, end), "");
                    }
                }
                for (int i = 0; i < confessions.length; i++) {
                    answer = answer.replace(confessions[i], "");
                    String[] splitted = confessions[i].split("!");
                    for (int j = 0; j < splitted.length; j++) {
                        answer = answer.replace(splitted[j], "");
                    }
                    try {
                        BreakIterator boundary = BreakIterator
                                .getSentenceInstance(Locale.getDefault());
                        boundary.setText(confessions[i]);
                        int start = boundary.first();
                        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary
                                .next()) {
                            answer = answer.replace(
                                    confessions[i].substring(start, end), "");
                        }
                    } catch (Exception ex) {

                    }
                }
                // Removing pool fragments can leave a space before an orphaned exclamation mark;
                // this turns " !" into a single space.
                answer = answer.replace(" !", " ");
            }
        }
        return answer;
    }
}
