/*
 * Holds one process-wide, lazily created list of invoices that callers fill with setInvoices and
 * read back as a copy, by id or by index.
 */
package com.tornerex.payflow;

import com.tornerex.Config;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.utils.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class InvoiceCache {

    private static InvoiceCache instance;

    private InvoiceCache() {}

    private List<Invoice> invoices = new ArrayList<>();

    public static InvoiceCache getInstance() {
        if (instance == null) {
            instance = new InvoiceCache();
        }
        return instance;
    }

    /**
     * Copies the elements into the cache's own list, so later changes to the caller's list do not
     * reach it; a null list throws in addAll.
     */
    public void setInvoices(List<Invoice> invoices) {

        this.invoices.clear();
        this.invoices.addAll(invoices);
    }

    /**
     * Clears the target first, so it ends up holding exactly the cached invoices.
     */
    public void copyInvoicesTo(List<Invoice> invoices) {

        invoices.clear();
        invoices.addAll(this.invoices);
    }

    /**
     * Linear scan returning the first invoice whose id equals invoiceId, or null if none match.
     */
    public Invoice findInvoiceById(String invoiceId) {

        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getId().equals(invoiceId)) {
                return invoices.get(i);
            }
        }
        return null;
    }

    public Invoice getInvoice(int index) {

        Invoice returnInvoice = null;
        // Only the upper bound is checked; a negative index reaches List.get, which throws.
        if (invoices.size() > index) {
            returnInvoice = invoices.get(index);
        } else {
            // debug builds fail fast, other builds only report the error
            if (Config.isDebug()) {
                throw new IndexOutOfBoundsException("Invoice index is out of bound");
            } else {
                AnalyticsUtil.c(new IndexOutOfBoundsException("Invoice index is out of bound"));
            }
        }
        return returnInvoice;
    }

    public int getCount() {
        return invoices.size();
    }
}
