/*
 * Plots a day-by-day line chart of readings from the last history CSV file, and lets the user
 * share that file. onCreate reads every CSV row into list, takes the interval from row 0, and
 * collects the distinct dates in order. It then sets up the chart and plots the first date.
 * setData turns the rows of the selected day into chart entries and returns a map from entry index
 * to epoch milliseconds, which the x-axis formatter uses. The previous and next buttons move day
 * within 0..daycount and redraw.
 */
package pl.th.stw.EscoLog.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.th.stw.EscoLog.DemoBase;
import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;
import pl.th.stw.EscoLog.util.MyValueFormatter;

public class LineChartActivity extends DemoBase implements
        OnChartValueSelectedListener, SeekBar.OnSeekBarChangeListener {

	private LineChart mChart;
	private SeekBar mSeekBarX, mSeekBarY;
	private TextView tvX, tvY;
	public TextView datetime;
	private Button date_back;
	private Button date_next;
	/**
	 * Index 0 is a header row. From index 1, column 0 holds the date, column 1 the time and column
	 * 2 the row type.
	 */
	private List<String[]> list;
	/**
	 * day indexes listdate_arr. daycount is the last valid value of day.
	 */
	private int day = 0;
	private int daycount = 0;
	private int interval = 0;
	XAxis xl;
	/**
	 * Keyed by "date time". When two rows share a timestamp, the later row index wins.
	 */
	Map<String, Integer> listdate = new HashMap<String, Integer>();
	Map<Integer, String> listdate_int = new HashMap<Integer, String>();
	/**
	 * Distinct dates keyed 0, 1, 2 in order of first appearance. Rows dated A, A, B, A give {0:A,
	 * 1:B}.
	 */
	Map<Integer, String> listdate_arr = new HashMap<Integer, String>();

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final settings settingz = new settings();
		final ProduktScanner prd = settingz.getSingle();
		this.list = new ArrayList<String[]>();
		File file = null;
		BufferedInputStream buf = null;
		CSVReader reader = null;
		try {
			// On IOException, any rows already read stay in list and onCreate carries on with
			// them.
			file = new File(settingz.getlast_history());
			buf = new BufferedInputStream(new FileInputStream(file));
			reader = new CSVReader(new InputStreamReader(buf));
			String[] line;
			while ((line = reader.readNext()) != null) {
				this.list.add(line);
			}
			reader.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
		// r is the next free key in listdate_arr, so it equals the number of distinct dates found
		// so far.
		int r = 0;
		for (int i = 0; i < this.list.size(); i++) {
			if (i == 0) {
				// Row 0's second column must be an integer. Otherwise Integer.valueOf throws and
				// onCreate fails.
				this.interval = Integer.valueOf(this.list.get(0)[1]);
			} else {

				listdate.put(
						this.list.get(i)[0] + " " + this.list.get(i)[1], i);
				listdate_int.put(i, this.list.get(i)[0] + " "
						+ this.list.get(i)[1]);
				// containsValue scans the whole map, so a date already seen is skipped even when
				// its rows are not contiguous.
				if (!this.listdate_arr.containsValue(String
						.valueOf(this.list.get(i)[0]))) {
					listdate_arr.put(r, String
							.valueOf(this.list.get(i)[0]));
					r++;
				}
			}
		}

		// With three distinct dates daycount is 2. With no data rows it is -1, so the next button
		// never advances.
		this.daycount = (listdate_arr.size() - 1);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_linechart);

		datetime = (TextView) findViewById(R.id.datetime);
		// If there are no data rows, key 0 is absent and the text is set to null.
		datetime.setText(listdate_arr.get(0));
		Button date_back = (Button) findViewById(R.id.date_back);
		Button date_next = (Button) findViewById(R.id.date_next);



		// Must run before mChart is used below, since newChart assigns mChart.
		newChart();

		TextView tv_produkt_name = (TextView) findViewById(R.id.tv_produkt_name);
		TextView tv_alarm_start = (TextView) findViewById(R.id.tv_alarm_start);
		TextView tv_alarm_stop = (TextView) findViewById(R.id.tv_alarm_stop);

		tv_alarm_start.setTextColor(Color.RED);
		tv_alarm_stop.setTextColor(Color.GREEN);


		tv_produkt_name.setText(prd.getName());
		xl = mChart.getXAxis();
		xl.setGranularity(1f);

		YAxis leftAxis = mChart.getAxisLeft();
		// Both axes use a fixed -30..70 range. Readings outside it fall off the plotted area.
		leftAxis.setAxisMaximum(70f);
		leftAxis.setAxisMinimum(-30f);
		leftAxis.setGranularity(1f);
		leftAxis.setEnabled(true);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setAxisMaximum(70f);
		rightAxis.setAxisMinimum(-30f);
		rightAxis.setGranularity(1f);
		rightAxis.setEnabled(false);



		Map<Integer, Long> listaa = null;
		// Plots only when there is a header plus at least four data rows. Otherwise the formatter
		// gets a null map here, while the button handlers pass an empty map instead.
		if (this.list.size() > 4) {
			listaa = setData(xl);
		}
		MyValueFormatter formatter = new MyValueFormatter(listaa);
		xl.setValueFormatter(formatter);
		Legend l = mChart.getLegend();
		l.setEnabled(false);
		l.setForm(Legend.LegendForm.LINE);
		

		mChart.invalidate();

		Button wyslij = (Button) findViewById(R.id.send);
		wyslij.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
		        // Sharing goes ahead only when an active network reports connected. Otherwise a
		        // toast is shown and nothing is sent.
		        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        @SuppressWarnings("deprecation")
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		        if (netInfo == null || !netInfo.isConnected() ) {
			           Toast toast = Toast.makeText(getBaseContext(),"Brak połączenia internetowego", Toast.LENGTH_LONG);
				        toast.show();
		        }		        
		        
		        else
		        {		        
				settings settingz = new settings();
				ProduktScanner prd = settingz.getSingle();
				Context context = settingz.getContext();
				long time = System.currentTimeMillis();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				File file = new File(settingz.getlast_history());

				String subject = context.getString(R.string.email_title) + " "
						+ file.getName();
				String body = context
						.getString(R.string.exporter_email_device_list_body);

				// The chosen app reads the private file through this content URI and the grant.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { null });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, body);				

				// The chooser lets the user pick the app that receives the file, subject and body.
				context.startActivity(Intent.createChooser(
						intent,
						context.getString(R.string.exporter_email_device_list_picker_text)));
		        }
			}

		});

		Button backtoproduct = (Button) findViewById(R.id.backtoproduct);
		backtoproduct.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();

			}

		});
		
		
		date_next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Reapplies the chart settings on every click, even when day is already at the
				// last date and nothing changes.
				newChart();
				// Keeps day within 0..daycount. Past the end the click only re-runs newChart.
				if (day + 1 <= daycount) {
					day = day + 1;

					datetime.setText(listdate_arr.get(day));
					xl = mChart.getXAxis();
					xl.setAvoidFirstLastClipping(true);
					Map<Integer, Long> listaa = new HashMap<Integer, Long>();
					if (list.size() > 4) {
						listaa = setData(xl);
					}
					MyValueFormatter formatter = new MyValueFormatter(listaa);
					xl.setValueFormatter(formatter);
					mChart.invalidate();
				}

			}

		});

		date_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				newChart();
				// Stops at day 0, mirroring the upper bound of the next button.
				if (day - 1 >= 0) {
					day = day - 1;

					datetime.setText(listdate_arr.get(day));
					xl = mChart.getXAxis();
					xl.setAvoidFirstLastClipping(true);
					Map<Integer, Long> listaa = new HashMap<Integer, Long>();
					if (list.size() > 4) {
						listaa = setData(xl);
					}
					MyValueFormatter formatter = new MyValueFormatter(listaa);
					xl.setValueFormatter(formatter);
					mChart.invalidate();
				}

			}

		});


		
	}

	public void newChart() {
		// Looks up the same chart view each time and reapplies touch, drag and zoom settings. It
		// does not clear existing data.
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setDrawGridBackground(false);
		mChart.setDescription(null);

		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);
	}

	/**
	 * Rebuilds the chart data for the date at listdate_arr[day]. The caller must invalidate the
	 * chart afterwards to redraw it.
	 */
	private Map<Integer, Long> setData(XAxis xl) {
		settings settingz = new settings();
		ProduktScanner prd = settingz.getSingle();
		String dete = this.listdate_arr.get(day);

		List<String> validxALabels = new ArrayList<String>();
		
		ArrayList<Entry> values = new ArrayList<Entry>();
		Map<Integer, Long> date_id = new HashMap<Integer, Long>();
		int newdata_i = 0;
		// Matches the "date time" strings built below. If parsing fails, d keeps the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Clears the previous day's limit lines so that they don't pile up across navigation.
		xl.removeAllLimitLines();
		for (int i = 1; i < this.list.size(); i++) {
			// Only rows whose date column equals the selected date are plotted. Row 0 is skipped
			// because the loop starts at 1.
			if (dete.equals(this.list.get(i)[0])) {
				int typ = Integer.valueOf(this.list.get(i)[2]);
				Boolean newdata = false;
				String newdatetime = null;

				float value = 0;
				// For a type 6 row, a vertical line goes at x = newdata_i, the index this row's
				// entry is about to take. Column 3 colours it red for 1 and green for 0; any other
				// value keeps the library's default colour. The value comes from column 4 with a
				// decimal comma accepted, so "21,5" becomes 21.5.
				if (typ == 6) {
					LimitLine ll1 = new LimitLine(newdata_i, "");
					ll1.setLineWidth(1f);
					xl.addLimitLine(ll1);

					if (Integer.valueOf(this.list.get(i)[3]) == 1) {
						ll1.setLineColor(Color.RED);
					}
					if (Integer.valueOf(this.list.get(i)[3]) == 0) {
						ll1.setLineColor(Color.GREEN);
					}

					newdata = true;
					newdatetime = this.list.get(i)[0] + " "
							+ this.list.get(i)[1];
					value = Float.valueOf(String.valueOf(this.list
							.get(i)[4]).replace(',', '.'));
				}

				// For a type 1 row, the value is column 3 parsed as is, with no comma replacement.
				// Rows of any other type are ignored.
				if (typ == 1) {
					newdata = true;
					newdatetime = this.list.get(i)[0] + " "
							+ this.list.get(i)[1];
					value = Float.valueOf(this.list.get(i)[3]);

				}

				if (newdata == true) {
					Log.i("cc_newdata", "newdata=" + newdatetime);
					Date d = new Date();
					try {
						d = sdf.parse(newdatetime);
					} catch (ParseException e) {

						e.printStackTrace();
					}

					// X values are consecutive indices, not times. Three matching rows get x = 0,
					// 1, 2, and date_id maps each index back to its timestamp for the formatter.
					values.add(new Entry(newdata_i, value));
					date_id.put(newdata_i, d.getTime());
					newdata_i = newdata_i + 1;

				}

			}
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(values, "Wykres dla: " + prd.getName());
		set1.setLineWidth(1.5f);
		set1.setCircleRadius(4f);

		LineData data = new LineData(set1);
		
		// Replaces any earlier dataset on the chart.
		mChart.setData(data);
		return date_id;

	}

	/**
	 * The chart and seek bar callbacks below do nothing. They exist only to satisfy the
	 * implemented listener interfaces.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
