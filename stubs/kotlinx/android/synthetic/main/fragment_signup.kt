// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_signup
// (the compiler plugin can't run in this build): each property looks its view up by id.
@file:Suppress("UNCHECKED_CAST")

package kotlinx.android.synthetic.main.fragment_signup

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tornerex.R
import com.tornerex.widgets.THImageView

private fun <T> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

val Fragment.slogan: TextView get() = find(R.id.slogan)
val Fragment.galleryView: FrameLayout get() = find(R.id.galleryView)
val Fragment.pager: ViewPager get() = find(R.id.pager)
val Fragment.tabDots: TabLayout get() = find(R.id.tabDots)
val Fragment.productImageView: THImageView get() = find(R.id.productImageView)
val Fragment.fbBtn: Button get() = find(R.id.fbBtn)
val Fragment.googleBtn: Button get() = find(R.id.googleBtn)
val Fragment.createAccountBtn: Button get() = find(R.id.createAccountBtn)
val Fragment.signInTxtBtn: TextView get() = find(R.id.signInTxtBtn)
val Fragment.tosWebView: WebView get() = find(R.id.tosWebView)
val Fragment.progressView: RelativeLayout get() = find(R.id.progressView)
