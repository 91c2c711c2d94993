/*
 * Turns chart axis positions into HH:mm time labels by looking up epoch milliseconds in a map. The
 * lookup goes by the map's iteration order, not by its keys.
 */
package pl.th.stw.EscoLog.util;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyValueFormatter implements IAxisValueFormatter {
    private final SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private Map<Integer, Long> list;


    public MyValueFormatter(Map<Integer, Long> list){
        this.list = list;
        long millis = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());
        mFormat.format(new Date(millis));
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // "value" represents the position of the label on the axis (x or y)
        int index = (int) value;
        Log.i("check_ll", "value="+index + " list="+list.size());
        long millis = 0;
        // An index at or past the map size falls back to 0 ms, which prints the epoch's time in
        // the device zone. For example, value 2.7 truncates to index 2 and reads the third value.
        if ( index < list.size())
            millis = (long) (list.values().toArray()[index]);

        return mFormat.format(new Date(millis));
    }
}
