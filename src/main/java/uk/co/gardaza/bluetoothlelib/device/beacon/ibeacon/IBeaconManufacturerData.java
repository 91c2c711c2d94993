/*
 * Parses the manufacturer-specific bytes of a beacon advertisement into fields at fixed offsets.
 * The constructor works out every field once, and the getters only return them. The device
 * constructor takes record type 255 from the device's ad record store and passes its data to the
 * byte-array constructor. That constructor also hands the raw bytes to BeaconManufacturerData
 * tagged as IBEACON. Each field is read from a copied slice, so reversing a slice leaves the
 * caller's array untouched.
 */
package uk.co.gardaza.bluetoothlelib.device.beacon.ibeacon;

import java.util.Arrays;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconManufacturerData;
import uk.co.gardaza.bluetoothlelib.device.beacon.BeaconType;
import uk.co.gardaza.bluetoothlelib.util.ByteUtils;

public final class IBeaconManufacturerData extends BeaconManufacturerData {
	private final int mCompanyIdentidier;
	private final int mIBeaconAdvertisment;
	private final String mUUID;
	private final int mMajor;
	private final int mMinor;
	private final int mCalibratedTxPower;
	private final double mTemp;

	public IBeaconManufacturerData(final BluetoothLeDevice device) {
		// 255 is the manufacturer specific data record type
		this(device.getAdRecordStore().getRecord(255).getData());
	}

	public IBeaconManufacturerData(final byte[] manufacturerData) {
		super(BeaconType.IBEACON, manufacturerData);

		// Only this two-byte slice is reversed by ByteUtils.invertArray before conversion; the
		// other two-byte fields are converted in the order they arrive.
		final byte[] wrappedBytes1 = Arrays.copyOfRange(manufacturerData, 0, 2);
		ByteUtils.invertArray(wrappedBytes1);
		mCompanyIdentidier = ByteUtils.getIntFrom2ByteArray(wrappedBytes1);

		final byte[] wrappedBytes2 = Arrays.copyOfRange(manufacturerData, 2, 4);

		mIBeaconAdvertisment = ByteUtils.getIntFrom2ByteArray(wrappedBytes2);

		final byte[] wrappedBytes3 = Arrays.copyOfRange(manufacturerData, 4, 20);

		mUUID = IBeaconUtils.calculateUuidString(wrappedBytes3);

		final byte[] wrappedBytes4 = Arrays.copyOfRange(manufacturerData, 20, 22);

		mMajor = ByteUtils.getIntFrom2ByteArray(wrappedBytes4);

		final byte[] wrappedBytes5 = Arrays.copyOfRange(manufacturerData, 22, 24);

		mMinor = ByteUtils.getIntFrom2ByteArray(wrappedBytes5);

		final byte[] wrappedBytes6 = Arrays.copyOfRange(manufacturerData, 9, 10);

		mTemp = ByteUtils.getIntFrom2ByteArray(wrappedBytes6);

		// Reads byte 24 as a signed Java byte, so raw values above 127 come out negative. An array
		// shorter than 25 bytes fails here at the latest, because the earlier copyOfRange calls
		// throw once a start offset passes the length.
		mCalibratedTxPower = (int) manufacturerData[24] ;

	}

	public int getCalibratedTxPower() {
		return mCalibratedTxPower;
	}

	public int getCompanyIdentifier() {
		return mCompanyIdentidier;
	}

	public int getIBeaconAdvertisement() {
		return mIBeaconAdvertisment;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}

	public double getmTemp() {
		return mTemp;
	}

	public String getUUID() {
		return mUUID;
	}
}
