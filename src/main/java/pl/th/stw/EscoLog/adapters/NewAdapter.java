/*
 * Binds a list of scanned products to RecyclerView rows from the product_new layout, showing each
 * product's name, address and signal level. onCreateViewHolder inflates a row and wraps it in
 * MyViewHolder, which looks up the views once, and onBindViewHolder then fills those cached views
 * for a position. The list is kept by reference, so getItemCount follows its current size and
 * changes need a notify call before they show.
 */
package pl.th.stw.EscoLog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.th.stw.EscoLog.R;
import pl.th.stw.EscoLog.model.ProduktScanner;

public class NewAdapter extends RecyclerView.Adapter<NewAdapter.MyViewHolder> {
    /**
     * Holds the row's views, found once when the row is created, so that binding does no repeated
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvMac;
        public ImageView tvRssi;
        public ProgressBar item_progress;
        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvMac = (TextView) view.findViewById(R.id.tvMac);
            tvRssi = (ImageView) view.findViewById(R.id.tvRssi);
            item_progress = (ProgressBar) view.findViewById(R.id.item_progress);
        }
    }

    private List<ProduktScanner> productList;

    public NewAdapter(List<ProduktScanner> productList) {
        this.productList = productList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ProduktScanner produkt = productList.get(position);
        holder.tvName.setText(produkt.getName());
        holder.tvMac.setText(produkt.getAddress());
        holder.tvRssi.setImageLevel(produkt.getRssi());
        // The progress bar is hidden on every bind, so a recycled row never keeps it visible.
        holder.item_progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
