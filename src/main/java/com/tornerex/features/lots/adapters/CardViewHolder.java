/*
 * A plain holder that only wraps an inflated card view; LotCardAdapter does the binding.
 */
package com.tornerex.features.lots.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class CardViewHolder extends RecyclerView.ViewHolder {
    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
