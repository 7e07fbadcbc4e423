/*
 * Renders one auction slot as a card: bind reads the slot's named elements and its metadata, and
 * sets each widget's text, visibility and styling from them. The bid-button element drives the
 * most state: its state picks the button's background level and enabled flag, a pending transition
 * is swapped in at once or scheduled on a per-slot Timer whose task posts a refresh to the UI
 * thread, and its auction state starts a linear countdown that shrinks the timer bar until the
 * deadline. auctionState, countdownAnimator, quickView and imageUrl persist across bind calls, so
 * rebinding the same slot skips reloading an unchanged image and leaves a running countdown alone.
 * Taps reach showLotDetails and toggleQuickView through small listener classes, and unbind tears
 * down the quick view, the countdown and the layout click listeners.
 */
package com.tornerex.widget.slot;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.collection.ArrayMap;
import androidx.cardview.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.datasets.LotCache;
import com.tornerex.fragments.PubNubBoundFragment;
import com.tornerex.model.slot.Element;
import com.tornerex.model.slot.Metadata;
import com.tornerex.model.slot.Slot;
import com.tornerex.model.slot.State;
import com.tornerex.models.Condition;
import com.tornerex.models.Material;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.LoggedInUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View that displays an AuctionSlot.
 */
public class AuctionSlotView extends CardView {

    public static final String TAG = AuctionSlotView.class.getName();

    Button bidButton;

    TextView bidCountLabel;

    TextView percentageOffLabel;

    public TextView shippingLabel;

    public TextView conditionLabel;

    public ImageView materialImage;

    TextView retailPriceLabel;

    public ImageView lotImage;

    View auctioneerTimerIndicator;

    ProgressBar buttonProgress;

    TextView alertLabel;

    TextView leftLabel;

    ImageView quickViewToggle;

    ViewGroup lotTitleLayout;

    ViewGroup slotLayout;

    FrameLayout quickViewContainer;

    LinearLayout remindersContainer;

    /**
     * Set by bind; called when the bid-button element is replaced by its transition, either inside
     * bind or from TransitionCallback.
     */
    LotSlotView.OnRefreshListener refreshListener;

    /**
     * The slot last passed to bind. showLotDetails reads it without a null check, so bind must run
     * before the lot image can be tapped.
     */
    private Slot slot;

    /**
     * Auction state of the countdown currently shown; null after clearCountdown. Each bind
     * compares against it to tell a state change from a repeat.
     */
    private String auctionState;

    /**
     * One Timer thread per bind, named after the slot id; cancelling it on rebind or detach also
     * discards any TransitionCallback still scheduled.
     */
    private Timer transitionTimer;

    private View.OnClickListener bidClickListener;

    /**
     * Loaded once in initView and replayed whenever the bid-button element asks to animate.
     */
    private Animation bidButtonAnimation;

    /**
     * Drives the shrinking timer bar; null whenever no countdown has been started or the last one
     * was cleared.
     */
    private AnimatorSet countdownAnimator;

    /**
     * URL last loaded into lotImage; compared case-insensitively so a rebind with the same image
     * does not reload it.
     */
    private String imageUrl;

    /**
     * Fallback attachment flag for API levels below KitKat, where isAttachedToWindow is
     * unavailable.
     */
    private boolean attached;

    /**
     * Non-null while a quick view sits in quickViewContainer; toggleQuickView and bind use it to
     * choose between showing and hiding.
     */
    private AuctionSlotQuickView quickView;

    private OnLotDetailsClickListener lotDetailsClickListener;

    private ArrayMap<String, View> viewCache;

    public AuctionSlotView(Context context) {
        super(context);
        initView(context);
    }

