/*
 * Robolectric tests for MainActivity's launch dialogs, menu buttons and interstitial order, plus
 * static helpers the other test classes share. launch() starts the activity with the package's
 * launcher intent, startedClass names the next started activity, and click presses a dialog button
 * and drains the looper. adChainEnds counts StartAppAd log lines as finished ad chains. The stored
 * "first" and "rated" preferences decide which dialog a launch shows.
 */
package us.evrovio.barguys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the app as the launcher does. */
    static MainActivity launch() {
        // The launcher intent reproduces a real start from the home screen rather than a bare
        // component intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the main looper so that work posted by the button has run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int adChainEnds() {
        return ShadowLog.getLogsForTag("StartAppAd").size();
    }

    @Test
    public void launcherShowsMenuAndDisclosure() {
        // With no "first" stored, the disclosure names the app and the policy, and the launch
        // stores first=false.
        MainActivity activity = launch();
        for (int id : new int[] {R.id.btn_start, R.id.btn_stories, R.id.btn_settings, R.id.btn_more}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Prominent Disclosure", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains(activity.getString(R.string.app_name)));
        assertTrue(message.contains(MainActivity.policy));
        assertFalse(prefs.getBoolean("first", true));
    }

    @Test
    public void laterLaunchAsksForRatingUntilRated() {
        prefs.edit().putBoolean("first", false).commit();
        launch();
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request", shadowOf(request).getTitle().toString());
        // The negative button ends one ad chain and leaves rated unset, so the next launch asks
        // again.
        click(request, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, adChainEnds());
        assertFalse(prefs.getBoolean("rated", false));

        launch();
        // The positive button opens the store page built from the package id and stores
        // rated=true.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=us.evrovio.barguys", market.getDataString());
        assertTrue(prefs.getBoolean("rated", false));

        // Once rated, a launch falls back to the disclosure dialog.
        launch();
        assertEquals("Prominent Disclosure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void menuButtonsOpenTheirScreensAndMoreRunsTheAdChain() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(CalibrationActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.btn_stories).performClick();
        assertEquals(AboutActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(activity));
        // With no interstitial loaded, "more" falls through to StartApp, which ends one ad chain.
        activity.findViewById(R.id.btn_more).performClick();
        assertEquals(1, adChainEnds());
    }

    /** An interstitial that is ready, for the order test: the stand-in never loads one. */
    private static class ReadyAd extends InterstitialAd {
        /**
         * show() records the ad instead of displaying it, so the list gives the order in which ads
         * were shown; the callback setter discards its argument, so no dismissal callback ever
         * fires.
         */
        private final List<InterstitialAd> shown;

        ReadyAd(List<InterstitialAd> shown) {
            this.shown = shown;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            shown.add(this);
        }
    }

    /**
     * Replaces a private field of MainActivity by reflection, so the test can put ready ads or
     * null into the three slots.
     */
    private static void set(MainActivity activity, String name, Object value) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(activity, value);
    }

    @Test
    public void adChainTakesTheFirstReadySource() throws Exception {
        MainActivity activity = launch();
        View more = activity.findViewById(R.id.btn_more);
        List<InterstitialAd> shown = new ArrayList<>();
        InterstitialAd first = new ReadyAd(shown), second = new ReadyAd(shown), third = new ReadyAd(shown);
        set(activity, "mInterstitialAd", first);
        set(activity, "mInterstitialAd2", second);
        set(activity, "mInterstitialAd3", third);
        activity.unityReady = true;
        more.performClick();
        set(activity, "mInterstitialAd", null);
        more.performClick();
        set(activity, "mInterstitialAd2", null);
        more.performClick(); // Unity comes before the third slot
        // Unity's show is not recorded in the list, so after three clicks it holds only the first
        // two ads.
        assertEquals(Arrays.asList(first, second), shown);
        activity.unityReady = false;
        // With Unity not ready, the third slot comes next.
        more.performClick();
        assertEquals(Arrays.asList(first, second, third), shown);
        // A source was ready on every click, so no chain reached StartApp.
        assertEquals("StartApp only when nothing else is ready", 0, adChainEnds());
    }
}
