/*
 * Creates the auction-slot binding for an inflated slot view. A static table maps fifteen view ids
 * to slots 1 to 15, mapBindings fills a sixteen-slot array from the tree, and the private
 * constructor casts each slot to its parent field's type. The root is attached to the binding but
 * not kept as a field. Since the layout has no variables or observed fields, invalidateAll and
 * executeBindings only set and clear one dirty bit.
 */
package com.tornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class ViewAuctionSlotBindingImpl extends ViewAuctionSlotBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null because no included layouts need bindings of their own.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow the alphabetical order of the ids, matching the parent's parameter
        // order; for example, auctionBidButton gets 8 and is cast to Button at bindings[8].
        sViewsWithIds.put(R.id.activeLotAlert, 1);
        sViewsWithIds.put(R.id.activeLotBidCount, 2);
        sViewsWithIds.put(R.id.activeLotRatings, 3);
        sViewsWithIds.put(R.id.auctionActiveLotImage, 4);
        sViewsWithIds.put(R.id.auctionActiveLotOff, 5);
        sViewsWithIds.put(R.id.auctionActiveLotRetailPrice, 6);
        sViewsWithIds.put(R.id.auctionAuctioneerTimerIndicator, 7);
        sViewsWithIds.put(R.id.auctionBidButton, 8);
        sViewsWithIds.put(R.id.auctionOutbidOverlay, 9);
        sViewsWithIds.put(R.id.badgeText, 10);
        sViewsWithIds.put(R.id.buttonProgress, 11);
        sViewsWithIds.put(R.id.dealDropBadge, 12);
        sViewsWithIds.put(R.id.heartButton, 13);
        sViewsWithIds.put(R.id.highestBidder, 14);
        // 15 is the highest slot, so the array passed to mapBindings has 16 entries.
        sViewsWithIds.put(R.id.universalBadge, 15);
    }

    public ViewAuctionSlotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root at 0 (bound only through its id, if it has one) and each view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ViewAuctionSlotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast at slot 7 is only to View, so it cannot fail for any view. Slots 3 and 4
        // require the project's ProductRatingView and THImageView classes, and any mismatch throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.tornerex.features.slots.widget.ProductRatingView) bindings[3]
            , (com.tornerex.features.slots.widget.THImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            );
        // Stores this binding on the root, so later lookups from that view return it.
        setRootTag(root);
        // Replaces the all-ones field initializer with bit 0 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the single flag here, so any nonzero value means one pending rebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the scheduled executeBindings runs, and true again
            // after each invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields registered there is nothing to observe, so no change triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a rebind does; the views keep whatever the owning code set
            // on them.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
