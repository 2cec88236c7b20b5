/*
 * Shows the invoice history list: a CursorLoader reads the invoice table newest first into an
 * InvoiceHistoryAdapter, while a FlintApiService task refreshes the data from the network.
 * onCreateView wires the views and stores the DBAdapter check in isDbEmpty. It then starts loader
 * 12 and, depending on the user role and the invoices permission, starts the task, shows a network
 * alert or shows an empty state. The task listener shows a progress dialog only when isDbEmpty is
 * set, restarts the loader on a non-null result, and otherwise switches to one of two empty
 * layouts. onDestroy cancels the task and closes the dialog.
 */
package com.solnefen.newtransactionhistory;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.Response;

public class InvoicesFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private View view;
	private ListView listView;
	private InvoiceHistoryAdapter invoiceHistoryAdapter;
	private LinearLayout emptyInvoiceLayout, emptyInvoiceLayout2;
	private FragmentActivity activity;
	private FlintApiService flintapiService;
	/**
	 * Set in onCreateView before the fetch starts; onTaskBegin reads it to decide whether a
	 * blocking progress dialog is shown.
	 */
	private boolean isDbEmpty;
	/**
	 * Created only by onTaskBegin; onTaskComplete and onDestroy check for null and isShowing
	 * before closing it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Callback for the invoice fetch started in onCreateView; it drives the progress dialog and
	 * decides what the list area shows once the fetch ends.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiInvoiceServiceListener = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			// isAdded keeps the dialog from being shown for a fragment that is no longer attached;
			// an IllegalArgumentException from showing it is only logged, and the fetch goes on
			// without a dialog.
			if(isDbEmpty && InvoicesFragment.this.isAdded()) {
				try{
					progressDialog = ProgressDialog.show(activity, "",
							"Retrieving Invoices...");
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onTaskComplete(
				FlintApiService flintApiService,
				Object[] params, int source,
				boolean isSuccess, Object result) {
			// The dialog is closed first on every outcome, success or failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (isSuccess) {
				if(result != null) {
					// Restarting loader 12 re-runs the CursorLoader query, so the adapter is
					// refilled from the invoice table through onLoadFinished after the task.
					activity.getSupportLoaderManager().restartLoader(
							12, null,
							InvoicesFragment.this);
				} else {
					FlintPreferenceManager fm = new FlintPreferenceManager(InvoicesFragment.this.getActivity());
					// With invoices enabled the first empty layout is shown; otherwise the second
					// one, the same layout the staff branch of onCreateView uses when invoices are
					// not allowed.
					if (fm != null && (fm.isInvoiceEnabled())) {
							listView.setVisibility(View.GONE);
							emptyInvoiceLayout.setVisibility(View.VISIBLE);
							emptyInvoiceLayout2.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						emptyInvoiceLayout.setVisibility(View.GONE);
						emptyInvoiceLayout2.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Only a Response result carries a status code and server message to report; any
				// other failure result is dropped with no change to the screen.
				if (result != null && result instanceof Response) {

					Response response = (Response) result;

					AndroidMixpanel.getInstance().triggerEventapplicationError(
							response.statusCode,
							response.serverErrorMessage,
							getResources().getString(
									R.string.mixpanel_invoiceshistory_screen));
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a FragmentActivity
		try {
			this.activity = (FragmentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement startFragmentActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false so the framework attaches it; the field is kept because
		// onCreateLoader takes its context from it.
		view = inflater.inflate(R.layout.invoice_history, container, false);

		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.mixpanel_invoiceshistory_screen));

		listView = (ListView) view
				.findViewById(R.id.invoice_history_list);
		emptyInvoiceLayout = (LinearLayout) view
				.findViewById(R.id.empty_invoiceLay);
		emptyInvoiceLayout2 = (LinearLayout) view
				.findViewById(R.id.empty_invoiceLay2);

		final TextView empty_invoicetxtTitle = (TextView) view.findViewById(R.id.empty_invoice_txt_title2);
		final TextView empty_invoicetxtSubject = (TextView) view.findViewById(R.id.empty_invoice_txt_Subject2);
		// Starts with the list shown and both empty layouts hidden; the fetch listener or the
		// staff branch below may switch to an empty layout.
		listView.setVisibility(View.VISIBLE);
		emptyInvoiceLayout.setVisibility(View.GONE);
		emptyInvoiceLayout2.setVisibility(View.GONE);

		// The adapter starts with no cursor; loader 12 supplies one in onLoadFinished.
		invoiceHistoryAdapter = new InvoiceHistoryAdapter(activity, 1,
				null, Integer.MIN_VALUE, listView, new String[] {},
				new int[] {}, this);

		getActivity().getApplicationContext();
		listView.setAdapter(invoiceHistoryAdapter);

		final DBAdapter dbAdapter = DBAdapter.getInstance();
		isDbEmpty = dbAdapter.checkInvoicesDatabase(activity);

		// initLoader reuses a loader 12 the activity's LoaderManager already holds, or else calls
		// onCreateLoader; the id must match the checks in all three loader callbacks.
		activity.getSupportLoaderManager().initLoader(
				12, null, InvoicesFragment.this);

		FlintPreferenceManager fm = new FlintPreferenceManager(
				getActivity().getApplicationContext());
		FlintLog.d("flintStaging", "isAllowInvoices :: " + fm.getIsAllowInvoices());
		// Any role other than StaffUser fetches whenever the network is available.
		if(!fm.getUserRole().equals("StaffUser")){
			if (Util.isNetworkAvailable(getActivity())) {
				flintapiService = new FlintApiService(
						getActivity(),
						29,
						flintApiInvoiceServiceListener);
				flintapiService.execute();
			} else {
				showNetworkAlert();
			}
		}else{
			// Staff users only see invoices when they are allowed to
			if (!(fm.getIsAllowInvoices().equals("False"))) {
				if (Util.isNetworkAvailable(getActivity())) {
					flintapiService = new FlintApiService(
							getActivity(),
							29,
							flintApiInvoiceServiceListener);
					flintapiService.execute();
				} else {
					showNetworkAlert();
				}
			}else {
				// No fetch is started here, so the listener never runs and this empty state, with
				// its replaced title and subject, stays on screen.
				listView.setVisibility(View.GONE);
				emptyInvoiceLayout.setVisibility(View.GONE);
				emptyInvoiceLayout2.setVisibility(View.VISIBLE);

				empty_invoicetxtTitle.setText(getResources().getString(
						R.string.empty_invoice_txtTitle2));
				empty_invoicetxtSubject.setText(getResources().getString(
						R.string.empty_invoice_txtsub2));
			}
		}

		return view;
	}

	/**
	 * Single-button alert whose OK only dismisses it; the left button is hidden.
	 */
	public void showNetworkAlert() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), 0,
				android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(
				R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(
				R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(getResources().getString(R.string.ok_text),
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * The caller supplies the title, message, visibilities and button text; pressing the button
	 * opens the network alert and then dismisses this dialog.
	 */
	public void showreSendReceiptFailDialog(String title, String message,
			int titleVisibility, int messageVisibility, String buttonText) {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), 0,
				android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisibility);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(
				R.color.custom_alert));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(buttonText,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNetworkAlert();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void bringToFront(final int position) {
		// The selection is set at once and again in a posted Runnable, so it still takes effect if
		// the list lays out or rebinds after this call.
		listView.setSelection(position);
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});
	}

	public void reloadData() {
		// Uses the same loader id as initLoader; restarting discards the old query and runs
		// onCreateLoader again.
		activity.getSupportLoaderManager().restartLoader(
				12, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		if (id == 12) {

			// view.getContext needs onCreateView to have inflated the view first, for this call
			// and for reloadData; rows come sorted by timeStamp, newest first, and any other id
			// gets a null loader.
			loader = new CursorLoader(view.getContext(),
					DBConstant.INVOICE_HISTORY_URI,
					null, null, null, "timeStamp DESC");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 12){
			// changeCursor swaps in the new cursor and closes the previous one.
			invoiceHistoryAdapter.changeCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 12) {
			// Dropping the cursor here stops the adapter from reading one the loader is about to
			// close.
			invoiceHistoryAdapter.changeCursor(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the running fetch; the dialog is dismissed so it does not
		// outlive the fragment.
		if (flintapiService != null) {
			flintapiService.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
