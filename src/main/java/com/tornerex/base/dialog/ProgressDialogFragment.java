/*
 * Shows a platform ProgressDialog with the inherited title and message and no buttons. The Builder
 * records whether the dialog may be cancelled and stores that in the arguments. onCreate reads it
 * back into a field, and onCreateView applies it with setCancelable. Button setters on the Builder
 * throw. Showing goes through createAndShow, which creates the fragment from buildArguments and
 * shows it under the given tag.
 */
package com.tornerex.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.utils.DialogUtils;

public class ProgressDialogFragment extends AlertDialogFragment {
    public static final String TAG = ProgressDialogFragment.class.getName();

    /**
     * Because TAG is the class name, this key is
     * com.tornerex.base.dialog.ProgressDialogFragment.arg.cancelable.
     */
    private static final String ARG_PROGRESS_CANCELABLE = TAG + ".arg.cancelable";

    private boolean progressCancelable;

    private static ProgressDialogFragment newProgressInstance(Bundle args) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key means not cancelable. The Builder always writes this key and defaults it
        // to true, so dialogs built with it are cancelable unless setProgressCancelable(false) is called.
        progressCancelable = getArguments().getBoolean(ARG_PROGRESS_CANCELABLE, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Null or empty text is skipped, so a dialog built without a title shows none.
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        // Touches outside never cancel the dialog, even when progressCancelable is true; that flag
        // only reaches setCancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Applied each time the view is created, so a fragment rebuilt from its arguments gets the
        // same flag back.
        setCancelable(progressCancelable);
        return view;
    }

    public static final ProgressDialogFragment.Builder withMessageResId(@StringRes int resId) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder();
        builder.setMessageResId(resId);
        return builder;
    }

    public static final ProgressDialogFragment.Builder builder() {
        return new ProgressDialogFragment.Builder();
    }

    public static class Builder extends AlertDialogFragment.Builder {
        private boolean progressCancelable = true;
        /**
         * Private, so builders come only from withMessageResId or builder().
         */
        private Builder() {
            super();
        }

        public ProgressDialogFragment.Builder setProgressCancelable(boolean progressCancelable) {
            this.progressCancelable = progressCancelable;
            return this;
        }

        // A progress dialog has no buttons.
        @Override
        public AlertDialogFragment.Builder setPositiveText(String text) {
            // NoSuchMethodError is an Error, not an Exception, so a catch of Exception around any
            // of these six setters will not stop it.
            throw new NoSuchMethodError();
        }
        @Override
        public AlertDialogFragment.Builder setPositiveTextResId(@StringRes int resId) {
            throw new NoSuchMethodError();
        }
        @Override
        public AlertDialogFragment.Builder setNeutralText(String text) {
            throw new NoSuchMethodError();
        }
        @Override
        public AlertDialogFragment.Builder setNeutralTextResId(@StringRes int resId) {
            throw new NoSuchMethodError();
        }
        @Override
        public AlertDialogFragment.Builder setNegativeText(String text) {
            throw new NoSuchMethodError();
        }
        @Override
        public AlertDialogFragment.Builder setNegativeTextResId(@StringRes int resId) {
            throw new NoSuchMethodError();
        }

        @Override
        public Bundle buildArguments() {
            Bundle args = super.buildArguments();
            args.putBoolean(ARG_PROGRESS_CANCELABLE, progressCancelable);
            return args;
        }

        public ProgressDialogFragment createAndShow(FragmentManager fragmentManager, String tag) {
            // Returns null instead of throwing when there is no usable manager, so callers must
            // check the result.
            if (fragmentManager == null || fragmentManager.isDestroyed()) {
                return null;
            }
            ProgressDialogFragment f = ProgressDialogFragment.newProgressInstance(buildArguments());
            DialogUtils.dismissDialog(fragmentManager, tag);
            f.show(fragmentManager, tag);
            return f;
        }

        @Override
        public AlertDialogFragment show(FragmentManager fragmentManager, String tag) {
            // Sends the inherited show call here, so the fragment shown is a
            // ProgressDialogFragment with the cancelable flag in its arguments.
            return createAndShow(fragmentManager, tag);
        }
    }
}
