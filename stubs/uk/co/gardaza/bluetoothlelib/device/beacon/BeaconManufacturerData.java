package uk.co.gardaza.bluetoothlelib.device.beacon;

/**
 * Stand-in for the Bluetooth LE library's base of beacon data (the library is not served): the
 * beacon's kind and its manufacturer data.
 */
public class BeaconManufacturerData {

    private final BeaconType beaconType;
    private final byte[] data;

    public BeaconManufacturerData(BeaconType beaconType, byte[] data) {
        this.beaconType = beaconType;
        this.data = data;
    }
}
