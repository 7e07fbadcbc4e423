// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_manage_shipping_address
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_manage_shipping_address

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tornerex.R

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.addressRV: RecyclerView get() = find(R.id.addressRV)
val Fragment.addShippingBtn: Button get() = find(R.id.addShippingBtn)
