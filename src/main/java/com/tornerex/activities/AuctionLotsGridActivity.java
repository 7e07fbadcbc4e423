/*
 * Shows an auction's lots in the generic container layout, with the auction name as the action bar
 * title. Payment results are handed to PaymentsUtil. Every way of finishing, including plain
 * finish(), reports RESULT_OK to the caller.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

import com.tornerex.R;
import com.tornerex.base.UpButtonAsBackActivity;
import com.tornerex.utils.PaymentsUtil;

public class AuctionLotsGridActivity extends UpButtonAsBackActivity {

    private String auctionId;
    private String auctionName;

    public static Intent createIntent(Context context, String auctionId, String auctionName) {
        Intent intent = new Intent(context, AuctionLotsGridActivity.class);
        intent.putExtra("com.tornerex.auction_id", auctionId);
        intent.putExtra("com.tornerex.auction_name", auctionName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        auctionId = intent.getStringExtra("com.tornerex.auction_id");
        auctionName = intent.getStringExtra("com.tornerex.auction_name");

        // The content view is set before the title so the layout exists when the action bar is
        // looked up.
        setContentView(R.layout.activity_container);

        // After recreation the saved name replaces the one read from the intent above. auctionId
        // is always read from the intent, even though it is also saved.
        if (savedInstanceState != null) {
            setAuctionName(savedInstanceState.getString("com.tornerex.auction_name"));
        } else {
            setAuctionName(intent.getStringExtra("com.tornerex.auction_name"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.tornerex.auction_id", auctionId);
        outState.putString("com.tornerex.auction_name", auctionName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded whatever its request code; PaymentsUtil decides which ones it
        // handles.
        PaymentsUtil.handlePaymentResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        finishWithResult(null);
    }

    /**
     * A null result becomes an empty Intent, so the caller always gets RESULT_OK with non-null
     * data.
     */
    public void finishWithResult(Intent resultIntent) {
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    /**
     * Keeps the name for onSaveInstanceState and shows it as the title only when an action bar
     * exists.
     */
    private void setAuctionName(String auctionName) {
        this.auctionName = auctionName;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.auctionName);
        }
    }
}
