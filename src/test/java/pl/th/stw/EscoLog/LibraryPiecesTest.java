/*
 * Checks library pieces with Robolectric: the iBeacon parser on a fixed advertisement,
 * OnLineAdapter's rows built from an EasyObjectCursor of devices, and the text filter's main
 * method, by capturing what it prints.
 */
package pl.th.stw.EscoLog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import pl.th.stw.EscoLog.activities.License;
import pl.th.stw.EscoLog.activities.OnLineAdapter;
import pl.th.stw.EscoLog.util.RemoveSpecialCharacters;
import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon.IBeaconManufacturerData;
import uk.co.gardaza.easycursor.objectcursor.EasyObjectCursor;

/** The parts no screen uses yet: the iBeacon parser, the device cursor list and the text filter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** An iBeacon advertisement: flags, then Apple's manufacturer data (type 0xFF). */
    private static final byte[] IBEACON = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
            (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
            (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
            0x00, 0x01, 0x00, 0x02, (byte) 0xC5};

    @Test
    public void anIBeaconAdvertisementIsParsed() {
        // The device is built through Radio's shadowed adapter with signal strength -60 and the
        // advertisement above; the parser reads every value from the device.
        BluetoothLeDevice device = new BluetoothLeDevice(Radio.device("D0:F0:18:43:E5:01", "Beacon"), -60, IBEACON);
        IBeaconManufacturerData data = new IBeaconManufacturerData(device);
        assertEquals(0x004C, data.getCompanyIdentifier());
        assertEquals(0x0215, data.getIBeaconAdvertisement());
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", data.getUUID());
        assertEquals(1, data.getMajor());
        assertEquals(2, data.getMinor());
        assertEquals(-59, data.getCalibratedTxPower());
    }

    @Test
    public void theDeviceListShowsTheSavedSensor() {
        // Resets the shared static state, then saves one sensor under this address.
        Radio.reset(true);
        Radio.knownSensor("D0:F0:18:43:E5:01", "Chlodnia");
        // License serves only as a set-up activity that gives the adapter its context.
        Activity activity = Robolectric.buildActivity(License.class).setup().get();
        // Both devices are in the cursor, but only the second address is saved as a sensor.
        OnLineAdapter adapter = new OnLineAdapter(activity, new EasyObjectCursor<>(Arrays.asList(
                new BluetoothLeDevice(Radio.device("D0:F0:18:43:E5:09", "Obcy"), -70, Radio.record(0x9B, 12, 0, 0, 0, 0x1800)),
                new BluetoothLeDevice(Radio.device("D0:F0:18:43:E5:01", "Chlodnia"), -60, Radio.record(0x9B, 12, 0, 0, 0, 0x1800)))));
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(activity);
        // The unsaved device's row shows no name, even though the radio reports one for it.
        assertEquals("", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.tvName)).getText().toString());
        android.view.View row = adapter.getView(1, null, parent);
        assertEquals("Chlodnia", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("MAC: D0:F0:18:43:E5:01", ((TextView) row.findViewById(R.id.tvMac)).getText().toString());
    }

    @Test
    public void theFilterCommandPrintsItsExample() {
        // Standard output is swapped for a buffer and put back in finally, so later tests still
        // print even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            RemoveSpecialCharacters.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops any surrounding whitespace, such as a line ending.
        assertEquals("fleCKHE", printed.toString().trim());
    }
}
