/*
 * Maps each Navigation constant to a screen class and starts it from the one activity the manager
 * was built with, copying the caller's Bundle into the intent as extras. The forward calls start
 * the target plainly or for a result. The backward call adds clear-top and single-top flags, so an
 * open target is brought back instead of stacked again. Every public call ends in leave, which
 * optionally finishes the current activity and then sets the transition animation, so that step
 * always follows the start.
 */
package com.solnefen.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnefen.client.AddClient;
import com.solnefen.client.ClientDetail;
import com.solnefen.client.ClientListActivity;
import com.solnefen.newhelp.Faq;
import com.solnefen.newhelp.Help;
import com.solnefen.newhelp.ScanInstructionActivity;
import com.solnefen.newsettings.EditReceipt;
import com.solnefen.newsettings.EnableInvoice;
import com.solnefen.newsettings.MainSettings;
import com.solnefen.newsettings.ManageItem;
import com.solnefen.newsettings.ManageNewItem;
import com.solnefen.newsettings.NewDirectDeposit;
import com.solnefen.newsettings.PreviewReceipt;
import com.solnefen.newsettings.Security;
import com.solnefen.newsettings.Tax;
import com.solnefen.newsettings.Tips;
import com.solnefen.newtransactionhistory.TransactionHistory;
import com.solnefen.payment.NewAmount;
import com.solnefen.payment.NewCompleteTransaction;
import com.solnefen.payment.NewCreditCard;
import com.solnefen.payment.NewEditScannedCard;
import com.solnefen.payment.NewPayementMode;
import com.solnefen.payment.NewSignature;
import com.solnefen.payment.ReviewTransaction;
import com.solnefen.payment.invoice.Invoice;
import com.solnefen.paywall.ClientLimitPaywall;
import com.solnefen.paywall.InvoiceLimitPaywall;
import com.solnefen.paywall.PaymentInfo;
import com.solnefen.paywall.Plans;
import com.solnefen.settings.scan.NewCardScan;
import com.solnefen.settings.scan.ScanMode;
import com.solnefen.settings.scan.ScanSettings;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;
import com.solnefen.welcome.SetupGuide;
import com.solnefen.welcome.SignIn;

/**
 * Opens the screen of a Navigation target from the given activity, with the bundle as extras.
 */
public class NavigationManager {

	/**
	 * LOGIN and SIGNIN open the same screen, and so do REVIEW_RECEIPT and REVIEW_RECEIPT_INVOICE;
	 * the constant itself is never put in the intent, so the opened screen can tell such pairs
	 * apart only through the bundle.
	 */
	public enum Navigation {
		ADDCLIENT, ADD_NEW_ITEM, AMOUNT, CARD_SCAN, CLIENT_DETAIL, CLIENT_LIST, COMPLETE_PAYMENT, CREDIT_CARD,
		DASHBOARD, DIRECT_DEPOSIT, EDIT_RECEIPT, ENABLEINVOICE, FAQ, HELP, INVOICE, LOGIN, MANAGE_ITEM,
		PAYMENT_INFO, PAYMENT_MODE, PAYWALL_CLIENT_LIMIT, PAYWALL_INVOICE_LIMIT, PAYWALL, PREVIEWRECEIPT,
		REVIEW_RECEIPT_INVOICE, REVIEW_RECEIPT, SCAN_INSTRUCTION, SCAN_MODE, SCAN_SETTINGS, SECURITY, SETTINGS,
		SIGNATURE, SIGNIN, TAX, TIPS, TRANSACTION_HISTORY, VERIFY_SCANNED_CARD, WELCOME
	}

	/**
	 * Every start, finish and animation override goes through this activity, so a manager serves
	 * only the screen that created it.
	 */
	private final Activity activity;

	public NavigationManager(Activity activity) {
		this.activity = activity;
	}

	/** Opens the target; with finishCurrent the current screen closes. */
	public void forwardNavigation(Bundle bundle, Navigation navigation, boolean finishCurrent) {
		activity.startActivity(intent(bundle, navigation));
		// Forward moves pass the backwardchild and backwardparent pair as the enter and exit
		// animations; backwardNavigation passes the forward pair.
		leave(finishCurrent, R.anim.backwardchild, R.anim.backwardparent);
	}

