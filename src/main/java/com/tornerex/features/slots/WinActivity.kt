package com.tornerex.features.slots

import android.content.Context
import androidx.core.app.ActivityOptionsCompat
import com.tornerex.models.slots.Slot
import org.jetbrains.anko.internals.AnkoInternals

fun Context.startWinActivity(slot: Slot) {
  val options = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in,
      android.R.anim.fade_out)

  // WinActivity must read the slot under this exact key. Anko's createIntent accepts only extra
  // types an Intent can hold.
  startActivity(AnkoInternals.createIntent(this, WinActivity::class.java,
      arrayOf("com.tornerex.activities.YouWonActivity.arg.slot" to slot)), options.toBundle())
}
