/*
 * Shows the locally stored transaction history in a list backed by a CursorLoader, and refreshes
 * that store from the server through FlintApiService. onCreateView builds the list and its footer
 * and starts loader 10. Unless the loading-wheel preference is set, it then fetches the page at
 * the saved offset. When a fetch succeeds with a list, the loader is restarted so the list
 * re-reads the provider. The static showFooter flag, set from the fetched page size, decides in
 * each loader callback whether the footer row is visible, and loader id 10 ties initLoader,
 * restartLoader and all three callbacks together.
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
import android.widget.Toast;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.Response;
import com.solnefen.vo.Transaction;

import java.util.List;

public class NewTransactionHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Host cast once in onAttach; its support LoaderManager runs loader 10.
	 */
	private FragmentActivity activity;
	private ListView listView;
	private View view;
	private NewTransactionHistoryAdapter historyAdapter;
	private FlintApiService flintApiService;
	/**
	 * Static, so one value is shared by every instance of the fragment; onTaskComplete writes it
	 * and the loader callbacks read it.
	 */
	public static boolean showFooter = false;

	/**
	 * Each onCreateView replaces it and resets showFooter to false.
	 */
	private View footerView;
	private LinearLayout emptyTransactionLayout;
	/**
	 * Result of checkTransactionsDatabase, read in onTaskBegin to decide whether a progress dialog
	 * is shown.
	 */
	private boolean isDbEmpty;
	private ProgressDialog progressDialog = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a FragmentActivity fails here with a ClassCastException whose message
		// names the host.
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

		view = inflater.inflate(R.layout.list_view, container, false);

		listView = (ListView) view.findViewById(R.id.fragment_listview);
		emptyTransactionLayout = (LinearLayout) view
				.findViewById(R.id.empty_transactionLay);

		listView.setVisibility(View.VISIBLE);
		emptyTransactionLayout.setVisibility(View.GONE);

		// Starts with no cursor; rows appear only once onLoadFinished hands it one.
		historyAdapter = new NewTransactionHistoryAdapter(activity, 1, null,
				new String[0], new int[0], listView, Integer.MIN_VALUE, this);

		getActivity().getApplicationContext();

		footerView = inflater.inflate(R.layout.history_footer, null, false);

		// The footer is added before setAdapter and stays hidden until a fetch returns a full
		// page.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		listView.setFooterDividersEnabled(false);

		listView.setAdapter(historyAdapter);
		showFooter = false;

		FlintPreferenceManager fm = new FlintPreferenceManager(getActivity());

		DBAdapter dbAdapter = DBAdapter.getInstance();
		// Read before the fetch is started, since onTaskBegin depends on it.
		isDbEmpty = dbAdapter.checkTransactionsDatabase(activity);

		activity.getSupportLoaderManager().initLoader(
				10, null, this);

		// No network call is made while this preference is true; without a connection only an
		// alert is shown, and the list keeps whatever the provider already holds.
		if (!fm.showLoadingWheelInHistoryStatus()) {
			if (Util.isNetworkAvailable(getActivity())) {
				flintApiService = new FlintApiService(getActivity(), 2,
						flintApiServiceListner);
				// Fetches from the offset saved in preferences; the outcome is delivered to
				// flintApiServiceListner.
				flintApiService.execute(fm.getCurrentOffset());
			} else

				showNetwrkAlert();
		}

		return view;
	}

	public void showNetwrkAlert() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), 0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(getResources().getString(R.string.ok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			// isAdded keeps a detached fragment from opening a dialog; if show throws, the error
			// is logged and the fetch goes on without a dialog.
			if (isDbEmpty && isAdded()) {
				try {
					progressDialog = ProgressDialog
							.show(activity, "", "Retrieving Transactions...");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {

			if (progressDialog != null && progressDialog.isShowing()) {

				progressDialog.cancel();
			}

			// On success a non-null list restarts the loader, while a null result hides the list
			// and shows the empty-transactions layout instead.
			if (isSuccess) {
				if (result != null) {
					List<Transaction> transactionsList = (List<Transaction>) result;
					// a full page of results means more may be available
					if ((transactionsList.size() % 30 == 0)
							&& (transactionsList.size() != 0)) {

						// For example, 60 rows show the footer, while 45 or 0 rows hide it.
						showFooter = true;
					} else

						showFooter = false;
					activity.getSupportLoaderManager()
							.restartLoader(
									10,
									null, NewTransactionHistoryFragment.this);
				}

				else {
					listView.setVisibility(View.GONE);
					emptyTransactionLayout.setVisibility(View.VISIBLE);

				}
			}

			else {
				// A failure only sends a Response's status code and message to Mixpanel; the list
				// is left as it was.
				if (result != null) {
					if (result instanceof Response) {
						// response object which contains the server error
						// message
						Response response = (Response) result;

						AndroidMixpanel.getInstance().triggerEventapplicationError(
								response.statusCode,
								response.serverErrorMessage ,
								getResources().getString(R.string.mixpanel_transhistory_screen));

					}
				}
			}

		}

	};

	public void bringToFront(final int position) {

		// Selects now and again after queued work such as a pending layout pass, so the position
		// still applies when the rows were not yet laid out.
		listView.setSelection(position);

		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlintPreferenceManager fm = new FlintPreferenceManager(getActivity());
		// Each flag is cleared after its toast, so the message appears once per email action.
		if (fm.isEmailActionDone()) {
			if (fm.isEmailSent()) {
				Toast.makeText(getActivity(), "Email Has Been Sent",
						Toast.LENGTH_LONG).show();
				fm.setEmailSent(false);
				fm.setEmailAction(false);
			} else {
				Toast.makeText(getActivity(), "Email Has Not Been Sent",
						Toast.LENGTH_LONG).show();
				fm.setEmailAction(false);
			}
		}

	}

	public void reloadData() {
		// Re-queries the provider without a network fetch.
		activity.getSupportLoaderManager().restartLoader(
				10, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Any other id gets a null loader.
		if (id == 10) {

			if (showFooter) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
			// All columns, no filter, newest first by timeStamp.
			loader = new CursorLoader(view.getContext(),
					DBConstant.TRANSACTION_HISTORY_URI, null, null, null,
					"timeStamp DESC");
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 10) {

			// Swapping in the new cursor refreshes the list rows.
			historyAdapter.changeCursor(cursor);
			if (showFooter) {
				// The divider is enabled only together with a visible footer; onCreateView turns
				// it off again.
				listView.setFooterDividersEnabled(true);
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (flintApiService != null) {
			// Cancels an unfinished fetch so its listener does not run after the fragment is gone.
			flintApiService.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 10) {

			// Drops the cursor the loader is about to release, so the adapter stops reading from
			// it.
			historyAdapter.changeCursor(null);
			if (showFooter) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}
}
