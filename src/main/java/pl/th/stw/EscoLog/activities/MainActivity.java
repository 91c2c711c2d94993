package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the licence until it is accepted, then the permissions screen until it is
 * passed, then the main screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        if (!prefs.getBoolean("pref_licence_accept", false))
            intent.setClass(this, License.class);
        else if (!prefs.getBoolean("pref_privacy_accept", false))
            intent.setClass(this, PrivacySettings.class);
        else
            intent.setClass(this, ListOnline.class);
        startActivity(intent);
        finish();
    }
}
