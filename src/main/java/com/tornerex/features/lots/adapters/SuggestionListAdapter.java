/*
 * Shows a list of styled suggestion strings as rows and reports each tap to the listener as a row
 * position. Callers set the list with setSuggestions. Each bind writes the text and tags the row
 * view with its position. The row's click handler reads that tag back to call onSuggestionClick.
 */
package com.tornerex.features.lots.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;

import java.util.List;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ViewHolder> {

    public interface SuggestionListAdapterListener {
        void onSuggestionClick(int position);
    }

    private SuggestionListAdapterListener listener;
    /**
     * Held as given by setSuggestions, not copied, so later edits to the caller's list appear at
     * the next bind; setSuggestions sends no change notification.
     */
    private List<SpannableString> suggestions;

    public SuggestionListAdapter(SuggestionListAdapterListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.suggestion_item_title);
        }
    }

    @Override
    public void onBindViewHolder(SuggestionListAdapter.ViewHolder holder, int position) {
        bindSuggestionViewHolder(holder, position);
    }

    @Override
    public SuggestionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestionViewHolder(parent, viewType);
    }

    public ViewHolder createSuggestionViewHolder(ViewGroup parent, int viewType) {

        View suggestionsView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suggestion_item, parent, false);

        return new ViewHolder(suggestionsView);
    }

    public void bindSuggestionViewHolder(ViewHolder holder, final int position) {

        holder.titleView.setText(suggestions.get(position));

        // The tag carries the bound position, which the click handler reads back instead of the
        // captured parameter.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onItemClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    int position = (int)v.getTag();
                    listener.onSuggestionClick(position);
                }
            }

            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public void setSuggestions(List<SpannableString> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Returns the same list reference that the adapter binds from.
     */
    public final List<SpannableString> getSuggestions() {
        return suggestions;
    }
}
