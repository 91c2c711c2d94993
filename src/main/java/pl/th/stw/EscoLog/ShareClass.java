/*
 * Base activity that gives every screen of the app one set of shared helpers: the light or dark
 * theme, chosen from a stored setting or the light sensor; the alarm sound and the alarm-form
 * checklist, saved through confirmation dialogs into SharedPreferences or ArrayHelper lists;
 * number pickers that edit a signed value with one decimal; an update-check POST; a test e-mail;
 * and a log-file append. Most state is static, so all subclass instances read and write the same
 * last place, layout flag, sensor flag, foreground flag and alarm handles. Sensor readings go from
 * create_light_sensor through LightSensorListener into applyLayout, which sets LayoutLight, and
 * selectLayout saves the "layout" list and then calls applyLayout the same way. selectAlarmForms
 * has to run before acceptChoice with code 1, because acceptChoice reads the CheckedList that
 * dialog fills. onPause and onResume keep mIsInForegroundMode up to date.
 */
package pl.th.stw.EscoLog;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import pl.th.stw.EscoLog.activities.DeviceControlActivity;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.LoadPost;
import pl.th.stw.EscoLog.activities.ManualScan;
import pl.th.stw.EscoLog.email.BackgroundMail;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.WakeLocker;

/**
 * Abstract, so only subclasses are launched; each one inherits these helpers and the onPause and
 * onResume overrides.
 */
public abstract class ShareClass extends AppCompatActivity{

    /**
     * Read by the cancel button of download_Dialog to pick which activity to reopen: "Main",
     * "ListOnLine" and any other value lead to ListOnline, "Device" to DeviceControlActivity,
     * "ManualScan" to ManualScan.
     */
    static String last_place; // zmienne kontrolujace na ktorym layoucie jestes
    /**
     * Starts true, so screens are light until applyLayout runs with a dark choice or a dim
     * reading.
     */
    static boolean LayoutLight = true;

    public SharedPreferences UstawieniaPreferences; // nazwa zmiennej na segregator (w tym miejscu)
    public static final String UstawieniaAppStatus = "ustawienia_app_status";  //nazwa segregatora
    public static final String status_ustawieniaApp = "statusUstawienia_App"; //nazwa zmiennej w danym segregatorze
    /**
     * Filled by get_notification with the stored, space-separated alarm-form string, for example "
     * voice notification".
     */
    public String ContentUstawienia;

    /**
     * Holds one string under status_voice_system: empty (sound off), "programowy" (the built-in
     * raw sound) or a ringtone URI string; it is written by ringtone and onActivityResult.
     */
    public SharedPreferences VoiceSystemPreferences;
    public static final String VoiceSystemStatus = "voice_system_status";
    public static final String status_voice_system = "status_voice_system";
    static String UriVoice = "";

    SharedPreferences ScanPreferences;
    private static final String ScanStatus = "voice_system_status";
    private static final String status_scan = "status_voice_system";
    String ContentScan;

    String ContentVoice;

    //sensor_light
    public static int light;
    /**
     * Stays false until the first sensor event, and while it is false the auto layout remains
     * light.
     */
    static boolean ActiveSensor;
    static boolean stopLayout;

    boolean check_new_Version;

    ListView CheckedList;

    /**
     * Static, so one player is shared by all screens; ringtone(2) releases the old player before
     * it creates a new one, and the sound dialog's buttons stop it.
     */
    public static MediaPlayer mp3;
    /**
     * Request code that onActivityResult matches to tell the ringtone picker's reply apart from
     * other results.
     */
    int RQS_RINGTONEPICKER = 1;
    /**
     * Set from the URI the picker returns; the static field keeps it reachable from other screens.
     */
    public static Ringtone ringTone;

    /**
     * Two background colours and three hex text colours, for normal readings, alarms and cold
     * alarms.
     */
    public int dark_background = Color.parseColor("#5A595B");
    public int black_background = Color.parseColor("#000000");
    public String normalTextColor = "#737373";
    public String alarmTextColor = "#CC0333";
    public String coldAlarmTextColor = "#0A6FFF";

    Sensor LightSensor;
    SensorManager mySensorManager;

    /**
     * Static, so closeAlarm called from any subclass cancels the PendingIntent stored in sender;
     * both fields stay null until set outside this class.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent sender;

    static AlertDialog OptionDialog;
    static AlertDialog.Builder Dialog_Settings;
    /**
     * Set true by onPause and false by onResume through setForBg.
     */
    public static boolean mIsInForegroundMode;
    public static boolean update;
    public AlertDialog GetContactDialog;

