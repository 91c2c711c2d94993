/*
 * Shows phone contacts in RecyclerView rows from the telephone_row layout: name, number, an info
 * text and four checkboxes for the temperature, battery, no-connection and no-power alarm flags.
 * The holder finds all views once. Each bind disables the checkboxes so the row only displays the
 * settings, then sets every box both ways from the Telephone flags. Setting both checked and
 * unchecked matters because holders are recycled and would otherwise keep the previous contact's
 * ticks. The list is held by reference, and its size is read on each getItemCount call.
 */
package pl.th.stw.EscoLog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.Telephone;
import pl.th.stw.EscoLog.model.settings;

public class TelephoneAdapter extends RecyclerView.Adapter<TelephoneAdapter.MyViewHolder> {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public settings ustawienia= new settings();
        public TextView name,telephone, alarm_info;
        public CheckBox alarm_temp,alarm_battery,alarm_noconnect,alarm_nopower;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            telephone =(TextView) view.findViewById(R.id.telephone);
            alarm_info = (TextView) view.findViewById(R.id.alarm_info);
            alarm_temp = (CheckBox) view.findViewById(R.id.alarm_temp);
            alarm_battery = (CheckBox) view.findViewById(R.id.alarm_battery);
            alarm_noconnect = (CheckBox) view.findViewById(R.id.alarm_noconnect);
            alarm_nopower = (CheckBox) view.findViewById(R.id.alarm_nopower);

        }
    }

    private List<Telephone> rowList;

    public TelephoneAdapter(List<Telephone> rowList) {
        this.rowList = rowList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.telephone_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Telephone telephone = rowList.get(position);


        holder.alarm_temp.setEnabled(false); //wylaczone edytowanie szczegolow
        holder.alarm_noconnect.setEnabled(false);
        holder.alarm_battery.setEnabled(false);
        holder.alarm_nopower.setEnabled(false);

        // Each box mirrors one flag; for example, a contact with only isAlarm_battery true shows a
        // single tick in alarm_battery and clears the other three.
        if(telephone.isAlarm_temp())
        {
            holder.alarm_temp.setChecked(true);
        }else{
            holder.alarm_temp.setChecked(false);
        }
        if(telephone.isAlarm_noconnect())
        {
            holder.alarm_noconnect.setChecked(true);
        }else{
            holder.alarm_noconnect.setChecked(false);
        }
        if(telephone.isAlarm_battery())
        {
            holder.alarm_battery.setChecked(true);
        }else{
            holder.alarm_battery.setChecked(false);
        }
        if(telephone.isAlarm_nopower())
        {
            holder.alarm_nopower.setChecked(true);
        }else{
            holder.alarm_nopower.setChecked(false);
        }

        // The three text fields are overwritten on every bind, so no text carries over between
        // recycled rows.
        holder.name.setText(telephone.getName());
        holder.telephone.setText(telephone.getTelephone());
        holder.alarm_info.setText(telephone.getInfo());
    }

    @Override
    public int getItemCount() {
        return rowList.size();
    }
}
