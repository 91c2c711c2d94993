/*
 * Shows Bluetooth LE scan results as list rows backed by an EasyObjectCursor of BluetoothLeDevice
 * objects. getView builds each row, fetches the device at that position and looks up a stored
 * Sensor with the same address. When a match exists, the MAC, name and RSSI shown come from that
 * stored record, not from the live scan. selectValue and readtemp turn the scan record, rendered
 * as hex byte strings, into a temperature number or an alarm label.
 */
package pl.th.stw.EscoLog.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.Sensor;

import uk.co.gardaza.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.gardaza.bluetoothlelib.util.ByteUtils;
import uk.co.gardaza.easycursor.objectcursor.EasyObjectCursor;

public class OnLineAdapter extends SimpleCursorAdapter {

    private final LayoutInflater mInflator;
    private final Activity mActivity;
    public String Temp;

    public OnLineAdapter(final Activity activity, final EasyObjectCursor<BluetoothLeDevice> cursor) {
        // The from/to arrays are empty, so the base class binds no columns itself and every row is
        // filled in getView; flags 0 registers no content observer.
        super(activity, R.layout.adapter_listonline, cursor, new String[] {}, new int[] {}, 0);
        mInflator = activity.getLayoutInflater();
        mActivity = activity;
    }

    @Override
    public EasyObjectCursor<BluetoothLeDevice> getCursor() {
        return (EasyObjectCursor<BluetoothLeDevice>) super.getCursor();
    }

    @Override
    public BluetoothLeDevice getItem(final int position) {
        return getCursor().getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        View currentview = view;

        // The passed-in view is not reused: each call inflates a new row with a null parent.
        currentview = mInflator.inflate(R.layout.adapter_listonline, null);
        viewHolder = new ViewHolder();
        viewHolder.deviceAddress = (TextView) currentview.findViewById(R.id.tvMac);
        viewHolder.deviceName = (TextView) currentview.findViewById(R.id.tvName);
        viewHolder.deviceRssi = (TextView) currentview.findViewById(R.id.tvRssiText);
        BluetoothLeDevice device = getCursor().getItem(position);

        final String deviceName = device.getName();
        final int rssi = device.getRssi();
        String data = "?";

        // Stored sensors are matched by exact address and only the first match is used; when none
        // match, the row keeps the layout's default texts.
        List<Sensor> records = Sensor.find(Sensor.class, "address = ?", device.getAddress());
        if (records.size() > 0) {
            Sensor sensor = records.get(0);
            viewHolder.deviceAddress.setText("MAC: " + sensor.getAddress());
            viewHolder.deviceName.setText(sensor.getName());
            viewHolder.deviceRssi.setText("RSSI: " + String.valueOf(sensor.getRssi()));
            // The hex text is split on comma-space into one string per byte, and choice 1 reads
            // entries 13 and 14, so a scan record shorter than 15 bytes throws here.
            data = selectValue(1, ByteUtils.byteArrayToHexString(device.getScanRecord()).split(", "));
        }

        return currentview;
    }

    /**
     * Choice 1 returns the readtemp result for entries 13 (high) and 14 (low) as text. Choice 2
     * maps entry 10 to an alarm label by exact string match. Any other choice, or an entry 10
     * other than "0", "1", "2" or "4", returns "-".
     */
    public String selectValue(int choice, String[] scanRecord) {
        String back_value = "-";
        double temp;
        temp = 0.0;
        switch (choice){
            case 1:
                temp = readtemp(scanRecord[13], scanRecord[14]);
                back_value = String.valueOf(temp);
                break;
            case 2:
                switch (scanRecord[10]){
                    case "0":
                        back_value = "Brak alarmu";
                        break;
                    case "1":
                        back_value = "move akc...";
                        break;
                    case "2":
                        back_value = "level akc...";
                        break;
                    case "4":
                        back_value = "Alarm Temperatury";
                        break;
                }

            default:
                break;
        }
        return back_value;
    }

    public double readtemp(String highbyte, String lowbyte)
    {
        double temp = 0.0;
        String lowByte = lowbyte.toString();
        int highByte = Integer.parseInt(highbyte, 16);
        // Both parses throw NumberFormatException on non-hex text. lowbytevalue keeps all 8 bits:
        // only the bit test below uses the low 5, and the second formula multiplies the full
        // value, e.g. low "05", high "A0" gives 5*16 + 160/16 = 90.
        int lowbytevalue = Integer.parseInt(lowByte, 16);


        //-----------------tempDecicelsius--------------------------
        byte highbyteValuetempDecicelsius = 0;
        // dolne 5 bitów młodszego bajtu
        highbyteValuetempDecicelsius = (byte) ((byte) (lowbytevalue & 0xff) & (byte) (0x1f));

        // ustawiony bit 4 (wartość 16) wybiera drugi wzór
        if ((highbyteValuetempDecicelsius & (1 << 4)) == 16) {
            // Example: low "12" (18) masks to 18, which has bit 4 set; with high "A0" (160),
            // integer division gives 160/16 = 10, so temp = 256 - (18*16 + 10) = -42.
            temp = 256 - (highbyteValuetempDecicelsius * 16 + (highByte / 16));
        } else {
            // wzor na wyliczenie wartosci decymalnej temperatury
            temp = lowbytevalue * 16 + (highByte / 16);

        }
        return temp;
    }


    /**
     * getView fills deviceAddress from tvMac, deviceName from tvName and deviceRssi from tvRssiText.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRssi;
        TextView Alarm;
        TextView tvTemp;
    }


}
