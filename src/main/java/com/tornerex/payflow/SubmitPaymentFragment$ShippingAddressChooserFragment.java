/*
 * Shows a single-choice dialog of shipping addresses, with the activity's current shipping address
 * checked. The addresses travel in the fragment arguments and are read back in onCreate.
 * onCreateDialog turns them into formatted entries, and the list and both buttons report to one
 * DialogInterface.OnClickListener. The host must be a PaymentFlowActivity, whose input details
 * supply the current selection.
 */
package com.tornerex.payflow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;

import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.payflow.model.MailingAddress;

import java.util.ArrayList;

/**
 * A dialog with the list of mailing addresses to choose from.
 * The listener must be set with setAddressClickListener() before showing it.
 */
public class SubmitPaymentFragment$ShippingAddressChooserFragment extends AlertDialogFragment
{
public static final String TAG = SubmitPaymentFragment$ShippingAddressChooserFragment.class.getName();
private static final String ARG_SHIPPING_ADDRESSES = TAG + ".arg.shipping_addresses";
private ArrayList<MailingAddress> addresses;
private PaymentFlowActivity paymentFlowActivity;
private DialogInterface.OnClickListener addressClickListener;

/**
 * Stores the address list in the arguments so it is available again after recreation; callers
 * chain setAddressClickListener on the result.
 */
public static SubmitPaymentFragment$ShippingAddressChooserFragment newInstance(ArrayList<MailingAddress> addresses, boolean androidPayDefault)
{
SubmitPaymentFragment$ShippingAddressChooserFragment fragment = new SubmitPaymentFragment$ShippingAddressChooserFragment();
Bundle args = new Bundle();
args.putParcelableArrayList(ARG_SHIPPING_ADDRESSES, addresses);
fragment.setArguments(args);
return fragment;
}

@Override
public void onAttach(Context context)
{
super.onAttach(context);
// Any other host throws here, so onCreateDialog can rely on paymentFlowActivity while the fragment
// is attached.
if ((context instanceof PaymentFlowActivity))
{
this.paymentFlowActivity = ((PaymentFlowActivity)context);
return;
}
throw new IllegalStateException("This Fragment should be used with PaymentFlowActivity");
}

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
Bundle args = getArguments();
// The arguments are required: without them addresses stays null and onCreateDialog cannot size its
// entries.
if (args != null) {
this.addresses = args.getParcelableArrayList(ARG_SHIPPING_ADDRESSES);
}
// A recreated dialog has no listener set, so it takes the one from its parent.
if (this.addressClickListener == null && getParentFragment() instanceof SubmitPaymentFragment) {
this.addressClickListener = ((SubmitPaymentFragment)getParentFragment()).addressChooserListener;
}
}

@Override
public Dialog onCreateDialog(Bundle savedInstanceState)
{
AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
CharSequence[] addressChooserEntries = new CharSequence[this.addresses.size()];
MailingAddress selectedAddress = this.paymentFlowActivity.getInputDetails().getShippingAddress();
// The value -1 leaves no entry checked. It stays -1 when the current address is null or equals no
// entry, and if several entries are equal the last one wins.
int selectedIndex = -1;
for (int i = 0; i < this.addresses.size(); i++)
{
MailingAddress address = this.addresses.get(i);
addressChooserEntries[i] = address.formatAddress(getContext());
if (address.equals(selectedAddress)) {
selectedIndex = i;
}
}
builder.setTitle(2131296514);
// One listener handles the list and both buttons, so it tells them apart by the which value:
// button constants for the buttons and list positions for the items.
builder.setNegativeButton(2131296465, this.addressClickListener);
builder.setSingleChoiceItems(addressChooserEntries, selectedIndex, this.addressClickListener);
builder.setPositiveButton(2131296369, this.addressClickListener);
return builder.create();
}

@Override
public void onDetach()
{
this.paymentFlowActivity = null;
super.onDetach();
}

/**
 * Returns this so the call can be chained after newInstance.
 */
public SubmitPaymentFragment$ShippingAddressChooserFragment setAddressClickListener(DialogInterface.OnClickListener addressClickListener)
{
this.addressClickListener = addressClickListener;
return this;
}
}
