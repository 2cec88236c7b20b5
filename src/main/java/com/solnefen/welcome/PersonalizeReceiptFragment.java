/*
 * Shows a preview of the merchant's receipt as a page of the setup guide. On each resume it loads
 * the saved logo from a local file and starts a FlintApiService request with source 12; when a
 * Merchant result arrives, the listener writes the business name, email, phone, website, logo and
 * today's date into the views found in onCreateView. The receipt button hands control to the host
 * activity through WelcomeInterface.openEditReceipt, or shows a network alert when offline. The
 * views and typeface must be set in onCreateView before the listener runs, since it writes to them
 * without null checks.
 */
package com.solnefen.welcome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseFragment;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for personalizing the receipt.
 */
public class PersonalizeReceiptFragment extends FlintBaseFragment {
	public LayoutInflater inflater;
	private Typeface typefaceHelvetica;
	private TextView BusinessText, emailText, phoneText, date, website;
	private WelcomeInterface welcomeListener;
	private Merchant merchant;
	private ImageView logoImage;

	public PersonalizeReceiptFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement WelcomeInterface, or this cast throws
		// ClassCastException during attach.
		welcomeListener = (WelcomeInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied; the views
		// looked up here are kept in fields so the API listener can fill them later.
		View view = inflater.inflate(R.layout.receipt_cutomization, null);
		Button receiptSetUpBtn = (Button) view.findViewById(R.id.receiptBtn);
		BusinessText = (TextView) view.findViewById(R.id.image_text);
		emailText = (TextView) view.findViewById(R.id.mail_id);
		phoneText = (TextView) view.findViewById(R.id.phone_no);
		date = (TextView) view.findViewById(R.id.receipt_date);
		website = (TextView) view.findViewById(R.id.web_site);
		logoImage = (ImageView) view.findViewById(R.id.image_logo);

		receiptSetUpBtn.setOnClickListener(onReceiptSetupBtnClick);
		// The bold font is loaded once per view creation, but it is applied to the business name
		// only when merchant data arrives.
		typefaceHelvetica = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Helvetica-Bold.otf");
		return view;

	}

	private View.OnClickListener onReceiptSetupBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening the receipt editor needs the network; an offline tap only shows the alert.
			if (Util.isNetworkAvailable(getActivity())) {
				welcomeListener.openEditReceipt();
			} else {
				showNetworkAlert();
			}
		}
	};

	@Override
	public void onResume() {
		// Loading the logo before the request gives the preview an image straight away; it is
		// loaded again after the merchant data arrives.
		setLogoImage();
		// The request is sent on every resume, so coming back from the receipt editor refreshes
		// the preview; 12 is passed back to the listener as source.
		FlintApiService flintApiService = new FlintApiService(
				getActivity(), 12,
				flintApiServiceListner);
		flintApiService.execute();
		super.onResume();
	}

	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {
			if (isSuccess) {
				if (result != null) {
					// A failed task, a null result or a non-Merchant result leaves every view
					// unchanged.
					if (result instanceof Merchant) {
						merchant = (Merchant) result;
						String merchantBusinessText = merchant.getBusinessName() == null ? ""
								: merchant.getBusinessName();
						// Business names may arrive with the "&amp;" entity, e.g. "Fish &amp;
						// Chips" becomes "Fish & Chips".
						if (merchantBusinessText.contains("&amp;")) {
							merchantBusinessText = merchantBusinessText
									.replace("&amp;", "&");
						}
						BusinessText.setTypeface(typefaceHelvetica);
						BusinessText.setText(merchantBusinessText);
						// A null email and the placeholder address, compared case-insensitively,
						// both show as blank.
						emailText
								.setText(merchant.getEmailAddress() == null ? ""
										: merchant
												.getEmailAddress()
												.equalsIgnoreCase(
														"missing@merchant.example") ? ""
												: merchant.getEmailAddress());
						// A null or placeholder number skips formatting, so the phone view keeps
						// whatever text it already had.
						if (merchant.getPhoneNumber() != null
								&& !merchant.getPhoneNumber().equalsIgnoreCase(
										"1235551212")) {
							formatNumber(merchant.getPhoneNumber());

						}
						website.setText(merchant.getUrl() == null ? ""
								: merchant.getUrl());
						setLogoImage();
						Calendar cal = Calendar.getInstance();
						Date currentDate = cal.getTime();
						// The pattern gives the full month name, a two-digit day and a four-digit
						// year, with no space after the comma.
						SimpleDateFormat dt = new SimpleDateFormat(
								"MMMM dd,yyyy");
						date.setText(dt.format(currentDate));
					}
				}
			}
		}

		@Override
		public void onTaskBegin(int source) {
		}

	};

	/**
	 * One-button alert: the left button is hidden, and OK only dismisses the dialog.
	 */
	public void showNetworkAlert() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle(getResources().getString(
				R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(
				R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(
				getResources().getString(R.string.ok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * function setLogoImage() sets the saved logo image to the logo image view.
	 */
	private void setLogoImage() {
		// A null file, a failed decode or a FileNotFoundException, which only prints a stack
		// trace, all leave the image view as it was.
		File file;
		try {
			file = Util.getDestinationFilePath(getActivity());
			if (file != null) {
				Bitmap bitmap = Util.decodeFile(file,
						60);
				if (bitmap != null) {
					logoImage.setImageBitmap(bitmap);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Parsing with "US" as the default region treats a number without a country code as a US
	 * number, and NATIONAL formatting turns "2025550123" into "(202) 555-0123"; on a parse failure
	 * the error is logged and the phone view is left untouched.
	 */
	public void formatNumber(String str) {
		// Get an instance of PhoneNumberUtil.
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String number = str;
		try {
			// parse the number, with "US" as the default region.
			Phonenumber.PhoneNumber phNumberProto = phoneUtil.parse(number,
					"US");

			// Pass the parsed number and the PhoneNumberFormat into the
			// format() method to get the correctly formatted number.
			phoneText
					.setText(phoneUtil.format(phNumberProto,
							PhoneNumberUtil.PhoneNumberFormat.NATIONAL));

		} catch (NumberParseException e) {
			FlintLog.d("flintStaging", "NumberParseException was thrown: "
					+ e.toString());

		}
	}

}
