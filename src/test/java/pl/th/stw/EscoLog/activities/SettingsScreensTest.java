/*
 * Exercises the settings screen and the screens reached from it: the SMS banner, the alarm sound
 * choice, the theme dialog with its light sensor, the update check, the test e-mail, and the
 * licence and restart screens. Each test gets a fresh application from Radio.reset(true) and a
 * local SensorCloud server whose port is written to pref_server; ListOnline is then built once.
 * The server is stopped after every test. Work done on background threads is awaited by
 * sleep-and-idle loops capped at 40 rounds of 50 ms, about two seconds. After that cap, the
 * assertion simply reads whatever state was reached.
 */
package pl.th.stw.EscoLog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tapadoo.alerter.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.subethamail.wiser.Wiser;

import java.time.Duration;

import cloud.SensorCloud;
import pl.th.stw.EscoLog.ArrayHelper;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.ScanAlarmManager;
import pl.th.stw.EscoLog.ShareClass;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private SensorCloud cloud;

    @Before
    public void setUp() throws Exception {
        app = Radio.reset(true);
        // Port 0 asks the system for any free port, which getPort reports back; the update test
        // expects this server to offer version 2.0.
        cloud = new SensorCloud(0, "2.0");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_server", "http://127.0.0.1:" + cloud.getPort()).commit();
        Robolectric.buildActivity(ListOnline.class).setup();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port and its threads before the next test
        // creates a new one.
        cloud.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSmsSettingIsReadByTheSmsList() {
        // setUp leaves pref_smsalarm unset, so the SMS list shows a banner, and a click on it
        // starts SettingsActivity.
        Activity sms = Robolectric.buildActivity(Add_telephone.class, new Intent().putExtra("main_telephone", true)).setup().get();
        banner(sms).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(R.id.settings_list);
        ((CheckBoxPreference) fragment.findPreference("pref_smsalarm")).setChecked(true);
        sms = Robolectric.buildActivity(Add_telephone.class, new Intent().putExtra("main_telephone", true)).setup().get();
        assertNull(banner(sms));
    }

    /** The Alerter banner on the screen's window, if any. */
    private static Alert banner(Activity screen) {
        android.view.ViewGroup window = (android.view.ViewGroup) screen.getWindow().getDecorView();
        // Only direct children of the decor view are searched; null means no banner is showing.
        for (int i = 0; i < window.getChildCount(); i++) if (window.getChildAt(i) instanceof Alert) return (Alert) window.getChildAt(i);
        return null;
    }

    @Test
    public void theSoundChoiceIsStored() {
        // Robolectric's MediaPlayer needs media info for a data source before it can play; every
        // source here reports 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsScreen.selectVoice(settingsScreen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The built-in sound stores "programowy" under status_voice_system and starts
        // ShareClass.mp3 playing.
        dialog.findViewById(R.id.ProgramVoice).performClick();
        assertEquals("programowy", app.getSharedPreferences(ShareClass.VoiceSystemStatus, 0).getString(ShareClass.status_voice_system, ""));
        assertTrue(ShareClass.mp3.isPlaying());

        dialog.findViewById(R.id.systemVoice).performClick();
        // The system choice opens the ringtone picker for a result, and the URI returned is stored
        // as a string in the same preference, replacing "programowy".
        Intent picker = shadowOf(settingsScreen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(settingsScreen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ringtone/7")));
        assertEquals("content://media/ringtone/7", app.getSharedPreferences(ShareClass.VoiceSystemStatus, 0).getString(ShareClass.status_voice_system, ""));
    }

    /** Motyw: a choice, then Zapisz or Anuluj, on the dialog opened from the main screen's settings. */
    private static void chooseTheme(ListOnline list, int radio, int button) {
        // Opens the "motyw" setting from the main screen, picks the radio button, presses the
        // given dialog button, then idles.
        Radio.openSetting(list, "motyw");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(radio).performClick();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void theThemeChoiceIsKeptAndAutomaticFollowsTheRoomsLight() {
        // The light sensor is added before ListOnline is built, so automatic mode has a sensor to
        // listen to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(lightSensor);
        ListOnline list = Robolectric.buildActivity(ListOnline.class).setup().get();
        // Dark followed by Anuluj leaves the light layout; Dark followed by Zapisz switches to
        // dark.
        chooseTheme(list, R.id.radio_dark, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(list.getLatoutlight());
        chooseTheme(list, R.id.radio_dark, AlertDialog.BUTTON_POSITIVE);
        assertFalse(list.getLatoutlight());
        // The flag is set back to light on the old screen, yet the screens built next still come
        // up dark and the dialog still has Dark checked, so the saved choice decides.
        list.setLayoutLight(true);
        Robolectric.buildActivity(ListOnline.class).setup();
        ManualScan search = Robolectric.buildActivity(ManualScan.class).setup().get();
        assertEquals(search.dark_background, ((ColorDrawable) search.findViewById(R.id.manual_layout).getBackground()).getColor());
        Radio.openSetting(list, "motyw");
        assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_dark)).isChecked());

        chooseTheme(list, R.id.radio_auto, AlertDialog.BUTTON_POSITIVE);
        // In automatic mode a reading of 2 gives the dark layout and 300 gives the light one; the
        // switch point lies between those values.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(lightSensor, new float[]{2}).build());
        assertFalse(list.getLatoutlight());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(lightSensor, new float[]{300}).build());
        assertTrue(list.getLatoutlight());
    }

    private String checkForUpdate() throws InterruptedException {
        Activity update = Robolectric.buildActivity(Update.class).setup().get();
        TextView text = update.findViewById(R.id.update_text);
        // Waits while the text still reads "Sprawdzanie…", for at most 40 rounds of 50 ms, idling
        // so results posted to the main thread are shown.
        for (int i = 0; i < 40 && text.getText().toString().equals("Sprawdzanie…"); i++) {
            Thread.sleep(50);
            idle();
        }
        // Download is pressed whatever the outcome; the next call's "Masz aktualną wersję 2.0"
        // shows the version recorded after this press.
        update.findViewById(R.id.btn_download).performClick();
        return text.getText().toString();
    }

    @Test
    public void theUpdateCheckFindsTheNewVersionThenNothingNew() throws Exception {
        assertEquals("Dostępna nowa wersja 2.0", checkForUpdate());
        // ArrayHelper's "version" array now starts with the version offered by the server.
        assertEquals("2.0", new ArrayHelper(app).getArray("version").get(0));
        assertEquals("Masz aktualną wersję 2.0", checkForUpdate());
        // With no active network the text never leaves "Sprawdzanie…", so the loop runs to its
        // full cap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Sprawdzanie…", checkForUpdate());
    }

    @Test
    public void theTestEmailReachesTheServerOrTellsThereIsNoNetwork() throws Exception {
        // Wiser is a local SMTP server on a free port; it collects every message it receives for
        // the test to read.
        Wiser wiser = Wiser.port(0);
        wiser.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_email_login", "escolog@example.org")
                .putString("pref_smtp", "127.0.0.1:" + wiser.getServer().getPortAllocated()).commit();
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settingsScreen.findViewById(R.id.btn_test_email).performClick();
        // Sending happens off the main thread, so this polls for up to about two seconds before
        // checking the envelope.
        for (int i = 0; i < 40 && wiser.getMessages().isEmpty(); i++) Thread.sleep(50);
        wiser.stop();
        assertEquals("escolog@example.org", wiser.getMessages().get(0).getEnvelopeReceiver());
        // The toast reporting the result is posted to the main looper, so the loop both sleeps and
        // idles.
        for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("OK", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settingsScreen.findViewById(R.id.btn_test_email).performClick();
        // Without a network the toast appears at once, with no waiting or idling.
        assertEquals("Brak połączenia internetowego", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLicenceTextAndTheRestartScreenThatStopsTheScanAlarm() {
        // Calling the receiver directly schedules an alarm, which the restart screen is later
        // expected to remove.
        new ScanAlarmManager().onReceive(app, new Intent(app, ScanAlarmManager.class));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        Activity licence = Robolectric.buildActivity(Licencjaapp.class).setup().get();
        assertTrue(((TextView) licence.findViewById(R.id.licencjashow)).getText().toString().startsWith("Apache License"));

        // The controller is kept so the screen can be paused, stopped and destroyed after the
        // button press.
        ActivityController<Restart_App> screen = Robolectric.buildActivity(Restart_App.class).setup();
        Activity restart = screen.get();
        restart.findViewById(R.id.btnDalej).performClick();
        screen.pause().stop().destroy();
        // The button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        // the screen's own 60 s timer starts nothing more once the button has left it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(restart).getNextStartedActivity());
        // The scan alarm scheduled at the start is gone once the restart screen has run.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
