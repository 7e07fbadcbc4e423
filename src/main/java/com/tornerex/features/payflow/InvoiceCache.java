/*
 * Holds one process-wide list of invoices behind a lazily created singleton. setInvoices replaces
 * the contents and copyInvoicesTo fills a list the caller owns, so the cached list object itself
 * is never handed out.
 */
package com.tornerex.features.payflow;

import com.tornerex.features.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton cache for invoices
 */
public class InvoiceCache {

    private static InvoiceCache instance;

    private List<Invoice> invoices;

    private InvoiceCache() {
        this.invoices = new ArrayList<>();
    }

    /**
     * Gets a singleton instance of the invoice cache
     */
    public static InvoiceCache getInstance() {
        if (instance == null) {
            instance = new InvoiceCache();
        }
        return instance;
    }

    /**
     * Set the invoices in the cache
     * Note: this will overwrite previous invoices
     *
     * @param invoices - the invoices to be cached
     */
    public void setInvoices(List<Invoice> invoices) {
        // The same list object is cleared and refilled rather than replaced. A null argument makes
        // addAll throw after the cache has already been cleared.
        this.invoices.clear();
        this.invoices.addAll(invoices);
    }

    public void copyInvoicesTo(List<Invoice> invoices) {
        invoices.clear();
        invoices.addAll(this.invoices);
    }

    public Invoice findById(String invoiceId) {
        for (int i = 0; i < invoices.size(); i++) {
            // The string id is parsed on each comparison, and a non-numeric id throws
            // NumberFormatException. Returns null when no invoice matches.
            if (invoices.get(i).getId() == Long.parseLong(invoiceId)) {
                return invoices.get(i);
            }
        }

        return null;
    }

    public Invoice getInvoice(int index) {
        // An index at or past the end is logged as an exception and yields null instead of
        // throwing.
        if (this.invoices.size() > index) {
            return this.invoices.get(index);
        }
        AnalyticsUtil.logException(new IndexOutOfBoundsException("Invoice index is out of bound"));
        return null;
    }

    public int size() {
        return invoices.size();
    }

    public void clear() {
        this.invoices.clear();
    }
}
