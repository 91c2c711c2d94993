/*
 * Keeps the app's global state in static fields reached through throwaway instances, and sends the
 * alarms. A sensor alarm goes through send_notification, which builds the message text and gathers
 * the phones and e-mails from the sensor's own list and the main list. It keeps only those whose
 * flag for that kind is ticked (wanted), hands them to send for SMS and mail according to the
 * preferences, and then posts a notification. check_voice_alarm handles the phone's own alarm,
 * latching once per alarm through the sensor's wasAlarm flag and keeping at most one sound in
 * player and ringtone, which cancelAlarm clears. The static context must be set before
 * send_notification, show_notification or setSendToInternet can do their work.
 */
package pl.th.stw.EscoLog.model;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Repository.EmailRepository;
import pl.th.stw.EscoLog.Repository.TelephoneRepository;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.activities.AlarmInfo;
import pl.th.stw.EscoLog.email.BackgroundMail;
import pl.th.stw.EscoLog.util.BluetoothLeScanner;

/**
 * The app's shared state. Every caller makes a new instance, so all state is static and each
 * instance sees the same values. The alarm senders (SMS, e-mail, notification, sound and the
 * alarm screen) live here too.
 */
public class settings {

    public static ProduktScanner single;
    public static JSONObject newProdukt;
    public static long time_NewProdukt;
    public static boolean checknewproduktfinish;
    public static Context context;          // ListOnline, the main screen, or SettingsActivity restored without it
    public static Activity activity_list;   // the activity whose UI thread applies the cloud replies (the same)

    static Context manualContext;
    static View activity_manual_view;
    static String last_history;
    static long time;
    static long next_time;
    /**
     * Starts true; getfirst_run reports it as the text "true" or "false".
     */
    static boolean first_start = true;
    static boolean isErrorAlarm;
    static boolean noPowerSendSms;
    static boolean msgToAdmin;
    static boolean saveLogs;
    static BluetoothLeScanner mScanner;
    static boolean check_skey;
    static boolean accept_skey;
    static int nr_icon_online;
    static double location_width;
    static double location_length;
    static Menu menuTop;
    static boolean isonline;
    static boolean wasOnline;
    static String nowa_wersja_app = "";
    static String wersja_app = "";
    static boolean show_notification;
    static String uriVoice = "";
    /**
     * The looping sound and the ringtone that check_voice_alarm starts; cancelAlarm stops them and
     * clears both fields.
     */
    static MediaPlayer player;
    static Ringtone ringtone;

    public Context getContext() {
        return context;
    }

    public Activity getActivity_list() {
        return activity_list;
    }

    public void setManualContext(Context value) {
        manualContext = value;
    }

    public Context getManualContext() {
        return manualContext;
    }

    public void setActivity_manual_view(View value) {
        activity_manual_view = value;
    }

    public boolean getHdpi() {
        // DENSITY_HIGH is 240 dpi, so a 320 dpi screen counts as high density and a 160 dpi one
        // does not; the system resources give the whole device's metrics, not an activity's.
        return Resources.getSystem().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    public String getMac_phone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without Bluetooth has no default adapter, and that case also falls through to
        // the fixed value below.
        String mac = adapter == null ? null : adapter.getAddress();
        // Android hides the phone's own address from apps and gives this value instead.
        return mac == null ? "02:00:00:00:00:00" : mac;
    }

    public ProduktScanner getSingle() {
        return single;
    }

    public void setSingle(ProduktScanner value) {
        single = value;
    }

    public String getlast_history() {
        return last_history;
    }

    public void setlast_history(String path) {
        last_history = path;
    }

    /** Volts: a sensor at or below this counts as having a low battery. */
    public double getLow_level_battery() {
        return 2.5;
    }

    public void setTime(long value) {
        time = value;
    }

    public void setfirst_start(boolean value) {
        first_start = value;
    }

    public String getfirst_run() {
        return String.valueOf(first_start);
    }

    public void setIsErrorAlarm(boolean value) {
        isErrorAlarm = value;
    }

    public long getNext_time() {
        return next_time;
    }

    public void setNext_time(long value) {
        next_time = value;
    }

    public boolean isNoPowerSendSms() {
        return noPowerSendSms;
    }

    public void setNoPowerSendSms(boolean value) {
        noPowerSendSms = value;
    }

    public BluetoothLeScanner getmScanner() {
        return mScanner;
    }

    public void setmScanner(BluetoothLeScanner value) {
        mScanner = value;
    }

