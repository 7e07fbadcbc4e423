/*
 * Binds the submit-payment layout's views to SubmitPaymentFragment's fields and wires their click
 * handlers. inject looks up each view by id in source through the ButterKnife finder, casts it to
 * the field's type and stores it in the fragment. Seven of the views also get one of the numbered
 * listener classes, and each of those calls back into the fragment. reset sets the same twelve
 * fields back to null. inject must run after the layout is inflated; SubmitPaymentFragment calls
 * it from onViewCreated.
 */
package com.tornerex.payflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SubmitPaymentFragment$$ViewInjector
{
/**
 * findRequiredView throws when an id is absent, and its message names the given description. A
 * view of another type makes the cast throw ClassCastException, so the layout and these field
 * types must agree.
 */
public static void inject(ButterKnife.Finder finder, final SubmitPaymentFragment fragment, Object source)
{
fragment.paymentMethodDesc = ((TextView)finder.findRequiredView(source, 2131755643, "field 'mPaymentMethodDesc'"));
fragment.mailingAddressName = ((TextView)finder.findRequiredView(source, 2131755647, "field 'mMailingAddressName'"));
// The local view is reused for each clickable view, so every setOnClickListener call must directly
// follow its own lookup. Both this text view and the variation-selection layout below route to
// onViewNoteToSellerClicked.
View view = finder.findRequiredView(source, 2131755649, "field 'mLnkRevisitSellerQuestion' and method 'onViewNoteToSellerClicked'");
fragment.revisitSellerQuestion = ((TextView)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$1(fragment));
fragment.buttonOptions = ((TextView)finder.findRequiredView(source, 2131755639, "field 'mButtonOptions'"));
view = finder.findRequiredView(source, 2131755637, "field 'mUpdateVariationSelection' and method 'onViewNoteToSellerClicked'");
fragment.updateVariationSelection = ((RelativeLayout)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$2(fragment));
fragment.layoutUpsells = ((ViewGroup)finder.findRequiredView(source, 2131755651, "field 'mLayoutUpsells'"));
fragment.specialOffersTitle = ((TextView)finder.findRequiredView(source, 2131755650, "field 'mSpecialOffersTitle'"));
view = finder.findRequiredView(source, 2131755641, "field 'mUpdatePaymentMethodSelection' and method 'onUpdatePaymentMethodClicked'");
fragment.updatePaymentMethodSelection = ((RelativeLayout)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$3(fragment));
view = finder.findRequiredView(source, 2131755645, "field 'mUpdateMailingAddressSelection' and method 'onUpdateMailingAddressesClicked'");
fragment.updateMailingAddressSelection = ((RelativeLayout)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$4(fragment));
// Each of the three pay buttons gets its own listener. Which of them is visible is decided later
// by the fragment's refreshViews.
view = finder.findRequiredView(source, 2131755035, "field 'mPayNowBtn' and method 'onPayNowBtnClicked'");
fragment.payNowButton = ((Button)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$5(fragment));
view = finder.findRequiredView(source, 2131755510, "field 'mPayWithPayPalBtn' and method 'onPayWithPayPalBtnClicked'");
fragment.payWithPayPalButton = ((Button)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$6(fragment));
view = finder.findRequiredView(source, 2131755653, "field 'mPayWithAndroidPayBtn' and method 'onAndroidPayBtnClicked'");
fragment.payWithAndroidPayButton = ((Button)view);
view.setOnClickListener(new SubmitPaymentFragment$$ViewInjector$7(fragment));
}

/**
 * After this, the fragment code that touches these fields must wait until inject has run again.
 */
public static void reset(SubmitPaymentFragment fragment)
{
fragment.paymentMethodDesc = null;
fragment.mailingAddressName = null;
fragment.revisitSellerQuestion = null;
fragment.buttonOptions = null;
fragment.updateVariationSelection = null;
fragment.layoutUpsells = null;
fragment.specialOffersTitle = null;
fragment.updatePaymentMethodSelection = null;
fragment.updateMailingAddressSelection = null;
fragment.payNowButton = null;
fragment.payWithPayPalButton = null;
fragment.payWithAndroidPayButton = null;
}
}
