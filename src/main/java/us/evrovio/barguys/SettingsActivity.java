/*
 * Shows two switches that mirror boolean preferences in the package-named shared preferences file.
 * Each switch starts from the stored value, with background sounds on and max volume off when
 * nothing is stored yet. Every toggle writes its new state back at once.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;

public class SettingsActivity extends Activity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        // The same package-named file that GhostActivity reads both flags from.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        Switch backgroundSounds = findViewById(R.id.background_sounds);
        // The stored state is applied before the listener is attached, so restoring it here writes
        // nothing back.
        backgroundSounds.setChecked(prefs.getBoolean("background_sounds", true));
        // commit() writes synchronously, so the new value is already saved when the user leaves
        // the screen.
        backgroundSounds.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("background_sounds", isChecked).commit());

        Switch maxVolume = findViewById(R.id.max_volume);
        maxVolume.setChecked(prefs.getBoolean("max_volume", false));
        maxVolume.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("max_volume", isChecked).commit());
    }
}
