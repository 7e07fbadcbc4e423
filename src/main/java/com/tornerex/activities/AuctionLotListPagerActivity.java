/*
 * Adds an auction id to the lot pager. createIntent packs the lot, its id, the auction id and the
 * view source into the launch extras. onCreate restores the auction id, and onSaveInstanceState
 * keeps it across recreation.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tornerex.features.lots.LotListPagerActivity;
import com.tornerex.models.Lot;

public class AuctionLotListPagerActivity extends LotListPagerActivity {

    private String auctionId;

    /**
     * lotId must parse as a long, or Long.parseLong throws NumberFormatException. A negative
     * position leaves the pager-position extra out, so the receiver sees it as absent.
     */
    public static final Intent createIntent(Context context, String auctionId, Lot lot,
            String lotId, String viewSource, int position) {
        Intent intent = new Intent(context, AuctionLotListPagerActivity.class);
        intent.putExtra("com.tornerex.lot_id", Long.parseLong(lotId));
        intent.putExtra("com.tornerex.auction_id", auctionId);
        intent.putExtra("com.tornerex.active_lot", lot);
        intent.putExtra("com.tornerex.view_source", viewSource);
        // The lot first; the pager's auction mode adds the auction's upcoming lots after it.
        intent.putExtra(LOT_IDS_EXTRA, new long[] {Long.parseLong(lotId)});
        if (position >= 0) {
            intent.putExtra("com.tornerex.lot_image_view_pager_position", position);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred, so the id survives recreation; on first launch it comes from
        // the intent.
        if (savedInstanceState != null) {
            auctionId = savedInstanceState.getString("com.tornerex.auction_id");
        } else {
            auctionId = getIntent().getStringExtra("com.tornerex.auction_id");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.tornerex.auction_id", auctionId);
    }
}
