/*
 * Collects the details of one invoice and hands them to the review screen as an InvoiceEntry. The
 * form is filled from typed fields, from partner details or saved contacts, and from the results
 * of the client, recipient and item screens launched through startActivityForResult; a background
 * service call fetches the invoice number. The due date comes from a spinner whose first row
 * always shows the chosen date, and from a date picker for custom dates. The activity and its
 * static DatePickerFragment share that choice through static fields (date_for_invoice, list,
 * spinner, dataAdapter). Every watched text change calls validate, which rebuilds the entry and
 * turns the Next button on or off.
 */
package com.solnefen.payment.invoice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnefen.client.AddClient;
import com.solnefen.client.ClientDB;
import com.solnefen.client.Constants;
import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.modal.client.response.Client;
import com.solnefen.partenerLaunch.PartnerDetails;
import com.solnefen.payment.InvoiceItem;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomEditTextFontLight;
import com.solnefen.util.CustomEdittextFontNormal;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Invoice extends FlintBaseActivity implements AdapterView.OnItemSelectedListener{
	/**
	 * Due date that setInvoiceEntry writes into the entry. It is static so the static
	 * DatePickerFragment can set it; addDefaultDate and onDateSet both write it.
	 */
	public static Date date_for_invoice;
	AutoCompleteTextView invoice_customer_mailID;
	CustomEditTextFontLight invoice_customer_name;
	Button invoice_next_btn;
	public static final int ADD_CLIENT_CODE = 700;
	public static final int ADD_RECIPIENT_CODE = 701;
	public static final int ADD_NEWAMOUNT_CODE = 702;
	private CustomTextViewFontNormal clientName, selectedItems, nosOfRecipientsTextView;
	CustomEdittextFontNormal notes, terms, poNumber;
	/**
	 * noOfItems is the total item quantity shown in the items label; numberOfRecipients comes back
	 * from the recipients screen.
	 */
	private int numberOfRecipients, noOfItems;
	private String recipients;
	private FlintApiService flintApiService;
	static Spinner spinner;
	private String dateField;
	/**
	 * Client key from the AddClient result, sent back to AddClient as a string extra.
	 */
	private int id;
	CustomEditTextFontLight invoice_phone_no;
	InvoiceEntry invoiceBasicData;
	DialogFragment newFragment = null;
	String formatedDate;

	/**
	 * paymentDue holds the label of the last due-date option picked ("Today", "2 weeks", "1 Month"
	 * or "Other") and is sent to analytics when Next is tapped.
	 */
	private String totalAmount, taxAmount, selectedClientName, selectedClientEmail,
	paymentDue;
	
	/**
	 * Spinner rows: index 0 is the formatted due date now in force, and indexes 1 to 4 are the
	 * fixed options. Handlers replace index 0 and select it again.
	 */
	static ArrayList<String> list;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {

		getActionBar(true, true, " "+getResources().getString(R.string.settings_invoice), 4, 4, 4,0);
		setContentView(R.layout.invoice_main);
		clientName = (CustomTextViewFontNormal) findViewById(R.id.client_name);
		terms = (CustomEdittextFontNormal) findViewById(R.id.terms);
		notes = (CustomEdittextFontNormal) findViewById(R.id.notes);
		poNumber = (CustomEdittextFontNormal) findViewById(R.id.po_number);
		selectedItems = (CustomTextViewFontNormal) findViewById(R.id.selected_items);
		// The client, items and recipients labels all run validate when their text changes, so
		// results from other screens re-check the Next button.
		clientName.addTextChangedListener(nameTextWatcher);
		selectedItems.addTextChangedListener(nameTextWatcher);
		nosOfRecipientsTextView = (CustomTextViewFontNormal) findViewById(R.id.no_of_recipients);
		nosOfRecipientsTextView.addTextChangedListener(nameTextWatcher);
		spinner = (Spinner) findViewById(R.id.payment_dues_spinner);
		list = new ArrayList<String>();
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.mixpanel_invoicedetails_screen));
		// The first row starts as the date 30 days ahead. As a side effect, addDefaultDate also
		// sets paymentDue and date_for_invoice.
		list.add( addDefaultDate("1 Month"));
		list.add("Today");
		list.add("2 weeks");
		list.add("1 Month");
		list.add("Other");
		Bundle bundle = getIntent().getExtras();
		
		// Starts fetching the invoice number before the views are bound; the callback looks up the
		// number view only when the call completes.
		flintApiService = getFlintInvoiceNumber();
		flintApiService.execute();
		
		if (bundle != null) {
			if (bundle.containsKey("TotalAmount"))
				totalAmount = bundle.getString("TotalAmount");
			
			if (bundle.containsKey("ForamttedAmount")) {
				formattedTotalAmount = bundle.getString("ForamttedAmount");
			}
		}
		
		// This plain adapter is replaced straight away by InvoiceSpinnerAdapter. The static
		// dataAdapter ends up holding the custom adapter, and that is the one the selection
		// handlers notify.
		dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, 
			     list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		dataAdapter = new InvoiceSpinnerAdapter(this, R.layout.invoice_spinner_item, list);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(this);

		invoice_customer_name = (CustomEditTextFontLight) findViewById(R.id.invoice_clientname);
		invoice_customer_name.addTextChangedListener(nameTextWatcher);
		invoice_customer_mailID = (AutoCompleteTextView) findViewById(R.id.invoice_email);
		invoice_customer_mailID.addTextChangedListener(mailIdTextWatcher);
		invoice_next_btn = (Button) findViewById(R.id.next_btn);
		invoice_next_btn.setOnClickListener(onNxtBtnClick);
		invoice_phone_no = (CustomEditTextFontLight) findViewById(R.id.invoice_phoneno);
		// Next starts disabled. Only validate and the mail watcher enable it.
		invoice_next_btn.setEnabled(false);
		
		// Prefill customer details for the partner app; otherwise offer mail suggestions
		if(new FlintPreferenceManager(this).getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))){
			DBAdapter dbAdapter = DBAdapter.getInstance();
			PartnerDetails partnerDetails = dbAdapter.getPartnerDetails(this);
			if(partnerDetails!=null){
				if(partnerDetails.getEmailId()!=null){
					invoice_customer_mailID.setText(partnerDetails.getEmailId());
				}
				if(partnerDetails.getCustomerName()!=null){
					invoice_customer_name.setText(partnerDetails.getCustomerName());
				}
				if(partnerDetails.getMobileNumber()!=null){
					FlintLog.d("tester2", "phone number :: "+partnerDetails.getMobileNumber());
					// Only a 10-digit partner number is prefilled. Other lengths leave the phone
					// field empty.
					if(partnerDetails.getMobileNumber().length() == 10){
						String phoneNumber = Util.formatPhoneNumber(partnerDetails.getMobileNumber());
						FlintLog.d("tester2", "formatted phone number :: "+phoneNumber);
						// Removes any filters the view already has, so the formatted number is set
						// unchanged. The formatting filter is installed only later, so it never
						// reprocesses this prefilled text.
						invoice_phone_no.setFilters(new InputFilter[] {});
						invoice_phone_no.setText(partnerDetails.getMobileNumber()!=null?phoneNumber:"");
					}
				}
			}
			
		}else{
			// The partner branch instead fills the email, name and phone fields directly. Here the
			// email field suggests saved contacts after one typed character; if loading them
			// fails, the list stays empty.
			AutoCompleteTextView invoice_customer_mailID = (AutoCompleteTextView)findViewById(R.id.invoice_email);
			invoice_customer_mailID.setThreshold(1);
			List<String> consumerContact = new ArrayList<String>();
			DBAdapter dba = DBAdapter.getInstance();
			try {
				consumerContact = dba.getAllConsumerContacts(getApplicationContext());
			} catch (Exception e) { 
				e.printStackTrace();
			}
	
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_drop_down, R.id.autoCompleteItem, consumerContact);
			invoice_customer_mailID.setAdapter(adapter);
		}
		
		// Formats digits as a US phone number: (XXX) XXX-XXXX
		InputFilter filter = new InputFilter() {
		     public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		    	 
		    	 // Only the first character of the inserted text is checked for a digit. Returning
		    	 // "" drops the insertion and returning null keeps it as typed.
		    	 if(source.length() > 0){
			    	 if(!Character.isDigit(source.charAt(0))){
			    		 return ""; 
			    	 }
			    	 
			    	 // 14 characters is the full "(XXX) XXX-XXXX" form, so nothing more is
			    	 // accepted. Typing ten digits one by one: position 0 gives "(5", position 3
			    	 // appends "5) " to reach "(555) ", positions 6 to 8 are kept as typed, and
			    	 // position 9 gives "-4". The tenth digit brings the length to 14.
			    	 if(invoice_phone_no.getText().toString().length()==14){
		    			 return "";
		    		 }else{
		    			 FlintLog.d("flintStaging", "dstart=="+dstart);
		    			 FlintLog.d("flintStaging", "number =="+invoice_phone_no.getText().toString());
		    			 if(dstart==3){
		    				 return source +")"+ " "; 
		    			 }else if(dstart==0){
		    				 return "("+source; 
		    			 }else if(dstart==4 && !invoice_phone_no.getText().toString().contains(")")){
		    				 return ")"+ " " + source;
		    			 }else if(dstart==5||dstart==9){
		    				 return "-" + source;
		    			 }else if(dstart>=14){
		    				 return "";
		    			 }
		    		 }
		    	 }
		    	
		        return null;
		     }
		};
		
		
		invoice_phone_no.setFilters(new InputFilter[] {filter});
		// Hides the keyboard on any touch. Returning false leaves the event to the spinner so it
		// still opens.
		spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		if (!FlintApplication.isStagingBuild()) {
			// Restricting screenshot
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	private String formattedTotalAmount;

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is shared through FlintApplication. This screen closes itself and clears the
		// flag so the next screen that checks it is not closed too.
		if(FlintApplication.gotoDashboard) {
			finish();
			FlintApplication.gotoDashboard = false;
		}
		// Dismisses a date picker left over from an earlier "Other" choice when the screen comes
		// back into view.
		if (newFragment != null) {
			newFragment.dismiss();
		}
	}

	private View.OnClickListener onNxtBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rebuilds invoiceBasicData from the current fields. The returned flag is false only
			// when no total amount has been set.
			boolean valid = setInvoiceEntry();
			if (valid) {
				Bundle bundle = new Bundle();
				AndroidMixpanel.getInstance().setPreviousScreenName(
						getResources().getString(
								R.string.mixpanel_invoicedetails_screen));
				bundle.putString("payment_type", "invoice");
				bundle.putSerializable("invoiceBasicData", invoiceBasicData);
				FlintLog.d("PaymentDue", paymentDue);
				AndroidMixpanel.getInstance().triggerEventInvoiceEntered(paymentDue);
				FlintPreferenceManager fm = new FlintPreferenceManager(Invoice.this);
				// Checks for null before comparing, unlike the partner check in onFlintCreate.
				if(fm.getPartnerName() != null &&
				        fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))){
				    // If the user is coming from the 3rd party app then update that name in mix-panel
				    AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
				}
				NavigationManager nm = new NavigationManager(Invoice.this);
				// The review screen receives the payment type "invoice" and the serialized
				// InvoiceEntry.
				nm.forwardNavigation(bundle, NavigationManager.Navigation.REVIEW_RECEIPT_INVOICE, false);
			}
		}
	};

	private TextWatcher nameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every keystroke, so each change rebuilds the invoice entry and re-checks
			// the Next button.
			validate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher mailIdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		    try{
    			// Reads the client name and email chosen on the AddClient screen, not the text
    			// typed into the email field. Before a client is picked these are null, the length
    			// call throws, and the empty catch leaves the button as it was.
    			String clientName = selectedClientName;
    			String mailID = selectedClientEmail;
    			if (clientName.length() > 0 && clientName.trim().length() > 0 && mailID.length() > 0 && Util.isEmailValid(mailID)) {
    				invoice_next_btn.setEnabled(true);
    			} else {
    				invoice_next_btn.setEnabled(false);
    			}
    			if(mailID!=null && Util.isEmailValid(mailID) && !Util.isEmailValid(mailID)){
    				if(new FlintPreferenceManager(Invoice.this).getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))){
    					AutoCompleteTextView invoice_customer_mailID = (AutoCompleteTextView)findViewById(R.id.invoice_email);
    					invoice_customer_mailID.setThreshold(1);
    					List<String> consumerContact = new ArrayList<String>();
    					DBAdapter dba = DBAdapter.getInstance();
    					try {
    						consumerContact = dba.getAllConsumerContacts(getApplicationContext());
    					} catch (Exception e) { 
    						e.printStackTrace();
    					}
    					ArrayAdapter<String> adapter = new ArrayAdapter<String>(Invoice.this, R.layout.custom_drop_down, R.id.autoCompleteItem, consumerContact);
    					invoice_customer_mailID.setAdapter(adapter);
    				}
    			}
		    }catch(Exception e){
		        
		    }
		}
	};

	/**
	 * Builds a new InvoiceEntry every time it runs, so no value from an earlier call carries over.
	 * Typed name, email and phone are set first; if Constants.currentClient has an id above 0, its
	 * name, phone, email and addresses replace them. Notes, terms and PO number are set only when
	 * they are not empty.
	 */
	private boolean setInvoiceEntry() {

		boolean validEntries = true;
		invoiceBasicData = new InvoiceEntry();
		
		if(!TextUtils.isEmpty(invoice_customer_name.getText().toString()))
			invoiceBasicData.setClientName(invoice_customer_name.getText().toString());

		if(!TextUtils.isEmpty(invoice_customer_mailID.getText().toString()))
			invoiceBasicData.setEmail(invoice_customer_mailID.getText().toString());

		String invoice_phoneNo = invoice_phone_no.getText().toString();
		if (invoice_phoneNo.length() > 0) {
			// Strips the separators the phone filter added, so "(555) 123-4567" is stored as
			// digits only.
			String unformattedValue = PhoneNumberUtils
					.stripSeparators(invoice_phoneNo);
			invoiceBasicData.setPhoneNumber(unformattedValue);
		}
		Client client = null;
		try {
			if (Constants.currentClient.getId() > 0)
				client = Constants.currentClient;
			if (client != null) {
				
				invoiceBasicData.setBillingState(client.getBillingState());
				invoiceBasicData.setBillingCity(client.getBillingCity());
				invoiceBasicData.setShippingState(client.getShippingState());
				invoiceBasicData.setShippingCity(client.getShippingCity());
				invoiceBasicData.setClientName(client.getName());
				invoiceBasicData.setPhoneNumber(client.getPhone());
				invoiceBasicData.setEmail(client.getEmail());
				invoiceBasicData.setBillingAddress(client.getBillingAddress());
				invoiceBasicData.setBillingZip(client.getBillingPostalCode());
				invoiceBasicData
						.setShippingAddress(client.getShippingAddress());
				invoiceBasicData
						.setShippingZip(client.getShippingPostalCode());
				invoiceBasicData.setClientKey(client.getKey());
			}
			if (!TextUtils.isEmpty(notes.getText().toString()))
				invoiceBasicData.setNotes(notes.getText().toString());

			if (!TextUtils.isEmpty(totalAmount))
				invoiceBasicData.setPaymentDue(totalAmount);
			else
				validEntries = false;

			if(!TextUtils.isEmpty(terms.getText().toString()))
				invoiceBasicData.setTerms(terms.getText().toString());

			if (!TextUtils.isEmpty(poNumber.getText().toString()))
				invoiceBasicData.setPoNumber(poNumber.getText().toString());
			invoiceBasicData.setCcRecipients(recipients);

		} catch (Exception e) {
			FlintLog.d("Flint", e.getMessage());
		}
		// The due date is stored as day, full month name and year, unlike the "MMM dd,yyyy" text
		// shown in the spinner.
		if(date_for_invoice!=null){
			SimpleDateFormat ft = 
			         new SimpleDateFormat ("dd MMMM yyyy");
			 String formattedDate = ft.format(date_for_invoice);
			 invoiceBasicData.setDueDate(formattedDate);
		}
		
		return validEntries;
	}

	/**
	 * Clearing the static current client stops the next invoice screen from picking up this
	 * client's details.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		hideKeyboard();
		Constants.currentClient = null;
		finish();
		NavigationManager nm = new NavigationManager(this);
		nm.backwardNavigation(null, NavigationManager.Navigation.DASHBOARD,
				true);
	}
	
	/**
	 * Returns the due date for a range label as "MMM dd,yyyy" and also sets paymentDue,
	 * formatedDate and date_for_invoice. "Today" adds nothing, "2 weeks" adds 14 days and "1
	 * month" (any case) adds 30 days. Any other label leaves the date at today and paymentDue
	 * unchanged.
	 */
	private String addDefaultDate(String range)
	{
		Calendar c = Calendar.getInstance();

		if("Today".equalsIgnoreCase(range))
		{
			paymentDue = range;
		}
		else if("2 weeks".equalsIgnoreCase(range))
		{
			c.add(Calendar.DATE, 14);
			paymentDue = range;
		} 
		else if("1 month".equalsIgnoreCase(range)) {
			paymentDue = range;
			c.add(Calendar.DATE, 30);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
		formatedDate = sdf.format(c.getTime());
		date_for_invoice = c.getTime();
		return formatedDate;
	}
	
	private String formatDateForInvoice(Date selectedDate) {

		// Formats the date in the default time zone, with 'T' and 'Z' written as literal
		// characters.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String formattedDate = ft.format(selectedDate);
		return formattedDate;
	}
	

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Selecting row 0 afterwards passes its date text back here. That text matches no branch,
		// so the reselection below does not loop.
		String item = parent.getItemAtPosition(position).toString();
		FlintLog.d("paymentDueItem", item);
		if ("Other".equalsIgnoreCase(item)) {
			// For "Other" the first row is left as it is. It changes only in onDateSet once a date
			// is picked.
			showDatePickerDialog(view);
			paymentDue = item;
		} else if ("2 weeks".equalsIgnoreCase(item)
				|| "1 month".equalsIgnoreCase(item)
				|| "Today".equalsIgnoreCase(item)) {
			// Swaps the date row for the new option's date and selects it, so the spinner keeps
			// showing the date rather than the option's label.
			list.remove(0);
			paymentDue = item;
			list.add(0, addDefaultDate(item));
			dataAdapter.notifyDataSetChanged();
			spinner.postInvalidate();
			spinner.setSelection(0);
			

		}
	}

	public void showDatePickerDialog(View v) {
		newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public static String selectedformatedDate;
	static ArrayAdapter<String> dataAdapter = null;

	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener,
			DialogInterface.OnDismissListener, DatePicker.OnDateChangedListener {

		/**
		 * Keeps the time of day from when the fragment was created. onDateSet changes only the
		 * year, month and day.
		 */
		final Calendar c = Calendar.getInstance();
		MyDatePickerDialog dateDialog = null;

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			

			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);
			// Opens on today's date using a fresh Calendar, not the fragment's own c.
			dateDialog = new MyDatePickerDialog(getActivity(), this,Calendar.getInstance());
			dateDialog.setTitle("set date");
			dateDialog.setMessage("Payment due date must be less than 60 days.");
			return  dateDialog;
		
		}

		public void onDismiss(DialogInterface dialog) {
			// Runs on any dismissal, including cancel, and returns the spinner to the date row so
			// "Other" does not stay selected.
			spinner.setSelection(0);
		}

	

		@Override
		public void onDateSet(DatePicker view, int seclecedtYear,
							  int selectedMonth, int selectedDay) {
			c.set(seclecedtYear, selectedMonth, selectedDay);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
	
			int differenceInDays = getDifferenceFromToday(c.getTime());
			// Stores the picked date as the invoice due date and shows it in the first spinner
			// row.
			date_for_invoice = c.getTime();
			
			selectedformatedDate = sdf.format(c.getTime());
			list.remove(0);
			list.add(0, selectedformatedDate);
			dataAdapter.notifyDataSetChanged();
			spinner.postInvalidate();
			spinner.setSelection(0);

		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

		}
		
		
		
		public class MyDatePickerDialog extends DatePickerDialog
        {
			private Calendar calendar;
			private final String format = "MMM dd,yyyy";
			
          public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                  int year, int monthOfYear, int dayOfMonth)
          {
              super(context, callBack, year, monthOfYear, dayOfMonth);
              calendar = Calendar.getInstance();
          }
          
          
          /**
           * Keeps the calendar passed in, so onDateChanged reads and changes that instance.
           */
          public MyDatePickerDialog(Context context, OnDateSetListener callBack,Calendar cal)
          {
              super(context, callBack, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            		  cal.get(Calendar.DATE));
              calendar = cal;
          }
          
          

          // Keeps the picked date between today and 60 days ahead
          public void onDateChanged(DatePicker view, int year, int month, int day)
          {
              super.onDateChanged(view, year, month, day);
              // The calendar keeps its original time of day, so the day difference is a whole
              // number minus the time that has passed, and it truncates down.
              calendar.set(year, month, day);
              
              int differencedays = getDifferenceFromToday(calendar.getTime());
              Calendar future = Calendar.getInstance();
              
              // Picking 60 days ahead gives 59 and is kept. Picking 61 days ahead gives 60 and
              // snaps back to today plus 60. A past day gives -1 or less and snaps to today.
              if(differencedays>59){
            	  future.add(Calendar.DATE, 60);
            	  int newyear = future.get(Calendar.YEAR);
					int newmonth = future.get(Calendar.MONTH);
					int newday = future.get(Calendar.DAY_OF_MONTH);
					view.updateDate(newyear,newmonth,newday);
					
              }else if(differencedays<0){
            	  view.updateDate(future.get(Calendar.YEAR),
            			  future.get(Calendar.MONTH),
            			  future.get(Calendar.DATE));
            	 
              }
		
          }
        }
		

	}

	/**
	 * Truncates the millisecond difference toward zero. For a date parsed as midnight: midnight
	 * today gives 0, midnight 14 days ahead gives 13 and midnight 30 days ahead gives 29.
	 */
	private static int getDifferenceFromToday(Date date2) {
		
		Calendar c = Calendar.getInstance();

		int diffInDays = (int) ((date2.getTime() - c.getTimeInMillis()) / (1000
				* 60 * 60 * 24));

		return diffInDays;

	}
	

	/**
	 * Used both at start-up and after items return, so every run sets the invoice number again in
	 * preferences and on screen.
	 */
	private FlintApiService getFlintInvoiceNumber() {

		// On success the invoice number is saved to preferences and shown on the form. On failure,
		// only a Response result is reported to analytics.
		FlintApiService flintTransactionService = new FlintApiService(getApplicationContext(), 34,new FlintApiService.FlintAsyncTaskListener() {
			public void onTaskBegin(int source) {
				super.onTaskBegin(source);
				
			}

			@Override
			public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
									   boolean isSuccess, Object result) {
				super.onTaskComplete(flintApiService,	params, source, isSuccess, result);
				if (isSuccess) {
					String invoiceNumber =(String) result;
					FlintLog.d("flintStaging60","Invoice Number  is success"+invoiceNumber);
					FlintPreferenceManager preference = new FlintPreferenceManager(getApplicationContext());
					preference.setInvoiceNumber(invoiceNumber);
					((TextView) findViewById(R.id.invoice_number)).setText(getString(R.string.invoice_number, invoiceNumber));
					
				} else {

					if (result != null && result instanceof Response) {
						Response response = (Response) result;
						AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage, getResources().getString(R.string.mixpanel_invoicedetails_screen));
					}
					FlintLog.d("Invoice failure");
				}
			}
		});
		return flintTransactionService;
		
	}
	
	public class InvoiceSpinnerAdapter extends ArrayAdapter<String> { 

		/**
		 * Uses the same list as the activity, so changes to row 0 appear after
		 * notifyDataSetChanged.
		 */
		public InvoiceSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> list) {
			super(context, textViewResourceId,list); 
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

			// Inflates a new row for every position and does not reuse the view passed in.
			View spinnerItem = getLayoutInflater().inflate(R.layout.invoice_spinner_item, null);
			TextView mytext = (TextView) spinnerItem.findViewById(R.id.invoice_spinner_item_text);
			mytext.setText(list.get(position));
			

			// Parses the current due date back from row 0 to decide which option row is
			// highlighted.
			dateField = list.get(0); 
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
			Date date2 = null;
			try {
				date2 = sdf.parse(dateField);
			} catch (ParseException e) {
				e.printStackTrace(); 
			}

			// Highlight the option matching the currently selected due date
			int diffInDays = getDifferenceFromToday(date2);
			FlintLog.d("DateFiled diffInDays"+diffInDays);
			
			// Matches the day counts from getDifferenceFromToday: 0 for today, 13 for two weeks
			// and 29 for one month. Any other date highlights "Other".
			if(diffInDays ==0 ){
				if(position == 1){
					spinnerItem.setBackgroundColor(getResources().getColor(R.color.blue_next));
				}
				
			}else if(diffInDays ==13){
				if(position ==2){
					spinnerItem.setBackgroundColor(getResources().getColor(R.color.blue_next));
				}
			}else if(diffInDays == 29){
				if(position ==3){
					spinnerItem.setBackgroundColor(getResources().getColor(R.color.blue_next));
				}
			}else {
				if(position==4){
					spinnerItem.setBackgroundColor(getResources().getColor(R.color.blue_next));
				}
			}
			
			return spinnerItem;
		}

	}
	
	public void addClient(View view) {

		Intent intent = new Intent(this, AddClient.class);
		intent.putExtra("invoice", true);
		intent.putExtra("id", "" + id);
		startActivityForResult(intent, ADD_CLIENT_CODE);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (ADD_CLIENT_CODE): {
			if (resultCode == Activity.RESULT_OK && null != data) {
				try {
					// The key may come back as a string or as an int extra. If parsing the string
					// fails, the int extra is used, with 0 as its default.
					id = Integer.parseInt(data.getStringExtra("key"));

				} catch (Exception e) {
					id = data.getIntExtra("key", 0);
				}
				ClientDB clientDB = new ClientDB(this);
				selectedClientName = data.getStringExtra("name");
				clientName.setText(selectedClientName);
				selectedClientEmail = data.getStringExtra("email");
				validate();
			}
			break;
		}
		case ADD_RECIPIENT_CODE:
			if (resultCode == Activity.RESULT_OK && null != data) {
				numberOfRecipients = data.getIntExtra("number_of_recipients", 0);
				recipients = data.getStringExtra("recipients");
				nosOfRecipientsTextView.setText(numberOfRecipients
						+ " Recipients");
				validate();
			}
			break;
		case ADD_NEWAMOUNT_CODE:
			if (resultCode == Activity.RESULT_OK && null != data) {
				Bundle bundle = data.getBundleExtra("invoice_items");
				// Fetches the invoice number again after the item screen returns.
				flintApiService = getFlintInvoiceNumber();
				flintApiService.execute();
				DBAdapter dbAdapter = DBAdapter.getInstance(this);
				try {
					
					noOfItems = 0;
					
					List<ServiceItem> serviceItems = dbAdapter
							.getSelectedItemsFromItemTable(this);
					dbAdapter.insertSelectedItemsInDummyTable(this, serviceItems);
					noOfItems = 0;
					// Adds up quantities that parse as integers and skips the rest. Quantities
					// "2", "3" and "x" give 5.
					for (ServiceItem serviceItem : serviceItems) {
						try {
							noOfItems += Integer.parseInt(serviceItem
									.getQuatinty());
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
				
				if (bundle != null) {
					if (bundle.containsKey("currencyDoubleValue")) {
						totalAmount = bundle.getString("currencyDoubleValue");
						try {
							// A positive total with no countable items is shown as one item.
							if(noOfItems ==0 ){
								if(Double.parseDouble(totalAmount) > 0.0 ){
									noOfItems = 1 ;
								}
							}
							
						}catch(Exception e){
							
						}
					  String itemsText = "Items";
					  if(noOfItems == 1) {
					      itemsText = "Item";
					  }
					  
						// Renders as two lines: the item count, then the total with a dollar sign,
						// for example "5 Items" over "$20.00".
						selectedItems.setText(Html.fromHtml(noOfItems
								+ " "+itemsText+"<br>" + "$"
								+ totalAmount));
					}
					if (bundle.containsKey("taxAmount"))
						taxAmount = bundle.getString("taxAmount");
					
				}
				validate();
			}
			break;
		}
	}

	public void addRecipients(View v) {
		Intent intent = new Intent(this, AddRecipients.class);
		startActivityForResult(intent, ADD_RECIPIENT_CODE);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
	}

	public void addItem(View view) {
		// Clears the shared service items before opening the item screen, so it starts without an
		// earlier selection.
		Util.clearServiceItems();
		Intent intent = new Intent(this, InvoiceItem.class);
		startActivityForResult(intent, ADD_NEWAMOUNT_CODE);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
	}

	public void validate() {
		// Refreshes invoiceBasicData as a side effect. Enabling Next checks only the client label,
		// the email returned with the client, and the items label. The typed name and email fields
		// do not count.
		setInvoiceEntry();
		String client = clientName.getText().toString().trim();
		if (client.length() > 0 && client.trim().length() > 0 && Util.isEmailValid(selectedClientEmail) && !TextUtils.isEmpty(selectedItems.getText())) {
			invoice_next_btn.setEnabled(true);
		} else {
			invoice_next_btn.setEnabled(false);
		}
	}

}
