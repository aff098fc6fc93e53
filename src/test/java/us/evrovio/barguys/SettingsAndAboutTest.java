/*
 * Checks that the settings switches start with background sounds on and maximum volume off, and
 * that they write each change at once to the app's private preferences file, which is named after
 * the package. It then checks that a new settings screen shows the saved values and that a ghost
 * session started after sounds were switched off creates no media player. A second test checks
 * that the about text holds the app name, the build's version name and the policy text.
 */
package us.evrovio.barguys;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    @Test
    public void settingsAreSavedShownAgainAndFollowedByTheGhostSession() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch sounds = settings.findViewById(R.id.background_sounds);
        Switch volume = settings.findViewById(R.id.max_volume);
        assertTrue(sounds.isChecked());
        assertFalse(volume.isChecked());
        // The preferences are read next without pausing or finishing the activity, so each change
        // must be stored when the switch changes.
        sounds.setChecked(false);
        volume.setChecked(true);

        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Each default given here is the opposite of the value expected, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean("background_sounds", true));
        assertTrue(prefs.getBoolean("max_volume", false));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.background_sounds)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.max_volume)).isChecked());

        List<Object> players = new ArrayList<>();
        // Robolectric's shadow player needs media info for any source it is given: here 1000 ms
        // long, with no preparation delay. The create listener records every MediaPlayer the ghost
        // session builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<GhostActivity> ghost = Robolectric.buildActivity(GhostActivity.class).setup();
        GhostActivityTest.awaitBackground(ghost.get());
        ghost.pause();
        // Since background sounds were saved as off, no player may have been created by the time
        // the session is paused.
        assertTrue("no background player", players.isEmpty());
    }

    @Test
    public void aboutShowsNameVersionAndPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text.contains(about.getString(R.string.app_name)));
        assertTrue(text.contains(BuildConfig.VERSION_NAME));
        // MainActivity.policy is read as a static field, so this needs no MainActivity instance.
        assertTrue(text.contains(MainActivity.policy));
    }
}
