/*
 * Card showing an auction's name and start time, with a reminder button. Each constructor inflates
 * the card's layout into itself, and onFinishInflate then binds the text fields and the button
 * through ButterKnife. A click on the button reaches whatever listener setListener registered.
 * setAuction fills in the text and must run after binding, because the fields are null until
 * inject runs.
 */
package com.tornerex.widgets;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.models.Auction;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;

import java.text.ParseException;

public class AuctionReminderView extends CardView {

    private AuctionReminderView$OnAuctionReminderClickListener clickListener;

    TextView mAuctionTitle;
    TextView mAuctionTime;

    public AuctionReminderView(Context context) {
        super(context);
        init(context);
    }

    public AuctionReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuctionReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.auction_reminder_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Whatever the parent's width mode, the card is measured at exactly the offered width. For
        // example, AT_MOST 720 becomes EXACTLY 720, so the card fills the space instead of
        // wrapping its content. Height follows the parent's spec unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * The title is set before parsing, so it updates even when both date parses fail. If both
     * fail, the time text is cleared.
     */
    public void setAuction(Auction auction) {
        mAuctionTitle.setText(auction.getName());
        try {
            // The ISO 8601 parse is tried first; success shows weekday, date and 12-hour time
            // through DateUtils.
            long time = DateTimeUtil.parseIso8601(auction.getStartsAt());
            String timeString = DateUtils.formatDateTime(getContext(), time,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME |
                            DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_DATE);
            mAuctionTime.setText(timeString);
        } catch (ParseException e) {
            AnalyticsUtil.logException(e);

            try {
                // Fallback for start strings the ISO 8601 parser rejects: parseDate then
                // formatDate, so this path shows DateTimeUtil.formatDate's format instead of the
                // DateUtils one.
                mAuctionTime.setText(DateTimeUtil.formatDate(DateTimeUtil.parseDate(auction.getStartsAt())));
            } catch (ParseException parseException) {
                AnalyticsUtil.logException(parseException);
                mAuctionTime.setText("");
            }
        }
    }

    /**
     * Click target of the reminder button; it does nothing while no listener is set.
     */
    public void setAuctionReminder() {
        if (clickListener != null) {
            clickListener.onReminderClick();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns later clicks into no-ops.
     */
    public void setListener(AuctionReminderView$OnAuctionReminderClickListener listener) {
        clickListener = listener;
    }
}
