/*
 * Opens the soft keyboard on the fragment's first name field with SHOW_FORCED;
 * MailingAddressFragment.onResume posts it to run 50 ms later.
 */
package com.tornerex.payflow;

import android.view.inputmethod.InputMethodManager;

class MailingAddressFragment$1 implements Runnable {
    final MailingAddressFragment fragment;

    MailingAddressFragment$1(MailingAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        // Open the keyboard on the first name field
        ((InputMethodManager) fragment.getActivity().getSystemService("input_method"))
                .showSoftInput(fragment.firstNameEditText, InputMethodManager.SHOW_FORCED);
    }
}
