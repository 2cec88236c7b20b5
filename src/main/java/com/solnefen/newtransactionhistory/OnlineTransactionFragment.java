/*
 * Shows the stored online orders in a multi-select list and lets the user cancel selected orders
 * or mark them complete through background FlintApiService tasks. A CursorLoader with id 13 feeds
 * the list from DBConstant.ONLINE_ORDERS_URI, filtered by a stored preference that either shows
 * every order or only "Open" ones. A refresh task may run on creation; its listener requeries and
 * pushes the open-order count to the host TransactionHistory as a badge. The selection list, the
 * footer label in `text` and the shared progressDialog tie the dialogs, tasks and loader callbacks
 * together.
 */
package com.solnefen.newtransactionhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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

import java.util.List;

/**
 * Loader callbacks act only on id 13; any other id yields no loader and is ignored in the finish
 * and reset callbacks.
 */
public class OnlineTransactionFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Host held from onAttach; the support LoaderManager and the ContentResolver used throughout
	 * come from it.
	 */
	private FragmentActivity activity;
	/**
	 * Starts without a cursor; onLoadFinished and onLoaderReset swap its cursor in and out.
	 */
	private OnlineTransactionsAdapter onlineTransacitionsAdapter;
	private ListView listView;
	/**
	 * Selected order ids, stored only through setSelectedOrderItemList and null until then. The
	 * cancel and mark-complete paths pass this same list object to their tasks, then empty it in
	 * place.
	 */
	private List<String> itemList;
	private LinearLayout emptyOrdersLayout;
	private LinearLayout footerView;
	private TextView footerText;
	private View view;
	/**
	 * Selection with a single placeholder; every query here pairs it with one status string:
	 * "Open", "Complete" or "Cancelled".
	 */
	private static final String ORDER_STATUS = " orderStatus =? ";
	/**
	 * Mirrors the footer label. The footer click compares it against both label strings to decide
	 * which way to toggle, so it must be set before the footer is clicked.
	 */
	private String text;
	private FlintApiService flintApiService;
	/**
	 * Read in onCreateView before any refresh starts; only when true does the refresh listener
	 * show its blocking dialog and reset the first-run flags.
	 */
	private boolean isDbEmpty;
	/**
	 * Shared by the cancel and mark-complete listeners and by flintApiServiceListner2, so the
	 * follow-up refresh can dismiss a dialog the mark-complete task opened.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can cancel them; the mark-complete field is overwritten by its follow-up
	 * refresh task.
	 */
	private FlintApiService flintCancelOrderApiService;
	private FlintApiService flintMarkAsCompleteOrderApiService;

	/**
	 * The cast is needed because the support LoaderManager comes only from a FragmentActivity; any
	 * other host fails here with the rethrown exception.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = (FragmentActivity) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement startFragmentActivity");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.online_orders, container, false);

		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.mixpanel_orderhistory_screen));
		listView = (ListView) view.findViewById(R.id.online_orders_listview);
		emptyOrdersLayout = (LinearLayout) view
				.findViewById(R.id.online_orders_empty_view);
		Button cancelOrderBtn = (Button) view.findViewById(R.id.cancel_orderBtn);
		Button markAsCompleted =(Button) view.findViewById(R.id.mark_as_CompletedBtn);
		// Starts with the list shown and the empty layout hidden; onLoadFinished or the refresh
		// listener corrects both once data is known.
		listView.setVisibility(View.VISIBLE);
		emptyOrdersLayout.setVisibility(View.GONE);
		// Built with no cursor, empty column and view arrays, and a reference back to this
		// fragment.
		onlineTransacitionsAdapter = new OnlineTransactionsAdapter(activity, 1,
				null, new String[] {}, new int[] {}, listView, Integer.MIN_VALUE, this);
		footerView = (LinearLayout) view.findViewById(R.id.bottom_footer_view);
		footerText = (TextView) view.findViewById(R.id.footerViewText);

		listView.setAdapter(onlineTransacitionsAdapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		// onCreateLoader picks the query from the showCompleteOrder preference at the moment the
		// loader is created.
		activity.getSupportLoaderManager().initLoader(13, null, this);
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// Captured before the refresh task can write rows, so it records whether this is the first
		// fetch.
		isDbEmpty = dbAdapter.checkOnlineOrderDatabase(activity);
		// The refresh runs only when the stored dorefresh flag is set. Without a network only the
		// alert appears, and the loader still shows the local data.
		if (new FlintPreferenceManager(activity).dorefresh()) {
			FlintLog.d("flintStaging20", "refresh");
			if (Util.isNetworkAvailable(getActivity())) {
				flintApiService = new FlintApiService(getActivity(),
						50, flintApiServiceListner);
				flintApiService.execute();
			} else {
				showNetworkAlert();
			}

		} else {
			FlintLog.d("flintStaging", "no refresh");
		}

		// Toggles between showing all orders and only open ones. Each branch stores the choice,
		// hides the bottom view, clears the checked state in the database and flips the label.
		// reloadData then restarts the loader so the new preference takes effect. If `text`
		// matches neither label, only the reload runs.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlintPreferenceManager fm = new FlintPreferenceManager(activity);

				if (text.equals(getActivity().getResources().getString(
						R.string.show_completed))) {

					fm.setShowCompleteOrderStatus(true);
					hideBottomView();
					footerText.setText(getActivity().getResources().getString(
							R.string.hide_completed));
					text = getActivity().getResources().getString(
							R.string.hide_completed);
					dbAdapter.setonlineOrdersCheckedStatus(v.getContext(),
							false);
				} else if (text.equals(getActivity().getResources().getString(
						R.string.hide_completed))) {
					fm.setShowCompleteOrderStatus(false);
					hideBottomView();
					footerText.setText(getActivity().getResources().getString(
							R.string.show_completed));
					text = getActivity().getResources().getString(
							R.string.show_completed);
					dbAdapter.setonlineOrdersCheckedStatus(v.getContext(),
							false);
				}
				reloadData();
			}
		});
		// Cancel goes through a confirmation dialog; the network check happens only after OK is
		// pressed.
		cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCancelOrderAlert();
			}
		});
		markAsCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mark-complete runs without confirmation and sends the shared selection list
				// itself to the task.
				if (Util.isNetworkAvailable(activity)) {
					List<String> itemList = getSelectedOrderItemList();
					flintMarkAsCompleteOrderApiService = markOrderAsCompleteService();
					flintMarkAsCompleteOrderApiService.execute(itemList);

				} else {
					showNetworkAlert();
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (new FlintPreferenceManager(activity).showCompleteOrder()) {
			footerText.setText(getActivity().getResources().getString(
					R.string.hide_completed));
			text = getActivity().getResources().getString(
					R.string.hide_completed);
		} else {
			footerText.setText(getActivity().getResources().getString(
					R.string.show_completed));
			text = getActivity().getResources().getString(
					R.string.show_completed);
		}
	}

	/**
	 * Listener for the refresh task started in onCreateView.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		// Shadows the fragment's progressDialog, so the refresh dialog is tracked apart from the
		// cancel and complete dialogs.
		ProgressDialog progressDialog = null;

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
			// The dialog and the flag resets happen only on a first fetch into an empty database
			// while the fragment is attached. An IllegalArgumentException from showing the dialog
			// is printed and swallowed.
			if (isDbEmpty) {
				if (isAdded()) {
					try {
						progressDialog = ProgressDialog.show(activity, "",
								"Retrieving Online Orders...");
						new FlintPreferenceManager(activity)
								.setFirstOnlineOrdersRun(true);
						new FlintPreferenceManager(activity)
								.setShowCompleteOrderStatus(false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {
			// Dismissed on both success and failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (isSuccess) {
				// A non-null result restarts loader 13 to requery; a null result switches to the
				// empty layout and hides the footer.
				if (result != null) {
					activity.getSupportLoaderManager().restartLoader(13, null,
							OnlineTransactionFragment.this);
					footerView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
					emptyOrdersLayout.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
				}

				FlintPreferenceManager fm = new FlintPreferenceManager(activity);
				// Read before setOrderCount overwrites it, so the old and new counts can be
				// compared.
				int count = fm.getOrderCount();
				// On the first run the footer starts as "show completed" with completed orders
				// hidden.
				if (fm.firstOnlineOrdersRun()) {
					footerText.setText(getActivity().getResources().getString(
							R.string.show_completed));
					text = getActivity().getResources().getString(
							R.string.show_completed);
					new FlintPreferenceManager(activity)
							.setShowCompleteOrderStatus(false);
				}
				Cursor c = activity.getContentResolver().query(
						DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
						new String[] { "Open" },
						null);

				FlintLog.d("flintStaging30", "count " + count);
				FlintLog.d("flintStaging30", "c.getcount :: " + c.getCount());

				fm.setOrderCount(c.getCount());
				// The badge is only pushed when the count changed. Example: a stored 3 and 5 open
				// rows store 5, set the badge to 5 and clear the refresh flag; a stored 5 and 5
				// rows leave the badge as it was. The host must be a TransactionHistory.
				if (count != c.getCount()) {

					((TransactionHistory) getActivity())
							.setOnlineOrdersBadgeCount(c.getCount());
					new FlintPreferenceManager(activity)
							.setOnlineOrderRefreshStatus(false);
				}

				c.close();
				fm.setFirstOnlineOrdersRun(false);
				List<String> itemList = getSelectedOrderItemList();
				if (itemList != null) {
					// removeAll with the list itself empties it in place, so every holder of this
					// list sees it cleared.
					itemList.removeAll(itemList);
				}
			} else {
				// On failure only a Response result is reported, as an analytics error with its
				// status code and server message.
				if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel.getInstance()
							.triggerEventapplicationError(
									response.statusCode,
									response.serverErrorMessage,
									getResources()
											.getString(
													R.string.mixpanel_transhistory_screen));
				}
			}
		}
	};

	/**
	 * Information only: the left button is hidden, and OK just dismisses.
	 */
	public void showNetworkAlert() {
		// custom dialog
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(
				R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(
				R.string.check_network_connectivity_msg));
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
	
	public void showCancelOrderAlert() {

		TextView content = new TextView(getActivity());

		// Padding values are raw pixels, not dp.
		content.setPadding(30, 20, 30, 20);
		// The font is loaded from assets on every call.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OpenSans-Regular_1.ttf");

		content.setTypeface(font);
		content.setText(getResources().getString(R.string.cancel_orders_msg));
		content.setTextSize(16);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder
				.setTitle(getResources().getString(R.string.cancel_orders_title));

		// set dialog message
		alertDialogBuilder
				.setView(content)
				.setCancelable(false)
				.setPositiveButton(
						getActivity().getResources().getString(R.string.ok_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								
								// Network is checked at click time; when it is available, the
								// current selection goes to a fresh cancel task.
								if (Util.isNetworkAvailable(getActivity())) {
									List<String> itemList = getSelectedOrderItemList();
									FlintLog.d("flintStaging15", "itemList size :: "+itemList.size());
									flintCancelOrderApiService = cancelOrderService();
									flintCancelOrderApiService.execute(itemList);

								} else {
									showNetworkAlert();
								}

							}
						})
				.setNegativeButton(
						getActivity().getResources().getString(
								R.string.no_thanks_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public void showOrderNotCancelledAlert(int count) {

		TextView content = new TextView(getActivity());

		content.setPadding(30, 20, 30, 20);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OpenSans-Regular_1.ttf");

		content.setTypeface(font);
		// Picks plural or singular text. Example: 3 gives "3 " plus order_not_cancelled_msg, while
		// 1 or less gives the count plus order_not_cancelled_msg2.
		if (count > 1) {
			content.setText(count + " "+ getResources().getString(R.string.order_not_cancelled_msg));
		} else {
			content.setText(count + " "+ getResources().getString(R.string.order_not_cancelled_msg2));
		}
		content.setTextSize(16);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder
				.setTitle(getResources().getString(R.string.order_not_cancelled_title));

		// set dialog message
		alertDialogBuilder
				.setView(content)
				.setCancelable(false)
				.setPositiveButton(
						getActivity().getResources().getString(R.string.ok_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Resetting the stored failure count to 0 keeps a later successful
								// cancel from showing this alert again.
								new FlintPreferenceManager(activity).setFailedCancelledOrdersCount(0);
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void reloadData() {
		// Restarting rather than initialising forces onCreateLoader to run again with the current
		// preference.
		activity.getSupportLoaderManager().restartLoader(13, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Both branches sort newest first by creationTimestamp. With completed orders shown, no
		// filter is applied; otherwise only "Open" rows are loaded.
		if (new FlintPreferenceManager(activity).showCompleteOrder()) {
			if (arg0 == 13) {
				return new CursorLoader(view.getContext(),
						DBConstant.ONLINE_ORDERS_URI, null, null, null,
						"creationTimestamp DESC");
			} else {
				return null;
			}
		} else {
			if (arg0 == 13) {
				return new CursorLoader(view.getContext(),
						DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
						new String[] { "Open" },
						"creationTimestamp DESC");
			} else {
				return null;
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		if (arg0.getId() == 13) {
			// The adapter swaps to the new cursor before the status counts below are queried.
			onlineTransacitionsAdapter.changeCursor(arg1);
		}
		// Counts come from separate queries against the full table, independent of the loader's
		// filter.
		Cursor c = activity.getContentResolver().query(
				DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
				new String[] { "Complete" },
				null);
		int completeOnlineOrdersCount = c.getCount();
		c.close();

		FlintLog.d("flintStaging30", "completeOnlineOrdersCount :: "
				+ completeOnlineOrdersCount);

		Cursor c2 = activity.getContentResolver().query(
				DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
				new String[] { "Cancelled" },
				null);
		int cancelledOnlineOrdersCount = c2.getCount();
		c2.close();
		FlintLog.d("flintStaging30", "cancelledOnlineOrdersCount :: "+ cancelledOnlineOrdersCount);

		// The footer appears only when there is something to toggle. Example: 0 complete and 2
		// cancelled shows it; 0 and 0 hides it.
		if (completeOnlineOrdersCount <= 0 && cancelledOnlineOrdersCount <= 0) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}

		int i = completeOnlineOrdersCount + cancelledOnlineOrdersCount;

		Cursor c3 = activity.getContentResolver().query(
				DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
				new String[] { "Open" }, null);

		// With all orders shown the list stays visible even when empty; with only open ones, zero
		// open rows switch to the empty layout.
		if (new FlintPreferenceManager(activity).showCompleteOrder()) {
			listView.setVisibility(View.VISIBLE);
			emptyOrdersLayout.setVisibility(View.GONE);
		} else {
			if (c3.getCount() == 0) {
				listView.setVisibility(View.GONE);
				emptyOrdersLayout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyOrdersLayout.setVisibility(View.GONE);
			}
		}
		c3.close();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		if (arg0.getId() == 13) {
			// Drops the adapter's cursor so no released cursor is referenced.
			onlineTransacitionsAdapter.changeCursor(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The refresh, cancel and complete tasks are cancelled here.
		if (flintApiService != null) {
			flintApiService.cancel(true);
		}
		if (flintCancelOrderApiService != null) {
			flintCancelOrderApiService.cancel(true);
		}
		if (flintMarkAsCompleteOrderApiService != null) {
			flintMarkAsCompleteOrderApiService.cancel(true);
		}

	}

	public void showBottomView() {
		LinearLayout bottomView = (LinearLayout) view
				.findViewById(R.id.bottom_view);
		// isShown also requires every ancestor to be visible, so visibility changes only when the
		// view's on-screen state differs.
		if (!bottomView.isShown()) {
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	public void hideBottomView() {
		LinearLayout bottomView = (LinearLayout) view
				.findViewById(R.id.bottom_view);
		if (bottomView.isShown()) {
			bottomView.setVisibility(View.GONE);
		}
	}

	public List<String> getSelectedOrderItemList() {
		return itemList;
	}

	public void setSelectedOrderItemList(List<String> itemList) {
		this.itemList = itemList;
	}

	/**
	 * Each call builds a new task with source 52, whose begin callback stores its dialog in the
	 * shared field.
	 */
	private FlintApiService cancelOrderService() {
		FlintApiService flintcancelOrderService = new FlintApiService(getActivity(),
				52, new FlintApiService.FlintAsyncTaskListener() {
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						// show progress dialog

						progressDialog = ProgressDialog.show(activity, "",
								"Processing...");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onTaskComplete(
							FlintApiService flintApiService, Object[] params,
							int source, boolean isSuccess, Object result) {
						super.onTaskComplete(flintApiService, params, source,
								isSuccess, result);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (isSuccess) {
							FlintLog.d("flintStaging15", "success");
							// On success the result is a list of ids that DBAdapter marks as
							// cancelled.
							List<String> cancelledList = (List<String>) result;
							DBAdapter dbAdapter = DBAdapter.getInstance();
							dbAdapter.updateCancelledOrders(activity,
									cancelledList);

							hideBottomView();
							// A positive failure count stored in preferences triggers the
							// not-cancelled alert with that number.
							int failedcancelledOrdercount = new FlintPreferenceManager(activity)
									.getFailedCancelledOrdersCount();
							if (failedcancelledOrdercount > 0) {
								showOrderNotCancelledAlert(failedcancelledOrdercount);
							}

							// Recounts open orders after the update, then stores the count and
							// pushes it to the host badge unconditionally.
							Cursor c = activity.getContentResolver().query(
									DBConstant.ONLINE_ORDERS_URI, null,
									ORDER_STATUS,
									new String[] { "Open" }, null);
							FlintPreferenceManager fm = new FlintPreferenceManager(
									activity);
							fm.setOrderCount(c.getCount());

							((TransactionHistory) getActivity())
									.setOnlineOrdersBadgeCount(c.getCount());
							c.close();
							new FlintPreferenceManager(activity)
									.setOnlineOrderRefreshStatus(false);
						} else {

							// A null Response leaves only the dismissed dialog. Otherwise the
							// alert shows the selection size as failures, for example 2 selected
							// gives "2 " with the plural text. Then the checked state and the
							// selection are cleared and the error is reported.
							Response response = (Response) result;
							if (response != null) {
								FlintLog.d("flintStaging15", "response code :: "+ response.statusCode);
								List<String> cancelledItemList = getSelectedOrderItemList();
								FlintLog.d("flintStaging15", "cancelled item list :: "+ cancelledItemList.size());
								if(cancelledItemList.size() > 0){
								showOrderNotCancelledAlert(cancelledItemList.size());
								}
								hideBottomView();
								DBAdapter dbAdapter = DBAdapter.getInstance();
								dbAdapter.setonlineOrdersCheckedStatus(activity,false);
								if(cancelledItemList != null){
									cancelledItemList.removeAll(cancelledItemList);
								}
								
								AndroidMixpanel.getInstance()
										.triggerEventapplicationError(
												response.statusCode,
												response.serverErrorMessage,
												getResources()
														.getString(
																R.string.mixpanel_orderhistory_screen));

							}
						}
					}

				});
		return flintcancelOrderService;
	}
	
	/**
	 * Builds a new task with source 53 on each call; its dialog also goes into the shared field.
	 */
	private FlintApiService markOrderAsCompleteService() {
		FlintApiService flintmarkOrderAsCompleteService = new FlintApiService(getActivity(),
				53, new FlintApiService.FlintAsyncTaskListener() {
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						// show progress dialog

						progressDialog = ProgressDialog.show(activity, "","Processing...");
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params,int source, boolean isSuccess, Object result) {
						super.onTaskComplete(flintApiService, params, source,isSuccess, result);
						// On success with a network the dialog is left open. The follow-up refresh (source 50,
						// the same as the initial refresh) is handled by
						// `flintApiServiceListner2`, which dismisses it.
						if(isSuccess){
							hideBottomView();
							if (Util.isNetworkAvailable(getActivity())) {
							// Replacing the field lets onDestroy cancel the follow-up refresh
							// rather than the finished task.
							flintMarkAsCompleteOrderApiService = new FlintApiService(activity,50, flintApiServiceListner2);
							flintMarkAsCompleteOrderApiService.execute();
							}else{
							if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
							}
							showNetworkAlert();
						}
						}else{ 
							// Failure dismisses the dialog and clears the checked state and the
							// selection, with no alert or analytics event.
							if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
							}
								List<String> completeItemList = getSelectedOrderItemList();
								FlintLog.d("flintStaging15", "complete item list :: "+ completeItemList.size());
								hideBottomView();
								DBAdapter dbAdapter = DBAdapter.getInstance();
								dbAdapter.setonlineOrdersCheckedStatus(activity,false);
								if(completeItemList != null){
									completeItemList.removeAll(completeItemList);
								}
							}
					}

				});
		return flintmarkOrderAsCompleteService;
	}
	
	/**
	 * Handles the refresh that follows mark-complete. Unlike flintApiServiceListner, it shows no
	 * dialog at begin, leaves the footer label alone, and always stores the count, pushes the
	 * badge and resets the first-run flag.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner2 = new FlintApiService.FlintAsyncTaskListener() {
		

		@Override
		public void onTaskBegin(int source) {
			super.onTaskBegin(source);
		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,	Object[] params, int source, boolean isSuccess, Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (isSuccess) {


					// A null result hides the footer and list and shows the empty layout;
					// otherwise loader 13 is restarted.
					if (result != null) {
						activity.getSupportLoaderManager().restartLoader(13, null,OnlineTransactionFragment.this);
					}else{
						footerView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyOrdersLayout.setVisibility(View.VISIBLE);
					}
					
					Cursor c = activity.getContentResolver().query(
							DBConstant.ONLINE_ORDERS_URI, null, ORDER_STATUS,
							new String[] { "Open" }, null);
					FlintPreferenceManager fm = new FlintPreferenceManager(activity);
					fm.setOrderCount(c.getCount());
					fm.setFirstOnlineOrdersRun(false);
					((TransactionHistory) getActivity()).setOnlineOrdersBadgeCount(c.getCount());
					c.close();
					fm.setOnlineOrderRefreshStatus(false);
			} else {
				
				// Failure with a Response only clears the checked state and the selection; nothing
				// is reported.
				Response response = (Response) result;
				if (response != null) {
					List<String> completeItemList = getSelectedOrderItemList();
					FlintLog.d("flintStaging15", "complete item list :: "+ completeItemList.size());
					hideBottomView();
					DBAdapter dbAdapter = DBAdapter.getInstance();
					dbAdapter.setonlineOrdersCheckedStatus(activity,false);
					if(completeItemList != null){
						completeItemList.removeAll(completeItemList);
					}
			}

		}
		
	}
};
	
}
