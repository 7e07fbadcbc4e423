/*
 * Shows one alert reminder card built from a Slot's named elements. The layout is inflated first,
 * injection fills the widget fields, and bind then sets texts, the image and visibility. A click
 * on the lot image opens the lot screen, and a click on the auction link asks the listener to
 * scroll to that auction. Both click handlers read the slot stored by bind, so bind must come
 * before any click.
 */
package com.tornerex.widget.slot;

import android.content.Context;
import android.net.Uri;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Slot;
import com.tornerex.models.Condition;
import com.tornerex.models.Material;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.ImageUtils;

public class AlertSlotView extends CardView {
    public static final String TAG = AlertSlotView.class.getName();

    /**
     * These widget fields are package-private so the view injector can assign them; they stay null
     * until onFinishInflate injects them.
     */
    TextView mReminderCountdownLb;

    TextView mReminderStartingBidLb;

    ImageView mReminderLotImgView;

    TextView mReminderLotConditionLb;

    ImageView mReminderLotMaterialImgView;

    TextView mTxtAlertCount;

    TextView mReminderLotTitleLb;

    Button mAuctionLinkBtn;

    /**
     * Slot and listener from the latest bind; both click handlers dereference them.
     */
    private Slot mSlot;
    private AlertSlotView$OnScrollToAuctionListener mScrollListener;

    public AlertSlotView(Context context) {
        super(context);

        initView(context);
    }

    public AlertSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AlertSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Attaches the alert-slot layout as children of this card; the fields are filled later, in
     * onFinishInflate.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_alert_slot, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The widget fields are only usable after this call, so bind must follow it.
        ButterKnife.inject(this);
    }

    /**
     * Requires bind to have run. With an auction-link element, the auction uuid is the href's
     * last path segment, e.g. ".../auctions/abc" gives "abc"; without one it is null.
     */
    void onReminderLotImgClicked() {
        Element linkElement = mSlot.getElement("auction-link");
        Element lotImage = mSlot.getElement("lot-image");

        String auctionUuid = linkElement != null
                ? Uri.parse(linkElement.getHref()).getLastPathSegment() : null;

        // Opens the lot screen with the element's lot id and the source label "alert-slot".
        // Without a lot-image element, the click only writes a log line.
        if (lotImage != null) {
            String lotId = String.valueOf(lotImage.getLotId());

            getContext().startActivity(LotActivity.createIntent(getContext(), lotImage.getLotId(), null,
                    "alert-slot"));
        } else {
            AnalyticsUtil.log("Reminder is clicked without lot image element");
        }
    }

    void onAuctionLinkClicked() {
        Element lotImage = mSlot.getElement("lot-image");

        // The auction id comes from the lot-image element, not from the auction-link href, and is
        // converted with String.valueOf before it goes to the listener.
        if (lotImage != null) {
            mScrollListener.scrollToAuction(String.valueOf(lotImage.getAuctionId()));
        } else {
            AnalyticsUtil.log("Reminder is clicked without lot image element");
        }
    }

    /**
     * Stores the slot and listener for the click handlers, then looks up each element by name. A
     * missing element leaves its view unchanged, except that the image falls back to the
     * placeholder and both the title and the auction button are hidden.
     */
    public void bind(Slot slot, AlertSlotView$OnScrollToAuctionListener listener) {
        mSlot = slot;
        mScrollListener = listener;

        Element position = mSlot.getElement("position");
        Element lotImage = mSlot.getElement("lot-image");
        Element lotTitle = mSlot.getElement("lot-title");
        Element reminderCount = mSlot.getElement("alerts-count");
        Element startingBid = mSlot.getElement("starting-bid");
        Element lotMaterial = mSlot.getElement("lot-material");
        Element auctionLink = mSlot.getElement("auction-link");
        Element lotCondition = mSlot.getElement("lot-condition");

        if (lotImage != null) {
            // ImageUtils turns the element's display text into an image URL. Picasso shows the
            // placeholder while loading and fits the image to the view's size.
            Picasso.get().load(ImageUtils.getImageUrl(lotImage.getDisplayText(getContext())))
                    .placeholder(R.drawable.ic_placeholder_card)
                    .fit()
                    .config(ImageUtils.getPreferredConfig())
                    .into(mReminderLotImgView);
        } else {
            mReminderLotImgView.setImageResource(R.drawable.ic_placeholder_card);
        }

        if (position != null) {
            mReminderCountdownLb.setText(position.getDisplayText(getContext()));
        }

        if (startingBid != null) {
            mReminderStartingBidLb.setText(startingBid.getDisplayText(getContext()));
        }

        // Visibility is set in both branches so a later bind can show a button that an earlier
        // bind hid.
        if (auctionLink == null) {
            mAuctionLinkBtn.setVisibility(View.GONE);
        } else {
            mAuctionLinkBtn.setText(auctionLink.getDisplayText(getContext()));
            mAuctionLinkBtn.setVisibility(View.VISIBLE);
        }

        if (reminderCount != null) {
            mTxtAlertCount.setText(reminderCount.getDisplayText(getContext()));
        }

        // The title's visibility is also reset each time, so a slot with a title shows it again
        // after one without.
        if (lotTitle != null) {
            mReminderLotTitleLb.setVisibility(View.VISIBLE);
            mReminderLotTitleLb.setText(lotTitle.getDisplayText(getContext()));
        } else {
            mReminderLotTitleLb.setVisibility(View.GONE);
        }

        if (lotCondition != null) {
            Condition.setupConditionTag(getContext(), mReminderLotConditionLb, lotCondition.getDisplayText(getContext()));
        }

        if (lotMaterial != null) {
            Material.setupMaterialBadge(mReminderLotMaterialImgView, lotMaterial.getDisplayText(getContext()), false);
        }
    }

}
