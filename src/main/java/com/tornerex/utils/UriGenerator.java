/*
 * Builds content URIs on one fixed provider authority, mainly invoice URIs under the
 * mailing_address path.
 */
package com.tornerex.utils;

import android.net.Uri;
import android.text.TextUtils;

@Deprecated
public class UriGenerator {

    public static Uri.Builder newContentUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("com.tornerex.providers.TornerexContentProvider");

        return builder;
    }

    public static Uri buildInvoiceUri(String invoiceId) {
        return buildInvoiceUriForSection(invoiceId, "selected");
    }

    public static Uri buildInvoiceUriForSection(String invoiceId, String section) {
        Uri.Builder builder = newContentUriBuilder();
        builder.path("mailing_address");
        builder.appendPath("invoice_id");
        builder.appendPath(invoiceId);

        if (!TextUtils.isEmpty(section)) {
            builder.appendPath(section);
        }

        return builder.build();
    }
}
