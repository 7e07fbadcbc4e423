// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_add_credit_card
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_add_credit_card

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.tornerex.R

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.ccTxtView: EditText get() = find(R.id.ccTxtView)
val Fragment.ccExpirationTxtView: EditText get() = find(R.id.ccExpirationTxtView)
val Fragment.ccCvvTxtView: EditText get() = find(R.id.ccCvvTxtView)
val Fragment.ccZipTxtView: EditText get() = find(R.id.ccZipTxtView)
val Fragment.cardIoBtn: Button get() = find(R.id.cardIoBtn)
val Fragment.addBtn: Button get() = find(R.id.addBtn)
