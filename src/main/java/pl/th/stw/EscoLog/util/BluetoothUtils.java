/*
 * Gets the Bluetooth adapter from the system BluetoothManager each time it is asked, using the
 * context given at construction.
 */
package pl.th.stw.EscoLog.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Finds the phone's Bluetooth adapter for the scanner.
 */
public class BluetoothUtils {

    private final Context context;

    public BluetoothUtils(Context context) {
        this.context = context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
