package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;

/**
 * Short transition screen that shows the logo. It moves on to DeviceControlActivity after 500 ms
 * or on button press.
 */
public class Singleview extends ShareClass {


    private static final int DELAY = 500;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The logo is set only for the light layout.
        if (getLatoutlight() == true)
            getSupportActionBar().setLogo(R.drawable.logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Timer
        handler = new Handler();
        // Posting before setContentView is fine. The runnable runs on this thread's looper only
        // after onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reuses the incoming intent so its extras reach DeviceControlActivity. Here the
                // new activity starts before this one finishes.
                Intent i = getIntent();
                i.setClass(getApplicationContext(), DeviceControlActivity.class);
                startActivity(i);
                Singleview.this.finish();
            }
        }, DELAY);
        setContentView(R.layout.activity_singleview);

        createTopBar("");

        // nasłuch zdarzenia na przycisk
        final Button btnDalej = (Button) findViewById(R.id.btnDalej);
        btnDalej.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                i.setClass(getApplicationContext(), DeviceControlActivity.class);
                startActivity(i);
                Singleview.this.finish();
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
        getMenuInflater().inflate(R.menu.menu_singleview, menu);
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
