// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_select_shipping_address
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_select_shipping_address

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.tornerex.R

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.radioGroupShippingAddresses: RadioGroup get() = find(R.id.radioGroupShippingAddresses)
val Fragment.addShippingAddressButton: Button get() = find(R.id.addShippingAddressButton)
