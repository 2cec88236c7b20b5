/*
 * Shows one FAQ answer in a WebView. It takes the action bar title from the title extra and the
 * page address from the link extra. Without network, it shows the base class alert instead of
 * loading the page.
 */
package com.solnefen.newhelp;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

public class FaqItemDetails extends FlintBaseActivity
{
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_web_view);
		Bundle bundle = getIntent().getExtras();
		// No Print Screen or App switcher thumbnail for all release build
		if(!FlintApplication.isStagingBuild())
		{
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
		 WindowManager.LayoutParams.FLAG_SECURE);
		}
		WebView webView = (WebView)findViewById(R.id.help_faq_web_view_id);
		// JavaScript is on, so scripted FAQ pages run, while the built-in zoom controls are off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		getActionBar(true, true, " " + bundle.getString("title"), 4, 4, 4, 0);
		// Setting a client keeps link taps inside this WebView rather than handing them to an
		// external browser.
		webView.setWebViewClient(new WebViewClient() 
		{
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) 
			 {
			  return false; // let the WebView load the URL itself
			 }
		});
		
		if (Util.isNetworkAvailable(getApplicationContext()))
		{
			webView.loadUrl(bundle.getString("link"));
		}  
		else
		{
			showNetworkAlert(this);
		}
		
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.forwardchild,R.anim.forwardparent);
	}
}
