/*
 * Plain RecyclerView holder for one card view, with no extra fields.
 */
package com.tornerex.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class CardViewHolder extends RecyclerView.ViewHolder {

    public CardViewHolder(View itemView) {
        super(itemView);
    }

}