	/**
	 * A negative requestCode makes startActivityForResult behave like startActivity, with no
	 * result delivered; pass zero or more to get one in onActivityResult.
	 */
	public void forwardNavigationWithActivityResult(Bundle bundle, Navigation navigation, boolean finishCurrent,
			int requestCode) {
		activity.startActivityForResult(intent(bundle, navigation), requestCode);
		leave(finishCurrent, R.anim.backwardchild, R.anim.backwardparent);
	}

	/** Goes back to the target: the screens above it, if it is open, are closed. */
	public void backwardNavigation(Bundle bundle, Navigation navigation, boolean finishCurrent) {
		Intent intent = intent(bundle, navigation);
		// With both flags, if the target is already in the task, the screens above it finish and
		// the existing instance gets the new intent in onNewIntent instead of being recreated; if
		// it is not in the task, a new instance starts as usual.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		leave(finishCurrent, R.anim.forwardchild, R.anim.forwardparent);
	}

	private void leave(boolean finishCurrent, int enterAnim, int exitAnim) {
		// finish runs before overridePendingTransition, so the animation set next applies to this
		// start and close; the override only takes effect when it directly follows startActivity
		// or finish.
		if (finishCurrent) {
			activity.finish();
		}
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	private Intent intent(Bundle bundle, Navigation navigation) {
		Intent intent = new Intent(activity, screen(navigation));
		// A null bundle leaves the intent without extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	private static Class<?> screen(Navigation navigation) {
		// Switching on a null navigation throws NullPointerException before any case is tried.
		switch (navigation) {
		case LOGIN:
		case SIGNIN:
			return SignIn.class;
		case DASHBOARD:
			return Dashboard.class;
		case AMOUNT:
			return NewAmount.class;
		case PAYMENT_MODE:
			return NewPayementMode.class;
		case CREDIT_CARD:
			return NewCreditCard.class;
		case CARD_SCAN:
			return NewCardScan.class;
		case VERIFY_SCANNED_CARD:
			return NewEditScannedCard.class;
		case REVIEW_RECEIPT:
		case REVIEW_RECEIPT_INVOICE:
			return ReviewTransaction.class;
		case SIGNATURE:
			return NewSignature.class;
		case COMPLETE_PAYMENT:
			return NewCompleteTransaction.class;
		case INVOICE:
			return Invoice.class;
		case TRANSACTION_HISTORY:
			return TransactionHistory.class;
		case SETTINGS:
			return MainSettings.class;
		case EDIT_RECEIPT:
			return EditReceipt.class;
		case PREVIEWRECEIPT:
			return PreviewReceipt.class;
		case MANAGE_ITEM:
			return ManageItem.class;
		case ADD_NEW_ITEM:
			return ManageNewItem.class;
		case TAX:
			return Tax.class;
		case TIPS:
			return Tips.class;
		case ENABLEINVOICE:
			return EnableInvoice.class;
		case SECURITY:
			return Security.class;
		case DIRECT_DEPOSIT:
			return NewDirectDeposit.class;
		case SCAN_SETTINGS:
			return ScanSettings.class;
		case SCAN_MODE:
			return ScanMode.class;
		case HELP:
			return Help.class;
		case FAQ:
			return Faq.class;
		case SCAN_INSTRUCTION:
			return ScanInstructionActivity.class;
		case CLIENT_LIST:
			return ClientListActivity.class;
		case CLIENT_DETAIL:
			return ClientDetail.class;
		case ADDCLIENT:
			return AddClient.class;
		case PAYWALL_CLIENT_LIMIT:
			return ClientLimitPaywall.class;
		case PAYWALL_INVOICE_LIMIT:
			return InvoiceLimitPaywall.class;
		case PAYMENT_INFO:
			return PaymentInfo.class;
		case PAYWALL:
			return Plans.class;
		case WELCOME:
			return SetupGuide.class;
		// Every current constant has a case above, so this is reached only if a constant is added
		// to Navigation without a matching case here.
		default:
			throw new IllegalArgumentException("No screen for " + navigation);
		}
	}
}
