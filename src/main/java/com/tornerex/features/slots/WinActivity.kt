/*
 * Shows a win screen for an auction slot, with a repeating burst of arcs, sparks and stars.
 * startWinActivity launches it with a fade and passes the slot as an extra. onCreate logs a view
 * event on first creation and fills in the prices; the pay button starts the payment flow and
 * closes the screen. onStart schedules the burst one second later and onStop drops that pending
 * start, while the animator helpers read playCount to change how later runs end.
 */
package com.tornerex.features.slots

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.databinding.DataBindingUtil
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.base.BaseActivity
import com.tornerex.databinding.ActivityWinBinding
import com.tornerex.features.slots.event.OnWin
import com.tornerex.features.slots.widget.THImageView
import com.tornerex.models.slots.AuctionSlot
import com.tornerex.models.slots.Slot
import com.tornerex.utils.PaymentsUtil
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The extra key must equal ARG_SLOT, and onCreate reads the value back as an AuctionSlot, so the
 * slot passed has to be one.
 */
fun Context.startWinActivity(slot: Slot) {
  val options = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in,
      android.R.anim.fade_out)

  startActivity(AnkoInternals.createIntent(this, WinActivity::class.java,
      arrayOf("com.tornerex.activities.YouWonActivity.arg.slot" to slot)), options.toBundle())
}

