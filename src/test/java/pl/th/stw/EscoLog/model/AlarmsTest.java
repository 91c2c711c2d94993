/*
 * Builds four recipients in setUp, each saved as both a Telephone and an Email: 100 ticked for
 * temperature on the known sensor's own list, and 200, 300 and 400 on the main list, ticked for
 * battery, no connection and no power. Sensor readings are passed straight to
 * BackgroundRepository.BtScanner, using records built by Radio.record, so the alarm path runs
 * without a Bluetooth scan. The phone-power case runs JobSchedulerService directly, and the
 * no-connection case calls POST.checkProducts. mails collects what Wiser received, while the SMS
 * shadow keeps only the last message, which is cleared wherever a test expects none. Alarm forms
 * are chosen through the real settings dialog.
 */
package pl.th.stw.EscoLog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.Services.JobSchedulerService;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.activities.AlarmInfo;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.POST;

/**
 * Alarms reach the recipients whose tick matches, by SMS (Robolectric's phone) and e-mail (a
 * local SMTP server), once per alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Registered as "Chlodnia", the name that opens every alarm text checked here.
     */
    private static final String KNOWN = "D0:F0:18:43:E5:01";
    private Application app;
    private Wiser wiser;
    private final BackgroundRepository repository = new BackgroundRepository();

    @Before
    public void setUp() {
        app = Radio.reset(true);
        // Static state read by the alarm code is reset here: settings.context points at the new
        // application and AlarmInfo.active is false.
        settings.context = app;
        AlarmInfo.active = false;
        // Cleared so that tests expecting no SMS start from null.
        sms().clearLastSentTextMessageParams();
        wiser = Wiser.port(0);
        wiser.start();
        // Both alarm channels are on, and the SMTP setting points at the local Wiser server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_smsalarm", true).putBoolean("pref_emailalarm", true)
                .putString("pref_email_login", "escolog@example.org")
                .putString("pref_smtp", "127.0.0.1:" + wiser.getServer().getPortAllocated()).commit();
        // The built-in sound is chosen, and every media source reports 1000 ms, so the alarm sound
        // can play.
        app.getSharedPreferences(ShareClass.VoiceSystemStatus, 0).edit().putString(ShareClass.status_voice_system, "programowy").commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Radio.knownSensor(KNOWN, "Chlodnia");
        // The arguments after the e-mail are temp, noconnect, battery, nopower and main; only 100
        // is on the sensor's own list.
        recipient(KNOWN, "100", "temp@example.org", true, false, false, false, false);
        recipient("", "200", "battery@example.org", false, false, true, false, true);
        recipient("", "300", "noconnect@example.org", false, true, false, false, true);
        recipient("", "400", "nopower@example.org", false, false, false, true, true);
    }

    @After
    public void tearDown() {
        wiser.stop();
    }

    private static void recipient(String address, String phone, String email, boolean temp, boolean noconnect, boolean battery, boolean nopower, boolean main) {
        // Each recipient is saved twice, as a Telephone named "T"+number and an Email named
        // "E"+number, with the same ticks.
        new Telephone(address, "T" + phone, "", phone, temp, noconnect, battery, nopower, main).save();
        new Email(address, "E" + phone, "", email, temp, noconnect, battery, nopower, main).save();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Waits for the e-mails sent from background threads, and for their callbacks. */
    private List<WiserMessage> mails(int expected) throws InterruptedException {
        // Waits up to 20 rounds of 100 ms for the expected count, then 300 ms more, then idles for
        // callbacks. Asking for 2 when 1 is expected makes the loop run its full two seconds,
        // which gives any duplicate time to arrive.
        for (int i = 0; i < 20 && wiser.getMessages().size() < expected; i++) Thread.sleep(100);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return wiser.getMessages();
    }

    private void hear(int battery, int alarm) {
        // One reading from the known sensor at -60 dBm, with the given battery and alarm values;
        // battery 12 raises nothing by itself, while 7 counts as low.
        repository.BtScanner(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9B, battery, alarm, 0, 0, 0x1800), app);
    }

    /** Formy alarmu (Dźwięk, Wibracja, Powiadomienie) ticked as given, saved and confirmed. */
    private static void chooseAlarmForms(boolean... ticks) {
        Radio.openSetting(Robolectric.buildActivity(ListOnline.class).setup().get(), "formy_alarmu");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < ticks.length; i++) {
            // Only items whose state differs are clicked, so each one ends as given whatever was
            // stored before.
            if (dialog.getListView().isItemChecked(i) != ticks[i]) dialog.getListView().performItemClick(null, i, 0);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving opens a second dialog, which is confirmed as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void temperatureAlarmGoesOnceToItsRecipientsAndOpensTheAlarmScreen() throws Exception {
        chooseAlarmForms(true, false, false);
        // The sensor is heard once with alarm 0 before the alarming reading.
        repository.BtScanner(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x2D00), app);
        hear(12, 1);
        List<WiserMessage> mails = mails(1);
        assertEquals(1, mails.size());
        assertEquals("temp@example.org", mails.get(0).getEnvelopeReceiver());
        assertEquals("Chlodnia: alarm temperatury", mails.get(0).getMimeMessage().getContent().toString().trim());
        assertEquals("100", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Chlodnia: alarm temperatury", sms().getLastSentTextMessageParams().getText());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmInfo.class.getName(), screen.getComponent().getClassName());
        // Dźwięk is ticked, so the alarm sound is playing.
        assertTrue(settings.player.isPlaying());

        sms().clearLastSentTextMessageParams();
        // Two more readings with the alarm still set send no second mail or SMS and start no
        // second alarm screen.
        hear(12, 1);
        hear(12, 1);
        assertEquals(1, mails(2).size());
        assertNull(sms().getLastSentTextMessageParams());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The alarm screen is built from the intent that was started; its button clears
        // settings.player and finishes the screen.
        Activity alarmInfo = Robolectric.buildActivity(AlarmInfo.class, screen).setup().get();
        alarmInfo.findViewById(R.id.alarmbutton).performClick();
        assertNull(settings.player);
        assertTrue(alarmInfo.isFinishing());
    }

    @Test
    public void theAlarmFormsTickedInTheSettingsAreTheOnesRaised() throws Exception {
        chooseAlarmForms(true, false, true);
        // The second save replaces the first: the dialog reopens with only Wibracja and
        // Powiadomienie ticked.
        chooseAlarmForms(false, true, true);
        Radio.openSetting(Robolectric.buildActivity(ListOnline.class).setup().get(), "formy_alarmu");
        ListView forms = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertTrue(!forms.isItemChecked(0) && forms.isItemChecked(1) && forms.isItemChecked(2));
        hear(12, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Chlodnia: alarm temperatury", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNull(settings.player);
        // With Dźwięk off, no player exists, and the phone vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void lowBatteryReachesOnlyTheBatteryRecipientsAndTheNotifications() throws Exception {
        chooseAlarmForms(false, false, true);
        // Low battery with no alarm reaches only 200, which is ticked for battery; 100, ticked
        // only for temperature, gets nothing.
        hear(7, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Chlodnia: niski poziom baterii", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        List<WiserMessage> mails = mails(1);
        assertEquals(1, mails.size());
        assertEquals("battery@example.org", mails.get(0).getEnvelopeReceiver());
        assertEquals("200", sms().getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aSensorUnheardFor100SecondsReachesTheNoConnectionRecipients() throws Exception {
        hear(12, 0);
        // The last contact is moved 100 seconds into the past; two checks in a row still send only
        // one mail, to 300.
        repository.ProduktScannerfindbyAddress(KNOWN).setLastuptime(System.currentTimeMillis() / 1000 - 100);
        POST.checkProducts(new ProduktScanner().getAll());
        POST.checkProducts(new ProduktScanner().getAll());
        List<WiserMessage> mails = mails(2);
        assertEquals(1, mails.size());
        assertEquals("noconnect@example.org", mails.get(0).getEnvelopeReceiver());
        assertEquals("Chlodnia: brak połączenia z czujnikiem", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void thePhoneNotChargingIsToldOncePerUnpluggedPeriod() throws Exception {
        // JobParameters has no public constructor, so Robolectric's Shadow creates the instance.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        // plugged in and full is not unplugged
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // The flag set by setNoPowerSendSms is cleared, and a full, plugged-in battery sends
        // nothing.
        new settings().setNoPowerSendSms(false);
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params);
        assertNull(sms().getLastSentTextMessageParams());
        // After Radio.reset(false) and with settings.context restored, two job runs produce one
        // mail to 400 and an SMS to 400.
        Radio.reset(false);
        settings.context = app;
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params);
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params);
        List<WiserMessage> mails = mails(2);
        assertEquals(1, mails.size());
        assertEquals("nopower@example.org", mails.get(0).getEnvelopeReceiver());
        assertEquals("400", sms().getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void noSmsGoesWhileSmsAlarmsAreOff() throws Exception {
        // With SMS alarms off, the temperature alarm still sends its mail, but no SMS.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_smsalarm", false).commit();
        hear(12, 1);
        assertEquals(1, mails(1).size());
        assertNull(sms().getLastSentTextMessageParams());
    }
}
