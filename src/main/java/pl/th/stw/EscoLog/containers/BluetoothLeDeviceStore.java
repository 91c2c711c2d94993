package pl.th.stw.EscoLog.containers;

/**
 * Declared as a field type in ScanAlarmManager, which never creates or uses one.
 */
public class BluetoothLeDeviceStore {
}