class WinActivity : BaseActivity() {
  /**
   * Counts finished bursts, 0 during the first run and 1 during the second; it is never reset, so
   * the count carries across stop and start.
   */
  private var playCount = 0
  /**
   * Kept as one instance so that onStop removes exactly the callback onStart and the set listener
   * post.
   */
  private val startWinAnimations = Runnable { buildWinAnimations() }
  private lateinit var slot: AuctionSlot
  private lateinit var binding: ActivityWinBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this, R.layout.activity_win)

    slot = intent.getParcelableExtra(ARG_SLOT)

    // Tracked only on first creation, so a configuration change doesn't log the view twice.
    if (savedInstanceState == null) {
      THAnalytics.track(
          UserEventBuilder.create("user_win_dialog")
              .withLotId(slot.lotId)
              .withProductParentId(slot.productParentId)
              .build()
      )
    }

    val bidButton = slot.bidButton
    val bidPrice = bidButton.bidAmount.toString()
    // For example, amounts whose strings are "10" and "12" turn a bidPrice of "$10" into "$12"; if
    // bidPrice lacks that exact string, the total shows the bid text unchanged.
    val winningPrice = (bidButton.bidAmount + bidButton.shippingAmount).toString()

    binding.lotWinningBid.text = bidButton.bidPrice
    binding.lotShipping.text = bidButton.shippingPrice
    // Reuses the formatted bid price text, swapping in the bid plus shipping amount
    binding.lotTotal.text = bidButton.bidPrice.replace(bidPrice, winningPrice)
    binding.lotDiscount.text = slot.discount?.text
    binding.lotTitle.text = slot.lotTitle?.text
    binding.lotRetail.text = slot.retail?.text
    binding.lotRetail.paintFlags = binding.lotRetail.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    binding.lotImage.loadImage(slot.lotImage.source)
    binding.payButton.setOnClickListener { onDismissClick() }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Removes the sticky OnWin event, if one is posted, so subscribers that register later don't
    // receive this win again.
    EventBus.getDefault().getStickyEvent(OnWin::class.java)?.run { EventBus.getDefault().removeStickyEvent(this) }
  }

  public override fun onStart() {
    super.onStart()
    binding.container.postDelayed(startWinAnimations, 1000)
  }

  override fun onStop() {
    // Removes only a start that is still waiting; a set already playing keeps running.
    binding.container.removeCallbacks(startWinAnimations)
    super.onStop()
  }

  private fun onDismissClick() {
    THAnalytics.track(
        UserEventBuilder.create("user_win_dialog_click")
            .withLotId(slot.lotId)
            .withProductParentId(slot.productParentId)
            .build()
    )
    PaymentsUtil.startPaymentFlow(this, "Modal")
    // Finishing after starting the payment flow keeps this screen from showing again on back.
    finish()
  }

  private fun buildWinAnimations() {
    binding.arc1.alpha = 1F
    binding.arc1.scaleX = 0F
    binding.arc1.scaleY = 0F
    // Setting x shifts translationX by half the width, and the translationX animator below returns
    // it to 0, so each run slides the arc in from the same spot.
    binding.arc1.x = binding.arc1.x + binding.arc1.width / 2

    binding.arc2.alpha = 1F
    binding.arc2.scaleX = 0F
    binding.arc2.scaleY = 0F
    binding.arc2.x = binding.arc2.x + binding.arc2.width / 2

    // Sparks and stars animate from their current scale to 1, so zeroing them makes every run grow
    // them from nothing.
    binding.spark1.scaleX = 0F
    binding.spark1.scaleY = 0F
    binding.spark2.scaleX = 0F
    binding.spark2.scaleY = 0F
    binding.spark3.scaleX = 0F
    binding.spark3.scaleY = 0F
    binding.spark4.scaleX = 0F
    binding.spark4.scaleY = 0F
    binding.star1.scaleX = 0F
    binding.star1.scaleY = 0F
    binding.star2.scaleX = 0F
    binding.star2.scaleY = 0F
    binding.star3.scaleX = 0F
    binding.star3.scaleY = 0F
    binding.star4.scaleX = 0F
    binding.star4.scaleY = 0F

    // The delays, in ms, stagger the pieces: spark2 starts at 0 and the last spark and star at
    // 874. With its one reversed repeat, a 250 ms spark starting at 874 grows until 1124 and
    // shrinks until 1374.
    val set = AnimatorSet()
    set.playTogether(
        createSparkAnimator(binding.spark2, "scaleX", 250, 0),
        createSparkAnimator(binding.spark2, "scaleY", 250, 0),
        createSparkAnimator(binding.spark3, "scaleX", 250, 125),
        createSparkAnimator(binding.spark3, "scaleY", 250, 125),

        createStarAnimator(binding.star2, "scaleX", 250, 250),
        createStarAnimator(binding.star2, "scaleY", 250, 250),
        createStarAnimator(binding.star3, "scaleX", 250, 375),
        createStarAnimator(binding.star3, "scaleY", 250, 375),

        createArcAnimator(binding.arc1, "scaleX", 1F, 125, 500),
        createArcAnimator(binding.arc1, "scaleY", 1F, 125, 500),
        createArcAnimator(binding.arc1, "pivotX", 1F, 125, 500),
        createArcAnimator(binding.arc1, "translationX", 0F, 125, 500),

        createSparkAnimator(binding.spark1, "scaleX", 250, 562),
        createSparkAnimator(binding.spark1, "scaleY", 250, 562),
        createArcAnimator(binding.arc2, "scaleX", 1F, 125, 687),
        createArcAnimator(binding.arc2, "scaleY", 1F, 125, 687),
        createArcAnimator(binding.arc2, "pivotX", 1F, 125, 687),
        createArcAnimator(binding.arc2, "translationX", 0F, 125, 687),

        createStarAnimator(binding.star4, "scaleX", 250, 749),
        createStarAnimator(binding.star4, "scaleY", 250, 749),

        createSparkAnimator(binding.spark4, "scaleX", 250, 874),
        createSparkAnimator(binding.spark4, "scaleY", 250, 874),
        createStarAnimator(binding.star1, "scaleX", 250, 874),
        createStarAnimator(binding.star1, "scaleY", 250, 874)
    )
    set.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator?) {}
      // While playCount is below 2, reposts the burst 500 ms after the set ends and then counts
      // the run.
      override fun onAnimationEnd(animator: Animator?) {
        if (playCount < 2) {
          binding.container.postDelayed(startWinAnimations, 500)
          playCount++
        }
      }
      override fun onAnimationCancel(animator: Animator?) {}
      override fun onAnimationRepeat(animator: Animator?) {}
    })
    set.start()
  }

  /**
   * Linear tween from the property's current value to value; for pivotX the target is 1 pixel,
   * which moves the scale origin to the left edge.
   */
  private fun createArcAnimator(target: ImageView, type: String, value: Float, duration: Long, delay: Long): ObjectAnimator {
    return ObjectAnimator.ofFloat(
            target,
            type,
            value
        ).run {
      interpolator = LinearInterpolator()
      this.duration = duration
      this.startDelay = delay
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {}
        // Arcs fade out over 500 ms only in the first run; buildWinAnimations sets alpha back to 1
        // each time, so in later runs they stay visible.
        override fun onAnimationEnd(animator: Animator?) {
          if (playCount < 1) {
            target.animate().alpha(0F).setDuration(500).start()
          }
        }
        override fun onAnimationCancel(animator: Animator?) {}
        override fun onAnimationRepeat(animator: Animator?) {}
      })
      this
    }
  }

  private fun createSparkAnimator(target: ImageView, type: String, total: Long, delay: Long): ObjectAnimator {
    return ObjectAnimator.ofFloat(
            target,
            type,
            1F
        ).run {
      // The overshoot carries the scale past 1 before it settles, then the single reversed repeat
      // shrinks it back toward 0.
      interpolator = OvershootInterpolator()
      this.duration = total
      this.startDelay = delay
      repeatCount = 1
      repeatMode = ValueAnimator.REVERSE
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {}
        override fun onAnimationEnd(animator: Animator?) {
        }
        override fun onAnimationCancel(animator: Animator?) {}
        // In the second run (playCount 1) the spark pauses at its reverse point, so it stays at
        // full size instead of shrinking.
        override fun onAnimationRepeat(animator: Animator?) {
          if (playCount == 1) {
            animator
                ?.pause()
          }
        }
      })
      this
    }
  }

  private fun createStarAnimator(target: ImageView, type: String, total: Long, delay: Long): ObjectAnimator {
    return ObjectAnimator.ofFloat(
            target,
            type,
            1F
        ).run {
      // CycleInterpolator(0.7F) traces 0.7 of a sine cycle, so the scale rises to 1 and then
      // swings back past its start instead of settling at 1.
      interpolator = CycleInterpolator(0.7F)
      this.duration = total
      this.startDelay = delay
      repeatCount = 1
      repeatMode = ValueAnimator.REVERSE
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {}
        override fun onAnimationEnd(animator: Animator?) {}
        override fun onAnimationCancel(animator: Animator?) {}
        override fun onAnimationRepeat(animator: Animator?) {
          // As with sparks, in the second run the star pauses at its reverse point instead of
          // playing the reversed half.
          if (playCount == 1) {
            animator
                ?.pause()
          }
        }
      })
      this
    }
  }

  companion object {
    private const val ARG_SLOT = "com.tornerex.activities.YouWonActivity.arg.slot"
  }
}
