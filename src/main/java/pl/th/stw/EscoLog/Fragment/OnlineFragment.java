/*
 * Lists products that are currently online, reloading every two seconds. Each reload also checks
 * that the background job is running and on schedule, restarting it through StartJob.startFirst
 * otherwise. Tapping a row hands the product to settings and opens DeviceControlActivity. The
 * badge on the first tab (index 0) tracks the list size, and the reload loop lives on the
 * fragment's handler from onCreateView until onDestroyView.
 */
package pl.th.stw.EscoLog.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.Repository.StartJob;
import pl.th.stw.EscoLog.ShareClass;
import pl.th.stw.EscoLog.activities.DeviceControlActivity;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.adapters.OnlineAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.settings;

public class OnlineFragment extends Fragment {
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Shared by reference with the adapter, so it is refreshed in place.
     */
    private List<ProduktScanner> productList = new ArrayList<>();
    private ProgressBar online_load;
    private final Handler handler = new Handler();
    public OnlineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        // The list stops refreshing with its view; onCreateView starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_online, container, false);

        online_load = myView.findViewById(R.id.online_load);

        mRecyclerView = (RecyclerView) myView.findViewById(R.id.my_recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ListOnline.context, DividerItemDecoration.VERTICAL));
        mAdapter = new OnlineAdapter(productList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListOnline.context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(ListOnline.context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Rows with no resolved position are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    final ProduktScanner Produkt = productList.get(position);

                    settings settings = new settings();
                    // The product goes through settings rather than Intent extras; the intent
                    // names only the activity class.
                    settings.setSingle(Produkt);
                    Intent goDeviceControlActivity = new Intent();
                    goDeviceControlActivity.setClass(ListOnline.context, DeviceControlActivity.class);
                    startActivity(goDeviceControlActivity);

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
     * Called from onCreateView and then by its own posted runnable every 2000 ms; each pass checks
     * the job first and then rebuilds the list.
     */
    public void prepareProduct() {

        boolean isjob = StartJob.isJobServiceOn(ListOnline.context,StartJob.JOB_ID);
        Log.i("BackgroundServiceStart", "isjob=" + isjob);

        // Current time in whole seconds. With next_time at 1000, a time of 1070 is exactly 70 over
        // and leaves a running job alone, while 1071 exceeds the margin and calls startFirst; a
        // job that is not running is restarted regardless of time.
        long time=  Calendar.getInstance().getTimeInMillis()/1000L;
        settings settings = new settings();

        // restart the background job when it is not running or its schedule is overdue
        if(isjob && (time-settings.getNext_time()<=70)) {

        } else {

            StartJob.startFirst(ListOnline.context,true);
        }


        ProduktScanner ProduktScanner = new ProduktScanner();
        ProduktScanner[] is  = ProduktScanner.getAllOnline();
        ShareClass.screenOn();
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

        // The badge shows the count, or is cleared with null when the list is empty.
        if(mAdapter.getItemCount() >0) {
            ListOnline.tabLayout.setBadgeText(0, String.valueOf(mAdapter.getItemCount()));
        }else{
            ListOnline.tabLayout.setBadgeText(0, null);

        }

        // Reposted on every pass, so both the list reload and the job check recur until
        // onDestroyView removes pending callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareProduct();
            }
        }, 2000);

    }



}
