/*
 * Lets the user type and submit a promo code inside a wrapper container. onViewCreated labels the
 * buttons and header from the AssetManager promo code when it exists, and the apply button posts
 * the typed text through serviceManager. The outcome comes back through onServiceStarted and
 * onServiceError under the context "post_promo_code": success shows a dialog with the credited
 * amount whose close button hides the fragment, and failure shows an error dialog.
 * hidePromoFragment removes the fragment and hides its parent view.
 */
package com.tornerex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.PromoCode;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;

import java.util.UUID;

public class EnterPromoCodeFragment extends BaseFragment {

  public EnterPromoCodeFragment() {
    // Required empty public constructor
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_enter_promo_code, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final EditText text = (EditText) getView().findViewById(R.id.enter_promo_code_text);

    Button dismissButton = (Button) getView().findViewById(R.id.enter_promo_code_dismiss);
    // Without an asset promo code both buttons keep the text from the layout.
    if (AssetManager.getInstance().getPromoCode() != null) {
      dismissButton.setText(AssetManager.getInstance().getPromoCode().getDismissButtonText());
    }
    dismissButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        hidePromoFragment();
      }
    });

    Button applyButton = (Button) getView().findViewById(R.id.enter_promo_code_apply);
    if (AssetManager.getInstance().getPromoCode() != null) {
      applyButton.setText(AssetManager.getInstance().getPromoCode().getApplyButtonText());
    }
    applyButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String promoCode = text.getText().toString();
        // Sent as typed, including an empty string; the result is not handled here but arrives
        // through the service callbacks below.
        serviceManager.postPromoCode(promoCode);
      }
    });

    if (AssetManager.getInstance().getPromoCode() != null) {
      TextView titleTextView = (TextView) getView().findViewById(R.id.enter_promo_code_header);
      titleTextView.setText(AssetManager.getInstance().getPromoCode().getTitle());
      TextView subtitleTextView = (TextView) getView().findViewById(R.id.enter_promo_code_subtitle);
      subtitleTextView.setText(AssetManager.getInstance().getPromoCode().getSubTitle());
    } else {
      // The header and subtitle then keep their layout text; the missing asset is only logged.
      AnalyticsUtil.log("Asset promocode is null");
    }
  }

  final void hidePromoFragment() {
    FragmentManager fragmentManager = getFragmentManager();
    // commitAllowingStateLoss lets this run from a dialog button even after state has been saved;
    // the removal is carried out later, so getView() is still non-null when the parent container
    // is then set to GONE.
    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();

    // Hide the wrapper container
    ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
  }

  @Override
  public void onServiceStarted(UUID requestId, String serviceContext, Parcelable data) {
    super.onServiceStarted(requestId, serviceContext, data);

    switch(serviceContext) {
      case "post_promo_code":
        // On success for this context data is cast to PromoCode; any other context falls through
        // to the default and is ignored.
        PromoCode promoCode = (PromoCode) data;
        showPromoAppliedDialog(promoCode.getAmount());
        break;
      default: break;
    }
  }

  @Override
  public void onServiceError(UUID requestId, String serviceContext, Parcelable data) {
    super.onServiceError(requestId, serviceContext, data);
    switch(serviceContext) {
      case "post_promo_code":
        showErrorDialog();
        break;
      default: break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void showPromoAppliedDialog(int amount) {
    // Login state picks which message string is used, and the amount is formatted into it.
    String message = String
        .format(getString(LoggedInUtils.isLoggedIn() ? R.string.promo_code_applied_copy : R.string.promo_code_applied_copy_logged_out),
                amount);

    new AlertDialog.Builder(getContext())
        .setTitle(getString(R.string.promo_code_applied_title))
        .setMessage(message)
        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            hidePromoFragment();
          }
        }).create().show();
  }

  /**
   * Unlike the success dialog, neither button here hides the fragment, so the entry form stays
   * open for another attempt.
   */
  private void showErrorDialog() {
    new AlertDialog.Builder(getContext())
        .setTitle(getString(R.string.promo_code_error_title))
        .setMessage(getString(R.string.promo_code_error_copy))
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).create().show();
  }
}
