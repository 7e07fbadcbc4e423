/*
 * Lists mailing addresses in a RecyclerView, each row showing the name and a two-line address. Row
 * taps and delete taps go to a single AddressSelectedListener along with the address and its
 * adapter position. The adapter keeps its own copy of the list; setAddresses, insertAddress and
 * removeAddress change that copy and send the matching change notice. Item ids come from each
 * address's id with stable ids turned on, so those ids should be unique within the list.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.features.payflow.model.MailingAddress;

import java.util.ArrayList;
import java.util.List;

public class MailingAddressAdapter extends RecyclerView.Adapter<MailingAddressAdapter.AddressViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private AddressSelectedListener listener;
    private List<MailingAddress> addresses;

    public MailingAddressAdapter(@NonNull Context pContext, @Nullable List<MailingAddress> addresses) {
        this.context = pContext;
        // Stable ids depend on getItemId returning each address's id. Two addresses with the same
        // id would confuse RecyclerView's tracking of rows.
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);

        // Copies the given list so later changes made by the caller do not reach the adapter; null
        // gives an empty list.
        this.addresses = addresses == null ? new ArrayList<>() : new ArrayList<>(addresses);
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater.inflate(R.layout.item_mailing_info, parent, false));
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent, viewType);
    }

    public void setAddresses(List<MailingAddress> pAddresses) {
        // Replaces every row with pAddresses and redraws the whole list, without per-item
        // animation.
        if (addresses.size() != 0) {
            addresses.clear();
        }
        addresses.addAll(pAddresses);
        notifyDataSetChanged();
    }

    public void bindAddress(AddressViewHolder holder, int pPosition) {
        holder.nameView.setText(addresses.get(pPosition).getName());
        // The first line is address1; the second line holds city, state, zip and country,
        // separated by spaces.
        holder.addressView.setText(new StringBuilder(addresses.get(pPosition).getAddress1()).append("\n")
            .append(addresses.get(pPosition).getCity()).append(" ")
            .append(addresses.get(pPosition).getState()).append(" ")
            .append(addresses.get(pPosition).getZip()).append(" ")
            .append(addresses.get(pPosition).getCountry()));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindAddress(holder, position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public long getItemId(int pPosition) {
        // These address ids back the stable ids enabled in the constructor.
        return addresses.get(pPosition).getId();
    }

    public void insertAddress(@IntRange(from = 0) int pPosition, @NonNull MailingAddress pNewAddress) {
        // The list change is made while holding a lock on the list itself, and the notice goes out
        // after the lock is released. pPosition may equal the current size, which appends.
        synchronized (addresses) {
            addresses.add(pPosition, pNewAddress);
        }
        notifyItemInserted(pPosition);
    }

    public void removeAddress(@IntRange(from = 0) int pPosition) {
        synchronized (addresses) {
            // Removes by index through the int overload, then tells RecyclerView which row left.
            addresses.remove(pPosition);
        }
        notifyItemRemoved(pPosition);
    }

    public MailingAddress getAddress(@IntRange(from = 0) int pPosition) {
        return addresses.get(pPosition);
    }

    public void setAddressSelectedListener(AddressSelectedListener pListener) {
        this.listener = pListener;
    }

    public interface AddressSelectedListener {
        void onAddressSelected(MailingAddress pAddress, int pPosition);

        void onAddressDeleted(MailingAddress pAddress, int pPosition);
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private View layout;

        public AddressViewHolder(View itemView) {
            super(itemView);

            // Kept for getLayout so callers can reach the row's container view.
            layout = itemView.findViewById(R.id.layout_mailing_info);

            nameView = itemView.findViewById(R.id.txt_name);
            addressView = itemView.findViewById(R.id.txt_mailing_address);

            // Row taps and delete-button taps are routed to separate listener methods.
            itemView.findViewById(R.id.address_row).setOnClickListener(this::onRowClick);
            itemView.findViewById(R.id.delete_address_btn).setOnClickListener(this::onDeleteClick);
        }

        public View getLayout() {
            return layout;
        }

        private void onRowClick(View pView) {
            notifyAddressSelected();
        }

        private void onDeleteClick(View pView) {
            notifyAddressDeleted();
        }

        void notifyAddressSelected() {
            // getAdapterPosition gives NO_POSITION when the holder has no current position, such
            // as during removal. Such taps, and taps made with no listener set, are ignored.
            int addressPosition = getAdapterPosition();
            if (listener != null && addressPosition != RecyclerView.NO_POSITION) {
                listener.onAddressSelected(addresses.get(addressPosition), addressPosition);
            }
        }

        void notifyAddressDeleted() {
            int addressPosition = getAdapterPosition();
            // The adapter does not remove the row itself. The listener gets the address and
            // position and decides what to do, for example by calling removeAddress.
            if (listener != null && addressPosition != RecyclerView.NO_POSITION) {
                listener.onAddressDeleted(addresses.get(addressPosition), addressPosition);
            }
        }
    }
}
