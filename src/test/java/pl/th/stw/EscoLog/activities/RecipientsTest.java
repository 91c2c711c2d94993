/*
 * Drives the telephone and e-mail recipient screens under Robolectric as a user would: the
 * floating button opens an add dialog, a tap on a row opens that row for editing, and a swipe
 * deletes it behind a snackbar that offers undo. The helpers fill the latest dialog, force a
 * layout so rows exist as child views, and call the ItemTouchHelper callback directly. Each one
 * idles the main looper afterwards, so work posted by the screen has run before any assertion.
 * Every test starts from the application returned by Radio.reset(true), with the SMS alarm
 * preference on and one sensor passed to settings.setSingle. The boolean extra given to a screen
 * picks the main list (true) or that sensor's own list (false).
 */
package pl.th.stw.EscoLog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.Repository.EmailRepository;
import pl.th.stw.EscoLog.Repository.TelephoneRepository;
import pl.th.stw.EscoLog.model.Email;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Telephone;
import pl.th.stw.EscoLog.model.settings;

/** The SMS and e-mail recipients: the main lists and a sensor's own. */
@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {

    /**
     * The address of the sensor passed to setSingle; rows on a sensor's own list are stored under
     * it and found again with findByAdress.
     */
    private static final String SENSOR = "D0:F0:18:43:E5:01";
    private Application app;

    @Before
    public void setUp() {
        app = Radio.reset(true);
        // ListOnline.context is pointed at the same application the test was given.
        ListOnline.context = app;
        // commit writes the value synchronously, so it is in place before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_smsalarm", true).commit();
        ProduktScanner sensor = new ProduktScanner();
        sensor.setAddress(SENSOR);
        new settings().setSingle(sensor);
    }

    private Activity open(Class<? extends Activity> screen, String extra, boolean main) {
        // setup() takes the screen through create, start and resume, with the boolean extra stored
        // under the key the screen expects.
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(extra, main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fills the open add/edit dialog; ticks are temp, noconnect, battery, nopower. */
    private static void fill(String name, String address, boolean... ticks) {
        // Works on the latest dialog, so it must follow whatever opened one; ticks needs at least
        // four values, or the loop throws ArrayIndexOutOfBoundsException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        // One helper serves both screens: whichever of the telephone or email fields the dialog's
        // layout has takes the address.
        EditText field = dialog.findViewById(R.id.telephone) != null ? dialog.findViewById(R.id.telephone) : dialog.findViewById(R.id.email);
        field.setText(address);
        int[] boxes = {R.id.alarm_temp, R.id.alarm_noconnect, R.id.alarm_battery, R.id.alarm_nopower};
        for (int i = 0; i < boxes.length; i++) ((CheckBox) dialog.findViewById(boxes[i])).setChecked(ticks[i]);
        // After OK the dialog closes only if the input passes; an empty number or name leaves it
        // showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(Activity screen, String name, String address, boolean... ticks) {
        screen.findViewById(R.id.fab).performClick();
        fill(name, address, ticks);
    }

    private static RecyclerView list(Activity screen) {
        // Add_telephone uses the telephone list id, and any other screen is taken to be the e-mail
        // screen.
        RecyclerView list = screen.findViewById(screen instanceof Add_telephone ? R.id.recyclerview_telephone : R.id.recyclerview_email);
        // A forced 480×800 measure and layout makes the RecyclerView create and place its row
        // views, so getChildAt has something to return; doing it on every call also picks up
        // adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void tap(Activity screen, int row) {
        RecyclerView list = list(screen);
        View child = list.getChildAt(row);
        // Touches 5 px inside the row's top-left corner; for a row laid out with top 120, the
        // point is (5, 125).
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a short tap; callers then expect the edit
        // dialog and call fill.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Swipes a row away, then taps the snackbar's undo or leaves it. */
    private static void swipe(Activity screen, int row, boolean undo) {
        RecyclerView list = list(screen);
        ItemTouchHelper helper = null;
        // attachToRecyclerView registers the helper as an item decoration, which is how it is
        // found; if there were none, helper would stay null and getField below would fail.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        // mCallback is the helper's private field; calling onSwiped directly skips the gesture and
        // reaches the same deletion a left swipe would.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's action button is looked up after the idle, once the deletion has shown
        // the snackbar in the window.
        if (undo) screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(Activity screen, int row, int field) {
        // The text of the view with the given id in the given row of the freshly laid-out list.
        return ((TextView) list(screen).getChildAt(row).findViewById(field)).getText().toString();
    }

    @Test
    public void telephoneListsAddEditAndDeleteWithUndo() {
        Activity main = open(Add_telephone.class, "main_telephone", true);
        // OK with the number empty keeps the dialog open
        add(main, "Anna", "", true, false, false, false);
        // An empty number keeps the same dialog open, so the next fill writes into it and
        // succeeds.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        fill("Anna", "501", true, false, false, false);
        add(main, "Jan", "502", false, false, true, true);
        // Opened with false, the screen shows the sensor's own list: it holds only Ewa, while the
        // main list keeps Anna and Jan.
        Activity own = open(Add_telephone.class, "main_telephone", false);
        add(own, "Ewa", "601", false, true, false, false);
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals(1, list(own).getAdapter().getItemCount());
        assertEquals("601", row(own, 0, R.id.telephone));

        tap(main, 1);
        // Row 1 is Jan: the number becomes 599, nopower is cleared and battery stays ticked.
        fill("Jan", "599", false, false, true, false);
        // A newly built screen shows the edit, proving it was stored and not just displayed.
        Activity reopened = open(Add_telephone.class, "main_telephone", true);
        assertEquals("599", row(reopened, 1, R.id.telephone));
        assertFalse(((CheckBox) list(reopened).getChildAt(1).findViewById(R.id.alarm_nopower)).isChecked());
        assertTrue(((CheckBox) list(reopened).getChildAt(1).findViewById(R.id.alarm_battery)).isChecked());

        // With undo the row returns and the count stays 2; without undo it is gone, and the
        // repository's main list drops to one as well.
        swipe(reopened, 0, true);
        assertEquals(2, list(reopened).getAdapter().getItemCount());
        swipe(reopened, 0, false);
        assertEquals(1, list(reopened).getAdapter().getItemCount());
        assertEquals(1, new TelephoneRepository().findByMain().size());
    }

    @Test
    public void emailListsKeepTheTicksAsGivenAndDeleteWithUndo() {
        Activity own = open(Add_email.class, "main_email", false);
        add(own, "Ewa", "ewa@example.org", false, true, false, false);
        // The e-mail added on the sensor's own list is stored under the sensor's address, with
        // exactly the ticks given.
        Email stored = new EmailRepository().findByAdress(SENSOR).get(0);
        assertTrue(stored.isAlarm_noconnect());
        assertFalse(stored.isAlarm_temp());

        tap(own, 0);
        // Editing replaces both the address and the ticks: temp goes on and noconnect goes off.
        fill("Ewa", "ewa@example.pl", true, false, false, false);
        stored = new EmailRepository().findByAdress(SENSOR).get(0);
        assertEquals("ewa@example.pl", stored.getEmail());
        assertTrue(stored.isAlarm_temp());
        assertFalse(stored.isAlarm_noconnect());

        // Here the repository, not the adapter, is checked after each swipe.
        swipe(own, 0, true);
        assertEquals(1, new EmailRepository().findByAdress(SENSOR).size());
        swipe(own, 0, false);
        assertEquals(0, new EmailRepository().findByAdress(SENSOR).size());
    }

    @Test
    public void anEmptyNameSavesNothingAndMarksBothFields() {
        Activity main = open(Add_telephone.class, "main_telephone", true);
        main.findViewById(R.id.fab).performClick();
        // The dialog is held before fill presses OK, so its fields can still be read afterwards.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        fill("", "501", true, false, false, false);
        assertEquals(0, new TelephoneRepository().findByMain().size());
        assertNotNull(((EditText) dialog.findViewById(R.id.name)).getError());
        // The number field is marked too, even though it was filled in.
        assertNotNull(((EditText) dialog.findViewById(R.id.telephone)).getError());
    }

    @Test
    public void repositoriesTellTheMainListFromASensorsOwnAndFindNoPower() {
        // The constructor takes the sensor address (empty for the main list), name, an empty third
        // value, the number, then the ticks temp, noconnect, battery and nopower, and last the
        // main flag.
        new Telephone("", "Anna", "", "501", false, false, false, true, true).save();
        new Telephone(SENSOR, "Ewa", "", "601", true, false, false, false, false).save();
        new Telephone("D0:F0:18:43:E5:02", "Olek", "", "701", true, false, false, true, false).save();
        TelephoneRepository repository = new TelephoneRepository();
        List<Telephone> main = repository.findByMain();
        assertEquals(1, main.size());
        assertEquals("Anna", main.get(0).getName());
        // findByAdress(SENSOR) finds only Ewa; Olek belongs to a different sensor.
        assertEquals("Ewa", repository.findByAdress(SENSOR).get(0).getName());
        assertEquals(1, repository.findByAdress(SENSOR).size());
        // Anna and Olek both have the nopower tick, so findNoPower returns both, whichever list
        // each is on.
        assertEquals(2, repository.findNoPower().size());
    }
}
