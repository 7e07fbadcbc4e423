package com.rokt.roktsdk.internal.viewdata

/** The footer's two privacy-policy links (HTML text and the page each opens). */
class FooterViewData(
    val backgroundColor: Map<String, String>?,
    val roktPrivacyPolicyText: String?,
    val roktPrivacyPolicyUrl: String?,
    val partnerPrivacyPolicyText: String?,
    val partnerPrivacyPolicyUrl: String?,
    val textStyle: TextStyleViewData?
)
