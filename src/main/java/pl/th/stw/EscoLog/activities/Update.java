/*
 * Screen that reports whether a newer app version exists and lets the user record it as the
 * current one. onCreate wires the two buttons and starts HttpAsyncTask, which reads the stored
 * version (first element of the "version" list) and, when a network is connected, passes it to
 * post to get the latest version string. onPostExecute compares that string to the stored version,
 * stores it on a settings object when it differs and shows a message. The download button writes
 * that new version back into the "version" list and clears the update flag.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.th.stw.EscoLog.ArrayHelper;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.model.settings;

public class Update extends ShareClass {

	TextView update_text;
	Button download, back;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		context=this;
		update_text = (TextView) findViewById(R.id.update_text);
		download = (Button) findViewById(R.id.btn_download);
		back = (Button) findViewById(R.id.btn_back_update);
		
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Returns to the screen named by getLast_place; "Main" starts nothing and any
				// unknown value falls back to ListOnline.
				switch(getLast_place()){				
					case "ListOnLine":
						startActivity(new Intent(getApplicationContext(), ListOnline.class));
						break;
					case "ManualScan":
						startActivity(new Intent(getApplicationContext(), ManualScan.class));
						break;		
					case "Device":
						startActivity(new Intent(getApplicationContext(), DeviceControlActivity.class));
						break;			
					case "Main":
						break;	
					default:
						startActivity(new Intent(getApplicationContext(), ListOnline.class));
						break;
				}
					
			}
		});
		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new version checked here is whatever the settings object reports; if it is
				// empty, the click does nothing.
				settings ustawienia = new settings();
				try {
					if (ustawienia.getNowa_wersja_app() != "") {
						ustawienia.setWersja_app(ustawienia.getNowa_wersja_app());
						ArrayHelper arrayHelper = new ArrayHelper(ustawienia.getContext());
						ArrayList<String> version = new ArrayList<String>();
						version.add(0, ustawienia.getNowa_wersja_app());
						// Saving the new version makes it the stored one, so the next check
						// compares against it and reports the app as current.
						arrayHelper.saveArray("version", version);
						setUpdate(false);
						Toast.makeText(ustawienia.getContext(), context.getString(R.string.collection), Toast.LENGTH_LONG).show();
					}
				} catch (Exception error) {
					// Any failure is only logged; no toast is shown and the stored version is left
					// as it was.
					Log.e("errorUpdate", error.getMessage());
				}

			}
		});
		new HttpAsyncTask().execute();
	}
	private class HttpAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			// Runs off the main thread; post may do network work, which must not block the UI.
			ArrayList<String> array = new ArrayHelper(
					getApplicationContext()).getArray("version");
			String version=array.get(0);
			Log.i("aktualizacja", version);
			// A blank stored version is sent as "1.0"; for example, "" leads to post("1.0").
			if(version.equals(""))version="1.0";


			if (netInfo != null && netInfo.isConnected()) {
				return post(version);

			} else {
				// "brak" marks the offline case; onPostExecute treats it like an empty result.
				return "brak";

			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.i("update_version", result);
			ArrayList<String> array = new ArrayHelper(
					getApplicationContext()).getArray("version");
			settings ustawienia = new settings();
			// The stored version is read again here, not reused from doInBackground, so a blank
			// value is compared as "" rather than "1.0".
			String versi=array.get(0);
			String message="";
			// With no usable result, the new version is cleared and update_text keeps its previous
			// text.
			if(result == null || result.equals("")|| result.equals("brak")) {
				ustawienia.setNowa_wersja_app("");
			}else{
				// For example, stored "2.1" and result "2.2" show new_update followed by " 2.2"
				// and record "2.2"; equal strings show is_update instead.
				if(!result.equals(versi)){
					message = getString(R.string.new_update) + " " + result;
					ustawienia.setNowa_wersja_app(result);
				}
				if(result.equals(versi)) {
					message = getString(R.string.is_update) + " " + result;
				}

				update_text.setText(message);
			}
		}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_update, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
