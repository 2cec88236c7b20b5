/*
 * Shows stored preset items from a content provider in a drag-sortable list and lets the user
 * reorder, delete, add or edit them, then sends each change to a server. A CursorLoader with id 11
 * feeds the adapter. The sort and delete icons switch the adapter's mode and swap the button bars.
 * The shared delete/OK button reads its own label to decide between saving the new order and
 * deleting rows. Both paths write the local database first, then start a FlintApiService task
 * whose result reaches flintApiServiceListner. The listener dismisses dialogs, reports errors, and
 * stores a failed deletion in preferences so onLoadFinished can show it later.
 */
package com.solnefen.newsettings;

import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintProgressDialog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;
import com.solnefen.widget.dragsortlistview.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ManageItem extends FlintBaseActivity implements  LoaderManager.LoaderCallbacks<Cursor>{

	
	private DragSortListView presetItemListview;
	private PresetItemSettingsAdapter presetItemsAdapter;
	/**
	 * Created in onFlintCreate; the listener dismisses it when any task other than code 3
	 * completes, if it is still showing.
	 */
	private Dialog dialog;
	/**
	 * Set by manageItemDeleteBtnClickHandler before its task starts: true for the delete task,
	 * false for the order update. The listener reads it to choose its failure branch.
	 */
	private  boolean isDeleting=false;
	private ScrollView emptyManageItemLayout;
	/**
	 * Only assigned when callPresetItemApi is asked to show a dialog, so it may be null when
	 * dismissProgressDialog runs.
	 */
	private ProgressDialog progressDialog;
	private FlintPreferenceManager fm;

	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskUpdate(int source, Object values) {
		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
									Object[] params, int taskCode, boolean isSuccess,
									Object result) {
			// Code 3 is the task started by callPresetItemApi; whether it succeeds or fails, its
			// only effect here is closing the progress dialog.
			if(taskCode == 3){
				dismissProgressDialog();
			}else{
				// Skips the dismiss once the activity is finishing, when its window may already be
				// going away.
				if(dialog.isShowing() && !isFinishing()){
					dialog.dismiss();
				}
				if (isSuccess) {
					// A successful task clears any pending deletion-failure flag, then reports the
					// stored item count to analytics; a failed count query is only logged.
					fm.setPresetItemDeletionFailedStatus(false);
					DBAdapter dbAdapter = DBAdapter.getInstance();
					try {
						int count=dbAdapter.getPresetListCount(ManageItem.this);
						AndroidMixpanel.getInstance().setNumberofItems(count);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Response response = null;
					// Only a Response carries a status code and server message; any other result
					// leaves response null, so no error event and no server alert follow.
					if (result instanceof Response) {
						response = (Response) result;
						if(response !=null){
							AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage,getResources().getString(R.string.manage_items));
						}
					}
					if (isDeleting) {
						// A finishing activity cannot show an alert, so the failure is kept in
						// preferences for onLoadFinished to report. With no network and the
						// activity not finishing, nothing is shown.
						if(isFinishing()){
							fm.setPresetItemDeletionFailedStatus(true);
						}else if (Util.isNetworkAvailable(ManageItem.this)){
							fm.setPresetItemDeletionFailedStatus(false);
							showAlert("", getString(R.string.item_not_deleted), 1, 1,
									getString(R.string.ok_text),ManageItem.this);
						}										
					}else{
						// A failed order update fetches items again with a progress dialog (task
						// 3), then shows the server's own title and message when a Response came
						// back.
						callPresetItemApi(true);
						if (response != null) {
							showAlert(response.serverErrorTitle, response.serverErrorMessage,
									1, 1, "OK", ManageItem.this);			
						}
					
					}
				}
			}
		}

		@Override
		public void onTaskBegin(int source) {
		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {

		setContentView(R.layout.manage_item_settings);
		getActionBar(true, true, " "
				+ getResources().getString(R.string.manage_items),
				4,
				4,
				4,
				0);
		dialog = new FlintProgressDialog(this, "");
		presetItemListview = (DragSortListView) findViewById(R.id.manage_items_preset_item_listview);
		emptyManageItemLayout = (ScrollView) findViewById(R.id.empty_manageItemLay);
		presetItemListview.setVisibility(View.VISIBLE);
		emptyManageItemLayout.setVisibility(View.GONE);
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.manage_items));
		// Set up adapter

		presetItemsAdapter = new PresetItemSettingsAdapter(
				1, null, new String[] {}, new int[] {}, Integer.MIN_VALUE,this);
		presetItemListview.setAdapter(presetItemsAdapter);
		// Id 11 must match the id checked in onCreateLoader, onLoadFinished and onLoaderReset; the
		// adapter holds no cursor until the first load arrives.
		getLoaderManager().initLoader(11, null, this);// initializing loader
		// FLAG_SECURE stops screenshots of this screen on every build that is not staging.
		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		fm= new FlintPreferenceManager(this);
		if(!fm.isManageItemsPressed()){
			fm.setManageItemsPressed(true);
		}
		fm.setShownPresetitems(true);

		
	}

	@Override	
	public void onBackPressed() {
		// Clears any deletion marks that were never committed before the screen is left by either
		// route below.
		resetPresetItemsDeletionState();
		Bundle getBundle = getIntent().getExtras();
		// An "isPresetItems" extra sends the user back to the welcome screen with a
		// "manageItemback" marker instead of just finishing.
		if(getBundle !=null && getBundle.containsKey("isPresetItems")){
			NavigationManager nm = new NavigationManager(this);
			Bundle bundle = new Bundle();
			bundle.putString("manageItemback", "manageItemback");
			nm.backwardNavigation(bundle, NavigationManager.Navigation.WELCOME, false);
		}else{
			finish();
			overridePendingTransition(R.anim.forwardchild,
					R.anim.forwardparent);
		}
	}	

	/**
	 * Redraws rows from the adapter's current cursor without running the query again; the null
	 * check covers calls made before onFlintCreate builds the adapter.
	 */
	public void refreshList(){
		if(presetItemsAdapter!=null){
			presetItemsAdapter.notifyDataSetChanged();
		}
	}
	private void callPresetItemApi(boolean isShowDialog){
		if(isShowDialog){
			progressDialog = ProgressDialog.show(ManageItem.this, "",
					getResources().getString(R.string.preset_items_loader_message));
		}
		FlintApiService flintApiService = new FlintApiService(this,
				3, flintApiServiceListner);
		flintApiService.execute();
	}

	// --------------------------------------------------------------------------
	// delete mode
	// --------------------------------------------------------------------------

	public void manageItemDeleteIconClickHandler(View view){
		// Delete mode starts with the button disabled; setDeleteButtonEnability() enables it once
		// at least one row is marked.
		setDeleteButtonEnability(false);
		presetItemsAdapter.setDeleteMode(true);
		RelativeLayout mainButtonLayout = (RelativeLayout) findViewById(R.id.manage_items_main_buttons_layout);
		LinearLayout sortDeleteLayout = (LinearLayout) findViewById(R.id.mmanage_items_sort_delete_layout);

		Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);

		mainButtonLayout.setVisibility(View.GONE);
		sortDeleteLayout.setVisibility(View.VISIBLE);
		// The button's label is how manageItemDeleteBtnClickHandler and
		// manageItemCancelBtnClickHandler tell delete mode from sort mode.
		deleteButton.setText(getResources().getString(R.string.delete_text));
		if(fm.getPresetItemSettings()){
			new FlintPreferenceManager(getApplicationContext()).setPresetItemSettingsCoach(true);
		}
	}

	// --------------------------------------------------------------------------
	// sort mode
	// --------------------------------------------------------------------------
	public void manageItemSortIconClickHandler(View view){
		presetItemsAdapter.setSortMode(true);
		// Sort mode enables the button at once, because saving the current order needs no
		// selection.
		setDeleteButtonEnability(true);
		presetItemsAdapter.notifyDataSetChanged();
		RelativeLayout mainButtonLayout = (RelativeLayout) findViewById(R.id.manage_items_main_buttons_layout);
		LinearLayout sortDeleteLayout = (LinearLayout) findViewById(R.id.mmanage_items_sort_delete_layout);
		Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);

		mainButtonLayout.setVisibility(View.GONE);
		sortDeleteLayout.setVisibility(View.VISIBLE);
		deleteButton.setText(getResources().getString(R.string.ok_text));
	}

	// --------------------------------------------------------------------------
	// delete button and ok button
	// --------------------------------------------------------------------------
	public void manageItemDeleteBtnClickHandler(View view){
		// Without a network connection only the alert appears; the mode and the pending changes
		// stay as they are.
		if(!Util.isNetworkAvailable(this)){
			showNetworkAlert(this);		
		}else{
			Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);
			String btnLabel = deleteButton.getText().toString();
			List<ServiceItem> items = new ArrayList<ServiceItem>();
			int taskCode;
			/*
			 * Ok button is clicked
			 */
			int count;
			if (btnLabel.equalsIgnoreCase(getResources().getString(
					R.string.ok_text)) ) {
				isDeleting = false;
				taskCode = 11;//This is for updating items
				count =		presetItemsAdapter.getCount();
				// Each row is rebuilt in on-screen order with a 1-based display order, so the
				// third visible row gets "3" and 3. Columns are read by position except
				// currencyAmount, so they depend on the provider's column order.
				for (int i = 0; i < count; i++) {

					Cursor c = (Cursor) presetItemsAdapter.getItem(i);
					
					ServiceItem serviceItem = new ServiceItem();
					int displayOrder = i+1;
					serviceItem.setKey(c.getString(1));
					serviceItem.setAmount(c.getString(2));
					serviceItem.setName(c.getString(3));
					serviceItem.setDisplayOrder(displayOrder + "");
					serviceItem.setDisplayOrederInt(displayOrder);
					serviceItem.setQuatinty(null);
					serviceItem.setIsTaxable(c.getString(6));
					serviceItem.setTotalAmount(null);
					serviceItem.setSubTotal(null);
					serviceItem.setItemType(c.getString(9));
					serviceItem.setTaxAmount(c.getString(10));
					serviceItem.setCurrencyAmount(c.getString(c.getColumnIndex("currencyAmount")));
					items.add(serviceItem);// add the item to the list
					DBAdapter dbAdapter=DBAdapter.getInstance();
					try {
						// Writes the list collected so far; an IOException is only logged and the
						// loop goes on.
						dbAdapter.updatePresetItems(this, items);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			/*
			 * Delete button is clicked
			 */
			else {
				isDeleting = true;
				taskCode = 40;
				// Collects the rows whose presetItemSelectedForDeletion column is 0 to send with
				// task 40, keeping each row's stored display order string.
				String selection = "presetItemSelectedForDeletion"
						+ "=0";
				Cursor cursor = getContentResolver().query(
						DBConstant.PRESET_ITEM_URI, null, selection, null, null);
				ServiceItem serviceItem;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							serviceItem = new ServiceItem();
							serviceItem.setKey(cursor.getString(1));
							serviceItem.setAmount(cursor.getString(2));
							serviceItem.setName(cursor.getString(3));
							serviceItem.setDisplayOrder(cursor
									.getString(4));
							serviceItem.setQuatinty(null);
							serviceItem.setIsTaxable(cursor.getString(6));
							serviceItem.setTotalAmount(null);
							serviceItem.setSubTotal(null);
							serviceItem.setItemType(cursor.getString(9));
							serviceItem.setTaxAmount(cursor.getString(10));
							items.add(serviceItem);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				DBAdapter dbAdapter=DBAdapter.getInstance();
				try {
					// Marked rows are removed locally before the server task starts; an
					// IOException skips the coach-flag update and is only logged.
					dbAdapter.deletePresetItemSelectedForDeletion(this);
					if(fm.getPresetItemSettings() && fm.getPresetItemSettingsCoach()){
						new FlintPreferenceManager(getApplicationContext()).setPresetItemSettingsCoach(false);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Passing null leaves the mode and restores the main buttons without resetting the
			// adapter's order or the deletion marks, since those changes are now committed.
			manageItemCancelBtnClickHandler(null);
			FlintApiService flintApiService = new FlintApiService(this,
					taskCode, flintApiServiceListner);
			// The collected items go to the task as its argument; the outcome comes back through
			// flintApiServiceListner.
			flintApiService.execute(items);
		}
	}
	private void dismissProgressDialog(){
		try{
			// Dismissing a dialog whose window is no longer attached throws
			// IllegalArgumentException, which is deliberately swallowed here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}catch (IllegalArgumentException e) {
			// ignored
		    }
	}

	// --------------------------------------------------------------------------
	// Cancel button
	// --------------------------------------------------------------------------
	public void manageItemCancelBtnClickHandler(View view){
		RelativeLayout mainButtonLayout = (RelativeLayout) findViewById(R.id.manage_items_main_buttons_layout);
		LinearLayout sortDeleteLayout = (LinearLayout) findViewById(R.id.mmanage_items_sort_delete_layout);
		Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);

		String btnLabel = deleteButton.getText().toString();

		// A non-null view means the user tapped Cancel, so the sort order is reset in the adapter
		// or the deletion marks are cleared in the database. The null call from the delete handler
		// keeps both.
		if (btnLabel.equalsIgnoreCase(getResources().getString(
				R.string.ok_text))) {
			presetItemsAdapter.setSortMode(false);
			if(view != null){
				presetItemsAdapter.reset();
			}
		} else {
			presetItemsAdapter.setDeleteMode(false);
			setDeleteButtonEnability(false);
			if(view != null){
				resetPresetItemsDeletionState();
			}
		}

		mainButtonLayout.setVisibility(View.VISIBLE);
		sortDeleteLayout.setVisibility(View.GONE);
	}


	public void resetPresetItemsDeletionState(){

		DBAdapter dbAdapter=DBAdapter.getInstance();
		try {
			dbAdapter.resetPresetItemsDeletionState(this);
		} catch (IOException e) {
			e.printStackTrace();
		}	}

	public void setDeleteButtonEnability(boolean isEnable) {
		final Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);
		// The button's enabled state changes only when it differs from the requested one.
		if(deleteButton.isEnabled()!=isEnable){
			deleteButton.setEnabled(isEnable);
		}

	}

	// Enables the delete button only while at least one item is selected for deletion
	public void setDeleteButtonEnability() {
		// If the count query throws, the count stays 0 and the button ends up disabled.
		int noOfItemsSelected = 0;
		DBAdapter dbAdapter=DBAdapter.getInstance();
		try {
			noOfItemsSelected = dbAdapter.getNoOfItemsSelectedForDeletion(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Button deleteButton = (Button) findViewById(R.id.manage_item_delete_btn);
		if (noOfItemsSelected > 0) {

			deleteButton.setEnabled(true);
		} else {

			deleteButton.setEnabled(false);

		}
	}

	// --------------------------------------------------------------------------
	// Add button
	// --------------------------------------------------------------------------
	public void manageItemAddIconClickHandler(View view) {
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.ADD_NEW_ITEM,false);
	}

	// --------------------------------------------------------------------------
	// edit
	// --------------------------------------------------------------------------
	public void manageItemEditClickHandler(String title, String amount, String isTaxable, String key) {
		// Reuses the add-item screen, passing the row's title, amount, taxable flag and key under
		// keys taken from string resources.
		NavigationManager nm = new NavigationManager(this);
		Bundle bundle = new Bundle();
		bundle.putString(this.getString(R.string.line_item_title), title);
		bundle.putString(this.getString(R.string.line_item_amount), amount);
		bundle.putString(this.getString(R.string.line_item_isTaxable), isTaxable);
		bundle.putString(this.getString(R.string.line_item_key), key);
		nm.forwardNavigation(bundle, NavigationManager.Navigation.ADD_NEW_ITEM,false);
		
	}

	@Override
	protected void onResume() {
		// Redraws the rows when the user returns from the add or edit screen.
		presetItemsAdapter.notifyDataSetChanged();
		super.onResume();
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

		CursorLoader cursorLoader = null;
		if (arg0 == 11) {
			// Leaves out rows named with the custom-amount or discount-amount strings, and rows
			// with presetItemCustom set to 1, sorted by displayOrderInt. Any other loader id
			// returns null.
			String selection = "itemName" + "!='"
					+ getResources().getString(R.string.custom_amount)+ "'AND "+"itemName" + "!='"
					+ getResources().getString(R.string.discount_amount) + "'AND "+"presetItemCustom" + "!=1";
			cursorLoader = new CursorLoader(this,
					DBConstant.PRESET_ITEM_URI, null,
					selection, null,"displayOrderInt");
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 11) {
			presetItemsAdapter.changeCursor(cursor);
		}
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.manage_item_button_layout);
		// An empty cursor hides the list and the buttons and shows the empty layout; a null cursor
		// falls to the else branch and keeps the list visible.
		if (cursor!=null && cursor.getCount()==0) {
			presetItemListview.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			emptyManageItemLayout.setVisibility(View.VISIBLE);
		} else{
			buttonLayout.setVisibility(View.VISIBLE);
			presetItemListview.setVisibility(View.VISIBLE);
			emptyManageItemLayout.setVisibility(View.GONE);
		}
		// Shows a deletion failure stored by the listener once, and only when a network is
		// available, clearing the flag so it does not repeat.
		if(fm.isPresetItemDeletionFailed() && Util.isNetworkAvailable(ManageItem.this)){
			fm.setPresetItemDeletionFailedStatus(false);
			showAlert("", getString(R.string.item_not_deleted), 1, 1,
					getString(R.string.ok_text),ManageItem.this);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 11) {
			// Drops the adapter's cursor before the loader releases its data.
			presetItemsAdapter.changeCursor(null);
		}
	}	
}
