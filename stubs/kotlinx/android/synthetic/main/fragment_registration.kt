// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_registration
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_registration

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.tornerex.R

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.mainLayout: CoordinatorLayout get() = find(R.id.mainLayout)
val Fragment.toolBar: Toolbar get() = find(R.id.toolBar)
val Fragment.email: EditText get() = find(R.id.email)
val Fragment.password: EditText get() = find(R.id.password)
val Fragment.primaryBtn: Button get() = find(R.id.primaryBtn)
val Fragment.forgotPasswordBtn: Button get() = find(R.id.forgotPasswordBtn)
val Fragment.progressView: RelativeLayout get() = find(R.id.progressView)
