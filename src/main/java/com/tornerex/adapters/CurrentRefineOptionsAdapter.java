/*
 * Lists strings in a RecyclerView, each row with a text and a remove button. Pressing remove tells
 * the listener which string was removed, then deletes it from the list and redraws all rows.
 */
package com.tornerex.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornerex.R;

import java.util.List;

@Deprecated
public class CurrentRefineOptionsAdapter extends RecyclerView.Adapter<CurrentRefineOptionsAdapter.ViewHolder> {

    CurrentRefineOptionsAdapterListener listener;
    /**
     * The caller's list is used directly, so removals here change it too.
     */
    List<String> refineOptions;

    public CurrentRefineOptionsAdapter(List<String> options, CurrentRefineOptionsAdapterListener listener) {
        this.refineOptions = options;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_refine_option, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.text.setText(refineOptions.get(position));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before the removal so it still receives the string at
                // that position.
                listener.onOptionRemoved(refineOptions.get(position));
                refineOptions.remove(position);
                // Rebinding every row also refreshes the position captured by each row's click
                // listener after the list shrinks.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return refineOptions.size();
    }

    public interface CurrentRefineOptionsAdapterListener {

        /**
         * Receives the text of the removed option.
         */
        public void onOptionRemoved(String category);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageButton removeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.text = ((TextView) itemView.findViewById(R.id.current_refine_text));
            this.removeButton = (ImageButton) itemView.findViewById(R.id.current_refine_remove);
        }

    }

}
