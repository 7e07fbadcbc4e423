/*
 * Collects an alert's texts into a Bundle under AlertDialogFragment's argument keys, then creates
 * and shows the dialog from it. Each setter stores one value and returns the builder for chaining;
 * the int and String overloads named after buttons are aliases of the BtnText setters. A text can
 * be given as a string or a resource id, and the fragment's onCreate prefers a nonzero resource id
 * over the string for the same slot.
 */
package com.tornerex.fragments.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.tornerex.utils.DialogUtils;

/**
 * Builds the arguments of an {@link AlertDialogFragment} and shows it.
 */
public class AlertDialogFragment$Builder {

    /**
     * Stays mutable until buildArguments copies it; calling a setter again overwrites that key.
     */
    private final Bundle args = new Bundle();

    public AlertDialogFragment$Builder() {
    }

    public AlertDialogFragment$Builder(String title, String message) {
        setTitle(title);
        setMessage(message);
    }

    public AlertDialogFragment$Builder setTitle(String title) {
        args.putString(AlertDialogFragment.titleArg, title);
        return this;
    }

    /**
     * A resource id here wins over a title string, since the fragment reads the id first; an id of
     * 0 counts as unset and the string is used.
     */
    public AlertDialogFragment$Builder setTitle(int resId) {
        return setTitleResId(resId);
    }

    public AlertDialogFragment$Builder setTitleResId(int resId) {
        args.putInt(AlertDialogFragment.titleResIdArg, resId);
        return this;
    }

    public AlertDialogFragment$Builder setMessage(String message) {
        args.putString(AlertDialogFragment.messageArg, message);
        return this;
    }

    public AlertDialogFragment$Builder setMessageResId(int resId) {
        args.putInt(AlertDialogFragment.messageResIdArg, resId);
        return this;
    }

    public AlertDialogFragment$Builder setPositiveBtnText(String text) {
        args.putString(AlertDialogFragment.positiveArg, text);
        return this;
    }

    public AlertDialogFragment$Builder setPositiveBtnTextResId(int resId) {
        args.putInt(AlertDialogFragment.positiveResIdArg, resId);
        return this;
    }

    public AlertDialogFragment$Builder setNegativeBtnText(String text) {
        args.putString(AlertDialogFragment.negativeArg, text);
        return this;
    }

    public AlertDialogFragment$Builder setNegativeBtnTextResId(int resId) {
        args.putInt(AlertDialogFragment.negativeResIdArg, resId);
        return this;
    }

    public AlertDialogFragment$Builder setNeutralBtnTextResId(int resId) {
        args.putInt(AlertDialogFragment.neutralResIdArg, resId);
        return this;
    }

    public AlertDialogFragment$Builder setPositiveButton(int resId) {
        return setPositiveBtnTextResId(resId);
    }

    public AlertDialogFragment$Builder setPositiveButton(String text) {
        return setPositiveBtnText(text);
    }

    public AlertDialogFragment$Builder setNegativeButton(int resId) {
        return setNegativeBtnTextResId(resId);
    }

    public AlertDialogFragment$Builder setNeutralButton(int resId) {
        return setNeutralBtnTextResId(resId);
    }

    /**
     * Returns a copy, so setter calls made on this builder afterwards do not change a dialog
     * already created from it.
     */
    public Bundle buildArguments() {
        return new Bundle(args);
    }

    /**
     * Returns null with nothing shown when fm is null or its state is saved. Any dialog under the
     * same tag is dismissed first.
     */
    public AlertDialogFragment show(FragmentManager fm, String tag) {
        // DialogFragment.show commits a fragment transaction, which would throw once the manager's
        // state is saved, so the call is refused instead.
        if (fm == null || fm.isStateSaved()) {
            return null;
        }
        // Arguments are built before the old dialog under this tag is dismissed, and the new one
        // is shown under the same tag.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(buildArguments());
        DialogUtils.dismissDialog(fm, tag);
        dialog.show(fm, tag);
        return dialog;
    }
}
