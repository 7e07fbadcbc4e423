/*
 * Shows a lot's details in a dialog pinned to the bottom of the screen, hosting one child
 * fragment. newInstance packs the slot, channel, currency, groups, view source, analytics map and
 * a bottom offset into the arguments. onViewCreated reads them back, uses LotDetailsSlotFragment
 * when a slot is present and LotDetailsFragment otherwise, and stores the offset. onStart then
 * sizes the window from that offset, so it relies on onViewCreated having run first.
 */
package com.tornerex.features.slots

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tornerex.R
import com.tornerex.THApplication
import com.tornerex.features.lots.LotDetailsFragment
import com.tornerex.features.lots.LotDetailsSlotFragment
import com.tornerex.models.slots.LotSlot

/**
 * Show slot details in pinned auctions
 */
class PinSlotDetailsDialogFragment : DialogFragment() {
  /**
   * Pixels left free below the dialog; stays -1 until onViewCreated reads the argument.
   */
  private var bottomOffset = -1

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_pin_slot_details_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val lotId = arguments?.getLong("lot_id", 0)
    val slot = arguments?.getParcelable<LotSlot>("slot")
    val channel = arguments?.getString("channel")
    val currency = arguments?.getString("currency")
    val viewSource = arguments?.getString("view_source")
    val groups = arguments?.getStringArrayList("groups")
    val bidAnalyticsProperties = arguments?.getSerializable(
        "analytics_properties") as HashMap<String, Any>
    bottomOffset = arguments!!.getInt(pinnedAuctionsBottomArg, -1)

    var lotDetailsFragment: Fragment? = null
    // A slot takes priority over lotId; the !! calls need channel, groups and currency in the
    // arguments, and newInstance always puts them there.
    if (slot != null) {
      lotDetailsFragment = LotDetailsSlotFragment.newInstance(channel!!, groups!!, currency!!, slot,
          viewSource, bidAnalyticsProperties)
    } else if (lotId == null || lotId != -1L) {
      lotDetailsFragment = LotDetailsFragment.newInstance(channel!!, lotId!!, viewSource)
    }

    // On recreation the child fragment manager restores the earlier child, so adding it again
    // would stack a duplicate.
    if (savedInstanceState == null) {
      childFragmentManager
          .beginTransaction()
          .add(R.id.fragment_lot_container, lotDetailsFragment, "pop_lot_details")
          .commit()
    }
  }

  override fun onStart() {
    super.onStart()
    val displayMetrics = resources.displayMetrics
    // For example, heightPixels 1920 with bottomOffset 300 gives a window 1620 pixels high.
    val height = (displayMetrics.heightPixels - bottomOffset)
    val width = displayMetrics.widthPixels
    val window = dialog.window!!

    // Remove any dim on the dialog
    val layoutParams = window.attributes
    layoutParams.dimAmount = 0f
    layoutParams.windowAnimations = R.style.AnimationPinnedDialogFragment // Animation
    window.attributes = layoutParams
    window.setLayout(width, height)
    window.setBackgroundDrawableResource(R.drawable.bg_white_round_corners)
    // Anchor the dialog to the bottom
    window.setGravity(Gravity.BOTTOM or Gravity.CLIP_VERTICAL)
  }

  companion object {
    val className = PinSlotDetailsDialogFragment::class.java.name
    /**
     * Prefixed with the class name so it doesn't clash with the plain keys stored beside it.
     */
    private val argPinnedAuctionsBottom = "$className.arg.pinned_auctions_bottom"
    val pinnedAuctionsBottomArg: String
      get() = argPinnedAuctionsBottom

    private var actionBarHeight = -1

    /**
     * Resolves the theme's actionBarSize into pixels once, when the companion is first used, so
     * THApplication.appContext must be ready by then; the result is -1 if the attribute is
     * missing.
     */
    init {
      val attrs = intArrayOf(android.R.attr.actionBarSize)
      val array = THApplication.appContext.obtainStyledAttributes(null, attrs)
      actionBarHeight = array.getDimensionPixelSize(0, -1)
      array.recycle()
    }

    /**
     * lot_id is copied from slot.lotId, and groups is copied into an ArrayList because a Bundle
     * stores string lists only as ArrayList.
     */
    fun newInstance(
        channel: String, slot: LotSlot, groups: List<String>, viewSource: String, currency: String,
        bottomOffset: Int, bidAnalyticsProperties: HashMap<String, Any>
    ): PinSlotDetailsDialogFragment {
      val fragment = PinSlotDetailsDialogFragment()
      val args = Bundle()
      args.putParcelable("slot", slot)
      args.putString("channel", channel)
      args.putString("currency", currency)
      args.putLong("lot_id", slot.lotId)
      args.putString("view_source", viewSource)
      args.putInt(pinnedAuctionsBottomArg, bottomOffset)
      args.putBoolean("coming_from_payflow", false)
      args.putSerializable("analytics_properties", bidAnalyticsProperties)
      args.putStringArrayList("groups", ArrayList(groups))

      fragment.arguments = args
      return fragment
    }
  }

  private var viewCache: HashMap<*, *>? = null

  fun clearViewCache() {
    viewCache?.clear()
  }


  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }
}
