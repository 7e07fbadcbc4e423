/*
 * Shows a list of lots as cards in a RecyclerView, and subclasses choose the card layout. Each
 * bound view must implement ILotCardView. It receives its lot and this adapter as its click
 * listener, and the adapter hands lot, buy-now and reminder clicks to a LotCardController built
 * from the activity and the response handler. setLots replaces the whole list and redraws it.
 */
package com.tornerex.adapters;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.controls.LotCardController;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.listener.LotCardOnClickListener;
import com.tornerex.models.Lot;
import com.tornerex.services.rest.RestServiceManager.ServiceResponseHandler;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LotCardAdapter extends RecyclerView.Adapter<CardViewHolder> implements LotCardOnClickListener {

    /**
     * Guards the clear-and-refill in setLots; reads elsewhere do not take this lock.
     */
    private Object lock = new Object();
    private List<Lot> lots;
    private LayoutInflater inflater;
    protected Context context;
    protected LotCardController cardController;

    public LotCardAdapter(AppCompatActivity activity, ServiceResponseHandler handler) {
        this.context = activity;
        this.lots = new ArrayList<>();
        this.cardController = new LotCardController(activity, handler);
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    protected Activity getActivity() {
        return cardController.getActivity();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the passed collection are
     * not seen until setLots is called again.
     */
    public void setLots(Collection<Lot> items) {
        synchronized(lock) {
            lots.clear();
            lots.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(getItemLayoutId(), parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        final Lot lot = lots.get(position);
        // The root of the inflated layout must implement ILotCardView, or this cast throws
        // ClassCastException.
        final ILotCardView v = (ILotCardView)holder.itemView;
        v.setLot(lot);
        v.setLotCardOnClickListener(this);
    }

    public int indexOfLot(Lot lot) {
        // Matches by Lot.equals and returns -1 when the lot is absent.
        return lots.indexOf(lot);
    }

    @Override
    public int getItemCount() {
        return lots.size();
    }

    @Override
    public void onLotClick(ILotCardView cardView, Lot lot) {
        cardController.onLotClick(cardView, lot);
    }

    @Override
    public void onBuyNowClick(ILotCardView cardView, Lot lot) {
        // The click is dropped while buy-now is disabled in shared preferences.
        if(!SharedPreferencesUtil.isBuyNowDisabled())
            cardController.onBuyNowClick(cardView, lot);
    }

    @Override
    public void onReminderClick(ILotCardView cardView, Lot lot) {
        cardController.onReminderClick(cardView, lot);
    }

    /**
     * Layout inflated for every card; its root view must implement ILotCardView.
     */
    protected abstract int getItemLayoutId();

}
