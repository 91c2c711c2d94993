/*
 * Keeps the list of phone numbers that receive SMS alarm notices, either for one device or for the
 * shared main list. The boolean extra "main_telephone" picks the mode. In device mode the device
 * comes from settings.getSingle() and its address filters both the loaded entries and new ones; in
 * main mode single stays null. onCreate loads the entries and wires tap-to-edit, swipe-to-delete
 * with undo and the add button. newTelephone saves through the model and then calls preparList,
 * which refreshes the list the adapter holds. requestEscosmsAndSmsPreferences warns when SMS
 * alarms are off and blocks adding until they are on.
 */
package pl.th.stw.EscoLog.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tapadoo.alerter.Alert;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;
import java.util.List;

import pl.th.stw.EscoLog.Fragment.RecyclerTouchListener;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Repository.TelephoneRepository;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.adapters.TelephoneAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Telephone;
import pl.th.stw.EscoLog.model.settings;

public class Add_telephone extends ShareClass {
    /**
     * The adapter holds this same reference, so reloads must change it in place rather than
     * replace it.
     */
    private List<Telephone> telephones = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TelephoneAdapter mAdapter;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken from the intent once in onCreate; all loading, reloading and dialog calls branch on
     * it.
     */
    private boolean main_telephone;
    /**
     * Null in main mode; every read is behind a check that main_telephone is false.
     */
    private ProduktScanner single;
    private TelephoneRepository telephoneRepository;
    private Alert CheckRequestAlerter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_telephone);
        // The intent must carry extras or this line throws; a missing key reads as false, which
        // means device mode.
        main_telephone  = getIntent().getExtras().getBoolean("main_telephone");
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if(getLatoutlight()==true)
            getSupportActionBar().setLogo(R.drawable.logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        inflater = LayoutInflater.from(context);
        settings Settings = new settings();
        // The device is fetched only in device mode, matching the guards on every later use of
        // single.
        if(!main_telephone ) {
            single = Settings.getSingle();
        }
        telephoneRepository = new TelephoneRepository();
        if(!main_telephone)
            telephones = telephoneRepository.findByAdress(single.getAddress());
        else
            telephones = telephoneRepository.findByMain();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_telephone);
        DividerItemDecoration divider = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        // Wraps the list loaded above; preparList later clears and refills this same object.
        mAdapter = new TelephoneAdapter(telephones);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListOnline.context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(ListOnline.context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Negative positions are skipped. A valid tap opens the form in edit mode for that
                // entry, with main equal to main_telephone.
                if (position > -1) {
                    Telephone telephone = telephones.get(position);
                    if(!main_telephone )
                        newTelephone(single, true, telephone, false);
                    else
                        newTelephone(single, true, telephone, true);
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Dragging is off (no drag directions and onMove returns false); a swipe in either
        // direction deletes.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                final Telephone telephone = telephones.get(viewHolder.getAdapterPosition());
                final Telephone telephone_remove = telephones.get(viewHolder.getAdapterPosition());
                // Storage is updated first, then the in-memory list, then the adapter animates the
                // removal. The undo action below holds its own reference to the removed object so
                // it can be saved back.
                telephone_remove.delete();
                telephones.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                // undo: save the removed entry again and reload the list
                Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.delete_info, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.nie, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo saves the removed entry again and reloads the whole list, so its
                        // position comes from the repository query rather than its old index.
                        telephone_remove.save();
                        preparList();
                    }
                });
                snackbar.show();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new entry can only be added while SMS alarms are enabled; otherwise the check
                // shows the warning banner and the form is not opened.
                if(requestEscosmsAndSmsPreferences()==true) {
                    if (!main_telephone)
                        newTelephone(single, false, null, false);
                    else
                        newTelephone(single, false, null, true);
                }
            }
        });
        // The check runs once on opening so the warning is visible immediately; its result is not
        // needed here.
        requestEscosmsAndSmsPreferences();
    }
    // Returns true when SMS alarms are enabled; otherwise shows an alert leading to the settings.
    public boolean requestEscosmsAndSmsPreferences(){
        // ok becomes true once the preference is read, and only a disabled SMS alarm sets it back
        // to false, so the result equals the preference.
        boolean ok=false;
        new settings();
        context.getPackageManager();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ListOnline.context);
        // A missing key counts as disabled.
        boolean smsalarm=prefs.getBoolean("pref_smsalarm",false);
        ok=true;
        if(!smsalarm){
            ok=false;
            // A new banner is created on each failed check, so each press of the add button while
            // SMS alarms are off shows the warning again. Tapping it opens the settings screen and
            // finishes this one.
            CheckRequestAlerter=Alerter.create(this)
                    .setText(context.getString(R.string.telephone_smsalarm_isoff))
                    .setDuration(1000000)
                    .setBackgroundColorRes(R.color.darkred)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(context.getApplicationContext(), SettingsActivity.class);
                            context.startActivity(i);
                            finish();
                        }
                    })
                    .show();
        }
        return ok;
    }
    /**
     * Shows the add/edit form. With edit true, telephone_edit must be non-null, since its values
     * prefill the form and it is changed in place; with edit false a new Telephone is created.
     * single is read only when adding in device mode.
     */
    public void newTelephone(ProduktScanner single, boolean edit, Telephone telephone_edit, boolean main) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        int dialogLayout = R.layout.dialog_telephone;
        View dialogView = inflater.inflate(dialogLayout, null);
        final EditText name = dialogView.findViewById(R.id.name);
        final EditText telephone = dialogView.findViewById(R.id.telephone);
        final EditText info = dialogView.findViewById(R.id.info);
        final CheckBox alarm_temp = dialogView.findViewById(R.id.alarm_temp);
        final CheckBox alarm_noconnect = dialogView.findViewById(R.id.alarm_noconnect);
        final CheckBox alarm_battery = dialogView.findViewById(R.id.alarm_battery);
        final CheckBox alarm_nopower = dialogView.findViewById(R.id.alarm_nopower);
        // Boxes are only ticked, never cleared, because each call inflates a fresh layout.
        if(edit==true) {
            name.setText(telephone_edit.getName());
            telephone.setText(telephone_edit.getTelephone());
            info.setText(telephone_edit.getInfo());
            if(telephone_edit.isAlarm_temp())
                alarm_temp.setChecked(true);
            if(telephone_edit.isAlarm_noconnect())
                alarm_noconnect.setChecked(true);
            if(telephone_edit.isAlarm_battery())
                alarm_battery.setChecked(true);
            if(telephone_edit.isAlarm_nopower())
                alarm_nopower.setChecked(true);
        }
        final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(edit==false)
                    {
                    boolean alarm_temp_val=alarm_temp.isChecked();
                    boolean alarm_noconnect_val=alarm_noconnect.isChecked();
                    boolean alarm_battery_val=alarm_battery.isChecked();
                    boolean alarm_nopower_val=alarm_nopower.isChecked();
                    String s_adrese="";
                    // In device mode the new entry is tied to the device's address; in main mode
                    // single is not touched and main is stored in the entry.
                    if(!main) {
                        s_adrese=single.getAddress();
                    }
                    // Name and number are both required, info is optional. Example: empty name
                    // with a number filled in means nothing is stored, both fields show "!" and
                    // the dialog stays open for correction.
                    if (name.length() > 0 && telephone.length() > 0) {
                        Telephone newtelephone = new Telephone(s_adrese, name.getText().toString(), info.getText().toString(), telephone.getText().toString(),alarm_temp_val,alarm_noconnect_val,alarm_battery_val,alarm_nopower_val,main);
                        newtelephone.save();
                        preparList();
                        dialog.dismiss();
                    } else {
                        name.setError("!");
                        telephone.setError("!");
                    }
                }else{
                    // Editing checks the same required fields, so an existing entry cannot lose
                    // its name or number.
                    if (name.length() > 0 && telephone.length() > 0) {
                        telephone_edit.setName(name.getText().toString());
                        telephone_edit.setTelephone(telephone.getText().toString());
                        telephone_edit.setInfo(info.getText().toString());
                        // The flags are reset and then set from the boxes, so each ends equal to
                        // its box's state. Address and main flag keep their stored values.
                        telephone_edit.setAlarm_temp(false);
                        telephone_edit.setAlarm_noconnect(false);
                        telephone_edit.setAlarm_battery(false);
                        telephone_edit.setAlarm_nopower(false);
                        if(alarm_temp.isChecked())
                            telephone_edit.setAlarm_temp(true);
                        if(alarm_noconnect.isChecked())
                            telephone_edit.setAlarm_noconnect(true);
                        if(alarm_battery.isChecked())
                            telephone_edit.setAlarm_battery(true);
                        if(alarm_nopower.isChecked())
                            telephone_edit.setAlarm_nopower(true);
                        // The save comes before preparList so the reload sees the updated row.
                        telephone_edit.save();
                        preparList();
                        dialog.dismiss();
                    } else {
                        name.setError("!");
                        telephone.setError("!");
                    }

                }
            }
        };
        // Cancel has no action of its own beyond closing the dialog.
        dialogBuilder.setTitle(R.string.tel).setView(dialogView).setPositiveButton(R.string.ok, save).setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create();
        // show() must come first: getButton only returns the positive button once the dialog has
        // been created.
        final AlertDialog shown = dialogBuilder.show();
        // The dialog closes only when save does: with a field empty it stays open with its marks.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save.onClick(shown, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }
    public void updateList(Telephone telephone_new){
        for(int i=0; i<telephones.size();i++) {
            if (telephones.get(i).getAddress() == telephone_new.getAddress())
                telephones.set(i, telephone_new);
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Clears the list and refills it from a fresh repository query for the current mode, then
     * redraws all rows. The list object stays the same, so the adapter keeps showing it.
     */
    public void preparList(){
        telephones.clear();
        List<Telephone> data = null;
        telephoneRepository = new TelephoneRepository();
        if(!main_telephone)
            data = telephoneRepository.findByAdress(single.getAddress());
        else
            data = telephoneRepository.findByMain();
        telephones.addAll(data);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every menu item before the id check.
        setstopLayout(true);
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow closes this screen and reports the event as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen directly and returns false; every other key is handled by
                // the superclass.
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
