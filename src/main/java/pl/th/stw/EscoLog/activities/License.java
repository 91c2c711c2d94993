/*
 * Keeps the user on a license screen until they accept it, and records acceptance as a boolean
 * named pref_licence_accept in the default SharedPreferences. On creation it writes a timestamped
 * entry through the inherited appendLog. It then labels the accept button by whether the flag is
 * already set and wires two buttons. One button opens Licencjaapp to show the license text. The
 * other button works only when the isaccept check box is ticked: it stores the flag, starts
 * ListOnline and closes this screen. The back key is consumed, so back never leaves this screen.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;

public class License extends ShareClass {

    Button btn_accept_license, btn_licencja_show;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        // Builds the log line as day.month.year and 24-hour time with seconds in the default time
        // zone, followed by " License".
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        appendLog(formattedDate+" License");

        // Uses the same default preferences that the accept handler later writes to. It is kept in
        // a field so the anonymous listener can reach it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        btn_accept_license = (Button)findViewById(R.id.btn_accept_license);
        btn_licencja_show = (Button)findViewById(R.id.btn_licencja_show);

        // Only the button label differs between a first visit and a later one; the click handler
        // below behaves the same either way.
        if(!preferences.getBoolean("pref_licence_accept",false))
        {
            btn_accept_license.setText(getString(R.string.accept_license));
        }
        else
        {
            btn_accept_license.setText(getString(R.string.zamknij));
        }

        // Declared final so the listener can capture it. The box's state is read when the button
        // is clicked, not here.
        final CheckBox isaccept = (CheckBox)findViewById(R.id.isaccept);
        btn_accept_license.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When the box is unticked the tap does nothing and shows no message.
                if(isaccept.isChecked())
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("pref_licence_accept", true);
                    // commit() writes synchronously and returns before ListOnline is started, so
                    // the flag is already saved when the next screen begins.
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), ListOnline.class);
                    startActivity(intent);
                    // Removes License from the back stack, so pressing back in ListOnline does not
                    // return here.
                    finish();
                }
            }
        });

        // Opens the license text on top of this screen; License stays underneath and shows again
        // when that activity finishes.
        btn_licencja_show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Licencjaapp.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_license, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled, but selecting it has no effect.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // obsługa przycisku powrotu
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returning true marks back as handled here, so super.onKeyDown never sees it and the
        // default back behaviour does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // nie rób nic na przycisk powrotu
            return true;
        }
        // Every key other than back keeps the default handling.
        return super.onKeyDown(keyCode, e);
    }
}
