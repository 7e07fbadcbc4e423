/*
 * Creates the dynamic dialog's binding by mapping the root's tree once into a 7-slot array,
 * casting slots 1 to 6 into the base fields and tagging the root with this binding. With no
 * variables or observed fields, the dirty flag only marks whether the next pass is owed:
 * invalidateAll sets it to 0x1, executeBindings resets it to 0 and hasPendingBindings reports it.
 */
package com.tornerex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tornerex.R;

public class FragmentDialogDynamicBindingImpl extends FragmentDialogDynamicBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot order here equals the base constructor's parameter order, so bindings[1] is the
        // icon and bindings[6] the title.
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.layoutButtons, 2);
        sViewsWithIds.put(R.id.layoutMain, 3);
        sViewsWithIds.put(R.id.message, 4);
        sViewsWithIds.put(R.id.progress, 5);
        sViewsWithIds.put(R.id.title, 6);
    }

    public FragmentDialogDynamicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0 (bound only through its id, if it has one) and each view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentDialogDynamicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root itself is not stored, so slot 0 is never read.
        super(bindingComponent, root, 0
            , (com.tornerex.features.slots.widget.THImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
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
        // Refuses every variable id, because the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is registered, as the field count of 0 passed
        // to the base class shows.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