    /** The phone's own battery charge in percent. */
    public double getBatteryLevel(Context context) {
        // Registering a null receiver only returns the last sticky battery broadcast, so there is
        // nothing to unregister afterwards.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The level is scaled to percent: level 80 on scale 100 gives 80.0, and so does 40 on 50;
        // a missing level gives -1 and so a negative result.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.0 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    public void setMsgToAdmin(boolean value) {
        msgToAdmin = value;
    }

    public boolean getMsgToAdmin() {
        return msgToAdmin;
    }

    public boolean getSaveLogs() {
        return saveLogs;
    }

    public boolean getCheck_skey() {
        return check_skey;
    }

    public void setCheck_skey(boolean value) {
        check_skey = value;
    }

    public void setAccept_skey(boolean value) {
        accept_skey = value;
    }

    public int getNr_icon_online() {
        return nr_icon_online;
    }

    public void setNr_icon_online(int value) {
        nr_icon_online = value;
    }

    public double getLocation_width() {
        return location_width;
    }

    public void setLocation_width(double value) {
        location_width = value;
    }

    public double getLocation_length() {
        return location_length;
    }

    public void setLocation_length(double value) {
        location_length = value;
    }

    public Menu getMenuTop() {
        return menuTop;
    }

    public void setMenuTop(Menu value) {
        menuTop = value;
    }

    public void setIsonline(boolean value) {
        isonline = value;
    }

    public boolean getIsOnline() {
        return isonline;
    }

    public boolean getWasOnline() {
        return wasOnline;
    }

    public void setWasOnline(boolean value) {
        wasOnline = value;
    }

    public String getNowa_wersja_app() {
        return nowa_wersja_app;
    }

    public void setNowa_wersja_app(String value) {
        nowa_wersja_app = value;
    }

    public void setWersja_app(String value) {
        wersja_app = value;
    }

    /** The "pref_internet" setting: readings are uploaded. */
    public void setSendToInternet(boolean value) {
        // Uses the static context, and commit writes the value to disk before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_internet", value).commit();
    }

    public void setShow_notification(boolean value) {
        show_notification = value;
    }

    public void setUriVoice(String value) {
        uriVoice = value;
    }

    /**
     * The server's scheme and host in url are replaced by the "pref_server" setting when it is
     * set (e.g. "http://127.0.0.1:8080"); the path and query stay.
     */
    public static String server(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_server", "");
        return server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Sends one alarm of the kind the key names ("pref_sms_temp", "pref_sms_battery" or
     * "pref_sms_noconnect") to the sensor's own recipients and to the main list's, each only if
     * that kind is ticked for them: by SMS when pref_smsalarm is on, by e-mail when
     * pref_emailalarm is on; it is also shown as a notification.
     */
    public void send_notification(ProduktScanner produkt, String prefKey) {
        // Without a context neither the strings nor the repositories can be reached, so the alarm
        // is only logged and dropped.
        if (context == null) {
            Log.i("send_notification", "no context, " + prefKey + " not sent");
            return;
        }
        String text;
        if (prefKey.equals("pref_sms_temp")) {
            text = context.getString(R.string.sms_temp, produkt.getName()); // no reading: T1 is stored only after the alarm is raised
        } else if (prefKey.equals("pref_sms_battery")) {
            text = context.getString(R.string.sms_battery, produkt.getName());
        } else {
            text = context.getString(R.string.sms_noconnect, produkt.getName());
        }
        List<Telephone> telephones = new ArrayList<>();
        // The sensor's own recipients come first, then the main list's are appended to the same
        // list.
        List<Telephone> allTelephones = new TelephoneRepository().findByAdress(produkt.getAddress());
        allTelephones.addAll(new TelephoneRepository().findByMain());
        // A recipient is kept only when its flag for this alarm kind is set; for pref_sms_battery,
        // one with only alarm_temp ticked is skipped.
        for (Telephone telephone : allTelephones) {
            if (wanted(prefKey, telephone.isAlarm_temp(), telephone.isAlarm_battery(), telephone.isAlarm_noconnect()))
                telephones.add(telephone);
        }
        List<Email> emails = new ArrayList<>();
        List<Email> allEmails = new EmailRepository().findByAdress(produkt.getAddress());
        allEmails.addAll(new EmailRepository().findByMain());
        for (Email email : allEmails) {
            if (wanted(prefKey, email.isAlarm_temp(), email.isAlarm_battery(), email.isAlarm_noconnect()))
                emails.add(email);
        }
        // Sending comes before the notification, and the notification is posted whatever the SMS
        // and e-mail switches say.
        send(context, text, telephones, emails);
        show_notification(text);
    }

    /**
     * Picks the flag that matches the key: temp for pref_sms_temp, battery for pref_sms_battery,
     * and noconnect for every other key.
     */
    private static boolean wanted(String prefKey, boolean temp, boolean battery, boolean noconnect) {
        return prefKey.equals("pref_sms_temp") ? temp : prefKey.equals("pref_sms_battery") ? battery : noconnect;
    }

    /** The phone is not charging: tells the recipients that have "no power" ticked. */
    public void send_nopower(Context context) {
        // Unlike send_notification, it takes its own context and posts no notification; the
        // recipients are whatever the repositories' no-power lookups return, with no per-kind
        // filtering here.
        send(context, context.getString(R.string.sms_nopower), new TelephoneRepository().findNoPower(), new EmailRepository().findNoPower());
    }

    private static void send(Context context, String text, List<Telephone> telephones, List<Email> emails) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both switches default to off, so with fresh preferences nothing is sent; each phone gets
        // its own SMS.
        if (prefs.getBoolean("pref_smsalarm", false)) {
            for (Telephone telephone : telephones) {
                SmsManager.getDefault().sendTextMessage(telephone.getTelephone(), null, text, null, null);
            }
        }
        if (prefs.getBoolean("pref_emailalarm", false)) {
            for (Email email : emails) {
                // One mail goes to each address, with the account read from the preferences each
                // time and the alarm string as the subject.
                BackgroundMail.newBuilder(context)
                        .withUsername(prefs.getString("pref_email_login", ""))
                        .withPassword(prefs.getString("pref_email_password", ""))
                        .withMailto(email.getEmail())
                        .withSubject(context.getString(R.string.alarm))
                        .withBody(text)
                        .send();
            }
        }
    }

