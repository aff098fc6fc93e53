/*
 * Shows a full-screen, untitled about screen that keeps the display awake and fills one text view
 * with the app name, the build's version name and the privacy policy held in the static
 * MainActivity.policy.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_about);
        TextView about = findViewById(R.id.about_text);
        about.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME
                + "\n\nPrivacy policy: " + MainActivity.policy);
    }
}
