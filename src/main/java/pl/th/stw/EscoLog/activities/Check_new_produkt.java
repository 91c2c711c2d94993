package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.settings;

/**
 * Waits for the cloud's answer to a sensor added from the search screen. It posts the pending
 * new sensor, then: accepted (POST saved it, it is no longer pending) opens the main screen; refused
 * shows the bad-key dialog; no answer within TIMEOUT shows the no-response dialog.
 */
public class Check_new_produkt extends AppCompatActivity {

    static final int TIMEOUT = 15000;
    private static final int STEP = 500;
    private final Handler handler = new Handler();
    private int waited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_post);
        settings.checknewproduktfinish = false; // each try waits for its own reply
        new POST().start_bg(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waited += STEP;
                if (settings.checknewproduktfinish) {
                    finish();
                    if (new settings().getSingle() == null) // POST saved the keyed sensor
                        startActivity(new Intent(Check_new_produkt.this, ListOnline.class));
                    else
                        ManualScan.getDialogErrorKey(getString(R.string.error_key));
                } else if (waited >= TIMEOUT) {
                    finish();
                    ManualScan.GetDialogNoConnectServer.show();
                } else {
                    handler.postDelayed(this, STEP);
                }
            }
        }, STEP);
    }
}