    /** Posts a system notification, when notifications are switched on. */
    public void show_notification(String text) {
        // Does nothing unless notifications were switched on through setShow_notification and a
        // context is set.
        if (!show_notification || context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26; creating the channel again with the same id does not add
            // a second one.
            manager.createNotificationChannel(new NotificationChannel("alarm", context.getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
        }
        // The id is the text's hash, so a repeat of the same message replaces its earlier
        // notification, while a different text posts a new one.
        manager.notify(text.hashCode(), new NotificationCompat.Builder(context, "alarm")
                .setSmallIcon(R.drawable.uwaga)
                .setContentTitle(context.getString(R.string.alarm))
                .setContentText(text)
                .build());
    }

    /**
     * While the sensor's alarm is on, plays the chosen sound when sound is among the alarm forms
     * (ShareClass.acceptChoice), vibrates when chosen and opens the
     * alarm screen, once per alarm: wasAlarm stays set until the sensor's alarm clears.
     */
    public ProduktScanner check_voice_alarm(Context context, ProduktScanner produkt) {
        // When the alarm has cleared, the latch is reset, so the next alarm on this sensor fires
        // again.
        if (!produkt.getIsAlarm()) {
            produkt.setwasAlarm(false);
            return produkt;
        }
        // Nothing repeats while this alarm is already latched or while the alarm screen is
        // showing.
        if (produkt.getwasAlarm() || AlarmInfo.active) return produkt;
        // Latching before the sound starts means a later call during the same alarm returns at the
        // check above.
        produkt.setwasAlarm(true);
        // The alarm forms are stored as one string; the checks below look for the words with a
        // leading space.
        String forms = context.getSharedPreferences(ShareClass.UstawieniaAppStatus, Context.MODE_PRIVATE)
                .getString(ShareClass.status_ustawieniaApp, "");
        // The sound setting is read only when voice is among the forms; otherwise voice stays
        // empty and no sound plays.
        String voice = !forms.contains(" voice") ? "" : context.getSharedPreferences(ShareClass.VoiceSystemStatus, Context.MODE_PRIVATE)
                .getString(ShareClass.status_voice_system, "");
        // Stops any earlier sound first, so the static player and ringtone hold at most one sound.
        cancelAlarm();
        // The value programowy selects the bundled looping sound; any other non-empty value is
        // parsed as a ringtone URI.
        if (voice.equals("programowy")) {
            player = MediaPlayer.create(context, R.raw.bbb);
            player.setLooping(true);
            player.start();
        } else if (!voice.equals("")) {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse(voice));
            ringtone.play();
        }
        // Vibrates once, for 1000 ms.
        if (forms.contains(" vibration")) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        }
        // NEW_TASK is needed because the context passed in may be a service or the application
        // rather than an activity.
        context.startActivity(new Intent(context, AlarmInfo.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return produkt;
    }

    /** Stops the alarm sound. */
    public void cancelAlarm() {
        // The fields are nulled after stopping, so a second call does nothing.
        if (player != null) {
            player.stop();
            player = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
