package uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon;

import uk.co.gardaza.bluetoothlelib.util.ByteUtils;

/**
 * Stand-in for the Bluetooth LE library's iBeacon helper (the library is not served).
 */
public class IBeaconUtils {

    /** 16 bytes as a UUID: lowercase hex in groups of 8-4-4-4-12. */
    public static String calculateUuidString(byte[] uuid) {
        String hex = ByteUtils.byteArrayToHexString(uuid).replace(", ", "").toLowerCase();
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20, 32);
    }
}
