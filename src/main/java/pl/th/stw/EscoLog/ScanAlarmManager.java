/*
 * Runs a Bluetooth LE scan every 25 seconds and turns matching advertisements into ProduktScanner
 * entries with battery, signal and temperature values. Each alarm broadcast reaches onReceive,
 * which books the next alarm, turns Bluetooth on, reuses or creates the scanner and starts a scan;
 * scan results then arrive in mLeScanCallback. The callback decodes the record with readBattery,
 * readtemp and its rssi scaling, and finds or creates the entry in the static scanAray through
 * ProduktScannerfindbyAddress and createProdukt. It then updates online, alarm and battery flags
 * and sends notifications through settings. scanAray is shared by all instances and is republished
 * with ProduktScanner.setScanArray after changes, and exceptions in the callback go to a log file
 * through appendLog.
 */
package pl.th.stw.EscoLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

import pl.th.stw.EscoLog.adapters.LeDeviceListAdapter;
import pl.th.stw.EscoLog.containers.BluetoothLeDeviceStore;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;
import pl.th.stw.EscoLog.util.BluetoothUtils;
import pl.th.stw.EscoLog.util.ByteUtils;

public class ScanAlarmManager extends BroadcastReceiver {
    /**
     * Digit table indexed by a nibble value in bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Filled by the generated ScanAlarmManager$$ViewBinder from android.R.id.empty and cleared to
     * null on unbind.
     */
    @Bind(android.R.id.empty)
    protected View mEmpty;
    protected ListView mList;
    /**
     * Set on each onReceive; createProdukt reads it for a new entry's last-seen time, so it is
     * null until onReceive has run on this instance.
     */
    Calendar cal;
    /**
     * Context of the latest broadcast, used by the scan callback for string resources and
     * check_voice_alarm.
     */
    Context mcontext;
    Sensor sensor = new Sensor();
    static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothLeScanner mScanner;
    /**
     * Fixed pool of 100 slots shared by all instances; null slots are free and nothing here
     * removes entries, so once all are filled new devices cannot be added.
     */
    public static  ProduktScanner[] scanAray = new ProduktScanner[100];

    public long lastuptime=0;
    /**
     * Wall-clock seconds of the latest onReceive run.
     */
    public long lastuptime1=0;
    private BluetoothLeDeviceStore mDeviceStore;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothUtils mBluetoothUtils;

