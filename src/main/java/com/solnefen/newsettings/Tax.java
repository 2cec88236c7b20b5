/*
 * Settings screen for turning sales tax on and entering a tax rate, both kept in
 * FlintPreferenceManager. Toggling the check box saves the enabled flag at once and shows or hides
 * the rate row, the hint and the keyboard. DecimalTextWatcher watches the rate field. On back, the
 * flag and the rate are cleared if the box is off or the rate is empty, "." or zero. A save task
 * then runs. When it succeeds, the local database tax status and percent are updated, and the
 * merchant record re-read from the database is uploaded if the network is available. Server
 * failures that return a Response are reported to Mixpanel.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.DecimalTextWatcher;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;

import java.io.IOException;

public class Tax extends FlintBaseActivity {

	private CheckBox taxCheckbox;
	private FlintPreferenceManager fm;
	private LinearLayout taxRateView;
	private TextView taxpercent;
	private EditText tax_amount;
	/**
	 * Holds the save task started from onBackPressed.
	 */
	private FlintApiService flintApiService;

	@Override
	protected void onFlintCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.newtax);
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.settings_tax));
		getActionBar(true, true," "+getResources().getString(R.string.settings_tax),
				View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, 0);

		taxCheckbox = (CheckBox) findViewById(R.id.tax_enable);
		tax_amount = (EditText) findViewById(R.id.tax_rate);
		fm = new FlintPreferenceManager(this);
		taxRateView = (LinearLayout) findViewById(R.id.taxrateview);
		taxpercent = (TextView) findViewById(R.id.percent_text);
		ImageView view = (ImageView) findViewById(R.id.edit_text_style);
		// The box is set before its listener is attached at the end of this method, so restoring
		// the state does not save the preference again or send a Mixpanel event.
		taxCheckbox.setChecked(fm.isTaxEnabled());
		tax_amount.addTextChangedListener(new DecimalTextWatcher(tax_amount,2,4,taxpercent,fm));
		if(!FlintApplication.isStagingBuild()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		TextView taxHint = (TextView) findViewById(R.id.tax_hint);
		if (fm.isTaxEnabled()) {
			tax_amount.setVisibility(View.VISIBLE);
			taxHint.setVisibility(View.VISIBLE);
			tax_amount.requestFocus();
			// The stored rate goes through Util.formatTaxValue before display. The percent label
			// appears only when a non-empty rate exists.
			if(fm.getTaxRate()!=null && !"".equals(fm.getTaxRate()) && fm.getTaxRate().length()>0){
				String formattedTaxValue=Util.formatTaxValue(fm.getTaxRate());
				tax_amount.setText(formattedTaxValue);
				taxpercent.setVisibility(View.VISIBLE);
			}
		}else{
			// With tax off, the hint keeps its space (INVISIBLE) while the whole rate row is
			// removed from the layout (GONE).
			taxHint.setVisibility(View.INVISIBLE);
			taxRateView.setVisibility(View.GONE);
			hideKeyboard();
		}
		taxCheckbox.setOnCheckedChangeListener(taxCheckBoxClick);
		// The keyboard is shown only when a rate was filled in above; an empty field keeps it
		// hidden.
		if(tax_amount.getText().toString().equals("")){
			hideKeyboard();
		}else{
			showkeyboard();
		}

	}

	/**
	 * Saves the enabled flag on every toggle. The rate itself is only checked, and possibly
	 * cleared, in onBackPressed.
	 */
	private CompoundButton.OnCheckedChangeListener taxCheckBoxClick=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			fm.setSalesTax(taxCheckbox.isChecked());
			TextView taxHint = (TextView) findViewById(R.id.tax_hint);
			String taxEnabled;
			if (taxCheckbox.isChecked()) {
				taxEnabled = "Yes";
				tax_amount.requestFocus();
				taxRateView.setVisibility(View.VISIBLE);
				taxHint.setVisibility(View.VISIBLE);
				showkeyboard();
			} else {
				taxEnabled = "No";
				taxRateView.setVisibility(View.GONE);
				taxHint.setVisibility(View.INVISIBLE);
				hideKeyboard();
			}
			AndroidMixpanel.getInstance().setTaxEnabled(taxEnabled);
		}
	};

	/**
	 * Listener for the merchant upload that starts after a successful tax save. Only failures
	 * carrying a Response are acted on, by reporting them to Mixpanel.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiSaveServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		@Override
		public void onTaskBegin(int source) {

		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintTaskService,
								   Object[] parameters, int source, boolean isSucess,
								   Object taskResult) {
			if (!isSucess && taskResult != null && taskResult instanceof Response) {
				Response response = (Response) taskResult;
				AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
						response.serverErrorMessage, getResources().getString(R.string.settings_tax));
			}
		}
	};

	/**
	 * Builds, but does not start, a task with source 37. On success its result is only logged; a
	 * failure with a Response is reported to Mixpanel.
	 */
	private FlintApiService getFlintTaxPreferences() {
		FlintApiService flintTransactionService = new FlintApiService(
				getApplicationContext(), 37,
				new FlintApiService.FlintAsyncTaskListener() {
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
					}

					@Override
					public void onTaskComplete(FlintApiService flapiService,
											   Object[] parameters, int source,
											   boolean isSuccess, Object taskresult) {
						super.onTaskComplete(flapiService, parameters, source,
								isSuccess, taskresult);
						if (isSuccess) {
							FlintLog.d("Getting Tax preferences"
									+ taskresult);
						}else if (!isSuccess && taskresult != null && taskresult instanceof Response) {
							Response response = (Response) taskresult;
							AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
									response.serverErrorMessage, getResources().getString(R.string.settings_tax));
						}
					}
				});
		return flintTransactionService;
	}

	@Override
	public void onBackPressed() {
		// Three cases clear the tax setting: the box is unchecked; the rate is empty or just ".";
		// or the rate parses to zero, for example "0.00". A checked box with a rate such as "7.25"
		// leaves the preferences untouched here.
		String taxAmount = tax_amount.getText().toString();
		if (!taxCheckbox.isChecked()) {
			fm.setSalesTax(false);
			fm.setTaxRate("");
		} else if (taxAmount.isEmpty() || taxAmount.equals(".")) {
			fm.setSalesTax(false);
			fm.setTaxRate("");
		} else if (!taxAmount.isEmpty() && Double.parseDouble(taxAmount) == 0) {
			fm.setSalesTax(false);
			fm.setTaxRate("");
		}

		// The save task always runs, and the activity finishes without waiting for it. Its
		// callbacks therefore run while or after this activity finishes, using the application
		// context.
		flintApiService = getFlintApiAsyncSetTax();
		flintApiService.execute();
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}

	private FlintApiService getFlintApiAsyncSetTax() {
		FlintApiService flintTransactionService = new FlintApiService(getApplicationContext(),
				36,
				new FlintApiService.FlintAsyncTaskListener() {

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
					}

					@Override
					public void onTaskComplete(FlintApiService flapiService,
											   Object[] parameters, int source,
											   boolean isSuccess, Object taskresult) {
						super.onTaskComplete(flapiService, parameters, source, isSuccess,
								taskresult);

						// On success the local database is first brought in line with the
						// preferences. The merchant is then re-read from the database, so the
						// upload carries the new tax values.
						if (isSuccess) {
							Merchant merchant = null;
							DBAdapter dbAdapter = DBAdapter.getInstance();
							boolean taxEnabled = fm.isTaxEnabled();
							try {
								dbAdapter.updateTaxStatus(getApplicationContext(),
										taxEnabled ? "True" : "False");
								dbAdapter.updateTaxPercent(getApplicationContext(),
										fm.getTaxRate());
								try {
									merchant =
											dbAdapter.getMerchantDetails(getApplicationContext());
								} catch (Exception e) {
									e.printStackTrace();
								}

					FlintApiService flintApiService = new FlintApiService(
									getApplicationContext(),
									15,
									flintApiSaveServiceListner);
							// With no network the upload is simply skipped, and nothing in this
							// code retries it.
							if (Util.isNetworkAvailable(getApplicationContext())) {
								flintApiService.execute(merchant);
							}
							} catch (IOException e) {
								e.printStackTrace();
							}

				} else if (!isSuccess && taskresult != null && taskresult instanceof Response) {
							Response response = (Response) taskresult;
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
					response.serverErrorMessage, getResources().getString(R.string.settings_tax));
						}
					}
				});
		return flintTransactionService;
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Both keyboard helpers act through tax_amount, so they may only run after it has been
		// assigned in onFlintCreate.
		imm.hideSoftInputFromWindow(tax_amount.getWindowToken(), 0);
	}

	private void showkeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(tax_amount, InputMethodManager.SHOW_IMPLICIT);
	}
}
