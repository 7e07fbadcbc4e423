/*
 * Declares every call a checkout experiment screen can make on its host. These are reads of the
 * payment summary, input details, payment type, readiness and Google Pay availability; title
 * setters; and callbacks for clicks and choices that move the flow between the checkout, seller
 * question, variation, payment, shipping and card steps. All methods are abstract, so what each
 * one does, and how the three summary getters differ, lies in the host.
 */
package com.tornerex.experiment.checkout;

import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.features.payflow.model.PaymentInputDetails;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentSummary;

/**
 * What the checkout experiment's screens ask of the activity that hosts them
 * (EXCheckoutFlowActivity): the summary and the details being filled, and the steps to go to.
 */
public interface EXCheckoutFlowListener {

    PaymentSummary getPaymentSummary();

    PaymentSummary getCurrentPaymentSummary();

    PaymentSummary fetchPaymentSummary();

    PaymentInputDetails getPaymentInputDetails();

    void setPaymentInputDetails(PaymentInputDetails details);

    void updatePaymentInputDetails(PaymentInputDetails details);

    String getPaymentType();

    boolean isReadyToPay();

    boolean isGooglePayAvailable();

    /**
     * Returns the nested CheckoutState, which as a member of an interface is implicitly public and
     * static.
     */
    CheckoutState getCheckoutState();

    void setTitle(String title, boolean isCloseIcon);

    void setToolbarTitle(String title, boolean isCloseIcon);

    void reloadCheckout();

    void onPayClicked();

    void onContinueClick();

    void onContinueWithoutAddress();

    void onPaymentChanged();

    void onGooglePaySelected();

    void onGooglePayClicked();

    void onPayPalSelected();

    void onPaypalClicked();

    void onNewCreditCardClicked();

    void onPaymentMethodSelected(PaymentMethod paymentMethod);

    void onShippingAddressSelected(MailingAddress shippingAddress);

    void onAddressPicked(MailingAddress address);

    void onShippingEditClick();

    void onPaymentEditClick();

    /**
     * Four step methods take an isRefresh flag (showCheckout, showAnswerSellerQuestion,
     * showVariationSelection, editVariation); the payment and shipping selections take none.
     */
    void showCheckout(PaymentInputDetails paymentInputDetails, boolean isRefresh);

    void showAnswerSellerQuestion(boolean isRefresh);

    void showVariationSelection(boolean isRefresh);

    void showPaymentSelection();

    void showShippingAddressSelection();

    void openCreditCardScreen();

    void openManageShippingAddress();

    void editVariation(boolean isRefresh);

    void editSellerNote();

    void proceedToPayment(PaymentInputDetails paymentInputDetails);

    void continueCheckout(PaymentInputDetails paymentInputDetails);

    void goToNextStep();

    /** The choices made so far in the checkout. */
    interface CheckoutState {
        MailingAddress getSelectedAddress();
    }
}
