/*
 * Shows the privacy screen. When the next button is pressed, it records acceptance as
 * pref_privacy_accept in the default shared preferences, opens ListOnline and closes itself.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pl.th.stw.EscoLog.R;

public class PrivacySettings extends AppCompatActivity {
    private static final String TAG = "PrivacySettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View but = findViewById(R.id.next);
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putBoolean("pref_privacy_accept", true);
                // commit writes synchronously, so the flag is stored before ListOnline starts.
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ListOnline.class);
                startActivity(intent);
                // finish removes this screen, so going back from ListOnline does not return here.
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is ignored on this screen
            return false;
        }

        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
