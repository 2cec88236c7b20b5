/*
 * Shows one stored payment transaction in detail and lets the user refund it or resend its
 * receipt. On create, the activity takes a key from its launching intent. It reads the matching
 * transaction row and its line items through the content resolver, then fills in the amounts,
 * line-item rows, memo, auth code, contact rows and status styling. The charge id found there
 * becomes the action bar title. Fields written during that load, such as the key, amount, contacts
 * and analytics payment label, are read later by the refund and receipt actions, whose listeners
 * update the local database, send analytics events and redraw or restyle the screen.
 */
package com.solnefen.newtransactionhistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintApiService.FlintAsyncTaskListener;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.LineItem;
import com.solnefen.vo.Response;
import com.solnefen.vo.Transaction;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class NewTransactionHistoryDetails extends FlintBaseActivity {

	/**
	 * Holds the most recently built API task; the refund action and each receipt send replace it
	 * with a new instance before executing.
	 */
	private FlintApiService flintApiService;
	/**
	 * Sum of all line-item tax amounts, written by populateChildItemData; it must be filled before
	 * getItemdetails formats the tax row. With no line items it keeps its earlier value, which is
	 * 0 on first load.
	 */
	private double tax = 0;
	/**
	 * Tip read from column 5 of the transaction row; it stays 0 if that column fails to parse or
	 * an earlier parse in the same try block fails.
	 */
	private double tip = 0;
	/**
	 * Parsed transaction total, used for the total row, the refund request amount and the refund
	 * analytics amount.
	 */
	private double transactionAmount = 0;
	/**
	 * Whether the last line-item row got the odd-index (white) background, so the summary rows
	 * below can continue the alternation. It is a field, so with no items it keeps its value from
	 * a previous load.
	 */
	private boolean isOdd;
	private boolean isTaxAvailable;
	private boolean isTipAvailable;
	/**
	 * Customer email and phone come from the stored row and are replaced after a successful
	 * receipt send, so resendReceipt offers the latest contact.
	 */
	private String customerEmailId = null;
	private String customerPhoneNumber = null;
	/**
	 * Action bar title, set to " #" plus the charge id inside getItemdetails; it stays empty if no
	 * key extra was supplied.
	 */
	private String TRANSACTION_DETAILS = "";
	/**
	 * Transaction key from the "position" extra; it is the selection argument for both queries and
	 * is passed to the refund and receipt services.
	 */
	private String key;
	/**
	 * Analytics payment label, set to "Card", "Cash" or "Check" by the payment type branches; it
	 * stays empty for any other type code.
	 */
	private String mixpanelPaymentType = "";
	/**
	 * Raw amount string from column 1 of the last transaction row read.
	 */
	private String amount = null;
	
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		// The receipt callback calls this method again, so the layout is inflated afresh and every
		// view returns to its XML defaults before being refilled.
		setContentView(R.layout.new_trs_history_dtls);

		// Extras come from the launching intent rather than savedInstanceState, which is why the
		// receipt callback can pass null and still reload the same transaction.
		Bundle getBundle = getIntent().getExtras();
		if (getBundle != null && getBundle.containsKey("position")) {
			key = getBundle.getString("position");
			FlintLog.d("flintStaging", "trs_dtls_key ::" + key);
			getItemdetails(new String[] { key });
		}
		// This runs after getItemdetails so that TRANSACTION_DETAILS already holds " #" plus the
		// charge id when the action bar is built.
		getActionBar(true, true, TRANSACTION_DETAILS, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, 0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Perform animation for root activity
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the transaction row for the given key and configures every view on the screen from it.
	 * It calls populateChildItemData for the line items and tax, then shows the tax row and closes
	 * the cursor.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getItemdetails(String[] key) {

		RelativeLayout netPaymentLay = (RelativeLayout) findViewById(R.id.trs_netpaymentlay);
		RelativeLayout transactionFeeLay = (RelativeLayout) findViewById(R.id.trs_transactionfeelay);
		LinearLayout emailLay = (LinearLayout) findViewById(R.id.email_lay);
		LinearLayout smsLay = (LinearLayout) findViewById(R.id.sms_lay);
		LinearLayout customMemolay = (LinearLayout) findViewById(R.id.custom_memoLay);
		LinearLayout authCodeLay = (LinearLayout) findViewById(R.id.auth_codelay);
		RelativeLayout taxLay = (RelativeLayout) findViewById(R.id.trs_taxLay);
		RelativeLayout tipLay = (RelativeLayout) findViewById(R.id.trs_tipLay);
		LinearLayout trs_Btnlay = (LinearLayout) findViewById(R.id.trs_btnLay);

		ImageView transactionTypeImg = (ImageView) findViewById(R.id.cardTypeImg);
		TextView userRoleTxt1 = (TextView) findViewById(R.id.user_role_txt1);
		TextView userRoleTxt2 = (TextView) findViewById(R.id.user_role_txt2);
		TextView paymentTypeTxt = (TextView) findViewById(R.id.cardType);
		TextView last4digitsTxt = (TextView) findViewById(R.id.last4_digits);
		TextView totalAmountTxt = (TextView) findViewById(R.id.trs_dueAmount);
		TextView netPaymentTxt = (TextView) findViewById(R.id.trs_netPayment);
		TextView transactionFeeTxt = (TextView) findViewById(R.id.trs_transactionfee);
		TextView transactionTimeTxt = (TextView) findViewById(R.id.time);
		TextView emailTxt = (TextView) findViewById(R.id.email_txt);
		TextView smsTxt = (TextView) findViewById(R.id.sms_txt);
		TextView customMemoTxt = (TextView) findViewById(R.id.custom_memo_txt);
		TextView authCodeTxt = (TextView) findViewById(R.id.auth_code_txt);
		TextView taxTxt = (TextView) findViewById(R.id.trs_taxfee);
		TextView tipTxt = (TextView) findViewById(R.id.trs_tipfee);
		TextView refundedStatusTxt = (TextView) findViewById(R.id.refunded_sts_txt);

		Button emailRecieptBtn = (Button) findViewById(R.id.history_detail_email_receipt_btn);
		Button issueRefuButton = (Button) findViewById(R.id.history_detail_issue_refund_btn);

		// The button row starts visible; the card state branches below hide it for refunded and
		// declined charges.
		trs_Btnlay.setVisibility(View.VISIBLE);
		
		// Selection "key = ?" takes the one-element array built in onFlintCreate as its argument.
		Cursor cursor = getContentResolver().query(DBConstant.TRANSACTION_HISTORY_URI, null," key =? ", key, null);

		String paymentType = null;
		String last4digits = null;
		double netPayment = 0;
		double transactionFee = 0;
		String timeStamp = null;
		String customMemotext = null;
		String authCode = null;
		String stateValue = null;
		String firstName = null;
		String lastName = null;
		String chargeId = null;

		// getCount is read before the cursor's null check below, so the query is expected to
		// return a cursor.
		int size = cursor.getCount();

		// Two formats are used for money. "0.00" handles values under 1 so 0.5 prints as "0.50",
		// where "#,###.00" would print ".50". "#,###.00" adds grouping, so 1234.5 prints as
		// "1,234.50".
		DecimalFormat formatter = new DecimalFormat("#,###.00");
		DecimalFormat df = new DecimalFormat("0.00");
		// Stored timestamps are parsed as UTC in this pattern; the display formats below use the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (cursor != null) {
			if (size > 0) {
				cursor.moveToFirst();
				// Each row overwrites the same locals, so if several rows match the key, the last
				// one read supplies the shown values.
				do {
					amount = cursor.getString(1);
					paymentType = cursor.getString(8);
					timeStamp = cursor.getString(2);
					// All three parses share one try block. If net payment fails to parse, the fee
					// and tip keep their defaults of 0 instead of being read.
					try {
						netPayment = Double.parseDouble(cursor.getString(17));
						transactionFee = Double.parseDouble(cursor.getString(16));
						tip = Double.parseDouble(cursor.getString(5));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Status code string; it is converted to an int further down, defaulting to 0
					// when null.
					stateValue = cursor.getString(12);
					last4digits = cursor.getString(9);
					customerEmailId = cursor.getString(10);
					customerPhoneNumber = cursor.getString(20);
					customMemotext = cursor.getString(11);
					authCode = cursor.getString(13);
					firstName = cursor.getString(18);
					lastName = cursor.getString(19);
					chargeId = cursor.getString(7);

				} while (cursor.moveToNext());
			}
		}

		FlintLog.d("flintStaging", "payment Type :: " + paymentType);
		FlintLog.d("flintStaging", "customer Email ID :: " + customerEmailId);

		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());

		// The memo is only shown when it differs from the default memo text
		if (customMemotext != null && !customMemotext.trim().equals("")) {
			// The memo is compared with the memo text saved in preferences; only a non-blank memo
			// that differs from it is shown.
			if (!customMemotext.equals(fm.getMemoText())) {
				customMemolay.setVisibility(View.VISIBLE);
				customMemoTxt.setText(customMemotext);
			}

			else {
				customMemolay.setVisibility(View.GONE);
			}
		} else {
			customMemolay.setVisibility(View.GONE);
		}

		// On a parse failure, the exception is printed and the time view keeps its layout text.
		if (timeStamp != null && sdf != null) {
			try {
				Date dte = sdf.parse(timeStamp);
				SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");
				SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
				String dateformat = sdf1.format(dte);
				String timeformat = sdf2.format(dte);
				transactionTimeTxt.setText(dateformat + ", " + timeformat);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Uses the amount from the last row read, so the screen depends on the key matching at
		// least one transaction row.
		transactionAmount = Double.parseDouble(amount);

		// For example, 0.75 shows as "$0.75" and 2500 as "$2,500.00"; the net payment and fee rows
		// below follow the same rule.
		if (transactionAmount < 1) {
			totalAmountTxt.setText("$" + df.format(transactionAmount));
		} else {
			totalAmountTxt.setText("$" + formatter.format(transactionAmount));
		}

		if (netPayment < 1) {
			netPaymentTxt.setText("$" + df.format(netPayment));
		} else {
			netPaymentTxt.setText("$" + formatter.format(netPayment));
		}

		if (transactionFee < 1) {
			transactionFeeTxt.setText("$" + df.format(transactionFee));
		} else {
			transactionFeeTxt.setText("$" + formatter.format(transactionFee));
		}

		// The title is built from the charge id in column 7.
		TRANSACTION_DETAILS = " #" + chargeId;

		// The role string from preferences decides who sees the staff name and how the refund
		// button looks. A staff user whose refunds flag is "False" gets a grey-styled button, and
		// issueRefundClick then shows a denial alert instead of the refund prompt.
		if (fm.getUserRole().equals("StaffUser")) {
			FlintLog.d("flintStaging", "inside StaffUser");
			userRoleTxt1.setVisibility(View.INVISIBLE);
			userRoleTxt2.setVisibility(View.INVISIBLE);
			if (fm.getIsAllowRefunds().equals("False")) {
				issueRefuButton.setBackgroundResource(R.drawable.btn_grey_border);
				issueRefuButton.setTextColor(getResources().getColor(R.color.grey_dark));
			} else {
				issueRefuButton.setEnabled(true);
				issueRefuButton.setBackgroundResource(R.xml.discount_btn);
				issueRefuButton.setTextColor(getResources().getColor(R.color.blue));
			}
		}

		else if (fm.getUserRole().equals("AdminUser")) {
			// Admins see the first and last name from columns 18 and 19 next to the role labels.
			userRoleTxt1.setVisibility(View.VISIBLE);
			userRoleTxt2.setVisibility(View.VISIBLE);
			userRoleTxt2.setText(" " + firstName + " " + lastName);
			FlintLog.d("flintStaging", "inside AdminUser");
			issueRefuButton.setEnabled(true);
		} else {
			userRoleTxt1.setVisibility(View.INVISIBLE);
			userRoleTxt2.setVisibility(View.INVISIBLE);
		}
		// A missing status counts as 0, which the branches below treat the same as 10.
		int state = 0;
		if (stateValue != null) {
			state = Integer.parseInt(stateValue);
		}

		FlintLog.d("flintStaging", "size ::" + size);

		// State 10 or 0 is a completed charge, 30 a refunded one, anything else is declined
		if (paymentType != null && paymentType.equals("10")) {
			// Type codes "10", "0", "50" and "40" are card payments and share one layout pattern:
			// a brand label, last four digits, net and fee rows, the refund button and an optional
			// auth code. Only the label text and some log lines differ between them.
			paymentTypeTxt.setText("Visa");
			mixpanelPaymentType = "Card";
			last4digitsTxt.setText(last4digits);
			netPaymentLay.setVisibility(View.VISIBLE);
			transactionFeeLay.setVisibility(View.VISIBLE);
			issueRefuButton.setVisibility(View.VISIBLE);

			// The auth code row appears only for a non-empty code, but the completed and refunded
			// state branches below set it visible again.
			if (authCode != null && !authCode.equals("")) {
				authCodeTxt.setText("Auth " + authCode);
				authCodeLay.setVisibility(View.VISIBLE);
				FlintLog.d("flintStaging", "auth code ==" + authCode);
			} else {
				authCodeLay.setVisibility(View.GONE);
			}

			// Completed charges keep the refund and receipt buttons.
			if (state == 10 || state == 0 || state == 0) {
				FlintLog.d("flintStaging", "inside state 10");
				trs_Btnlay.setVisibility(View.VISIBLE);
				transactionTypeImg.setImageResource(R.drawable.visa_gray);
				refundedStatusTxt.setVisibility(View.GONE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);

			} else if (state == 30) {
				// A refunded charge hides the button row and the fee and net rows and shows the
				// refunded label; voidTransactionService applies the same visible changes after a
				// successful refund.
				FlintLog.d("flintStaging", "inside state 30");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.mastercard_gray);
				refundedStatusTxt.setVisibility(View.VISIBLE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			} else {
				// Any other state is shown as declined, with red text and the fee, net, memo,
				// email and auth rows hidden.
				FlintLog.d("flintStaging", "inside state declined");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.declined_icon_copy);
				paymentTypeTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				last4digitsTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				emailLay.setVisibility(View.GONE);
				customMemolay.setVisibility(View.GONE);
				authCodeLay.setVisibility(View.GONE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			}
		} else if (paymentType != null && paymentType.equals("0")) {
			// Same layout pattern as the "10" branch, with a different label.
			paymentTypeTxt.setText("MasterCard");
			mixpanelPaymentType = "Card";
			last4digitsTxt.setText(last4digits);
			netPaymentLay.setVisibility(View.VISIBLE);
			transactionFeeLay.setVisibility(View.VISIBLE);
			issueRefuButton.setVisibility(View.VISIBLE);

			if (authCode != null && !authCode.equals("")) {
				authCodeTxt.setText("Auth " + authCode);
				authCodeLay.setVisibility(View.VISIBLE);
				FlintLog.d("flintStaging", "auth code ==" + authCode);
			} else {
				authCodeLay.setVisibility(View.GONE);
			}
			if (state == 10 || state == 0 || state == 0) {
				trs_Btnlay.setVisibility(View.VISIBLE);
				transactionTypeImg.setImageResource(R.drawable.visa_gray);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);
				refundedStatusTxt.setVisibility(View.GONE);
			} else if (state == 30) {
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.mastercard_gray);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);
				refundedStatusTxt.setVisibility(View.VISIBLE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			} else {
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.declined_icon_copy);
				paymentTypeTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				last4digitsTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				emailLay.setVisibility(View.GONE);
				customMemolay.setVisibility(View.GONE);
				authCodeLay.setVisibility(View.GONE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			}
		} else if (paymentType != null && paymentType.equals("50")) {
			// Same layout pattern as the "10" branch, with a different label.
			paymentTypeTxt.setText("Discover");
			mixpanelPaymentType = "Card";
			last4digitsTxt.setText(last4digits);
			netPaymentLay.setVisibility(View.VISIBLE);
			transactionFeeLay.setVisibility(View.VISIBLE);
			issueRefuButton.setVisibility(View.VISIBLE);
			if (authCode != null && !authCode.equals("")) {
				authCodeTxt.setText("Auth " + authCode);
				authCodeLay.setVisibility(View.VISIBLE);
				FlintLog.d("flintStaging", "auth code ==" + authCode);
			} else {
				authCodeLay.setVisibility(View.GONE);
			}
			if (state == 10 || state == 0 || state == 0) {
				FlintLog.d("flintStaging", "inside state 10");
				trs_Btnlay.setVisibility(View.VISIBLE);
				transactionTypeImg.setImageResource(R.drawable.visa_gray);
				refundedStatusTxt.setVisibility(View.GONE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);

			} else if (state == 30) {
				FlintLog.d("flintStaging", "inside state 30");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.mastercard_gray);
				refundedStatusTxt.setVisibility(View.VISIBLE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			} else {
				FlintLog.d("flintStaging", "inside state declined");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.declined_icon_copy);
				paymentTypeTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				last4digitsTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				emailLay.setVisibility(View.GONE);
				customMemolay.setVisibility(View.GONE);
				authCodeLay.setVisibility(View.GONE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			}
		} else if (paymentType != null && paymentType.equals("40")) {
			// Same layout pattern as the "10" branch, with a different label.
			paymentTypeTxt.setText("Amex");
			mixpanelPaymentType = "Card";
			last4digitsTxt.setText(last4digits);
			netPaymentLay.setVisibility(View.VISIBLE);
			transactionFeeLay.setVisibility(View.VISIBLE);
			issueRefuButton.setVisibility(View.VISIBLE);
			if (authCode != null && !authCode.equals("")) {
				authCodeTxt.setText("Auth " + authCode);
				authCodeLay.setVisibility(View.VISIBLE);
				FlintLog.d("flintStaging", "auth code ==" + authCode);
			} else {
				authCodeLay.setVisibility(View.GONE);
			}
			if (state == 10 || state == 0 || state == 0) {
				FlintLog.d("flintStaging", "inside state 10");
				trs_Btnlay.setVisibility(View.VISIBLE);
				transactionTypeImg.setImageResource(R.drawable.visa_gray);
				refundedStatusTxt.setVisibility(View.GONE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);

			} else if (state == 30) {
				FlintLog.d("flintStaging", "inside state 30");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.mastercard_gray);
				refundedStatusTxt.setVisibility(View.VISIBLE);
				emailLay.setVisibility(View.VISIBLE);
				authCodeLay.setVisibility(View.VISIBLE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			} else {
				FlintLog.d("flintStaging", "inside state declined");
				trs_Btnlay.setVisibility(View.INVISIBLE);
				transactionTypeImg.setImageResource(R.drawable.declined_icon_copy);
				paymentTypeTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				last4digitsTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
				emailLay.setVisibility(View.GONE);
				customMemolay.setVisibility(View.GONE);
				authCodeLay.setVisibility(View.GONE);
				transactionFeeLay.setVisibility(View.GONE);
				netPaymentLay.setVisibility(View.GONE);
			}
		} else if (paymentType != null && paymentType.equals("20")) {
			// Cash and check payments have no card digits, fee, net payment or refund button, and
			// their status does not change the layout.
			paymentTypeTxt.setText("Cash");
			mixpanelPaymentType = "Cash";
			transactionTypeImg.setImageResource(R.drawable.cash_histry_icon);
			netPaymentLay.setVisibility(View.GONE);
			transactionFeeLay.setVisibility(View.GONE);
			issueRefuButton.setVisibility(View.GONE);
		} else if (paymentType != null && paymentType.equals("30")) {
			// Same as the cash branch, with the check label and icon.
			paymentTypeTxt.setText("Check");
			mixpanelPaymentType = "Check";
			transactionTypeImg.setImageResource(R.drawable.check_history_icon);
			netPaymentLay.setVisibility(View.GONE);
			transactionFeeLay.setVisibility(View.GONE);
			issueRefuButton.setVisibility(View.GONE);
		}

		// The tip row is shown only for a positive tip, formatted with the same under-1 rule as
		// the amounts.
		String tipAmount;
		if (tip < 1) {
			tipAmount = df.format(tip);
		} else {
			tipAmount = formatter.format(tip);
		}
		if (tip > 0) {
			tipLay.setVisibility(View.VISIBLE);
			tipTxt.setText(getResources().getString(R.string.dollar) + tipAmount);
		} else {
			tipLay.setVisibility(View.GONE);
		}

		// Contact rows are decided here, after the state branches, so these settings replace any
		// email row visibility chosen above. Each row is shown only when its value is non-blank.
		emailLay.setVisibility(View.GONE);
		smsLay.setVisibility(View.GONE);

		if (StringUtils.isNotBlank(customerEmailId)) {
			emailLay.setVisibility(View.VISIBLE);
			emailTxt.setText(customerEmailId.trim());
		}
		if (StringUtils.isNotBlank(customerPhoneNumber)) {
			smsLay.setVisibility(View.VISIBLE);
			// The phone number is trimmed and passed through Util.formatPhoneNumber for display.
			smsTxt.setText(Util.formatPhoneNumber(customerPhoneNumber.trim()));
		}

		// The receipt button always reads as a resend on this screen.
		emailRecieptBtn.setText(getResources().getString(R.string.resend_receipt));

		// This call sets the tax field from the line items, so the tax row can only be formatted
		// after it returns.
		populateChildItemData(cursor, key, tip);

		String taxAmount;
		// Same under-1 formatting rule as the tip; the row is hidden when the summed tax is 0 or
		// less.
		if (tax < 1) {
			taxAmount = df.format(tax);
		} else {
			taxAmount = formatter.format(tax);
		}

		FlintLog.d("flintStaging", "tax =" + tax);
		FlintLog.d("flintStaging", "taxAmount =" + taxAmount);
		if (tax > 0) {
			taxLay.setVisibility(View.VISIBLE);
			taxTxt.setText(getResources().getString(R.string.dollar) + taxAmount);
		} else {
			taxLay.setVisibility(View.GONE);
		}

		// Closes the transaction cursor; getItemList opens and closes its own cursor for the
		// items.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	/**
	 * Rebuilds the line-item rows under the transaction, sums their tax into the tax field and
	 * colors the summary rows so the alternating background continues past the last item. It then
	 * schedules a scroll to the bottom.
	 */
	private void populateChildItemData(Cursor cursor, String[] key, double tip) {
		LayoutInflater inflater;
		LinearLayout childItemLay = (LinearLayout) findViewById(R.id.transaction_listItemLay);
		RelativeLayout netPaymentLay = (RelativeLayout) findViewById(R.id.trs_netpaymentlay);
		RelativeLayout transactionFeeLay = (RelativeLayout) findViewById(R.id.trs_transactionfeelay);
		RelativeLayout taxLay = (RelativeLayout) findViewById(R.id.trs_taxLay);
		RelativeLayout tipLay = (RelativeLayout) findViewById(R.id.trs_tipLay);
		RelativeLayout totalAmountLay = (RelativeLayout) findViewById(R.id.trs_amountDuelay);

		List<LineItem> lineItemsList = getItemList(cursor, key);
		// Clearing first keeps rows from a previous load, such as the reload after a receipt send,
		// from piling up.
		childItemLay.removeAllViews();
		List<Double> taxAmountList = new ArrayList<Double>();

		int lineItemCount = 0;
		for (LineItem item : lineItemsList) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View childItemView = inflater.inflate(R.layout.invoice_items_lay, null);

			RelativeLayout trs_history_item_lay = (RelativeLayout) childItemView.findViewById(R.id.invoice_items_lay);
			TextView quantext = (TextView) childItemView.findViewById(R.id.invoice_item_quantity);
			TextView customtext = (TextView) childItemView.findViewById(R.id.invoice_item_text);
			TextView pricetext = (TextView) childItemView.findViewById(R.id.invoice_item_price);

			// A zero unit price falls back to the item total, which already covers the quantity.
			// With quantity 2, price 0 and total 10, the row shows $10.00.
			double price = Double.parseDouble(item.getPrice());
			// The row total is quantity times unit price, for example 3 × 2.50 = 7.50; the
			// price-zero fallback uses the stored total.
			Double quantity = Double.parseDouble(item.getQuantity());
			Double totalAmount = quantity * price;
			if (price == 0) {
				totalAmount = Double.parseDouble(item.getTotal());
			}
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat formatter1 = new DecimalFormat("0.00");
			String formattedPrice;
			boolean isTotalAmountNegative = false;
			// The sign is detected from the string form, and the absolute value is formatted with
			// a "-$" prefix. For example, -2.5 shows as "-$2.50" and -1234 as "-$1,234.00".
			String totalprice = String.valueOf(totalAmount);

			if (totalprice.contains("-")) {
				isTotalAmountNegative = true;
				totalAmount = Math.abs(totalAmount);

			}

			if (totalAmount < 1) {
				formattedPrice = formatter1.format(totalAmount);
			} else {
				formattedPrice = formatter.format(totalAmount);
			}
			// The quantity is shown exactly as stored; only the total is reformatted.
			quantext.setText(item.getQuantity());
			if (item.getItemName() != null && !item.getItemName().equals("")) {
				customtext.setText(item.getItemName());
			} else {
				customtext.setText("Customer Transaction");
			}
			if (isTotalAmountNegative == true) {
				pricetext.setText("-$" + formattedPrice);
			} else {
				pricetext.setText("$" + formattedPrice);
			}

			// Each item's tax must parse as a double; a non-numeric value throws here.
			double taxAmount = Double.parseDouble(item.getTaxAmount());

			FlintLog.d("flintStaging", "taxAmount :: " + taxAmount);
			// The list keeps every item's tax, and the full sum is recomputed on each pass, so
			// after the loop the tax field holds the total of all item taxes. For example, 0.40
			// and 0.60 give 1.00.
			taxAmountList.add(taxAmount);
			double Tax = 0;
			for (int i = 0; i < taxAmountList.size(); i++) {
				Tax += taxAmountList.get(i);
			}
			tax = Tax;

			// Alternate row background colors
			if (lineItemCount % 2 == 0) {
				FlintLog.d("flintStaging", "inside lineitemList even");
				trs_history_item_lay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				// Index 0 gets the alternate color, index 1 white and so on; isOdd ends up
				// describing the last row drawn.
				isOdd = false;
			} else {
				FlintLog.d("flintStaging", "inside lineitemList odd");
				trs_history_item_lay.setBackgroundColor(getResources().getColor(R.color.white));
				isOdd = true;
			}
			childItemLay.addView(childItemView);
			lineItemCount++;

		}

		// These flags select which summary rows take part in the alternation; a hidden row must
		// not use up a color.
		if (tax > 0) {
			isTaxAvailable = true;
		} else {
			isTaxAvailable = false;
		}
		if (tip > 0) {
			isTipAvailable = true;
		} else {
			isTipAvailable = false;
		}

		FlintLog.d("flintStaging", "tip =" + tip);

		// Continue the alternating colors through the summary rows after the last line item
		if (isOdd == true) {
			// Summary rows run tax, tip, total, fee, net, and each present row takes the color
			// opposite the one above it. For example, when the last item is white and both tax and
			// tip exist, the rows go alternate, white, alternate, white, alternate.
			if (isTaxAvailable == true && isTipAvailable == true) {
				taxLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				tipLay.setBackgroundColor(getResources().getColor(R.color.white));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.white));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
			}

			else if (isTaxAvailable == true && isTipAvailable == false) {
				taxLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.white));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.white));
			}

			else if (isTaxAvailable == false && isTipAvailable == true) {
				tipLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.white));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.white));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
			}
		} else {
			// The last item had the alternate color, so the first present summary row starts with
			// white.
			if (isTaxAvailable == true && isTipAvailable == true) {
				taxLay.setBackgroundColor(getResources().getColor(R.color.white));
				tipLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.white));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.white));
			}

			else if (isTaxAvailable == true && isTipAvailable == false) {
				taxLay.setBackgroundColor(getResources().getColor(R.color.white));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.white));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
			}

			else if (isTaxAvailable == false && isTipAvailable == true) {
				tipLay.setBackgroundColor(getResources().getColor(R.color.white));
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.white));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
			} else {
				totalAmountLay.setBackgroundColor(getResources().getColor(R.color.white));
				transactionFeeLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				netPaymentLay.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}

		// Runs after all rows are added so the scroll reaches the new bottom of the list.
		scrollListToBottom();
	}

	/**
	 * Loads the line items for the key from the item table and returns them in cursor order. The
	 * passed cursor is only checked for null and then replaced by a new query, so the caller's
	 * cursor is left open for the caller to close.
	 */
	private List<LineItem> getItemList(Cursor cursor, String[] key) {

		if (cursor != null) {
			cursor = getContentResolver().query(DBConstant.TRANSACTION_HISTORY_ITEM_URI, null, " key =? ", key, null);
		}
		int size = cursor.getCount();

		// With no matching rows the list is empty, and populateChildItemData draws no item rows.
		List<LineItem> lineItemsList = new ArrayList<LineItem>(size);

		if (cursor != null) {
			if (size > 0) {
				cursor.moveToFirst();
				do {
					LineItem item = new LineItem();
					// Column order in the item table: 2 name, 3 price, 4 quantity, 6 tax amount, 7
					// total.
					item.setItemName(cursor.getString(2));
					item.setQuantity(cursor.getString(4));
					item.setPrice(cursor.getString(3));
					item.setTaxAmount(cursor.getString(6));
					item.setTotal(cursor.getString(7));
					lineItemsList.add(item);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return lineItemsList;

	}

	/**
	 * Click handler for the refund button. Only a staff user whose refunds preference is exactly
	 * "False" is refused; admins, other roles and permitted staff all get the confirmation prompt.
	 */
	public void issueRefundClick(View v) {
		FlintLog.d("flintStaging", "issue refund click");

		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());

		if (fm.getUserRole().equals("StaffUser")) {
			if (fm.getIsAllowRefunds().equals("False")) {
				showStaffAlert();
			} else {
				showIssueRefundAlert();
			}
		} else {
			showIssueRefundAlert();
		}

	}

	private void showIssueRefundAlert() {
		// The amount sent to the server uses this grouped format, so 1234.5 is sent as "1,234.50"
		// and 0.5 as ".50".
		final DecimalFormat formatter = new DecimalFormat("#,###.00");

		final CustomAlertDialog dialog = new CustomAlertDialog(this, 0, android.R.style.Theme_Dialog);
		dialog.setMessage("This will permanently refund the transaction. Are you sure?");
		dialog.setCommonTextColor();
		// The positive slot carries the cancel label and only closes the dialog; the refund runs
		// from the negative slot, which carries the OK label.
		dialog.setPositiveButton(getResources().getString(R.string.cancel_text), new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.ok_text), new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FlintLog.d("flintStaging", "transactionAmount :: " + transactionAmount);
				if (Util.isNetworkAvailable(getApplicationContext())) {
					// The network check happens only after confirmation; without a connection no
					// task is built and the network alert is shown.
					flintApiService = voidTransactionService();
					// Arguments are the transaction key and the formatted amount, in that order.
					flintApiService.execute(key, formatter.format(transactionAmount));
				} else {
					showNetwrkAlert();
				}
			}
		});

		dialog.show();

	}

	private void showStaffAlert() {

		// A one-button dialog: the left button is hidden and the positive button carries the OK
		// label.
		final CustomAlertDialog dialog = new CustomAlertDialog(this, 0, android.R.style.Theme_Dialog);
		dialog.setMessage(getResources().getString(R.string.issue_refund_permission_denied_msg));
		dialog.setCommonTextColor();
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(getResources().getString(R.string.ok_text), new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Click handler that opens the receipt dialog, handing it the key, analytics payment label and
	 * the current email and phone. These reflect any earlier successful send in this session.
	 */
	public void resendReceipt(View v) {
		FragmentManager fm = getFragmentManager();
		SendReceiptDialog receiptDialog = new SendReceiptDialog();
		Bundle bundle = new Bundle();
		bundle.putString("cardtransacitonKey", key);
		bundle.putString("paymentType", mixpanelPaymentType);
		bundle.putString("emailText", customerEmailId);
		bundle.putString("smsText", customerPhoneNumber);
		receiptDialog.setArguments(bundle);
		receiptDialog.show(fm, "Send Receipt");

	}

	/**
	 * Builds, without starting, the refund task for service id 13. Its listener shows a progress
	 * dialog while the task runs and, on confirmed success, marks the transaction refunded both on
	 * screen and in the local database.
	 */
	private FlintApiService voidTransactionService() {
		FlintApiService flintApiService;
		flintApiService = new FlintApiService(getApplicationContext(), 13,
				new FlintAsyncTaskListener() {
					// Kept in the anonymous listener so onTaskComplete can dismiss the same dialog
					// that onTaskBegin opened.
					ProgressDialog progressDialog = null;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(NewTransactionHistoryDetails.this, "",
								"Refunding transaction...");
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
							boolean isSuccess, Object result) {
						// The dialog is dismissed before any result handling so it closes on both
						// success and failure.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The task's result is whether the server answered 200 to the refund.
						if (isSuccess && Boolean.TRUE.equals(result)) {
							// void successful
							LinearLayout transButtonLayout = (LinearLayout) findViewById(R.id.trs_btnLay);
							ImageView transactionTypeImg = (ImageView) findViewById(R.id.cardTypeImg);
							TextView refundedStatusTxt = (TextView) findViewById(R.id.refunded_sts_txt);
							// Mirrors the refunded-state layout from getItemdetails: the buttons
							// are hidden, the refunded icon is set and the refunded label is
							// shown.
							transButtonLayout.setVisibility(View.INVISIBLE);
							transactionTypeImg.setImageResource(R.drawable.mastercard_gray);
							refundedStatusTxt.setVisibility(View.VISIBLE);
							// Only the key and state 30 are set; the update writes that state for
							// the matching stored transaction.
							Transaction transaction = new Transaction();
							transaction.setState("30");
							transaction.setKey(key);
							// Analytics gets an ungrouped amount, so 1234.5 is reported as
							// "1234.50", unlike the grouped string sent with the refund.
							DecimalFormat df = new DecimalFormat("0.00");
							String refundedAmount = df.format(transactionAmount);
							FlintLog.d("flintStaging", "refundedAmount :: "+refundedAmount);
							FlintLog.d("flintStaging", "payment type :: "+mixpanelPaymentType);
							AndroidMixpanel.getInstance().triggerEventRefundIssued(mixpanelPaymentType, refundedAmount);
							DBAdapter dbAdapter = DBAdapter.getInstance();
							try {
								dbAdapter.updateTransactionStatus(getApplicationContext(), transaction);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (result != null && result instanceof Response) {
							// A failed task whose result is a Response reports its status code and
							// server message, tagged with the details-screen label. Any other
							// failure result produces no on-screen feedback.
							Response response = (Response) result;
							AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage,
									getResources().getString(R.string.mixpanel_transdetails_screen));
						}
					}

				});
		return flintApiService;

	}

	/**
	 * Builds a one-button dialog with a custom title and message. Its button opens the network
	 * connectivity alert before closing itself.
	 */
	public void showreSendReceiptFailDialog(String title, String message, int titleVisibility, int messageVisibility,
			String buttonText) {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, 0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisibility);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(buttonText, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network alert is shown before this dialog is dismissed, so the two dialogs
				// overlap briefly.
				showNetwrkAlert();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A one-button dialog asking the user to check connectivity; it is used when a refund is
	 * confirmed offline and from the receipt failure dialog above.
	 */
	public void showNetwrkAlert() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, 0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(getResources().getString(R.string.ok_text), new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * Scrolls the details scroll view to its bottom so the last line items and summary rows come
	 * into view.
	 */
	private void scrollListToBottom() {
		final ScrollView scroll = (ScrollView) findViewById(R.id.trs_listItemView);
		scroll.setSmoothScrollingEnabled(true);
		Handler handler = new Handler();
		// The scroll is posted with an 800 ms delay rather than run at once, so it happens after
		// the current pass has laid out the newly added rows.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Scroll to bottom after 800 millisecond delay.
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 800);
	}

	/**
	 * Entry point for sending the receipt by email. Offline, it shows the failure dialog without
	 * creating a task.
	 */
	public void sendEmailButtonClick(String email) {
		if (Util.isNetworkAvailable(getApplicationContext())) {
			// The builder gets an empty phone, so a success stores only the email.
			flintApiService = sendFlintReceiptService(true, "", email);
			// Task arguments are the email flag, the address and the transaction key.
			flintApiService.execute(true, email, key);
		} else {
			showSendReceiptFailDialog("Send Receipt Failed", "There was a problem resending this receipt", 1, 1, "Ok",
					this);

		}
	}

	/**
	 * Entry point for sending the receipt by SMS. The number is reduced to digits before use, so
	 * "(12) 345-6789" becomes "123456789".
	 */
	public void sendSmsButtonClick(String phoneNumber) {
		phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
		if (Util.isNetworkAvailable(getApplicationContext())) {
			// The same stripped number is both handed to the listener for storage and passed to
			// the task.
			flintApiService = sendFlintReceiptService(false, phoneNumber, "");
			flintApiService.execute(false, phoneNumber, key);
		} else {
			showSendReceiptFailDialog("Send Receipt Failed", "There was a problem resending this receipt", 1, 1, "Ok",
					this);
		}

	}

	/**
	 * Same dialog as showreSendReceiptFailDialog, except that the caller supplies the activity the
	 * dialog is built on. Its button calls showNetworkAlert with this activity.
	 */
	private void showSendReceiptFailDialog(String title, String message, int titleVisibility, int messageVisibility,
			String buttonText, Activity context) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context, 0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisibility);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(buttonText, new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNetworkAlert(NewTransactionHistoryDetails.this);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the receipt task for service id 28; isEmail picks which contact field a success
	 * stores. On success the contact is saved, the screen is rebuilt and a toast is shown. On
	 * failure, preference flags are set and the user is sent back to the transaction history.
	 */
	private FlintApiService sendFlintReceiptService(final boolean isEmail, final String phoneNumber,
			final String email) {
		FlintApiService flintEmailService;
		flintEmailService = new FlintApiService(getApplicationContext(), 28,
				new FlintAsyncTaskListener() {
					ProgressDialog progressDialog;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(NewTransactionHistoryDetails.this, "", "Sending...");
					}

					@Override
					public void onTaskComplete(FlintApiService apiService, Object[] params, int service,
							boolean isSuccess, Object result) {
						super.onTaskComplete(apiService, params, service, isSuccess, result);
						// Dismisses the progress dialog that onTaskBegin stored in this listener.
						progressDialog.dismiss();

						AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
						if (isSuccess) {
							// receipt is sent
							FlintLog.d("Jordan", "Email Sent");
							// Only the channel just used is updated; the other contact keeps its
							// current value.
							if (isEmail) {
								customerEmailId = email;
							} else {
								customerPhoneNumber = phoneNumber;
							}
							// Both contacts are written together, so the row's stored email and
							// phone match the fields after the update.
							Transaction transaction = new Transaction();
							transaction.setKey(key);
							transaction.setConsumerContactSms(customerPhoneNumber);
							transaction.setContact(customerEmailId);

							DBAdapter dbAdapter = DBAdapter.getInstance();
							try {
								dbAdapter.updateTransactionReceiptContact(getApplicationContext(), transaction);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Rebuilds the whole screen from the database so the contact rows show
							// the new value. onFlintCreate reads the key from the intent, so
							// passing null is accepted.
							onFlintCreate(null);
							if (isEmail) {
								AndroidMixpanel.getInstance().triggerEventSendReceipt("Email");
							} else {
								AndroidMixpanel.getInstance().triggerEventSendReceipt("SMS");
							}
							FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
							// Sets the third-party analytics data only when the stored partner
							// name matches the resource string, ignoring case.
							if (fm.getPartnerName() != null
									&& fm.getPartnerName().equalsIgnoreCase(
											getResources().getString(R.string.partner_name_doforms))) {

								AndroidMixpanel.getInstance().setThirdpartyAppData(
										getResources().getString(R.string.partner_name_doforms));

							}
							// The toast is centered on screen instead of using its default
							// position.
							Toast t = Toast.makeText(NewTransactionHistoryDetails.this, "Receipt has been Sent",
									Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();

						} else {
							// sending the receipt failed
							if (result != null && result instanceof Response) {
								Response response = (Response) result;
								AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
										response.serverErrorMessage,
										getResources().getString(R.string.mixpanel_send_recipt_screen));
							}
							// Records that an email action happened without a successful send, for
							// code that reads these preferences elsewhere.
							new FlintPreferenceManager(getApplicationContext())
									.setEmailAction(true);
							new FlintPreferenceManager(getApplicationContext()).setEmailSent(false);
							NavigationManager nm = new NavigationManager(NewTransactionHistoryDetails.this);
							// After a failed send, the user is navigated back to the transaction
							// history screen rather than staying on the details.
							nm.backwardNavigation(null, Navigation.TRANSACTION_HISTORY, true);
						}

					}

				});
		return flintEmailService;
	}
	
}
