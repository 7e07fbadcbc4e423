/*
 * Builds the view of one offer inside a ViewAnimator, which shows one child at a time. It inflates
 * the layout, fills the title and HTML content, binds the button row to the offer's view model,
 * applies the text styles and appends the view as the last child. Links in the content are
 * rewritten so that a tap calls linkClickHandler with the link's url.
 */
package com.rokt.roktsdk.internal.views

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import com.rokt.roktsdk.R
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.setTextStyleViewData
import com.rokt.roktsdk.internal.viewmodel.OfferViewModel

/**
 * Adds one offer as the next child: its title, its HTML content (links go to linkClickHandler)
 * and its buttons. The text styles are applied again when the configuration changes (night mode).
 */
internal fun ViewAnimator.setupOfferView(
    @LayoutRes layoutRes: Int,
    offerViewModel: OfferViewModel,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    linkClickHandler: (String) -> Unit,
    configurationChangedStatus: LiveData<Boolean>
) {
    val offer = offerViewModel.offerViewData
    // attachToRoot is false, so the view gets the parent's layout params without being added yet;
    // addView at the end adds it.
    val view = LayoutInflater.from(context).inflate(layoutRes, this, false)
    val title = view.findViewById<TextView>(R.id.rokt_offer_title).apply {
        visibility = if (offer.title == null) View.GONE else View.VISIBLE
        text = offer.title?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
    }
    val content = view.findViewById<TextView>(R.id.rokt_offer_content).apply {
        text = withLinks(HtmlCompat.fromHtml(offer.content, HtmlCompat.FROM_HTML_MODE_LEGACY), linkClickHandler)
        movementMethod = LinkMovementMethod.getInstance()
    }
    view.findViewById<OfferButtonLayoutView>(R.id.rokt_offer_buttons).setOfferButtonViewModel(offerViewModel)
    val applyStyles = {
        title.setTextStyleViewData(offer.titleStyle, errorHandler)
        content.setTextStyleViewData(offer.contentStyle, errorHandler)
    }
    applyStyles()
    // Reapplies both styles on each configuration change. LiveData also calls the observer once at
    // registration if it already holds a value.
    configurationChangedStatus.observeForever { applyStyles() }
    addView(view)
}

private fun withLinks(text: Spanned, linkClickHandler: (String) -> Unit): Spannable {
    val spannable = SpannableStringBuilder(text)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        // Each URLSpan is replaced by a ClickableSpan over the same range, so the text still looks
        // linked but a tap goes to linkClickHandler with span.url.
        spannable.removeSpan(span)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = linkClickHandler(span.url)
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}
