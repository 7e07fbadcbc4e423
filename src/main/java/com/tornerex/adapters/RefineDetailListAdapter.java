/*
 * Lists facet values in a RecyclerView as rows of title and count. A tap on a row reports that
 * row's position to the listener, which looks the value up itself.
 */
package com.tornerex.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.lots.FacetValue;

import java.util.List;

public class RefineDetailListAdapter extends RecyclerView.Adapter<RefineDetailListAdapter.ViewHolder> {

    RefineDetailListAdapterListener listener;
    /**
     * The caller's list is used as given; this adapter never changes it.
     */
    private List<FacetValue> values;

    public RefineDetailListAdapter(List<FacetValue> values, RefineDetailListAdapterListener listener) {
        this.values = values;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refine_option, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(values.get(position).getText());
        // For example, a count of 5 shows as "(5)".
        holder.count.setText("(" + values.get(position).getCount() + ")");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time rather than the value, so the listener
                // must index the same list.
                listener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public interface RefineDetailListAdapterListener {

        /**
         * Receives the bound position of the tapped row.
         */
        public void onItemSelected(int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView count;

        public ViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.refine_detail_list_option_title);
            this.count = (TextView) itemView.findViewById(R.id.refine_detail_list_option_count);
        }

    }
}
