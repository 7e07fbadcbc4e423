package com.tornerex.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Image and text of ReminderSlotView. Fields are the views of layout view_reminder_slot that carry an id.
 */
public abstract class ViewReminderSlotBinding extends ViewDataBinding {
  @NonNull
  public final com.tornerex.features.slots.widget.THImageView slotImage;

  @NonNull
  public final android.widget.TextView upcomingText;

  protected ViewReminderSlotBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      com.tornerex.features.slots.widget.THImageView slotImage,
      android.widget.TextView upcomingText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slotImage = slotImage;
    this.upcomingText = upcomingText;
  }
}
