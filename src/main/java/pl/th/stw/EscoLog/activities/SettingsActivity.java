/*
 * Shows the preference screen in a framework PreferenceFragment. Four of its entries are routed to
 * dialogs that SettingsActivity inherits from ShareClass. The test button reads the saved login
 * and password and passes them, with the views it must update, to sendTestEmail. The screen can
 * start when the main screen is not running, and it then fills the shared settings context itself.
 */
package pl.th.stw.EscoLog.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.model.settings;

/**
 * The settings (res/xml/preferences.xml, kept in the default preferences) with the entries that
 * open the alarm sound, alarm forms, theme and account key dialogs, and the test e-mail button.
 */
public class SettingsActivity extends ShareClass {

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Each of these keys must exist in preferences.xml. Otherwise findPreference returns
            // null and the screen fails here.
            findPreference("dzwiek").setOnPreferenceClickListener(this);
            findPreference("motyw").setOnPreferenceClickListener(this);
            findPreference("formy_alarmu").setOnPreferenceClickListener(this);
            findPreference("send_post").setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The cast assumes the fragment is hosted only by SettingsActivity.
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (preference.getKey().equals("dzwiek")) activity.selectVoice(activity);
            if (preference.getKey().equals("motyw")) activity.selectLayout(activity);
            if (preference.getKey().equals("formy_alarmu")) activity.selectAlarmForms(activity);
            if (preference.getKey().equals("send_post")) activity.showDialogConnection(activity);
            // Returning true marks the click as handled, so the preference's default click action
            // does not also run.
            return true;
        }

        @Override
        public void onResume() { // "Wysyłanie danych" → "Tak" sets pref_internet behind this screen
            // The checkbox is refreshed from storage on each resume.
            super.onResume();
            ((CheckBoxPreference) findPreference("pref_internet")).setChecked(getPreferenceManager().getSharedPreferences().getBoolean("pref_internet", false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setContext(this);
        if (settings.context == null) settings.context = settings.activity_list = this; // restored without the main screen
        // Replaces whatever fragment the container holds, so after a re-creation the restored
        // fragment is swapped for a new one.
        getFragmentManager().beginTransaction().replace(R.id.settings_list, new SettingsFragment()).commit();

        final Button test = findViewById(R.id.btn_test_email);
        final ProgressBar progressBar = findViewById(R.id.progress_test_email);
        final View info = findViewById(R.id.test_email_info);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                String login = prefs.getString("pref_email_login", "");
                // Hides the button and shows progress before the send starts. The views are passed
                // on so sendTestEmail can update them.
                test.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The login serves as both sender and recipient. An unset login or password
                // arrives as "".
                sendTestEmail(login, prefs.getString("pref_email_password", ""), login, SettingsActivity.this, test, progressBar, info);
            }
        });
    }
}
