/*
 * Builds the popup's binding. mapBindings fills three slots from the inflated tree, and slots 1
 * and 2, holding the views with ids pointerDown and pointerUp, become the parent's two image
 * fields. The root is not kept in a field. There are no variables or observed fields, so a rebind
 * only clears the dirty flag set by invalidateAll.
 */
package com.tornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class PopupBidConfirmationBindingImpl extends PopupBidConfirmationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must match the indices cast in the private constructor. Swapping them here
        // would swap the two pointer fields with no error, since both are ImageView.
        sViewsWithIds.put(R.id.pointerDown, 1);
        sViewsWithIds.put(R.id.pointerUp, 2);
    }

    public PopupBidConfirmationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root at 0 (bound only through its id, if it has one) and each view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private PopupBidConfirmationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Both casts are to ImageView; a view of another class at either id throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // Attaches this binding to the root so it can be retrieved from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no layout variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flag under the lock; a rebind updates no view.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
