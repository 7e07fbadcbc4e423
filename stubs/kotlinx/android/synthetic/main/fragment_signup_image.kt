// Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_signup_image
// (the compiler plugin can't run in this build): each property looks its view up by id.
package kotlinx.android.synthetic.main.fragment_signup_image.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tornerex.R

val View.imageView: ImageView get() = findViewById(R.id.imageView)
val View.titleView: TextView get() = findViewById(R.id.titleView)
