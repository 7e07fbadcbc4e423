/*
 * Gives the lot box layout's seven id-carrying views as final fields: the product image, the
 * product name, the seller and delivery texts with their labels, and the lot link. A subclass
 * finds the views and passes them once to the protected constructor; nothing here fills them.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import com.tornerex.features.slots.widget.THImageView;

/**
 * Views of fragment_lot_box layout (the product box of the payment flow), each assigned once in the constructor.
 */
public abstract class FragmentLotBoxBinding extends ViewDataBinding {
  @NonNull
  public final THImageView imgProduct;

  @NonNull
  public final TextView lblEstimatedDelivery;

  @NonNull
  public final TextView lblSeller;

  @NonNull
  public final TextView lotLink;

  @NonNull
  public final TextView txtEstimatedDelivery;

  @NonNull
  public final TextView txtProductName;

  @NonNull
  public final TextView txtSeller;

  /**
   * All six text views share one type, so a swapped argument compiles. The subclass must pass
   * slots 1 to 7 in exactly this order.
   */
  protected FragmentLotBoxBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, THImageView imgProduct,
      TextView lblEstimatedDelivery,
      TextView lblSeller,
      TextView lotLink,
      TextView txtEstimatedDelivery,
      TextView txtProductName,
      TextView txtSeller) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgProduct = imgProduct;
    this.lblEstimatedDelivery = lblEstimatedDelivery;
    this.lblSeller = lblSeller;
    this.lotLink = lotLink;
    this.txtEstimatedDelivery = txtEstimatedDelivery;
    this.txtProductName = txtProductName;
    this.txtSeller = txtSeller;
  }
}
