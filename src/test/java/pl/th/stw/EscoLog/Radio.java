package pl.th.stw.EscoLog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.Services.BackgroundService;
import pl.th.stw.EscoLog.Services.DoBackgroundService;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.SettingsActivity;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;

/**
 * Test helper: the phone's radio and battery (Robolectric's shadows), sensor advertisements, the
 * app's static tables emptied between tests, and a settings entry opened as a user opens it.
 */
public class Radio {

    /** The main screen's menu "Ustawienia", then a tap on the entry with this key. */
    public static ActivityController<SettingsActivity> openSetting(Activity list, String key) {
        shadowOf(list).clickMenuItem(R.id.ustawienia);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        PreferenceScreen entries = ((PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.settings_list)).getPreferenceScreen();
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            if (key.equals(entries.getPreference(i).getKey())) entries.onItemClick(null, null, i, 0);
        }
        return screen;
    }

    /**
     * An advertisement as the sensors send it: byte 6 the kind, 8 the battery (top nibble), 9 and
     * 10 the alarm flags of T1 and T2, 11-12 T2 and 13-14 T1 (low byte first).
     */
    public static byte[] record(int kind, int battery, int alarmT1, int alarmT2, int t2, int t1) {
        return new byte[]{2, 1, 6, 12, (byte) 0xFF, 0, (byte) kind, 0, (byte) (battery << 4),
                (byte) alarmT1, (byte) alarmT2, (byte) t2, (byte) (t2 >> 8), (byte) t1, (byte) (t1 >> 8), 0, 0};
    }

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    public static void knownSensor(String address, String name) {
        new Sensor(name, address, 0.0, 0, false, 1).save();
    }

    /** Bluetooth on, the phone charging or not, and no sensor heard yet. */
    public static Application reset(boolean charging) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BackgroundRepository.scanAray = new ProduktScanner[100];
        ScanAlarmManager.scanAray = new ProduktScanner[100];
        ProduktScanner.setScanArray(new ProduktScanner[100]);
        settings s = new settings();
        s.setmScanner(null);
        // a scan left running by an earlier test never gets its stop
        ReflectionHelpers.setStaticField(BackgroundService.class, "mScanner", null);
        ReflectionHelpers.setStaticField(DoBackgroundService.class, "mScanner", null);
        s.setNoPowerSendSms(charging);
        s.setShow_notification(false);
        s.setNext_time(Long.MAX_VALUE / 2);
        settings.single = null;
        settings.newProdukt = null;
        settings.context = null;
        settings.activity_list = null;
        ListOnline.context = null;
        return app;
    }
}
