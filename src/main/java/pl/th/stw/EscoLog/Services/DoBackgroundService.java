/*
 * Performs one background cycle whenever doBg is called with a context, outside Android's service
 * lifecycle. It enables Bluetooth if off, updates settings and starts the POST background job. It
 * then starts a 10 second LE scan unless its static scanner still reports one running. The scan
 * callback vibrates, then passes matching advertisements to BackgroundRepository.
 */
package pl.th.stw.EscoLog.Services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import java.util.Calendar;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.activities.POST;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;

public class DoBackgroundService extends ShareClass{

    Calendar cal;
    public Context context;
    public BackgroundRepository backgroundRepository;
    public static final String ACTION = "pl.th.stw.EscoLog.Receivers.Receivers.ResponseBroadcastReceiver";

    @Bind(android.R.id.empty)
    protected View mEmpty;

    static BluetoothAdapter mBluetoothAdapter;
    protected ListView mList;
    public long lastuptime1 = 0;
    private BluetoothUtils mBluetoothUtils;

    /**
     * Static, so all instances share one scanner; it is separate from BackgroundService's private
     * field of the same name.
     */
    private static BluetoothLeScanner mScanner;

    public void  doBg(Context context) {
        // Stored first because the scan callback reads this context for the vibrator and for the
        // repository call.
        this.context = context;
        Log.i("mLeScanCallback_funkcja", "-----------------------> run alarm <--------------------------" + SystemClock.elapsedRealtime());
        Log.i("loop_post", "---->     run alarm");

        cal = Calendar.getInstance();
        settings settings = new settings();

        this.backgroundRepository = new BackgroundRepository();
        Log.i("BackgroundService", "error_app noot");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        settings.setTime(Calendar.getInstance().getTimeInMillis() / 1000);

        new POST().start_bg(context);

        mBluetoothUtils = new BluetoothUtils(context);
        // A scan is started only when the last scanner reports none in progress.
        if (mScanner == null || !mScanner.isScanning()) {
            mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
            // 10 seconds here, against 60 in BackgroundService.
            mScanner.scanLeDevice(10000, true);
        }

        settings.setfirst_start(false);
        settings.setIsErrorAlarm(false);

    }

    /**
     * Vibrates for 500 ms on every reported advertisement before the byte test, so records the
     * test drops still vibrate. Records of 6 bytes or fewer are dropped before index 6 is read.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);

            Log.i("BackgroundService", "LeScanLoop start");
            if (scanRecord.length > 6) {
                if (scanRecord[6] == -101 ||
                        scanRecord[6] == -102 ||
                        scanRecord[6] == -98) {
                    backgroundRepository.BtScanner(device, rssi, scanRecord, context);
                }
            }
        }
    };

}
