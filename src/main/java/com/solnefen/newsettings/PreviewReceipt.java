/*
 * Shows a preview of the payment receipt built from a Merchant passed in the launching intent
 * under the key "merchant". onFlintCreate reads that extra into the merchant field, sets up the
 * action bar and then calls setPreviewDetails. That method fills the logo, today's date and the
 * merchant's name, contact details, description and memo into the layout's views. Outside staging
 * builds the window is marked secure, which blocks screenshots.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreviewReceipt extends FlintBaseActivity {
	/**
	 * Stays null when the intent has no "merchant" extra; setPreviewDetails then sets only the
	 * logo and date and leaves the text fields as the layout defines them.
	 */
	private Merchant merchant;

	@Override
	protected void onFlintCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.newsettings_previewreceipt);
		Bundle bundle = getIntent().getExtras();
		// Guards against an intent with no extras or without the key; the cast assumes the extra
		// is a Merchant.
		if (bundle != null && bundle.containsKey("merchant")) {
			merchant = (Merchant) bundle.getSerializable("merchant");
		}
		getActionBar(true, true, " Payment Receipt",
				View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, 0);
		// Must run after setContentView and after merchant is read, because it looks up views and
		// reads the field.
		setPreviewDetails();

		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	void setPreviewDetails() {
		// set business logo
		ImageView logoImageView = (ImageView) findViewById(R.id.logo_image);
		setLogoImage(getApplicationContext(), logoImageView);
		TextView dateView = (TextView) findViewById(R.id.preview_date);
		Calendar cal = Calendar.getInstance();
		// The pattern gives an abbreviated month, a two-digit day, a comma with no following space
		// and a four-digit year, in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
		dateView.setText(sdf.format(cal.getTime()));

		TextView businessName = (TextView) findViewById(R.id.preview_business_id);
		TextView email = (TextView) findViewById(R.id.preview_email_id);
		TextView phoneNumber = (TextView) findViewById(R.id.preview_phone_number_id);
		TextView website = (TextView) findViewById(R.id.preview_web_id);
		TextView business_description = (TextView) findViewById(R.id.preview_business_description);
		TextView default_memo = (TextView) findViewById(R.id.preview_memo);

		if (merchant != null) {
			businessName.setText(merchant.getBusinessName());
			email.setText(merchant.getEmailAddress());
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

			try {
				// Numbers without a country code are parsed as US numbers and shown in national
				// format. If parsing fails, the phone view keeps its layout text and only a
				// message goes to stderr.
				Phonenumber.PhoneNumber numberProto = phoneUtil.parse(merchant.getPhoneNumber(), "US");
				phoneNumber.setText(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
			} catch (NumberParseException e) {
				System.err.println("NumberParseException was thrown: " + e.toString());
			}
			website.setText(merchant.getUrl());
			business_description.setText(merchant.getBusinessDescription());
			// A null or empty memo falls back to the preview_receipt_emptymemo string resource.
			if (merchant.getDefaultMemo() == null || "".equals(merchant.getDefaultMemo()))
				default_memo.setText(getResources().getString(R.string.preview_receipt_emptymemo));
			else
				default_memo.setText(merchant.getDefaultMemo());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so that the transition applies to the finish that the default back
		// handling starts.
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
}
