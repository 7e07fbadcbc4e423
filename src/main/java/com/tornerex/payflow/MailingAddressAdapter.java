/*
 * Lists mailing addresses in a RecyclerView, keeping its own copy of the list so changes to the
 * caller's list do not alter what is shown. Rows are inflated from layout_adapter_address, their
 * views bound into the holder through ButterKnife, and filled with a name and the address text. A
 * tap on a row goes from the holder back through the adapter to the registered
 * AddressSelectedListener with the address and its position.
 */
package com.tornerex.payflow;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.payflow.model.MailingAddress;

import java.util.ArrayList;
import java.util.List;

public class MailingAddressAdapter extends RecyclerView.Adapter<MailingAddressAdapter.AddressViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    List<MailingAddress> addresses;

    AddressSelectedListener listener;

    public MailingAddressAdapter(Context context, List<MailingAddress> addresses) {

        this.context = context;
        // Stable ids come from getItemId, so each address id must be unique and unchanged while it
        // is listed.
        setHasStableIds(true);
        inflater = LayoutInflater.from(this.context);

        // A null list becomes empty; otherwise the elements are copied into a new list.
        this.addresses = addresses == null ? new ArrayList<MailingAddress>() : new ArrayList<>(addresses);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindAddress(holder, position);
    }

    public AddressViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(this, inflater.inflate(R.layout.layout_adapter_address, parent, false));
    }

    /**
     * Replaces the contents in place rather than swapping the list, then redraws every row; a null
     * argument throws in addAll.
     */
    public void setAddresses(List<MailingAddress> addresses) {

        if (this.addresses.size() != 0) {
            this.addresses.clear();
        }
        this.addresses.addAll(addresses);
        notifyDataSetChanged();
    }

    public void bindAddress(final AddressViewHolder holder, int position) {

        holder.nameText.setText(addresses.get(position).getName());
        // The text is address1, then a new line with city, state, zip and country separated by
        // single spaces.
        holder.addressText.setText(new StringBuilder(addresses.get(position).getAddress1())
            .append("\n").append(addresses.get(position).getCity())
            .append(" ").append(addresses.get(position).getState())
            .append(" ").append(addresses.get(position).getZip())
            .append(" ").append(addresses.get(position).getCountry()));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    /**
     * Position must lie between 0 and getItemCount() or add throws; only that row is announced as
     * inserted.
     */
    public void insertAddress(int position, MailingAddress address) {

        synchronized (addresses) {
            this.addresses.add(position, address);
        }
        notifyItemInserted(position);
    }

    /**
     * Position must be an existing row; later rows shift up and only the removed row is announced.
     */
    public void removeAddress(int position) {

        synchronized (addresses) {
            addresses.remove(position);
        }
        notifyItemRemoved(position);
    }

    public MailingAddress getAddress(int position) {
        return addresses.get(position);
    }

    public void setAddressSelectedListener(AddressSelectedListener listener) {
        this.listener = listener;
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used on click to read the adapter's current listener and list.
         */
        final MailingAddressAdapter adapter;

        // views are assigned by the generated view injector
        View mainLayout;

        TextView nameText;

        TextView addressText;

        public AddressViewHolder(MailingAddressAdapter adapter, View view) {

            super(view);
            this.adapter = adapter;

            ButterKnife.inject(this, view);
        }

        void onAddressClicked() {

            // Clicks are ignored when the holder has no adapter position (NO_POSITION) or no
            // listener is set.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && adapter.listener != null) {
                adapter.listener.onAddressSelected(adapter.addresses.get(position), position);
            }
        }

        public View getMainLayout() {
            return mainLayout;
        }

    }

    public interface AddressSelectedListener {

        void onAddressSelected(MailingAddress address, int adapterPosition);
    }

}
