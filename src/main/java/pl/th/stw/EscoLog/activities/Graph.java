package pl.th.stw.EscoLog.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.settings;

public class Graph extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        settings settings1 = new settings();
        settings1.getSingle();

        // Each CSV row becomes one String[]. If opening or reading fails, the IOException is only
        // logged, any rows read before it stay in the list and the graph shows what there is.
        List<String[]> myEntries = new ArrayList<String[]>();
        try {
            File file = new File(settings1.getlast_history());
            BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file));
            CSVReader reader = new CSVReader(new InputStreamReader(buffer));
            String[] nextLine;

            while ((nextLine = reader.readNext()) != null) {
                myEntries.add(nextLine);
            }
            reader.close();
        } catch (IOException e) {
            Log.i("ShowDataByte", "Error:" + e.toString());
            e.printStackTrace();
        }

        // Logged only when there is a fifth row with four or more fields.
        if (myEntries.size() > 4 && myEntries.get(4).length > 3)
        Log.i("ShowDataByte", "Ustawienia:" + myEntries.get(4)[0] + myEntries.get(4)[1] + myEntries.get(4)[2] + myEntries.get(4)[3]);

        GraphView graph = (GraphView) findViewById(R.id.graph);
        DataPoint[] dp = new DataPoint[100];
        int n = 0;

        // Up to 100 rows. Point x is the row index 0..99 and y is the third field. Rows with three
        // or fewer fields give no point.
        for(int i=0; i<100 && i<myEntries.size(); i++){
            String dateString = myEntries.get(i)[0];
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            try {
                format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(myEntries.get(i).length > 3) {
                Double r = Double.valueOf(myEntries.get(i)[2]);

                dp[n++] = new DataPoint(i, r.doubleValue());
            }
        }

        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(Arrays.copyOf(dp, n));
        graph.addSeries(series);

        // Fixed window: y from -200 to 200, x from 0 to 200, so the 100 points fill only the left
        // half.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(-200);
        graph.getViewport().setMaxY(200);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(200);

        graph.getViewport().setScalable(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_graph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
