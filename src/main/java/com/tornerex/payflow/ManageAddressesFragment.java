/*
 * Lists the user's mailing addresses, either for editing or, in chooser mode, for picking one and
 * returning it to the activity. The list passed in the arguments is shown at once, then
 * setLoading(true) asks serviceManager for a fresh list. That list arrives through the event-bus
 * handler onMailingAddress, which replaces both the addresses field and the adapter contents.
 * Swipes are handled by swipeCallback, which shares the adapter and addressesCallback with this
 * class. Taps arrive through onAddressSelected from the adapter or onItemClicked from the list
 * view, and either open MailingAddressFragment or, in chooser mode, set the activity result.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;

public class ManageAddressesFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener, MailingAddressAdapter.AddressSelectedListener {

    public static final String TAG = ManageAddressesFragment.class.getName();

    /**
     * Prefixed with the class name through TAG; it shares the bundle with whatever extra args
     * newInstance merges in.
     */
    private static final String CHOOSER_MODE_ARG = TAG + ".chooser_mode";

    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Read from the arguments in onActivityCreated. When true, a tap returns the selection instead
     * of opening the editor.
     */
    private boolean chooserMode;
    /**
     * The list the adapter shows. onItemClicked indexes into it and chooser results copy it, so it
     * must change whenever the adapter's list does.
     */
    private List<MailingAddress> addresses;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Package-private so the swipe callback and its undo listener can reach it. onDestroyView
     * nulls it, which makes onActivityCreated build a new one.
     */
    MailingAddressAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Also passed to the delete request made when a swiped row's snackbar is dismissed.
     */
    Callback<List<MailingAddress>> addressesCallback = new ManageAddressesFragment$1(this);

    /**
     * dragDirs 0 with LEFT | RIGHT, so rows can be swiped either way but never dragged.
     */
    private ItemTouchHelper.Callback swipeCallback = new ManageAddressesFragment$2(this, 0,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

    public static ManageAddressesFragment newInstance(boolean chooserMode, Bundle args) {
        ManageAddressesFragment fragment = new ManageAddressesFragment();

        Bundle bundle = new Bundle();
        // The flag goes in first and args are merged after it, so an args entry under
        // CHOOSER_MODE_ARG would overwrite it; null args leave only the flag.
        bundle.putBoolean(CHOOSER_MODE_ARG, chooserMode);
        if (args != null) {
            bundle.putAll(args);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().a((FragmentManager.OnBackStackChangedListener) this);
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903184, container, false);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.a(this, view);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // The same key names the list in the chooser result extras below.
        List<MailingAddress> mailingAddresses = args.getParcelableArrayList
                ("com.tornerex.mailing_ddresses");

        // A null or empty list picks the first title; any other list picks the second.
        if (mailingAddresses == null || mailingAddresses.isEmpty()) {
            getActivity().setTitle(2131296771);
        } else {
            getActivity().setTitle(2131296507);
        }

        chooserMode = args.getBoolean(CHOOSER_MODE_ARG);

        // adapter is null on first creation and after onDestroyView. After a view rebuild, the
        // adapter is therefore recreated from the arguments' list rather than the last fetched
        // one, and a new fetch starts.
        if (adapter == null) {
            addresses = mailingAddresses;
            adapter = new MailingAddressAdapter(getActivity(), mailingAddresses);
            adapter.setAddressSelectedListener(this);

            recyclerView.setAdapter(adapter);

            setLoading(true);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        // Unlike the adapter and layout manager, the decoration and touch helper are set up on
        // every call, against whichever recycler view is bound at the time.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override public void onDestroyView() {
        // The recycler view drops its adapter and animator before the reference is cleared.
        // Clearing adapter and layoutManager lets the null checks in onActivityCreated rebuild
        // them for the next view.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        layoutManager = null;
        adapter = null;

        super.onDestroyView();
    }

    @Override public void onDestroy() {
        getFragmentManager().b(this);

        super.onDestroy();
    }

    // Shows the progress bar and requests the address list again.
    void setLoading(boolean loading) {
        // false does nothing; hiding the spinner is left to onMailingAddress, onError and the
        // failure callback.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            serviceManager.fetchMailingAddresses();
        }
    }

    public void onAddAddressClicked(View view) {
        openAddressEditor(null);
    }

    @Override
    public void onAddressSelected(MailingAddress address, int position) {
        // The index refers to the list the adapter shows, which is sent back as a copy with it;
        // onBackPressed then closes the screen.
        if (chooserMode) {
            Intent data = new Intent();
            data.putExtra("com.tornerex.mailing_ddress_selection_index", position);
            data.putParcelableArrayListExtra("com.tornerex.mailing_ddresses",
                    new ArrayList<MailingAddress>(addresses));

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().onBackPressed();
        } else {
            openAddressEditor(address);
        }
    }

    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list the adapter currently shows.
        MailingAddress address = addresses.get(position);

        if (chooserMode) {
            Intent data = new Intent();
            data.putExtra("com.tornerex.mailing_ddress_selection_index", position);
            data.putParcelableArrayListExtra("com.tornerex.mailing_ddresses",
                    new ArrayList<MailingAddress>(addresses));

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().onBackPressed();
        } else {
            openAddressEditor(address);
        }
    }

    /**
     * Called with null from the add button and with the tapped address otherwise; both paths tag
     * the editor with MailingAddressFragment.FRAGMENT_TAG.
     */
    private void openAddressEditor(MailingAddress address) {
        getFragmentManager().a()
                .b(
                        R.id.modal_content,
                        MailingAddressFragment.newInstanceWithAddress(address, true, null),
                        MailingAddressFragment.FRAGMENT_TAG)
                .a(MailingAddressFragment.FRAGMENT_TAG)
                .b();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse errorResponse) {
        // An error posted on the bus only hides the spinner; the list keeps its current contents.
        progressBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailingAddress(List<MailingAddress> mailingAddresses) {
        progressBar.setVisibility(View.GONE);
        // Both lists are replaced together, so index lookups in onItemClicked and the copied
        // chooser result match what the adapter shows.
        addresses = mailingAddresses;
        adapter.setAddresses(addresses);
    }

    @Override public void onBackStackChanged() {
        FragmentManager fm = getFragmentManager();
        // The list is fetched again only when fm.e() returns 0; other back stack changes are
        // ignored. The spinner is not shown for this fetch.
        if (fm.e() == 0) {
            serviceManager.fetchMailingAddresses();
        }
    }

}
