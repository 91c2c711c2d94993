/*
 * Lists products that are online but not yet in the local base, reloads that list about once a
 * second, and lets the user pick one and enter its key. With a network connection, a tap stores
 * the row in settings.single and Position and opens the key dialog. Confirming the dialog encrypts
 * the address, key, phone data and a seconds timestamp into settings.newProdukt, then starts
 * Check_new_produkt. The static addProdukt saves the row at Position to the Sensor table and opens
 * ListOnline. Much of the state is static (the list view, current array, tapped position, context
 * and dialogs), so the static helpers rely on onCreate having run first.
 */
package pl.th.stw.EscoLog.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import butterknife.Bind;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.adapters.ManualAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.MCrypt;

public class ManualScan extends ShareClass {

    public static Activity selfActivity;     // uchwyt aktualnego activity
    protected static ListView mList;           // list-view odpowiedzialny za wyświetlanie wyszukanych urządzeń
    public static AlertDialog GetDialog;
    public static AlertDialog GetDialogConnectInternet;
    public static AlertDialog GetDialogNoConnectServer;
    public static AlertDialog GetDialogSearch;
    public static AlertDialog GetDialogErrorKey;
    /**
     * Array last loaded by getNewProdukts. The click listener checks its length and indexes it by
     * list position, and it is replaced on every reload.
     */
    static ProduktScanner[] ProduktArray;
    /**
     * Set in onCreate, and the static dialog builders inflate their layouts from it.
     * getDialogSearch checks it for null; the other builders do not.
     */
    static Context context;
    /**
     * Index of the last tapped selectable row. The click listener sets it, and addProdukt reads
     * the current adapter's item at this index.
     */
    static int Position;
    static boolean breakmanual;
    public HttpAsyncTask httpAsyncTask;
    @Bind(android.R.id.empty)
    protected View mEmpty;
    Button btn_refersh;
    AlertDialog.Builder builder;
    private ManualAdapter adapter;
    /**
     * Drives the once-a-second reload scheduled by rebuildList; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProduktScanner dblog = new ProduktScanner();
        ProduktScanner[] plist;
        plist = dblog.getAllOnlineNoBase();
        Calendar cc = Calendar.getInstance();
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(cc.getTime());
        // Logs entry to this screen with a day.month.year hour:minute:second stamp. The same stamp
        // prefixes any exception logged at the end of onCreate.
        appendLog(date + " ManualScan");
        // Assigned before the try block, so it is set even if the setup below throws.
        selfActivity = this;

        {

            // Every setup step sits inside this try. An exception at any point skips the remaining
            // setup and is only written to the log, which leaves the screen partly built.
            try {


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                settings mySettings = new settings();
                settings.checknewproduktfinish = false;

                if (mySettings.getHdpi()){
                    setContentView(R.layout.activity_manual_scan);
                } else{
                    setContentView(R.layout.activity_manual_scan);
                }
                context = this;
                btn_refersh = (Button)findViewById(R.id.btn_refresh);
                ActionBar actionBar = getSupportActionBar();
                getSupportActionBar().setTitle("");
                actionBar.show();
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                if (getLatoutlight())
                    getSupportActionBar().setLogo(R.drawable.logo);
                getSupportActionBar().setDisplayUseLogoEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mySettings.setActivity_manual_view(this.getWindow().getDecorView().findViewById(android.R.id.content));
                mySettings.setManualContext(this);
                getActiveSensor();
                setLast_place("ManualScan");
                builder = new AlertDialog.Builder(this);
                final LayoutInflater inflater = LayoutInflater.from(this);
                final AlertDialog.Builder dialogSearch = new AlertDialog.Builder(this);
                final View dialogLayoutSearch = inflater.inflate(R.layout.dialog_search, null);
                dialogSearch.setView(dialogLayoutSearch);
                dialogSearch.setNegativeButton(R.string.zamknij, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("close_search", " run");
                        dialogSearch.create().dismiss();
                        GetDialogSearch.dismiss();
                    }
                });
                dialogSearch.create();
                GetDialogSearch = dialogSearch.create();
                // The search dialog is shown at once. buildList dismisses it as soon as at least
                // one product is listed and shows it again while the list is empty.
                GetDialogSearch.show();

                mList = (ListView) findViewById(R.id.listview);
                LinearLayout  m_layout = (LinearLayout) findViewById(R.id.manual_layout);

                // In the dark theme, both the list and its container get dark_background; the logo
                // is set only in the light theme.
                if (!getLatoutlight()){
                    mList.setBackgroundColor(dark_background);
                    m_layout.setBackgroundColor(dark_background);
                }

                // buildList sets the adapter and then calls rebuildList, which schedules the next
                // buildList. From here the list keeps reloading about every second until onDestroy
                // clears the handler.
                buildList(getNewProdukts());
                rebuildList();

                // The key dialog is built once and reused: the item click shows it, and both of
                // its buttons hide the keyboard and dismiss it.
                final View layout2 = inflater.inflate(R.layout.dialog_klucz, null);
                final EditText klucz = (EditText) layout2.findViewById(R.id.klucz);
                AlertDialog.Builder buildklucz = new AlertDialog.Builder(this);
                buildklucz.setTitle(R.string.podaj_klucz_dodaj_prod)
                        .setView(layout2)
                        .setPositiveButton(R.string.dodaj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row tapped, kept at the tap: the list may have been rebuilt since.
                                ProduktScanner single1 = settings.single;
                                // The typed key is lowercased, which matches get_skey, whose
                                // output uses only lowercase hex digits.
                                String klucz_prawidlowy = klucz.getText().toString().toLowerCase();     //klucz w lowercase
                                String key = get_skey(single1.getAddress().toLowerCase());
                                Log.i("newpORDUKT", "wprowadzam klucz dla: " + single1.getName() + " address: " + single1.getAddress());
                                Calendar cc = Calendar.getInstance();
                                try {
                                    settings mySettings = new settings();
                                    Log.i("newpORDUKT", mySettings.getMac_phone());

                                    // The request carries the row's address, the typed key, the
                                    // phone MAC, the device name and the current time in whole
                                    // seconds. For example, a clock of 12345678 ms gives a ttkey
                                    // of 12345.
                                    JSONObject json = new JSONObject();
                                    json.put("mac", single1.getAddress());
                                    json.put("key", klucz_prawidlowy);
                                    json.put("phone_mac", mySettings.getMac_phone());
                                    json.put("phone_model", POST.getDeviceName());
                                    json.put("ttkey", cc.getTimeInMillis() / 1000);

                                    MCrypt mcrypt = new MCrypt();
                                    // The same seconds value is also kept in
                                    // settings.time_NewProdukt.
                                    settings.time_NewProdukt = cc.getTimeInMillis() / 1000;
                                    // The JSON text is encrypted by MCrypt, turned into a hex
                                    // string and wrapped as the single field mck. The result is
                                    // passed on only through the static settings.newProdukt, not
                                    // through the intent.
                                    String my_result = MCrypt.bytesToHex(mcrypt.encrypt(json.toString()));
                                    JSONObject json2 = new JSONObject();          //tworzę obiekt json
                                    json2.put("mck", my_result);                     //dodaję zaszyfrowane dane
                                    Log.i("newpORDUKT", "wysyłam: " + my_result + " time: " + cc.getTimeInMillis() + " json: " + json.toString());
                                    settings.newProdukt = json2;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i("wysyłanie_posta", "Jakiś blad");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.i("wysyłanie_posta", "Ja6541kiś blad");
                                }
                                getDialogNoConnectServer();
                                Intent intent = new Intent();
                                // Check_new_produkt is started with an intent that has no extras,
                                // so it can get the request only through settings.
                                intent.setClass(getApplicationContext(), Check_new_produkt.class);
                                startActivity(intent);
                                String temp;
                                temp = klucz_prawidlowy;
                                temp.equals(key);
                                InputMethodManager imm = (InputMethodManager) getSystemService(getContext().INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(klucz.getWindowToken(), 0);
                                GetDialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel restarts the scan through ManualView, which reopens
                                // ManualScan after its delay. NO_HISTORY keeps that intermediate
                                // screen off the back stack.
                                finish();
                                Intent intent;
                                intent = new Intent();
                                intent.setClass(getApplicationContext(), ManualView.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                InputMethodManager imm = (InputMethodManager) getSystemService(getContext().INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(klucz.getWindowToken(), 0);
                                GetDialog.dismiss();
                            }
                        });
                GetDialog = buildklucz.create();

                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        // Without an active, connected network, no row is selected and the
                        // no-connection dialog is shown instead.
                        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null&&netInfo.isConnected()) {

                            // A tap on an empty array is ignored.
                            if (ProduktArray.length > 0) {
                                Log.i("manual_newProd", "ilosc: " + ProduktArray.length + " pozycja: " + position);

                                // Rows with isinbase 99999 are the search row made by
                                // add_virtualProd and only show a searching toast. Any other row
                                // becomes settings.single and Position, which the key dialog and
                                // addProdukt read later.
                                if (ProduktArray[position].getIsinbase() != 99999) {
                                    Position = position;
                                    settings.single = ProduktArray[position];
                                    {
                                        Log.i("dodaj_produkt", "wybrano pozycję: " + ProduktArray[position].getName() + " address: " + ProduktArray[position].getAddress());

                                        GetDialog.show();
                                        klucz.requestFocus();

                                        InputMethodManager imm = (InputMethodManager) getSystemService(getContext().INPUT_METHOD_SERVICE);
                                        // Forces the soft keyboard open so the key can be typed at
                                        // once; the dialog buttons hide it again.
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    }
                                } else Toast.makeText(getBaseContext(), R.string.searching, Toast.LENGTH_LONG).show();
                            }
                        } else{
                            Log.i("manual_newProd", "getDialogConnectInternet");
                            getDialogConnectInternet();}
                    }
                });

                // Refresh restarts this screen through ManualView, the same way the key dialog's
                // cancel button does.
                btn_refersh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ManualView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                //dodawanie do pliku log error
                StringWriter sw = new StringWriter();
                // The full stack trace is collected as text so it can go to appendLog together
                // with the stamp.
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                appendLog(date + " Wyjątek w ManualScan: " + sw.toString());
            }
        }
     }// end of onCreate

    /**
     * Takes the current adapter's row at Position and marks it just added. Only when isinbase is 0
     * does it save the row to the Sensor table and set isinbase to 1. It then builds a fresh
     * getAll array, replaces each entry with the same address by this row, and stores that array
     * as the scan array. Finally it reloads ProduktArray and starts ListOnline from
     * settings.context. mList, Position and settings.context must already be set.
     */
    public static void addProdukt(){
        ProduktScanner single = (ProduktScanner) mList.getAdapter().getItem(Position);
        Log.i("dodaj_produkt", "klucz ok");
        ProduktScanner produktScanner = new ProduktScanner();
        single.setJustadded(true);
        if (single.getIsinbase()==0) {
            savetodb(single);
            single.setIsinbase(1);
        }
        ProduktScanner[] Nowaplist = produktScanner.getAll();
        for (int i=0; i<Nowaplist.length;i++)
        {
            // Null entries in the getAll array are left in place; both sides are null checks, so
            // the non-short-circuit & cannot throw here.
            if (single != null & Nowaplist[i] != null){
                if (single.getAddress().equals(Nowaplist[i].getAddress()))
                {
                    Nowaplist[i]=single;
                }

            }
        }
        ProduktScanner.setScanArray(Nowaplist);
        ProduktArray= getNewProdukts();
        Intent intent;
        intent = new Intent();
        intent.setClass(settings.context, ListOnline.class);
        settings.context.startActivity(intent);
    }

