// Stand-in for the Kotlin Android Extensions' synthetic views of layout item_upcoming_slot
// (the compiler plugin can't run in this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.item_upcoming_slot.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.tornerex.R
import com.tornerex.features.slots.widget.THImageView

val View.heartBtn: ImageView get() = findViewById(R.id.heartBtn)
val View.retailPrice: TextView get() = findViewById(R.id.retailPrice)
val View.discount: TextView get() = findViewById(R.id.discount)
val View.lotImg: THImageView get() = findViewById(R.id.lotImg)
val View.upcomingBtn: Button get() = findViewById(R.id.upcomingBtn)
val View.timerIndicator: View get() = findViewById(R.id.timerIndicator)
