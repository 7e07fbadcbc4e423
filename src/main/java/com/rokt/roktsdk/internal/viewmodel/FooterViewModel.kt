/*
 * Turns one FooterViewData into the values the footer layout binds: a visibility and gravity for
 * each privacy-policy link and for the separator, the shared text style and the background. It
 * also supplies click handlers that open a link's page through the navigation manager. Every value
 * is fixed when the object is built, so a changed footer needs a new instance.
 */
package com.rokt.roktsdk.internal.viewmodel

import android.view.Gravity
import android.view.View
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.NavigationManager
import com.rokt.roktsdk.internal.util.ViewErrorHandler
import com.rokt.roktsdk.internal.viewdata.FooterViewData
import com.rokt.roktsdk.internal.viewdata.TextStyleViewData
import javax.inject.Inject

/**
 * The footer's privacy-policy links: each shown when it has a text, side by side (with a
 * separator) when both are, centred when alone; a click opens its page in the link screen.
 */
class FooterViewModel @Inject constructor(
    private val footerViewData: FooterViewData,
    private val navigationManager: NavigationManager,
    private val viewErrorHandler: ViewErrorHandler
) {
    val errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit =
        { type, e -> viewErrorHandler.handleError(type, e) }

    val footerBackgroundColor: Map<String, String>? = footerViewData.backgroundColor

    val roktPrivacyPolicyText: String? = footerViewData.roktPrivacyPolicyText
    val roktPrivacyPolicyTextStyle: TextStyleViewData? = footerViewData.textStyle
    /**
     * A link with text is shown even when its url is null; a click on it then does nothing.
     */
    val roktPrivacyPolicyVisibility = visibleIf(roktPrivacyPolicyText != null)

    val partnerPrivacyPolicyText: String? = footerViewData.partnerPrivacyPolicyText
    val partnerPrivacyPolicyTextStyle: TextStyleViewData? = footerViewData.textStyle
    val partnerPrivacyPolicyVisibility = visibleIf(partnerPrivacyPolicyText != null)

    private val both = roktPrivacyPolicyText != null && partnerPrivacyPolicyText != null
    val buttonSeparatorVisibility = visibleIf(both)
    /**
     * Example: with both texts, the Rokt link sits at START and the partner link at END, with the
     * separator between them. With only the partner text, the separator is GONE and that link is
     * centred.
     */
    val roktPrivacyPolicyGravity = if (both) Gravity.START else Gravity.CENTER
    val partnerPrivacyPolicyGravity = if (both) Gravity.END else Gravity.CENTER

    fun onRoktPrivacyPolicyClicked() {
        footerViewData.roktPrivacyPolicyUrl?.let { navigationManager.openLink(it) }
    }

    fun onPartnerPrivacyPolicyClicked() {
        footerViewData.partnerPrivacyPolicyUrl?.let { navigationManager.openLink(it) }
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
