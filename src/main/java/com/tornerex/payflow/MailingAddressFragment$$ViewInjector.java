/*
 * Binds the address form's widgets to MailingAddressFragment's package-private fields, and clears
 * them again. The fragment calls ButterKnife.inject in onViewCreated, so inject runs once the
 * layout exists and before the spinner controller is given the two spinners and the state field.
 * reset nulls the same nine fields that inject fills. Only the zip field also gets a listener,
 * which routes its editor actions back into the fragment.
 */
package com.tornerex.payflow;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MailingAddressFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornerex.payflow.MailingAddressFragment target, Object source) {
    target.firstNameEditText = (EditText) finder.a(source, 2131755493, "field 'mFirstNameEditText'");
    target.lastNameEditText = (EditText) finder.a(source, 2131755494, "field 'mLastNameEditText'");
    target.address1EditText = (EditText) finder.a(source, 2131755495, "field 'mAddress1EditText'");
    target.address2EditText = (EditText) finder.a(source, 2131755496, "field 'mAddress2EditText'");
    target.cityEditText = (EditText) finder.a(source, 2131755497, "field 'mCityEditText'");
    target.stateEditText = (EditText) finder.a(source, 2131755499, "field 'mStateEditText'");
    // Both a state spinner and a free-text state field are bound. submitForm reads the spinner for
    // Canada, Australia and the United States, and reads the text field for every other country.
    target.countrySpinner = (Spinner) finder.a(source, 2131755502, "field 'mCountrySpinner'");
    target.stateSpinner = (Spinner) finder.a(source, 2131755498, "field 'mStateSpinner'");
    View view;
    // The view is held in a local so that the same object can be stored as an EditText and also
    // wired as a TextView with the listener below.
    view = finder.a(source, 2131755501, "field 'mZipEditText' and method 'onEditorActionZipCode'");
    target.zipEditText = (EditText) view;
    ((TextView) view).setOnEditorActionListener(new MailingAddressFragment$$ViewInjector$1(target));
  }

  public static void reset(com.tornerex.payflow.MailingAddressFragment target) {
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.address1EditText = null;
    target.address2EditText = null;
    target.cityEditText = null;
    target.stateEditText = null;
    target.countrySpinner = null;
    target.stateSpinner = null;
    target.zipEditText = null;
  }
}
