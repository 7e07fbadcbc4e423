/*
 * Callback CheckableImageView invokes with the view and its new state whenever the checked state
 * changes.
 */
package com.tornerex.widgets;

import android.view.View;

public abstract interface CheckableImageView$OnCheckedChangeListener
{
  public abstract void onCheckedChanged(View view, boolean checked);
}
