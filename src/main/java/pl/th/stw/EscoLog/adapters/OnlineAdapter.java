/*
 * Fills RecyclerView rows from the adapter_listonline layout with live readings of scanned
 * products: name, address, signal and battery levels, one or two temperatures and an alarm icon.
 * The holder caches the row's views once, and onBindViewHolder resets visibility and colours
 * before applying the product's values, because recycled rows keep whatever the previous product
 * set. Temperature text is formatted through the static context held by ListOnline, so that
 * context has to be set before any row is bound. Alarm marking depends on the sensor type: type 1
 * looks only at the T1 alarm, and type 2 looks at both.
 */
package pl.th.stw.EscoLog.adapters;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;

public class OnlineAdapter extends RecyclerView.Adapter<OnlineAdapter.MyViewHolder> {


    /**
     * Grey used for temperatures without an alarm; alarmed values switch to "#CC0333".
     */
    private String normalTextColor = "#737373";
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public settings ustawienia= new settings();
        public TextView icontermopara,tvName,tvMac,tvTemp,tvTemp2,batteryView;
        public ImageView imgAlarm,tvRssi;
        public MyViewHolder(View view) {
            super(view);
            icontermopara = (TextView) view.findViewById(R.id.icontermopara);
            imgAlarm = (ImageView) view.findViewById((R.id.img_alarm));
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvMac = (TextView) view.findViewById(R.id.tvMac);
            tvRssi = (ImageView) view.findViewById(R.id.tvRssi);
            tvTemp = (TextView) view.findViewById(R.id.tvTemp);
            tvTemp2 = (TextView) view.findViewById(R.id.tvTemp2);
            batteryView= (TextView)view.findViewById(R.id.battery);
        }
    }

    private List<ProduktScanner> productList;

    public OnlineAdapter(List<ProduktScanner> productList) {

        this.productList = productList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_listonline, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ProduktScanner produkt = productList.get(position);

        // Only type 2 sensors report a second temperature, so the T2 field and thermocouple icon
        // are shown for them and hidden again on a recycled row of another type.
        if(produkt.getType()==2){
            holder.tvTemp2.setVisibility(View.VISIBLE);
            holder.icontermopara.setVisibility(View.VISIBLE);
        } else {
            holder.tvTemp2.setVisibility(View.GONE);
            holder.icontermopara.setVisibility(View.GONE);
        }
        // Both temperatures start grey on each bind so the switch below only has to turn alarmed
        // ones red; for a type 2 product with only the T2 alarm set, T1 stays grey from here.
        holder.tvTemp.setTextColor(Color.parseColor(normalTextColor));
        holder.tvTemp2.setTextColor(Color.parseColor(normalTextColor));

        // The battery and signal drawables choose their image by level, so the raw numbers are
        // passed as levels.
        holder.batteryView.getBackground().setLevel(produkt.getBattery());
        holder.tvName.setText(produkt.getName());
        holder.tvMac.setText(produkt.getAddress());
        holder.tvRssi.setImageLevel(produkt.getRssi());

        holder.tvTemp.setText((ListOnline.context.getString(R.string.temp,produkt.getT1())));
        // A zero battery voltage or a reading of exactly -30 shows a dash, and each temperature is
        // checked on its own, so T1 21 with T2 -30 shows the formatted T1 next to a dash for T2.
        if((produkt.getBattery_v()==0)||(produkt.getT1()==-30))
            {
                holder.tvTemp.setText("-");
            }

        // T2 is written for every type, but for types other than 2 the field was set to GONE
        // above.
        holder.tvTemp2.setText(ListOnline.context.getString(R.string.temp,produkt.getT2()));
        if((produkt.getBattery_v()==0)||(produkt.getT2()==-30))
        {
            holder.tvTemp2.setText("-");
        }




        // Types other than 1 and 2 match no case, so imgAlarm is not touched here.
        switch (produkt.getType()) {
            case 1:
                if(produkt.isAlarmT1()) {
                    holder.tvTemp.setTextColor(Color.parseColor("#CC0333"));
                    holder.imgAlarm.setImageResource(R.drawable.uwaga);
                    holder.imgAlarm.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvTemp.setTextColor(Color.parseColor(normalTextColor));
                    holder.imgAlarm.setVisibility(View.INVISIBLE);}
                break;

            case 2:

                Log.i("logtype2","ist1"+produkt.isAlarmT1()+" ist2"+produkt.isAlarmT2());
                // Either alarm shows the same warning icon, and the two checks are independent, so
                // both temperatures turn red when both alarms are set.
                if(produkt.isAlarmT1()) {
                    holder.tvTemp.setTextColor(Color.parseColor("#CC0333"));
                    holder.imgAlarm.setImageResource(R.drawable.uwaga);
                    holder.imgAlarm.setVisibility(View.VISIBLE);
                }
                if(produkt.isAlarmT2()){
                    holder.tvTemp2.setTextColor(Color.parseColor("#CC0333"));
                    holder.imgAlarm.setImageResource(R.drawable.uwaga);
                    holder.imgAlarm.setVisibility(View.VISIBLE);
                }
                // The icon is hidden only when neither alarm is set, so it stays visible when just
                // one temperature is in alarm.
                if(!produkt.isAlarmT1()&&!produkt.isAlarmT2()) {
                    holder.tvTemp.setTextColor(Color.parseColor(normalTextColor));
                    holder.imgAlarm.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
