/*
 * Intro screen that moves on to ManualScan either after a 1500 ms delay or at once when the button
 * is tapped. Both paths reuse this activity's own intent retargeted to ManualScan, add NO_HISTORY,
 * and finish this screen before starting the next one.
 */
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

public class ManualView extends ShareClass {
    /**
     * Delay in milliseconds before the automatic move to ManualScan.
     */
    private static int DELAY = 1500;        //opóźnienie przejścia do wyszukiwania
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_view);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reusing getIntent() instead of a new intent carries over its extras and existing
                // flags; setClass changes only the target.
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(), ManualScan.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                finish();
                startActivity(intent);
            }
        }, DELAY);
        Button button = (Button) findViewById(R.id.btnDalej);
        createTopBar("");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(), ManualScan.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                finish();
                startActivity(intent);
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
        getMenuInflater().inflate(R.menu.menu_manual_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
