/*
 * Shows the order review screen and hands the order on to the next payment step. onFlintCreate
 * loads the stored charge transaction, and for invoices the stored invoice. It restores the memo
 * from preferences and starts loader 11, which queries preset items. When the loader finishes,
 * onLoadFinished fills the list, shades the tax and total rows and writes discount, subtotal and
 * tax into the transaction or invoice. paymentNextHandler then escapes the memo, saves the object
 * and navigates by payment type, network state and card-scan state. All of these share
 * payment_types, memoText, transactionData and invoiceData.
 */
package com.solnefen.payment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.partenerLaunch.PartnerDetails;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomButtonFontNormal;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.ServiceItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This Class is the activity and used for review orders.
 */

public class ReviewTransaction extends FlintBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed as the action bar title by getActionBar in onFlintCreate.
     */
    private static final String title = " Review Order";
    private EditText descriptionText;
    private ReviewTransactionItemAdapter reviewItemsAdapter;
    private ListView reviewListview;
    /**
     * Filled from the "payment_type" extra. The code compares it with "invoice", "card", "cash"
     * and "check". When it stays empty, paymentNextHandler takes its final else branch to
     * COMPLETE_PAYMENT, and setTransactionData sets no payment type.
     */
    private String payment_types = "";
    private CustomButtonFontNormal Buttonnext;
    private ChargeTransaction transactionData;//It contains transaction details
    private InvoiceTransaction invoiceData;
    private InvoiceEntry invoiceBasicdata;
    /**
     * memoText is kept in step with the memo field by the text watcher and is XML-escaped in
     * paymentNextHandler before it is saved. finalAmount stays empty when no transaction was
     * stored.
     */
    private String finalAmount = "", memoText = "";
    /**
     * Both cursors are taken from the adapter after a load. closeCursor closes either one only
     * when the adapter has since switched to a different cursor.
     */
    private Cursor reviewcursor, invoiceCursor;
    /**
     * Created only on the card scan path of paymentNextHandler, and dismissed in onPause.
     */
    private AnalyseScanDialog scanFragment;
    private FlintPreferenceManager fm;
    /**
     * Sent to analytics as the string "Yes" or "No". Any text change sets it to "Yes", even one
     * that clears the field.
     */
    private String isMemoEdited = "No";
    /**
     * True sends card payments to the signature screen and reports "Type" to analytics. False
     * takes the scan branches and reports "Scan". It defaults to false when there are no extras.
     */
    private boolean isPaymentModeType;

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {

        setContentView(R.layout.review);
        Bundle bundle = this.getIntent().getExtras();
        // This fresh instance is used only to call getObject on the next line, whose result
        // replaces it. Later code therefore treats transactionData as possibly null.
        transactionData = new ChargeTransaction();
        // For payment types other than invoice this empty instance is kept, so
        // setInvoiceTransactionData and paymentNextHandler never see null there.
        invoiceData = new InvoiceTransaction();

        transactionData = transactionData.getObject(getApplicationContext());

        AndroidMixpanel.getInstance().getMixpanelPanel(this);
        AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.mixpanel_orderreview_screen));

        fm = new FlintPreferenceManager(this);

        // Outside staging builds FLAG_SECURE is set, so Android blocks screenshots of this window
        // and hides its content in the recent-apps preview.
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (bundle != null) {
            isPaymentModeType = bundle.getBoolean("isPaymentModeType");
        }

        // payment type
        if (bundle != null && bundle.containsKey("payment_type")) {
            payment_types = bundle.getString("payment_type");
            // Invoices relabel the next button and replace the empty invoice with the stored one.
            // Other types leave both unchanged.
            if (payment_types.equals("invoice")) {
                Buttonnext = (CustomButtonFontNormal) findViewById(R.id.nxt_btn);
                Buttonnext.setText(R.string.send_invoice);
                invoiceData = invoiceData.getObject(getApplicationContext());
            }
        }

        if (transactionData != null) {
            FlintLog.d("amount=" + transactionData.getAmount());
            FlintLog.d("finalamountDoubleValue=" + transactionData.getAmountDoubleValue());
            finalAmount = transactionData.getAmount();
        }

        // Optional client details for an invoice. When they are absent, setInvoiceTransactionData
        // leaves the name, email, phone, due date and PO number unset.
        if (bundle != null && bundle.containsKey("invoiceBasicData")) {
            invoiceBasicdata = (InvoiceEntry) bundle.getSerializable("invoiceBasicData");
        }

        getActionBar(true, true, title, 4, 4, 4, 0);

        descriptionText = (EditText) findViewById(R.id.memo);

        // Restores a memo saved in preferences. memoText is seeded as well, so pressing next
        // without typing still carries the saved memo.
        if (!fm.getMemoText().isEmpty()) {
            descriptionText.setText(fm.getMemoText());
            memoText = fm.getMemoText();
        }

        // Loader id 11 is the only id handled by onCreateLoader, onLoadFinished and onLoaderReset.
        // Rows arrive asynchronously in onLoadFinished.
        getLoaderManager().initLoader(11, null, this);

        reviewListview = (ListView) findViewById(R.id.reviewlistview);

        // The list sits inside a ScrollView. Its height is set by hand in
        // setListViewHeightBasedOnChildren after the data loads.
        reviewListview.setScrollContainer(false);

        // The adapter starts with a null cursor. onLoadFinished swaps in the loaded cursor and
        // onLoaderReset removes it.
        reviewItemsAdapter = new ReviewTransactionItemAdapter(reviewListview, 1, null, new String[]{},
                new int[]{}, Integer.MIN_VALUE, this);

        reviewListview.setAdapter(reviewItemsAdapter);

        TextView totalAmountView = (TextView) findViewById(R.id.total_amount_view);
        // The total is shown at once from the stored amount string, before the item list has
        // loaded.
        totalAmountView.setText(finalAmount);

        // Returning false lets the EditText handle the touch as usual (cursor placement, keyboard)
        // after focus is forced on press or drag.
        descriptionText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FlintLog.d("flintStaging", "inside focus changelistener");
                        descriptionText.requestFocus();
                        break;
                    case android.view.MotionEvent.ACTION_MOVE:
                        descriptionText.requestFocus();
                        break;
                }
                return false;
            }
        });

        descriptionText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    descriptionText.setCursorVisible(true);
                    FlintLog.d("flintStaging", "inside focus changelistener");
                }
            }
        });

        descriptionText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int maxLength = 100;
                // The 100-character cap is installed again on every change. count is the number of
                // characters inserted in one edit, so the keyboard hides only when a single edit,
                // such as a paste, inserts exactly 100 characters. Typing one at a time gives
                // count 1 and never triggers it.
                descriptionText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                if (count == maxLength) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(descriptionText.getWindowToken(),
                            0);
                }
                // An empty memo keeps its hint and cursor left-aligned. Non-empty text is centred
                // in afterTextChanged.
                if (descriptionText.getText().length() == 0) {
                    descriptionText.setGravity(Gravity.LEFT);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every edit. It copies the text into memoText so paymentNextHandler uses
            // the latest value, then centres the text again unless it is empty.
            public void afterTextChanged(Editable s) {
                isMemoEdited = "Yes";
                memoText = descriptionText.getText().toString();
                descriptionText.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER);
                if (descriptionText.getText().length() == 0) {
                    descriptionText.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * Handles the next button. It first saves the memo into the invoice or transaction, then
     * navigates. Because the save happens before the network check, the memo is kept even when the
     * offline alert stops navigation.
     */
    public void paymentNextHandler(View view) {

        NavigationManager nm = new NavigationManager(this);
        Bundle bundle = new Bundle();

        // The memo has its XML special characters escaped before it is saved on the invoice or the
        // transaction.
        memoText = Util.escapeXml(memoText);

        // Analytics mode for this order: "N/A" for any type other than card; for card, "Type" or
        // "Scan" from isPaymentModeType.
        String paymentMode = "N/A";

        if (payment_types != null && payment_types.equals("card")) {
            if (isPaymentModeType) {
                paymentMode = "Type";
            } else {
                paymentMode = "Scan";
            }
        }

        FlintLog.d("memoEdited", isMemoEdited);

        AndroidMixpanel.getInstance().triggerEventReviewOrderViewed(isMemoEdited, payment_types, paymentMode);

        // Extra analytics data is sent only when the preference partner name matches the partner
        // name string resource, ignoring case.
        if (fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
            AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
        }

        // A memo is written to the invoice notes only when non-empty, so an empty memo keeps
        // whatever notes the stored invoice already had. The client details travel on in the
        // bundle.
        if (payment_types.equals("invoice")) {
            if (invoiceData != null) {
                if (memoText != null && !"".equals(memoText)) {
                    invoiceData.setNotes(memoText);
                }
                invoiceData.saveObject(invoiceData, getApplicationContext());
            }
            bundle.putSerializable("invoiceBasicData", invoiceBasicdata);
        } else {

            if (transactionData != null) {
                // After a card scan has delivered data, the stored transaction may hold a card
                // number that this screen's copy, loaded in onFlintCreate, lacks. The number and
                // its scan confidence are copied over so the save below does not drop them.
                if (fm.getCreditCardDataRecievedStatus()) {
                    ChargeTransaction tempTransactionData = new ChargeTransaction();
                    tempTransactionData = tempTransactionData.getObject(getApplicationContext());
                    if (tempTransactionData != null) {
                        transactionData.setCardNumber(tempTransactionData.getCardNumber());
                        transactionData.setCardNumberScanConfidence(tempTransactionData
                                .getcardNumberScanConfidence());
                    }
                }
                // Unlike the invoice branch, the memo is set even when empty, so an empty memo
                // replaces any earlier one.
                transactionData.setMemo(memoText);

                boolean status = transactionData.saveObject(transactionData,
                        getApplicationContext());
                FlintLog.d("status=" + status);
            }
        }

        // When offline, an alert is shown and no navigation happens. The object was already saved
        // above.
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            showCancelTrasactionAlert(
                    getResources().getString(R.string.check_network_connectivity_title),
                    getResources().getString(R.string.check_network_connectivity_msg),
                    1, 1,
                    getResources().getString(R.string.cancel_transaction_btn), this);

        } else {
            if (payment_types != null && payment_types.equals("card")) {

                // Both keys go to every card destination. payment_mode carries the same value as
                // payment_types.
                bundle.putBoolean("isPaymentModeType", isPaymentModeType);
                bundle.putString("payment_mode", payment_types);

                // Typed card entry goes straight to the signature screen.
                if (isPaymentModeType) {
                    FlintLog.d("Paymet typenmnmn" + payment_types);

                    bundle.putString("payment_mode", payment_types);
                    nm.forwardNavigation(bundle, NavigationManager.Navigation.SIGNATURE, true);

                } else {
                    // The scan flags pick the path. If processing is finished and data arrived
                    // with no error, the card is verified. If processing is finished with an
                    // error, the card is also verified. Otherwise, while processing is still
                    // running or nothing has arrived, the scan dialog is shown.
                    if (!fm.getCreditCardDataOnProcessStatus() && fm.getCreditCardDataRecievedStatus() && !fm.getCreditCardDataProcessErrorStatus()) {

                        FlintLog.d("Already Processed " + transactionData.getCardNumber());
                        nm.forwardNavigation(bundle, NavigationManager.Navigation.VERIFY_SCANNED_CARD, true);

                    } else if (!fm.getCreditCardDataOnProcessStatus() && fm.getCreditCardDataProcessErrorStatus()) {

                        FlintLog.d("Already Declined " + transactionData.getCardNumber());
                        nm.forwardNavigation(bundle, NavigationManager.Navigation.VERIFY_SCANNED_CARD, true);

                    } else {

                        scanFragment = new AnalyseScanDialog();
                        scanFragment.isPaymentModeType = isPaymentModeType;
                        scanFragment.show(getFragmentManager(), "");
                    }
                }
            } else {
                // Cash, check, invoice and an empty type all go to the complete-payment screen.
                FlintLog.d("Paymet typenmnmn" + payment_types);
                bundle.putString("payment_mode", payment_types);
                FlintLog.d("flintStaging", "Button Clicked Review Transaction " + new Date().getTime());
                nm.forwardNavigation(bundle, NavigationManager.Navigation.COMPLETE_PAYMENT,
                        true);
            }
        }

        // The network is checked again after navigation. Cursors are released only on the offline
        // path, where this screen stays up.
        if (!Util.isNetworkAvailable(getApplicationContext())) {
            closeCursor();
        }
    }

    /**
     * Called by the LoaderManager to instantiate a new Loader.
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {

        // For the matching partner, only rows keyed 'partnerKey' are loaded. Otherwise only rows
        // with quantity above zero and any other key are loaded. Both are sorted by
        // displayOrderInt. Other ids return null.
        if (id == 11) {

            if (getResources().getString(R.string.partner_name_doforms).equalsIgnoreCase(fm.getPartnerName())) {
                return new CursorLoader(this, DBConstant.TRANSACTION_PRESET_ITEM_URI, null, "key='partnerKey'", null, "displayOrderInt");
            } else {
                return new CursorLoader(this, DBConstant.TRANSACTION_PRESET_ITEM_URI, null,
                        "quantity>0 and key!='partnerKey'", null, "displayOrderInt");
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        FlintLog.d("Review load onLoadFinished" + data.getCount());
        LinearLayout totalView = (LinearLayout) findViewById(R.id.total_view);
        LinearLayout taxView = (LinearLayout) findViewById(R.id.tax_view);
        RelativeLayout amountView = (RelativeLayout) findViewById(R.id.amount_view);
        TextView view = (TextView) findViewById(R.id.total_amount_view);
        TextView taxAmountView = (TextView) findViewById(R.id.tax_amount_view);
        // layoutParam is set only when a transaction exists and rows were loaded. While it is
        // null, the layout and scroll step at the end is skipped.
        double totalTaxAmountDouble = 0.0;
        RelativeLayout.LayoutParams layoutParam = null;

        if (transactionData != null && data != null) {
            if (data.getCount() > 0) {
                // A missing or empty total tax counts as zero. Double.parseDouble throws
                // NumberFormatException on non-numeric text.
                if ((transactionData.getTotalTaxAmount() != null) && (!"".equals(transactionData.getTotalTaxAmount()))) {
                    totalTaxAmountDouble = Double.parseDouble(transactionData.getTotalTaxAmount());
                } else {
                    totalTaxAmountDouble = 0.0;
                }

                // With tax, the tax row is shown and colours are chosen by the parity of the row
                // count. For example, 2 rows give the tax row the alternate colour and the total
                // white, while 3 rows reverse that. Its layout params are then used to place it
                // under the list.
                if (totalTaxAmountDouble > 0.0) {
                    taxView.setVisibility(View.VISIBLE);
                    taxAmountView.setText("$" + transactionData.getTotalTaxAmount());
                    layoutParam = (RelativeLayout.LayoutParams) taxView
                            .getLayoutParams();
                    if (data.getCount() % 2 == 0) {
                        taxView.setBackgroundColor(getResources().getColor(
                                R.color.reviewlist_alternaterow));
                        totalView.setBackgroundColor(getResources().getColor(
                                R.color.white));
                    } else {
                        taxView.setBackgroundColor(getResources().getColor(
                                R.color.white));
                        totalView.setBackgroundColor(getResources().getColor(
                                R.color.reviewlist_alternaterow));
                    }
                } else {
                    // Without tax, the total row is the one placed under the list and takes the
                    // colour by parity. For example, 4 rows give it the alternate colour and 1 row
                    // gives white.
                    layoutParam = (RelativeLayout.LayoutParams) totalView
                            .getLayoutParams();
                    if (data.getCount() % 2 == 0) {
                        totalView.setBackgroundColor(getResources().getColor(
                                R.color.reviewlist_alternaterow));
                    } else {
                        totalView.setBackgroundColor(getResources().getColor(
                                R.color.white));
                    }
                }

                // The loaded rows replace the single amount view. The row chosen above is anchored
                // below the list, and dividers are removed so their height is not left out of the
                // summed row heights.
                if (loader.getId() == 11) {
                    reviewItemsAdapter.changeCursor(data);
                    reviewListview.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.GONE);
                    layoutParam.addRule(RelativeLayout.BELOW,
                            R.id.reviewlistview);
                    reviewListview.setDivider(null);

                    // Sets list view height based on children
                    reviewListview.postDelayed(new Runnable() {
                        public void run() {
                            setListViewHeightBasedOnChildren(reviewListview);

                        }
                    }, 5);

                    // Totals are written only when rows exist, because both writers assume the
                    // cursor has at least one row.
                    if ("invoice".equals(payment_types)) {
                        setInvoiceTransactionData();
                    } else {
                        setTransactionData();
                    }
                }
            }
        }
        // The changed params are applied to the row they came from, then the scroll view is moved
        // to the bottom.
        if (layoutParam != null) {
            if (totalTaxAmountDouble > 0.0) {
                taxView.setLayoutParams(layoutParam);
            } else {
                totalView.setLayoutParams(layoutParam);
            }
            scrollListToBottom();
        }
    }

    /**
     * A background thread waits 600 ms and then posts fullScroll to a Handler created on the
     * calling thread. When that is the UI thread, the scroll runs there. An interrupt cuts the
     * wait short but the scroll is still posted.
     */
    private void scrollListToBottom() {

        final ScrollView scroll = (ScrollView) findViewById(R.id.review_item_scroll_view);
        scroll.setSmoothScrollingEnabled(true);

        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600L);
                } catch (InterruptedException e) {
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);

                    }
                });

            }
        }).

                start();

    }

    /**
     * Sums the measured heights of all rows and sets that sum as the list's height, so the list in
     * the ScrollView shows every row instead of scrolling itself. For example, three rows
     * measuring 48, 48 and 60 px give a height of 156 px. The width is limited to the list's
     * current width, and a height spec of 0 is MeasureSpec.UNSPECIFIED.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // Get the ListView's Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0, desiredWidth = 0;

            // Width spec limited to the list view's width.
            desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.AT_MOST);
            FlintLog.d("listAdapter count" + listAdapter.getCount());

            // For iterating the items of list and calculation of the height of
            // each row.
            for (int i = 0; i < listAdapter.getCount(); i++) {

                // Gets the view of each list item from the adapter
                View listItem = listAdapter.getView(i, null, listView);

                // Set the width to the View.
                // WRAP_CONTENT sets the width enough to display the content of
                // TextView without expanding.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // Set the Measure upto infinite
                listItem.measure(desiredWidth, 0);

                // Add the calculated height to the total height.
                totalHeight += listItem.getMeasuredHeight();
            }

            FlintLog.d("Total Height" + totalHeight);
            ViewGroup.LayoutParams listParams = listView.getLayoutParams();
            listParams.height = totalHeight;
            listView.setLayoutParams(listParams);
            listView.requestLayout();
        }
    }

    /**
     * Fills the invoice from the loaded rows and the client details. The total comes from the
     * transaction amount and the tax from the transaction's total tax. Reading column 3 as the
     * name, 2 as the amount and 8 as the subtotal, it adds up the amounts of rows named exactly
     * "Discount" and all non-empty subtotals. Both sums are formatted with two decimals.
     */
    private void setInvoiceTransactionData() {
        invoiceCursor = reviewItemsAdapter.getCursor();
        if (invoiceData != null) {
            if (invoiceBasicdata != null) {
                invoiceData.setName(invoiceBasicdata.getClientName());
                invoiceData.setEmail(invoiceBasicdata.getEmail());
                invoiceData.setPhone(invoiceBasicdata.getPhoneNumber());
                invoiceData.setDueDate(invoiceBasicdata.getPaymentDue());
                invoiceData.setPurchaseNumber(invoiceBasicdata.getPoNumber());
            }
            invoiceData.setCopyMerchant(false);
            invoiceData.setSource(Util.getSoftwareVersion(this));

            ArrayList<ServiceItem> listItems = new ArrayList<ServiceItem>();
            Double discountamount = 0.0;
            Double totalTaxAmount = 0.0;
            Double wholeSubTotalAmt = 0.0;
            DecimalFormat formatterDiscount = new DecimalFormat("####0.00");
            invoiceData.setTotal(transactionData.getAmountDoubleValue());
            if (!memoText.equals("")) {
                invoiceData.setNotes(memoText);
            }
            if (invoiceCursor != null) {
                // moveToFirst before the do-while is safe because the method runs only when
                // onLoadFinished has seen more than zero rows.
                invoiceCursor.moveToFirst();
                String formattedDiscountamt = null;
                String formattedWholeSubTotal = null;
                do {
                    String name = invoiceCursor.getString(3);
                    String amount = invoiceCursor.getString(2);
                    Double amountt = Double.parseDouble(amount);

                    if ("Discount".equals(name)) {
                        discountamount = discountamount + amountt;
                    }
                    formattedDiscountamt = formatterDiscount.format(discountamount);
                    String subTotal = invoiceCursor.getString(8);
                    if ((subTotal != null) && (!"".equals(subTotal))) {
                        Double subamountValue = Double.parseDouble(subTotal);
                        wholeSubTotalAmt = wholeSubTotalAmt + subamountValue;
                    }

                    String taxAmount = invoiceCursor.getString(10);
                    if ((taxAmount != null) && (!"".equals(taxAmount))) {
                        Double taxamountValue = Double.parseDouble(taxAmount);
                        totalTaxAmount = totalTaxAmount + taxamountValue;
                    }
                    formatterDiscount.format(totalTaxAmount);
                    // The absolute value is stored. For example, subtotals of 12.5 and -20 sum to
                    // -7.5 and are saved as "7.50". Discount rows of 1.5 and 2 give "3.50".
                    formattedWholeSubTotal = formatterDiscount.format(Math.abs(wholeSubTotalAmt));
                } while (invoiceCursor.moveToNext());
                invoiceData.setDiscountAmount(formattedDiscountamt);
                invoiceData.setTaxAmount(transactionData.getTotalTaxAmount());
                invoiceData.setSubTotal(formattedWholeSubTotal);
            }
            FlintLog.d("listItems" + listItems.size());
        }

    }

    /**
     * Sets the payment type code, memo, device, software version, reseller ID and charge id on the
     * transaction. It then totals discounts and subtotals from the loaded rows, reading the same
     * columns as setInvoiceTransactionData. Tax is copied from the transaction's total tax rather
     * than summed from the rows.
     */
    private void setTransactionData() {
        reviewcursor = reviewItemsAdapter.getCursor();
        List<ServiceItem> listItems = new ArrayList<ServiceItem>();
        double discountamount = 0.0;
        double wholeSubTotalAmt = 0.0;
        if (transactionData != null) {

            // Cash sets code "20" and check sets "30", and both overwrite the card fields with
            // fixed values. Card sets "10" and keeps the card details already captured.
            if (payment_types.equals("cash")
                    || payment_types.equals("check")) {

                if (payment_types.equals("cash")) {
                    transactionData.setPaymentType("20");
                } else if (payment_types.equals("check")) {
                    transactionData.setPaymentType("30");
                }
                transactionData.setCardType(null);
                transactionData.setNumDigitsChanged("0");
                transactionData.setCardExpiryMonth("2");
                transactionData.setCardExpiryYear("20");
                transactionData.setFailRate("0.00");
                transactionData.setTipAmount("0.00");
            } else if (payment_types.equals("card")) {
                FlintLog.d("type Transaction");
                transactionData.setPaymentType("10");
                FlintLog.d("cardtype=" + transactionData.getCardType());
                FlintLog.d("cardExpiry=" + transactionData.getCardExpiryMonth());
                FlintLog.d("cardExpiryyear=" + transactionData.getCardExpiryYear());

            }

            DecimalFormat formatterDiscount = new DecimalFormat("####0.00");

            transactionData.setMemo(memoText);
            transactionData.setDevice(Util.getDeviceName());
            transactionData.setSoftwareVersion(Util
                    .getSoftwareVersion(this));

			/* Set Partner Details - Start */

            DBAdapter dbAdapter = DBAdapter.getInstance();
            // A reseller ID is set only when partner details exist in the database. Otherwise the
            // stored value is left as it was.
            PartnerDetails partnerDetails = dbAdapter.getPartnerDetails(this);
            if (partnerDetails != null)
                transactionData.setResellerID(partnerDetails.getResellerId());

			/* Set Partner Details - End */


			/*Set chargeId*/
            String chargeId = transactionData.getChargeId();
            FlintLog.d("flintStaging", "chargeId :: " + chargeId);
            // An existing charge id is kept. Otherwise a new one is "UT" followed by a random
            // number from 0 to 99999. For example, Math.random() returning 0.123456 gives 12345
            // and "UT12345".
            if (chargeId != null) {
                transactionData.setChargeId(chargeId);
            } else {
                int y = (int) (Math.random() * 100000.0);
                String chargeId1 = "UT" + String.valueOf(y);
                transactionData.setChargeId(chargeId1);
            }

            if (reviewcursor != null) {
                reviewcursor.moveToFirst();
                String formattedDiscountamt = null;
                String formattedWholeSubTotal = null;
                do {
                    String name = reviewcursor.getString(3);
                    String amount = reviewcursor.getString(2);
                    Double amountt = Double.parseDouble(amount);

                    if ("Discount".equals(name)) {
                        discountamount = discountamount + amountt;
                    }
                    formattedDiscountamt = formatterDiscount
                            .format(discountamount);
                    String subTotal = reviewcursor.getString(8);
                    // Null and empty subtotals are skipped, so such rows add nothing. Any other
                    // text must parse as a double.
                    if (subTotal != null) {
                        if (subTotal != null && !"".equals(subTotal)) {
                            double subamountValue = Double
                                    .parseDouble(subTotal);
                            wholeSubTotalAmt = wholeSubTotalAmt
                                    + subamountValue;
                        }
                    }

                    // Formatted as an absolute value with two decimals. For example, subtotals of
                    // 10 and 2.255 add to about 12.255 and format as "12.26" or "12.25", depending
                    // on the binary value of the double.
                    formattedWholeSubTotal = formatterDiscount
                            .format(Math.abs(wholeSubTotalAmt));
                } while (reviewcursor.moveToNext());

                transactionData.setDiscountAmount(formattedDiscountamt);

                FlintLog.d("TotalTaxAmount" + transactionData.getTotalTaxAmount());
                // The tax written for the transaction is its own total tax string, not a value
                // taken from the rows.
                transactionData.setTaxAmount(transactionData
                        .getTotalTaxAmount());
                transactionData.setSubtotal(formattedWholeSubTotal);
            }

            transactionData.setListItems(listItems);

        }
    }

    /**
     * Closes the held cursors only when they are still open and are no longer the adapter's
     * current cursor, so the list never loses the cursor it is showing.
     */
    public void closeCursor() {
        if (reviewcursor != null && !reviewcursor.isClosed() && reviewcursor != reviewItemsAdapter.getCursor()) {
            reviewcursor.close();
        }
        if (invoiceCursor != null && !invoiceCursor.isClosed() && invoiceCursor != reviewItemsAdapter.getCursor()) {
            invoiceCursor.close();
        }

    }

    /**
     * Leaving the screen cancels a running background task, closes the scan dialog so it does not
     * outlive the activity's visible state, and hides the keyboard.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentRunningTask != null
                && currentRunningTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentRunningTask.cancel(true);
        }

        if (scanFragment != null) {
            scanFragment.dismiss();
        }

        hideSoftKeyboard(this);
    }

    /**
     * Back navigation depends on the original payment type. Card returns to the credit card screen
     * with the same extras. Invoice simply finishes with the forward animations. Any other type
     * goes back to the amount screen and then finishes.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = this.getIntent().getExtras();
        NavigationManager nm = new NavigationManager(this);
        // payment type
        if (bundle != null && "card".equals(bundle.getString("payment_type"))) {
            nm.backwardNavigation(bundle, NavigationManager.Navigation.CREDIT_CARD, false);
        } else if (bundle != null && "invoice".equals(bundle.getString("payment_type"))) {
            finish();
            overridePendingTransition(R.anim.forwardchild,
                    R.anim.forwardparent);
        } else {
            nm.backwardNavigation(null, NavigationManager.Navigation.AMOUNT, true);
            finish();
            overridePendingTransition(R.anim.forwardchild,
                    R.anim.forwardparent);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Takes the cursor out of the adapter when loader 11 is reset, so the list stops reading
        // from the cursor the loader is releasing.
        if (loader.getId() == 11) {
            reviewItemsAdapter.changeCursor(null);
        }
    }

}
