/*
 * Drives the app's Bluetooth LE scans under Robolectric through three entry points: a scheduled
 * job that hands off to BackgroundServiceBle, an alarm receiver, and DoBackgroundService. It also
 * covers the live jobs that reschedule one another and a broadcast receiver that runs repeated
 * passes. Each test lets its path register a scan callback with Robolectric's Bluetooth shadows,
 * feeds that callback an advertisement built by Radio, and reads the stored reading back through
 * ProduktScanner. setUp gives each test a fresh application from Radio.reset and one registered
 * sensor. Later steps in a test use the callback its earlier steps registered.
 */
package pl.th.stw.EscoLog.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.Receivers.ToastBroadcastReceiver;
import pl.th.stw.EscoLog.ScanAlarmManager;
import pl.th.stw.EscoLog.Repository.StartJob;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.model.ProduktScanner;

/** The three ways the app scans, each from its own entry point. */
@RunWith(RobolectricTestRunner.class)
public class ScanPathsTest {

    /**
     * Registered in setUp as a known sensor named "Chlodnia", so its readings show up in the
     * online list.
     */
    private static final String KNOWN = "D0:F0:18:43:E5:01";
    private Application app;

    @Before
    public void setUp() {
        app = Radio.reset(true);
        Radio.knownSensor(KNOWN, "Chlodnia");
    }

    /**
     * JobParameters has no public constructor, so Robolectric builds one without calling any. The
     * jobId field is then set by reflection, so the service sees that id from getJobId.
     */
    private static JobParameters job(int id) {
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", id);
        return params;
    }

    @Test
    public void jobPathFillsTheOnlineTabAndItsBadge() throws InterruptedException {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        StartJob.startFirst(app, true);
        // startFirst leaves job 898 as the first pending job, and that id is the one the service
        // is started with below.
        assertEquals(898, scheduler.getAllPendingJobs().get(0).getId());

        // Starting job 898 passes the work on to BackgroundServiceBle by a started-service intent,
        // which is read back from the application's shadow next.
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(job(898));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundServiceBle.class.getName(), started.getComponent().getClassName());
        // The service is only created, not started, so onHandleIntent is called by hand on the
        // worker thread below instead.
        BackgroundServiceBle service = Robolectric.buildIntentService(BackgroundServiceBle.class, started).create().get();
        // as IntentService does: a worker thread with a looper that is gone once the work returns
        Thread worker = new Thread(() -> {
            Looper.prepare();
            service.onHandleIntent(started);
        });
        worker.start();
        // join waits until the run has returned, so the scan callback is registered before it is
        // looked up.
        worker.join();

        android.bluetooth.le.BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The first callback on the LE scanner is the one the service registered; handing it a
        // result acts as the sensor being heard.
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
        // T1 raw 0x1800 is 19.0 °C; battery nibble 12 is 3.0 V
        byte[] record = Radio.record(0x9B, 12, 0, 0, 0, 0x1800);
        // The ScanResult carries RSSI -60 and timestamp 0, with the record parsed by the
        // platform's ScanRecord parser.
        callback.onScanResult(0, new ScanResult(Radio.device(KNOWN, "Chlodnia"), ScanRecord.parseFromBytes(record), -60, 0));

        ProduktScanner online = new ProduktScanner().findByAdressOnline(KNOWN);
        assertEquals(19.0, online.getT1(), 0.1);
        assertEquals(100, online.getBattery());
        // The app stores -60 as 72 on its own scale. A later test in this file shows -40 giving
        // 88.
        assertEquals(72, online.getRssi());
        ListOnline list = Robolectric.buildActivity(ListOnline.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The first tab's label carries the count of online rows, one here.
        assertEquals("Online (1)", ListOnline.tabLayout.getTabAt(0).getText().toString());

        // the scan stops itself after 20 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Only the main looper is advanced, so the stop must have been posted there; the worker's
        // looper no longer runs.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());

        // with Bluetooth not on yet for LE (airplane mode holds it off) the run ends without a scan
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertNull(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Nothing is asserted after this call: the run passes as long as onHandleIntent returns
        // without throwing when there is no scanner.
        service.onHandleIntent(started);
    }

    @Test
    public void liveJobsTakeTurnsAndBringBackTheScanJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 888 schedules both the scan job 898 and the other live job 889.
        Robolectric.buildService(JobSchedulerServiceLive.class).create().get().onStartJob(job(888));
        assertNotNull(scheduler.getPendingJob(898));
        assertNotNull(scheduler.getPendingJob(889));
        // Job 889 in turn schedules 888, so the two live jobs take turns.
        Robolectric.buildService(JobSchedulerServiceLive.class).create().get().onStartJob(job(889));
        assertNotNull(scheduler.getPendingJob(888));
    }

    @Test
    public void alarmPathReschedulesItselfAndFillsItsTable() {
        // onReceive schedules the next alarm and starts a legacy LE scan, whose callback is read
        // back below.
        new ScanAlarmManager().onReceive(app, new Intent(app, ScanAlarmManager.class));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next();
        // a sensor that sends no name is still kept up to date
        callback.onLeScan(Radio.device(KNOWN, null), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800));
        // The second reading at -40 replaces the first. This is why the stored RSSI is 88 rather
        // than the 72 that -60 gives.
        callback.onLeScan(Radio.device(KNOWN, null), -40, Radio.record(0x9B, 12, 0, 0, 0, 0x1800));
        assertEquals(19.0, new ProduktScanner().findByAdressOnline(KNOWN).getT1(), 0.1);
        assertEquals(88, new ProduktScanner().findByAdressOnline(KNOWN).getRssi());
    }

    @Test
    public void servicePathScansWithTheContextItIsGiven() {
        // Both runs are given the application context.
        new DoBackgroundService().doBg(app);
        new DoBackgroundService().doBg(app);
        // the second run finds the first scan still going and starts none
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next();
        callback.onLeScan(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800));
        assertEquals(19.0, new ProduktScanner().findByAdressOnline(KNOWN).getT1(), 0.1);
        // a record of another kind changes nothing
        callback.onLeScan(Radio.device("D0:F0:18:43:E5:09", "Inny"), -60, Radio.record(0x10, 12, 0, 0, 0, 0x1800));
        // The record of the other kind is not stored even among all sensors, so the lookup over
        // all of them finds nothing.
        assertNull(new ProduktScanner().findByAdressFromAll("D0:F0:18:43:E5:09"));
    }

    @Test
    public void theReceiverRunsItsPassesOffTheMainThread() throws InterruptedException {
        // The receiver has to return within a second, so its passes must run on another thread.
        long start = System.currentTimeMillis();
        new ToastBroadcastReceiver().onReceive(app, new Intent());
        assertTrue(System.currentTimeMillis() - start < 1000);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After 1.5 s of real time and the main looper's queued work, exactly one LE scan callback
        // is registered.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        // the passes end once the app no longer runs
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // The sleep gives the background passes time to see the emptied process list; nothing is
        // checked after it.
        Thread.sleep(1100);
    }
}
