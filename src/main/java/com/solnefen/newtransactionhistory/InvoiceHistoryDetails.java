/*
 * Shows one invoice's details screen, built from the local content provider, and lets the user
 * void or resend the invoice. onFlintCreate takes the invoice key from the "position" extra and
 * calls getInvoiceDetails. That method reads the invoice row and fills the header views, then
 * calls populateChildItemData, which uses getItemList to load the line items and draw one row per
 * item. The key field is shared by loading and by both service calls. The tax and isOdd fields
 * carry results from the item loop back to the code that colors and shows the tax and amount due
 * rows. A successful void also writes the new status to the local table and switches the views
 * without reloading.
 */
package com.solnefen.newtransactionhistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.InvoiceItems;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity whose lifecycle entry point is onFlintCreate from FlintBaseActivity; every view lookup
 * here assumes the invoice_dtls layout is already set.
 */
public class InvoiceHistoryDetails extends FlintBaseActivity {
	private FlintApiService flintApiService;
	/**
	 * Set on each item row; after the loop it is true when the last row drawn was white (odd
	 * index). If there are no items it keeps its prior value, initially false.
	 */
	private boolean isOdd;
	/**
	 * Invoice key from the "position" extra; it is the selection argument for both queries and the
	 * parameter for the void and resend tasks. It stays null when the extra is absent.
	 */
	private String key;
	/**
	 * Written and read only inside populateChildItemData, just before coloring the tax and amount
	 * due rows.
	 */
	private boolean isTaxAvailable;
	/**
	 * Sum of all line items' tax, written by populateChildItemData and read back by
	 * getInvoiceDetails right after that call. Starting at 0 keeps the tax row hidden when there
	 * are no items.
	 */
	private double tax=0;
	/**
	 * Title suffix " #" plus the invoice number; it stays empty when no invoice row is found.
	 */
	private String INVOICE_DETAILS="";

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {

		// Must run before getInvoiceDetails, which looks up views from this layout.
		setContentView(R.layout.invoice_dtls);

		Bundle getBundle = getIntent().getExtras();
		// Without the extra no query runs and the screen keeps its layout defaults.
		if (getBundle != null && getBundle.containsKey("position")) {
			key = getBundle.getString("position");
			FlintLog.d("flintStaging", "trs_dtls_key ::" + key);
			getInvoiceDetails(new String[]{ key });

		}

		// Runs after loading so the title already carries the invoice number.
		getActionBar(true, true, INVOICE_DETAILS, 4, 4, 4, 0);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}