    /**
     * Set only through setContext; sendTestEmail reads it through getContext for its offline
     * toast, so it must be set before that branch runs.
     */
    Context context;

    /**
     * Static handle to the dialog last shown by showDialogConnection or download_Dialog; the "no"
     * button of showDialogConnection dismisses it through this field.
     */
    static AlertDialog Dialog_ad_Settings_alert;

    /**
     * Reads "pref_set_screenon" from the default preferences through the static
     * ListOnline.context, so ListOnline must have set that context first; when the flag is true it
     * acquires WakeLocker and releases it straight away.
     */
    public static void screenOn() {

        SharedPreferences prefsScreenOn = PreferenceManager.getDefaultSharedPreferences(ListOnline.context);
        boolean Screen = prefsScreenOn.getBoolean("pref_set_screenon",
                false);

        Log.i("screeOn", "pref_set_screenon=" + Screen);

        if (Screen) {
            WakeLocker.acquire(ListOnline.context);
            WakeLocker.release();
        }
    }

    /**
     * Registers LightSensorListener at normal rate only when the device reports a light sensor;
     * without one it just logs, ActiveSensor stays false and the auto layout stays light.
     * stopSensors undoes the registration.
     */
    public void create_light_sensor() {

        // Get an instance of the SensorManager
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        LightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (LightSensor != null) {
            Log.i("light_sensor", "Sensor.TYPE_LIGHT Available");
            mySensorManager.registerListener(LightSensorListener, LightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.i("light_sensor", "Sensor.TYPE_LIGHT NOT Available");
        }
    }

    /**
     * Each reading stores the lux value in the static field light, marks the sensor active and
     * applies the layout again, so under auto the theme follows the room as it changes.
     */
    final SensorEventListener LightSensorListener = new SensorEventListener() {

        private boolean todark = false;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The int cast truncates: 9.8 lx becomes 9, which is below the threshold of 10 and
            // gives the dark layout under auto.
            light = (int) event.values[0];
            setActiveSensor(true);
            applyLayout();
        }
    };

    public void applyLayout() { // "layout": light, dark, or auto (the default), where a room below 10 lx is dark
        // Uses only the first entry of the saved "layout" list; ArrayList.get(0) throws if the
        // list is empty. Example under auto: light = 9 gives setLayoutLight(false), and light = 10
        // gives true.
        String layout = new ArrayHelper(getApplicationContext()).getArray("layout").get(0);
        if (layout.equals("light") || layout.equals("dark")) setLayoutLight(layout.equals("light"));
        else setLayoutLight(!getActiveSensor() || light >= 10); // no light reading: light, as at start
    }

