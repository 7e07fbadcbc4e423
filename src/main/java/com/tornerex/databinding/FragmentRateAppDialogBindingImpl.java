/*
 * Builds the rate dialog's binding from an inflated root. mapBindings fills a 4-slot array with
 * the root and three buttons, the buttons go to the base class in reverse slot order, and the root
 * LinearLayout is kept with its tag cleared. Tagging the root and calling invalidateAll finish
 * construction. Later passes only clear the dirty flag, because the layout has no variables or
 * observed fields.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.tornerex.R;

public class FragmentRateAppDialogBindingImpl extends FragmentRateAppDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The positive button takes slot 1 and the negative slot 3, which is why the constructor's
        // casts run 3, 2, 1.
        sViewsWithIds.put(R.id.positive_button, 1);
        sViewsWithIds.put(R.id.neutral_button, 2);
        sViewsWithIds.put(R.id.negative_button, 3);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentRateAppDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentRateAppDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Requires a LinearLayout root in slot 0; its own tag is cleared after mapBindings has
        // read it.
        this.mboundView0.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Any variable id is answered with true, and nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
