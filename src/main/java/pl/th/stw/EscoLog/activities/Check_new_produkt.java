package pl.th.stw.EscoLog.activities;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.settings;

/**
 * Waits for the cloud's answer to a sensor added from the search screen. It posts the pending
 * new sensor, then: accepted (the sensor is no longer pending) adds it in ManualScan; refused
 * shows the bad-key dialog; no answer within TIMEOUT shows the no-response dialog.
 */
public class Check_new_produkt extends AppCompatActivity {

    private static final int TIMEOUT = 15000;
    private static final int STEP = 500;
    private final Handler handler = new Handler();
    private int waited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_post);
        new POST().start_bg(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waited += STEP;
                if (settings.checknewproduktfinish) {
                    finish();
                    if (new settings().getSingle() == null)
                        ManualScan.addProdukt();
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
