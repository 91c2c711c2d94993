/*
 * Handles each start by turning Bluetooth on if needed, resetting the startup and alarm flags in
 * settings, and running one 20 second LE scan whose stop is posted to the main thread. Each scan
 * result then drives three things through scanCallback. First, a POST upload throttled to once per
 * 50 seconds. Second, a one-shot no-power notice while the device is not charging. Third, handing
 * matching advertisements to BackgroundRepository. The callback reads the context and repository
 * fields that onHandleIntent sets, so those are assigned before startScanning runs.
 */
package pl.th.stw.EscoLog.Services;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.activities.POST;
import pl.th.stw.EscoLog.model.settings;

public class BackgroundServiceBle extends IntentService {
    private Calendar cal;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    public BackgroundRepository backgroundRepository;
    private android.bluetooth.le.BluetoothLeScanner bluetoothLeScanner;
    /**
     * Kept as a field so that the delayed stop and the stop branch pass the same callback object
     * that started the scan, which is how stopScan identifies the scan to end.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // The throttle relies on settings keeping next_time across instances, since settings1
            // is new for each result. Example: with next_time 940, a result at 1000 gives 60 > 50,
            // so it posts and stores 1000. A result at 1030 gives 30 and is skipped, and a gap of
            // exactly 50 seconds is also skipped.
            long unixTime = Calendar.getInstance().getTimeInMillis() / 1000;
            settings settings1 = new settings();
            if (unixTime - settings1.getNext_time() > 50) {
                Log.i("BackgroundServicePost", "Job Start Post");
                new POST().start_bg(context);
                settings1.setNext_time(unixTime);
            }

            // Registering a null receiver for the sticky battery intent only reads the latest
            // battery state. Any status other than CHARGING or FULL counts as not charging,
            // including a missing extra (-1).
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            Log.i("isCharging", "is=" + isCharging);

            // The flag latches. The first not-charging result sends once and sets it, and later
            // ones skip. Any charging result clears it, so the next unplug sends again.
            if (!isCharging) {
                //Send SMS Message no-power
                if (!settings1.isNoPowerSendSms()){
                    settings1.send_nopower(context);
                    settings1.setNoPowerSendSms(true);
                }
            } else {
                settings1.setNoPowerSendSms(false);
            }

            Log.i("BackgroundServiceBle", "is=" + result.getDevice().getName());
            Log.i("BackgroundServiceBle", "is=" + result.getRssi());
            Log.i("BackgroundServiceBle", "is=" + result.getScanRecord());

            // Records of 6 bytes or fewer are dropped before index 6 is read, and only the three
            // listed values go to the repository.
            byte[] dataArray = result.getScanRecord().getBytes();
            if (dataArray.length > 6) {
                if (dataArray[6] == -101 || dataArray[6] == -102 || dataArray[6] == -98) {
                    backgroundRepository.BtScanner(result.getDevice(), result.getRssi(), dataArray, context);
                }
            }
        }

        // Only reached when a report delay is set, which these scan settings do not do.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.d("BackgroundServiceBle", " oo_onScanFailed Scanning Failed " + errorCode);
        }
    };

    /**
     * true begins a scan and posts its stop 20 seconds later, while false stops at once. It needs
     * mBluetoothAdapter set, which onHandleIntent does just before calling it.
     */
    private void startScanning(boolean start) {
        Log.i("BackgroundServiceBle", "startScanning");
        Log.i("BackgroundServiceBle", "enable=" + start);

        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // Null while Bluetooth is still turning on; the next run of the job scans.
        if (bluetoothLeScanner == null) return;
        // The delayed stop goes to the main thread's Looper: the IntentService worker thread quits
        // its Looper as soon as onHandleIntent returns.
        Handler handler = new Handler(Looper.getMainLooper());

        if (start) {
            List<ScanFilter> scanFilters = new ArrayList<>();
            ScanSettings scanSettings;
            ScanSettings scanSettings1;

            // Preferences are read through this service's context, which a job-started process
            // also has. Balanced mode is the default, and low latency is used when
            // pref_set_blefast is true.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean myLoop = prefs.getBoolean("pref_set_blefast", false);
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            scanSettings1 = scanSettings;

            if (myLoop) {
                scanSettings1 = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            }

            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000cb4d-5efd-45be-b5be-158df376d8ad")).build();
            scanFilters.add(scanFilter);

            scanFilters = Collections.singletonList(new ScanFilter.Builder().build());

            // Stop scanning after 20 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
            }, 20000);

            // The stop was posted just before this call, so the 20 seconds count from roughly when
            // the scan starts.
            bluetoothLeScanner.startScan(scanFilters, scanSettings1, scanCallback);
        } else {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    /**
     * The name is given to the IntentService worker thread.
     */
    public BackgroundServiceBle() {
        super("backgroundService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i("BackgroundServiceBle", "__________________________");
        cal = Calendar.getInstance();
        context = getApplicationContext();
        settings settings1 = new settings();

        backgroundRepository = new BackgroundRepository();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Log.i("BackgroundServiceBle", "mBluetoothAdapter null");
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }

        settings1.setTime(Calendar.getInstance().getTimeInMillis() / 1000);

        settings1.setfirst_start(false);
        settings1.setIsErrorAlarm(false);

        Log.i("BackgroundServiceBle", "Op ARR--");
        // The adapter is fetched again from BluetoothManager because startScanning reads this
        // field.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        startScanning(true);
    }
}