    public AuctionSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuctionSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so all three end in the same state: the card content inflated
     * into this view and the bid animation preloaded.
     */
    private void initView(Context context) {
        viewCache = new ArrayMap<>();
        LayoutInflater.from(context).inflate(R.layout.layout_wrap_slot_auction, this, true);
        bidButtonAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_bid_button);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the widget fields from the inflated layout; the line below and bind, unbind and
        // the click handlers all depend on them being set.
        ButterKnife.inject(this);
        // ORs the strike-through flag into the existing flags, so the label's other paint flags
        // are kept.
        retailPriceLabel.setPaintFlags(retailPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    public boolean isAttached() {
        // On KitKat and later the platform's own check is used; older versions fall back to the
        // flag kept by the attach and detach callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isAttachedToWindow();
        } else {
            return attached;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stops the bid pulse and cancels the transition timer, so no TransitionCallback runs for
        // a view that has left the window.
        bidButton.clearAnimation();
        if (transitionTimer != null) {
            transitionTimer.cancel();
        }
    }

    public void setOnLotDetailsClickListener(OnLotDetailsClickListener lotDetailsClickListener) {
        this.lotDetailsClickListener = lotDetailsClickListener;
    }

    /**
     * The lot id comes from the "lot-image" element. The auction id is the last path segment of
     * the "auction-link" href, so ".../auctions/42" gives "42", or null without that element. The
     * "lot-image" element must be present.
     * With no lot id or no listener, the element and a non-fatal exception are logged instead.
     */
    void showLotDetails() {
        final Element element = slot.getElement("lot-image");
        final Long lotIdValue = element.getLotId();
        final String lotId = lotIdValue == null ? null : String.valueOf(lotIdValue);
        final Element linkElement = slot.getElement("auction-link");
        final String auctionId = linkElement != null
                ? Uri.parse(linkElement.getHref()).getLastPathSegment() : null;
        // Because lotId comes from String.valueOf on a non-null Long, it is only ever null or
        // non-empty here; auctionId may still be null when passed on.
        if (!TextUtils.isEmpty(lotId) && lotDetailsClickListener != null) {
            lotDetailsClickListener.onLotDetailsClick(this, slot, auctionId, lotId);
        } else {
            AnalyticsUtil.log(element.toString());
            AnalyticsUtil.logException(new IllegalStateException("Can't show lot details if the lotId is null"));
        }
    }

    /**
     * Shows the quick view when none exists and hides it otherwise. The lot id comes from the
     * bid-button element, not lot-image, and is null when there is no slot or no such element; in
     * that case the null is passed on to showLot and the cache lookup as is.
     */
    void toggleQuickView() {
        final Element bidButtonElement;
        if (slot == null) {
            bidButtonElement = null;
        } else {
            bidButtonElement = slot.getElement("bid-button");
        }
        final Long lotId;
        if (bidButtonElement != null) {
            lotId = bidButtonElement.getLotId();
        } else {
            lotId = null;
        }
        if (quickView == null) {
            quickView = new AuctionSlotQuickView(getContext());
            quickViewToggle.setImageResource(R.drawable.ic_quick_view_hide);
            quickViewContainer.addView(quickView);
            // Marks the lot as visible; bind later checks isLotVisible to restore the quick view
            // after a rebind.
            PubNubBoundFragment.showLot(lotId);
            quickView.setLot(LotCache.getInstance().getLot(lotId));
        } else {
            hideQuickView();
            // hideLot is skipped without a bid-button element, so no null id is unregistered.
            if (bidButtonElement != null) {
                PubNubBoundFragment.hideLot(bidButtonElement.getLotId());
            }
        }
    }

    /**
     * Can be called again for the same or a new slot: it cancels the old transition timer, keeps
     * the loaded image when its URL is unchanged, and leaves a running countdown alone while the
     * auction state is unchanged. Sections run in order: listeners, image, price labels, title,
     * shipping, condition, material, reminders and quick view, then everything driven by the
     * bid-button element, which returns early when that element is missing.
     */
    public void bind(Slot slot, View.OnClickListener bidClickListener, final LotSlotView.OnRefreshListener refreshListener) {
        this.slot = slot;
        this.refreshListener = refreshListener;
        bidButton.setTag(this.slot);
        this.bidClickListener = bidClickListener;
        if (transitionTimer != null) {
            transitionTimer.cancel();
        }
        // A fresh Timer is required because a cancelled Timer throws on any further schedule call.
        transitionTimer = new Timer(this.slot.getSlotId());

        slotLayout.setOnClickListener(slotClickListener);
        quickViewContainer.setOnClickListener(lotImageClickListener);

        // When logged out the button's listener is not touched, so it keeps whatever listener it
        // had before.
        if (LoggedInUtils.isLoggedIn()) {
            this.bidButton.setOnClickListener(this.bidClickListener);
        }

        final Resources resources = getResources();

        final Metadata metadata = this.slot.getMetadata();

        final Element retailElement = this.slot.getElement("retail");
        final Element discountElement = this.slot.getElement("discount");
        final Element lotImageElement = this.slot.getElement("lot-image");
        final Element lotTitleElement = this.slot.getElement("lot-title");
        final Element bidCountElement = this.slot.getElement("bid-count");
        final Element bidButtonElement = this.slot.getElement("bid-button");
        final Element upcoming1Element = this.slot.getElement("upcoming-1");
        final Element upcoming2Element = this.slot.getElement("upcoming-2");
        final Element upcoming3Element = this.slot.getElement("upcoming-3");
        final Element materialElement = this.slot.getElement("lot-material");
        final Element conditionElement = this.slot.getElement("lot-condition");

        if (lotImageElement != null) {
            final String lotImageUrl = lotImageElement.getDisplayText(getContext());
            // A null URL leaves both the previous image and imageUrl in place.
            if (lotImageUrl != null) {
                // Reloads only when the URL changed; URLs that differ only in letter case count as
                // the same image.
                if (imageUrl == null || !imageUrl.equalsIgnoreCase(lotImageUrl)) {
                    imageUrl = lotImageUrl;
                    Picasso.get()
                            .load(imageUrl)
                            .transform(ImageUtils.getTransformation())
                            .placeholder(R.color.image_placeholder_shade)
                            .fit()
                            .centerCrop()
                            .into(lotImage);
                }
            }
        } else {
            // The pending load is cancelled before the placeholder is set, so a late Picasso
            // result cannot overwrite it.
            imageUrl = null;
            Picasso.get().cancelRequest(lotImage);
            lotImage.setImageResource(R.drawable.lot_placeholder);
        }

        // INVISIBLE rather than GONE keeps the label's space, so the card layout does not shift
        // when a slot has no price.
        if (retailElement != null && !TextUtils.isEmpty(retailElement.getDisplayText(getContext()))) {
            retailPriceLabel.setVisibility(VISIBLE);
            retailPriceLabel.setText(retailElement.getDisplayText(getContext()));
        } else {
            retailPriceLabel.setVisibility(INVISIBLE);
        }

        if (discountElement != null && !TextUtils.isEmpty(discountElement.getDisplayText(getContext()))) {
            percentageOffLabel.setVisibility(VISIBLE);
            percentageOffLabel.setText(discountElement.getDisplayText(getContext()));
        } else {
            percentageOffLabel.setVisibility(INVISIBLE);
        }

        // Without a bid-count element the label keeps the text from the previous bind.
        if (bidCountElement != null) {
            bidCountLabel.setText(bidCountElement.getDisplayText(getContext()));
        }

        if (lotTitleElement != null) {
            setLotTitle(lotTitleElement);
        } else {
            lotTitleLayout.setVisibility(GONE);
        }

        final String shippingText = metadata == null ? null : metadata.getShippingPrice();
        // The badge shows only when the free-shipping variant is on and the metadata price equals
        // "FREE" in any letter case. The SRC color filter replaces the background's colors with
        // the free-shipping color.
        if (AssetManager.getInstance().getVariants().isFreeShippingBanner() && "FREE".equalsIgnoreCase(shippingText)) {
            Drawable background = shippingLabel.getBackground();
            shippingLabel.setVisibility(VISIBLE);
            background.setColorFilter(getContext().getResources().getColor(R.color.free_shipping_color), PorterDuff.Mode.SRC);
        } else {
            shippingLabel.setVisibility(GONE);
        }

        // Without a condition element the condition tag keeps its previous state.
        if (conditionElement != null) {
            Condition.setupConditionTag(getContext(), conditionLabel, conditionElement.getDisplayText(getContext()));
        }

        // Materials are comma-separated, e.g. "Gold,Supplies" gives [Gold, Supplies]; contains
        // needs an exact, case-sensitive match for an entry.
        final String[] materialsArray = metadata == null ? null : metadata.getMaterials().split(",");
        final List<String> materialsList = materialsArray == null ? null : Arrays.asList(materialsArray);
        // The craft-supplies badge takes priority over the badge from the material element.
        if (materialsList != null && materialsList.contains("Supplies") && AssetManager.getInstance().getVariants().isCraftSuppliesBadge()) {
            materialImage.setVisibility(VISIBLE);
            materialImage.setImageResource(R.drawable.craft_supplies);
        } else if (materialElement != null) {
            Material.setupMaterialBadge(materialImage, materialElement.getDisplayText(getContext()), false);
        } else {
            materialImage.setVisibility(GONE);
        }
        remindersContainer.setVisibility(View.VISIBLE);
        // Reminder rows are rebuilt on each bind, so the old rows must be removed before the new
        // ones are added.
        remindersContainer.removeAllViews();
        if (upcoming1Element != null) {
            addReminder(upcoming1Element);
        }
        if (upcoming2Element != null) {
            addReminder(upcoming2Element);
        }
        if (upcoming3Element != null) {
            addReminder(upcoming3Element);
        }

        if (AssetManager.getInstance().getVariants().isQuickViewInfo()) {
            final Long lotId = bidButtonElement == null ? null : bidButtonElement.getLotId();
            // If this lot is registered as visible, an existing quick view only gets fresh lot
            // data, and a missing one is created by performClick through toggleQuickView's show
            // path, with its icon change and registration. If the lot is not registered, any shown
            // quick view is removed.
            if (PubNubBoundFragment.isLotVisible(lotId)) {
                if (quickView == null) {
                    quickViewToggle.performClick();
                } else {
                    quickView.setLot(LotCache.getInstance().getLot(lotId));
                }
            } else {
                hideQuickView();
            }
        } else {
            quickViewToggle.setVisibility(GONE);
        }

        // Everything below needs the bid-button element; without it the button, countdown and
        // transition timer keep their previous state.
        if (bidButtonElement == null) {
            return;
        }

        // A transition whose wait time has passed replaces the element at once and the refresh
        // listener is called; otherwise TransitionCallback is scheduled for that time. For
        // example, a wait-until of 10:00:05 seen at 10:00:06 takes the immediate path. The
        // replacement keeps the current element's deadline.
        if (bidButtonElement.getTransition() != null) {
            final Date now = DateTimeUtil.now();
            final Date whenToTransition = new Date(bidButtonElement.getTransition().getWaitUntilMillis());
            if (now.after(whenToTransition)) {
                bidButtonElement.getTransition().setType(Element.Type.BidButton);
                bidButtonElement.getTransition().setDeadlineMillis(bidButtonElement.getDeadlineMillis());
                this.slot.putElement("bid-button", bidButtonElement.getTransition());
                this.refreshListener.onRefresh(this.slot);
            } else {
                final TimerTask task = new TransitionCallback(this.slot);
                transitionTimer.schedule(task, whenToTransition);
            }
        }

        final String bidButtonLabel = bidButtonElement.getDisplayText(getContext());
        final SpannableStringBuilder builder = new SpannableStringBuilder(bidButtonLabel);
        // For "BID\n$1.00" newLine is 3, so "BID" is drawn at 1.25x and "\n$1.00" at 0.75x; a
        // label with no newline is drawn at 1.15x throughout.
        final int newLine = bidButtonLabel.indexOf("\n");
        if (newLine != -1) {
            builder.setSpan(new RelativeSizeSpan(1.25f), 0, newLine, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.75f), newLine, bidButtonLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new RelativeSizeSpan(1.15f), 0, bidButtonLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Disabled and Won use grey text; with two lines, the second line also gets its own text
        // color span.
        if (bidButtonElement.getState() == State.Disabled || bidButtonElement.getState() == State.Won) {
            this.bidButton.setTextColor(getResources().getColor(R.color.disabled_btn_font));
            if (newLine != -1) {
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.disabled_btn_shadow)), newLine, bidButtonLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else {
            this.bidButton.setTextColor(getResources().getColor(R.color.white));
        }
        this.bidButton.setText(builder);

        final int drawableLevel;
        final boolean enabled;
        // Each state picks a background level and whether the button can be tapped. The spinner is
        // shown only for Waiting, which also blanks the label set above. Bidding uses the disabled
        // level but stays enabled with white text, and both Bidding and the default case leave the
        // spinner as it was.
        switch (bidButtonElement.getState()) {
            case Winning:
                drawableLevel = resources.getInteger(R.integer.btn_bid_winning);
                enabled = false;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Outbid:
                drawableLevel = resources.getInteger(R.integer.btn_bid_outbid);
                enabled = false;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Won:
                drawableLevel = resources.getInteger(R.integer.btn_bid_won);
                enabled = false;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Confirm:
                drawableLevel = resources.getInteger(R.integer.btn_bid_confirm);
                enabled = true;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Enabled:
                drawableLevel = resources.getInteger(R.integer.btn_bid_enabled);
                enabled = true;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Disabled:
                drawableLevel = resources.getInteger(R.integer.btn_bid_disabled);
                enabled = false;
                buttonProgress.setVisibility(View.GONE);
                break;
            case Bidding:
                drawableLevel = resources.getInteger(R.integer.btn_bid_disabled);
                enabled = true;
                this.bidButton.setTextColor(getResources().getColor(R.color.white));
                break;
            case Waiting:
                this.bidButton.setText("");
                drawableLevel = resources.getInteger(R.integer.btn_bid_waiting);
                enabled = false;
                buttonProgress.setVisibility(View.VISIBLE);
                break;
            default:
                drawableLevel = resources.getInteger(R.integer.btn_bid_unknown);
                enabled = false;
                break;
        }
        bidButton.getBackground().setLevel(drawableLevel);
        bidButton.setEnabled(enabled);

        final boolean isBidding = bidButtonElement.shouldAnimate();
        // shouldAnimate is a one-shot flag: it is reset after the pulse starts, so rebinding the
        // same element does not replay it. clearCountdown also nulls auctionState, so the
        // countdown below is rebuilt as a state change.
        if (isBidding) {
            clearCountdown();
            bidButtonElement.setShouldAnimate(false);
            bidButton.startAnimation(bidButtonAnimation);
        }

        final String auctionState = bidButtonElement.getAuctionState();
        // No auction state means no countdown at all.
        if (auctionState == null) {
            clearCountdown();
            return;
        }

        final boolean stateChanged;
        // With the same state as last time, a running countdown is left untouched; an animator
        // that is not running is rebuilt below without resetting the label or colors.
        if (this.auctionState != null && this.auctionState.equals(auctionState)) {
            stateChanged = false;
            if (countdownAnimator != null && countdownAnimator.isRunning()) {
                return;
            }
        } else {
            this.auctionState = auctionState;
            stateChanged = true;
        }

        if (stateChanged) {
            // A state change resets the bar to full width, anchored at its left edge, then colors
            // the bar and label. Open and reset share one look, as do going_twice and going_final;
            // an unknown state clears the countdown and returns.
            auctioneerTimerIndicator.setScaleX(1.0f);
            auctioneerTimerIndicator.setPivotX(0.0f);
            switch (auctionState) {
                case "open":
                case "reset":
                    alertLabel.setText(R.string.active_lot_now_open);
                    auctioneerTimerIndicator.setBackgroundColor(resources.getColor(R.color.timer_indicator_open));
                    alertLabel.setTextColor(resources.getColor(R.color.timer_indicator_open));
                    break;
                case "active":
                    alertLabel.setText("");
                    auctioneerTimerIndicator.setBackgroundColor(resources.getColor(R.color.timer_indicator_active));
                    alertLabel.setTextColor(resources.getColor(R.color.timer_indicator_active));
                    break;
                case "going_once":
                    alertLabel.setText(R.string.active_lot_going_once);
                    auctioneerTimerIndicator.setBackgroundColor(resources.getColor(R.color.timer_indicator_going_once));
                    alertLabel.setTextColor(resources.getColor(R.color.timer_indicator_going_once));
                    break;
                case "going_twice":
                case "going_final":
                    alertLabel.setText(R.string.active_lot_going_twice);
                    auctioneerTimerIndicator.setBackgroundColor(resources.getColor(R.color.timer_indicator_going_twice));
                    alertLabel.setTextColor(resources.getColor(R.color.timer_indicator_going_twice));
                    break;
                default:
                    clearCountdown();
                    return;
            }
        }

        // The old animator's listeners are removed before cancelling, so auctionState is kept
        // while the new animator is built.
        if (countdownAnimator != null) {
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
        }

        final Date deadline = new Date(bidButtonElement.getDeadlineMillis());
        // Example: a deadline 8000 ms away gives an 8-second linear animation from the bar's
        // current scale down to zero width. A deadline already passed clears the countdown
        // instead.
        final long millisFromToReachingDeadLine = DateTimeUtil.millisUntil(deadline.getTime());
        if (millisFromToReachingDeadLine > 0) {
            countdownAnimator = new AnimatorSet();
            final ObjectAnimator scale = ObjectAnimator.ofFloat(auctioneerTimerIndicator, "scaleX", new float[]{0.0F});
            final ObjectAnimator pivot = ObjectAnimator.ofFloat(auctioneerTimerIndicator, "pivotX", new float[]{0.0F});
            countdownAnimator.setDuration(millisFromToReachingDeadLine);
            countdownAnimator.setInterpolator(new LinearInterpolator());
            countdownAnimator.playTogether(scale, pivot);
            // The listener shows the label and bar on start and calls clearCountdown on end or
            // cancel, so a finished countdown nulls auctionState and the next bind treats its
            // state as new.
            countdownAnimator.addListener(new CountdownAnimatorListener(this));
            countdownAnimator.start();
        } else {
            clearCountdown();
        }
    }

    /**
     * Only the three upcoming ids are handled. Each needs a countdown element under the key
     * returned by Element.getReminderKey, or no row is added. Rows are inflated unattached and
     * then added, so they stack in upcoming-1 to upcoming-3 order.
     */
    private void addReminder(final Element reminderElement) {
        switch (reminderElement.getId()) {
            case "upcoming-1":
            case "upcoming-2":
            case "upcoming-3":
                final String countdownKey = Element.getReminderKey(reminderElement);
                final Element countdownElement = slot.getElement(countdownKey);
                if (countdownElement != null) {
                    final ReminderView reminder = (ReminderView) LayoutInflater.from(getContext())
                            .inflate(R.layout.reminder_view, remindersContainer, false);
                    reminder.bind(reminderElement, countdownElement);
                    remindersContainer.addView(reminder);
                }
                break;
        }
    }

    private void setLotTitle(final Element lotTitleElement) {
        // The title row appears only when the lot-title variant is on; the text goes into
        // leftLabel.
        if (!AssetManager.getInstance().getVariants().isLotTitle() || lotTitleElement == null) {
            lotTitleLayout.setVisibility(GONE);
        } else {
            lotTitleLayout.setVisibility(VISIBLE);
            final String title = lotTitleElement.getDisplayText(getContext());
            leftLabel.setText(title);
        }
    }

    /**
     * Works whether or not a quick view is shown; it does not unregister the lot, which
     * toggleQuickView does itself.
     */
    private void hideQuickView() {
        quickView = null;
        quickViewContainer.removeAllViews();
        quickViewToggle.setImageResource(R.drawable.ic_quick_view_show);
    }

    /**
     * Clears the countdown indicator display
     */
    final void clearCountdown() {
        // Nulling auctionState makes the next bind treat any auction state as new, which resets
        // the bar width and colors.
        auctionState = null;
        alertLabel.setVisibility(INVISIBLE);
        auctioneerTimerIndicator.setVisibility(INVISIBLE);
        if (countdownAnimator != null) {
            // Listeners are removed before cancel, since cancel would otherwise call
            // onAnimationCancel, which calls this method again.
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
    }

    public void unbind() {
        // Undoes the visible state that bind set up; the transition timer and bid listener are
        // left for the next bind or for detach.
        hideQuickView();
        clearCountdown();
        viewCache.clear();
        bidButton.clearAnimation();
        slotLayout.setOnClickListener(null);
        quickViewContainer.setOnClickListener(null);
    }

    /**
     * Replaces the bid button element with its pending transition element and asks for a refresh.
     */
    class TransitionCallback extends TimerTask {

        final Slot slot;

        public TransitionCallback(final Slot slot) {
            super();
            this.slot = slot;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread: the element swap happens there, and only the refresh
            // call is posted to the UI thread. The bid-button element is read again at run time,
            // and nothing happens if it no longer has a transition.
            final Element bidButtonElement = slot.getElement("bid-button");
            final Element transitionElement = bidButtonElement.getTransition();
            if (transitionElement != null) {
                transitionElement.setType(Element.Type.BidButton);
                transitionElement.setDeadlineMillis(bidButtonElement.getDeadlineMillis());
                slot.putElement("bid-button", transitionElement);
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListener.onRefresh(slot);
                    }
                });
            }
        }
    }

    /**
     * Field initializers run before any constructor body, so both listeners exist before bind
     * attaches them; each holds this view.
     */
    private OnClickListener slotClickListener = new SlotClickListener(this);
    private OnClickListener lotImageClickListener = new LotImageClickListener(this);

    /**
     * Receives lot-detail taps; auctionId may be null, while lotId is never null or empty.
     */
    public interface OnLotDetailsClickListener {
        void onLotDetailsClick(final AuctionSlotView view, final Slot slot, final String auctionId, final String lotId);
    }
}
