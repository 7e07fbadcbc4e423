/*
 * Builds BasicAlertDialogFragment instances that show a title, a message and one positive button
 * labelled with R.string.ok, and that can be cancelled. Each one has dialog type 1000, which
 * BasicAlertDialogFragment treats as dismiss-only on cancel when no listener is set. Each can also
 * carry its own tag, which replaces the inherited tag when set.
 */
package com.tornerex.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import com.tornerex.R;

/**
 * Creates cancelable, dismiss-only alert dialogs with a single positive button.
 */
@Deprecated
public class BasicAlertDialogFragmentFactory {
    public static BasicAlertDialogFragment createAlert(String title, String message) {
        return createAlertWithTag(title, message, null);
    }

    public static BasicAlertDialogFragment createAlertWithTag(String title, String message,
                                                              String tag) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        return createAlertFromBundle(arguments, tag);
    }

    public static BasicAlertDialogFragment createAlertFromBundle(Bundle arguments, String tag) {
        // Writes into the caller's bundle, so any dialog_type, positive_button_id or cancelable
        // value already there is replaced. canceled_on_touch_outside is left alone, so it stays
        // false unless the caller put it in.
        arguments.putInt("dialog_type", 1000);
        arguments.putInt("positive_button_id", R.string.ok);
        arguments.putBoolean("cancelable", true);

        DefaultBasicAlertDialogFragment basicAlertDialogFragment =
                new DefaultBasicAlertDialogFragment();
        basicAlertDialogFragment.setDialogTag(tag);
        basicAlertDialogFragment.setArguments(arguments);
        return basicAlertDialogFragment;
    }

    public static class DefaultBasicAlertDialogFragment extends BasicAlertDialogFragment {
        private String dialogTag;

        public void setDialogTag(String tag) {
            dialogTag = tag;
        }

        @Override
        protected String getDialogTag() {
            // A null or empty tag, as passed by createAlert, falls back to the inherited tag used
            // by showDialog.
            if (TextUtils.isEmpty(dialogTag)) {
                return super.getDialogTag();
            }
            else {
                return dialogTag;
            }
        }
    }
}
