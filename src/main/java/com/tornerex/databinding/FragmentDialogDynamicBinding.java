/*
 * Exposes the six id-carrying views of the dynamic dialog layout as final fields, so dialog code
 * can fill the icon, texts and button row directly. They are set once by the protected constructor
 * from views a subclass has already found.
 */
package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The push modal of DynamicPushDialog. Fields are the views of layout fragment_dialog_dynamic that carry an id.
 */
public abstract class FragmentDialogDynamicBinding extends ViewDataBinding {
  /**
   * A THImageView rather than a plain ImageView, so the subclass must cast its slot to that type.
   */
  @NonNull
  public final com.tornerex.features.slots.widget.THImageView icon;

  @NonNull
  public final android.widget.LinearLayout layoutButtons;

  @NonNull
  public final android.widget.LinearLayout layoutMain;

  @NonNull
  public final android.widget.TextView message;

  @NonNull
  public final android.widget.ProgressBar progress;

  @NonNull
  public final android.widget.TextView title;

  /**
   * Parameters follow the field order, and icon through title come from the subclass's slots 1 to
   * 6 in that same order.
   */
  protected FragmentDialogDynamicBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      com.tornerex.features.slots.widget.THImageView icon,
      android.widget.LinearLayout layoutButtons,
      android.widget.LinearLayout layoutMain,
      android.widget.TextView message,
      android.widget.ProgressBar progress,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.layoutButtons = layoutButtons;
    this.layoutMain = layoutMain;
    this.message = message;
    this.progress = progress;
    this.title = title;
  }
}
