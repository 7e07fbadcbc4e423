// Stand-in for the Kotlin Android Extensions' synthetic views of layout ex_fragment_add_shipping_address
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.ex_fragment_add_shipping_address

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.tornerex.R

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.fullNameTxtView: EditText get() = find(R.id.fullNameTxtView)
val Fragment.address1TxtView: AutoCompleteTextView get() = find(R.id.address1TxtView)
val Fragment.address2TxtView: EditText get() = find(R.id.address2TxtView)
val Fragment.cityTxtView: EditText get() = find(R.id.cityTxtView)
val Fragment.countrySpinnerView: Spinner get() = find(R.id.countrySpinnerView)
val Fragment.stateSpinnerView: Spinner get() = find(R.id.stateSpinnerView)
val Fragment.stateTxtView: EditText get() = find(R.id.stateTxtView)
val Fragment.zip_code_input_layout: TextInputLayout get() = find(R.id.zip_code_input_layout)
val Fragment.zipCodeTxtView: EditText get() = find(R.id.zipCodeTxtView)
val Fragment.addBtn: Button get() = find(R.id.addBtn)
