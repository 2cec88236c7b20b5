/*
 * Shows the details of one client read from the local ClientDB, located by an id passed as text in
 * the "key" extra. The custom action bar shows the client's name, a "Clients" back label and an
 * Edit button; Edit opens the ADDCLIENT screen with the client's id. Email is always filled. The
 * phone, billing address, shipping address, notes and creation date rows are each hidden when they
 * have nothing to show. Any exception during setup is only logged, leaving the rows after the
 * failing step unfilled.
 */
package com.solnefen.client;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.modal.client.response.Client;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.views.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientDetail extends FlintBaseActivity {

	private TextView editTextView;
	/**
	 * Set only in onFlintCreate; save reads its id, so it must have loaded before Edit is tapped.
	 */
	private Client clientObject;

	public ClientDetail() {
	}

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.client_detail);

		try {
			Bundle extras = getIntent().getExtras();
			// The id arrives as decimal text; a missing extra or non-numeric text throws here, the
			// outer catch logs it, and clientObject stays null.
			int clientId = Integer.parseInt(extras.getString("key"));
			this.clientObject = new ClientDB(this).getClientById(clientId);
			ActionBar actionBar = getActionBar();
			// set configuration to action bar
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
			View v = inflator.inflate(R.layout.new_client_action_bar, null);
			new android.support.v7.app.ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v);

			// The layout's "save" view is reused as the Edit button; its text and white colour are
			// set here in code.
			editTextView = (TextView) v.findViewById(R.id.save);
			editTextView.setText("Edit");
			editTextView.setTextColor(Color.parseColor("#FFFFFF"));
			editTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientDetail.this.save(v);
				}
			});

			TextView title_text = (TextView) v.findViewById(R.id.title_text);
			title_text.setText(this.clientObject.getName());

			TextView back = (TextView) v.findViewById(R.id.back);
			back.setText("Clients");

			CustomTextViewFontNormal client_email = (CustomTextViewFontNormal) findViewById(R.id.email);
			client_email.setText(this.clientObject.getEmail());

			LinearLayout phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
			CustomTextViewFontNormal client_phone = (CustomTextViewFontNormal) findViewById(R.id.phone);
			// TextUtils.isEmpty treats both null and "" as empty, so either one hides the whole
			// phone row.
			if (!TextUtils.isEmpty(clientObject.getPhone())) {
				client_phone.setText(this.clientObject.getPhone());
			} else {
				phone_layout.setVisibility(View.GONE);
			}

			LinearLayout billingAddress_layout = (LinearLayout) findViewById(R.id.billingAddress_layout);
			CustomTextViewFontNormal client_billingAddress = (CustomTextViewFontNormal) findViewById(R.id.billingAddress);
			// The section is hidden only when all four parts are empty; otherwise all four are
			// joined, for example "12 Hill Rd", "Leeds", "WY", "LS1" gives "12 Hill Rd\n Leeds WY
			// LS1", with a leading space on the second line.
			if (TextUtils.isEmpty(clientObject.getBillingAddress())
					&& TextUtils.isEmpty(clientObject.getBillingCity())
					&& TextUtils.isEmpty(clientObject.getBillingState())
					&& TextUtils.isEmpty(clientObject.getBillingPostalCode())) {
				billingAddress_layout.setVisibility(View.GONE);
			} else {
				client_billingAddress.setText(this.clientObject
						.getBillingAddress()
						+ "\n "
						+ this.clientObject.getBillingCity()
						+ " "
						+ this.clientObject.getBillingState()
						+ " "
						+ this.clientObject.getBillingPostalCode());
			}

			LinearLayout shippingAddress_layout = (LinearLayout) findViewById(R.id.shippingAddress_layout);
			CustomTextViewFontNormal client_shippingAddress = (CustomTextViewFontNormal) findViewById(R.id.shippingAddress);
			// Shipping follows the same all-four-empty rule and the same two-line format as
			// billing.
			if (TextUtils.isEmpty(clientObject.getShippingAddress())
					&& TextUtils.isEmpty(clientObject.getShippingCity())
					&& TextUtils.isEmpty(clientObject.getShippingState())
					&& TextUtils.isEmpty(clientObject.getShippingPostalCode())) {
				shippingAddress_layout.setVisibility(View.GONE);
			} else {
				client_shippingAddress.setText(this.clientObject
						.getShippingAddress()
						+ "\n "
						+ this.clientObject.getShippingCity()
						+ " "
						+ this.clientObject.getShippingState()
						+ " "
						+ this.clientObject.getShippingPostalCode());
			}

			LinearLayout notes_layout = (LinearLayout) findViewById(R.id.notes_layout);
			CustomTextViewFontNormal client_notes = (CustomTextViewFontNormal) findViewById(R.id.notes);
			if (!TextUtils.isEmpty(clientObject.getNotes())) {
				client_notes.setText(this.clientObject.getNotes());
			} else {
				notes_layout.setVisibility(View.GONE);
			}
			
			LinearLayout creation_time_layout = (LinearLayout) findViewById(R.id.creation_time_layout);
			CustomTextViewFontNormal creation_time = (CustomTextViewFontNormal) findViewById(R.id.creation_time);
			// Only the text before the first "T" is parsed as yyyy-MM-dd, and any time part is
			// dropped. The output is an abbreviated month, a two-digit day, a comma with no space,
			// then the year.
			if (!TextUtils.isEmpty(this.clientObject.getCreationTimestamp())) {
				try {
					String[] dateText = this.clientObject.getCreationTimestamp().split("T");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat DesiredFormat = new SimpleDateFormat(
							"MMM dd,yyyy");
					Date date = sdf.parse(dateText[0]);
					String formattedDate = DesiredFormat.format(date.getTime());
					creation_time.setText(formattedDate);
				} catch (Exception e) {
					FlintLog.d("Error", e.getMessage());
				}
			} else {
				creation_time_layout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			FlintLog.d("Client Detail " + e);
		}
	}

	/**
	 * Sends the client's id under "id" so the ADDCLIENT screen can open this client for editing.
	 */
	public void save(View v) {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(this);
		Bundle bundle = new Bundle();
		bundle.putInt("id", this.clientObject.getId());
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(bundle, NavigationManager.Navigation.ADDCLIENT, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		NavigationManager nm = new NavigationManager(this);
		nm.backwardNavigation(null, NavigationManager.Navigation.CLIENT_LIST, true);
	}

	/**
	 * Takes a View so it can serve as a layout click handler; it shares the same path as the
	 * hardware back button.
	 */
	public void back(View v) {
		onBackPressed();
	}
}
