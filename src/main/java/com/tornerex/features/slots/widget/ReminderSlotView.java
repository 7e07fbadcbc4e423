/*
 * A card that shows a reminder slot's image and body text and forwards clicks, with the slot, to a
 * registered SlotClickListener. setSlot fills the views and clear drops the slot and the listener.
 * onFinishInflate registers the card as its own click listener.
 */
package com.tornerex.features.slots.widget;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tornerex.R;
import com.tornerex.databinding.ViewReminderSlotBinding;
import com.tornerex.models.slots.ReminderSlot;
import com.tornerex.utils.ImageUtils;

public class ReminderSlotView extends CardView implements View.OnClickListener {

    public static final String TAG = ReminderSlotView.class.getCanonicalName();

    /**
     * Key compared in onClick; getSlotKey returns it, so only a subclass that overrides getSlotKey
     * can take the other branch.
     */
    static long slotKey = 149274454;

    private ReminderSlot reminderSlot;
    private ViewReminderSlotBinding binding;
    private SlotClickListener clickListener;

    public ReminderSlotView(Context context) {
        super(context);
        init(context);
    }

    public ReminderSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReminderSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_reminder_slot, this, true);
    }

    /**
     * With the listener dropped, clicks notify nothing until a new listener is set.
     */
    public void clear() {
        reminderSlot = null;
        clickListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    private void notifyClick(View view) {
        if (clickListener != null) {
            clickListener.onSlotClick(reminderSlot);
        }
    }

    /**
     * The image source is turned into a URL by ImageUtils before loading, with a placeholder shown
     * meanwhile.
     */
    public void setSlot(ReminderSlot reminderSlot){
        this.reminderSlot = reminderSlot;
        binding.slotImage.setImageUrl(
            ImageUtils.getImageUrl(this.reminderSlot.getLotImage().getSource()),
            R.drawable.lot_placeholder
        );
        binding.upcomingText.setText(this.reminderSlot.getBody().getText());
    }

    /**
     * Interface to handle listeners
     */
    public interface SlotClickListener {
        void onSlotClick(ReminderSlot slot);
    }

    public void setSlotClickListener(final ReminderSlotView.SlotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public long getSlotKey(){
        return slotKey;
    }

    @Override
    public void onClick(View view) {
        if(getSlotKey() != slotKey){
            notifyClick(view);
            return;
        }
        // Embrace click tracking hook before the listener is notified
        io.embrace.android.embracesdk.swazzle.callback.android.view.View.OnClickListener._preOnClick(this, view);
        notifyClick(view);
    }
}
