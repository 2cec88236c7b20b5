/*
 * Shows one online order: the key from the "cursorPosition" extra selects rows in the online
 * orders provider, which fill the time, customer name, email, phone, cancelled stamp, tax and
 * amount due. The same key then selects rows in the items provider, and each item gets its own
 * inflated row view. Two fields carry state between steps: the order title is built before
 * onFlintCreate passes it to the action bar, and isTaxAvailable is set before the item rows are
 * built, because the row striping reads it. Going back clears the online orders checked status in
 * DBAdapter.
 */
package com.solnefen.newtransactionhistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.LineItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/*
 * To fetch items details of online orders
 */

public class OnlineTransactionDetails extends FlintBaseActivity {
	/**
	 * Set by getOnlineItemDetails before populateChildItemData runs; it decides whether the tax
	 * row takes part in the colour alternation.
	 */
	private boolean isTaxAvailable;
	/**
	 * Parity of the item row just built; the tax and total rows are coloured from it.
	 */
	private boolean isOdd;
	/**
	 * Action bar title; stays empty unless a stored order number turns it into " #" followed by
	 * that number.
	 */
	private String ONLINE_ORDERS_DETAILS = "";
	private String key;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.online_trs_dtls);
		Bundle getBundle = getIntent().getExtras();

		// Without the extra, no query runs and the screen keeps its layout defaults with an empty
		// title.
		if (getBundle != null && getBundle.containsKey("cursorPosition")) {
			key = getBundle.getString("cursorPosition");
			FlintLog.d("flintStaging", "online_trs_dtls_key ::" + key);

			getOnlineItemDetails(new String[] { key });
		}
		// Runs after getOnlineItemDetails, so the title already holds the order number.
		getActionBar(true, true, ONLINE_ORDERS_DETAILS, 4, 4,
				4, 0);

	}

	@SuppressLint("SimpleDateFormat")
	private void getOnlineItemDetails(String[] key) {
		LinearLayout onlinePhoneLayout = (LinearLayout) findViewById(R.id.online_phoneNoLay);
		LinearLayout onlineEmaiLayout = (LinearLayout) findViewById(R.id.online_email_lay);
		LinearLayout onlineUserIconLayout = (LinearLayout) findViewById(R.id.online_user_nameLay);

		RelativeLayout onlineTrsTaxLayout = (RelativeLayout) findViewById(R.id.online_trs_taxLay);

		TextView onlineTrsTime = (TextView) findViewById(R.id.online_trs_time);
		TextView onlineUserNameTxt = (TextView) findViewById(R.id.online_username_text);
		TextView onlineEmailTxt = (TextView) findViewById(R.id.online_email_txt);
		TextView onlinePhoneIconTxt = (TextView) findViewById(R.id.online_phone_icon_text);
		TextView onlineTax = (TextView) findViewById(R.id.online_trs_taxfee);
		TextView onlineTransactionDueAmount = (TextView) findViewById(R.id.online_trs_dueAmount);
		ImageView onlineCancelledStamp = (ImageView) findViewById(R.id.online_cancelled_stamp);
		
		// The key array binds the single "?" in the selection.
		Cursor cursor = getContentResolver().query(DBConstant.ONLINE_ORDERS_URI,
				null, " key =? ", key, null);
		int size = cursor.getCount();
		double tax = 0.00;
		double dueAmount = 0.00;
		// Amounts of 1 or more use grouping, as 1234.5 gives "1,234.50"; smaller ones use df, so
		// 0.5 gives "0.50" where the grouped pattern would drop the leading zero.
		DecimalFormat formatter = new DecimalFormat("#,###.00");
		DecimalFormat df = new DecimalFormat("0.00");

		// Stored times are read as UTC in this pattern and later printed in the device's default
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (cursor != null && size > 0) {
			cursor.moveToFirst();
			String trsTime;
			String userName;
			String email;
			String phone;
			String orderNumber;
			String orderStatus;
			// Columns are read by position, and each matching row overwrites the previous values,
			// so when several rows share the key the last one is shown.
			do {

				trsTime = cursor
						.getString(1);
				userName = cursor
						.getString(6);
				email = cursor
						.getString(7);
				phone = cursor
						.getString(8);
				orderNumber = cursor
						.getString(3);
				orderStatus = cursor
						.getString(5);
				// If the tax text fails to parse, the amount due is not read for that row either;
				// both keep the previous row's values, or 0.00.
				try {
					tax =  Double.parseDouble(cursor
							.getString(12));
					dueAmount =  Double.parseDouble(cursor.getString(14));
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

			// The result reads as "MMM dd, yyyy, hh:mm a"; on a parse failure the time view keeps
			// its layout text.
			try {
				Date dte = sdf.parse(trsTime);
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"MMM dd, yyyy");
				SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
				String dateformat = sdf1.format(dte);
				String timeformat = sdf2.format(dte);

				onlineTrsTime.setText(dateformat + ", " + timeformat);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// A null or empty value hides the whole row rather than showing a blank.
			if (userName != null && !userName.equals("")) {
				onlineUserIconLayout.setVisibility(View.VISIBLE);
				onlineUserNameTxt.setText(userName);
			} else
				onlineUserIconLayout.setVisibility(View.GONE);

			if (email != null && !email.equals("")) {
				onlineEmaiLayout.setVisibility(View.VISIBLE);
				onlineEmailTxt.setText(email);
			} else
				onlineEmaiLayout.setVisibility(View.GONE);

			if (phone != null && !phone.equals("")) {
				// Ten digits: "5551234567" becomes "(555) 123-4567"; any other number shows as stored.
				phone = Util.formatPhoneNumber(phone);
				onlinePhoneLayout.setVisibility(View.VISIBLE);
				onlinePhoneIconTxt.setText(phone);
			} else
				onlinePhoneLayout.setVisibility(View.GONE);
			if (orderNumber != null && !orderNumber.equals("")) {
				ONLINE_ORDERS_DETAILS = " " + "#" + orderNumber;

			}
			
				// Only the exact, case-sensitive text "Cancelled" shows the stamp.
				if (orderStatus!=null && orderStatus.equals("Cancelled")) {
					onlineCancelledStamp.setVisibility(View.VISIBLE);
				} else
					onlineCancelledStamp.setVisibility(View.GONE);
			
			// tax amount display in 2 decimals
		
			String taxAmount;
			// A tax of 0.25 shows as "0.25", and 1500 shows as "1,500.00".
			if (tax < 1) {
				taxAmount = df.format(tax);
			} else {
				taxAmount = formatter.format(tax);
			}

			// Zero or negative tax hides the tax row, and the flag must be set here, before the
			// item rows read it.
			if (tax > 0.00) {
				onlineTrsTaxLayout.setVisibility(View.VISIBLE);
				onlineTax.setText(getResources().getString(R.string.dollar)
						+ taxAmount);
				isTaxAvailable = true;
			} else {
				onlineTrsTaxLayout.setVisibility(View.GONE);
				isTaxAvailable = false;
			}

			// Passes the same key, so the items are those of this order.
			populateChildItemData(cursor, key);

			String totalAmount;
			// Same split as the tax: 0.99 gives "0.99", and 2500 gives "2,500.00".
			if (dueAmount < 1) {
				totalAmount = df.format(dueAmount);
			} else {
				totalAmount = formatter.format(dueAmount);
			}

			onlineTransactionDueAmount.setText(getResources().getString(
					R.string.dollar)
					+ totalAmount);

		}
	}

	/**
	 * Clears previous rows first, so a second call does not duplicate them, then adds one striped
	 * row per item, colouring the tax and total rows after the last one.
	 */
	private void populateChildItemData(Cursor cursor, String[] key) {
		LinearLayout onlineChildItemLayout = (LinearLayout) findViewById(R.id.online_transaction_listItemLay);
		RelativeLayout onlineTrsTaxLayout = (RelativeLayout) findViewById(R.id.online_trs_taxLay);
		RelativeLayout onlineTotalAmountLayout = (RelativeLayout) findViewById(R.id.online_trs_amountDuelay);
		List<LineItem> lineItemsList = getItemList(cursor, key);
		onlineChildItemLayout.removeAllViews();
		int lineItemCount = 0;
		for (LineItem item : lineItemsList) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View childItemView = inflater
					.inflate(R.layout.invoice_items_lay, null);
			RelativeLayout online_trs_itemLay = (RelativeLayout) childItemView
					.findViewById(R.id.invoice_items_lay);
			TextView quantext = (TextView) childItemView
					.findViewById(R.id.invoice_item_quantity);
			TextView customtext = (TextView) childItemView
					.findViewById(R.id.invoice_item_text);
			TextView pricetext = (TextView) childItemView
					.findViewById(R.id.invoice_item_price);

			// With price 0, total "12" and quantity "2", the line shows 12. Parse errors are not
			// caught here.
			double price = Double.parseDouble(item.getPrice());
			Double quantity = Double.parseDouble(item.getQuantity());
			// Line total is quantity times price, for example 2 × 4.5 = 9.0.
			Double totalAmount = quantity * price;
			// fall back to the item total, which already covers the quantity, when no price is given
			
			if(price==0.00){
				totalAmount = Double.parseDouble(item.getTotal());
			}
			
			
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat formatter1 = new DecimalFormat("0.00");
			String formattedPrice = "";
			// The sign is tested on the text form of the total; for example -9.0 becomes 9,
			// formats as "9.00" and is shown as "-$9.00".
			String totalprice = String.valueOf(totalAmount);
			boolean isTotalAmountNegative = false;

			// negative amounts are shown with a leading minus sign
				if(totalprice.contains("-")){
					
					totalAmount = Math.abs(totalAmount);
					isTotalAmountNegative = true;
				}
				
				// Same formatting split as the order amounts, applied to the absolute value.
				if(totalAmount<1){
					formattedPrice = formatter1.format(totalAmount);
				}else{
					formattedPrice = formatter.format(totalAmount);
				}

			// Quantity is shown as stored, not as the parsed number.
			quantext.setText(item.getQuantity());
			// A null or empty name falls back to the fixed label.
			if (item.getItemName() != null && !item.getItemName().equals("")) {
				customtext.setText(item.getItemName());
			} else
				customtext.setText("Customer Transaction");
			if(isTotalAmountNegative){
			pricetext.setText("-$"+formattedPrice);
			}else{
				pricetext.setText("$"+formattedPrice);
			}
			// Rows alternate starting with the tinted colour at index 0, so indices 0, 2, 4 are
			// tinted and 1, 3 are white.
			if (lineItemCount % 2 == 0) {
				FlintLog.d("flintStaging", "inside lineitemList even");
				online_trs_itemLay.setBackgroundColor(getResources().getColor(
						R.color.reviewlist_alternaterow));
				isOdd = false;
			} else {
				FlintLog.d("flintStaging", "inside lineitemList odd");
				online_trs_itemLay.setBackgroundColor(getResources().getColor(
						R.color.white));
				isOdd = true;
			}

			// The tax and total rows continue the alternation after the last item; for example,
			// with three items the last index is 2, so tax is white and total tinted, or with no
			// tax the total is white. The colours are rewritten on every pass and the last item's
			// pass wins; with no items they keep their layout colours.
			if (isOdd) {
				FlintLog.d("flintStaging", "inside isOdd");
				if (isTaxAvailable) {
					FlintLog.d("flintStaging", "inside tax available");
					onlineTrsTaxLayout.setBackgroundColor(getResources()
							.getColor(R.color.reviewlist_alternaterow));
					onlineTotalAmountLayout.setBackgroundColor(getResources()
							.getColor(R.color.white));
				} else
					onlineTotalAmountLayout.setBackgroundColor(getResources()
							.getColor(R.color.reviewlist_alternaterow));
			} else {

				FlintLog.d("flintStaging", "inside isOdd else");
				if (isTaxAvailable) {
					FlintLog.d("flintStaging", "inside tax available");
					onlineTrsTaxLayout.setBackgroundColor(getResources()
							.getColor(R.color.white));
					onlineTotalAmountLayout.setBackgroundColor(getResources()
							.getColor(R.color.reviewlist_alternaterow));
				} else
					onlineTotalAmountLayout.setBackgroundColor(getResources()
							.getColor(R.color.white));
			}

			// Rows are appended in cursor order.
			onlineChildItemLayout.addView(childItemView);
			lineItemCount++;
		}

	}

	/**
	 * Reads name, price, quantity, tax and total from fixed column positions for each item row
	 * with the given key; no matching rows gives an empty list.
	 */
	private List<LineItem> getItemList(Cursor cursor, String[] key) {
		// The cursor passed in is only tested for null and is then replaced by the items query.
		if (cursor != null)
			cursor = getContentResolver().query(
					DBConstant.ONLINE_ORDERS_ITEMS_URI, null, " key =? ", key,
					null);
		int size = cursor.getCount();
		List<LineItem> lineItemsList = new ArrayList<LineItem>(size);
		if (cursor != null && size > 0) {
			cursor.moveToFirst();
			do {
				LineItem item = new LineItem();
				item.setItemName(cursor
						.getString(2));
				item.setQuantity(cursor
						.getString(4));
				item.setPrice(cursor
						.getString(3));

				item.setTaxAmount(cursor
						.getString(6));

				item.setTotal(cursor
						.getString(7));
				lineItemsList.add(item);
			} while (cursor.moveToNext());
		}
		return lineItemsList;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Overrides the default transition once the activity finishes.
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		// Resets the checked status for online orders when leaving this screen.
		DBAdapter.getInstance().setonlineOrdersCheckedStatus(this, false);
	}
}