    /**
     * Device scan callback.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // As an inner instance the callback reads the mcontext and cal of the receiver that built
        // the scanner, which can be an earlier instance when the scanner is reused from settings.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            Log.i("cccccccccc", "alarm cccc");
final Calendar c = Calendar.getInstance();
            // Timestamp taken before the try block so the catch can prefix its log line with it.
            final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            try {
                String scanRecordList = ByteUtils.byteArrayToHexString(scanRecord);
                Log.i("scanRecordList", "is: " + device.getAddress() + "==" + scanRecordList);

                // Records of seven bytes or fewer are ignored.
                if(scanRecord.length>6) {
                    // Only records whose byte 6 is one of these three type values are processed.
                    if (scanRecord[6] == (byte) 155 || scanRecord[6] == (byte) 154 || scanRecord[6] == (byte) 158) {

                        byte device_type = scanRecord[6];

                        ProduktScanner produktScanner = ProduktScannerfindbyAddress(device.getAddress());

                        Calendar cal = Calendar.getInstance();
                        // Last-seen time in whole seconds, the same unit createProdukt uses.
                        long time=cal.getTimeInMillis() / 1000;
                        byte alarm_array = scanRecord[9];
                        // Voltage from bytes 7 and 8, e.g. byte 8 = 0x90 gives 2.64 V (see
                        // readBattery).
                        Double battery_v = readBattery(scanRecord[7], scanRecord[8]);
                        Log.i("battery_v_", "is" + device.getAddress() + " = " + battery_v);
                        Double battery_f = (battery_v - 1.8) / 1.2;

                        DecimalFormat precision2 = new DecimalFormat("###.#");

                        settings main = new settings();

                        // Checks run in order, so a later matching range overrides an earlier one:
                        // 2.85 V always gives 75 and 2.95 V gives 100, and a voltage at or below
                        // the low level ends at 10 only if no later range matches it.
                        int battery = 100;
                        if (battery_v <= main.getLow_level_battery()) {
                            battery = 10;
                        }
                        if (battery_v <= 2.7 && battery_v > main.getLow_level_battery()) {
                            battery = 25;
                        }
                        if (battery_v <= 2.8 && battery_v > 2.7) {
                            battery = 50;
                        }
                        if (battery_v <= 2.9 && battery_v > 2.8) {
                            battery = 75;
                        }
                        if (battery_v > 2.9) {
                            battery = 100;
                        }




                        main.setTime(cal.getTimeInMillis() / 1000);

                        // Byte 9 as an int; any nonzero value counts as an alarm below.
                        int isAlarm = ByteUtils.getIntFromByte(alarm_array);
                        // Slot index of the existing entry, or -1 when the address is new.
                        int count = Arrays.asList(scanAray).indexOf(produktScanner);
                        String[] bits = scanRecordList.split(", ");
                        int rssi1;

                        // Temperature from bytes 13 and 14 (see readtemp).
                        Double temperature = readtemp(scanRecord[13] , scanRecord[14] );

                        rssi1 = rssi;
                        // Scales rssi to a percentage: -60 gives 67 * 100 / 127 + 20 = 72.76,
                        // truncated to 72; -127 gives 20.
                        rssi1 = (int) ((rssi1 + 127.0f) * 100.0f / 127.0f + 20.0f);


                        // Strong signals overshoot, e.g. -20 gives 104, so the value is capped at
                        // 100; the low end is not raised, hence the range check before setRssi.
                        if (rssi1 > 100) {
                            rssi1 = 100;
                        }
                        Log.i("rssi_produkt", "zasieg: " + rssi1);

                        if(device!=null)
                        Log.i("cccccccccc", "produkt " + device.getName());
                        //jezeli nie ma urzadzenia na liscie tworzymy nowy element

                        if (produktScanner == null) {
                            // New address: createProdukt stores a fresh entry in the first free
                            // slot, and the lookup finds it again to get its index; if no slot was
                            // free the lookup stays null and the update block is skipped.
                            scanAray = createProdukt(device, scanRecord, battery, battery_v, rssi1);
                            ProduktScanner.setScanArray(scanAray);
                            produktScanner = ProduktScannerfindbyAddress(device.getAddress());
                            count = Arrays.asList(scanAray).indexOf(produktScanner);

                        }
                        if (produktScanner != null) {

                            // A changed advertised name flags the list for a manual reload.
                            if (!Objects.equals(scanAray[count].getName(), device.getName())) {
                                scanAray[count].setListManualReload(true);
                            }
                            // Any received record clears the no-signal SMS flag and refreshes
                            // voltage, level, rssi and last-seen time.
                            scanAray[count].setSend_no_rssi_sms(false);
                            scanAray[count].setBattery_v(battery_v);
                            scanAray[count].setBattery(battery);
                            if (rssi1 >= 0 && rssi1 <= 100)
                                scanAray[count].setRssi(rssi1);
                            scanAray[count].setLastuptime(time);


                            // Only entries linked to a stored Sensor (isinbase 1, set in
                            // createProdukt) get notifications and temperature updates; others are
                            // only marked online.
                            if (scanAray[count].getIsinbase() > 0) {
                                //jezeli element byl offline resetujemy alarm sms
                                if (!scanAray[count].getIsOnline()){

                                    // Coming back from offline re-arms the temperature alarm SMS.
                                    scanAray[count].setSend_alarm_sms(false);
                                }

                                //jezeli bateria niska


                                        if(!scanAray[count].getSend_battery_sms() && scanAray[count].getBattery_v()< main.getLow_level_battery()){
                                            // The battery SMS is latched: sent once when voltage
                                            // drops below the low level and re-armed only when it
                                            // rises above it; a voltage exactly at the level
                                            // leaves the flag unchanged.
                                            scanAray[count].setSend_battery_sms(true);
                                            main.send_notification(scanAray[count], "pref_sms_battery");
                                        }else if(scanAray[count].getBattery_v()> main.getLow_level_battery()){
                                            scanAray[count].setSend_battery_sms(false);
                                        }



                                //jezeli temperatura jest poza range
                                if (isAlarm > 0 &&temperature!=-30) {
                                    // The temperature alarm needs a nonzero alarm byte and a
                                    // reading other than the -30 floor; its SMS goes out once and
                                    // is re-armed when the alarm byte returns to 0.
                                    if(!scanAray[count].getSend_alarm_sms()){

                                        scanAray[count].setIsAlarm(true);
                                        scanAray[count].setSend_alarm_sms(true);
                                        main.send_notification(scanAray[count], "pref_sms_temp");
                                    }

                                } else if(scanAray[count].getSend_alarm_sms() && isAlarm==0){
                                    scanAray[count].setSend_alarm_sms(false);
                                }

                                //jezeli nie ma alarmu wylaczamy stan alarmu
                                if (isAlarm == 0){
                                    scanAray[count].setIsAlarm(false);
                                }

                                // readBattery returns 1.8 V when the high nibble of byte 8 is 2;
                                // the entry is then marked with a battery error and a notification
                                // is shown each time such a record arrives.
                                if (battery_v == 1.8) {
                                    scanAray[count].setError_battery(true);
                                    main.show_notification(mcontext.getString(R.string.battery_error));
                                }

                                Log.i("wartosc_temp", "temp: " + temperature + " bateria: " + battery_v + " dla " + scanAray[count].getName());
                                scanAray[count].setT1(temperature);
                                // Offline to online transition: flags the list for reload and
                                // marks the entry online.
                                if (!scanAray[count].getIsOnline()) {
                                    scanAray[count].setListOnlineReload(true);
                                    scanAray[count].setToOnline(true);
                                    scanAray[count].setIsonline(true);
                                    scanAray[count].setSend_no_rssi_sms(false);
                                }

                                // check_voice_alarm returns the entry to keep, which replaces the
                                // slot.
                                scanAray[count] = main.check_voice_alarm(mcontext, scanAray[count]);

                            } else {

                                // Unregistered device: only marked online, with a manual list
                                // reload.
                                if (!scanAray[count].getIsOnline()) {
                                    scanAray[count].setListManualReload(true);
                                    scanAray[count].setToOnline(true);
                                    scanAray[count].setIsonline(true);
                                }
                            }


                        }

                        settings settings = new settings();
                        Context con = settings.getContext();
                        // The stored context is cast to AppCompatActivity to refresh its menu; any
                        // other context type throws, and the catch below logs it.
                        if (con != null) {
                            ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
                            cm.getActiveNetworkInfo();
                            ((AppCompatActivity) con).invalidateOptionsMenu();

                            // A battery level above 50 clears the admin-message flag.
                            double battery_alarm = settings.getBatteryLevel(con);
                            if (battery_alarm > 50) {
                                settings.setMsgToAdmin(false);
                            }
                            if (battery_alarm < 50) {
                                settings.getMsgToAdmin();
                            }
                        }

                        // Publishes the updated pool after every handled record.
                        ProduktScanner.setScanArray(scanAray);
                    }
                }
            } catch (Exception e) {
                // Any exception from decoding or updating lands here; the full stack trace is
                // passed to appendLog, which writes only when log saving is on.
                Log.i("wyjatek", "error: " + e.getMessage());

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string

                appendLog(formattedDate + " Wyjątek z mLeScanCallback: " + sStackTrace);
            }
        }
    };

    /**
     * Books the next broadcast first so the 25 s chain continues, since AlarmManager.set fires
     * only once.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.i("mLeScanCallback_funkcja", "-----------------------> run alarm <--------------------------" + SystemClock.elapsedRealtime());
        Log.i("loop_post", "---->     run alarm");
        mcontext = context;
        cal = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String formattedDate = df.format(cal.getTime());

        final settings settings = new settings();


        Intent alarm = new Intent(mcontext, ScanAlarmManager.class);
        AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);
        // The fixed request code 1001 with FLAG_CANCEL_CURRENT replaces any pending alarm of this
        // chain, so only one stays queued; the manager and pending intent are kept in ShareClass.
        PendingIntent pending_alarm = PendingIntent.getBroadcast(mcontext, 1001, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 25 * 1000, pending_alarm);
        ShareClass.alarmManager = alarmManager;
        ShareClass.sender = pending_alarm;


        String first_run = settings.getfirst_run();
        first_run.equals("error_app");

        // Turns Bluetooth on if an adapter exists and is off; without an adapter this step is
        // skipped.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        }

        Calendar cal = Calendar.getInstance();
        lastuptime1=cal.getTimeInMillis() / 1000;
        settings.setTime(cal.getTimeInMillis() / 1000);

        // One scanner is kept in settings across broadcasts; a new one is built around this
        // instance's callback only when none is stored.
        mScanner = settings.getmScanner();
        if (mScanner == null) {
            mBluetoothUtils = new BluetoothUtils(mcontext);
            mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
            ProduktScanner.setScanArray(scanAray);
        }
        settings.setmScanner(mScanner);
        ProduktScanner.setScanArray(scanAray);
        Log.i("cccccccccc", "2");

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i("cccccccccc", "3");
        Log.i("mscanner_alarm", "stop ");
        // Starts the scan; the 25000 argument equals the 25 * 1000 ms delay of the next alarm.
        mScanner.scanLeDevice(25000, true);
        ProduktScanner.setScanArray(scanAray);
        settings.setfirst_start(false);

        // Clears the error-alarm flag once the scan has been started.
        settings.setIsErrorAlarm(false);
    }

    //pobranie bluetootha
    public static BluetoothAdapter getBT() {
        // Fetches the default adapter into the shared static field when it is missing and enables
        // it when off; onReceive sets the same field.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.enable();
        } else {
            if (!mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.enable();
        }
        return mBluetoothAdapter;
    }

    /**
     * Appends one line to the relative path sdcard/errors.txt, only when settings report log
     * saving on; the file is created if missing, and write errors are only printed.
     */
    public void appendLog(String text) {
        settings settings = new settings();

        Boolean saveLogs = settings.getSaveLogs();

        if(saveLogs) {


            File logFile = new File("sdcard/errors.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                //true - dopisywanie do pliku
                buf.append(text);
                buf.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //sprawdzanie czy urzadzenie o scannow adresie jest na liscie urzadzen - baza
    public boolean SensorfindbyAdress(String address) {
        // True when the Sensor lookup by address returns an entry; createProdukt repeats the
        // lookup to get that entry.
        if (sensor.device_find_by_address(address) != null) {
            return true;
        } else {
            return false;
        }
    }
    //sprawdzanie czy urzadzenie o scannow adresie jest na liscie urzadzen
    public ProduktScanner ProduktScannerfindbyAddress(String address) {
        // Linear scan of all 100 slots, skipping free ones; returns the first entry whose address
        // matches, or null.
        for (int i = 0; i < scanAray.length; i++) {
            if (scanAray[i] != null) {
                if (scanAray[i].getAddress().equals(address)) {
                    return scanAray[i];
                }
            }
        }
        return null;
    }
    //funkcja do odczytania voltage z urzadzenia (bateria)
    public static double readBattery(byte first, byte second) {
        // The hex string is second then first, and the shift by 12 keeps only the high nibble of
        // second: second = 0x90 gives v = 9 and 1.8 + 7 * 0.12 = 2.64 V; results range from 1.56 V
        // (nibble 0) to 3.36 V (nibble 15).
        byte[] data_v = new byte[2];
        data_v[1] = first;
        data_v[0] = second;
        String volts;
        volts = bytesToHex(data_v);
        int v = Integer.parseInt(volts, 16);
        v = v >> 12;
        Double value_v = 1.8 + ((v - 2) * 0.12);
        return value_v;
    }
    //konwertowanie bytow na hex
    public static String bytesToHex(byte[] bytes) {
        // Two uppercase hex digits per byte, high nibble first: {0x1A, 0xFF} gives 1AFF.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    //konwertowanie temper na liczbę; wartosc graniczna - odczyt starym formatem
    public static double readtemp(byte first, byte second){
        // Reads the pair as a 16-bit value with second as the high byte, then scales it: second =
        // 0x20, first = 0x00 gives 8192 * 702.88 / 65536 - 46.85 = 41.01.
        byte[] data_v = new byte[2];
        data_v[1] = first;
        data_v[0] = second;
        String temps;
        temps = bytesToHex(data_v);
        int v = Integer.parseInt(temps,16);
        double value_t = v * 702.88 / 65536.0 - 46.85;

        // Results at -30 or 70, whether clamped or exact, are decoded again with readtempOld.
        if (value_t < -30) {
            value_t = -30;
        }
        if (value_t > 70) {
            value_t = 70;
        }
        if (value_t == -30 || value_t == 70) {
            return readtempOld(first, second);
        }
        return value_t;
    }
    //konwertowanie temper na liczbę (stara wersja)
    public static double readtempOld(byte first, byte second){
        byte[] data_t = new byte[2];
        data_t[0] = first;
        data_t[1] = second;

        float temp;

        // first is the low part in sixteenths of a degree and the low nibble of second adds
        // 16-degree steps: first = 0x90, second = 0x01 gives 9 + 16 = 25.
        temp = (float) ((float) (data_t[0] & 0xFF) * 0.0625);
        temp = temp + ((data_t[1] & 0x0F) * 16);

        // Bit 0x10 of second marks a negative value: first = 0xF0, second = 0x1F gives 15 + 240 -
        // 256 = -1.
        if ((data_t[1] & 0x10) == 0x10){
            temp = temp - 256;
        }

        // Clamped to the same -30..70 range as readtemp.
        if (temp < -30) {
            temp = -30;
        }
        if (temp > 70) {
            temp = 70;
        }

        Log.i("readTemp", "ttttttttttttttttt " + temp);
        return temp;
    }
    //pomocnicza funkcja do konwersji int na bity
    public static byte[] intToByteArray(int value) {
        // Big-endian split: 0x01020304 gives {1, 2, 3, 4}.
        byte[] b = new byte[4];
        b[3] = (byte) (value & 0xFF);
        b[2] = (byte) ((value >> 8) & 0xFF);
        b[1] = (byte) ((value >> 16) & 0xFF);
        b[0] = (byte) ((value >> 24) & 0xFF);
        return b;
    }
    //tworzenie produktu dla urzadzenia i wpisanie go do tablicy scanAray
    public ProduktScanner[] createProdukt(BluetoothDevice device, byte[] bytes, int battery, double battery_v, int rssi) {
        String scanRecordList = ByteUtils.byteArrayToHexString(bytes);
        final String[] bits = scanRecordList.split(", ");
        Double temperature;

        // Uses the same bytes 13 and 14 as the callback.
        temperature = readtemp(bytes[13] , bytes[14] );


        ProduktScanner p = new ProduktScanner();
        p.setAddress(device.getAddress());
        p.setName(device.getName());
        // Depends on cal having been set by onReceive on this instance.
        p.setLastuptime(cal.getTimeInMillis() / 1000);
        p.setIsonline(true);
        p.setT1(temperature);
        p.setBattery(battery);
        p.setBattery_v(battery_v);
        p.setRssi(rssi);

        byte[] data_v = new byte[2];
        data_v[0] = bytes[5];
        data_v[1] = bytes[6];
        String category = bytesToHex(data_v);
        // A stored Sensor with this address is marked online and saved, and the entry is linked to
        // it with isinbase 1; otherwise isinbase is 0.
        if (SensorfindbyAdress(device.getAddress())) {
            Sensor sensor1 = sensor.device_find_by_address(device.getAddress());
            sensor1.setOnline(true);
            sensor1.save();
            p.setIsinbase(1);
            p.setSensor(sensor1);
        } else {
            p.setIsinbase(0);
        }
        // Takes the first free slot; when all are taken the entry is dropped and the returned
        // array is unchanged.
        for (int i = 0; i < scanAray.length; i++) {
            if (scanAray[i] == null) {
                scanAray[i] = p;
                break;
            }
        }
        ProduktScanner pr = new ProduktScanner();
        pr.setScanArray(scanAray);

        return scanAray;
    }
}
