/*
 * Swipe-to-delete for the address list. A swipe removes the address from the adapter at once and
 * shows a snackbar. Its action restores the row through ManageAddressesFragment$2$2, and any other
 * dismissal sends the server delete through ManageAddressesFragment$2$1. The drawing hooks hand
 * the row's main layout, not the whole item view, to the default UI helper, so only that layout
 * follows the finger. Every hook casts the holder to MailingAddressAdapter.AddressViewHolder, so
 * the adapter must create only that holder type.
 */
package com.tornerex.payflow;

import android.graphics.Canvas;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.tornerex.payflow.model.MailingAddress;

class ManageAddressesFragment$2 extends ItemTouchHelper.SimpleCallback {
    final ManageAddressesFragment fragment;
    ManageAddressesFragment$2(ManageAddressesFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // No move is ever accepted; the fragment also builds this callback with dragDirs 0.
        return false;
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The address is read before removeAddress, because removal would shift what lives at this
        // position.
        MailingAddress address = fragment.adapter.getAddress(position);
        fragment.adapter.removeAddress(position);
        // The snackbar is anchored to the swiped row; the undo listener gets both the position and
        // the address, and the dismiss callback gets only the address.
        Snackbar.a(viewHolder.itemView, 2131296375, Snackbar.LENGTH_LONG).a(2131297158, new ManageAddressesFragment$2$2(this, position, address)).a(new ManageAddressesFragment$2$1(this, address)).b();
    }
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(((MailingAddressAdapter.AddressViewHolder)viewHolder).getMainLayout());
    }
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the selection ends, so only a real holder is
        // marked selected; clearView resets it later.
        if (viewHolder != null) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(((MailingAddressAdapter.AddressViewHolder)viewHolder).getMainLayout());
        }
    }
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, ((MailingAddressAdapter.AddressViewHolder)viewHolder).getMainLayout(), dX, dY, actionState, isCurrentlyActive);
    }
    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, ((MailingAddressAdapter.AddressViewHolder)viewHolder).getMainLayout(), dX, dY, actionState, isCurrentlyActive);
    }
}
