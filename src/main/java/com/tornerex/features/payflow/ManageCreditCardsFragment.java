/*
 * Shows the user's saved payment methods, lets them remove entries by swipe or the row's cancel
 * button with undo, and opens AddCreditCardActivity to add one. Each onResume registers this
 * fragment for service responses and requests the payment methods. The PaymentMethodsInfo event
 * replaces the list and pushes it to the adapter. Server deletion is deferred: the adapter records
 * removed items, and onPause sends one deletePaymentMethod per item, then clears that record.
 */
package com.tornerex.features.payflow;

import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.R;
import com.tornerex.base.BaseFragment;
import com.tornerex.databinding.FragmentManageCreditCardsBinding;
import com.tornerex.features.payflow.model.PaymentMethod;
import com.tornerex.features.payflow.model.PaymentMethodsInfo;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ManageCreditCardsFragment extends BaseFragment {
  public static final String CLASS_NAME = ManageCreditCardsFragment.class.getName();
  /**
   * Recreated empty in onCreate, passed by reference to a new adapter, and replaced by each
   * payment-methods event.
   */
  private ArrayList<PaymentMethod> paymentMethods;
  FragmentManageCreditCardsBinding binding;
  ManageCreditCardsAdapter adapter;

  public static ManageCreditCardsFragment newInstance(Bundle extras) {
    ManageCreditCardsFragment fragment = new ManageCreditCardsFragment();
    Bundle args = new Bundle();
    if (extras != null) {
      args.putAll(extras);
    }
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    paymentMethods = new ArrayList<>();
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_manage_credit_cards, container, false);
    View root = binding.getRoot();

    binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The adapter survives view recreation because nothing shown clears it. A new view therefore
    // reuses it and only hands it the current list.
    if (adapter == null) {
      adapter = new ManageCreditCardsAdapter(getContext(), paymentMethods, new ManageCreditCardsAdapter.AdapterListener() {
        @Override
        public void onItemAction(RecyclerView.ViewHolder viewHolder) {
          adapter.removeItemWithUndo(viewHolder, binding.recyclerView);
        }

        @Override
        public void onUndoExpired() {

        }
      });
    } else {
      adapter.setPaymentMethods(paymentMethods);
    }
    binding.recyclerView.setAdapter(adapter);

    binding.addCreditCardButton.setOnClickListener(new View.OnClickListener() {
      static final long CLASS_ID = 3688942251L;

      private void launchAddCard(View v) {

        Intent intent = AddCreditCardActivity.newIntent(getActivity(), null);
        // The list refreshes after the add screen closes, because onResume requests the payment
        // methods again.
        startActivityForResult(intent, 42);
      }

      public long getClassId() {
        return CLASS_ID;
      }

      @Override
      public void onClick(View v) {
        
          if (getClassId() != CLASS_ID) {
            launchAddCard(v);
            return;
          }
          io.embrace.android.embracesdk.swazzle.callback.android.view.View.OnClickListener._preOnClick(this, v);
        
        launchAddCard(v);
      }
    });

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  @Override
  public void onResume() {
    super.onResume();
    serviceManager.addResponseHandler(this);
    serviceManager.requestPaymentMethods();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapter != null) {
      // The record is the adapter's own list, so clearing it here stops the same items from being
      // sent again on the next pause.
      ArrayList<PaymentMethod> pm = adapter.getRemovedPaymentMethods();
      if (pm != null) {
        for (int x = 0; x < pm.size(); x++) {
          serviceManager.deletePaymentMethod(pm.get(x));
        }
        pm.clear();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentMethodsInfo(PaymentMethodsInfo info) {
    // Copies the event's list into a new ArrayList, so the adapter receives that new object and
    // the earlier list is no longer shared.
    paymentMethods = new ArrayList<PaymentMethod>(info.getPaymentMethods());
    for (int i = 0; i < paymentMethods.size(); i++) {
      Timber.d("Payment Methods: %s", paymentMethods.get(i).getDescription());
    }

    if (adapter != null) {
      adapter.setPaymentMethods(paymentMethods);
      adapter.notifyDataSetChanged();
      // Swipe removal is attached only once a list has arrived while the adapter exists.
      ItemTouchHelper.SimpleCallback creditCardItemTouchHelper = new CreditCardItemTouchHelper(adapter);
      new ItemTouchHelper(creditCardItemTouchHelper).attachToRecyclerView(binding.recyclerView);
    }
  }

  @Override
  public void onServiceResponseError(UUID requestId, String action, Parcelable response) {
    super.onServiceResponseError(requestId, action, response);
  }

  private class CreditCardItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    ManageCreditCardsAdapter adapter;

    public CreditCardItemTouchHelper(ManageCreditCardsAdapter adapter) {
      // Up and down drag flags are declared, but onMove returns false, so rows never reorder; a
      // left or right swipe removes the row.
      super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
      this.adapter = adapter;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      adapter.removeItemWithUndo(viewHolder, binding.recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      return false;
    }
  }
}
