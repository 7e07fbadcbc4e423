/*
 * Positions fall in two ranges: 0 to filterCount()-1 are applied filters, and the rest are facet
 * headers. getItemViewType, onBindViewHolder and both holders' click handlers all convert
 * positions with filterCount(). The setters swap the lists without notifying, so the RecyclerView
 * shows new data only after the caller triggers a notify call.
 */
package com.tornerex.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.search.Filter;

import java.util.List;

/**
 * The refine screen's list: the applied filters first, each with a remove button, then one row per
 * facet header. A tap on a header reports the facet's index, a tap on remove the filter's position.
 */
public class RefineListAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FILTER = 0;
    private static final int TYPE_HEADER = 1;

    private List<Filter> filters;
    private List<String> headerTexts;
    private final RefineListAdapterListener listener;

    public RefineListAdapterV2(List<Filter> filters, List<String> headerTexts, RefineListAdapterListener listener) {
        this.filters = filters;
        this.headerTexts = headerTexts;
        this.listener = listener;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setHeaderTexts(List<String> headerTexts) {
        this.headerTexts = headerTexts;
    }

    /**
     * A null list counts as zero rows, and getItemCount treats a null header list the same way.
     * For example, 2 filters and 3 headers give 5 rows.
     */
    private int filterCount() {
        return filters == null ? 0 : filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < filterCount() ? TYPE_FILTER : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return filterCount() + (headerTexts == null ? 0 : headerTexts.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FILTER) {
            return new FilterHolder(inflater.inflate(R.layout.current_refine_option, parent, false));
        }
        return new HeaderHolder(inflater.inflate(R.layout.refine_option, parent, false));
    }

    /**
     * The holder class, not the position, picks the branch. With 2 filters, position 3 binds
     * headerTexts.get(1).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterHolder) {
            Filter filter = filters.get(position);
            ((FilterHolder) holder).text.setText(filter.getFacetText() + ": " + filter.getValueText());
        } else {
            ((HeaderHolder) holder).title.setText(headerTexts.get(position - filterCount()));
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        final TextView text;

        FilterHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.current_refine_text);
            ImageButton removeButton = (ImageButton) itemView.findViewById(R.id.current_refine_remove);
            // A filter's index equals its adapter position because filters come first. During a
            // layout change getAdapterPosition may return RecyclerView.NO_POSITION (-1), which is
            // passed on as is.
            removeButton.setOnClickListener(v -> listener.onFilterSelected(getAdapterPosition()));
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.refine_detail_list_option_title);
            // filterCount() is read at tap time, so the index reflects the current filters. With 2
            // filters, a tap on position 4 reports facet 2.
            itemView.setOnClickListener(v -> listener.onFacetSelected(getAdapterPosition() - filterCount()));
        }
    }

    public interface RefineListAdapterListener {
        void onFacetSelected(int facetIndex);

        void onFilterSelected(int position);
    }
}
