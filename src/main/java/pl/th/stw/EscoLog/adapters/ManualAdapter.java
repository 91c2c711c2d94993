/*
 * Lists scanned sensor products from a fixed array in a ListView-style adapter, building one row
 * per call with name, address, signal and battery levels, temperature and alarm marking. The
 * constructor keeps the array by reference and, when no Context is passed, takes one from settings
 * instead. getCount counts the non-null entries, while getItem and getView read the array by raw
 * position, so rows line up with products only when every null slot sits after the last non-null
 * entry. Each built row is handed back to its product through setView, with a view flag of 0.
 */
package pl.th.stw.EscoLog.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;

public class ManualAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    ProduktScanner []sensorsArray;
    Context context;
    String normalTextColor= "#737373";

    public ManualAdapter(Context applicationContext, ProduktScanner[] array) {
        this.context = applicationContext;
        this.sensorsArray = array;
        if(applicationContext == null)
            this.context =new settings().getManualContext();
    }

    @Override
    public int getCount() {

        int ilosc=0;
        // Counts only filled slots: an array of five with two null slots gives 3.
        for(int i=0;i<sensorsArray.length;i++)
            if(sensorsArray[i] != null)
                ilosc++;
        return ilosc;
    }

    @Override
    public Object getItem(int i) {
        return sensorsArray[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }



    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        new settings();

        if(context!=null)
        {
            View itemView;
            TextView tvName, tvMac, tvTemp, batteryView;
            ImageView tvRssi, imgAlarm;


            // A fresh row is inflated on every call and the recycled view argument is not reused,
            // so each row starts from the layout defaults.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.adapter_listonline, viewGroup, false);

            imgAlarm = (ImageView) itemView.findViewById((R.id.img_alarm));

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMac = (TextView) itemView.findViewById(R.id.tvMac);
            tvRssi = (ImageView) itemView.findViewById(R.id.tvRssi);
            tvTemp = (TextView) itemView.findViewById(R.id.tvTemp);
            tvTemp.setTextColor(Color.parseColor(normalTextColor));
            batteryView = (TextView) itemView.findViewById(R.id.battery);
            ProduktScanner produkt = sensorsArray[i];
               Log.i("NewRowList",produkt.getAddress()+" "+ String.valueOf(produkt.getRssi())+" "+ String.valueOf(produkt.getBattery_v()));


            // The battery and signal drawables choose their image by level, so the raw battery and
            // RSSI numbers are passed straight through as levels.
            batteryView.getBackground().setLevel(produkt.getBattery());
            tvName.setText(produkt.getName());
            tvMac.setText(produkt.getAddress());
            Log.i("rssi_produkt", produkt.getAddress() + " " + produkt.getRssi());
            tvRssi.setImageLevel(produkt.getRssi());
            tvTemp.setText((context.getString(R.string.temp, produkt.getT1())));
            // A zero battery voltage or a T1 of exactly -30 replaces the formatted temperature
            // with a dash; for example, battery_v 0 with T1 21 still shows "-".
            if ((produkt.getBattery_v() == 0) || (produkt.getT1() == -30)) {
                tvTemp.setText("-");
            }
            if(produkt.getIsAlarm())
            {
                tvTemp.setTextColor(Color.parseColor("#CC0333"));
                imgAlarm.setImageResource(R.drawable.uwaga);
                imgAlarm.setVisibility(View.VISIBLE);
            }
            else {
                tvTemp.setTextColor(Color.parseColor(normalTextColor));
                imgAlarm.setVisibility(View.INVISIBLE);
            }
            sensorsArray[i].setView(itemView);
            sensorsArray[i].setViewFlag(0);

            return itemView;
        }
        return null;
    }

}
