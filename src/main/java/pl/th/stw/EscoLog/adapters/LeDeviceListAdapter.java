package pl.th.stw.EscoLog.adapters;

/**
 * Declared as a field type in ScanAlarmManager, which never creates or uses one.
 */
public class LeDeviceListAdapter {
}
