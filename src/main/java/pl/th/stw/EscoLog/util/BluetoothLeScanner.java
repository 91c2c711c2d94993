/*
 * Runs a timed legacy LE scan. Enabling starts a scan on the adapter that BluetoothUtils gives and
 * schedules a stop on the main thread after duration milliseconds; disabling stops it at once. The
 * scanning flag keeps a second start from running while one is active.
 */
package pl.th.stw.EscoLog.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a legacy LE scan on the adapter that BluetoothUtils finds and stops it after the given time.
 */
public class BluetoothLeScanner {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    private final BluetoothUtils bluetoothUtils;
    private boolean scanning;

    public BluetoothLeScanner(BluetoothAdapter.LeScanCallback leScanCallback, BluetoothUtils bluetoothUtils) {
        this.leScanCallback = leScanCallback;
        this.bluetoothUtils = bluetoothUtils;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void scanLeDevice(int duration, boolean enable) {
        final BluetoothAdapter adapter = bluetoothUtils.getBluetoothAdapter();
        if (enable) {
            if (scanning) return;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanLeDevice(0, false);
                }
            }, duration);
            // startLeScan's result sets the flag, so a scan that fails to start leaves scanning
            // false.
            scanning = adapter.startLeScan(leScanCallback);
        } else {
            scanning = false;
            adapter.stopLeScan(leScanCallback);
        }
    }
}
