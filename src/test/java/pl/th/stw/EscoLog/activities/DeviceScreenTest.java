/*
 * Checks a sensor's detail screen and the history views built from its CSV file in the app's files
 * directory. setUp registers two sensors but hears only WITH_FILE, so it is the single row in the
 * online tab and WITHOUT_FILE stays offline. history writes the file a logger would leave. The
 * tests open DeviceControlActivity, LineChartActivity and Graph from it, check what each shows,
 * and in one case draw the chart and count its pixels.
 */
package pl.th.stw.EscoLog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.Repository.BackgroundRepository;
import pl.th.stw.EscoLog.model.settings;

/** A sensor's own screen and its history chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreenTest {

    /**
     * Heard in setUp, and given a history file by the first two tests.
     */
    private static final String WITH_FILE = "D0:F0:18:43:E5:01";
    /**
     * Known but never heard, so it is the sensor reached through the offline list.
     */
    private static final String WITHOUT_FILE = "D0:F0:18:43:E5:02";
    private Application app;
    private ListOnline list;

    @Before
    public void setUp() {
        app = Radio.reset(true);
        Radio.knownSensor(WITH_FILE, "Chlodnia");
        Radio.knownSensor(WITHOUT_FILE, "Mroznia");
        new BackgroundRepository().BtScanner(Radio.device(WITH_FILE, "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        list = Robolectric.buildActivity(ListOnline.class).setup().get();
    }

    /**
     * A logger's file: a header (address, interval, readings, alarm events), then readings on two
     * days and one alarm event on the first.
     */
    private void history(String address, int readingsADay) throws IOException {
        // The name is the address without colons, so WITH_FILE's file is history_D0F01843E501.csv,
        // the name the send test expects.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "history_" + address.replace(":", "") + ".csv"))) {
            // The reading count is twice readingsADay, the readings over both days, followed by
            // one alarm event.
            out.write(address.replace(":", "") + ",60," + 2 * readingsADay + ",1\n");
            for (int day = 15; day <= 16; day++) {
                for (int i = 0; i < readingsADay; i++) {
                    // With readingsADay 3, each day gets readings at 00:00, 01:00 and 02:00 with
                    // values 10.5, 11.5 and 12.5. The modulo on hour and value keeps both in range
                    // for larger counts.
                    out.write(String.format("2026-12-%d,%02d:00,1,%d.5\n", day, i % 24, 10 + i % 5));
                    // The alarm row has its own column layout and a quoted comma-decimal value,
                    // and follows only the first day's third reading.
                    if (day == 15 && i == 2) out.write("2026-12-15,02:30,6,1,\"25,5\"\n");
                }
            }
        }
    }

    private Activity openFromTheOnlineTab() {
        // Fragment 0 is the online tab, whose only row is WITH_FILE.
        RecyclerView rows = list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.my_recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) tap that first row, which should start DeviceControlActivity.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceControlActivity.class, next).setup().get();
    }

    /**
     * Clicks the button and returns the intent it started, or null if it started none.
     */
    private Intent click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void fromTheOnlineTabToTheSensorsScreenAndItsChart() throws IOException {
        history(WITH_FILE, 3);
        Activity device = openFromTheOnlineTab();
        RecyclerView row = device.findViewById(R.id.device_row);
        // The AT_MOST height lets the row size itself within 200 pixels.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 480, 200);
        assertEquals("Chlodnia", ((TextView) row.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The temperature comes from the record's raw value, as the scan tests read it.
        assertEquals("19.0 °C", ((TextView) row.getChildAt(0).findViewById(R.id.tvTemp)).getText().toString());
        // For this sensor the SMS and e-mail buttons open their screens with main_telephone and
        // main_email false.
        assertFalse(click(device, R.id.btn_sms).getExtras().getBoolean("main_telephone"));
        assertFalse(click(device, R.id.btn_email).getExtras().getBoolean("main_email"));

        Activity chart = Robolectric.buildActivity(LineChartActivity.class, click(device, R.id.btn_history)).setup().get();
        LineChart lineChart = chart.findViewById(R.id.chart1);
        // The chart opens on the file's first day.
        assertEquals("2026-12-15", ((TextView) chart.findViewById(R.id.datetime)).getText().toString());
        // On the first day, three hourly readings plus the alarm row make 4 entries. The alarm
        // also adds the red limit line.
        assertEquals(4, lineChart.getData().getDataSets().get(0).getEntries().size());
        assertEquals(Color.RED, lineChart.getXAxis().getLimitLines().get(0).getLineColor());

        lineChart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        lineChart.layout(0, 0, 480, 400);
        Bitmap picture = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        lineChart.draw(new Canvas(picture));
        int blue = 0;
        // Counts pixels that are exactly blue over the whole 480 by 400 bitmap; more than 100
        // shows something was drawn in pure blue.
        for (int x = 0; x < 480; x++) for (int y = 0; y < 400; y++) if (picture.getPixel(x, y) == Color.BLUE) blue++;
        assertTrue(blue > 100);

        chart.findViewById(R.id.send).performClick();
        // The chooser is read through list's shadow because Robolectric keeps one queue of started
        // activities for all contexts.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("history_D0F01843E501.csv"));
        // the file stays private: the chosen app gets a content URI and a grant to read it
        assertEquals("content", send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void daysPageForwardAndBackWithinTheFile() throws IOException {
        history(WITH_FILE, 3);
        // The last history path and the selected sensor are stored directly, so LineChartActivity
        // opens without an intent.
        new settings().setlast_history(new File(app.getFilesDir(), "history_D0F01843E501.csv").getPath());
        new settings().setSingle(new pl.th.stw.EscoLog.model.ProduktScanner().findByAdressOnline(WITH_FILE));
        Activity chart = Robolectric.buildActivity(LineChartActivity.class).setup().get();
        LineChart lineChart = chart.findViewById(R.id.chart1);
        TextView date = chart.findViewById(R.id.datetime);
        // Going back on the first day stays on it.
        chart.findViewById(R.id.date_back).performClick();
        assertEquals("2026-12-15", date.getText().toString());
        chart.findViewById(R.id.date_next).performClick();
        assertEquals("2026-12-16", date.getText().toString());
        // The second day has only its three readings and no alarm, so there is no limit line.
        assertEquals(3, lineChart.getData().getDataSets().get(0).getEntries().size());
        assertTrue(lineChart.getXAxis().getLimitLines().isEmpty());
        // Going forward on the last day stays on it.
        chart.findViewById(R.id.date_next).performClick();
        assertEquals("2026-12-16", date.getText().toString());
        chart.findViewById(R.id.date_back).performClick();
        assertEquals("2026-12-15", date.getText().toString());
        assertEquals(4, lineChart.getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void aSensorWithoutAFileOpensEmptyChartsAndAShortFileAGraph() throws IOException {
        Activity device = Robolectric.buildActivity(Singleview.class).setup().get();
        // The selected sensor is WITHOUT_FILE, as the history file written for it later confirms.
        // It is set after Singleview is built, and 500 ms later the screen opens
        // DeviceControlActivity.
        new settings().setSingle(new pl.th.stw.EscoLog.model.Sensor().findOffline()[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(device).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
        device = Robolectric.buildActivity(DeviceControlActivity.class, next).setup().get();
        Activity chart = Robolectric.buildActivity(LineChartActivity.class, click(device, R.id.btn_history)).setup().get();
        // With no file, the chart has no data at all rather than an empty set.
        assertNull(((LineChart) chart.findViewById(R.id.chart1)).getData());
        Activity graph = Robolectric.buildActivity(Graph.class, click(device, R.id.btn_graph)).setup().get();
        // Graph still gets a series, but one with no points.
        assertTrue(((com.jjoe64.graphview.GraphView) graph.findViewById(R.id.graph)).getSeries().get(0).isEmpty());

        history(WITHOUT_FILE, 3);
        // Graph opened again after the file is written reads it.
        graph = Robolectric.buildActivity(Graph.class, click(device, R.id.btn_graph)).setup().get();
        // the header and seven rows, well under 100
        assertEquals(7, ((com.jjoe64.graphview.GraphView) graph.findViewById(R.id.graph)).getSeries().get(0).getHighestValueX(), 0);
    }
}
