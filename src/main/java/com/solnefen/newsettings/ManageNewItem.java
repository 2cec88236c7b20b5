/*
 * Runs the screen for adding a new preset list item, or editing an existing one, with a name, a
 * price and a taxable flag. Intent extras put the screen in edit mode, and their absence means a
 * new item. Two text watchers reformat the price as currency while it is typed and enable Save
 * only for a valid name and price. Saving reads every preset row, rebuilds the whole list with the
 * edited or new item, writes it to the local database and uploads it as request source 11, whose
 * listener closes the screen or shows the server error. Checking the taxable box can open a
 * tax-rate dialog whose submit stores the rate and starts request source 36.
 */
package com.solnefen.newsettings;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintProgressDialog;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the tax dialog's submit and cancel callbacks, because it is registered as that dialog's
 * listener.
 */
public class ManageNewItem extends FlintBaseActivity implements TaxCustomDialog.onSubmitListener{

	private EditText itemName;
	private EditText itemPrice;
	private Button saveButton;
	private CheckBox taxableCheck;
	private String oldPrice = "";
	private FlintPreferenceManager fm;
	/**
	 * Progress dialog shown from the start of a save until the upload completes, or until the save
	 * turns out to have nothing to send.
	 */
	private Dialog dialog;
	/**
	 * Key of the item being edited. It stays null for a new item, and that is what
	 * saveClickHandler tests to decide whether to append a row.
	 */
	private String editItemKey;
	/**
	 * Rate returned by the tax dialog. When it is non-null, it replaces the tax amount of every
	 * row that is saved.
	 */
	private String taxRate;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newsettings_manage_newitem);
		dialog = new FlintProgressDialog(this, "");
		getActionBar(true, true, " "+getResources().getString(R.string.new_list_item), 4, 4, 4, 0);
		itemName = (EditText) findViewById(R.id.itemname);
		itemPrice = (EditText) findViewById(R.id.price);
		saveButton = (Button) findViewById(R.id.save_btn);
		taxableCheck = (CheckBox) findViewById(R.id.taxable_check_box);
		// The box stays disabled until the name and price are valid; a new item with tax enabled
		// turns it on in setEditItemUI.
		taxableCheck.setEnabled(false);
		// The watchers are attached before setEditItemUI so that prefilled edit values are
		// formatted and validated like typed ones.
		itemName.addTextChangedListener(itemNameTextWatcher);
		itemPrice.addTextChangedListener(itemPriceTextWatcher);
		fm = new FlintPreferenceManager(this);
		// Must run after the views and fm are assigned, because it reads both of them.
		setEditItemUI();
		// FLAG_SECURE blocks screenshots and screen capture on every build except staging.
		if(!FlintApplication.isStagingBuild()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	private void setEditItemUI(){
		// Any extras bundle means edit mode, even if none of the expected keys are present.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			getActionBar(true, true, " "+getResources().getString(R.string.list_item), 4, 4, 4, 0);
			if(bundle.containsKey(getString(R.string.line_item_title))){
				itemName.setText(bundle.getString(getString(R.string.line_item_title)));
				// Moves the cursor to the end so that typing continues after the prefilled text.
				itemName.setSelection(itemName.getText().toString().length());
			}

			if(bundle.containsKey(getString(R.string.line_item_amount))){
				itemPrice.setText(bundle.getString(getString(R.string.line_item_amount)));
				itemPrice.setSelection(itemPrice.getText().toString().length());
			}

			if(bundle.containsKey(getString(R.string.line_item_isTaxable))){
				String isTaxable = bundle.getString(getString(R.string.line_item_isTaxable));
				// Only a case-insensitive "true" checks the box; null or any other value leaves it
				// unchecked.
				if(isTaxable!=null && isTaxable.equalsIgnoreCase("true")){
					taxableCheck.setChecked(true);
				}else{
					taxableCheck.setChecked(false);
				}
			}

			if(bundle.containsKey(getString(R.string.line_item_key))){
				editItemKey = bundle.getString(getString(R.string.line_item_key));
			}

		}else if(fm.isTaxEnabled()){
			// A new item starts out taxable with the box usable when sales tax is turned on.
			taxableCheck.setChecked(true);
			taxableCheck.setEnabled(true);
		}
	}
	/*
	 * Formats the price field as a user enters the amount.
	 * */
	private TextWatcher itemPriceTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean needsToBeTruncated = false;
			// Detached so that the setText calls below do not re-enter this watcher; it is
			// attached again at the end.
			itemPrice.removeTextChangedListener(this);
			double price = 0;
			String currentPrice = s.toString().trim();
			DecimalFormat df = null;
			// Strips the symbol and grouping commas so the rest parses as a plain number, e.g.
			// "$1,234.5" becomes "1234.5".
			currentPrice = currentPrice.replace("$", "").replaceAll(",", "");
			// A lone decimal point becomes "0." so that Double.parseDouble accepts it.
			if (currentPrice.equals(".")) {
				currentPrice = "0.";
			}
			if (!currentPrice.equals("")) {
				// The number of digits after the point picks the pattern, so a partial entry is
				// kept as typed: "12." shows "$12." and "12.5" shows "$12.5".
				if (currentPrice.contains(".")) {
					String decimalString = currentPrice.substring(
							currentPrice.indexOf(".") + 1,
							currentPrice.length());
					// A third decimal digit is one keystroke too many, so the last character is
					// removed instead of reformatting, e.g. "$1.234" becomes "$1.23".
					if (decimalString.length() == 3) {
						needsToBeTruncated = true;
					} else if (decimalString.length() >= 2) {
						// Two digits, or four or more, format with two decimals.
						df = new DecimalFormat("$#,##0.00");
					} else if (decimalString.length() == 1) {
						df = new DecimalFormat("$#,##0.0");
					} else if (decimalString.length() == 0) {
						df = new DecimalFormat("$#,##0.");
					}
				} else {
					df = new DecimalFormat("$#,##0");
				}
				price = Double.parseDouble(currentPrice);
				// Caps the price: typing a sixth integer digit, as in "999999", exceeds 99999.99
				// and drops that digit.
				if (price > 99999.99) {
					needsToBeTruncated = true;
				}
				if (needsToBeTruncated) {
					// Trims the raw text, which keeps its "$" and commas, so the field shows what
					// was there before the extra keystroke.
					String crntPrice = s.toString().trim();
					crntPrice = crntPrice.substring(0, crntPrice.length() - 1);
					// Recomputes the price from the stripped text so the Save check below uses the
					// truncated value.
					price = Double.parseDouble(currentPrice.substring(0,
							currentPrice.length() - 1));
					itemPrice.setText(crntPrice);
				} else {
					itemPrice.setText(df.format(price));
				}
				// setText resets the cursor, so it is moved back to the end.
				itemPrice.setSelection(itemPrice.getText().toString().length());
			}
			// enable/disable save button
			String itemNameStr = itemName.getText().toString().trim();
			// Save needs a trimmed name of at least 3 characters and a price above zero; an empty
			// price leaves price at 0. A checked box keeps its current enabled state.
			if (itemNameStr.length() >= 3 && price > 0) {
				if (!taxableCheck.isChecked()) {
					taxableCheck.setEnabled(true);
				}
				saveButton.setEnabled(true);
			} else {
				if (!taxableCheck.isChecked()) {
					taxableCheck.setEnabled(false);
				}
				saveButton.setEnabled(false);
			}
			itemPrice.addTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/*
	 * Validates the item name and price as a user enters the name.
	 * */
	private TextWatcher itemNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Repeats the price watcher's Save rule when the name changes, reparsing the formatted
		// price; the upper bound is checked here because this watcher never truncates.
		@Override
		public void afterTextChanged(Editable s) {

			// enable/disable save button
			double price = 0;
			String itemNameStr = itemName.getText().toString().trim();
			String itemPriceStr = itemPrice.getText().toString().trim().replace("$", "").replaceAll(",", "");
			if(itemPriceStr.length()>0) {
				price =  Double.parseDouble(itemPriceStr);
			}
			if (itemNameStr.length() >= 3 && price > 0 && price <= 99999.99) {
				if (!taxableCheck.isChecked()) {
					taxableCheck.setEnabled(true);
				}
				saveButton.setEnabled(true);
			} else {
				if (!taxableCheck.isChecked()) {
					taxableCheck.setEnabled(false);
				}
				saveButton.setEnabled(false);
			}
		}
	};

	/*
	 * The OnCheckListener of the Taxable check box. 
	 * */
	public void TaxableCheckboxOnCheckHandler(View view) {
		CheckBox cb = (CheckBox) view;
		// Because && binds tighter than ||, the dialog opens on checking when tax is off and the
		// stored rate is empty, or when no rate is stored at all.
		if (cb.isChecked()
				&& (!fm.isTaxEnabled() && "".equals(fm.getTaxRate())
						|| fm.getTaxRate() == null)) {
			TaxCustomDialog dialog = new TaxCustomDialog();
			// The dialog reports back through setOnSubmitListener or setOnCancelListner on this
			// activity.
			dialog.mListener = this;
			dialog.text = itemName.getText().toString();
			dialog.preference = fm;
			dialog.show(getFragmentManager(), "");
		}
	}

	/*
	 * Save button click listener to add/edit new item.
	 * */
	public void saveClickHandler(View view) {
		// Without a network, only an alert is shown and nothing is saved locally or remotely.
		if (!Util.isNetworkAvailable(this)) {
			showNetworkAlert(this);
		} else {
			// The first save with preset settings on marks the coach flag as shown, through a new
			// preference manager on the application context.
			if (fm.getPresetItemSettings()
					&& !fm.getPresetItemSettingsCoachFlag()) {
				FlintPreferenceManager fm = new FlintPreferenceManager(
						getApplicationContext());
				fm.setPresetItemSettingsCoach(true);
			}
			dialog.show();
			// Ends up as the display order of the last kept row read, and seeds the new item's
			// order below.
			String tempDisplayorder = "0";
			List<ServiceItem> presetItemsList = new ArrayList<ServiceItem>();
			ServiceItem presetItem = null;
			// Plain numeric amount, e.g. "$1,234.50" becomes "1234.50".
			String newAmount = itemPrice.getText().toString().replace("$", "").replaceAll(",", "");
			// Every preset row is read because the full list, not only the changed item, is
			// written and uploaded.
			Cursor resultCursor = getContentResolver().query(
					DBConstant.PRESET_ITEM_URI, null, null, null, null);
			if (resultCursor != null && resultCursor.moveToFirst()) {
				do {
					presetItem = new ServiceItem();
					String key = resultCursor.getString(1);
					String name = resultCursor.getString(3);
					// check whether item is not custom and default
					if (name == null
							|| !name.equals(getString(R.string.custom_amount)) && !name .equals(getString(R.string.default_amount))) {
						// The row whose key matches the edited item takes the form's values, and
						// every other row is copied unchanged.
						if (editItemKey != null && key.equals(editItemKey)) {
							presetItem.setAmount(newAmount);
							String updatedItemName = itemName.getText().toString();
							presetItem.setName(updatedItemName);
							presetItem.setIsTaxable(String.valueOf(taxableCheck.isChecked()));
							// Two decimals with "-$" for negatives, e.g. "1234.5" becomes
							// "$1,234.50".
							presetItem.setCurrencyAmount(new DecimalFormat("$#,##0.00;-$#,##0.00").format(Double.parseDouble(newAmount)));
							presetItem.setDisplayOrder(resultCursor.getString(resultCursor.getColumnIndex("displayOrder")));
							presetItem.setDisplayOrederInt(resultCursor.getInt(resultCursor.getColumnIndex("displayOrderInt")));
						} else {
							presetItem.setAmount(resultCursor.getString(2));
							presetItem.setName(name);
							presetItem.setIsTaxable(resultCursor.getString(6));
							presetItem.setCurrencyAmount(resultCursor.getString(resultCursor
									.getColumnIndex("currencyAmount")));
							presetItem.setDisplayOrder(resultCursor.getString(resultCursor
									.getColumnIndex("displayOrder")));
							presetItem.setDisplayOrederInt(resultCursor.getInt(resultCursor
									.getColumnIndex("displayOrderInt")));
						}
						presetItem.setKey(key);
						tempDisplayorder = resultCursor.getString(4);
						// Column 4 overwrites the display order set in either branch above.
						presetItem.setDisplayOrder(tempDisplayorder);
						presetItem.setQuatinty(null);
						presetItem.setTotalAmount(null);
						presetItem.setSubTotal(null);
						presetItem.setItemType(resultCursor.getString(9));
						presetItem.setTaxAmount(resultCursor.getString(10));
						if (taxRate != null) {
							presetItem.setTaxAmount(taxRate);
						}
						presetItemsList.add(presetItem);
					}
				} while (resultCursor.moveToNext());
			}
			if (resultCursor != null) {
				resultCursor.close();
			}

			// For a new item, the display order is the last read order plus one, e.g. "4" gives 5
			// and key "5123"; with no rows it stays "0", giving 1.
			if (editItemKey == null){
				presetItem = new ServiceItem();
				String updatedName = itemName.getText().toString();
				presetItem.setName(updatedName);
				presetItem.setAmount(newAmount);
				double finalAmount = Double.parseDouble(newAmount);
				DecimalFormat decimalFormat = new DecimalFormat("$#,##0.00;-$#,##0.00");
				String currencyAmount = decimalFormat.format(finalAmount);
				presetItem.setCurrencyAmount(currencyAmount);
				presetItem.setIsTaxable(String.valueOf(taxableCheck.isChecked()));
				int tmp = 0;
				if(tempDisplayorder!=null){
					tmp = Integer.parseInt(tempDisplayorder);
					tmp++;
				}
				presetItem.setDisplayOrder(tmp + "");
				presetItem.setDisplayOrederInt(tmp);
				presetItem.setKey(tmp+"123");
				presetItemsList.add(presetItem);
			}
			// An empty list only closes the progress dialog, since there is nothing to send.
			if(!presetItemsList.isEmpty()){
				DBAdapter mDbAdapter = DBAdapter.getInstance();
				try {
					// The local database is updated before the upload. An IOException is only
					// printed, and the upload still runs.
					mDbAdapter.updatePresetItems(this, presetItemsList);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Source 11 identifies this upload in the shared listener.
				FlintApiService flintApiService = new FlintApiService(this,
						11, flintApiServiceListner);
				flintApiService.execute(presetItemsList);
			}else{
				dialog.dismiss();
			}
		}
	}
	
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		@Override
		public void onTaskBegin(int source) {
		}
		
		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {
			// Only the save upload is handled here, so the source 3 request started below ends
			// without further action.
			if (source == 11) {
				// Dismisses only while the dialog is showing and the activity is still alive.
				if (dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}
				// Success closes the screen. Failure refetches the line items with source 3 and
				// reports and shows the server error when the result is a Response.
				if (isSuccess) {
					ManageNewItem.this.finish();
				} else {
					FlintApiService flintApiServiceGetLineItems = new FlintApiService(
							ManageNewItem.this,
							3,
							flintApiServiceListner);
					flintApiServiceGetLineItems.execute();
					if (result != null && result instanceof Response) {
						Response response = (Response) result;
						AndroidMixpanel.getInstance()
								.triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.new_list_item));
						showAlert(response.serverErrorTitle, response.serverErrorMessage, 1, 1, "OK", ManageNewItem.this);
					}
				}
				// The preset count is sent to analytics after both success and failure.
				DBAdapter dbAdapter = DBAdapter.getInstance();
				try {
					int tmp = dbAdapter.getPresetListCount(ManageNewItem.this);
					AndroidMixpanel.getInstance().setNumberofItems(tmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onTaskUpdate(int source, Object values) {		
		}
	};

	/*
	 * Back button press listener.
	 * */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the custom transition to the close after finishing.
		overridePendingTransition(R.anim.forwardchild,R.anim.forwardparent);
	}

	/*
	 * Call back for the on Submit click of Tax rate dialog.
	 * */
	@Override
	public void setOnSubmitListener(String taxRate) {
		// The rate is stored as given, but the preferences are updated only for a non-empty value
		// other than "."; the source 36 request is started either way.
		taxableCheck.setChecked(true);
		this.taxRate = taxRate;
		if(!this.taxRate.isEmpty() && !this.taxRate.equals(".")){
			fm.setSalesTax(true);
			fm.setTaxRate(this.taxRate);
		}
		FlintApiService flintApiService = getFlintApiAsyncSetTax();
		flintApiService.execute();
	}

	/*
	 * Call back for the on Cancel click of Tax rate dialog.
	 * */
	@Override
	public void setOnCancelListner() {
		// Cancelling the rate dialog unchecks the box, so the item is not marked taxable without a
		// rate.
		taxableCheck.setChecked(false);
	}

	/**
	 * Builds the source 36 request, whose listener shows only a failed Response as an alert and
	 * ignores success.
	 */
	private FlintApiService getFlintApiAsyncSetTax() {
		FlintApiService flintTransactionService = new FlintApiService(getApplicationContext(), 36, new FlintApiService.FlintAsyncTaskListener() {
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService,
							Object[] params, int source, boolean isSuccess,
							Object result) {
						super.onTaskComplete(flintApiService, params, source,
								isSuccess, result);
						if(!isSuccess){
							if (result instanceof Response) {
								Response response = (Response) result;
								showAlert(response.serverErrorTitle,response.serverErrorMessage,1,1,"OK", ManageNewItem.this);
							}
						}
					}
				});
		return flintTransactionService;
	}
}
