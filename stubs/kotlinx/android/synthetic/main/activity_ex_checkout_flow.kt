// Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_ex_checkout_flow
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.activity_ex_checkout_flow

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.tornerex.R

private fun <T> Activity.find(id: Int): T = findViewById<View>(id) as T

val Activity.action_toolbar: Toolbar get() = find(R.id.action_toolbar)
val Activity.mainLayout: FrameLayout get() = find(R.id.mainLayout)
val Activity.progressView: RelativeLayout get() = find(R.id.progressView)
