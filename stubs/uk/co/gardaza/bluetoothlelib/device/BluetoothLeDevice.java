package uk.co.gardaza.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bluetooth LE library's device (the library is not served); only the members
 * this app calls. A device heard in a scan: its advertisement is split into AD records
 * (length, type, data) that getAdRecordStore() finds by type.
 */
public class BluetoothLeDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final AdRecordStore adRecordStore = new AdRecordStore();

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        int i = 0;
        while (i < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            if (i + length >= scanRecord.length) break;
            adRecordStore.records.put(scanRecord[i + 1] & 0xFF, new AdRecord(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += length + 1;
        }
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public AdRecordStore getAdRecordStore() {
        return adRecordStore;
    }

    /** The AD records of one advertisement, by type. */
    public static class AdRecordStore {
        private final Map<Integer, AdRecord> records = new HashMap<>();

        public AdRecord getRecord(int type) {
            return records.get(type);
        }
    }

    /** One AD record's data, without its length and type bytes. */
    public static class AdRecord {
        private final byte[] data;

        AdRecord(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
