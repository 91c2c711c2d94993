/*
 * Lists scanned products that are online but not yet in the local base, reloading every two
 * seconds, and lets the user register one with a key. A tap on a row checks connectivity and then
 * opens a key dialog. Confirming builds an encrypted JSON request, stores it in settings and
 * starts the background POST. It also sets the shared in_progress flag, which freezes the list
 * reload while the row shows its progress bar. The static addNewProduct(ProduktScanner) saves a
 * product as a Sensor and updates the shared scan array, and both dialogs are kept in static
 * fields so their button listeners can dismiss them.
 */
package pl.th.stw.EscoLog.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.activities.POST;
import pl.th.stw.EscoLog.adapters.NewAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.MCrypt;

public class NewFragment extends Fragment {
    /**
     * Held statically so the button listeners, built before create(), can dismiss the dialog
     * instance that is assigned to these fields afterwards.
     */
    public static AlertDialog GetDialog,GetDialogConnectInternet;
    /**
     * Set when a key is submitted; while true, prepareProduct skips reloading the list so a reload
     * does not wipe the row's progress bar, though the two-second polling keeps running.
     */
    public static boolean in_progress;
    public static int itemcount;


    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list, so refreshes clear and refill it in place instead of
     * replacing it.
     */
    private List<ProduktScanner> productList = new ArrayList<>();
    private ProgressBar online_load;
    /**
     * Runs the two-second reload loop on the thread that created the fragment; onDestroyView
     * clears its pending callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        // The list stops refreshing with its view; onCreateView starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_new, container, false);

        settings settings = new settings();

        online_load = myView.findViewById(R.id.online_load);
        mRecyclerView = (RecyclerView) myView.findViewById(R.id.my_recycler_view);
        // The activity's static context is used here and below rather than the fragment's own
        // context.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ListOnline.context, DividerItemDecoration.VERTICAL));
        mAdapter = new NewAdapter(productList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListOnline.context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(ListOnline.context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Touches that resolve to no row are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    final ProduktScanner Produkt = productList.get(position);
                    // Registration needs the network, so without an active connected network the
                    // user gets the no-connection dialog instead of the key prompt.
                    ConnectivityManager connectivityManager = (ConnectivityManager)ListOnline.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        keyRequest(inflater, view, Produkt);
                    } else {
                        Log.i("manual_newProd","getDialogConnectInternet");
                        getDialogConnectInternet();
                    }

                }

            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        prepareProduct();

        return myView;

    }

    /**
     * Builds and shows a one-button dialog and returns it; the shown instance is also kept in
     * GetDialogConnectInternet, which is the one the OK listener dismisses.
     */
    public static AlertDialog getDialogConnectInternet(){

        final LayoutInflater Inflater = LayoutInflater.from(ListOnline.context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ListOnline.context);
        final View view = Inflater.inflate(R.layout.dialog_connect_internet, null);
        builder.setTitle(R.string.no_connection);
        builder.setView(view);

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Log.i("close_search", " run");
                GetDialogConnectInternet.dismiss();
            }
        });

        builder.create();
        GetDialogConnectInternet = builder.create();
        GetDialogConnectInternet.show();


        return GetDialogConnectInternet;
    }

    /**
     * Packs the registration request: the product MAC, the user's key, the phone MAC, the device
     * model and ttkey in whole seconds (12345678 ms gives 12345) go into JSON. MCrypt encrypts
     * that JSON and it is hex-encoded under a single "mck" field in settings.newProdukt, while
     * settings.single and time_NewProdukt record which product and when. Errors are only printed,
     * and the background POST is started either way.
     */
    public void addNewProduct(final ProduktScanner single,String key,Context context)
    {

        settings.single = single;
        get_skey(single.getAddress().toLowerCase());
        Log.i("newpORDUKT","wprowadzam klucz dla: "+single.getName()+" address: " + single.getAddress());
        Calendar calendar = Calendar.getInstance();
        try {
            settings settings = new settings();
            Log.i("newpORDUKT", settings.getMac_phone());

            JSONObject json_newProdukt = new JSONObject();
            json_newProdukt.put("mac", single.getAddress());
            json_newProdukt.put("key", key);
            json_newProdukt.put("phone_mac", settings.getMac_phone());
            json_newProdukt.put("phone_model", POST.getDeviceName());
            json_newProdukt.put("ttkey", calendar.getTimeInMillis() / 1000L);
            MCrypt mCrypt = new MCrypt();
            settings.time_NewProdukt = calendar.getTimeInMillis()/1000L;
            String encrypted = MCrypt.bytesToHex(mCrypt.encrypt(json_newProdukt.toString()) );
            JSONObject json_post_add = new JSONObject();
            json_post_add.put("mck", encrypted);
            settings.newProdukt = json_post_add;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started only after settings.newProdukt has been assigned above, so the background send
        // sees the request built in this call when no exception occurred.
        POST post= new POST();
        post.start_bg(context);

    }

    /**
     * Shows the key prompt for the tapped product with the soft keyboard open; view is the tapped
     * row, whose item_progress bar is revealed when the key is confirmed.
     */
    public void keyRequest (LayoutInflater inflater, final View view,final ProduktScanner Produkt ){
        View mView = inflater.inflate(R.layout.dialog_klucz, null);
        final EditText klucz = mView.findViewById(R.id.klucz);
        AlertDialog.Builder builder = new AlertDialog.Builder(ListOnline.context);
        builder.setTitle(R.string.podaj_klucz_dodaj_prod)
                .setView(mView)
                .setPositiveButton(R.string.dodaj,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                                            // The key is lowercased before sending, so "AB12" and
                                            // "ab12" produce the same request.
                                            addNewProduct(Produkt,klucz.getText().toString().toLowerCase(),ListOnline.context);

                                            InputMethodManager imm = (InputMethodManager) ListOnline.context.getSystemService(getContext().INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(klucz.getWindowToken(), 0);
                                            GetDialog.dismiss();
                                            ProgressBar progressBar = view.findViewById(R.id.item_progress);
                                            progressBar.setVisibility(View.VISIBLE);
                                            // Freezes the list reload in prepareProduct so this
                                            // row and its progress bar stay in place.
                                            in_progress = true;
                                             }
                                 })

                .setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        GetDialog.dismiss();
                    }
                });

        GetDialog = builder.create();
        // Asks the window to show the keyboard when the dialog opens; with requestFocus below,
        // typing goes straight into the key field.
        GetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        GetDialog.show();

        klucz.requestFocus();


    }

    /**
     * Records a product locally by saving it as an offline Sensor with its name, address and RSSI,
     * and flags it as in base. It then writes it over every entry with the same address in the
     * scan array, which is stored back through setScanArray.
     */
    public static void addNewProduct(ProduktScanner Produkt)
    {
        Sensor sensor = new Sensor();
        sensor.setName(Produkt.getName());
        sensor.setAddress(Produkt.getAddress());
        sensor.setRssi(Produkt.getRssi());
        sensor.setOnline(false);
        sensor.save();
        Produkt.setIsinbase(1);

        ProduktScanner produktScanner = new ProduktScanner();
        ProduktScanner[] arr= produktScanner.getAll();


        // Entries are matched by address string equality; null slots are skipped.
        for(int i=0;i<arr.length;i++){
            if(Produkt!=null & arr[i]!=null){
                if(Produkt.getAddress().equals(arr[i].getAddress())){
                    arr[i] = Produkt;
                }
            }
        }
        ProduktScanner.setScanArray(arr);
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, 32 characters long, or
     * null if the MD5 algorithm is unavailable.
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps two with any
                // leading zero: byte 0x0A becomes 0x10A, "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Derives a ten-character key by hashing the given address plus a fixed suffix and taking
     * digest characters at positions 0, 1, 5, 7, 2, 9, 31, 14, 18 and 5, so position 5 appears
     * twice; a null digest from MD5 would throw here.
     */
    public static String get_skey(String address_phone){
        MCrypt mCrypt = new MCrypt();
        char[] md5 = ( MD5(address_phone + "<SKEY_SALT>")).toCharArray();
        String Hexes = "";

        Hexes = Hexes + String.valueOf(md5[0]);
        Hexes = Hexes + String.valueOf(md5[1]);
        Hexes = Hexes + String.valueOf(md5[5]);
        Hexes = Hexes + String.valueOf(md5[7]);
        Hexes = Hexes + String.valueOf(md5[2]);
        Hexes = Hexes + String.valueOf(md5[9]);
        Hexes = Hexes + String.valueOf(md5[31]);
        Hexes = Hexes + String.valueOf(md5[14]);
        Hexes = Hexes + String.valueOf(md5[18]);
        Hexes = Hexes + String.valueOf(md5[5]);

        return Hexes;
    }

    /**
     * When no registration is in progress, reloads the online products that are not in base and
     * switches between the loading indicator and the list. It then sets the third tab's badge
     * (index 2) to the count, or clears it at zero, and always reschedules itself two seconds
     * later.
     */
    private void prepareProduct() {
      if(in_progress==false){
          ProduktScanner ProduktScanner = new ProduktScanner();
          ProduktScanner[] is  = ProduktScanner.getAllOnlineNoBase();
             productList.clear();

          if(is.length>0){
              online_load.setVisibility(View.GONE);
              mRecyclerView.setVisibility(View.VISIBLE);
          }else{
              online_load.setVisibility(View.VISIBLE);
              mRecyclerView.setVisibility(View.GONE);
          }
          productList.addAll(Arrays.asList(is));
          mAdapter.notifyDataSetChanged();
          Log.i("recycler_new:", "is="+is.length);
          Log.i("recycler_new:", "mAdapter="+mAdapter.getItemCount());




          if(mAdapter.getItemCount() >0) {
              ListOnline.tabLayout.setBadgeText(2, String.valueOf(mAdapter.getItemCount()));
          }else{
              ListOnline.tabLayout.setBadgeText(2, null);

          }



      }


            // Posted outside the in_progress check, so polling continues while the list is frozen
            // and resumes reloading once the flag is false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareProduct();
                }
            }, 2000);


    }

}
