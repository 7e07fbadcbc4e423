/*
 * Inflates the footer layout into itself when constructed. setViewModel then copies a
 * FooterViewModel's values onto the inflated children: the separator's visibility, the container's
 * background colour, and, for both privacy-policy links, visibility, optional text style,
 * HTML-rendered text, gravity and a click handler. The view keeps no state of its own: clicks go
 * back to the view model, and styling problems go to its errorHandler.
 */
package com.rokt.roktsdk.internal.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.rokt.roktsdk.R
import com.rokt.roktsdk.internal.util.setBackgroundColorMap
import com.rokt.roktsdk.internal.util.setTextStyleViewData
import com.rokt.roktsdk.internal.viewmodel.FooterViewModel

internal class FooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // This must run before setViewModel, because every findViewById there looks up children of
        // v_footer.
        inflate(context, R.layout.v_footer, this)
    }

    fun setViewModel(footerViewModel: FooterViewModel) {
        findViewById<View>(R.id.footer_vertical_separator).visibility =
            footerViewModel.buttonSeparatorVisibility

        setBackgroundColorMap(
            findViewById(R.id.footerViewContainer),
            footerViewModel.footerBackgroundColor,
            footerViewModel.errorHandler
        )

        val roktPP = findViewById<TextView>(R.id.rokt_privacy_policy)
        roktPP.visibility = footerViewModel.roktPrivacyPolicyVisibility
        roktPP.apply {
            // The style is applied only when one is present, so a null style keeps the layout's
            // own styling.
            footerViewModel.roktPrivacyPolicyTextStyle?.let {
                setTextStyleViewData(this, it, footerViewModel.errorHandler, evenIfHidden = true)
            }
            // The text is parsed as HTML in legacy mode, so markup such as links renders as spans,
            // and null text leaves the view empty.
            text = footerViewModel.roktPrivacyPolicyText?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
            gravity = footerViewModel.roktPrivacyPolicyGravity
            setOnClickListener { footerViewModel.onRoktPrivacyPolicyClicked() }
        }

        val partnerPP = findViewById<TextView>(R.id.partner_privacy_policy)
        partnerPP.visibility = footerViewModel.partnerPrivacyPolicyVisibility
        partnerPP.apply {
            footerViewModel.partnerPrivacyPolicyTextStyle?.let {
                setTextStyleViewData(this, it, footerViewModel.errorHandler, evenIfHidden = true)
            }
            text = footerViewModel.partnerPrivacyPolicyText?.let {
                HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            gravity = footerViewModel.partnerPrivacyPolicyGravity
            setOnClickListener { footerViewModel.onPartnerPrivacyPolicyClicked() }
        }
    }
}
