/*
 * Shows the products returned by Sensor.findOffline in a list that reloads every two seconds and
 * keeps the second tab's badge (index 1) at the list size. Tapping a row stores that product
 * through settings.setSingle and opens DeviceControlActivity. The reload loop starts in
 * onCreateView and runs on the fragment's handler until onDestroyView clears it.
 */
package pl.th.stw.EscoLog.Fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.activities.DeviceControlActivity;
import pl.th.stw.EscoLog.activities.ListOnline;
import pl.th.stw.EscoLog.adapters.OfflineAdapter;
import pl.th.stw.EscoLog.model.ProduktScanner;
import pl.th.stw.EscoLog.model.Sensor;
import pl.th.stw.EscoLog.model.settings;

public class OfflineFragment extends Fragment {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list, so each reload clears and refills it and then notifies the
     * adapter.
     */
    private List<ProduktScanner> productList = new ArrayList<>();
    private ProgressBar online_load;
    private final Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        // The list stops refreshing with its view; onCreateView starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Marked as requiring API level M or newer.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_offline, container, false);

        online_load = myView.findViewById(R.id.online_load);
        mRecyclerView = (RecyclerView) myView.findViewById(R.id.my_recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ListOnline.context, DividerItemDecoration.VERTICAL));
        mAdapter = new OfflineAdapter(productList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListOnline.context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(ListOnline.context, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Touches not mapped to a row are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    final ProduktScanner Produkt = productList.get(position);

                    settings settings = new settings();
                    // The chosen product is passed through settings, not Intent extras; the intent
                    // carries only the target class.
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
     * Replaces the list contents with the current offline products and shows the loading indicator
     * instead of the list when there are none. It then sets or clears the badge and posts itself
     * again after 2000 ms, so each outside call starts one more reload chain.
     */
    public void prepareProduct() {
        Sensor sensor = new Sensor();
        ProduktScanner[] is  = sensor.findOffline();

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

        Log.i("recycler_offline:", "is="+is.length);
        Log.i("recycler_offline:", "mAdapter="+mAdapter.getItemCount());

        // Null badge text clears the badge when the list is empty.
        if(mAdapter.getItemCount() >0) {
            ListOnline.tabLayout.setBadgeText(1, String.valueOf(mAdapter.getItemCount()));
        }else{
            ListOnline.tabLayout.setBadgeText(1, null);

        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareProduct();
            }
        }, 2000);

    }
}
