/*
 * Runs as a JobScheduler job that starts BackgroundServiceBle for the scanning and then checks
 * power. Each run enables Bluetooth if off, reads the battery state, and sends the no-power notice
 * once per unplugged stretch. It then finishes the job while asking for a reschedule. All of this
 * happens synchronously inside onStartJob.
 */
package pl.th.stw.EscoLog.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import java.util.Calendar;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;

public class JobSchedulerService extends JobService {

    Calendar cal;
    public Context context;
    public BackgroundRepository backgroundRepository;
    private android.bluetooth.le.BluetoothLeScanner bluetoothLeScanner;

    @Bind(android.R.id.empty)
    protected View mEmpty;

    static BluetoothAdapter mBluetoothAdapter;
    protected ListView mList;
    public long lastuptime1 = 0;
    private BluetoothUtils mBluetoothUtils;

    private static BluetoothLeScanner mScanner;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        doSampleJob(jobParameters);
        return true;
    }

    public void doSampleJob(JobParameters jobParameters) {
        Log.i("BackgroundServiceStart","___________ id=" + jobParameters.getJobId());

        cal = Calendar.getInstance();

        context = getApplicationContext();
        // The scanning service does its work on its own worker thread, so this call returns at
        // once and the steps below run alongside it.
        Intent localIntent = new Intent(context, BackgroundServiceBle.class);
        context.startService(localIntent);

        settings settings = new settings();
        this.backgroundRepository = new BackgroundRepository();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.i("BackgroundServiceBle", "mBluetoothAdapter null");
        } else {
            if (!mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.enable();
            }
        }

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver reads the sticky battery intent without registering
        // anything. Any status other than CHARGING or FULL, including -1, counts as unplugged.
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        Log.i("isCharging", "is=" + isCharging);

        // Same latch as in BackgroundServiceBle: the stored flag blocks repeat sends until a
        // charging reading clears it. Example: the readings unplugged, unplugged, charging,
        // unplugged send twice.
        if (!isCharging) {
            //Send SMS Message no-power
            if (!settings.isNoPowerSendSms()){
                settings.send_nopower(context);
                settings.setNoPowerSendSms(true);
            }
        } else {
            settings.setNoPowerSendSms(false);
        }

        // Both branches call jobFinished with needsReschedule true, which asks JobScheduler to run
        // the job again under its backoff policy.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            jobFinished(jobParameters, true);
        } else {
            jobFinished(jobParameters, true);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }


}
