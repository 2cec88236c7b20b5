/*
 * Shows the sign-in form, checks the entered email and password, and starts FlintWelcome with them
 * plus the incoming extras; a stored stay-logged-in session skips the form. onFlintCreate either
 * forwards at once or builds the form, and signInClickHandler reads the fields that only the form
 * path sets.
 */
package com.solnefen.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.R;

/**
 * The sign-in screen: email and password, handed to FlintWelcome, which signs in. A user who is
 * signed in and stays logged in goes straight on. The deep-link extras ("deeplink",
 * "deeplinkResetPath", "deeplinkWelcomeCode") are handed on; a failed sign-in comes back here
 * with its "message".
 */
public class SignIn extends FlintBaseActivity {

	private EditText emailText;
	private EditText passwordText;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		Bundle extras = getIntent().getExtras();
		// Skips the form only when both preferences hold and no reset-path deep link came in; with
		// a reset path, the form shows even for a stored session.
		if (fm.getSignInFlag() && fm.isStayLoggedIn()
				&& (extras == null || !extras.containsKey("deeplinkResetPath"))) {
			// A passed deeplink screen is the target, and without one the target is DASHBOARD; for
			// example, no extras at all gives DASHBOARD. The extras are forwarded unchanged.
			NavigationManager.Navigation target = extras == null ? null
					: (NavigationManager.Navigation) extras.getSerializable("deeplink");
			new NavigationManager(this).forwardNavigation(extras,
					target == null ? NavigationManager.Navigation.DASHBOARD : target, true);
			// Returns before setContentView, so emailText and passwordText stay null and the form
			// is never built.
			return;
		}
		setContentView(R.layout.sign_in);
		emailText = (EditText) findViewById(R.id.sign_in_email);
		passwordText = (EditText) findViewById(R.id.sign_in_password);
		emailText.setText(fm.getPreviousEmailld());
		if (extras != null && extras.getString("message") != null) {
			showCustomAlert("", extras.getString("message"), this);
		}
	}

	public void signInClickHandler(View view) {
		String email = emailText.getText().toString().trim();
		String password = passwordText.getText().toString();
		// The checks run in this order and only the first failure is shown; the email is trimmed,
		// while the password is used as typed.
		if (email.length() == 0) {
			showCustomAlert("", getString(R.string.sign_in_empty_email), this);
		} else if (!Util.isEmailValid(email)) {
			showCustomAlert("", getString(R.string.sign_in_invalid_email), this);
		} else if (password.length() == 0) {
			showCustomAlert("", getString(R.string.sign_in_empty_password), this);
		} else {
			Intent intent = new Intent(this, FlintWelcome.class);
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			// Drops any old failure message copied from this screen's extras before the new
			// credentials are added.
			intent.removeExtra("message");
			intent.putExtra("email", email);
			intent.putExtra("password", password);
			startActivity(intent);
			finish();
		}
	}
}
