package com.tornerex.features.lots.widget;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tornerex.R;
import com.tornerex.databinding.LotDetailsBinding;
import com.tornerex.features.lots.timer.TimedDealTimer;
import com.tornerex.features.payflow.model.Variation;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.lots.TimedDeal;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;

import java.util.List;

/**
 * A wrapper layout for several important details pertaining to a specific lot.
 */
public class LotDetailsView extends RelativeLayout {
  protected Lot lot;
  protected String source;
  protected LotDetailsBinding binding;

  @Nullable private TimedDealTimer dealTimer;

  public LotDetailsView(Context context) {
    super(context);
    inflateBinding(context);
  }

  public LotDetailsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateBinding(context);
  }

  public LotDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateBinding(context);
  }

  /**
   * Attached to this view at once, so the binding's children exist by onFinishInflate.
   */
  private void inflateBinding(Context context) {
    binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.lot_details, this, true);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // Text three later shows the retail price, so it appears struck through next to the buy-now
    // price.
    binding.lotDetailsTextThree.setPaintFlags(binding.lotDetailsTextThree.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  /**
   * Each section's visibility is set on every call, so a rebind with a different lot does not keep
   * the previous state. A null lot is logged and the previous contents stay.
   */
  public void bind(@NonNull Lot lot, @NonNull String source, boolean readOnly) {
    if (lot == null) {
      AnalyticsUtil.logException(new RuntimeException("NULL Lot received"));
      return;
    }

    this.lot = lot;
    this.source = source;

    // If this lot has variations, display them.
    List<Variation> variations = this.lot.getVariations();
    if (variations != null && this.lot.getVariations().size() > 0) {
      binding.lotDetailsTextSeven.setText(this.lot.getVariationsText());
      binding.lotDetailsTextSeven.setVisibility(View.VISIBLE);
    } else {
      binding.lotDetailsTextSeven.setVisibility(View.GONE);
    }

    // Insert the starting bid after the word "starts", if present.
    String whenStartingInWords = this.lot.getWhenStartingInWords();
    if (!TextUtils.isEmpty(whenStartingInWords)) {
      // Only the first "starts" is matched, and the formatted starting bid goes right after it,
      // e.g. "starts in 5 min" becomes "starts <bid> in 5 min".
      int index = whenStartingInWords.indexOf("starts");
      if (index != -1) {
        index += "starts".length();
        StringBuilder stringBuilder = new StringBuilder(whenStartingInWords);
        stringBuilder.insert(index, " " + getContext().getString(R.string.starting_bid_inline, this.lot.getStartingBidAmountWithSymbol()));
        binding.startingBidText.setText(stringBuilder);
      } else {
        binding.startingBidText.setText(whenStartingInWords);
      }
      // Layout three is set again below from isHideReminder, which decides its final visibility.
      binding.lotDetailsLayoutThree.setVisibility(View.VISIBLE);
      binding.startingBidGavelIcon.setVisibility(View.GONE);
      binding.startingBidText.setVisibility(View.VISIBLE);
    } else {
      binding.startingBidText.setText("");
      binding.startingBidText.setVisibility(View.GONE);
      binding.startingBidGavelIcon.setVisibility(View.VISIBLE);
    }

    // If this lot can be purchased immediately, display the buy now section.
    if (this.lot.canBuyNow()) {
      String currentPrice = this.lot.getBuyNowPriceWithSymbol();

      binding.lotDetailsLayoutOne.setVisibility(View.VISIBLE);
      // Read-only mode shows a fixed label instead of the price-formatted one.
      if (readOnly) {
        binding.buyNowButton.setText(R.string.buy_now);
      } else {
        binding.buyNowButton.setText(getContext().getString(R.string.buy_now_with_price, this.lot.getBuyNowPriceWithSymbol()));
      }
      // These five views are always toggled together; text two holds the buy-now price.
      if (this.lot.shouldShowRetailPrice()) {
        // Show the retail price if there is one.
        binding.lotDetailsTextThree.setVisibility(View.VISIBLE);
        binding.lotDetailsTextFour.setVisibility(View.VISIBLE);
        binding.lotDetailsTextTwo.setVisibility(View.VISIBLE);
        binding.lotDetailsTextSix.setVisibility(View.VISIBLE);
        binding.lotDetailsTextFive.setVisibility(View.VISIBLE);
        binding.lotDetailsTextTwo.setText(currentPrice);
        binding.lotDetailsTextThree.setText(this.lot.getRetailPriceWithSymbol());
        binding.lotDetailsTextFive.setText(this.lot.getYouSavePercentage());
      } else {
        // Hide this section
        binding.lotDetailsTextThree.setVisibility(View.GONE);
        binding.lotDetailsTextFour.setVisibility(View.GONE);
        binding.lotDetailsTextTwo.setVisibility(View.GONE);
        binding.lotDetailsTextSix.setVisibility(View.GONE);
        binding.lotDetailsTextFive.setVisibility(View.GONE);
      }
    } else {
      // Hide retail price.
      binding.lotDetailsTextThree.setVisibility(View.GONE);
      binding.lotDetailsTextFour.setVisibility(View.GONE);
      binding.lotDetailsTextTwo.setVisibility(View.GONE);
      binding.lotDetailsTextSix.setVisibility(View.GONE);
      binding.lotDetailsTextFive.setVisibility(View.GONE);

      // This lot cannot be bought; only show the button in read-only mode.
      if (readOnly) {
        binding.buyNowButton.setText(R.string.buy_now);
        binding.lotDetailsLayoutOne.setVisibility(View.VISIBLE);
      } else {
        binding.lotDetailsLayoutOne.setVisibility(View.GONE);
      }
    }

    // Show the reminder button if we can remind the user and are not in read-only mode.
    binding.lotDetailsLayoutThree.setVisibility(lot.isHideReminder() ? View.GONE : View.VISIBLE);
    if (readOnly) {
      binding.lotDetailsLayoutTwo.setVisibility(View.GONE);
    } else {
      // Reads this.lot, so it must come after the assignment above.
      updateReminderButton();
      binding.lotDetailsLayoutTwo.setVisibility(lot.isHideReminder() ? View.GONE : View.VISIBLE);
    }

    // Update the deal information (claimed progress, expiry and value price).
    updateTimedDeal(this.lot.getTimedDeal());
  }

  /**
   * Using whether {@link Lot#isAlert()} is true, this will update the reminder button on the lot
   * details view to show the alerted or not-alerted state.
   */
  public void updateReminderButton() {
    // Both states enable the layout; only the label and background differ. The count is shown in
    // either state.
    if (lot.hasAlert()) {
      binding.lotDetailsLayoutTwo.setEnabled(true);
      binding.reminderButton.setText(R.string.lot_reminder_set);
      binding.lotDetailsLayoutTwo.setBackgroundResource(R.drawable.reminder_on_button_bg);
    } else {
      binding.lotDetailsLayoutTwo.setEnabled(true);
      binding.reminderButton.setText(R.string.remind_me);
      binding.lotDetailsLayoutTwo.setBackgroundResource(R.drawable.reminder_off_button_bg);
    }
    binding.reminderCountLabel.setText(String.valueOf(lot.getAlertsCount()));
  }

  /**
   * Takes a nullable {@link TimedDeal} and uses its contents to display correct timer and value
   * price data (if exists).
   */
  private void updateTimedDeal(@Nullable TimedDeal deal) {
    // With no deal, text two gets the same color as when updateValuePrice hides the value price.
    if (deal == null) {
      binding.lotDetailsTextOne.setVisibility(View.GONE);
      binding.lotDetailsLayoutFour.setVisibility(View.GONE);
      binding.progressBar.setVisibility(View.GONE);
      binding.lotDetailsTextTwo.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main));
    } else {
      binding.lotDetailsLayoutFour.setVisibility(View.VISIBLE);
      updateClaimedProgress(deal);
      updateExpiry(deal);
      updateValuePrice(deal);
    }
  }

  /**
   * Given a {@link TimedDeal}, this method will update the value price label while the deal is not
   * fully claimed.
   *
   * @param deal Required {@link TimedDeal} to access price information.
   */
  private void updateValuePrice(@NonNull TimedDeal deal) {
    // A missing claimed value counts as 0. The value price shows only below 100, e.g. 99 shows it
    // and 100 hides it.
    int claimed = deal.getClaimed() != null ? deal.getClaimed() : 0;
    if (!TextUtils.isEmpty(deal.getValuePrice()) && claimed < 100) {
      binding.lotDetailsTextOne.setVisibility(View.VISIBLE);
      binding.lotDetailsTextOne.setText(getResources().getString(R.string.deal_value_price, deal.getValuePrice()));
      binding.lotDetailsTextTwo.setTextColor(ContextCompat.getColor(getContext(), R.color.th_red));
    } else {
      binding.lotDetailsTextOne.setVisibility(View.GONE);
      binding.lotDetailsTextTwo.setTextColor(ContextCompat.getColor(getContext(), R.color.text_main));
    }
  }

  /**
   * Given a {@link TimedDeal}, this method will update the "Claimed" progress indicator for the
   * lot.
   *
   * @param deal Required {@link TimedDeal} to access claimed information.
   */
  private void updateClaimedProgress(@NonNull TimedDeal deal) {
    // Claimed goes straight into the progress bar; 0 or a missing value hides both the bar and the
    // label, and exactly 100 gets its own color.
    int claimed = deal.getClaimed() != null ? deal.getClaimed() : 0;
    if (claimed > 0) {
      binding.progressBar.setProgress(claimed);
      binding.dealClaimedText.setVisibility(View.VISIBLE);
      binding.progressBar.setVisibility(View.VISIBLE);
      if (claimed == 100) {
        binding.dealClaimedText.setTextColor(ContextCompat.getColor(getContext(), R.color.deal_claimed_full));
      } else {
        binding.dealClaimedText.setTextColor(ContextCompat.getColor(getContext(), R.color.deal_claimed_text));
      }
      binding.dealClaimedText.setText(getResources().getString(R.string.deal_claimed_percent, claimed));
    } else {
      binding.dealClaimedText.setVisibility(View.GONE);
      binding.progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Given a {@link TimedDeal}, this method will begin a timer which counts down to when the deal
   * will expire.
   *
   * @param deal Required {@link TimedDeal} to access information.
   */
  private void updateExpiry(@NonNull TimedDeal deal) {
    // expiresAt is in seconds and is multiplied by 1000 below to compare with the current
    // milliseconds, e.g. 1500000000 becomes 1500000000000.
    long expiresAt = deal.getExpiresAt() != null ? deal.getExpiresAt() : 0;
    int claimed = deal.getClaimed() != null ? deal.getClaimed() : 0;

    // Any earlier timer is cancelled first, so a rebind never leaves two timers writing to the
    // same text.
    cancelTimer();
    if (claimed == 100) { // Text to say deal ended - OVERRIDES timer.
      SpannableStringBuilder timeSplitUnit;
      String dealPrice = deal.getDealPrice();
      // With no deal price, a fixed string is shown; otherwise the price, a space, and the same
      // string resource used below for an expired deal.
      if (dealPrice == null) {
        timeSplitUnit = new SpannableStringBuilder(getResources().getString(R.string.sold_out));
      } else {
        timeSplitUnit = new SpannableStringBuilder(dealPrice)
            .append(" ")
            .append(getResources().getString(R.string.deal_ended));
      }
      // Both spans cover the whole text.
      timeSplitUnit.setSpan(new StyleSpan(Typeface.NORMAL), 0, timeSplitUnit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      timeSplitUnit.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.th_red)), 0, timeSplitUnit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      binding.dealEndsText.setVisibility(View.VISIBLE);
      binding.dealEndsText.setText(timeSplitUnit);
    } else if (expiresAt > 0) { // Timer as long as deal has expiration.
      long now = DateTimeUtil.nowMillis();
      expiresAt *= 1000;
      binding.dealEndsText.setVisibility(View.VISIBLE);
      // An expiry already in the past shows fixed text and starts no timer.
      if (now > expiresAt) {
        binding.dealEndsText.setText(R.string.deal_ended);
      } else {
        startTimer(expiresAt - now);
      }
    } else { // Invalid deal.
      binding.dealEndsText.setVisibility(View.GONE);
    }
  }

  /**
   * Starts the {@link TimedDealTimer} for the lot details view.
   */
  private void startTimer(long delta) {
    // When not attached, no timer is created and dealTimer stays null from cancelTimer.
    if (!isAttachedToWindow()) {
      return;
    }

    dealTimer = new TimedDealTimer(binding.dealEndsText, delta);
    dealTimer.start();
  }

  /**
   * Cancels a running deal timer.
   */
  public void cancelTimer() {
    // Can be called repeatedly; the reference is cleared either way.
    if (dealTimer != null) {
      dealTimer.cancel();
    }
    dealTimer = null;
  }
}
