/*
 * Robolectric tests for CalibrationActivity that drive its button, progress bar and status texts
 * through the main looper's virtual clock. runUntilProgress advances that clock in 65 ms steps
 * until the bar reaches a target, and returns the virtual time this took. The tests use that
 * result both to wait and to prove that a second tap starts no new run. calibrated() yields an
 * activity whose bar has reached 50, the state in which a further tap asks for the camera. Ad
 * counts come from MainActivityTest.adChainEnds, which counts StartAppAd log lines.
 */
package us.evrovio.barguys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    private static CalibrationActivity open() {
        return Robolectric.buildActivity(CalibrationActivity.class).setup().get();
    }

    /** Runs the main thread until the progress bar shows {@code value}; returns the time it took. */
    private static long runUntilProgress(CalibrationActivity activity, int value) {
        ProgressBar bar = activity.findViewById(R.id.feulzbdvxdeejozvuicxbon);
        long start = SystemClock.uptimeMillis();
        while (bar.getProgress() < value) {
            // Fails instead of looping forever if the bar stops short of the target; the cap is 60
            // s of virtual time.
            assertTrue("the calibration stopped", SystemClock.uptimeMillis() - start < 60000);
            // idleFor advances the virtual clock and runs the tasks that fall due in that window,
            // so the run's delays are simulated rather than waited out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65));
        }
        // The result is 0 if the bar already showed the value. Otherwise the loop can overshoot by
        // up to one 65 ms step, so callers should only compare it against lower bounds.
        return SystemClock.uptimeMillis() - start;
    }

    private static String text(CalibrationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CalibrationActivity calibrated() {
        CalibrationActivity activity = open();
        activity.findViewById(R.id.pgkhnseehniiutfn).performClick();
        runUntilProgress(activity, 50);
        return activity;
    }

    @Test
    public void tapRunsTheCalibrationOnce() {
        CalibrationActivity activity = open();
        ImageView button = activity.findViewById(R.id.pgkhnseehniiutfn);
        ProgressBar progress = activity.findViewById(R.id.feulzbdvxdeejozvuicxbon);
        button.performClick();
        runUntilProgress(activity, 24);
        // The percentage is twice the bar value here: 24 gives "48%", and the run ends at 50.
        assertEquals("48%", text(activity, R.id.tupgtdlmlmythmqzu));
        assertEquals("CALIBRATING SENSORS [ 48% ]", text(activity, R.id.dlknspfsgknrmixqohu));
        assertEquals(24, progress.getProgress());

        button.performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calibrating", shadowOf(wait).getTitle().toString());
        // From 24 to 50 there are 26 steps left, so the bound asks for at least 26 × 130 = 3380 ms
        // of virtual time, i.e. 130 ms per step.
        assertTrue("a tap while running starts no second run", runUntilProgress(activity, 50) >= 26 * 130);
        for (int id : new int[] {R.id.tupgtdlmlmythmqzu, R.id.dlalkjoojbioo, R.id.pdrle}) {
            assertEquals("OK", text(activity, id));
        }
        assertEquals(50, progress.getProgress());
        assertEquals("SENSORS CALIBRATED!", text(activity, R.id.dlknspfsgknrmixqohu));
        // The button's image is identified by the drawable resource it was created from.
        assertEquals(R.drawable.bgzrirlnqqrtu, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchesSaveChatAndExtra() {
        CalibrationActivity activity = open();
        ((Switch) activity.findViewById(R.id.vhkzoyjk)).setChecked(true);
        ((Switch) activity.findViewById(R.id.tsasxdac)).setChecked(true);
        // Both switches persist to the package-named preferences, under "chat" and "extra".
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("chat", false));
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("extra", false));
        // The two user toggles together end two ad chains.
        assertEquals(2, MainActivityTest.adChainEnds());
        // A second activity reads both flags back into its switches, and the ad count must stay at
        // 2 through that restore.
        CalibrationActivity reopened = open();
        assertTrue(((Switch) reopened.findViewById(R.id.vhkzoyjk)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.tsasxdac)).isChecked());
        assertEquals("restoring the switches shows no ad", 2, MainActivityTest.adChainEnds());
    }

    @Test
    public void tapAfterCalibrationAsksForTheCamera() {
        String[] camera = {Manifest.permission.CAMERA};
        // Two separately calibrated activities cover both answers to the camera request, each
        // passed back with request code 1.
        CalibrationActivity refused = calibrated();
        refused.findViewById(R.id.pgkhnseehniiutfn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the started-activity queue, so the later null check sees only what the denial
        // itself starts.
        shadowOf(refused).getNextStartedActivity(); // the permission dialog
        refused.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(refused).getNextStartedActivity());
        // A denial starts no activity but does end one ad chain.
        assertEquals(1, MainActivityTest.adChainEnds());

        CalibrationActivity granted = calibrated();
        granted.findViewById(R.id.pgkhnseehniiutfn).performClick();
        shadowOf(granted).getNextStartedActivity(); // the permission dialog
        // The permission is granted in the shadow application as well as in the result array
        // handed to the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        granted.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(GhostActivity.class.getName(), MainActivityTest.startedClass(granted));
    }

    @Test
    public void backGoesAtOnceWhenNoAdIsLoaded() {
        CalibrationActivity activity = open();
        // onBackPressed is called directly, and finishing is checked right away without idling the
        // looper.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hasPermissionsFailsOnlyOnAMissingGrant() {
        Context app = RuntimeEnvironment.getApplication();
        // A null context passes whatever permissions are asked for.
        assertTrue(CalibrationActivity.hasPermissions(null, Manifest.permission.CAMERA));
        // An empty permission list passes.
        assertTrue(CalibrationActivity.hasPermissions(app));
        // A single missing grant among several is enough to fail.
        assertFalse(CalibrationActivity.hasPermissions(app, Manifest.permission.VIBRATE, Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        // With both grants in place, the same list passes.
        assertTrue(CalibrationActivity.hasPermissions(app, Manifest.permission.VIBRATE, Manifest.permission.CAMERA));
    }
}