    /**
     * Cancels only when a static AlarmManager has been set; sender is whatever PendingIntent was
     * stored with it.
     */
    public void closeAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }

    /**
     * Fetches the SensorManager again, so the call also works on an instance that never ran
     * create_light_sensor.
     */
    public void stopSensors() {
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mySensorManager.unregisterListener(LightSensorListener);
    }

    /**
     * Copies the stored sound string (empty, "programowy" or a URI) into setUriVoice on a new
     * settings instance.
     */
    public void getVoicefromShare() {

        VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
        String share_dzwiek = VoiceSystemPreferences.getString(status_voice_system, "");
        settings ustawienia = new settings();
        ustawienia.setUriVoice(share_dzwiek);

        Log.i("share_dzwiek", share_dzwiek);

    }

    /**
     * Ticks the program-sound radio only when the stored value is "programowy"; empty or a URI
     * ticks the system radio. Clicking a radio already acts: system opens the ringtone picker
     * through ringtone(1), and program plays and stores the built-in sound through ringtone(2).
     * Save and Cancel therefore only stop playback, and the choice that was stored stays.
     */
    public void selectVoice(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View promptView = inflater.inflate(R.layout.dialog_check_sound, null);

        RadioButton systemvoice = (RadioButton) promptView.findViewById(R.id.systemVoice);
        RadioButton programmvoice = (RadioButton) promptView.findViewById(R.id.ProgramVoice);

        VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
        String share_dzwiek = VoiceSystemPreferences.getString(status_voice_system, "");
        Log.i("ustawienia_dzwieku", share_dzwiek);

        if ("programowy".equals(share_dzwiek)) programmvoice.setChecked(true);
        else systemvoice.setChecked(true);

        systemvoice.setOnClickListener(new RadioButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringtone(1);
            }
        });

        programmvoice.setOnClickListener(new RadioButton.OnClickListener() {

            @Override
            public void onClick(View v) {
                ringtone(2);
            }
        });

        alert.setTitle(R.string.dzwiek).setView(promptView).setPositiveButton(R.string.zapisz, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mp3 != null) mp3.stop();
            }
        }).setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mp3 != null) mp3.stop();
            }
        }).show();
    }

    /**
     * Ticks the radio that matches the first "layout" entry, and any unknown value falls back to
     * auto. Save replaces the list with the single choice and applies it at once; Cancel leaves
     * everything as it was.
     */
    public void selectLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        View promptView = inflater.inflate(R.layout.dialog_select, null);

        RadioButton light = (RadioButton) promptView.findViewById(R.id.radio_light);
        RadioButton dark = (RadioButton) promptView.findViewById(R.id.radio_dark);
        RadioButton auto = (RadioButton) promptView.findViewById(R.id.radio_auto);

        // The sound preference is read here only for the log line.
        VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
        String share_dzwiek = VoiceSystemPreferences.getString(status_voice_system, "");
        Log.i("ustawienia_dzwieku", share_dzwiek);

        ArrayHelper h = new ArrayHelper(getApplicationContext());
        ArrayList<String> layouts = h.getArray("layout");

        String layout = layouts.get(0);
        switch (layout) {
            case "light":
                light.setChecked(true);
                break;
            case "dark":
                dark.setChecked(true);
                break;
            case "auto":
                auto.setChecked(true);
                break;
            default:
                auto.setChecked(true);
                break;
        }

        alert.setTitle(R.string.motyw).setView(promptView).setPositiveButton(R.string.zapisz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> choice = new ArrayList<String>();
                // When neither light nor dark is checked, the saved value is "auto".
                choice.add(light.isChecked() ? "light" : dark.isChecked() ? "dark" : "auto");
                h.saveArray("layout", choice);
                applyLayout();
            }
        }).setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void selectAlarmForms(Context context) { // sound, vibration, notification, stored by acceptChoice code 1
        // The stored form string, written by acceptChoice code 1, for example " voice vibration".
        String stored = getSharedPreferences(UstawieniaAppStatus, Context.MODE_PRIVATE).getString(status_ustawieniaApp, "");
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.formy_alarmu)
                .setMultiChoiceItems(R.array.formy_alarmu, null, null)
                .setPositiveButton(R.string.zapisz, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptChoice(context, 1, null);
                    }
                }).setNegativeButton(R.string.anuluj, null).create();
        dialog.show(); // showing gives the list its adapter, which clears earlier ticks
        CheckedList = dialog.getListView();
        String[] forms = {" voice", " vibration", " notification"};
        // Ticks row i when the stored string contains the matching token with its leading space.
        // Example: " voice notification" ticks rows 0 and 2 and leaves vibration unticked.
        for (int i = 0; i < forms.length; i++) CheckedList.setItemChecked(i, stored.contains(forms[i]));
    }

    /**
     * Yes puts "on" at the front of the "online" list, keeping the older entries after it, sets
     * the send and key-check flags, and restarts this activity's intent aimed at LoadPost. No
     * dismisses the dialog through the static handle.
     */
    public void showDialogConnection(Context context) { // dialog do wyboru rodzaju połączenia przy wysylaniu danych

        settings ustawienia = new settings();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.send_post)
                .setMessage(R.string.switch_connection)
                .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayHelper h = new ArrayHelper(getApplicationContext());
                        ArrayList<String> S = h.getArray("online");
                        S.add(0, "on"); //dodaje on na pierwszym miejscu
                        ustawienia.setSendToInternet(true);
                        h.saveArray("online", S);
                        // getIntent returns this activity's own intent, so setClass changes its
                        // target and LoadPost starts with the same extras.
                        getIntent().setClass(context, LoadPost.class);
                        startActivity(getIntent());
                        ustawienia.setCheck_skey(true);
                    }
                }).setNegativeButton(R.string.nie, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Dialog_ad_Settings_alert.dismiss();
            }
        });
        alertDialog.create();
        Dialog_ad_Settings_alert = alertDialog.show();
    }

    /**
     * Asks for confirmation before saving. Code 1 saves the alarm forms from CheckedList, which
     * selectAlarmForms must already have filled. Code 2 adds the rebootapp text to the message and
     * saves Scan as the "Scan" list. With any other code, yes does nothing.
     */
    public void acceptChoice(Context context, int code, ArrayList Scan) {

        String q = "";

        if (code == 2)
            q = getResources().getString(R.string.rebootapp);

        settings ustawienia = new settings();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(context.getString(R.string.information));
        alertDialog.setMessage(getResources().getString(R.string.zatwiedzic_zmiany) + " " + q)
                .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (code == 1) {

                            // The whole preference file is cleared first, so the string saved
                            // below is the only entry it holds.
                            UstawieniaPreferences = getSharedPreferences(UstawieniaAppStatus, Context.MODE_PRIVATE);
                            UstawieniaPreferences.edit().clear().commit();
                            // Built from fixed tokens, each with a leading space; for example
                            // voice and notification ticked gives " voice notification", the
                            // format selectAlarmForms and get_notification search for.
                            String StatusUstawien = "";

                            if (CheckedList.isItemChecked(0)) { //voice
                                setVoice(true);
                                StatusUstawien += " voice";
                            } else {
                                setVoice(false);
                            }
                            if (CheckedList.isItemChecked(1)) { //vibration
                                setVibration(true);
                                StatusUstawien += " vibration";
                            } else {
                                setVibration(false);
                                UstawieniaPreferences = getSharedPreferences(UstawieniaAppStatus, Context.MODE_PRIVATE);
                            }
                            if (CheckedList.isItemChecked(2)) { //notyfikacja
                                ustawienia.setShow_notification(true);
                                StatusUstawien += " notification";
                            } else {
                                ustawienia.setShow_notification(false);
                            }

                            // An empty string is saved when no box is ticked.
                            UstawieniaPreferences.edit().putString(status_ustawieniaApp, StatusUstawien).commit();
                        }

                        if (code == 2) {
                            ArrayHelper h = new ArrayHelper(getApplicationContext());
                            h.saveArray("Scan", Scan);
                        }

                    }
                }).setNegativeButton(R.string.nie, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    public void ringtone(int dzw) { // 0 - wylaczony ,1 - systemowy 2- programowy

        settings ustawienia = new settings();

        try {

            // Code 0 turns the sound off: it clears the file and stores an empty string.
            if (dzw == 0) {
                ustawienia.setUriVoice("");
                VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
                VoiceSystemPreferences.edit().clear().commit();
                VoiceSystemPreferences.edit().putString(status_voice_system, "").commit();
            }
            // Code 1 stops any built-in playback and opens the picker; the result is stored later,
            // in onActivityResult.
            if (dzw == 1) {
                if (mp3 != null) mp3.stop();
                startRingTonePicker();
            }
            // Releasing first means only one MediaPlayer is held. The built-in sound plays as a
            // preview, and "programowy" is stored at once. Any exception is printed and ignored.
            if (dzw == 2) {
                if (mp3 != null) mp3.release();
                mp3 = MediaPlayer.create(getApplicationContext(), R.raw.bbb);
                mp3.start();

                ustawienia.setUriVoice("programowy");
                VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
                VoiceSystemPreferences.edit().clear().commit();
                VoiceSystemPreferences.edit().putString(status_voice_system, "programowy").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Only starts the picker; onActivityResult receives the URI under RQS_RINGTONEPICKER.
     */
    public void startRingTonePicker() {

        Intent intentRingtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        startActivityForResult(intentRingtonePicker, RQS_RINGTONEPICKER);
    }

    /**
     * Acts only on the picker's request code with RESULT_OK, so cancelling the picker keeps the
     * stored sound. A null URI, for example when silence is picked, stores "programowy", so the
     * built-in sound is used instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RQS_RINGTONEPICKER &&
                resultCode == RESULT_OK) {

            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            ringTone = RingtoneManager.getRingtone(getApplicationContext(), uri);

            settings ustawienia = new settings();

            if (uri != null) {
                ustawienia.setUriVoice(uri.toString()); // wazne

                VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
                VoiceSystemPreferences.edit().clear().commit();
                VoiceSystemPreferences.edit().putString(status_voice_system, uri.toString()).commit();

            } else {
                VoiceSystemPreferences = getSharedPreferences(VoiceSystemStatus, Context.MODE_PRIVATE);
                VoiceSystemPreferences.edit().clear().commit();
                VoiceSystemPreferences.edit().putString(status_voice_system, "programowy").commit();
            }
        }
    }

    public void get_notification() { //pobiera z preferncji czy notyfikacja ma być wyświetlana , jeśli nie to powiadomienie po prostu zniknie;

        UstawieniaPreferences = getSharedPreferences(UstawieniaAppStatus, Context.MODE_PRIVATE);
        ContentUstawienia = UstawieniaPreferences.getString(status_ustawieniaApp, "");

        // A substring check that only ever turns the notification flag on; it never sets it false
        // here.
        if (ContentUstawienia.indexOf("notification") >= 0) {
            settings ustawienia = new settings();
            ustawienia.setShow_notification(true);
        }
    }

    public int[] getArrayString(String liczba) { // rozdziela ciag i zwraca tabele [ zmiana wartosci na dodatnia , dziesiatki, jednostki, co po przecinku ]
        // przydaje sie do NumberPicker
        int array[] = new int[4];
        double alarm = 0;

        // An empty string counts as 0 and gives {1,0,0,0}. Text that is not a number makes
        // Double.valueOf throw NumberFormatException.
        if (!liczba.equals("")) alarm = Double.valueOf(liczba);

        if (alarm < 0) {
            array[0] = 0;  // minus
            alarm = alarm * (-1);
        } else array[0] = 1; // plus

        int dziesiatki = 0;
        // Worked example for "-12.3": the sign gives array[0] = 0 and alarm = 12.3, so tens = 1.
        if (alarm >= 10) dziesiatki = (int) (alarm / 10);
        array[1] = dziesiatki;

        int jednostki = 0;
        if (alarm >= 1) {
            dziesiatki = dziesiatki * 10;
            // Continuing the example: tens is scaled to 10, so units = 12 - 10 = 2. For a value
            // below 1, such as 0.5, tens and units both stay 0.
            jednostki = (int) alarm - dziesiatki;
        }
        array[2] = jednostki;

        int po_przecinku = 0;

        if (alarm > 0)
            po_przecinku = (int) Math.round((alarm - dziesiatki - jednostki) * 10);
        array[3] = po_przecinku;

        return array;
    }

    /**
     * Finds the four np pickers in view and wires only np to np3 through setSliderCount; the npd
     * pickers are looked up but not passed on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show_counter(final EditText etAlarm, View view, final String operation) {

        final NumberPicker np = (NumberPicker) view.findViewById(R.id.np);
        final NumberPicker np1 = (NumberPicker) view.findViewById(R.id.np1);
        final NumberPicker np2 = (NumberPicker) view.findViewById(R.id.np2);
        final NumberPicker np3 = (NumberPicker) view.findViewById(R.id.np3);

        final NumberPicker npd = (NumberPicker) view.findViewById(R.id.npd);
        final NumberPicker npd1 = (NumberPicker) view.findViewById(R.id.npd1);
        final NumberPicker npd2 = (NumberPicker) view.findViewById(R.id.npd2);
        final NumberPicker npd3 = (NumberPicker) view.findViewById(R.id.npd3);

        setSliderCount(np, np1, np2, np3, etAlarm, operation);
    }

    public void setSliderCount(final NumberPicker pickerTypeSign, final NumberPicker np1, final NumberPicker np2,
                               final NumberPicker np3, final EditText etAlarm, final String operation) {

        // One-element arrays let the anonymous listeners change the sign and digits while the
        // variables stay final.
        final String[] znak = {""};

        np1.setMinValue(0);
        np1.setMaxValue(9);
        np1.setMaxValue(9);

        // In "wzorcowanie" mode the decimal picker is hidden and the listeners below shift down
        // one place: np1 sets units and np2 sets the decimal, so tens keeps its starting value.
        if (operation.equals("wzorcowanie")) np3.setVisibility(View.INVISIBLE);

        np2.setMinValue(0);
        np2.setMaxValue(9);

        np3.setMinValue(0);
        np3.setMaxValue(9);

        final int array[] = getArrayString(etAlarm.getText().toString());
        double porownaj = 0;

        if (!etAlarm.getText().toString().equals(""))
            porownaj = Double.valueOf(etAlarm.getText().toString());

        np1.setValue(array[1]);
        np2.setValue(array[2]);
        np3.setValue(array[3]);

        // Six entries alternating "+" and "-", so every even index is plus and every odd index is
        // minus.
        final String[] values = {"+", "-", "+", "-", "+", "-"};
        pickerTypeSign.setMaxValue(values.length - 1); // last sign
        pickerTypeSign.setDisplayedValues(values);

        // A value of exactly 0 matches neither branch, so the sign picker is not set and the
        // prefix stays empty.
        if (porownaj < 0) {
            pickerTypeSign.setValue(1);
            znak[0] = "-";
        }
        if (porownaj > 0) {
            pickerTypeSign.setValue(0);
            znak[0] = "";
        }

        pickerTypeSign.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected value from picker
                znak[0] = values[newVal];
                if (values[newVal].equals("+")) znak[0] = "";
                // Each listener rebuilds the text from the sign and all digits; for example sign
                // "-" with digits 1, 2, 3 gives "-12.3". Plus gives an empty prefix, as in "12.3".
                etAlarm.setText(String.valueOf(znak[0]) + String.valueOf(array[1]) + String.valueOf(array[2]) + "." + String.valueOf(array[3]));
            }
        });

        // Outside "wzorcowanie" np1 sets tens; inside it, np1 sets units.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected value from picker

                if (!operation.equals("wzorcowanie")) array[1] = newVal;
                else array[2] = newVal;

                etAlarm.setText(String.valueOf(znak[0]) + String.valueOf(array[1]) + String.valueOf(array[2]) + "." + String.valueOf(array[3]));
            }
        });

        // Outside "wzorcowanie" np2 sets units; inside it, np2 sets the decimal.
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected value from picker
                if (!operation.equals("wzorcowanie")) array[2] = newVal;
                else array[3] = newVal;

                etAlarm.setText(String.valueOf(znak[0]) + String.valueOf(array[1]) + String.valueOf(array[2]) + "." + String.valueOf(array[3]));
            }
        });

        // np3 always sets the decimal digit; it is hidden in "wzorcowanie" mode.
        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //Display the newly selected value from picker
                array[3] = newVal;
                etAlarm.setText(String.valueOf(znak[0]) + String.valueOf(array[1]) + String.valueOf(array[2]) + "." + String.valueOf(array[3]));
            }
        });
    }

    /**
     * Sends the form field "ver" to the address returned by settings.server and returns the
     * response body as one string. Any exception is caught, and the method returns whatever result
     * holds at that point, which is "" if the failure came before the body was read.
     */
    public String post(String wer) {

        String result = "";
        InputStream is = null;
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ver", wer));

        try {
            BasicCookieStore cookieStore = new BasicCookieStore();
            DefaultHttpClient httpclient = new DefaultHttpClient();
            CookieStore cookieStore1 = httpclient.getCookieStore();
            List<Cookie> cookies = cookieStore1.getCookies();

            HttpPost httppost = new HttpPost(settings.server(this, "http://update.example/inode_update.php"));
            httppost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            result = convertInputStreamToString(is);

            // Cookies the server set are only printed; the joined cookie string is not used
            // anywhere else.
            cookies = httpclient.getCookieStore().getCookies();
            String cookietosend = " ";

            if (cookies.isEmpty()) {
                System.out.println("None");
            } else {
                for (int i = 0; i < cookies.size(); i++) {
                    System.out.println("- " + cookies.get(i).toString());
                    Cookie c = cookies.get(i);

                    cookietosend = cookietosend + c.getName() + "=" + c.getValue() + ";";
                }
            }

            // Reached only on the success path, after the body has been read.
            httpclient.getConnectionManager().shutdown();

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Joins the lines with no separator, so a body of "a", newline, "b" comes back as "ab". The
     * stream is closed before returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * "Pobierz" saves vers both in settings and as the single-item "version" list. "Anuluj"
     * reopens an activity chosen from last_place.
     */
    public void download_Dialog(Context context, String mensage, String tytul, final String vers) {
        AlertDialog.Builder Dialog_ad_Settings = new AlertDialog.Builder(context);

        Dialog_ad_Settings.setMessage(mensage);
        Dialog_ad_Settings.setTitle(tytul);
        Dialog_ad_Settings.setCancelable(true);
        Dialog_ad_Settings.setPositiveButton("Pobierz", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ArrayHelper h = new ArrayHelper(getApplicationContext());
                new settings().setWersja_app(vers);
                Log.i("versionapp", "versja ------------!" + vers); //wersja zapisana do globalnej
                ArrayList<String> S = new ArrayList<String>();
                S.add(0, vers);
                h.saveArray("version", S); // zapisuje wersje
            }
        });
        Dialog_ad_Settings.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // A switch on a null String throws NullPointerException, so setLast_place must
                // have run before Cancel is pressed.
                switch (getLast_place()) {
                    case "Main":
                        startActivity(new Intent(getApplicationContext(), ListOnline.class));
                        break;
                    case "ListOnLine":
                        startActivity(new Intent(getApplicationContext(), ListOnline.class));
                        break;
                    case "Device":
                        startActivity(new Intent(getApplicationContext(), DeviceControlActivity.class));
                        break;
                    case "ManualScan":
                        startActivity(new Intent(getApplicationContext(), ManualScan.class));
                        break;
                    default:
                        startActivity(new Intent(getApplicationContext(), ListOnline.class));
                        break;
                }
            }
        });
        Dialog_ad_Settings_alert = Dialog_ad_Settings.create();
        Dialog_ad_Settings_alert.show();
    }

    /**
     * Checks for an active connection, then sends a fixed test mail through BackgroundMail, with
     * toasts for success and failure.
     */
    public void sendTestEmail(String email_away, String password, String email_user, final Context context
            , final Button test, final ProgressBar progressBar, final View view_help_info) {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {

            BackgroundMail.newBuilder(this)
                    .withUsername(email_away)
                    .withPassword(password)
                    .withMailto(email_user)
                    .withSubject("E-mail test - mailtest.example")
                    .withBody("E-mail [mailtest.example]")
                    .withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, context.getString(R.string.ok), Toast.LENGTH_LONG).show();
                        }
                    }).withOnFailCallback(new BackgroundMail.OnFailCallback() {
                @Override
                public void onFail() {
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            })
                    .send();

            // Two seconds later the button and help view come back and the progress bar hides,
            // whether or not the mail has finished sending.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    test.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    view_help_info.setVisibility(View.VISIBLE);
                }
            }, 2000);

        } else {
            // getContext() returns the field set by setContext, which must be non-null here.
            Toast.makeText(context, getContext().getString(R.string.brak_polaczenia), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These accessors write statics, so every screen sees the same layout, place, sensor,
     * foreground, stopLayout and update values.
     */
    public void setLayoutLight(boolean light) {
        LayoutLight = light;
    }

    public boolean getLatoutlight() {
        return LayoutLight;
    }

    public void setLast_place(String last) {
        last_place = last;
    }

    public String getLast_place() {
        return last_place;
    }

    /**
     * voice and vibration are instance fields, unlike the statics above, so values set in
     * acceptChoice are seen only by this activity instance.
     */
    boolean voice;

    public void setVoice(boolean vce) {
        voice = vce;
    }

    public boolean getVoice() {
        return voice;
    }

    boolean vibration;

    public void setVibration(boolean shake) {
        vibration = shake;
    }

    public boolean getVibration() {
        return vibration;
    }

    public void setContext(Context con) {
        context = con;
    }

    public Context getContext() {
        return context;
    }

    public void setActiveSensor(boolean active) {
        ActiveSensor = active;
    }

    public boolean getActiveSensor() {
        return ActiveSensor;
    }

    public void setForBg(final boolean mIsInForegroundMode) {
        ShareClass.mIsInForegroundMode = mIsInForegroundMode;
    }

    public boolean getForBg() {
        return mIsInForegroundMode;
    }

    public void setstopLayout(final boolean stopLayouts) {
        stopLayout = stopLayouts;
    }

    public boolean getstopLayout() {
        return stopLayout;
    }

    public void setUpdate(final boolean update1) {
        update = update1;
    }

    public boolean getUpdate() {
        return update;
    }

    /**
     * Appends only when settings reports that logs are saved. The relative path
     * "sdcard/errors.txt" is created if it is missing, each call adds text and a newline, and IO
     * failures are only printed.
     */
    public void appendLog(String text) {

        boolean savelogs = new settings().getSaveLogs();

        if (savelogs) {
            File logFile = new File("sdcard/errors.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Opening the FileWriter with true appends, so earlier lines are kept.
            try {
                //BufferedWriter for performance, true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(text);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pause or resume of any subclass overwrites the shared foreground flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setForBg(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setForBg(false);
    }

    public void createTopBar(final String type) {

    }

}
