/*
 * Binds CatalogsListItemView's three promo image views and its title by looking each one up under
 * source by numeric id and casting it; reset nulls all four fields.
 */
package com.tornerex.widgets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CatalogsListItemView$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, CatalogsListItemView target, Object source)
  {
    // findRequiredView reports the given description when the id has no view, so the layout must
    // contain all four views with the expected types.
    target.mLeftImage = ((ImageView)finder.findRequiredView(source, 2131755292, "field 'mLeftImage'"));
    target.mMiddleImage = ((ImageView)finder.findRequiredView(source, 2131755293, "field 'mMiddleImage'"));
    target.mRightImage = ((ImageView)finder.findRequiredView(source, 2131755294, "field 'mRightImage'"));
    target.mTitle = ((TextView)finder.findRequiredView(source, 2131755295, "field 'mTitle'"));
  }
  
  public static void reset(CatalogsListItemView target)
  {
    target.mLeftImage = null;
    target.mMiddleImage = null;
    target.mRightImage = null;
    target.mTitle = null;
  }
}
