/*
 * Feeds sensor advertisements built by Radio.record through BackgroundRepository.BtScanner and
 * checks the shared table: temperature and battery decoding, which list a sensor lands on, the
 * kind from byte six, and going offline. Each test starts from Radio.reset with the phone charging
 * and one saved sensor, because the tables are static and would otherwise carry rows between
 * tests.
 */
package pl.th.stw.EscoLog.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Radio;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.POST;
import pl.th.stw.EscoLog.model.ProduktScanner;

/** How an advertisement becomes a row of the shared table. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    /**
     * The one address saved as a sensor in setUp; the other addresses in these tests are unknown
     * unless a test saves them.
     */
    private static final String KNOWN = "D0:F0:18:43:E5:01";
    private Application app;
    private final BackgroundRepository repository = new BackgroundRepository();

    @Before
    public void setUp() {
        app = Radio.reset(true);
        Radio.knownSensor(KNOWN, "Chlodnia");
    }

    @Test
    public void temperatureDecodingFallsBackToTheOldFormatOutOfRange() {
        assertEquals(19.0, BackgroundRepository.readtemp((byte) 0x00, (byte) 0x18), 0.1);
        // 0x0190 is below -30 in the new format: the old one reads 0x90/16 + 1*16 = 25
        assertEquals(25.0, BackgroundRepository.readtemp((byte) 0x90, (byte) 0x01), 0.001);
        assertEquals(-1.0, BackgroundRepository.readtempOld((byte) 0xF0, (byte) 0x1F), 0.001);
    }

    @Test
    public void batteryVoltsFallIntoBuckets() {
        // The battery byte's top nibble 7 decodes to 2.4 V.
        assertEquals(2.4, BackgroundRepository.readBattery((byte) 0, (byte) 0x70), 0.001);
        int[] buckets = {10, 25, 50, 75, 100};
        int[] nibbles = {7, 8, 10, 11, 12}; // 2.40, 2.52, 2.76, 2.88, 3.00 V
        for (int i = 0; i < nibbles.length; i++) {
            // Each reading gets its own address, ending in 10 to 14, so each lands in a separate
            // row.
            String address = "D0:F0:18:43:E5:1" + i;
            repository.BtScanner(Radio.device(address, "S" + i), -60, Radio.record(0x9B, nibbles[i], 0, 0, 0, 0x1800), app);
            // Percent buckets by volts: 2.40 gives 10, 2.52 gives 25, 2.76 gives 50, 2.88 gives 75
            // and 3.00 gives 100.
            assertEquals(buckets[i], repository.ProduktScannerfindbyAddress(address).getBattery());
        }
    }

    @Test
    public void unknownSensorsAreNewAndKnownOnesOnline() {
        // Only the saved address goes on the online list; the unknown one is listed separately, as
        // online but not in the base.
        repository.BtScanner(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        repository.BtScanner(Radio.device("D0:F0:18:43:E5:02", "Nowy"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        ProduktScanner table = new ProduktScanner();
        assertEquals(KNOWN, table.getAllOnline()[0].getAddress());
        assertEquals(1, table.getAllOnline().length);
        assertEquals("D0:F0:18:43:E5:02", table.getAllOnlineNoBase()[0].getAddress());
        assertEquals(1, table.getAllOnlineNoBase().length);
    }

    @Test
    public void kindComesFromByteSixAndKindTwoHasTwoTemperatures() {
        // first heard without a name, then with one
        repository.BtScanner(Radio.device(KNOWN, null), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        // Kind 0x9E gives type 2, and with it the second temperature is read from bytes 11-12.
        repository.BtScanner(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9E, 12, 0, 0, 0x1C00, 0x1800), app);
        ProduktScanner sensor = repository.ProduktScannerfindbyAddress(KNOWN);
        assertEquals(2, sensor.getType());
        assertEquals(19.0, sensor.getT1(), 0.1);
        assertEquals(30.0, sensor.getT2(), 0.1);

        // an online row that showed the second reading hides it when reused for a kind 1 sensor
        Radio.knownSensor("D0:F0:18:43:E5:02", "Mroznia");
        repository.BtScanner(Radio.device("D0:F0:18:43:E5:02", "Mroznia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        // The main screen's pager holds the list of online rows; row 0 is the two-reading sensor
        // and row 1 is the kind 1 one.
        RecyclerView rows = Robolectric.buildActivity(ListOnline.class).setup().get().findViewById(R.id.pager).findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A single view holder is bound twice, so the second bind must undo the visible tvTemp2
        // left by the first.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvTemp2).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tvTemp2).getVisibility());
    }

    @Test
    public void aSensorUnheardFor100SecondsGoesOffline() {
        repository.BtScanner(Radio.device(KNOWN, "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800), app);
        ProduktScanner sensor = repository.ProduktScannerfindbyAddress(KNOWN);
        // Times are in seconds: 98 s of silence keeps the sensor online and 100 s takes it
        // offline, so the cutoff is above 98 and at most 100.
        long now = System.currentTimeMillis() / 1000;
        sensor.setLastuptime(now - 98);
        // Each state is judged after a checkProducts pass over the whole table.
        POST.checkProducts(new ProduktScanner().getAll());
        assertTrue(sensor.getIsOnline());
        sensor.setLastuptime(now - 100);
        POST.checkProducts(new ProduktScanner().getAll());
        assertFalse(sensor.getIsOnline());
        // An offline sensor is gone from the online lookup and shows up in the offline list.
        assertNull(new ProduktScanner().findByAdressOnline(KNOWN));
        assertEquals(KNOWN, new ProduktScanner().getAllOffline()[0].getAddress());
    }
}
