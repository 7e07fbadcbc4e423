/*
 * Builds the lot-details binding from an inflated view tree. The static table gives each of
 * nineteen view ids a slot from 1 to 19, mapBindings fills a twenty-slot array, and the private
 * constructor hands slots 1 to 19 to the parent and keeps slot 0 as the root LinearLayout. The
 * layout has no variables and no observed fields, so invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear a single dirty bit.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class LotDetailsBindingImpl extends LotDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included sub-layout carries a binding of its own, so mapBindings gets null here.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers follow the alphabetical id order; for example, lot_details_layout_four gets
        // 4, ahead of lot_details_layout_one at 5. Each number must match the index cast in the
        // private constructor.
        sViewsWithIds.put(R.id.buy_now_button, 1);
        sViewsWithIds.put(R.id.deal_claimed_text, 2);
        sViewsWithIds.put(R.id.deal_ends_text, 3);
        sViewsWithIds.put(R.id.lot_details_layout_four, 4);
        sViewsWithIds.put(R.id.lot_details_layout_one, 5);
        sViewsWithIds.put(R.id.lot_details_layout_three, 6);
        sViewsWithIds.put(R.id.lot_details_layout_two, 7);
        sViewsWithIds.put(R.id.lot_details_text_five, 8);
        sViewsWithIds.put(R.id.lot_details_text_four, 9);
        sViewsWithIds.put(R.id.lot_details_text_one, 10);
        sViewsWithIds.put(R.id.lot_details_text_seven, 11);
        sViewsWithIds.put(R.id.lot_details_text_six, 12);
        sViewsWithIds.put(R.id.lot_details_text_three, 13);
        sViewsWithIds.put(R.id.lot_details_text_two, 14);
        sViewsWithIds.put(R.id.progress_bar, 15);
        sViewsWithIds.put(R.id.reminder_button, 16);
        sViewsWithIds.put(R.id.reminder_count_label, 17);
        sViewsWithIds.put(R.id.starting_bid_gavel_icon, 18);
        // The highest slot is 19, which is why mapBindings is asked for 20 entries.
        sViewsWithIds.put(R.id.starting_bid_text, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LotDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the root at slot 0 plus nineteen ids; an id given slot 20 without raising this
        // size would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private LotDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the layout's view class at that id. For example, slot 15 must hold
        // a ProgressBar or a subclass, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ProgressBar) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[19]
            );
        // The root sits in slot 0 and must be a LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag before setRootTag attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Sets bit 0, the only flag, and asks ViewDataBinding to schedule executeBindings.
     */
    @Override
    public void invalidateAll() {
        // Writes under the same lock that hasPendingBindings and executeBindings use, so none of
        // them sees a half-written long.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means an invalidateAll has not yet been followed by executeBindings; right
            // after construction this is bit 0, so the result is true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as set, though nothing is stored and no view changes.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty because the constructor registers 0 local fields, so no field id can arrive here.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen together under the lock. Nothing is bound after the
            // reset, so a rebind only clears the flag.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
