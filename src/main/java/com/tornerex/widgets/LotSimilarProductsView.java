/*
 * Variant of the related-products strip in which bindLot does nothing, so no lot or source tag is
 * recorded. It adds scrolling to a position, and a show method that reveals the list and hides the
 * spinner whatever the item count.
 */
package com.tornerex.widgets;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tornerex.models.Lot;

public class LotSimilarProductsView extends LotRelatedProductsView {

    public LotSimilarProductsView(final Context context) {
        super(context);
    }

    public LotSimilarProductsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LotSimilarProductsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindLot(final Lot lot, final String source) {
        // Do Nothing
    }

    public void scrollToPosition(final int position) {
        // Zero and negative positions are skipped. Any other position is scrolled to with offset
        // 0, putting that item at the list's start, and only when the layout manager is a
        // LinearLayoutManager.
        if (position > 0) {
            RecyclerView.LayoutManager layoutManager = mLotList.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mLotList.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }
}
