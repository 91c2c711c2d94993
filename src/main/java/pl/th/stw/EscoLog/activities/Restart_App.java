package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;

/**
 * Restart screen. It cancels the alarm held by ShareClass, logs the time, then returns to
 * MainActivity after DELAY or on button press.
 */
public class Restart_App extends ShareClass {
    /**
     * 3000 * 20 = 60 000 ms, i.e. 60 seconds.
     */
    private static int DELAY = 3000 * 20;/* ok 60 sekund */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restart__app);
        closeAlarm();
        final Calendar calendar = Calendar.getInstance();
        // wyświetla aktualną godzinę
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        appendLog(simpleDateFormat.format(calendar.getTime()) + " Restart_App");
        // Timer
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launching intent is retargeted to MainActivity, so its extras are passed on.
                // This activity finishes before the next one starts.
                Intent i = getIntent();
                i.setClass(getApplicationContext(), MainActivity.class);
                Restart_App.this.finish();
                startActivity(i);
            }
        }, DELAY);
        final Button btnDalej = (Button) findViewById(R.id.btnDalej);
        createTopBar("");
        // nasłuch zdarzenia na przycisk
        btnDalej.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                // The alarm is cancelled again on this path before leaving.
                closeAlarm();
                i.setClass(getApplicationContext(), MainActivity.class);
                Restart_App.this.finish();
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The delayed start is dropped once this screen is gone, e.g. after the button.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_restart__app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
