/*
 * Shows a row of image thumbnails built from an array of image URLs and tracks one selected
 * position. Its alpha layer covers every thumbnail except the selected one. Tapping a thumbnail
 * tells the listener its position and makes it the selected one. All rows are then rebound so the
 * layer moves.
 */
package com.tornerex.features.lots.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.R;
import com.tornerex.features.slots.widget.THImageView;
import com.tornerex.utils.ImageUtils;

public class ThumbnailListAdapter extends RecyclerView.Adapter<ThumbnailListAdapter.ViewHolder> {

    public interface ThumbnailListAdapterListener {
        void onItemClick(int position);
    }

    private Context context;
    private ThumbnailListAdapterListener listener;

    private String[] imageUrls;
    /**
     * Index into imageUrls of the uncovered thumbnail; set by the constructor, then by each tap.
     */
    private int selectedPosition;

    public ThumbnailListAdapter(Context context, String[] imageUrls, int selectedPosition, ThumbnailListAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.imageUrls = imageUrls;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public THImageView thumbnail;
        public View alphaLayer;

        public ViewHolder(View itemView) {
            super(itemView);

            alphaLayer = itemView.findViewById(R.id.alpha_layer);
            thumbnail = (THImageView)itemView.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public void onBindViewHolder(ThumbnailListAdapter.ViewHolder holder, int position) {
        bindThumbnailViewHolder(holder, position);
    }

    @Override
    public ThumbnailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailViewHolder(parent, viewType);
    }

    public ViewHolder createThumbnailViewHolder(ViewGroup parent, int viewType) {

        View thumbnailView = LayoutInflater.from(context).inflate(R.layout.row_thumbnail_item, parent, false);

        return new ViewHolder(thumbnailView);
    }

    public void bindThumbnailViewHolder(ViewHolder holder, int position) {

        // Only the selected row hides its alpha layer; every other row shows it.
        holder.alphaLayer.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        holder.thumbnail.setImageUrl(ImageUtils.getImageUrl(imageUrls[position]));
        // The tag holds the position for onThumbnailClick to read back.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnClickListener(this::onThumbnailClick);
    }

    private void onThumbnailClick(View v) {

        // An untagged view is treated as position 0.
        int position = v.getTag() == null ? 0 : (int)v.getTag();
        // The listener is called before selectedPosition changes, so during that call the old
        // selection is still stored.
        listener.onItemClick(position);

        selectedPosition = position;

        // Rebinds every row. For example, with 2 selected and 4 tapped, row 2 gets its layer back
        // and row 4 loses it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageUrls.length;
    }
}
