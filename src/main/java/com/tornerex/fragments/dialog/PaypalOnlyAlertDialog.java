/*
 * Alert dialog with a custom layout that shows a total and a calculated total, both passed as
 * string arguments, and that discards the state error raised when it is shown too late.
 */
package com.tornerex.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.utils.AnalyticsUtil;

public class PaypalOnlyAlertDialog extends AlertDialogFragment
{
  TextView totalText;
  TextView calcTotalText;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    dialogView = inflater.inflate(R.layout.dialog_paypal_only, null, false);

    // Binding has to happen here because onActivityCreated, which runs after the dialog is
    // created, writes into totalText and calcTotalText.
    ButterKnife.inject(this, dialogView);

    builder.setView(dialogView);

    return builder.create();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    final Bundle args = getArguments();
    // A missing key leaves the layout's own text in that view.
    if(args.containsKey("arg.total")){
      totalText.setText(args.getString("arg.total"));
    }
    if(args.containsKey("arg.calc.total")){
      calcTotalText.setText(args.getString("arg.calc.total"));
    }
  }

  @Override
  public void show(final FragmentManager manager, final String tag){
    try{
      super.show(manager, tag);
    } catch(IllegalStateException e){
      // This can happen if show is called after the activity has been backgrounded.
      // Just discard the dialog, the user will never see it
      AnalyticsUtil.logException(e);
    }
  }
}
