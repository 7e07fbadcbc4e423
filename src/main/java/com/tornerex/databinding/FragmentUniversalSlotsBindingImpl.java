/*
 * Builds the slots screen binding from an already inflated view tree. A static table maps each
 * view id to a slot, mapBindings fills an array of eight slots, and the constructor casts slots 1
 * to 7 into the parent's fields. The layout declares no variables or observed fields, so the
 * dirty-flag methods only schedule and clear an empty rebind.
 */
package com.tornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class FragmentUniversalSlotsBindingImpl extends FragmentUniversalSlotsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Values are array slots, and each must stay below the size passed to mapBindings; adding
        // an id at slot 8 needs that size raised from 8 to 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bannerImage, 1);
        sViewsWithIds.put(R.id.bannerText, 2);
        sViewsWithIds.put(R.id.bottomBannerCard, 3);
        sViewsWithIds.put(R.id.closeButton, 4);
        sViewsWithIds.put(R.id.pinnedAuctionsList, 5);
        sViewsWithIds.put(R.id.reminderBannerContainer, 6);
        sViewsWithIds.put(R.id.slotsList, 7);
    }

    public FragmentUniversalSlotsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0 (bound only through its id, if it has one) and each view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentUniversalSlotsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot i holds the view whose id maps to i. A view of another class than the cast throws
        // ClassCastException, and an id missing from the layout leaves its slot null.
        super(bindingComponent, root, 0
            , (com.tornerex.features.slots.widget.THImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            );
        // Stores this binding on the root, so it can later be looked up from that view.
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones, replaces that value
        // with bit 0 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Called outside the lock, so scheduling never holds this object's monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; executeBindings resets the field to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no layout variables, so every id is reported as unused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Matches the 0 local fields passed up: nothing is observed, so there is nothing to react
        // to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the same lock as invalidateAll's write makes hasPendingBindings
            // return false once this runs; no view is touched.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
