/*
 * Wraps a Context so callers can fetch the system BluetoothManager from it; the cast relies on
 * BLUETOOTH_SERVICE returning that type.
 */
package pl.th.stw.EscoLog.util;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public class passContext {

    Context mContext ;

    public passContext(Context mContext) {
        this.mContext = mContext;
    }

    public BluetoothManager getBluetoothManager() {
        return (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

    }

}