    /**
     * Creates the search dialog only when none exists and a context is stored. Otherwise it
     * returns the existing dialog, or null if there is no context yet. It never shows the dialog.
     */
    public static AlertDialog getDialogSearch(){
        if(GetDialogSearch==null&&context!=null){
            final LayoutInflater inflater = LayoutInflater.from(context);
            final AlertDialog.Builder dialogSearch = new AlertDialog.Builder(context);
            final View dialogLayoutSearch = inflater.inflate(R.layout.dialog_search, null);
            dialogSearch.setView(dialogLayoutSearch);
            dialogSearch.setNegativeButton(R.string.zamknij, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("close_search", " run");
                    dialogSearch.create().dismiss();
                    GetDialogSearch.dismiss();
                }
            });
            dialogSearch.create();
            GetDialogSearch = dialogSearch.create();
        }
        return GetDialogSearch;
    }

    /**
     * Builds a new no-connection dialog on every call, replaces the stored one and shows it. The
     * OK button dismisses whichever dialog was stored last.
     */
    public static AlertDialog getDialogConnectInternet() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder dialogConnectServer = new AlertDialog.Builder(context);
        final View dialogLayoutConnectServer = inflater.inflate(R.layout.dialog_connect_internet, null);
        dialogConnectServer.setTitle(R.string.no_connection);
        dialogConnectServer.setView(dialogLayoutConnectServer);
        dialogConnectServer.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("close_search", " run");
                GetDialogConnectInternet.dismiss();
            }
        });
        dialogConnectServer.create();
        GetDialogConnectInternet = dialogConnectServer.create();
        GetDialogConnectInternet.show();
        return  GetDialogConnectInternet;
    }

    /**
     * Same pattern as getDialogConnectInternet, but with the no-response layout and title. The
     * dialog is only created and stored, not shown, so a caller must call show() on it.
     */
    public static AlertDialog getDialogNoConnectServer() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder dialogConnectServer = new AlertDialog.Builder(context);
        final View dialogLayoutConnectServer = inflater.inflate(R.layout.dialog_no_response, null);
        dialogConnectServer.setTitle(R.string.no_response);
        dialogConnectServer.setView(dialogLayoutConnectServer);
        dialogConnectServer.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("close_search", " run");
                GetDialogNoConnectServer.dismiss();
            }
        });
        dialogConnectServer.create();
        GetDialogNoConnectServer = dialogConnectServer.create();
        return  GetDialogNoConnectServer;
    }

    /**
     * Puts info into the dialog's text view and shows the dialog 300 ms later through a Handler
     * created here. It must therefore be called on a thread with a Looper, normally the main
     * thread. The dialog is returned before it becomes visible.
     */
    public static AlertDialog getDialogErrorKey(String info) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder dialogErrorKey = new AlertDialog.Builder(context);
        final View dialogLayoutErrorKey = inflater.inflate(R.layout.dialog_error_new_produkt, null);
        final TextView tv_info = (TextView) dialogLayoutErrorKey.findViewById(R.id.tv_info);
        tv_info.setText(info);
        dialogErrorKey.setTitle(R.string.error_key);
        dialogErrorKey.setView(dialogLayoutErrorKey);
        dialogErrorKey.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GetDialogErrorKey.dismiss();
            }
        });
        GetDialogErrorKey = dialogErrorKey.create();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GetDialogErrorKey.show();
                                } }, 300);
        Log.i("newpORDUKT_", "getDialogErrorKey");
        return GetDialogErrorKey;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable. OR-ing with 0x100 forces three hex digits, so
     * substring(1,3) keeps the leading zero. For example, byte 0x0A becomes 0x10A, then "10a",
     * then "0a"; byte -1 becomes 0x1FF, then "1ff", then "ff".
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Hashes the address followed by a fixed salt with MD5, then picks ten hex digits at positions
     * 0, 1, 5, 7, 2, 9, 31, 14, 18 and 5 (position 5 is used twice). For a digest of
     * 0123456789abcdef0123456789abcdef the result is 015729fe25. Index 31 is read, so the full
     * 32-character digest is required.
     */
    public static String get_skey(String temp_k){
        MCrypt mcrypt = null;
        mcrypt = new MCrypt();
        String SecretKeys="SALT_PLACEHOLDER";              //sól dołączana do adresu przed liczeniem MD5
        String endcodeString = temp_k + SecretKeys;
        String key = MD5(endcodeString).toString();
        char skey[] = key.toCharArray();
        String klucz_cm = "";
        String znak;
        znak = skey[0] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[1] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[5] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[7] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[2] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[9] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[31] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[14] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[18] + "";
        klucz_cm = klucz_cm + znak;
        znak = skey[5] + "";
        klucz_cm = klucz_cm + znak;

        return klucz_cm;
    }

    /**
     * Shows the list and keeps the search dialog in step with it. A non-empty list dismisses the
     * dialog; an empty one shows it if it is not already showing. Each call makes a new adapter
     * over the given array, and the closing rebuildList schedules the next call.
     */
    public void buildList(ProduktScanner[] plist)
    {
        //Odszukaj kończeni wywołania wyszukiwania
        if (plist.length>0) {
            if (GetDialogSearch!=null) {
                GetDialogSearch.dismiss();
            }
        }
        if (plist.length<1 && !GetDialogSearch.isShowing()) {
            if (GetDialogSearch!=null) {
                GetDialogSearch.show();
            }
        }

        ProduktArray = plist;
        adapter = new ManualAdapter(this.getApplicationContext(), plist);
        mList.setAdapter(adapter);
        rebuildList();
    }

    /**
     * Schedules a single reload one second later on the activity's handler, which was created with
     * the activity, so buildList runs on the main thread.
     */
    public void rebuildList()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProduktScanner[] plista = getNewProdukts();
                buildList(plista);
            }
        }, 1000);
    }

    /**
     * Returns a copy one element longer than the input, with a search row appended: its name comes
     * from R.string.search and its isinbase is 99999, a value the click listener refuses to
     * select. Three products give four rows, with the search row at index 3. The input array is
     * left unchanged.
     */
    public ProduktScanner[] add_virtualProd(ProduktScanner[] orginalnplist)
    {
        ProduktScanner[] Nowaplist_plist = new ProduktScanner[orginalnplist.length+1];
        for (int i=0; i<orginalnplist.length;i++)
        {
            Nowaplist_plist[i] = orginalnplist[i];
        }
        ProduktScanner virtual_prod = new ProduktScanner();
        virtual_prod.setName(getString(R.string.search));
        virtual_prod.setIsinbase(99999);
        Nowaplist_plist[Nowaplist_plist.length-1]=virtual_prod;
        return Nowaplist_plist;
    }

    /**
     * Loads the online products that are not in the base and stores them in ProduktArray as well
     * as returning them. The caller and the click listener therefore see the same array.
     */
    public static ProduktScanner[] getNewProdukts() {
        ProduktScanner dblog = new ProduktScanner();
        ProduktScanner[] plist;
        plist = dblog.getAllOnlineNoBase();
        ProduktArray = plist;
        return ProduktArray;
    }

    /**
     * Copies the first illosc_produktow entries into a new array. The count must not exceed
     * fullarray.length; a count of 0 gives an empty array.
     */
    public ProduktScanner[] getOnlyfullarray(ProduktScanner[] fullarray,int illosc_produktow){
        ProduktScanner[] Nowaplist = new ProduktScanner[illosc_produktow];
        for (int i=0; i<illosc_produktow;i++)
        {
            Nowaplist[i]=fullarray[i];
        }
        return Nowaplist;
    }

    /**
     * Writes a new Sensor row with the product's name, address and rssi, marked offline.
     */
    public static void savetodb(ProduktScanner single) {
        Sensor dbs = new Sensor();
        dbs.setName(single.getName());
        dbs.setAddress(single.getAddress());
        dbs.setRssi(single.getRssi());
        dbs.setOnline(false);
        dbs.save();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Intent intent;
        // setstopLayout(true) runs for every menu item, including those passed on to the
        // superclass.
        setstopLayout(true);
        // Home and listonline both finish this screen and report the item as handled.
        if (id == android.R.id.home) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), ListOnline.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            return true;
        }
        if (id == R.id.listonline) {

            intent = new Intent();
            intent.setClass(getApplicationContext(), ListOnline.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            return true;
        }
        // ustawienia is consumed with no action.
        if (id == R.id.ustawienia) {

            return true;
        }

        // Finishes this screen before starting License, so going back from License does not return
        // here.
        if (id == R.id.license) {
            intent = new Intent();
            intent.setClass(getApplicationContext(), License.class);
            finish();
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns false, so the key event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {     //back button
            finish();

            return false;
        }

        return super.onKeyDown(keyCode, event);

    }//END BACK_BUTTON

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manual_scan, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The list stops rebuilding once this screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    private class HttpAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            settings mySettings = new settings();
            return "null";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
