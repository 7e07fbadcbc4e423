/*
 * Binds SelectCountryFragment's spinner field by resource id and attaches the continue listener to
 * a second view. reset clears only the spinner field, because the continue view is never stored.
 */
package com.tornerex.fragments;

import android.widget.Spinner;

import butterknife.ButterKnife;

public class SelectCountryFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, SelectCountryFragment target, Object source)
  {
    target.countrySpinner = ((Spinner)finder.findRequiredView(source, 2131755379, "field 'mSpinner'"));
    finder.findRequiredView(source, 2131755606, "method 'onContinueButtonPressed'")
            .setOnClickListener(new SelectCountryFragment$$ViewInjector$1(target));
  }

  public static void reset(SelectCountryFragment target)
  {
    target.countrySpinner = null;
  }
}
