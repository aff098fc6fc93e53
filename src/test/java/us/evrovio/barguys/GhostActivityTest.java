/*
 * Robolectric tests for GhostActivity's timed session and for GhostCameraView. start() builds the
 * activity, can shorten the worker's tick through the public speed field, and waits for the
 * background image. The tick helpers read the private tick counter by reflection and run
 * main-thread tasks one at a time until it moves, so each step of the script is checked in order.
 * A create listener records every media player for lookup by raw resource. ghostsDrawn renders the
 * camera view into a shadow canvas and counts ghost drawables by resource name.
 */
package us.evrovio.barguys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GhostActivityTest {
    /**
     * Every MediaPlayer created during a test, in creation order, as recorded by the create
     * listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private SharedPreferences prefs;
    private ActivityController<GhostActivity> controller;
    private GhostActivity activity;

    @Before
    public void setUp() {
        // The host supplies the sounds: tell the media player shadow that every source plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Recording players lets tests find one by its source resource and check its state after
        // it is released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Pausing stops the session's sound and ticking, as sessionRunsTheTickScript shows; an
        // activity that is already finishing is left alone.
        if (activity != null && !activity.isFinishing()) controller.pause();
    }

    /** Starts the session; after the first tick the worker ticks every tickMillis. */
    private void start(int tickMillis) throws Exception {
        controller = Robolectric.buildActivity(GhostActivity.class).setup();
        activity = controller.get();
        // Passing 0 keeps the activity's own tick interval, which the extra test expects to be 700
        // when "extra" is set.
        if (tickMillis > 0) activity.speed = tickMillis;
        awaitBackground(activity);
    }

    /** Glide decodes the background off the main thread: let it finish before the test ends. */
    static void awaitBackground(GhostActivity activity) throws Exception {
        ImageView background = activity.findViewById(R.id.background_image);
        // Uses runTasksWhile rather than one idle(), because the decode runs on another thread and
        // its result is posted back only later.
        runTasksWhile(() -> background.getDrawable() == null);
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // setAccessible allows reading private fields; a null owner reads a static field, as for
        // mCamera and ghostsBitmaps.
        f.setAccessible(true);
        return f.get(owner);
    }

    private int tick() throws Exception {
        return (Integer) field(GhostActivity.class, activity, "tick");
    }

    /** Runs the main thread's tasks one by one until the script's tick passes from {@code from}. */
    private int tickFrom(int from) throws Exception {
        // Returns the first value that differs from from, which may be 0 when the script starts
        // over.
        runTasksWhile(() -> tick() == from);
        return tick();
    }

    static void runTasksWhile(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Uses wall-clock time rather than the looper's clock, because the work being waited on
        // runs on real threads; the cap is 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (condition.call()) {
            assertTrue("the script stopped", System.currentTimeMillis() < end);
            // Runs one task at a time so the condition is rechecked after each and the loop stops
            // as soon as it turns false; when nothing is queued, a 1 ms sleep gives other threads
            // time to post.
            if (main.isIdle()) Thread.sleep(1); else main.runOneTask();
        }
    }

    private void tickTo(int n) throws Exception {
        while (tick() != n) tickFrom(tick());
    }

    /** Draws the camera view and counts the ghost bitmaps on it; the waiting frame is always there. */
    private int ghostsDrawn() {
        // The shadow canvas records draw calls as a text description, and that text is searched
        // for drawable resource names.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.ghost_preview).draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        // The frame drawable must appear in every drawing, ghosts or not.
        assertTrue(drawn.contains(activity.getResources().getResourceName(R.drawable.txrpkcviidnglxabixcxutvjije)));
        int ghosts = 0;
        // Four ghost drawables are checked, and each counts once however often it is drawn.
        for (int id : new int[] {R.drawable.vanlespqxrjgoijployhgs, R.drawable.kvtftesjja, R.drawable.evdpffxqaozzordure, R.drawable.xqyfmfgfejcgbfkeezfjhumm}) {
            if (drawn.contains(activity.getResources().getResourceName(id))) ghosts++;
        }
        return ghosts;
    }

    private MediaPlayer player(int resId) {
        // Returns the first player with a matching source, so later players made from the same
        // resource are never found; the test therefore keeps its own reference to the first ghost
        // sound.
        for (MediaPlayer p : players) if (shadowOf(p).getSourceResId() == resId) return p;
        return null;
    }

    @Test
    public void sessionRunsTheTickScript() throws Exception {
        // With max_volume on, the ghost sound step raises the music stream to its maximum.
        prefs.edit().putBoolean("max_volume", true).commit();
        // 20 ms ticks keep the real-time waits short.
        start(20);
        assertTrue(activity.titleText.getTypeface() != Typeface.DEFAULT);
        MediaPlayer sound = player(R.raw.background_sound);
        // The background sound loops from the start of the session.
        assertTrue(sound.isPlaying() && sound.isLooping());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        tickTo(5);
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
        tickTo(6);
        assertEquals(View.INVISIBLE, activity.titleText.getVisibility());
        tickTo(13);
        // Patterns are {delay, on, off} in ms: 500 on and 500 off at tick 13, 300 at 16, and 100
        // at 22.
        assertArrayEquals(new long[] {0, 500, 500}, shadowOf(vibrator).getPattern());
        tickTo(16);
        assertArrayEquals(new long[] {0, 300, 300}, shadowOf(vibrator).getPattern());
        tickTo(22);
        assertArrayEquals(new long[] {0, 100, 100}, shadowOf(vibrator).getPattern());
        // The camera is the view's static mCamera, read with a null owner.
        Camera camera = (Camera) field(GhostCameraView.class, null, "mCamera");
        assertNotNull(camera);
        tickTo(24);
        assertTrue(player(R.raw.ghost_sound).isPlaying());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tickTo(25);
        assertEquals("stage 2 draws one ghost", 1, ghostsDrawn());
        tickTo(29);
        assertEquals("chat off: the script starts over at once", 0, tickFrom(29));
        assertEquals("stage 3 draws the frame alone", 0, ghostsDrawn());
        assertFalse(shadowOf(vibrator).isVibrating());
        // The preview restarts on a background thread, so this polls in real time for up to 3 s
        // (300 × 10 ms).
        for (int wait = 0; wait < 300 && !shadowOf(camera).isPreviewing(); wait++) Thread.sleep(10);
        assertTrue("the blink thread restarts the preview", shadowOf(camera).isPreviewing());
        MediaPlayer firstGhostSound = player(R.raw.ghost_sound);
        // Reaching 24 again creates a new ghost sound, and by then the player from the previous
        // pass must be in the END state.
        tickTo(24);
        assertEquals("the next pass frees the last ghost sound", ShadowMediaPlayer.State.END, shadowOf(firstGhostSound).getState());

        // After pausing, the background sound stops and the newest player is released. The tick
        // then holds through 100 ms of real time and a drained looper, which shows the worker has
        // stopped.
        controller.pause();
        assertFalse(sound.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        shadowOf(Looper.getMainLooper()).idle();
        int stopped = tick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, tick());
    }

    @Test
    public void extraRunsFasterAndSkipsTicksTwoToFour() throws Exception {
        // With "extra" set, the default tick becomes 700 ms and the first tick after 0 jumps
        // straight to 4.
        prefs.edit().putBoolean("extra", true).commit();
        start(0);
        assertEquals(700, activity.speed);
        assertEquals(4, tickFrom(0));
    }

    @Test
    public void ghostFoundOffersTheChat() throws Exception {
        // With chat on, tick 30 shows a "Ghost!" dialog. Its positive button starts
        // GhostChatActivity; its negative button ends one ad chain and starts nothing. Either way
        // the script returns to 0.
        prefs.edit().putBoolean("chat", true).commit();
        start(20);
        tickTo(30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ghost!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal is posted, so tasks run until the dialog has closed.
        runTasksWhile(dialog::isShowing);
        assertEquals(GhostChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, tick());

        tickTo(30);
        // Clearing the log leaves only this round's StartAppAd lines to count.
        ShadowLog.clear();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runTasksWhile(again::isShowing);
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, tick());
    }

    @Test
    public void cameraViewScalesBitmapsAndTurnsThePreview() throws Exception {
        // The view only needs a hosting activity, and AboutActivity serves as a simple host.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        GhostCameraView view = new GhostCameraView(host, null);
        assertNull(view.getResizedBitmap(null, 10, 10));
        // A 10×20 bitmap comes back as exactly 30×50, so the aspect ratio is not kept.
        Bitmap resized = view.getResizedBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), 30, 50);
        assertEquals(30, resized.getWidth());
        assertEquals(50, resized.getHeight());

        // Back camera mounted at 90°, front camera at 270°.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(host.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Camera camera = Camera.open(0);
        GhostCameraView.setCameraDisplayOrientation(host, 0, camera);
        // Matches (mount − display + 360) % 360 for a back camera: (90 − 270 + 360) % 360 = 180.
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        shadowOf(host.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GhostCameraView.setCameraDisplayOrientation(host, 1, camera);
        // Matches the front-camera rule (360 − (mount + display) % 360) % 360: (270 + 90) % 360 =
        // 0, which gives 0.
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        camera.release();

        // Nothing decoded, as when memory runs out: drawing shows nothing and returns.
        Field frame = GhostCameraView.class.getDeclaredField("frame");
        frame.setAccessible(true);
        frame.set(view, null);
        Arrays.fill((Bitmap[]) field(GhostCameraView.class, null, "ghostsBitmaps"), null);
        // onDraw runs on a daemon thread under a 5 s limit, so a draw that never returns fails the
        // test instead of hanging it.
        FutureTask<Void> draw = new FutureTask<>(() -> view.onDraw(new Canvas(resized)), null);
        Thread drawing = new Thread(draw);
        drawing.setDaemon(true);
        drawing.start();
        draw.get(5, TimeUnit.SECONDS);
    }
}
