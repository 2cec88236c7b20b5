/*
 * Holds an invoice's line items as one array with no XML annotations; the setter and getter pass
 * the same array reference, with no copy.
 */
package com.solnefen.modal.invoice;

public class InvoiceItems {
    private LineItem[] lineItem;

    public LineItem[] getLineItem() {
        return lineItem;
    }

    public void setLineItem(LineItem[] lineItem) {
        this.lineItem = lineItem;
    }

    @Override
    public String toString() {
        return "ClassPojo [lineItem = " + lineItem + "]";
    }
}
