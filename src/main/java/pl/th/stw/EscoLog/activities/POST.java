/*
 * Runs a background sync with a web server and applies the replies on the UI thread. start_bg
 * stores the context and starts HttpAsyncTask. Its doInBackground first sends any pending
 * settings.newProdukt. Then, when the pref_internet preference is on and the stored key is 2 to 25
 * characters long, it posts the key, the location and the readings of online products marked as in
 * base. Both replies go to runUpdateStatus, which handles the key verdict, checks the product-add
 * reply against an MCrypt-derived hex value, marks stale products offline through checkProducts,
 * tracks connectivity changes and, if enabled, registers location updates that feed the next post.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.th.stw.EscoLog.Fragment.NewFragment;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.GetSSLSocketFactory;
import pl.th.stw.EscoLog.util.MCrypt;

public class POST {
    TextView tv_counter_offline;
    TextView tv_counter_online;
    Context context;
    ListView mList;
    ListView manualList;
    ListView offList;
    static ProduktScanner[] ManualProduktArray;
    /**
     * Static, so it is shared by every POST instance and replaced on each background run.
     */
    static ProduktScanner[] OnlineProduktArray;
    static ProduktScanner[] OfflineProduktArray;
    public String normalTextColor = "#737373";
    public String alarmTextColor = "#CC0333";
    HttpAsyncTask httpAsyncTask;
    static LocationManager locationManager;



    /**
     * send_Parametrs and runUpdateStatus both use the context stored here, so it must be set
     * before the task runs; each call starts a new task.
     */
    public void start_bg(Context context) {
        Log.i("BackgroundPostHttp","start_bg +++++++++++++++");
        this.context = context;
        httpAsyncTask = new HttpAsyncTask();
        httpAsyncTask.execute();
    }

    private class HttpAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            Log.i("BackgroundPostHttp", "HttpAsyncTask");
            settings ustawienia = new settings();
            String PostResult = "";
            String PostSkeyResult = "";

            // The pending new product is sent first and set to null right after the call, whatever
            // the reply, so the next run does not resend it; its reply is checked later in
            // runUpdateStatus.
            if (settings.newProdukt != null) {
                PostSkeyResult = send_Parametrs("https://sensor-cloud.example/index.php?eID=my_ebase&tx_webtemp_webtemp[action]=mobile&tx_webtemp_webtemp[controller]=Ebase", settings.newProdukt);
                settings.newProdukt = null;
            }


            try {
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                SharedPreferences default_preference = PreferenceManager
                        .getDefaultSharedPreferences(POST.this.context);
                // Both preferences default to off/empty, so with no stored setting no log post is
                // made, though runUpdateStatus still runs.
                boolean internet_settings = default_preference.getBoolean("pref_internet", false);
                String sIntKey = default_preference.getString("pref_internet_key", "");
                Log.i("wysyłanie_posta","pref_internet" + internet_settings);
                if (internet_settings ) {

                    Log.i("wysyłanie_posta","ustawienia.getCheck_skey()" + ustawienia.getCheck_skey());
                    Log.i("wysyłanie_posta","time - ustawienia.getNext_time()" + (time - ustawienia.getNext_time()));

                    JSONObject post_object = new JSONObject();


                    JSONArray jsonArray = new JSONArray();
                    OnlineProduktArray = new ProduktScanner().getAllOnline();
                    // Null entries and products whose isinbase is not 1 are skipped; a
                    // JSONException on one product drops only that product.
                    for (int d = 0; d < OnlineProduktArray.length; d++) {
                        if (OnlineProduktArray[d] != null && OnlineProduktArray[d].getIsinbase() == 1) {
                            try {
                                JSONObject post_produkt = new JSONObject();
                                post_produkt.put("mac", OnlineProduktArray[d].getAddress());
                                // getT1 goes through its text form into a Float. Text that does
                                // not parse throws NumberFormatException, which the inner catch
                                // does not take, so the outer catch ends the run before
                                // runUpdateStatus.
                                post_produkt.put("temp", Float.valueOf(String.valueOf(OnlineProduktArray[d].getT1())));
                                post_produkt.put("battery", OnlineProduktArray[d].getBattery());
                                post_produkt.put("rssi", OnlineProduktArray[d].getRssi());
                                post_produkt.put("alarm", OnlineProduktArray[d].getIsAlarm());
                                post_produkt.put("battery_error", OnlineProduktArray[d].getError_battery());
                                jsonArray.put(post_produkt);
                                Log.i("produkt_Mac", OnlineProduktArray[d].getAddress());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("wysyłanie_posta", "Jakiś blad");
                            }
                        }
                    }

                    Log.i("wysyłanie_posta","key length: " + sIntKey.length());
                    // The key length must be 2 to 25 inclusive. Otherwise nothing is posted here
                    // and PostResult stays empty, so runUpdateStatus sees no key verdict.
                    if (sIntKey.length() >= 2 && sIntKey.length() <= 25) {
                        Log.i("wysyłanie_posta","key is ok! ");
                        post_object.put("skey", sIntKey);
                        post_object.put("Latitude", ustawienia.getLocation_width());
                        post_object.put("Longitude", ustawienia.getLocation_length());
                        // The product array is stored as its JSON text, so the server receives a
                        // string field, not a nested array.
                        post_object.put("produkty", jsonArray.toString());
                        // querytokey is 1 while a key check is pending and 0 otherwise;
                        // runUpdateStatus reads the same flag to decide whether to open a result
                        // screen.
                        if (ustawienia.getCheck_skey()) {
                            post_object.put("querytokey", 1);
                        }
                        if (!ustawienia.getCheck_skey()) {
                            post_object.put("querytokey", 0);
                        }
                        PostResult = send_Parametrs("https://sensor-cloud.example/?eID=my_ebase&tx_webtemp_webtemp[action]=log&tx_webtemp_webtemp[controller]=Ebase&andoirddebug=mobile", post_object);
                    } else {
                        Log.i("wysyłanie_posta","Błąd klucza, długość: " + sIntKey.length());

                    }

                }

                // This call is skipped when anything above throws. Network failures do not count,
                // because send_Parametrs catches them and returns an empty string.
                runUpdateStatus(PostSkeyResult, PostResult);
            } catch (Exception e){
                Log.i("wysyłanie_posta","błąd wwysyłania posta: " + e.getMessage());
            }
        // The return value is unused and onPostExecute does nothing.
        return "pk";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    //Wysłanie posta ---------------------------------------------
    public String send_Parametrs(String url, JSONObject postData) {
        // The final URL is whatever settings.server returns for the given one, using the context
        // stored by start_bg.
        url = settings.server(context, url);
        Log.i("wysłane_ustawienia","wysłane_ustawienia " + url);
        String result = "";
        try {

            BasicCookieStore cookieStore = new BasicCookieStore();
            HttpClient httpclient = (DefaultHttpClient) getNewHttpClient();
            CookieStore cookies = ((DefaultHttpClient)httpclient).getCookieStore();
            List<Cookie> cookielist = cookies.getCookies();

            // make POST request to the given URL
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            StringEntity se = new StringEntity(postData.toString());
            httppost.setEntity(se);
            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httppost);
            // convert inputstream to string
            result = convertInputStreamToString(httpResponse.getEntity().getContent());
            Log.d("HTTP", "odpowiedz " + result );

            // Each call builds its own client, and its connection manager is shut down here once
            // the reply has been read.
            httpclient.getConnectionManager().shutdown();        //Close connection

        }catch (Exception e) {
            // Any failure, including one while building the request, yields an empty string, which
            // runUpdateStatus treats as no reply.
            Log.e("HTTP", "Error in http connection " + e.toString());
        }
        return result;
    }

    /**
     * Builds a client for HTTP/1.1 with a UTF-8 content charset, plain sockets on port 80 and the
     * default SSL socket factory on 443, under a thread-safe connection manager. Any exception
     * while doing so falls back to a DefaultHttpClient with default settings.
     */
    public HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }


    //Convert InputStream to String
    private String convertInputStreamToString(InputStream inputStream) throws IOException{
        // The reader uses the platform default charset. readLine drops line breaks, so a reply of
        // a line "a" then a line "b" becomes "ab", which matters for the exact string comparisons
        // in runUpdateStatus.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }




    /**
     * Example: manufacturer "abc" with model "abc one" gives "Abc One"; with model "q1" it gives
     * "Abc q1", because that branch capitalizes only the manufacturer. The prefix test is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }

    }
    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it is. A leading non-letter keeps the flag set, so "1st x" becomes "1St X".
     * Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }



    /**
     * otrzymane_dane carries the product-add reply and otrzymane_sid the log reply, which holds
     * the key verdict. All work runs on the UI thread of the activity from getActivity_list.
     */
    public void runUpdateStatus(String otrzymane_dane, String otrzymane_sid){
        settings ustawienia  = new settings();
        final String result = otrzymane_dane;
        final String responseSkey = otrzymane_sid;
        ustawienia.getActivity_list().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences default_preference = PreferenceManager
                        .getDefaultSharedPreferences(context);
                settings ustawienia = new settings();

                // Key verdicts are applied only while settings has a context. Any reply other than
                // the three known ones, including the empty one from a skipped or failed post,
                // leaves the key flags as they are.
                if(ustawienia.getContext() != null) {

                    // An accepted key sets icon 0. If a key check was pending,
                    // LoadPost.selfActivity is finished and SuccessfullSkey is opened; the pending
                    // flag is then cleared, so later replies open nothing.
                    if (responseSkey.equals("skey=true") || responseSkey.equals("skey=noproduct")) {
                        ustawienia.setAccept_skey(true);
                        Log.i("zmiana_ikony", "getNr_icon_online: " + ustawienia.getNr_icon_online());
                        ustawienia.setNr_icon_online(0);
                        if (ustawienia.getCheck_skey()) {
                            LoadPost.selfActivity.finish();
                            Intent intent = new Intent();
                            intent.setClass(ustawienia.getContext(), SuccessfullSkey.class);
                            ustawienia.getContext().startActivity(intent);
                        }
                        ustawienia.setCheck_skey(false);

                    }

                    // A rejected key sets icon 2 and, for a pending check, opens ErrorSkey
                    // instead.
                    if (responseSkey.equals("skey=false")) {

                        ustawienia.setAccept_skey(false);
                        ustawienia.setNr_icon_online(2);
                        if (ustawienia.getCheck_skey()) {
                            LoadPost.selfActivity.finish();
                            Intent intent = new Intent();
                            intent.setClass(ustawienia.getContext(), ErrorSkey.class);
                            ustawienia.getContext().startActivity(intent);
                        }
                        ustawienia.setCheck_skey(false);
                    }
                }
                String nazwaAnalizy = default_preference.getString("pref_internet_key", "");
                // An empty product-add reply, from no pending product or a failed post, skips the
                // whole check.
                if(!result.equals("")) {
                    MCrypt mcrypt = new MCrypt();
                    try {
                        ProduktScanner newProdukt = ustawienia.single;
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                        // Nothing is compared unless settings.single holds the product awaiting
                        // confirmation.
                        if (newProdukt != null) {
                            String mac = newProdukt.getAddress();
                            // The expected reply is the hex of MCrypt.encrypt over the fixed
                            // prefix, time_NewProdukt, today's date as dd.MM.yyyy, the separator
                            // and the MAC. The date comes from the device clock at this moment, so
                            // the expected value changes whenever the device's date changes.
                            byte[] response = mcrypt.encrypt("SALT_PREFIX_PLACEHOLDER" + ustawienia.time_NewProdukt + df.format(c.getTime()) + "SALT_SEPARATOR_PLACEHOLDER" + mac);
                            String decrypted = MCrypt.bytesToHex(response);
                            // This flag is cleared as soon as a reply is checked, whether or not
                            // it matches.
                            NewFragment.in_progress = false;

                            // A mismatch counts as an error unless the stored key equals
                            // "termoplustest"; with that key, any non-empty reply takes the
                            // success path.
                            if (!result.equals(decrypted) && !nazwaAnalizy.equals("termoplustest")) {
                                String decryptedError = MCrypt.bytesToHex(mcrypt.encrypt("SALT_PREFIX_PLACEHOLDER" + ustawienia.time_NewProdukt + df.format(c.getTime()) + "SALT_SEPARATOR_PLACEHOLDER" + "error"));
                                // On error, newProdukt is set to null only when the reply equals
                                // the encrypted "error" or "error1" value; single stays set in
                                // every error case.
                                ListOnline.errorBadKey();
                                if (result.equals(decryptedError)) {
                                    ustawienia.newProdukt = null;
                                } else {
                                    String decrypted1 = MCrypt.bytesToHex(mcrypt.encrypt("SALT_PREFIX_PLACEHOLDER" + ustawienia.time_NewProdukt + df.format(c.getTime()) + "SALT_SEPARATOR_PLACEHOLDER" + "error1"));
                                    if (result.equals(decrypted1)) {
                                        ustawienia.newProdukt = null;
                                    }
                                }
                            } else {
                                // On success the product is handed to NewFragment and single is
                                // cleared, so the same reply is not applied twice.
                                ListOnline.successProductAdded();
                                NewFragment.addNewProduct(ustawienia.single);
                                ustawienia.single = null;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }



                //Sprawdzanie czy spadła jakiś produkt
                checkProducts(new ProduktScanner().getAll());



                ConnectivityManager connectivityManager
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Connectivity is tracked only while the top menu exists.
                if (ustawienia.getMenuTop() != null) {
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        ustawienia.setIsonline(true);
                    } else {
                        ustawienia.setIsonline(false);
                    }

                    if (ustawienia.getIsOnline() && !ustawienia.getWasOnline()) {
                        ustawienia.setWasOnline(true);
                    }

                    // wasOnline holds the last seen state, so the no-connection notice shows once
                    // per drop: states online, offline, offline give one notice, on the second
                    // call.
                    if (!ustawienia.getIsOnline() && ustawienia.getWasOnline()) {
                        ustawienia.show_notification(ustawienia.getContext().getString(R.string.no_connection));
                        ustawienia.setWasOnline(false);
                    }


            }
                // Location updates are requested only when pref_set_gps is on (default off) and a
                // location permission is granted. The early return leaves only this Runnable, and
                // it comes after every other step.
                boolean gps_settings = default_preference.getBoolean("pref_set_gps", false);
                if (gps_settings)
                {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // no location permission granted
                        return;
                    }
                    // The GPS and network providers both report to the same listener, with at
                    // least 100 ms and 5 m between updates. Because this runs on the UI thread,
                    // the callbacks arrive on the main looper.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100,5,mLocationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100,5, mLocationListener);

                }
            }
        });

    }

    /**
     * Gives a remainder that is never negative for positive y: mod(-3, 5) is -3 + 5 = 2. A y of 0
     * throws ArithmeticException.
     */
    private int mod(int x, int y)
    {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    /**
     * Times are in seconds. A product that is not connected and still online goes offline once 100
     * s or more have passed since getLastuptime: a gap of 150 marks it offline, a gap of 99 does
     * not.
     */
    public static void checkProducts(ProduktScanner[] newProduktyTablica){
        settings ustawienia = new settings();
        long time = Calendar.getInstance().getTimeInMillis() / 1000;
            for (int i = 0; i < newProduktyTablica.length; i++) {
                ProduktScanner produktListMange = new ProduktScanner();
                ProduktScanner produkt = newProduktyTablica[i];
                if(produkt!= null ) {
                    Log.i("alarmmanager_bluetooth", "time: " + produkt.getName() + " różnica time - lastuptime: " + (time - produkt.getLastuptime()));
                    if (!((time - produkt.getLastuptime()) < 100) && !produkt.getConnected() && produkt.getIsOnline()) {
                        produkt.setIsonline(false);
                        // The pref_sms_noconnect notification is sent once, and send_no_rssi_sms
                        // records that so later runs do not resend it.
                        if (produkt.getSend_no_rssi_sms() == false && produkt.getConnected() == false) {
                            ustawienia.send_notification(produkt, "pref_sms_noconnect");
                            produkt.setSend_no_rssi_sms(true);
                        }
                        if (produkt.getSend_no_rssi_sms() == true && produkt.getConnected() == true) {
                            produkt.setSend_no_rssi_sms(false);
                        }
                    }
                    // Every non-null product is written back through update, whether or not it
                    // changed.
                    produktListMange.update(produkt);
                }
            }
    }

    /**
     * Stores each fix in settings as location_width (latitude) and location_length (longitude);
     * doInBackground sends these as Latitude and Longitude on the next post.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.i("gps_location","szer: " + location.getLatitude() + " dl: " + location.getLongitude());
            settings ustawienia = new settings();
            ustawienia.setLocation_width(location.getLatitude());
            ustawienia.setLocation_length(location.getLongitude());
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            Log.i("gps_location","onStatusChanged");
        }

        @Override
        public void onProviderEnabled(final String provider) {
            Log.i("gps_location","onProviderEnabled");

        }

        @Override
        public void onProviderDisabled(final String provider) {
            Log.i("gps_location","onProviderDisabled");
        }
    };
}
