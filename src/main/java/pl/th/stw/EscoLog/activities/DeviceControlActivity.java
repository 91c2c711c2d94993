/*
 * Shows one sensor, the one in settings.getSingle(), as a single-row list that refreshes every two
 * seconds. It records that sensor's history file path and gives four buttons to other screens. The
 * selected sensor must be set before this screen starts, because its address is read at once. The
 * refresh loop lives only as long as the activity.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Collections;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.adapters.OnlineAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;

/**
 * One sensor's screen (the sensor in settings.getSingle()): its row as the lists show it,
 * refreshed like the tabs, and the ways to its recipients, its history chart and its graph.
 */
public class DeviceControlActivity extends ShareClass {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        setLast_place("Device");
        final settings ustawienia = new settings();
        final ProduktScanner single = ustawienia.getSingle();
        // Names the history file after the address with its colons removed, so "AA:BB:CC:DD:EE:FF"
        // gives history_AABBCCDDEEFF.csv in the app's files directory. The path is stored before
        // any button can open another screen.
        ustawienia.setlast_history(new File(getFilesDir(), "history_" + single.getAddress().replace(":", "") + ".csv").getPath());

        final RecyclerView row = findViewById(R.id.device_row);
        row.setLayoutManager(new LinearLayoutManager(this));
        // The row is an unmodifiable one-element list over the same ProduktScanner object, so a
        // refresh shows whatever state that object holds at the time.
        row.setAdapter(new OnlineAdapter(Collections.singletonList(single)));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rebinds the one row and then reposts itself, so it redraws every 2000 ms until
                // onDestroy clears the handler.
                row.getAdapter().notifyDataSetChanged();
                handler.postDelayed(this, 2000);
            }
        }, 2000);

        findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is false here, and Add_email below gets the same.
                startActivity(new Intent(getApplicationContext(), Add_telephone.class).putExtra("main_telephone", false));
            }
        });
        findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Add_email.class).putExtra("main_email", false));
            }
        });
        findViewById(R.id.btn_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LineChartActivity.class));
            }
        });
        findViewById(R.id.btn_graph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Graph.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the pending refresh. Without this, the runnable would keep reposting and keep
        // the destroyed activity and its views alive.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
