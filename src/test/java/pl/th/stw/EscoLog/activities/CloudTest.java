package pl.th.stw.EscoLog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.SensorCloud;
import pl.th.stw.EscoLog.Fragment.NewFragment;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.MCrypt;

/** Registering a sensor by its key and uploading readings, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Heard in setUp and never registered, so it starts as the single entry in the new tab.
     */
    private static final String NEW = "D0:F0:18:43:E5:02";
    /**
     * Heard only in the search-screen test, where it gives ManualScan a second row.
     */
    private static final String OTHER = "D0:F0:18:43:E5:03";
    private Application app;
    private SensorCloud cloud;
    private ListOnline list;

    @Before
    public void setUp() throws Exception {
        app = Radio.reset(true);
        // The third argument is the account key the cloud accepts: in the key-check test konto1
        // passes and konto2 fails.
        cloud = new SensorCloud(0, "2.0", "konto1");
        // The app reaches the cloud through the port the cloud reports.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_server", "http://127.0.0.1:" + cloud.getPort()).commit();
        // in_progress is static and so outlives a test; it is put back to false before each one.
        NewFragment.in_progress = false;
        new BackgroundRepository().BtScanner(Radio.device(NEW, "Nowy"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        list = Robolectric.buildActivity(ListOnline.class).setup().get();
        // Runs what the list posted while being set up before any test reads its tabs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Runs the main thread until the condition holds, while replies come back from the cloud. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep plus 50 ms of looper time, about 5 s of each. If
        // the condition still fails after that, the assertion below fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void enterKeyInTheNewTab(String key) {
        // Fragment 2 is the third tab, where unregistered sensors are listed.
        Fragment tab = list.getSupportFragmentManager().getFragments().get(2);
        RecyclerView rows = tab.getView().findViewById(R.id.my_recycler_view);
        // Without a measured and laid-out size the RecyclerView has no child at the touch point.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, tap the first row, which brings up the key
        // dialog used below.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.klucz)).setText(key);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theRightKeyInTheNewTabSavesTheSensorAndMovesItOnline() throws Exception {
        assertEquals("Nowe (1)", ListOnline.tabLayout.getTabAt(2).getText().toString());
        // get_skey of the lower-case address gives the key the cloud accepts for NEW.
        enterKeyInTheNewTab(ManualScan.get_skey(NEW.toLowerCase()));
        await(() -> Sensor.count(Sensor.class) == 1);
        assertEquals("Czujnik dodany", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time let the tabs refresh their labels after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Online (1)", ListOnline.tabLayout.getTabAt(0).getText().toString());
        // With no unregistered sensor left, the new tab's label loses its count.
        assertEquals("Nowe", ListOnline.tabLayout.getTabAt(2).getText().toString());
    }

    @Test
    public void aWrongOrEmptyKeyIsRefusedAndNothingSaved() throws Exception {
        enterKeyInTheNewTab("0000000000");
        await(() -> "Błędny klucz".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the last toast keeps the second await from passing on the first refusal's text.
        ShadowToast.reset();
        enterKeyInTheNewTab("");
        await(() -> "Błędny klucz".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused key stores a Sensor row.
        assertEquals(0, Sensor.count(Sensor.class));
    }

    @Test
    public void theSearchScreensSaveOnlyTheKeyedSensorWhileTheListRefreshes() throws Exception {
        // With OTHER heard as well, two unregistered sensors are listed.
        new BackgroundRepository().BtScanner(Radio.device(OTHER, "Drugi"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        // a first screen left by its button starts nothing more when its timer runs out
        ActivityController<ManualView> tapped = Robolectric.buildActivity(ManualView.class).setup();
        tapped.get().findViewById(R.id.btnDalej).performClick();
        tapped.pause().stop().destroy();
        // The button starts ManualScan at once.
        assertEquals(ManualScan.class.getName(), shadowOf(tapped.get()).getNextStartedActivity().getComponent().getClassName());
        Activity view = Robolectric.buildActivity(ManualView.class).setup().get();
        // The 1.5 s let a fresh ManualView's timer start the next screen by itself. The null check
        // right after shows it starts only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(view).getNextStartedActivity();
        assertNull(shadowOf(view).getNextStartedActivity());
        ActivityController<ManualScan> searching = Robolectric.buildActivity(ManualScan.class, next).setup();
        ManualScan scan = searching.get();
        ListView rows = scan.findViewById(R.id.listview);
        // Both NEW and OTHER are listed.
        assertEquals(2, rows.getCount());
        // the last row is tapped, then the first sensor falls silent and leaves the list before the key
        rows.performItemClick(null, 1, 1);
        // NEW's last-seen time is moved 100 s back and checkProducts runs, so NEW drops out and
        // the refresh a second later leaves one row.
        new BackgroundRepository().ProduktScannerfindbyAddress(NEW).setLastuptime(System.currentTimeMillis() / 1000 - 100);
        POST.checkProducts(new ProduktScanner().getAll());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows.getCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.klucz)).setText("0000000000");
        // The wrong key goes with the row tapped earlier, although the list has shrunk since.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Check_new_produkt is built from the intent ManualScan started; it checks the key with
        // the cloud and finishes when it has an answer.
        Activity check = Robolectric.buildActivity(Check_new_produkt.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        await(check::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the check has finished, 300 ms of looper time let the refusal dialog appear with
        // its title.
        assertEquals("Błędny klucz", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // NEW heard again returns to ManualScan's list at the next refresh.
        new BackgroundRepository().BtScanner(Radio.device(NEW, "Nowy"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.performItemClick(null, 0, 0);
        ((EditText) dialog.findViewById(R.id.klucz)).setText(ManualScan.get_skey(NEW.toLowerCase()));
        // The dialog taken earlier is filled in again, which works only because the second tap
        // shows that same dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list refreshes every second; the check started 0.6 s later gets its reply after one polling step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        next = shadowOf(scan).getNextStartedActivity();
        assertEquals(Check_new_produkt.class.getName(), next.getComponent().getClassName());
        List<Runnable> reply = new ArrayList<>();
        // AsyncTask work is collected in reply instead of run, so the check screen gets no answer
        // until the first collected task is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(reply::add);
        check = Robolectric.buildActivity(Check_new_produkt.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Without its answer, the check screen stays open through further refreshes.
        assertFalse(check.isFinishing());
        reply.get(0).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(check.isFinishing());
        // Only NEW is saved; OTHER's key was refused.
        assertEquals(1, Sensor.count(Sensor.class));
        assertEquals(NEW, Sensor.listAll(Sensor.class).get(0).getAddress());
        // After the save, the check screen opens ListOnline.
        assertEquals(ListOnline.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // closed, the search screen stops rebuilding its list
        searching.pause().stop().destroy();
        // The adapter is kept so that its identity can be compared after two seconds.
        ListAdapter shown = rows.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(shown, rows.getAdapter());
    }

    /**
     * Stores the key and opens the send_post setting twice. The negative button starts nothing,
     * and the positive one starts LoadPost, which runs to completion while the settings screen is
     * paused. It then checks that the pref_internet box is ticked and returns the result screen.
     * That screen is read through list because Robolectric keeps one queue of started activities
     * for all contexts.
     */
    private Intent checkTheAccountKey(String key) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_internet_key", key).commit();
        Radio.openSetting(list, "send_post");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        ActivityController<SettingsActivity> settingsScreen = Radio.openSetting(list, "send_post");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loadPost = shadowOf(settingsScreen.get()).getNextStartedActivity();
        // The settings screen is paused while LoadPost is in front and resumed after, as when one
        // screen covers another.
        settingsScreen.pause();
        Activity waiting = Robolectric.buildActivity(LoadPost.class, loadPost).setup().get();
        await(waiting::isFinishing);
        settingsScreen.resume();
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.get().getFragmentManager().findFragmentById(R.id.settings_list);
        assertTrue(((CheckBoxPreference) fragment.findPreference("pref_internet")).isChecked());
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void theAccountKeyCheckOpensItsResult() throws Exception {
        // The helper runs twice in one test against the same cloud: konto1 opens SuccessfullSkey
        // and konto2 opens ErrorSkey.
        assertEquals(SuccessfullSkey.class.getName(), checkTheAccountKey("konto1").getComponent().getClassName());
        assertEquals(ErrorSkey.class.getName(), checkTheAccountKey("konto2").getComponent().getClassName());
    }

    @Test
    public void aKeyCheckWithNoReplyEndsWithTheNoAnswerText() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_internet_key", "k").commit();
        SettingsActivity settingsScreen = Radio.openSetting(list, "send_post").get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity waiting = Robolectric.buildActivity(LoadPost.class, shadowOf(settingsScreen).getNextStartedActivity()).setup().get();
        // Only the main looper's clock moves here; 15 s of it are enough for LoadPost to finish
        // with the no-answer toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(waiting.isFinishing());
        assertEquals("Serwer nie odpowiada", ShadowToast.getTextOfLatestToast());
        // The failed check leaves the stored check flag false.
        assertFalse(new settings().getCheck_skey());
    }

    @Test
    public void nothingIsPostedWithUploadsOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_internet_key", "konto1").commit();
        // The check flag starts true; the assertions below show start_bg neither cleared it nor
        // started a screen.
        new settings().setCheck_skey(true);
        POST post = new POST();
        post.start_bg(app);
        // Half a second of real time followed by an idle gives start_bg's work time to post
        // anything it has to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new settings().getCheck_skey());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The cloud's encrypted reply for a pending sensor, as the stand-in makes it. */
    private static String reply(String outcome) throws Exception {
        // The plain text is a prefix, settings.time_NewProdukt, today's date as dd.MM.yyyy, a
        // separator and the outcome. It is encrypted with MCrypt and hex-encoded.
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        return MCrypt.bytesToHex(new MCrypt().encrypt("SALT_PREFIX_PLACEHOLDER" + settings.time_NewProdukt + date + "SALT_SEPARATOR_PLACEHOLDER" + outcome));
    }

    @Test
    public void registrationRepliesAreReadByTheirRules() throws Exception {
        // The first online sensor not yet in the database is NEW, the only sensor heard in setUp.
        ProduktScanner pending = new ProduktScanner().getAllOnlineNoBase()[0];
        POST post = new POST();
        // post.context is given the application by hand, because runUpdateStatus is called
        // directly here.
        post.context = app;
        String[] replies = {reply("error"), reply("error1"), "something else", reply(NEW)};
        // For each of the three refused replies, whether settings.newProdukt ends null. It does
        // for the encrypted "error" and "error1", but not for text that is not an encrypted reply.
        boolean[] cleared = {true, true, false};
        for (int i = 0; i < replies.length; i++) {
            // single and newProdukt are set again before every reply, since a refusal may clear
            // them.
            settings.single = pending;
            settings.newProdukt = new JSONObject();
            post.runUpdateStatus(replies[i], "");
            shadowOf(Looper.getMainLooper()).idle();
            // Only the three refusals are checked inside the loop; the fourth reply carries NEW's
            // address and is checked after it.
            if (i < cleared.length) {
                assertEquals("Błędny klucz", ShadowToast.getTextOfLatestToast());
                assertEquals(cleared[i], settings.newProdukt == null);
                assertEquals(0, Sensor.count(Sensor.class));
            }
        }
        assertEquals("Czujnik dodany", ShadowToast.getTextOfLatestToast());
        // Success clears settings.single and stores a Sensor row for NEW.
        assertNull(settings.single);
        assertNotNull(Sensor.find(Sensor.class, "address = ?", NEW).get(0));
    }
}
