package com.solnefen.modal.invoice;

/**
 * Element type of InvoiceItems.getLineItem(). No caller reads its content.
 */
public class LineItem {
}
