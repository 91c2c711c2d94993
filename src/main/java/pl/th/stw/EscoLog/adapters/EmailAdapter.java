/*
 * Binds a list of Email records to rows of the email_row layout. It keeps the caller's list by
 * reference, so the caller must notify the adapter after changing that list.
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
import pl.th.stw.EscoLog.model.Email;

/**
 * One row per e-mail recipient. The four alarm checkboxes show the stored flags but cannot be
 * edited.
 */
public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.MyViewHolder> {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, email, alarm_info;
        public CheckBox alarm_temp, alarm_battery, alarm_noconnect, alarm_nopower;

        /**
         * The views are looked up once per holder. RecyclerView then reuses the holder for other
         * positions.
         */
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            email = (TextView) view.findViewById(R.id.email);
            alarm_info = (TextView) view.findViewById(R.id.alarm_info);
            alarm_temp = (CheckBox) view.findViewById(R.id.alarm_temp);
            alarm_battery = (CheckBox) view.findViewById(R.id.alarm_battery);
            alarm_noconnect = (CheckBox) view.findViewById(R.id.alarm_noconnect);
            alarm_nopower = (CheckBox) view.findViewById(R.id.alarm_nopower);
        }
    }

    private List<Email> rowList;

    public EmailAdapter(List<Email> rowList) {
        this.rowList = rowList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.email_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Email email = rowList.get(position);
        // Disabling is repeated on every bind. A recycled holder therefore never carries an
        // editable checkbox, whatever state it had before.
        holder.alarm_temp.setEnabled(false);
        holder.alarm_noconnect.setEnabled(false);
        holder.alarm_battery.setEnabled(false);
        holder.alarm_nopower.setEnabled(false);
        // Every checkbox and text is set on each bind, so a reused row keeps nothing from the
        // recipient it showed before.
        holder.alarm_temp.setChecked(email.isAlarm_temp());
        holder.alarm_noconnect.setChecked(email.isAlarm_noconnect());
        holder.alarm_battery.setChecked(email.isAlarm_battery());
        holder.alarm_nopower.setChecked(email.isAlarm_nopower());
        holder.name.setText(email.getName());
        holder.email.setText(email.getEmail());
        holder.alarm_info.setText(email.getInfo());
    }

    @Override
    public int getItemCount() {
        return rowList.size();
    }
}
