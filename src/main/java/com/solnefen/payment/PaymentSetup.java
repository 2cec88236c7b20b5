/*
 * Shows the web page that completes a merchant's payment account setup, built from
 * Url.COMPLETE_ACCOUNT_SETUP plus the merchant_id intent extra. JavaScript is enabled and built-in
 * zoom controls are off.
 */
package com.solnefen.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Url;
import com.solnefen.views.R;

/*
 * Webview to show to complete payment setup
 */
public class PaymentSetup extends FlintBaseActivity {

	private ProgressDialog pd;

	@Override
	protected void onFlintCreate(Bundle savedInstance) {
		new NavigationManager(this);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_setup);

		Bundle b = getIntent().getExtras();
		// The launching intent is expected to carry a merchant_id extra.
		String merchant_id = b.getString("merchant_id");
		
		WebView mWeb = (WebView) findViewById(R.id.account_setup_webview);
		String url = Url.COMPLETE_ACCOUNT_SETUP + merchant_id;
		FlintLog.d("URL :" + url);
		WebSettings webSettings = mWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		mWeb.setWebViewClient(new PaymentSetupClient());
		mWeb.loadUrl(url);
	}

	/**
	 * With no overrides, WebViewClient defaults apply, so links followed in the page load inside
	 * this WebView instead of an external browser.
	 */
	class PaymentSetupClient extends WebViewClient {

	
	}
}
