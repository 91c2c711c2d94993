/*
 * Runs one background cycle per intent on the IntentService worker thread, then requeues itself,
 * so it keeps looping until the sleep is interrupted. Each cycle turns Bluetooth on if it is off,
 * updates stored timestamps and flags through settings, and starts the POST background job. It
 * also starts a 60 second LE scan unless the shared static scanner still reports one running. The
 * scan callback passes matching advertisements to BackgroundRepository, using the context and
 * repository that the latest cycle assigned.
 */
package pl.th.stw.EscoLog.Services;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.Bind;

import java.util.Calendar;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.activities.POST;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;

public class BackgroundService extends IntentService {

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
     * Static, so it outlives each service instance, and the check before a new scan reads the
     * scanner an earlier cycle left behind.
     */
    private static BluetoothLeScanner mScanner;

    public BackgroundService() {
        super("backgroundService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i("mLeScanCallback_funkcja", "-----------------------> run alarm <--------------------------" + SystemClock.elapsedRealtime());
        Log.i("loop_post", "---->     run alarm BackgroundService");

        // Assigned before the scanner is created because the scan callback reads this field.
        context = getApplicationContext();

        cal = Calendar.getInstance();
        settings settings = new settings();

        this.backgroundRepository = new BackgroundRepository();
        Log.i("BackgroundService", "error_app noot");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // enable() only requests the change, so the adapter may still be off when the scan
            // below is started.
            mBluetoothAdapter.enable();
        }

        settings.setTime(Calendar.getInstance().getTimeInMillis() / 1000);

        new POST().start_bg(getApplicationContext());

        mBluetoothUtils = new BluetoothUtils(context);
        // A scan is started only when the last scanner reports none in progress.
        if (mScanner == null || !mScanner.isScanning()) {
            mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
            mScanner.scanLeDevice(60000, true);
        }

        settings.setfirst_start(false);
        settings.setIsErrorAlarm(false);

        // Wait a moment, then restart this service
        try {
            // startService here only queues the intent, and IntentService handles it after this
            // call returns. Cycles therefore come about five seconds apart plus the time the steps
            // above take. An interrupt skips the restart and ends the loop.
            Thread.sleep(5000);
            Intent localIntent = new Intent(context, BackgroundService.class);
            context.startService(localIntent);
        } catch (InterruptedException e){
            e.printStackTrace();
        }


    }

    /**
     * Runs for each advertisement the scanner reports. The length check keeps index 6 in range: a
     * 6-byte record is dropped and a 7-byte one is tested. Only the three listed byte values reach
     * the repository.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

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
