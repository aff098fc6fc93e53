/*
 * Robolectric tests for GhostChatActivity: reply timing on the main looper's virtual clock,
 * translation through a local HTTP server, the offline and rating dialogs, and the translation
 * text helpers. Widgets are found by walking the chat view's tree. send() types into the first
 * EditText and clicks the first Button, and bubbles() collects the text of every other TextView in
 * child order. The default locale is US during each test and is restored afterwards; the
 * translation test switches to German and points "translate_url" at TranslationServer.
 */
package us.evrovio.barguys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class GhostChatActivityTest {
    /**
     * Captured when the test instance is built, so tearDown can put back the JVM-wide default that
     * the tests change.
     */
    private final Locale locale = Locale.getDefault();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static GhostChatActivity open() {
        return Robolectric.buildActivity(GhostChatActivity.class).setup().get();
    }

    /** The bubbles of the chat view, in order: every TextView that is not the field or the button. */
    private static List<String> bubbles(View view, List<String> out) {
        // Depth-first in child-index order, so the bubbles come out in the order they sit in the
        // tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) bubbles(((ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof Button)) {
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    private static View find(View view, Class<?> type) {
        // Returns the first match in depth-first order, checking the view itself first, or null if
        // there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a message into the chat view and presses send; returns the chat's bubbles. */
    private static List<String> send(GhostChatActivity activity, String text) {
        View chat = activity.findViewById(R.id.chat_view);
        ((EditText) find(chat, EditText.class)).setText(text);
        find(chat, Button.class).performClick();
        return bubbles(chat, new ArrayList<>());
    }

    private static void idle(long millis) {
        // Advances the virtual clock by millis and runs whatever falls due, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String[] pool(String name) throws Exception {
        // Reads a private static String[] of GhostChatActivity by reflection, with a null owner.
        return (String[]) GhostActivityTest.field(GhostChatActivity.class, null, name);
    }

    @Test
    public void ghostRepliesFromThePoolForTheCount() throws Exception {
        GhostChatActivity activity = open();
        // Reply i is drawn from pools[i] for i from 0 to 8; the tenth reply is a fixed farewell.
        String[] pools = {"greetings", "introductions", "confessions", "lonelyLines", "selfDescriptions",
                "followUpQuestions", "devotionLines", "stayLines", "afterlifeLines"};
        for (int i = 0; i < 10; i++) {
            // Both checks are timed from the send: 1999 ms is just before the 2 s mark, and the
            // reply must be there by 2999 ms.
            long sentAt = SystemClock.uptimeMillis();
            List<String> shown = send(activity, "message " + i);
            assertEquals("message " + i, shown.get(shown.size() - 1));
            idle(sentAt + 1999 - SystemClock.uptimeMillis());
            assertEquals("no reply before 2 s", shown, bubbles(activity.findViewById(R.id.chat_view), new ArrayList<>()));
            idle(sentAt + 2999 - SystemClock.uptimeMillis());
            List<String> now = bubbles(activity.findViewById(R.id.chat_view), new ArrayList<>());
            assertEquals(shown.size() + 1, now.size());
            String reply = now.get(now.size() - 1);
            if (i < 9) assertTrue(reply, Arrays.asList(pool(pools[i])).contains(reply));
            else assertEquals("Ghost gone away", reply);
        }
        // The extra 6 s covers the 5 s delays before two of the four ad chains end.
        idle(6000);
        assertEquals("ads at replies 3, 6 (+5 s), 8 (+5 s) and 10", 4, MainActivityTest.adChainEnds());
    }

    @Test
    public void replyIsTranslatedThroughTheService() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        HttpServer server = TranslationServer.start();
        // The server's random port is written into the URL that the activity reads from
        // preferences.
        prefs.edit().putString("translate_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single").commit();
        GhostChatActivity activity = open();
        View chat = activity.findViewById(R.id.chat_view);
        int sent = send(activity, "Hallo").size();
        idle(3000);
        // The translation finishes on a real thread, so the loop alternates 10 ms sleeps with
        // draining the looper, for up to about 5 s.
        for (int wait = 0; wait < 500 && bubbles(chat, new ArrayList<>()).size() == sent; wait++) {
            Thread.sleep(10);
            idle(0);
        }
        List<String> shown = bubbles(chat, new ArrayList<>());
        String reply = shown.get(shown.size() - 1);
        List<String> expected = new ArrayList<>();
        // The test server hands back upper-cased text, so the reply must be a greeting in upper
        // case; Locale.ROOT avoids locale-specific casing.
        for (String greeting : pool("greetings")) expected.add(greeting.toUpperCase(Locale.ROOT));
        assertTrue(reply, expected.contains(reply));

        // With the server stopped, no reply bubble may appear, even after 3 s of virtual time and
        // 500 ms of real time.
        server.stop(0);
        sent = send(activity, "Noch da?").size();
        idle(3000);
        Thread.sleep(500);
        idle(0);
        assertEquals("no reply without the service", sent, bubbles(chat, new ArrayList<>()).size());
    }

    @Test
    public void offlineShowsNoConnectionAndItsButtonFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the activity open with "No connection"; click() idles the looper
        // so the finish takes effect before the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        GhostChatActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineAfterTheFirstLaunchAsksForRating() {
        // first=false marks an earlier launch, and with the default network online the activity
        // asks for a rating.
        prefs.edit().putBoolean("first", false).commit();
        open();
        assertEquals("Can you help?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void translationRulesKeepRegionsAndCleanTheAnswer() throws Exception {
        GhostChatActivity activity = open();
        ArrayList<String> regions = new ArrayList<>();
        // Text without markers comes back unchanged and adds nothing to regions.
        assertEquals("plain", activity.initNottransRegions("plain", regions));
        // Each <<#…#>> span becomes <###> and its inside is saved. The unclosed <<#d is also
        // replaced, but d is not added, so regions holds only "b".
        assertEquals("a<###>c<###>", activity.initNottransRegions("a<<#b#>>c<<#d", regions));
        assertEquals(Arrays.asList("b"), regions);

        // afterTranslation is private, so it is called by reflection.
        Method clean = GhostChatActivity.class.getDeclaredMethod("afterTranslation", String.class);
        clean.setAccessible(true);
        View chat = activity.findViewById(R.id.chat_view);
        clean.invoke(activity, "[[\"HALLO\\n\",null,3]] Hello!");
        clean.invoke(activity, "[null,0] Hello my dear!");
        // Of the two answers, only the first yields a bubble: its quoted text with the escaped \n
        // shown as a trailing space, and the quotes kept.
        assertEquals(Arrays.asList("\"HALLO\" "), bubbles(chat, new ArrayList<>()));
    }
}