	/**
	 * getInvoiceDetails reads the invoice row matching the invoice "key" and
	 * fills the details screen: due or paid date, status, memo, email, amount,
	 * user role, customer name and tax.
	 * 
	 * @param key
	 */
	private void getInvoiceDetails(String[] key) {

		LinearLayout invoiceDueLayout = (LinearLayout)findViewById(R.id.invoice_due_lay);
		LinearLayout memoLay = (LinearLayout)findViewById(R.id.inv_custom_memoLay);
		RelativeLayout taxLay = (RelativeLayout)findViewById(R.id.inv_taxLay);
		LinearLayout inoivceBtnLayout = (LinearLayout)findViewById(R.id.inv_btnLay);
		LinearLayout userLay = (LinearLayout)findViewById(R.id.user_iconLay);
		
		ImageView alarmInvoiceImg = (ImageView)findViewById(R.id.alarm_image);
		ImageView invoiceStatusImg = (ImageView)findViewById(R.id.invoice_img_status);

		TextView invoiceDueText = (TextView)findViewById(R.id.invoice_due_text);
		TextView invoiceDueDateTxt = (TextView)findViewById(R.id.invoice_duedate);
		TextView memoText = (TextView)findViewById(R.id.inv_custom_memo_txt);
		TextView emailText = (TextView)findViewById(R.id.inv_email_txt);
		TextView dueAmount = (TextView)findViewById(R.id.inv_dueAmount);
		TextView taxTxt = (TextView)findViewById(R.id.inv_taxfee);
		TextView userRoleTxt1 = (TextView)findViewById(R.id.userRoletxt1);
		TextView userRoleTxt2 = (TextView)findViewById(R.id.userRoletxt2);
		TextView userName = (TextView)findViewById(R.id.user);

		// Binds key[0] to the "key" column; the selection needs a one-element array, which
		// onFlintCreate builds.
		Cursor cursor =getContentResolver().query(DBConstant.INVOICE_HISTORY_URI, null, " key =? ", key, null);
		int size = cursor.getCount();
		String invoiceNumber = null;
		String invoiceStatus= null;
		String invoiceDueDate= null;
		String memo= null;
		String email =null;
		String name =null;
		String firstName =null;
		String lastName =null;
		String paidDate =null;
		double invoiceAmount = 0.0;

		// Each matching row overwrites the locals, so if several rows share the key the last one
		// wins. Columns are read by position: 1 amount, 4 name, 5 email, 6 memo, 9 due date, 10
		// status, 11 number, 15 paid date, 16 and 17 first and last name.
		if (cursor != null && size > 0) {
			cursor.moveToFirst();
			do {
				invoiceNumber = cursor.getString(11);
				invoiceStatus = cursor.getString(10);
				invoiceDueDate = cursor.getString(9);
				memo = cursor.getString(6);
				email = cursor.getString(5);
				// The amount is stored as text; a value that is not numeric throws
				// NumberFormatException here.
				invoiceAmount = Double.parseDouble(cursor.getString(1));
				name = cursor.getString(4);
				firstName = cursor.getString(16);
				lastName = cursor.getString(17);
				paidDate = cursor.getString(15);

			} while (cursor.moveToNext());

			
		}
		
		FlintLog.d("flintStaging", "paid date :: "+paidDate);

		if (invoiceNumber!=null) {
			INVOICE_DETAILS=" #"+invoiceNumber;
		}

		// dt reads the stored timestamp with no zone designator; date renders it as a short month,
		// day and year.
		DateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
		SimpleDateFormat date = new SimpleDateFormat("MMM dd, yyyy");
		DecimalFormat formatter = new DecimalFormat("#,###.00");
		DecimalFormat df = new DecimalFormat("0.00");
		String formattedDate = null;
		// A parse failure is only printed, leaving formattedDate unset.
		try {
			if (invoiceDueDate != null) {
				Date dte = dt.parse(invoiceDueDate);
				formattedDate = date.format(dte);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			
		}
		invoiceDueDateTxt.setText(" "+formattedDate);
		
		// Today is formatted to yyyy-MM-dd and parsed back, giving midnight, so the overdue test
		// works at day precision. parse(String) stops once the pattern is matched, so the time
		// part of the due date is ignored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dat = new Date();
		String currentDate =dateFormat.format(dat);
		Date current =null;
		Date duedate =null;

		try {
			current=dateFormat.parse(currentDate);
			if (invoiceDueDate != null) {
				duedate=dateFormat.parse(invoiceDueDate);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
			sdf.format(current);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only Overdue and Sent invoices show the due row. The alarm turns to the overdue color
		// only when today is strictly after the due date; on the due date itself it keeps the
		// normal color.
		if((invoiceStatus != null && invoiceStatus.equals("Overdue")) || (invoiceStatus != null && invoiceStatus.equals("Sent"))){
			
			if(duedate != null && current.after(duedate)){
			 
			invoiceDueLayout.setVisibility(View.VISIBLE);
			alarmInvoiceImg.setBackgroundResource(R.drawable.invoice_alarm_active);
			invoiceDueText.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
			invoiceDueDateTxt.setTextColor(getResources().getColor(R.color.invoice_overdue_color));
			
			}else{
				invoiceDueLayout.setVisibility(View.VISIBLE);
				alarmInvoiceImg.setBackgroundResource(R.drawable.invoice_alarm);
				invoiceDueText.setTextColor(getResources().getColor(R.color.invoice_text_color));
				invoiceDueDateTxt.setTextColor(getResources().getColor(R.color.invoice_text_color));
			}

		}else{
			invoiceDueLayout.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the button row's space in the layout while hiding it
		// for closed invoices.
		if (invoiceStatus != null && invoiceStatus.equals("Void")) {
			inoivceBtnLayout.setVisibility(View.INVISIBLE);
			invoiceStatusImg.setImageResource(R.drawable.void_inv);
			invoiceStatusImg.setVisibility(View.VISIBLE);
		} else if (invoiceStatus != null && invoiceStatus.equals("Paid")) {
			inoivceBtnLayout.setVisibility(View.INVISIBLE);
			invoiceStatusImg.setImageResource(R.drawable.paid);
			invoiceStatusImg.setVisibility(View.VISIBLE);
			invoiceDueLayout.setVisibility(View.VISIBLE);
			alarmInvoiceImg.setImageResource(R.drawable.time_copy);
			invoiceDueText.setText("Paid on ");
			String formattedPaidDates = null;
			
			
			 try {
				
				// The paid timestamp is read in the device's default time zone before it is
				// reformatted.
				dt.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
				
				Date dte = dt.parse(paidDate);
				formattedPaidDates = date.format(dte);
				FlintLog.d("flintStaging5", "formattedPaidDates :: "+formattedPaidDates);
		
				
			} catch (ParseException e) {
				e.printStackTrace();
				
			}
			
			invoiceDueDateTxt.setText(formattedPaidDates);
			

		}else {
			inoivceBtnLayout.setVisibility(View.VISIBLE);
			invoiceStatusImg.setVisibility(View.GONE);
		} 

		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());

		String memoTxt = memo;
		memoText.setText(memoTxt);
		emailText.setText(email);
		FlintLog.d("flintStaging4", "memo text :: "+memoTxt);
		FlintLog.d("flintStaging4", "memo txt :: "+fm.getMemoText());

		// The memo row shows only when the memo is non-blank and differs from the memo text stored
		// in preferences. A memo equal to that stored default stays hidden.
		if ((memoTxt != null) && !memoTxt.trim().equals("")) {
			if (!memoTxt.equals(fm.getMemoText())) {
				memoLay.setVisibility(View.VISIBLE);
			}else {
				memoLay.setVisibility(View.GONE);
			}

		} else {
			memoLay.setVisibility(View.GONE);
		}

		// Amounts under 1 use "0.00" so 0.5 shows as "$0.50"; "#,###.00" would give "$.50". From 1
		// up, 1234.5 shows as "$1,234.50".
		if(invoiceAmount < 1) {

			dueAmount.setText(getResources().getString(R.string.dollar) + df.format(invoiceAmount));

		}else {
			
			dueAmount.setText(getResources().getString(R.string.dollar) + formatter.format(invoiceAmount));
		}
		// Only AdminUser shows the role labels with "first last". StaffUser and any other role
		// hide them but keep their space.
		if (fm.getUserRole().equals("StaffUser")) {
			userRoleTxt1.setVisibility(View.INVISIBLE);
			userRoleTxt2.setVisibility(View.INVISIBLE);
			
		}else if (fm.getUserRole().equals("AdminUser")) {
			
			userRoleTxt1.setVisibility(View.VISIBLE);
			userRoleTxt2.setVisibility(View.VISIBLE);
			userRoleTxt2.setText(" "+firstName+" "+lastName);
			
		}else {
			
			userRoleTxt1.setVisibility(View.INVISIBLE);
			userRoleTxt2.setVisibility(View.INVISIBLE);
		}

		FlintLog.d("flintStaging", "name :: "+name);

		// The customer row is dropped entirely when the name is null or empty.
		if ((name != null) && !name.equals("")) {
			userLay.setVisibility(View.VISIBLE);
			userName.setText(name);

		} else {
			userLay.setVisibility(View.GONE);
		}

		// Must come before the tax display below, because it sets the tax field. The invoice
		// cursor is passed only as a non-null signal; getItemList runs its own query.
		populateChildItemData(cursor,key);

		String taxAmount;

		// Same rule as the amount: a tax of 0.3 shows as "0.30", and 2500 shows as "2,500.00".
		if(tax < 1) {

			taxAmount=df.format(tax);

		}else {
			taxAmount=formatter.format(tax);
		}
		FlintLog.d("flintStaging", "tax ="+tax);
		FlintLog.d("flintStaging", "taxAmount ="+taxAmount);

		if(tax >0){
			taxLay.setVisibility(View.VISIBLE);
			taxTxt.setText(getResources().getString(R.string.dollar) + taxAmount);
		}else {
			taxLay.setVisibility(View.GONE);
		}
		// The invoice cursor is still open here, because getItemList replaced only its own
		// parameter and closed the item cursor it opened.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	/**
	 * Gets the invoice line items from the DB and adds one invoice_items_lay
	 * row per item to the item list, alternating the row background (grey for
	 * even index, white for odd). Amounts below 1 are formatted as 0.xx, others
	 * with a thousand separator; negative totals are shown with a leading "-".
	 * Sums the items' tax into the tax field and colors the tax and amount due
	 * rows to continue the alternation.
	 * 
	 * @param cursor
	 * @param key 
	 */
	private void populateChildItemData(Cursor cursor, String[] key) {

		// The list container is cleared before rows are added, so calling this again does not
		// duplicate rows.
		LinearLayout childItemLay = (LinearLayout) findViewById(R.id.invoice_listItemLay);
		RelativeLayout invoiceTaxLay = (RelativeLayout) findViewById(R.id.inv_taxLay);
		RelativeLayout amountDueLay = (RelativeLayout) findViewById(R.id.inv_amountDuelay);

		List<InvoiceItems> invoiceList = getItemList(cursor,key);
		childItemLay.removeAllViews();
		List<Double> taxAmountList = new ArrayList<Double>();
		int lineItemCount = 0;

		for (InvoiceItems item : invoiceList) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View invoiceItemLay = inflater.inflate(R.layout.invoice_items_lay, null);
			RelativeLayout inv_history_item_lay = (RelativeLayout) invoiceItemLay
					.findViewById(R.id.invoice_items_lay);

			TextView quantext = (TextView) invoiceItemLay.findViewById(R.id.invoice_item_quantity);
			TextView customtext = (TextView) invoiceItemLay.findViewById(R.id.invoice_item_text);
			TextView pricetext = (TextView) invoiceItemLay.findViewById(R.id.invoice_item_price);

			// Price and quantity are stored as text and multiplied. For example, price "2.5" and
			// quantity "3" give 7.5, shown as "$7.50".
			Double price=Double.parseDouble(item.getPrice());
			Double quantity=Double.parseDouble(item.getQuantity());
			Double totalAmount= price*quantity;

			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat df = new DecimalFormat("0.00");
			boolean isTotalValueNegative = false;

			// A negative total is detected from its text form and stored as its absolute value, so
			// that -7.5 is formatted as "7.50" and then shown as "-$7.50".
			if(String.valueOf(totalAmount).contains("-")) {
				totalAmount=Math.abs(totalAmount);
				isTotalValueNegative=true;
			}
			String formattedPrice;
			if(totalAmount < 1) {

				formattedPrice=df.format(totalAmount);

			}else {
				formattedPrice=formatter.format(totalAmount);
			}

			FlintLog.d("flintStaging", "formattedPrice="+formattedPrice);

			//tax amount
			double taxAmount = Double.parseDouble(item.getTaxAmount());
			// The list grows by one each pass and is summed again, so after the loop tax equals
			// the total of all items. Taxes of 0.5 and 1.25 give 1.75.
			taxAmountList.add(taxAmount);

			double Tax=0;
			for(int i=0;i<taxAmountList.size();i++) {

				Tax=Tax+taxAmountList.get(i);

			}
			tax=Tax;

			// Index 0 is grey, index 1 white, and so on alternating.
			if (lineItemCount % 2 == 0) {
				inv_history_item_lay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				isOdd = false;
			} else {
				inv_history_item_lay.setBackgroundColor(getResources().getColor(R.color.white));
				isOdd = true;
			}

			quantext.setText(item.getQuantity());
			customtext.setText(item.getItemName());
			if(isTotalValueNegative) {
				pricetext.setText("-$"+formattedPrice);
			}else {
				pricetext.setText("$"+formattedPrice);
			}
			childItemLay.addView(invoiceItemLay);
			lineItemCount++;

		}
		// After the last row, the next visible row takes the opposite color. With two items the
		// last row is white, so the tax row is grey and amount due white; without tax, amount due
		// is grey.
		if (isOdd) {

			if (tax > 0) {
				isTaxAvailable=true;
			}else {
				isTaxAvailable=false;
			}

			if(isTaxAvailable) {
				invoiceTaxLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
				amountDueLay.setBackgroundColor(getResources().getColor(R.color.white));

			}else {

				amountDueLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));
			}

		}else {

			if (tax > 0) {
				isTaxAvailable=true;
			}else {
				isTaxAvailable=false;
			}
			if(isTaxAvailable) {

				invoiceTaxLay.setBackgroundColor(getResources().getColor(R.color.white));
				amountDueLay.setBackgroundColor(getResources().getColor(R.color.reviewlist_alternaterow));

			}else {
				amountDueLay.setBackgroundColor(getResources().getColor(R.color.white));
			}

		}
		// Called after all rows are added so the scroll reaches the true bottom.
		scrollListToBottom();
	}

	/**
	 * Opens a fresh query on the item table for key[0] whenever the passed cursor is non-null.
	 * Columns are read by position: 2 name, 3 price, 4 quantity, 6 tax, all kept as strings. It
	 * closes the cursor it opened before returning.
	 */
	public List<InvoiceItems> getItemList(Cursor cursor, String[] key) {

		if(cursor!=null){

			cursor = getContentResolver().query(DBConstant.INVOICE_HISTORY_ITEM_URI, null,
					"key" + " = ?", key, null);
		}

		int size = cursor.getCount();
		// Pre-sized to the row count; an empty result returns an empty list, so no rows are drawn.
		List<InvoiceItems> invioceItemsList = new ArrayList<InvoiceItems>(size);
		if (cursor != null && size > 0) {
			cursor.moveToFirst();
			do {
				InvoiceItems item = new InvoiceItems();
				item.setItemName(cursor.getString(2));
				item.setQuantity(cursor.getString(4));
				item.setPrice(cursor.getString(3));
				item.setTaxAmount(cursor.getString(6));			
				invioceItemsList.add(item);
			} while (cursor.moveToNext());

		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return invioceItemsList;
	} 

	//On click of void_invoice Button
	public void voidInvoiceClick(View v){

		showVoidInvoiceDialog();
	}

	public void resendInvoiceClick(View v){

		// The check uses the clicked view's context. Offline, no task is created and the failure
		// dialog opens instead.
		if(Util.isNetworkAvailable(v.getContext())){

			flintApiService = resendInvoiceService();
			flintApiService.execute(key);
		}else{
			showreSendReceiptFailDialog("Resend Invoice Failed","There was a problem resending this invoice.\nThe Internet connection appears to be offline.",1, 1,"Ok" );
		}

	}
	//Dialog to receive confirmation of void
	private void showVoidInvoiceDialog() {

		final CustomAlertDialog dialog =new CustomAlertDialog(this,0,android.R.style.Theme_Dialog);
		dialog.setMessage("This will permanently void the invoice. Are you sure?");
		dialog.setCommonTextColor();
		// The positive slot carries the cancel label and only closes the dialog; the negative slot
		// carries the ok label and performs the void.
		dialog.setPositiveButton(getResources().getString(R.string.cancel_text), new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(getResources().getString(R.string.ok_text), new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog closes before the network check, so either the task's progress dialog
				// or the failure dialog follows.
				dialog.dismiss();

				if(Util.isNetworkAvailable(getApplicationContext())){

					flintApiService = voidInvoiceService();
					flintApiService.execute(key);
				}else{
					showreSendReceiptFailDialog("Void Invoice Failed","There was a problem voiding this invoice.\nThe Internet connection appears to be offline.",1, 1,"Ok" );
				}


			}
		});
		dialog.show();
	}
	/**
	 * The task is built with the application context, while the progress dialog is shown on this
	 * activity. The listener dismisses the progress dialog on completion.
	 */
	private FlintApiService resendInvoiceService(){

		FlintApiService flintAPIService = new FlintApiService(
				getApplicationContext(), 30,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;
					@Override
					public void onTaskBegin(int source) {

						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(InvoiceHistoryDetails.this, "","Resending invoice...");
					}
					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// On success it logs an event and shows a toast. On failure only a
						// Response result is logged as an error; any other failure shows nothing.
						if(isSuccess){
							AndroidMixpanel.getInstance().triggerEventInvoiceResend(); //Mixpanel
							Toast.makeText(getApplicationContext(), "Invoice Has Been Sent",Toast.LENGTH_LONG).show();
						} else if (result != null && (result instanceof Response)) {

							Response response = (Response) result;
							AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage, getResources().getString(R.string.mixpanel_invoicedetails_screen));//Mixpanel
						} 

					}
				});
		return flintAPIService;

	}

	/**
	 * A single-button dialog; pressing the button opens the network alert and closes this dialog.
	 * The visibility arguments are passed straight to the dialog.
	 */
	public void showreSendReceiptFailDialog(String title,String message ,int titleVisibility, int messageVisibility, String buttonText){

		final CustomAlertDialog dialog =new CustomAlertDialog(this,0,android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisibility);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);

		dialog.setPositiveButton(buttonText, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNetworkAlert();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*Alert dialog when Network is not Available
	 */
	public void showNetworkAlert(){
		final CustomAlertDialog dialog =new CustomAlertDialog(this,0,android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(getResources().getString(R.string.ok_text), new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	//service call for void invoice
	private FlintApiService voidInvoiceService(){

		// Same pattern as resendInvoiceService, with a void progress message.
		FlintApiService flintApiService = new FlintApiService(
				getApplicationContext(), 31,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(InvoiceHistoryDetails.this, "","Voiding invoice...");
					}
					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if(isSuccess){
							AndroidMixpanel.getInstance().triggerEventInvoiceVoided(); //Mixpanel
							Toast.makeText(getApplicationContext(), "Invoice Has Been Voided",Toast.LENGTH_LONG).show();

							// The screen is changed even when the local update throws IOException,
							// since the exception is only printed.
							InvoiceTransaction invoicetransaction = new InvoiceTransaction();
							// This writes status "Void" for this key to the local invoice table. The
							// screen is then switched to the void look in place: buttons hidden,
							// void stamp shown, due row gone.
							invoicetransaction.setStatus("Void");
							invoicetransaction.setKey(key);
							DBAdapter dbAdapter = DBAdapter.getInstance();				
							try {
								dbAdapter.updateInvoiceStatus(getApplicationContext(), invoicetransaction);

							} catch (IOException e) {
								e.printStackTrace();
							}

							LinearLayout btnLay = (LinearLayout) findViewById(R.id.inv_btnLay);
							btnLay.setVisibility(View.INVISIBLE);

							ImageView invoiceStatusImg = (ImageView)findViewById(R.id.invoice_img_status);
							invoiceStatusImg.setImageResource(R.drawable.void_inv);
							invoiceStatusImg.setVisibility(View.VISIBLE);
							
							LinearLayout invoiceDueLay = (LinearLayout) findViewById(R.id.invoice_due_lay);
							invoiceDueLay.setVisibility(View.GONE);

						} else if (result != null && (result instanceof Response)) {

							Response response = (Response) result;
							AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage, getResources().getString(R.string.mixpanel_invoicedetails_screen));//Mixpanel
						} 
					}
				});
		return flintApiService;
	}
	/**
	 * Scrolls the item list to the bottom after an 800 millisecond delay,
	 * posted through a Handler on the current thread.
	 */
	private void scrollListToBottom() {

		// The Handler is created on the calling thread. This code runs during activity creation,
		// so the delayed runnable runs on the main thread, where the view may be touched.
		final ScrollView scroll = (ScrollView) findViewById(R.id.invoice_listItemView);
		scroll.setSmoothScrollingEnabled(true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);

			}
		}, 800);
	}

}
