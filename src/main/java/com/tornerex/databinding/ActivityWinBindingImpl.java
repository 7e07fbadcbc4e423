/*
 * Fills the win layout's binding. The public constructor calls mapBindings once to collect the
 * nineteen id-carrying views, the private one casts slots 1 to 19 into the base class's fields,
 * and the root is tagged so the binding can be found from it. No variables or observed fields
 * exist, so the single dirty bit only records that one empty binding pass is owed.
 */
package com.tornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class ActivityWinBindingImpl extends ActivityWinBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the slot the private constructor reads it from; for example,
        // R.id.lotImage goes to slot 5, which is then cast to THImageView.
        sViewsWithIds.put(R.id.arc1, 1);
        sViewsWithIds.put(R.id.arc2, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.lotDiscount, 4);
        sViewsWithIds.put(R.id.lotImage, 5);
        sViewsWithIds.put(R.id.lotRetail, 6);
        sViewsWithIds.put(R.id.lotShipping, 7);
        sViewsWithIds.put(R.id.lotTitle, 8);
        sViewsWithIds.put(R.id.lotTotal, 9);
        sViewsWithIds.put(R.id.lotWinningBid, 10);
        sViewsWithIds.put(R.id.payButton, 11);
        sViewsWithIds.put(R.id.spark1, 12);
        sViewsWithIds.put(R.id.spark2, 13);
        sViewsWithIds.put(R.id.spark3, 14);
        sViewsWithIds.put(R.id.spark4, 15);
        sViewsWithIds.put(R.id.star1, 16);
        sViewsWithIds.put(R.id.star2, 17);
        sViewsWithIds.put(R.id.star3, 18);
        sViewsWithIds.put(R.id.star4, 19);
    }

    public ActivityWinBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots: the root at 0 (bound only through its id, if it has one) and each view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ActivityWinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 0 matches onFieldChange handling no fields. Slot 0 is never
        // read, so the root is reachable only through getRoot.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.tornerex.features.slots.widget.THImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            );
        setRootTag(root);
        // Marks the binding dirty right away and asks ViewDataBinding to schedule the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because the only state to track is "rebind everything". It
            // replaces the all-ones start value left by the field initializer.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // ViewDataBinding's pending-binding pass checks this first, so once executeBindings
            // has cleared the flag, later passes do nothing until invalidateAll runs again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variable exists, so every id is refused and the object is ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag under the lock makes hasPendingBindings return false until
            // invalidateAll sets the bit again; no view is written.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
