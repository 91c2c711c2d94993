/*
 * Full-screen alarm notice that keeps an "Alarm!" banner on screen for as long as it is open.
 * However it closes, whether by its button, by tapping the banner or otherwise, onDestroy cancels
 * the alarm through settings.cancelAlarm(). The static fa and active let code outside the instance
 * close the screen and see whether it is showing.
 */
package pl.th.stw.EscoLog.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tapadoo.alerter.Alerter;
import com.tapadoo.alerter.OnHideAlertListener;

import java.util.Calendar;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.settings;

public class AlarmInfo extends AppCompatActivity {
    /**
     * Set to the current instance in onCreate so the static closeAlarm can finish it.
     */
    public static Activity fa;
    /**
     * Set true in onStart and false only in onDestroy; onStop leaves it unchanged.
     */
    public static boolean active;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fa=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_info);
        Calendar.getInstance();

        createAlert();
        Button alarmbutton;
        alarmbutton = findViewById(R.id.alarmbutton);
        alarmbutton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                settings Settings = new settings();
                // The button cancels the alarm itself, and onDestroy cancels it again after
                // finish.
                Settings.cancelAlarm();
                finish();
            }
        });
    }

    // Shows the alarm banner again each time it hides
    public void createAlert(){
        Alerter.create(this)
                .setTitle(getString(R.string.alarm)+"!")
                .setBackgroundColorInt(Color.parseColor("#b50d0d"))
                .setDuration(10000)
                .setOnClickListener(new View.OnClickListener() {
                    // Tapping the banner finishes the screen, which cancels the alarm in
                    // onDestroy.
                    @Override public void onClick(View v) {
                        closeAlarm();
                    }
                })
                .setOnHideListener(new OnHideAlertListener() {
                    @Override
                    public void onHide() {
                        // A banner is recreated every time one hides, so while the screen exists
                        // an alarm banner keeps coming back.
                        createAlert();
                    }
                })
                .show();
    }
    public static void closeAlarm(){
        fa.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settings Settings = new settings();
        // Every way out ends here, so the alarm is cancelled even when the screen is closed
        // without the button.
        Settings.cancelAlarm();

        active = false;
    }
}
