// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_checkout
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_checkout

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tornerex.R
import com.tornerex.experiment.checkout.widget.EXCheckoutCardView

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.variationView: EXCheckoutCardView get() = find(R.id.variationView)
val Fragment.linkViewSellerNote: TextView get() = find(R.id.linkViewSellerNote)
val Fragment.shippingAddressView: EXCheckoutCardView get() = find(R.id.shippingAddressView)
val Fragment.paymentView: EXCheckoutCardView get() = find(R.id.paymentView)
val Fragment.specialOffersLayout: LinearLayout get() = find(R.id.specialOffersLayout)
val Fragment.layoutUpsells: LinearLayout get() = find(R.id.layoutUpsells)
val Fragment.continueBtn: Button get() = find(R.id.continueBtn)
