/*
 * Follows the first-run path. MainActivity sends a new user to the licence, and once it is
 * accepted a fresh MainActivity sends them to the privacy screen, whose button stores
 * pref_privacy_accept and opens ListOnline. The last part destroys that ListOnline, then checks
 * through the static ListOnline.tabLayout that sensors heard afterwards leave the three tab titles
 * as they were.
 */
package pl.th.stw.EscoLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.activities.License;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.MainActivity;
import pl.th.stw.EscoLog.activities.PrivacySettings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the next activity started by any context from Robolectric's shared queue and fails
     * unless it is of the expected class. It returns the intent so the caller can build that
     * screen from it.
     */
    private Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Joins the three tab titles with "|" into one string, so titles from before and after a
     * change compare in a single assertion.
     */
    private static String tabs() {
        return ListOnline.tabLayout.getTabAt(0).getText() + "|" + ListOnline.tabLayout.getTabAt(1).getText() + "|" + ListOnline.tabLayout.getTabAt(2).getText();
    }

    @Test
    public void licenceThenPrivacyThenTheMainScreenWithThreeTabs() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity license = Robolectric.buildActivity(License.class, next(main, License.class)).setup().get();
        // The checkbox is ticked before the accept button is pressed; that button then opens
        // ListOnline.
        license.findViewById(R.id.isaccept).performClick();
        license.findViewById(R.id.btn_accept_license).performClick();
        next(license, ListOnline.class);

        // With the licence accepted, a second MainActivity goes to the privacy screen instead.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity privacy = Robolectric.buildActivity(PrivacySettings.class, next(main, PrivacySettings.class)).setup().get();
        privacy.findViewById(R.id.next).performClick();
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("pref_privacy_accept", false));
        ActivityController<ListOnline> list = Robolectric.buildActivity(ListOnline.class, next(privacy, ListOnline.class)).setup();

        assertEquals(3, ListOnline.tabLayout.getTabCount());
        assertEquals("Online", ListOnline.tabLayout.getTabAt(0).getText().toString());

        // closed, the three tabs stop refreshing: sensors heard later change none of them
        list.pause().stop().destroy();
        String closed = tabs();
        Radio.knownSensor("D0:F0:18:43:E5:01", "Chlodnia");
        Radio.knownSensor("D0:F0:18:43:E5:02", "Mroznia");
        new BackgroundRepository().BtScanner(Radio.device("D0:F0:18:43:E5:01", "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), RuntimeEnvironment.getApplication());
        // E5:03 is not registered, so if the tabs still refreshed it would change the new tab's
        // label.
        new BackgroundRepository().BtScanner(Radio.device("D0:F0:18:43:E5:03", "Nowy"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), RuntimeEnvironment.getApplication());
        // Two seconds of looper time let anything the closed screen had posted run before the
        // titles are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(closed, tabs());
    }
}
