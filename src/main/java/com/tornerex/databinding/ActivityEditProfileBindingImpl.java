/*
 * Generated binding for the edit-profile layout, which holds only view references and no variables
 * or expressions. The constructor collects 22 view slots from the root and hands the twenty
 * id-mapped views to the superclass in its parameter order. It keeps the two containers without
 * ids, in slots 0 and 1, as private fields, then calls invalidateAll. executeBindings has nothing
 * to apply, so a rebind only resets the dirty flags to 0 and hasPendingBindings goes back to
 * false.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.tornerex.R;

public class ActivityEditProfileBindingImpl extends ActivityEditProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to one slot in the bindings array, and these numbers must match the casts
        // in the constructor; slots 0 and 1 are absent because the root RelativeLayout and an
        // inner LinearLayout have no id entry here.
        sViewsWithIds.put(R.id.profile_scrollview, 2);
        sViewsWithIds.put(R.id.profile_container, 3);
        sViewsWithIds.put(R.id.current_name, 4);
        sViewsWithIds.put(R.id.edit_name, 5);
        sViewsWithIds.put(R.id.current_email, 6);
        sViewsWithIds.put(R.id.edit_email_entry_1, 7);
        sViewsWithIds.put(R.id.edit_email_entry_2, 8);
        sViewsWithIds.put(R.id.emails_do_not_match_alert, 9);
        sViewsWithIds.put(R.id.current_country, 10);
        sViewsWithIds.put(R.id.country_edit_profile, 11);
        sViewsWithIds.put(R.id.timezone_layout, 12);
        sViewsWithIds.put(R.id.timezone_label_edit_profile, 13);
        sViewsWithIds.put(R.id.current_timezone, 14);
        sViewsWithIds.put(R.id.timezone_edit_profile, 15);
        sViewsWithIds.put(R.id.other_edit_options, 16);
        sViewsWithIds.put(R.id.reset_password, 17);
        sViewsWithIds.put(R.id.manage_addresses_btn, 18);
        sViewsWithIds.put(R.id.manage_cards_btn, 19);
        sViewsWithIds.put(R.id.edit_account_button, 20);
        sViewsWithIds.put(R.id.save_account_button, 21);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityEditProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is one more than the highest slot, 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityEditProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must follow the superclass constructor, not slot order. For example,
        // edit_name is slot 5, and bindings[5] is passed ninth as an EditText. A wrong index would
        // cast the wrong view and fail with ClassCastException, or, if the types matched, wire the
        // wrong field.
        super(bindingComponent, root, 0
            , (android.widget.Spinner) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[20]
            , (android.widget.EditText) bindings[7]
            , (android.widget.EditText) bindings[8]
            , (android.widget.EditText) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[19]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.Button) bindings[17]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[21]
            , (android.widget.Spinner) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            );
        // Slot 0 holds the root RelativeLayout; its plain tag is cleared, as is the tag of the
        // slot 1 LinearLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x1 is the only dirty bit; hasPendingBindings() stays true until
            // executeBindings() sets the flags to 0.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no cases and no change is ever reported.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the reset to 0 has an effect here, ending the pending state.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
