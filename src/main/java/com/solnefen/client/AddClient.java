/*
 * Lets the user create or edit a client record. It can also pick a client for an invoice. On start
 * it reads the "invoice" and "id" extras, loads an existing client from ClientDB or takes the
 * shared Constants.currentClient, and copies it into the form. Text watchers re-check name and
 * email to control the Save action, and look up city and state whenever a zip field reaches five
 * characters. Save builds a Client, writes it to ClientDB, and for new or edited records starts a
 * FlintApiService task whose completion calls goBack. Contact data can also be imported from the
 * address book (request 0) or from the client list (request 2) through onActivityResult.
 */
package com.solnefen.client;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnefen.modal.client.response.Client;
import com.solnefen.util.CustomEditTextFontLight;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.R;

import java.io.IOException;

import org.json.JSONObject;

public class AddClient extends FlintBaseActivity {

	private EditText phoneEditText;
	private CustomEditTextFontLight emailEditText, notesEditText, nameEditText,
			billingAddressEditText, billingZipcodeEditText,shippingAddressEditText,shippingZipcodeEditText;
	
	private TextView saveTextView;
	private AppCompatImageView addNewClientButton;
	/**
	 * Database id of the client on screen. It comes from the "id" extra, the client-list result,
	 * or the value returned by addClient, and is later passed to the API task and to goBack.
	 */
	private int id;
	/**
	 * importFromClient is set by importfromClients and makes save update the chosen record and
	 * return at once, with no API call.
	 */
	private boolean importFromClient,importFromAddressBook;
	/**
	 * editMode becomes true only when a positive id loads an existing client, which switches save
	 * to update and back navigation to the detail screen.
	 */
	private boolean editMode = false,forInvioce = false;
	private TextView tittleText;
	private Dialog dialog;
	private ScrollView addClientLayout;
	private Client client;
	private FlintApiService flintApiServe,flintApiServer;
	private AlertDialog alertDialog;
	/**
	 * Filled by the zip lookups and reset to "" when a zip field is not exactly five characters;
	 * save copies whatever values are present when it runs.
	 */
	private String shippingState,shippingCity,billingState,billingCity;
	/**
	 * Choice panel for importing from clients or the address book; it is made visible only by
	 * addNewClient in invoice mode.
	 */
	private LinearLayout snakeBarLayout;
	

