/*
 * Shows products in RecyclerView rows from the product_offline layout with only their name and
 * address, and no readings. The holder caches both text views when a row is inflated, and each
 * bind overwrites both, so a recycled row never keeps another product's text. The list is held by
 * reference, and its size is read on each getItemCount call.
 */
package pl.th.stw.EscoLog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.MyViewHolder> {


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvMac;
        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvMac = (TextView) view.findViewById(R.id.tvMac);
        }
    }


    private List<ProduktScanner> productList;

    public OfflineAdapter(List<ProduktScanner> productList) {
        this.productList = productList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_offline, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must lie within the list's current size, otherwise get throws.
        ProduktScanner produkt = productList.get(position);
        holder.tvName.setText(produkt.getName());
        holder.tvMac.setText(produkt.getAddress());

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
