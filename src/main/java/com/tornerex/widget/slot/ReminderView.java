/*
 * A clickable row that shows a reminder for an upcoming lot: the lot image, one of three upcoming
 * texts picked by the reminder element's id, and an alert count. A click opens that lot's screen.
 * refreshViews fills the views and runs from both onFinishInflate and bind, so the row renders
 * after whichever of the two comes last. Until both a lot element and the image view exist, it
 * does nothing.
 */
package com.tornerex.widget.slot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.features.lots.LotActivity;
import com.tornerex.model.slot.Element;
import com.tornerex.utils.ImageUtils;

public class ReminderView extends LinearLayout implements View.OnClickListener {
    ImageView lotImage;
    TextView upcomingText;
    TextView alertCountLabel;

    /**
     * refreshViews switches on this element's id whenever lotElement is set, so bind needs a
     * reminder element together with a lot element.
     */
    private Element reminderElement;
    private Element lotElement;
    /**
     * Last image address handed to Picasso; a repeat of it, ignoring case, skips the reload.
     */
    private String lastImageUrl;

    public ReminderView(Context context) {
        super(context);
        init(context);
    }

    public ReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public ReminderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOnClickListener(this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_wrap_slot_reminder, this, true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        refreshViews();
    }

    public void bind(Element reminderElement, Element lotElement) {
        this.reminderElement = reminderElement;
        this.lotElement = lotElement;
        refreshViews();
    }

    private void refreshViews() {
        if (lotElement == null || lotImage == null) {
            return;
        }

        String imageUrl = lotElement.getLeftImageUrl();
        if (!TextUtils.isEmpty(imageUrl) ) {
            if (lastImageUrl == null || !lastImageUrl.equalsIgnoreCase(imageUrl)) {
                lastImageUrl = imageUrl;
                Picasso.get().load(lastImageUrl).placeholder(R.drawable.tornerex_com).fit().config(ImageUtils.getPreferredConfig()).into(lotImage);
            }
        }else{
            // With no image address, any pending load is cancelled so it cannot replace the
            // placeholder set next.
            Picasso.get().cancelRequest(lotImage);
            lastImageUrl = null;
            lotImage.setImageResource(R.drawable.tornerex_com);
        }

        // Any other id leaves the upcoming text as it was.
        switch (reminderElement.getId()) {
            case "upcoming-1":
                upcomingText.setText(lotElement.getUpcoming1Text());
                break;
            case "upcoming-2":
                upcomingText.setText(lotElement.getUpcoming2Text());
                break;
            case "upcoming-3":
                upcomingText.setText(lotElement.getUpcoming3Text());
                break;
        }
        alertCountLabel.setText(lotElement.getRightText());
    }

    /**
     * The whole row is its own click listener, and this needs bind to have supplied a lot element.
     */
    @Override public void onClick(View v) {
        v.getContext().startActivity(LotActivity.createIntent(v.getContext(), lotElement.getLotId(), null, "auction-slot"));
    }

}
