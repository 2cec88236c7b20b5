/*
 * Lets the user enter an email address and send the receipt for one card transaction to it through
 * a background API call. onFlintCreate reads the transaction key and payment type from the
 * launching intent, fills an autocomplete list from stored consumer contacts, and enables the send
 * button only while the text matches EMAIL_ADDRESS_PATTERN. Tapping send checks connectivity, then
 * builds and runs a FlintApiService whose listener shows a progress dialog, records the outcome in
 * preferences and analytics, and returns to transaction history whether the send succeeded or
 * failed. The running service is kept in a field so onDestroy can cancel it.
 */
package com.solnefen.newtransactionhistory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailReceipt extends FlintBaseActivity {
	/**
	 * Set only in onSendBtnClick; onDestroy cancels it if one was created, whether or not it is
	 * still running.
	 */
	private FlintApiService flintApiService;
	private String mixpanelPaymentType;
	/**
	 * Read from the "cardtransacitonKey" extra; stays null when the extra is absent and is then
	 * passed as is to the send call.
	 */
	private String cardTransactionKey;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + ")+");

	@Override
	protected void onFlintCreate (Bundle savedInstanceState) {
		setContentView(R.layout.email_receipt);
		getActionBar(true, true, "Email Receipt", 4, 4, 4, 0);
		final AutoCompleteTextView emailEditText = (AutoCompleteTextView) findViewById(R.id.email_edtTxt);
		emailEditText.requestFocus();
		final Button sendButton = (Button) findViewById(R.id.sendBtn);
		// Stays disabled until the watcher below sees a matching address, so an empty field can't
		// be sent.
		sendButton.setEnabled(false);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("cardtransacitonKey")){
		cardTransactionKey = bundle.getString("cardtransacitonKey");
		}
		if(bundle!=null&&bundle.containsKey("paymentType")){
			mixpanelPaymentType = bundle.getString("paymentType");
			}
		/*
		 * To Enable autocomplete for previously sent transactions
		 */
		emailEditText.setThreshold(1);// will start working from first character
		List<String> consumerContact = new ArrayList<String>();
		DBAdapter dba = DBAdapter.getInstance();
		try {
			// If the lookup throws, the empty list is kept, so the field simply offers no
			// suggestions and the screen still opens.
			consumerContact = dba.getAllConsumerContacts(getApplicationContext());
		} catch (Exception e) { e.printStackTrace();}
		emailEditText.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.custom_drop_down,R.id.autoCompleteItem,consumerContact);
		emailEditText.setAdapter(adapter);
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					showSoftKeyBoard();
				}
			}
		});

		emailEditText.addTextChangedListener(new TextWatcher() {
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

				// The whole field is checked again on every edit, so deleting a character can
				// disable the button again.
				String emailText = emailEditText.getText().toString();

				if (isEmailValid(emailText)) {

					sendButton.setEnabled(true);
				} else {

					sendButton.setEnabled(false);
				}

			}
		});
		//block screenshots outside staging builds
			if(!FlintApplication.isStagingBuild()){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
			}

	}

	public void onSendBtnClick(View view) {
		/*
		 * make Server call here
		 */
		hideSoftkeyboard();
		String email = ((EditText) findViewById(R.id.email_edtTxt)).getText().toString();
	
		// Without a network no task is created and flintApiService keeps its previous value; only
		// the failure dialog appears.
		if (Util.isNetworkAvailable(getApplicationContext())) {
			flintApiService = sendFlintEmailService();
			flintApiService.execute(true, email, cardTransactionKey);
		} else {

			showSendReceiptFailDialog("Send Receipt Failed",
					"There was a problem resending this receipt",
					1, 1, "Ok", this);

		}

	}
	/**
	 * Builds a one-button alert whose button first shows the network alert and then dismisses this
	 * dialog.
	 */
	private void showSendReceiptFailDialog(String Title,
			String message, int titleVisibility,int messageVisibility,String buttonText,Activity context) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context, 0,	android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisibility);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setTitle(Title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(buttonText,	new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNetworkAlert(EmailReceipt.this);
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(flintApiService != null) {
            flintApiService.cancel(true);
        }
    }

	private boolean isEmailValid(final CharSequence email) {
		if (email == null) {
			return false;
		}
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * The listener owns the progress dialog: onTaskBegin creates it and onTaskComplete dismisses
	 * it, so completion relies on the begin callback having run first.
	 */
	private FlintApiService sendFlintEmailService() {
		FlintApiService flintEmailService = new FlintApiService(getApplicationContext(),
				28, new FlintApiService.FlintAsyncTaskListener() {

					ProgressDialog progressDialog;

					@Override
					public void onTaskBegin(int apiEvent) {
						super.onTaskBegin(apiEvent);
						progressDialog = ProgressDialog.show(EmailReceipt.this, "", "Sending...");
					}

					@Override
					public void onTaskComplete(FlintApiService task, Object[] params, int apiEvent,
							boolean success, Object data) {
						super.onTaskComplete(task, params, apiEvent, success, data);
						progressDialog.dismiss();

						AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());

						// On success both email flags become true and history receives
						// "emailsent"=true; on failure the sent flag is false and no bundle is
						// passed.
						if (success) {
							FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
							fm.setEmailAction(true);
							fm.setEmailSent(true);
							FlintLog.d("flintStaging","payment type :: "+mixpanelPaymentType);
							AndroidMixpanel.getInstance().triggerEventSendReceipt("Email");
							
						// The null check comes first because equalsIgnoreCase would be called on
						// the stored partner name.
						if(fm.getPartnerName()!=null&&fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))){
							AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
						}
							NavigationManager nm = new NavigationManager(EmailReceipt.this);
							Bundle bundle = new Bundle();
							bundle.putBoolean("emailsent", true);
							nm.backwardNavigation(bundle, NavigationManager.Navigation.TRANSACTION_HISTORY, true);
						} else {
							Response response = null;
							// Only a Response payload carries a status code and server message to
							// the error event; other failure data is not reported.
							if(data!=null&&data instanceof Response){
								 response = (Response)data;	
								AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
										response.serverErrorMessage, getResources().getString(R.string.mixpanel_send_recipt_screen) );
							}
							new FlintPreferenceManager(getApplicationContext()).setEmailAction(true);
							new FlintPreferenceManager(getApplicationContext()).setEmailSent(false);
							NavigationManager nm = new NavigationManager(EmailReceipt.this);
							nm.backwardNavigation(null, NavigationManager.Navigation.TRANSACTION_HISTORY, true);
						}
					}
				});
		return flintEmailService;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden and the transition set after the default back handling has run.
		hideSoftkeyboard();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}

	private void hideSoftkeyboard() {
		Button sendBtn = (Button) findViewById(R.id.sendBtn);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The send button's window token is used; it shares the activity window with the email
		// field.
		imm.hideSoftInputFromWindow(sendBtn.getWindowToken(),0);
	}

	private void showSoftKeyBoard() {
		EditText emailEditText = (EditText) findViewById(R.id.email_edtTxt);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT makes this a soft request that the system may decline.
		imm.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
	}
}
