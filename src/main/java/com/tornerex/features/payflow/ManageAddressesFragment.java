/*
 * Lists the user's mailing addresses so they can be edited or, in chooser mode, picked and
 * returned to the calling activity. When the activity is created, the adapter is seeded from the
 * parcelable list in the arguments, the progress bar is shown and serviceManager is asked for
 * fresh addresses. The reply arrives as an EventBus event on the main thread and replaces both the
 * addresses field and the adapter contents. A swipe removes a row at once and shows an undo
 * Snackbar; the server delete is sent only when that Snackbar closes without its action, and the
 * delete's reply triggers another fetch. Adding or editing pushes MailingAddressFragment onto the
 * back stack, and the listener registered in onCreate and removed in onDestroy refetches once the
 * stack is empty again.
 */
package com.tornerex.features.payflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tornerex.R;
import com.tornerex.api.TornerexAPI;
import com.tornerex.base.BaseFragment;
import com.tornerex.features.payflow.model.MailingAddress;
import com.tornerex.services.rest.objects.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ManageAddressesFragment extends BaseFragment implements
  FragmentManager.OnBackStackChangedListener,
  MailingAddressAdapter.AddressSelectedListener {
  public static final String CLASS_NAME = ManageAddressesFragment.class.getName();
  private static final String CHOOSER_MODE_KEY = CLASS_NAME + ".chooser_mode";
  private ProgressBar progressBar;
  private RecyclerView addressRecycler;
  private MailingAddressAdapter adapter;
  private RecyclerView.LayoutManager layoutManager;
  private boolean chooserMode;
  /**
   * Last list shown, whether from the arguments or from the latest fetch; onAddressSelected copies
   * it into the chooser result.
   */
  private List<MailingAddress> addresses;
  private ItemTouchHelper itemTouchHelper;

  /**
   * The chooser flag is stored first and the extras are merged after it, so an extras entry under
   * CHOOSER_MODE_KEY would overwrite the flag. The extras are also where onActivityCreated looks
   * for the initial address list.
   */
  public static ManageAddressesFragment newInstance(boolean chooserMode, @Nullable Bundle extras) {
    ManageAddressesFragment fragment = new ManageAddressesFragment();
    Bundle args = new Bundle();
    args.putBoolean(CHOOSER_MODE_KEY, chooserMode);
    if (extras != null) {
      args.putAll(extras);
    }
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If anything changes back stack listener will refresh mailing addresses
    getFragmentManager().addOnBackStackChangedListener(this);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_manage_addresses, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    progressBar = view.findViewById(R.id.progress_bar);
    addressRecycler = view.findViewById(R.id.recycler_address);

    // With a null address, the editor opens for a new address.
    view.findViewById(R.id.add_address).setOnClickListener(this::onAddAddressClick);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);


    Bundle args = getArguments();
    ArrayList<MailingAddress> addresses = args.getParcelableArrayList("com.tornerex.mailing_ddresses");
    // Read on every activity creation, so the mode also survives fragment recreation through the
    // arguments.
    chooserMode = args.getBoolean(CHOOSER_MODE_KEY);
    // Adapter
    if (adapter == null) {
      // onDestroyView nulls adapter, so this branch runs again each time the view is rebuilt. It
      // starts from the original argument list, not the last fetched one, and the
      // setLoadingVisible(true) below fires a new request.
      this.addresses = addresses;
      adapter = new MailingAddressAdapter(getActivity(), addresses);
      adapter.setAddressSelectedListener(this);
      addressRecycler.setAdapter(adapter);
      // Show loading until the addresses arrive.
      setLoadingVisible(true);
    }

    // Layout Manager
    if (layoutManager == null) {
      // Also cleared in onDestroyView, so each new view gets its own layout manager.
      layoutManager = new LinearLayoutManager(getActivity());
      addressRecycler.setLayoutManager(layoutManager);
    }

    // Dividers
    addressRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

    // A new helper is attached for each new RecyclerView; the swipeCallback field is the same
    // instance each time.
    itemTouchHelper = new ItemTouchHelper(swipeCallback);
    itemTouchHelper.attachToRecyclerView(addressRecycler);
  }

  @Override
  public void onDestroyView() {
    // Cleanup recycler view & references.
    if (addressRecycler != null) {
      // Detaching the adapter lets the RecyclerView release its holders. Nulling the fields makes
      // onActivityCreated rebuild them for the next view.
      addressRecycler.setItemAnimator(null);
      addressRecycler.setAdapter(null);
      addressRecycler = null;
    }
    layoutManager = null;
    adapter = null;

    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate so the fragment manager no longer calls back into a
    // destroyed fragment.
    getFragmentManager().removeOnBackStackChangedListener(this);

    super.onDestroy();
  }

  /**
   * With true, shows the bar and starts a fetch; with false, returns at once and leaves the bar as
   * it is. The bar is hidden only by onMailingAddress, onError or the delete callback's onFailure.
   */
  private void setLoadingVisible(boolean visible) {
    if (!visible) {
      return;
    }
    progressBar.setVisibility(View.VISIBLE);
    serviceManager.requestMailingAddresses();
  }

  public void onAddAddressClick(View view) {
    openAddressEditor(null);
  }

  @Override
  public void onAddressSelected(MailingAddress address, int index) {
    if (!chooserMode) {
      openAddressEditor(address);
    } else {
      // Return the selection, then close this screen.
      Intent result = new Intent();
      final Bundle args = new Bundle();
      // The index is the adapter position reported for the tap and refers to the list sent
      // alongside it.
      args.putInt("com.tornerex.mailing_ddress_selection_index", index);
      args.putParcelableArrayList("com.tornerex.mailing_ddresses", new ArrayList<>(addresses));
      result.putExtras(args);
      // The result is set before onBackPressed, which either pops a back stack entry or finishes
      // the activity and delivers it.
      getActivity().setResult(Activity.RESULT_OK, result);
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onAddressDeleted(final MailingAddress address, final int position) {
    // The row leaves the list at once; the server delete waits for the Snackbar to close.
    adapter.removeAddress(position);
    Snackbar.make(addressRecycler, R.string.address_deleted, Snackbar.LENGTH_LONG)
      .setAction(R.string.undo, (view) -> undoDelete(position, address, view))
      .addCallback(new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
          super.onDismissed(snackbar, event);

          // Every close except an Undo tap commits the delete: timeout, swipe-away or replacement.
          // For example, deleting two rows quickly replaces the first Snackbar
          // (DISMISS_EVENT_CONSECUTIVE), so the first delete is sent immediately.
          if (event != DISMISS_EVENT_ACTION) {
            TornerexAPI.paymentApiService
              .deleteMailingAddress(address.getId())
              .enqueue(deleteAddressCallback);
          }
        }
      })
      .show();
  }

  private void undoDelete(int position, MailingAddress address, View view) {
    // Puts the address back at its old position. No server call is made, because onDismissed then
    // sees DISMISS_EVENT_ACTION.
    adapter.insertAddress(position, address);
  }

  private void openAddressEditor(MailingAddress address) {
    MailingAddressFragment mailingAddressFragment = MailingAddressFragment.newInstance(address, true, null);
    // Adding to the back stack raises the entry count above zero; popping back to zero triggers
    // the refresh in onBackStackChanged.
    getFragmentManager().beginTransaction()
      .replace(R.id.main_frame, mailingAddressFragment, MailingAddressFragment.CLASS_NAME)
      .addToBackStack(MailingAddressFragment.CLASS_NAME)
      .commit();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onError(ErrorResponse errorResponse) {
    // Any ErrorResponse on the bus only hides the spinner; the current list stays.
    progressBar.setVisibility(View.GONE);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMailingAddress(List<MailingAddress> mailingAddresses) {
    progressBar.setVisibility(View.GONE);

    // Keeps the field in step with the adapter so a later chooser result holds the server's list.
    addresses = mailingAddresses;
    adapter.setAddresses(addresses);
  }

  @Override
  public void onBackStackChanged() {
    // Acts only when the count returns to zero. For example, closing the editor pops its one entry
    // (1 → 0) and the addresses are fetched again.
    if (getFragmentManager().getBackStackEntryCount() == 0) {
      // Refresh addresses once the back stack is empty again.
      serviceManager.requestMailingAddresses();
    }
  }

  /**
   * Retrofit calls onResponse for any HTTP reply, error statuses included, so every answered
   * delete refetches, but only while the fragment is visible. Otherwise setLoadingVisible(false)
   * does nothing.
   */
  private Callback<List<MailingAddress>> deleteAddressCallback = new Callback<List<MailingAddress>>() {
    @Override
    public void onResponse(Call<List<MailingAddress>> call, Response<List<MailingAddress>> response) {
      setLoadingVisible(isVisible());
    }

    @Override
    public void onFailure(Call<List<MailingAddress>> call, Throwable t) {
      // Network failure: the spinner is hidden and the row stays removed locally.
      progressBar.setVisibility(View.GONE);
      Timber.d(t, "Error deleting address");
    }
  };

  /**
   * Drag flags are 0 and onMove returns false, so rows never reorder; a swipe in either direction
   * deletes.
   */
  private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      int index = viewHolder.getAdapterPosition();
      MailingAddress address = adapter.getAddress(index);
      onAddressDeleted(address, index);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // The default UI util moves the holder's inner layout, not its itemView, so only that inner
      // view slides during a swipe. The same applies in onSelectedChanged, onChildDraw and
      // onChildDrawOver below.
      final View view = ((MailingAddressAdapter.AddressViewHolder)viewHolder).getLayout();
      getDefaultUIUtil().clearView(view);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // ItemTouchHelper calls this with a null holder when a swipe ends, so the cast is guarded.
      if (viewHolder != null) {
        final View view = ((MailingAddressAdapter.AddressViewHolder)viewHolder).getLayout();
        getDefaultUIUtil().onSelected(view);
      }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
      final View view = ((MailingAddressAdapter.AddressViewHolder)viewHolder).getLayout();
      getDefaultUIUtil().onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
      final View view = ((MailingAddressAdapter.AddressViewHolder)viewHolder).getLayout();
      getDefaultUIUtil().onDrawOver(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }
  };
}
