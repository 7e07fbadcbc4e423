/*
 * Base RecyclerView adapter for lot cards. It holds its own copy of the lots, inflates the
 * subclass's layout for each card and binds each lot into the card view. Each bound card reports
 * clicks back to the adapter as its listener. The adapter forwards reminder, buy-now and card
 * clicks to a LotCardController built from the activity.
 */
package com.tornerex.features.lots.adapters;

import android.app.Activity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.exceptions.lot.LotCardAdapterException;
import com.tornerex.features.lots.ILotCardView;
import com.tornerex.features.lots.LotCardController;
import com.tornerex.features.lots.LotCardOnClickListener;
import com.tornerex.models.lots.Lot;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LotCardAdapter extends RecyclerView.Adapter<CardViewHolder> implements LotCardOnClickListener {

    private Object lock = new Object();
    /**
     * The adapter's own list; setLots replaces its contents rather than keeping the caller's
     * collection.
     */
    private List<Lot> lots = new ArrayList<>();

    protected LotCardController controller;

    abstract protected int getLayoutId();

    public LotCardAdapter(AppCompatActivity activity) {
        controller = new LotCardController(activity);
    }

    protected Activity getActivity() {
        return controller.getActivity();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindCardViewHolder(holder, position);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void setLots(Collection<Lot> newLots) {
        synchronized(lock) {
            this.lots.clear();
            this.lots.addAll(newLots);
        }
        // Called after the lock is released, so the RecyclerView redraws every row from the new
        // list.
        notifyDataSetChanged();
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must implement ILotCardView, because bindCardViewHolder casts itemView
        // to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new CardViewHolder(view);
    }

    public void bindCardViewHolder(CardViewHolder holder, int position) {
        Object obj = lots.get(position);
        if (obj instanceof Lot) {
            Lot lot = (Lot)obj;
            // Registering the adapter as the listener routes this card's clicks through the
            // overrides below to the controller.
            ILotCardView lotCardView = (ILotCardView)holder.itemView;
            lotCardView.setLot(lot);
            lotCardView.setLotCardOnClickListener(this);
        } else {
            AnalyticsUtil.logException(LotCardAdapterException.fromMessage(""));
        }
    }

    public int indexOfLot(Lot lot) {
        // Matches through List.indexOf, so by equals; returns -1 when the lot isn't listed.
        return lots.indexOf(lot);
    }

    @Override
    public int getItemCount() {
        return lots.size();
    }

    @Override
    public void onReminderClicked(View v, ILotCardView viewClicked, Lot lot) {
        controller.onReminderClicked(v, viewClicked, lot);
    }

    @Override
    public void onBuyNowClicked(View v, ILotCardView viewClicked, Lot lot) {
        // In test mode, buy-now clicks do nothing.
        if (!DeviceUtil.isTestMode()) {
            controller.onBuyNowClicked(v, viewClicked, lot);
        }
    }

    @Override
    public void onCardClicked(ILotCardView viewClicked, Lot lot) {
        controller.onCardClicked(viewClicked, lot);
    }
}
