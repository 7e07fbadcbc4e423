/*
 * Binds a list of PaymentMethod to rows showing each card's description and type icon, and removes
 * rows with a Snackbar undo. A removal takes the item out of paymentMethods immediately and
 * records it in removedPaymentMethods. Undo reinserts it at its old position and drops it from
 * that record, so the record holds what was removed and not restored, for the owner to act on.
 * paymentMethods is held by reference, so the caller's list and the adapter's list are the same
 * object until setPaymentMethods swaps it. The listener receives the row's cancel-button taps and
 * the Snackbar timeout.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.R;
import com.tornerex.databinding.ListItemManageCreditCardBinding;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.utils.PaymentsUtil;

import java.util.ArrayList;

public class ManageCreditCardsAdapter extends RecyclerView.Adapter<ManageCreditCardsAdapter.CreditCardViewHolder>{

  private static final String CLASS_NAME = ManageCreditCardsAdapter.class.getName();

  private Context context;
  private ArrayList<PaymentMethod> paymentMethods;
  private ArrayList<PaymentMethod> removedPaymentMethods;
  private AdapterListener listener;
  private LayoutInflater inflater;
  /**
   * Overwritten by each onCreateViewHolder call; each holder keeps its own binding for later
   * binds.
   */
  private ListItemManageCreditCardBinding binding;

  public interface AdapterListener{
    void onItemAction(RecyclerView.ViewHolder viewHolder);

    void onUndoExpired();
  }

  public class CreditCardViewHolder extends RecyclerView.ViewHolder {
    ListItemManageCreditCardBinding binding;

    public CreditCardViewHolder(View root) {
      super(root);
      // The holder binds its own root so onBindViewHolder can reach the row views by id.
      binding = DataBindingUtil.bind(root);
    }
  }

  public ManageCreditCardsAdapter(Context context,
                                  ArrayList<PaymentMethod> paymentMethods,
                                  AdapterListener listener) {
    this.context = context;
    this.paymentMethods = paymentMethods;
    this.listener = listener;
    this.inflater = LayoutInflater.from(this.context);
    this.removedPaymentMethods = new ArrayList<>();

  }

  @Override
  public CreditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    binding = DataBindingUtil.inflate(inflater, R.layout.list_item_manage_credit_card, parent, false);
    return new CreditCardViewHolder(binding.getRoot());
  }

  @Override
  public void onBindViewHolder(CreditCardViewHolder holder, int position) {
    holder.binding.cardDescription.setText(paymentMethods.get(position).getDescription());
    holder.binding.cardTypeIcon.setImageResource(PaymentsUtil.getCardIconResource(paymentMethods.get(position).getType()));
    // Captures the holder, not the position, so the listener later reads the holder's current
    // adapter position.
    holder.binding.cancelDeleteButton.setOnClickListener((View view)->{notifyListenerClick(holder, view);});
  }

  private void notifyListenerClick(CreditCardViewHolder holder, View view) {
    if (listener != null) {
      listener.onItemAction(holder);
    }
  }

  @Override
  public int getItemCount() {
    return paymentMethods.size();
  }


  public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
    // A null list is ignored and the current one is kept.
    if (paymentMethods != null) {
      this.paymentMethods = paymentMethods;
      notifyDataSetChanged();
    }
  }

  /**
   * Returns the live list, not a copy; the fragment clears it after sending deletes.
   */
  public ArrayList<PaymentMethod> getRemovedPaymentMethods() {
    return removedPaymentMethods;
  }

  public void removeItemWithUndo(RecyclerView.ViewHolder viewHolder, RecyclerView view) {
    int position = viewHolder.getAdapterPosition();
    // NO_POSITION means the holder is already being removed or the layout is pending, so nothing
    // is done.
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    CreditCardViewHolder creditCardViewHolder = (CreditCardViewHolder) viewHolder;
    PaymentMethod paymentMethod = paymentMethods.get(viewHolder.getAdapterPosition());
    // The message uses the description text currently shown in the row.
    Snackbar.make(view, context.getString(R.string.removing) + " " +
                        creditCardViewHolder.binding.cardDescription.getText().toString(), Snackbar.LENGTH_SHORT)
      .setAction(R.string.undo, new UndoClickListener(position, paymentMethod))
      .setActionTextColor(0xFF00FFFF)
      .addCallback(new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
          // Only a timeout notifies the listener; an Undo tap, a swipe-away or replacement by
          // another Snackbar do not.
          if (event == DISMISS_EVENT_TIMEOUT) {
            listener.onUndoExpired();
          }

        }
      })
      .show();

    // The Snackbar callbacks run later, so removing after show() still happens before any undo.
    paymentMethods.remove(position);

    removedPaymentMethods.add(paymentMethod);
    notifyItemRemoved(position);
  }

  private class UndoClickListener implements View.OnClickListener{
    private int position;
    private PaymentMethod paymentMethod;

    private void restoreItem(View v) {
      paymentMethods.add(position, paymentMethod);
      // Removes the first element equal to the restored item under PaymentMethod.equals.
      removedPaymentMethods.remove(paymentMethod);
      notifyItemInserted(position);
    }

    private UndoClickListener(int position, PaymentMethod paymentMethod ) {
      this.position = position;
      this.paymentMethod = paymentMethod;
    }

    /**
     * Guards the Embrace click hook in onClick, which runs only when getClassId() matches;
     * restoreItem runs either way.
     */
    static final long CLASS_ID = 1923392847;

    public long getClassId() {
      return CLASS_ID;
    }

    @Override
    public void onClick(View view) {
      
        if (getClassId() != CLASS_ID) {
          restoreItem(view);
          return;
        }
        io.embrace.android.embracesdk.swazzle.callback.android.view.View.OnClickListener._preOnClick(this, view);
      
      restoreItem(view);
    }
  }
}
