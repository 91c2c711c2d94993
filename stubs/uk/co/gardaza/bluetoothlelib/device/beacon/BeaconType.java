package uk.co.gardaza.bluetoothlelib.device.beacon;

/**
 * Stand-in for the Bluetooth LE library's beacon kinds (the library is not served).
 */
public enum BeaconType {
    IBEACON
}
