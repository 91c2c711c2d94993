/*
 * Hosts the three sensor tabs in a ViewPager. It publishes itself through static fields (its own
 * context and tabLayout, plus settings.context and settings.activity_list) so other classes can
 * reach it. The two static result methods set settings.checknewproduktfinish, which
 * Check_new_produkt polls, and show a Toast on the stored context. Because of that, they need
 * onCreate to have run first.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rahimlis.badgedtablayout.BadgedTabLayout;

import pl.th.stw.EscoLog.Fragment.NewFragment;
import pl.th.stw.EscoLog.Fragment.OfflineFragment;
import pl.th.stw.EscoLog.Fragment.OnlineFragment;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.model.settings;

/**
 * The main screen: the Online, Offline and New tabs, each with its count as the tab's badge.
 * While it lives, the light sensor sets the theme when the theme is automatic.
 */
public class ListOnline extends ShareClass {

    public static Context context;
    public static BadgedTabLayout tabLayout;

    private static final int[] TITLES = {R.string.tab_online, R.string.tab_offline, R.string.tab_new};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static references are set before any other setup, so code that get_notification
        // and the sensor setup reach can already use them.
        context = this;
        settings.context = this;
        settings.activity_list = this;
        setLast_place("ListOnLine");
        get_notification();
        // Runs before setContentView, so anything it changes is already in place when the layout
        // is inflated.
        applyLayout();
        create_light_sensor();
        setContentView(R.layout.activity_list_online);
        tabLayout = findViewById(R.id.tabs);
        ViewPager pager = findViewById(R.id.pager);
        // A limit of 2 keeps all three tab fragments attached, so switching tabs does not recreate
        // them.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        // With this behaviour only the visible tab's fragment is resumed. The other tab fragments
        // stay started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for the position yet. Any position
                // other than 0 or 1 gives NewFragment.
                if (position == 0) return new OnlineFragment();
                if (position == 1) return new OfflineFragment();
                return new NewFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // Builds one tab per page and takes its text from getPageTitle.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        // Stops the sensors before the activity is torn down.
        stopSensors();
        super.onDestroy();
    }

    /** The cloud refused the key given for a new sensor. */
    public static void errorBadKey() {
        // The flag is set before the Toast, so the waiting screen still sees the answer if the
        // Toast fails.
        settings.checknewproduktfinish = true;
        Toast.makeText(context, R.string.error_key, Toast.LENGTH_LONG).show();
    }

    /** The cloud accepted the key given for a new sensor. */
    public static void successProductAdded() {
        settings.checknewproduktfinish = true;
        Toast.makeText(context, R.string.product_added, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_online, menu);
        // Runs after inflating, so the menu items it adjusts already exist.
        new settings().setMenuTop(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            startActivity(new Intent(this, ManualView.class));
            return true;
        }
        if (id == R.id.ustawienia) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.license) {
            startActivity(new Intent(this, License.class));
            return true;
        }
        if (id == R.id.update) {
            startActivity(new Intent(this, Update.class));
            return true;
        }
        // Any item not matched above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