	@Override
	protected void onFlintCreate(Bundle arg0) {
		setContentView(R.layout.add_client);
		phoneEditText = (EditText) findViewById(R.id.phone);
		nameEditText = (CustomEditTextFontLight) findViewById(R.id.name);
		nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		emailEditText = (CustomEditTextFontLight) findViewById(R.id.email);
		nameEditText.addTextChangedListener(filterTextWatcher);
		emailEditText.addTextChangedListener(filterTextWatcher);
		billingAddressEditText = (CustomEditTextFontLight) findViewById(R.id.billing_address);
		billingZipcodeEditText = (CustomEditTextFontLight) findViewById(R.id.billing_zipcode);
		billingZipcodeEditText.addTextChangedListener(billingZipWatcher);
		shippingAddressEditText = (CustomEditTextFontLight) findViewById(R.id.shipping_address);
		shippingZipcodeEditText = (CustomEditTextFontLight) findViewById(R.id.shipping_zipcode);
		shippingZipcodeEditText.addTextChangedListener(shipingZipWatcher);
		notesEditText = (CustomEditTextFontLight) findViewById(R.id.notes);
		addNewClientButton = (AppCompatImageView) findViewById(R.id.addNewClient);
		addNewClientButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNewClient(v);
				
			}
		});
		snakeBarLayout = (LinearLayout) findViewById(R.id.bottom_snakebar);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// In invoice mode the screen returns the chosen client to its caller instead of
			// navigating to the client list.
			forInvioce = intent.getBooleanExtra("invoice", false);
			// Any caller passing extras must include "id". Calling toString before parsing accepts
			// it whether it was stored as an Integer or a String, e.g. 42 or "42" both give 42.
			id = Integer.parseInt(intent.getExtras().get("id").toString());
			if (id > 0) {
				ClientDB clientDB = new ClientDB(this);
				client = clientDB.getClientById(id);
				if (client != null) {
					populateData();
					editMode = true;
				}
			}
		}
		// In invoice mode the client shared through Constants.currentClient is loaded into the
		// form, so an earlier invoice selection reappears.
		if (forInvioce) {
			addNewClientButton.setImageResource(R.drawable.add_client_for_invoice);
			CustomTextViewFontNormal textView = (CustomTextViewFontNormal) findViewById(R.id.cityStateInfo);
			textView.setVisibility(View.GONE);
			notesEditText.setVisibility(View.GONE);
			if(Constants.currentClient != null){
				client = Constants.currentClient;
				populateData();
					}
			
		}
		// The flag calls below overwrite one another. The final state is home-as-up shown, custom
		// view shown and title hidden.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.xml.preview_receipt_actionbar);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = inflator.inflate(R.layout.new_client_action_bar, null);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(mCustomView);
		saveTextView = (TextView) mCustomView.findViewById(R.id.save);
		// Save starts disabled; validateData enables it only once a name is present and the email
		// matches the address pattern.
		saveTextView.setEnabled(false);
		saveTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save(v);
				
			}
		});
		// Runs once here because prefilled data from populateData may already be valid, and
		// setText during populateData ran before saveTextView existed.
		validateData();
		tittleText = (TextView) mCustomView.findViewById(R.id.title_text);
		if(forInvioce){
			saveTextView.setText("Done");
			tittleText.setText("Client");
		}
		// Asks for contacts access at start-up; if it is refused, onRequestPermissionsResult
		// closes the screen.
		isReadContactPermissionGranted();

	}

	/**
	 * Copies every stored field of client into its EditText; city and state are not shown and are
	 * only refilled by the zip watchers.
	 */
	private void populateData() {
		phoneEditText.setText(client.getPhone());
		nameEditText.setText(client.getName());
		emailEditText.setText(client.getEmail());
		billingAddressEditText.setText(client.getBillingAddress());
		billingZipcodeEditText.setText(client.getBillingPostalCode());
		shippingAddressEditText.setText(client.getShippingAddress());
		shippingZipcodeEditText.setText(client.getShippingPostalCode());
		notesEditText.setText(client.getNotes());

	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * In invoice mode this only reveals the import choice panel; otherwise it goes straight to the
	 * address-book picker.
	 */
	public void addNewClient(View view) {
		hideSoftKeyboard(AddClient.this);
		if(forInvioce){
			snakeBarLayout.setVisibility(View.VISIBLE);
		}
		else{
		 importFromAddressBook(view);
		
		}
	}

	/**
	 * Save has three outcomes. A duplicate email on a new, non-invoice client shows a dialog. A
	 * missing name or email does nothing. Otherwise the form is stored and the flow continues by
	 * mode.
	 */
	public void save(View view) {
		hideSoftKeyboard(AddClient.this);
		String email = emailEditText.getText().toString();
		// The duplicate check runs only when the cached client list exists, and never in invoice
		// or edit mode, so editing a client keeps its own email.
		if((Util.getClientList()!=null)&&!forInvioce && !editMode && checkExistingEmail(email)){
			showEmailExistDialog();
		}else{
		 Client client = new Client();
		// Name and email must both be non-empty; this also makes substring(0, 1) below safe.
		if(!TextUtils.isEmpty(nameEditText.getText().toString()) && !TextUtils.isEmpty(emailEditText.getText().toString())){
			String nameText = nameEditText.getText().toString();
			// Only the first character is capitalised, e.g. "acme corp" becomes "Acme corp"; the
			// rest is kept as typed.
			nameText = nameText.substring(0, 1).toUpperCase() + nameText.substring(1);
		client.setName(nameText);
		client.setEmail(emailEditText.getText().toString());
		// Empty optional fields are stored as "".
		if(TextUtils.isEmpty(phoneEditText.getText().toString())){
			client.setPhone("");
		}
		else{
			client.setPhone(phoneEditText.getText().toString());
		}
		if(TextUtils.isEmpty(billingAddressEditText.getText().toString())){
			client.setBillingAddress("");
		}else{	
			client.setBillingAddress(billingAddressEditText.getText().toString());}
		if(TextUtils.isEmpty(billingZipcodeEditText.getText().toString())){
			client.setBillingPostalCode("");
		}else{
		client.setBillingPostalCode(billingZipcodeEditText.getText()
				.toString());}
		if(TextUtils.isEmpty(shippingAddressEditText.getText().toString())){
			client.setShippingAddress("");
		}else{
		client.setShippingAddress(shippingAddressEditText.getText().toString());}
		if(TextUtils.isEmpty(shippingZipcodeEditText.getText().toString())){
			client.setShippingPostalCode("");
		}else{
		client.setShippingPostalCode(shippingZipcodeEditText.getText()
				.toString());}
		if(TextUtils.isEmpty(notesEditText.getText().toString())){
			client.setNotes("");
		}else{
		client.setNotes(notesEditText.getText().toString());}
		// City and state are null until a lookup or watcher sets them, so the isEmpty checks turn
		// null into "" before storing.
		if(TextUtils.isEmpty(shippingCity)){
			client.setShippingCity("");
		}else{
		client.setShippingCity(shippingCity);
		}
		if(TextUtils.isEmpty(shippingState)){
			client.setShippingState("");	
		}else{
		client.setShippingState(shippingState);
		}
		if(TextUtils.isEmpty(billingCity)){
			client.setBillingCity("");
		}else{
		client.setBillingCity(billingCity);
		}
		if(TextUtils.isEmpty(billingState)){
			client.setBillingState("");
		}else{
		client.setBillingState(billingState);}
		// The order matters: a new record must be inserted before createClient runs, because the
		// API task receives the id returned by addClient.
		ClientDB clientDB = new ClientDB(this);
		
		try {
			// A client imported from the list is updated in place and the screen returns directly,
			// without a server call.
			if (importFromClient) {
				client.setId(id);
				clientDB.updateClientById(client);
				clientDB.getClientById(id);
				goBack();
			} else if (editMode) {
				client.setId(id);
				clientDB.updateClientById(client);
				clientDB.getClientById(id);
				updateClient();
				Util.setClientListLoaded(false);

			} else {
				id = clientDB.addClient(client);
				client.setId(id);
				createClient();
				Util.setClientListLoaded(false);
			}
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	
	      }
		}
		
	}
	private boolean checkExistingEmail(String email) {
		boolean clientExists = false;
		for(Client client:Util.getClientList()){
			if (email.equalsIgnoreCase(client.getEmail())) { 
				clientExists = true;
			    break;
			  }
		}
		return clientExists;
	}
	
	
	/**
	 * The dialog is kept in the alertDialog field so the OK handler can dismiss it.
	 */
	private void showEmailExistDialog() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddClient.this);
	    alertDialogBuilder.setTitle("Client Already Exists");
	    alertDialogBuilder.setMessage("Client with this email address already exists.");
	    alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	           alertDialog.dismiss();
	        }
	    });
	    alertDialog = alertDialogBuilder.create();
	    alertDialog.show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 2 is the client-list picker. Its result carries the chosen id as an int under
		// "key", and 0 is used when the extra is absent.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK && data!=null) {
				id = data.getIntExtra("key", 0);
				ClientDB clientDB = new ClientDB(this);
				client = clientDB.getClientById(id);
				populateData();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		} else {
			try {
				Uri contact = data.getData();
				ContentResolver cr = getContentResolver();
				// Each contact row is logged column by column before its values are read.
				Cursor c = managedQuery(contact, null, null, null, null);
				while (c.moveToNext()) {
					
					int count = c.getColumnCount();
					for (int i = 0; i < count; i++) {
						Log.d("FlintLog", c.getColumnName(i) + "  :  " + c.getString(i));
					}
					String id = c.getString(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					String contact_id = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					String name = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// getColumnIndexOrThrow fails if the picked row has no phone data column; the
					// catch below then ends the import with whatever fields were already set.
					String number = c.getString(c
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA));
					// Only the street and postal code are used; they fill the billing fields, not
					// the shipping ones.
					String[] address = getAddressDetails(contact_id);

					phoneEditText.setText(number);
					nameEditText.setText(name);
					billingAddressEditText.setText(address[0]);
					billingZipcodeEditText.setText(address[1]);
				
					// Every phone row of the contact is read and each one overwrites the field, so
					// the last row returned wins.
					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contact_id }, null);
					while (pCur.moveToNext()) {
						String phone = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
						phoneEditText.setText(phone);
					}
					pCur.close();

					String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?";
					String[] whereParameters = new String[] { contact_id };
					Cursor cur1 = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null, where, whereParameters, null);
					// Same rule for email: the last non-null address returned ends up in the
					// field.
					while (cur1.moveToNext()) {

						String email = cur1
								.getString(cur1
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						if (email != null) {
							emailEditText.setText(email);
						}
					}
					cur1.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Returns {street, postcode} for the contact id. Both stay "" when no postal row exists, and
	 * with several rows the last one wins.
	 */
	private String[] getAddressDetails(String id) {
		String street[] = { "", "" };
		String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
				+ " = ?";

		String[] whereParameters = new String[] { id };
		Cursor address_cursror = getContentResolver()
				.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
						null, where, whereParameters, null);
		address_cursror.getColumnCount();
		while (address_cursror.moveToNext()) {
			street[0] = address_cursror
					.getString(address_cursror
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
			street[1] = address_cursror
					.getString(address_cursror
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
		}
		address_cursror.close();
		return street;

	}

	/**
	 * On API 23 and above contacts access is checked at run time and requested with request code 1
	 * if missing. Older versions grant it at install, so it returns true.
	 */
	public boolean isReadContactPermissionGranted() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

				return true;
			} else {

				// Returns false right away; the user's answer arrives later in
				// onRequestPermissionsResult.
				requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
				return false;
			}
		} else {
			return true;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without contacts access the screen is closed
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
			overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
		}

	}
	/**
	 * Opens the client list in invoice mode under request 2, so onActivityResult loads the chosen
	 * client.
	 */
	public void clientList(View view) {
		Intent intent = new Intent(AddClient.this, ClientListActivity.class);
		intent.putExtra("invoice", true);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
	}

	/**
	 * Dismisses the dialog field if it was ever set.
	 */
	public void dismissDialog(View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Runs the create task on its own thread with the new id; the listener from
	 * getFlintApiAsyncInstance then finishes the screen.
	 */
	public void createClient() {
		flintApiServe = getFlintApiAsyncInstance();
		flintApiServe.executeOnExecutor(new ThreadPerTaskExecutor(), id);
	}
	/**
	 * Same pattern as createClient but with the update listener, used after an edit has been
	 * written locally.
	 */
	public void updateClient(){
		flintApiServe = getFlintApiAsyncInstanceToUpdateClient();
		flintApiServe.executeOnExecutor(new ThreadPerTaskExecutor(), id);
	}

	/**
	 * Builds the create task with source 58. Its listener shows a progress dialog when the task
	 * begins, and on completion dismisses it and calls goBack, whether or not
	 * isDownloadedSuccessful is true.
	 */
	public FlintApiService getFlintApiAsyncInstance() {
		FlintApiService flintApiServe = new FlintApiService(
				getApplicationContext(), 58,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(AddClient.this, "",
								"Please wait...");
						
					}

					@Override
					public void onTaskUpdate(int source, Object values) {
						super.onTaskUpdate(source, values);
						
					}

					@Override
					public void onTaskComplete(
							FlintApiService FlintApiService,
							Object[] parameters, int source,
							boolean isDownloadedSuccessful, Object result) {
						// Errors from the super call, the dismiss or goBack are only logged, so
						// the screen stays open if any of them throws.
						try {
							super.onTaskComplete(FlintApiService, parameters, source, isDownloadedSuccessful, result);
							progressDialog.dismiss();
							goBack();

							
						} catch (Exception e) {
							FlintLog.d(e.toString());

						}

					}
				});

		return flintApiServe;

	}
	/**
	 * Same flow as getFlintApiAsyncInstance but with source 61, used by updateClient.
	 */
	public FlintApiService getFlintApiAsyncInstanceToUpdateClient() {
		FlintApiService flintApiServe = new FlintApiService(
				getApplicationContext(), 61,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(AddClient.this, "",
								"Please wait...");
						
					}

					@Override
					public void onTaskUpdate(int source, Object values) {
						super.onTaskUpdate(source, values);
						
					}

					@Override
					public void onTaskComplete(
							FlintApiService FlintApiService,
							Object[] parameters, int source,
							boolean isDownloadedSuccessful, Object result) {
						try {
							super.onTaskComplete(FlintApiService, parameters, source, isDownloadedSuccessful, result);
							progressDialog.dismiss();
							goBack();							
						} catch (Exception e) {
							FlintLog.d(e.toString());
						}
					}
				});

		return flintApiServe;

	}
	/**
	 * Clears the shared invoice client so the next invoice visit starts empty. In edit mode it
	 * returns to the client detail screen, passing the id as a string under "key".
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Constants.currentClient = null;
		finish();
		NavigationManager nm = new NavigationManager(this);
		if(editMode){
			Bundle bundle = new Bundle();
			bundle.putString("key", id + "");
			nm.backwardNavigation(bundle, NavigationManager.Navigation.CLIENT_DETAIL, false);
		}else{
			finish();
			overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		}

	}
	/**
	 * Save is enabled and given the bright colour only when both fields are filled and the email
	 * matches Patterns.EMAIL_ADDRESS. An invalid email dims and disables it.
	 */
	public void validateData(){
		try {
			if(TextUtils.isEmpty(nameEditText.getText().toString()) || TextUtils.isEmpty(emailEditText.getText().toString())){
				saveTextView.setTextColor(Color.parseColor("#C5C5C5"));
			}
			else{
				if (Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()){
					saveTextView.setTextColor(Color.parseColor("#FFFFFF"));
					saveTextView.setEnabled(true);
				}
				else{
					saveTextView.setTextColor(Color.parseColor("#C5C5C5"));
					saveTextView.setEnabled(false);
				   }
			  }
		} catch (Exception e) {
			
			FlintLog.d("Add Client","Validation Error");
			
		}
	}
	/**
	 * In invoice mode the saved row is re-read so the returned name and email match the database.
	 * They are sent back with key as a string and result 700, and the client is stored in
	 * Constants.currentClient for the next visit.
	 */
	private void goBack() {
		if(forInvioce){
			ClientDB clientDB = new ClientDB(this);
			client = clientDB.getClientById(id);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("key", id + "");
			returnIntent.putExtra("name", client.getName());
			returnIntent.putExtra("email", client.getEmail());
			returnIntent.putExtra("result", 700);
			Constants.currentClient = client;
			setResult(RESULT_OK, returnIntent);
			finish();
			overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		}
		else{
			// Outside invoice mode the screen closes and control goes to the client list.
			finish();
			NavigationManager nm = new NavigationManager(this);
			nm.backwardNavigation(null, NavigationManager.Navigation.CLIENT_LIST, false);
		}
				
	}
	/**
	 * Shared by the name and email fields so each keystroke re-runs validateData.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			validateData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Hides the import choice panel without choosing a source.
	 */
	public void hideLayout(View view){
		snakeBarLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the import so save updates the picked record, then opens the client list under request
	 * 2.
	 */
	public void importfromClients(View view){
		importFromClient = true;
		snakeBarLayout.setVisibility(View.GONE);
		Intent intent = new Intent(this, ClientListActivity.class);
		intent.putExtra("invoice", true);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
		
	}
	
	/**
	 * Launches the system contact picker limited to phone entries under request 0, which
	 * onActivityResult handles in its contact branch.
	 */
	public void importFromAddressBook(View view){
		importFromAddressBook = true;
		snakeBarLayout.setVisibility(View.GONE);
		Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		it.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(it, 0);
		overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	// Looks up city and state once a five-digit zip code is entered
	private TextWatcher billingZipWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires only at exactly five characters: typing "9410" clears city and state, and
			// adding "5" to get "94105" starts the lookup. Six characters clear them again.
			if(s.toString().length()==5){
				getBillingAddress();
			}
			else{
				billingState = "";
				billingCity = "";
			}
				
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

	};
		/**
		 * Mirrors billingZipWatcher for the shipping zip, writing shippingCity and shippingState.
		 */
		private TextWatcher shipingZipWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.toString().length()==5){
				getShippingAddress();
			}
			else{
				shippingState = "";
				shippingCity = "";
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}
	};
	
	/**
	 * Passes the field's current text to a new lookup task; each qualifying keystroke starts its
	 * own task.
	 */
	private void getBillingAddress() {
		flintApiServer = getFlintApiAsyncInstanceBilling();
		flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor(),
				billingZipcodeEditText.getText());
	}
	private void getShippingAddress() {
		flintApiServer = getFlintApiAsyncInstanceShipping();
		flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor(),
				shippingZipcodeEditText.getText());
	}
	/**
	 * The lookup task uses source 66. On completion it parses the result as JSON and stores its
	 * "state" and "city" strings. Any parse or cast failure is logged and leaves the earlier
	 * values in place.
	 */
	public FlintApiService getFlintApiAsyncInstanceShipping() {
		FlintApiService flintApiServer = new FlintApiService(
				getApplicationContext(), 66,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
					}

					@Override
					public void onTaskUpdate(int source, Object values) {
						super.onTaskUpdate(source, values);
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService,	Object[] parameters, 
							int source,	boolean isDownloadedSuccessful, Object result) {
						super.onTaskComplete(flintApiService, parameters, source, isDownloadedSuccessful, result);
						try {
							String jsonResponse = (String) result;
							JSONObject jsonObject = new JSONObject(jsonResponse);
							shippingState = jsonObject.getString("state");
							shippingCity = jsonObject.getString("city");
							
							
						} catch (Exception e) {

							FlintLog.d("Flint Zip Code to Address "+ e);
						}
					}
				});

		return flintApiServer;

	}
	/**
	 * Billing version of the shipping lookup; only the fields it writes differ.
	 */
	public FlintApiService getFlintApiAsyncInstanceBilling() {
		FlintApiService flintApiServer = new FlintApiService(
				getApplicationContext(), 66,
				new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);

					}

					@Override
					public void onTaskUpdate(int source, Object values) {
						super.onTaskUpdate(source, values);
					}

					@Override
					public void onTaskComplete(
							FlintApiService flintApiService,
							Object[] parameters, int source,
							boolean isDownloadedSuccessful, Object result) {
						super.onTaskComplete(flintApiService, parameters,
								source, isDownloadedSuccessful, result);
						try {
							
							// Expects the task result to be a JSON string with "state" and "city"
							// keys; a missing key throws JSONException, which is logged below.
							String jsonResponse = (String) result;
							JSONObject jsonObject = new JSONObject(jsonResponse);
							billingState = jsonObject.getString("state");
							billingCity = jsonObject.getString("city");
							
							
						} catch (Exception e) {

							FlintLog.d("Flint Zip Code to Address "+ e);
						}
					}
				});

		return flintApiServer;

	}
	}
