/*
 * Fills PromoCodeEntryFragment's view fields with views found by resource id in a source object,
 * and attaches three click listeners that call the fragment's handlers. inject looks up each
 * required view through the supplied ButterKnife finder and casts it to the field's widget type.
 * For the apply, invite and done views it also attaches the matching listener class. reset clears
 * the fields afterwards. The fragment reaches inject through ButterKnife.inject in onViewCreated,
 * so its fields stay null until then.
 */
package com.tornerex.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.tornerex.widgets.tophatterfontviews.TornerexButton;
import com.tornerex.widgets.tophatterfontviews.TornerexEditText;
import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

public class PromoCodeEntryFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, PromoCodeEntryFragment target, Object source)
  {
    // The third argument only describes the binding, for the finder's report when the id is absent
    // from the source.
    target.promoCodeInput = ((TornerexEditText)finder.findRequiredView(source, 2131755405, "field 'mPromoCode'"));
    View applyView = (View)finder.findRequiredView(source, 2131755406, "field 'mApplyButton' and method 'onApplyCliked'");
    target.applyButton = ((TornerexButton)applyView);
    applyView.setOnClickListener(new PromoCodeEntryFragment$$ViewInjector$1(target));
    target.promoTitle = ((TornerexTextView)finder.findRequiredView(source, 2131755535, "field 'mPromoTitle'"));
    target.promoSubtitle = ((TornerexTextView)finder.findRequiredView(source, 2131755536, "field 'mPromoSubtitle'"));
    View inviteView = (View)finder.findRequiredView(source, 2131755537, "field 'mPromoButton' and method 'onInviteClicked'");
    target.inviteButton = ((TornerexButton)inviteView);
    inviteView.setOnClickListener(new PromoCodeEntryFragment$$ViewInjector$2(target));
    target.promoHeader = ((TornerexTextView)finder.findRequiredView(source, 2131755538, "field 'mPromoHeader'"));
    target.promoText = ((TornerexTextView)finder.findRequiredView(source, 2131755539, "field 'mPromoText'"));
    // The done view gets a listener but no field, so reset has nothing to clear for it.
    finder.findRequiredView(source, 2131755407, "method 'onDoneClicked'")
            .setOnClickListener(new PromoCodeEntryFragment$$ViewInjector$3(target));
  }

  /**
   * Nulls every bound field but leaves the listeners attached to their views.
   */
  public static void reset(PromoCodeEntryFragment target)
  {
    target.promoCodeInput = null;
    target.applyButton = null;
    target.promoTitle = null;
    target.promoSubtitle = null;
    target.inviteButton = null;
    target.promoHeader = null;
    target.promoText = null;
  }
}
