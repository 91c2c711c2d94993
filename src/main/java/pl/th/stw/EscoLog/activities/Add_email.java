/*
 * Lists the e-mail recipients of alarm notices and lets the user add, edit and delete them. The
 * boolean extra "main_email" picks the mode. When it is false, the entries belong to the device
 * returned by settings.getSingle() and are loaded by that device's address. When it is true, the
 * shared main list is loaded and single stays null. onCreate loads the list, shows it in a
 * RecyclerView and wires tap-to-edit, swipe-to-delete with undo and the add button. newEmail shows
 * the form dialog, and both saving and undo call preparList, which reloads data into the list
 * object the adapter holds.
 */
package pl.th.stw.EscoLog.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import pl.th.stw.EscoLog.Repository.EmailRepository;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.adapters.EmailAdapter;
import pl.th.stw.EscoLog.model.Email;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;

public class Add_email extends ShareClass {
    /**
     * The adapter keeps this reference from onCreate on, so later changes must be made in place
     * (clear and addAll) rather than by assigning a new list.
     */
    private List<Email> emails = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private EmailAdapter mAdapter;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read once from the intent in onCreate and never changed afterwards; every load, reload and
     * dialog call branches on it.
     */
    private boolean main_email;
    private Alert CheckRequestAlerter;
    /**
     * Set only when main_email is false and left null otherwise; each read of it is guarded by
     * that flag.
     */
    private ProduktScanner single;
    private EmailRepository emailRepository;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_email);
        // getExtras() must not be null, so this screen has to be started with extras; a missing
        // key reads as false, which selects device mode.
        main_email  = getIntent().getExtras().getBoolean("main_email");
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if(getLatoutlight()==true)
            getSupportActionBar().setLogo(R.drawable.logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        inflater = LayoutInflater.from(context);
        settings Settings = new settings();
        // In main mode no device is fetched. The load below and preparList use the same flag, so
        // single is never dereferenced in that mode.
        if(!main_email ) {
            single = Settings.getSingle();
        }
        emailRepository = new EmailRepository();
        if(!main_email)
            emails = emailRepository.findByAdress(single.getAddress());
        else
            emails = emailRepository.findByMain();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_email);
        DividerItemDecoration divider = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        // Read from the default shared preferences through ListOnline.context; a missing key
        // counts as switched off, so the warning banner appears.
        boolean emailalarm=PreferenceManager.getDefaultSharedPreferences(ListOnline.context).getBoolean("pref_emailalarm",false);
        if(!emailalarm){
            // e-mail alarms are switched off: tapping the alert opens the settings
            CheckRequestAlerter= Alerter.create(this)
                    .setText(context.getString(R.string.email_emailalarm_isoff))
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
        // The adapter wraps the list loaded just above; preparList later refills this same object.
        mAdapter = new EmailAdapter(emails);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListOnline.context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(ListOnline.context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Negative positions are ignored. Both branches open the form in edit mode for the
                // tapped entry and differ only in the main flag, which always equals main_email.
                if (position > -1) {
                    Email email = emails.get(position);
                    if(!main_email )
                        newEmail(single, true, email, false);
                    else
                        newEmail(single, true, email, true);
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // No drag directions are given and onMove returns false, so rows cannot be reordered; a
        // swipe to either side deletes.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                final Email email = emails.get(viewHolder.getAdapterPosition());
                final Email email_remove = emails.get(viewHolder.getAdapterPosition());
                // The entry is deleted from storage first, then from the in-memory list, and the
                // adapter is told to animate its removal. The undo action below keeps its own
                // reference to the removed object so it can be stored again.
                email_remove.delete();
                emails.remove(viewHolder.getAdapterPosition());
                mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

                // undo: save the removed entry again and reload the list
                Snackbar snackbar = Snackbar.make(mRecyclerView, R.string.delete_info, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.nie, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo does not reinsert at the old index: it saves the object and reloads
                        // everything, so the entry reappears wherever the repository query places
                        // it. The indefinite snackbar keeps this action available until it is
                        // dismissed.
                        email_remove.save();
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
                // The add button opens an empty form, passing the screen's mode as the main flag.
                if(!main_email )
                    newEmail(single, false, null, false);
                else
                    newEmail(single, false, null, true);
            }
        });
    }
    /**
     * Shows the add/edit form. With edit true, emailedit must be non-null because its values
     * prefill the fields and it is updated in place; with edit false a new Email is built. single
     * is read only when adding in device mode.
     */
    public void newEmail(ProduktScanner single, boolean edit, Email emailedit, boolean main) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        int dialogLayout = R.layout.dialog_email;
        View dialogView = inflater.inflate(dialogLayout, null);
        final EditText name = dialogView.findViewById(R.id.name);
        final EditText email = dialogView.findViewById(R.id.email);
        final EditText info = dialogView.findViewById(R.id.info);
        final CheckBox alarm_temp = dialogView.findViewById(R.id.alarm_temp);
        final CheckBox alarm_noconnect = dialogView.findViewById(R.id.alarm_noconnect);
        final CheckBox alarm_battery = dialogView.findViewById(R.id.alarm_battery);
        final CheckBox alarm_nopower = dialogView.findViewById(R.id.alarm_nopower);
        // Prefill only ticks the boxes whose flags are set; the form starts from a freshly
        // inflated layout on each call.
        if(edit==true) {
            name.setText(emailedit.getName());
            email.setText(emailedit.getEmail());
            info.setText(emailedit.getInfo());
            if(emailedit.isAlarm_temp())
                alarm_temp.setChecked(true);
            if(emailedit.isAlarm_noconnect())
                alarm_noconnect.setChecked(true);
            if(emailedit.isAlarm_battery())
                alarm_battery.setChecked(true);
            if(emailedit.isAlarm_nopower())
                alarm_nopower.setChecked(true);
        }
        final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(edit==false)
                {boolean alarm_temp_val = alarm_temp.isChecked();
                    boolean alarm_noconnect_val = alarm_noconnect.isChecked();
                    boolean alarm_battery_val = alarm_battery.isChecked();
                    boolean alarm_nopower_val = alarm_nopower.isChecked();
                    String s_adrese="";
                    // A new device entry carries the device's address; in main mode no address is
                    // taken from single, and main is stored in the entry.
                    if(!main) {
                        s_adrese=single.getAddress();
                    }
                    // Name and e-mail must both be non-empty; info may be blank. Example: name
                    // filled and e-mail empty means nothing is saved, both fields get the "!" mark
                    // and the dialog stays open.
                    if (name.length() > 0 && email.length() > 0) {
                        Email newemail = new Email(s_adrese, name.getText().toString(), info.getText().toString(), email.getText().toString(),alarm_temp_val,alarm_noconnect_val,alarm_battery_val,alarm_nopower_val,main);
                        newemail.save();
                        preparList();
                        dialog.dismiss();
                    } else {
                        name.setError("!");
                        email.setError("!");
                    }
                }else{
                    // Editing applies the same check as adding, so an entry cannot be saved with
                    // its name or e-mail cleared.
                    if (name.length() > 0 && email.length() > 0) {
                        emailedit.setName(name.getText().toString());
                        emailedit.setEmail(email.getText().toString());
                        emailedit.setInfo(info.getText().toString());
                        // The four flags are cleared and then set from the boxes, so each ends
                        // equal to its box's checked state. The entry's address and main flag are
                        // left as they were.
                        emailedit.setAlarm_temp(false);
                        emailedit.setAlarm_noconnect(false);
                        emailedit.setAlarm_battery(false);
                        emailedit.setAlarm_nopower(false);
                        if(alarm_temp.isChecked())
                        emailedit.setAlarm_temp(true);
                        if(alarm_noconnect.isChecked())
                            emailedit.setAlarm_noconnect(true);
                        if(alarm_battery.isChecked())
                        emailedit.setAlarm_battery(true);
                        if(alarm_nopower.isChecked())
                        emailedit.setAlarm_nopower(true);
                        // The entry is saved before preparList so the reload reads the stored
                        // change.
                        emailedit.save();
                    preparList();
                    dialog.dismiss();
                    } else {
                        name.setError("!");
                        email.setError("!");
                    }
                }
            }
        };
        // Cancel adds no action of its own; the dialog simply closes.
        dialogBuilder.setTitle(R.string.tel).setView(dialogView).setPositiveButton(R.string.ok, save).setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create();
        // show() is needed before getButton, which returns the button only once the dialog exists.
        final AlertDialog shown = dialogBuilder.show();
        // The dialog closes only when save does: with a field empty it stays open with its marks.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save.onClick(shown, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }
    public void updateList(Email email_new){
        for(int i=0; i<emails.size();i++) {
            if (emails.get(i).getAddress() == email_new.getAddress())
                emails.set(i, email_new);
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Empties the list and refills it from a new repository query for the current mode, then
     * redraws every row. Because the list is changed in place, the adapter shows the new data
     * without being replaced.
     */
    public void preparList(){
        emails.clear();
        List<Email> data = null;
        emailRepository = new EmailRepository();
        if(!main_email)
            data = emailRepository.findByAdress(single.getAddress());
        else
            data = emailRepository.findByMain();
        emails.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Called for every menu item before the id is checked.
        setstopLayout(true);
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow closes this screen and consumes the event.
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
                // Back finishes the screen directly and returns false instead of passing the key
                // on; every other key goes to the superclass.
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
