/*
 * Opens the screen that an incoming link's URI path names, or sends the user to sign-in first. The
 * exact path picks a NavigationManager.Navigation target, and a few paths also record themselves
 * as a history, reset or welcome marker string. The sign-in flag from FlintPreferenceManager then
 * picks the route. When signed in, the link goes straight to its target, with a Bundle of markers
 * if one was set. When not signed in, it goes to SIGNIN with the target and markers in a Bundle.
 * Nothing is forwarded when the intent carries no URI or path.
 */
package com.solnefen.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;

public class FlintDeepLink extends FlintBaseActivity {

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		
		// getData() returns null for a launch without a data URI, which skips every branch below.
		Intent deeplinkIntent = getIntent();
        Uri launchUri = deeplinkIntent.getData();
        FlintPreferenceManager fm = new FlintPreferenceManager(this);
        NavigationManager nm = new NavigationManager(this);
        NavigationManager.Navigation deeplink = null;
        // An empty string means "no marker"; the forwarding code tests each one with isEmpty(), so
        // these must start empty and not null.
        String dlHistoryPath = "";
        String dlResetPath = "";
        String dlWelcomePath = "";

        if(launchUri != null && launchUri.getPath() != null){
            // Matching is exact, trailing slash included: "/100" or "/100/x" matches nothing and
            // leaves deeplink null.
            if(launchUri.getPath().equals("/100/")){
                // Deeplink to Welcome Screen
                deeplink = NavigationManager.Navigation.LOGIN;
                dlWelcomePath = "/100/";
            }
            else if(launchUri.getPath().equals("/120/")){
                // Deeplink to Amount Screen
                deeplink = NavigationManager.Navigation.AMOUNT;
            }
            else if(launchUri.getPath().equals("/204/")){
                // Deeplink to Edit Receipt Screen
                deeplink = NavigationManager.Navigation.EDIT_RECEIPT;
            }
            else if(launchUri.getPath().equals("/110/")){
                // Deeplink to Sign in Screen
                deeplink = NavigationManager.Navigation.SIGNIN;
                dlResetPath = "/110/";
            }
            else if(launchUri.getPath().equals("/211/")){
                // Deeplink to Transaction History - View 
                deeplink = NavigationManager.Navigation.TRANSACTION_HISTORY;
                // "/211/" and "/200/" share one target, so the recorded path is the only thing in
                // the forwarded Bundle that tells them apart.
                dlHistoryPath = "/211/";
            }
            else if(launchUri.getPath().equals("/200/")){
                // Deeplink to Transaction History - Search
                deeplink = NavigationManager.Navigation.TRANSACTION_HISTORY;
                dlHistoryPath = "/200/";
            }
            else if(launchUri.getPath().equals("/201/")){
                // Deeplink to User Settings
                deeplink = NavigationManager.Navigation.SETTINGS;
            }
            else if(launchUri.getPath().equals("/205/")){
                // Deeplink to Direct Deposit
                deeplink = NavigationManager.Navigation.DIRECT_DEPOSIT;
            }
            else if(launchUri.getPath().equals("/213/")){
                // Deeplink to Invoice
                deeplink = NavigationManager.Navigation.INVOICE;
            }
            else if(launchUri.getPath().equals("/206/")){
                // Deeplink to Tax
                deeplink = NavigationManager.Navigation.TAX;
            }
            else if(launchUri.getPath().equals("/212/")){
                // Deeplink to Tips
                deeplink = NavigationManager.Navigation.TIPS;
            }
            else if(launchUri.getPath().equals("/207/")){
                // Deeplink to Item Management
                deeplink = NavigationManager.Navigation.MANAGE_ITEM;
            }
            else if(launchUri.getPath().equals("/208/")){
                // Deeplink to Security 
                deeplink = NavigationManager.Navigation.SECURITY;
            }
            else if(launchUri.getPath().equals("/209/")){
                // Deeplink to Card Scan
                deeplink = NavigationManager.Navigation.CARD_SCAN;
            }
            else if(launchUri.getPath().equals("/210/")){
                // Deeplink to Help Screen
                deeplink = NavigationManager.Navigation.HELP;
            }
            else if(launchUri.getPath().equals("/app/")){
                // Deeplink to App Screen
                deeplink = NavigationManager.Navigation.DASHBOARD;
            }

            // Forward deeplink to appropriate screen
            if(fm.getSignInFlag()){
            	// When signed in, an unmatched path leaves the target null, and nothing is
            	// forwarded.
            	if(deeplink != null){
            		// Each path branch sets at most one marker, so at most one of these keys ends
            		// up in the Bundle.
            		if(dlHistoryPath.isEmpty() && dlResetPath.isEmpty() && dlWelcomePath.isEmpty()){
            			//No deeplink indication to forward
            			nm.forwardNavigation(null, deeplink, true);
            		}
            		else{
            			//deeplink indication to forward
            			Bundle dlIndocation = new Bundle();
            			if(!dlHistoryPath.isEmpty()){
            				dlIndocation.putString("deeplinkHistoryPath", dlHistoryPath);
            			}
            			if(!dlResetPath.isEmpty()){
            				// Runs only on the signed-in route for "/110/", before forwarding; the
            				// signed-out route adds the same reset key without calling it.
            				clearPreviousLogin();
           					dlIndocation.putString("deeplinkResetPath", dlResetPath);
            			}
            			if(!dlWelcomePath.isEmpty()){
            				dlIndocation.putString("deeplinkWelcomeCode", dlWelcomePath);
            			}
            			nm.forwardNavigation(dlIndocation, deeplink, true);
            		}
            	}
            }
            else{
        		// For example, "/120/" while signed out sends {deeplink: AMOUNT} to SIGNIN. An
        		// unmatched path still gets here and stores a null deeplink.
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("deeplink", deeplink);
    			if(!dlHistoryPath.isEmpty()) bundle.putString("deeplinkHistoryPath", dlHistoryPath);
    			if(!dlResetPath.isEmpty()) bundle.putString("deeplinkResetPath", dlResetPath);
    			if(!dlWelcomePath.isEmpty()) bundle.putString("deeplinkWelcomeCode", dlWelcomePath);
    			// The intended target travels only inside the Bundle; SIGNIN is the screen
    			// actually opened.
    			nm.forwardNavigation(bundle, NavigationManager.Navigation.SIGNIN, true);
	        }
		}
	}
	
}
