/*
 * Shows clients in a sticky-header list and supports picking a client, adding one, or deleting
 * several. getClientList starts API call 59 on a new thread. When the call completes, it caches
 * the result in Util, and displayList then loads the clients from ClientDB into a ClientAdapter.
 * The "invoice" extra turns on pick mode: the empty-state view, management buttons and add icon
 * are hidden, and tapping a client returns its id. In delete mode the adapter allows multiple
 * selection, and the listener collects the chosen ids in selectClients. Deleting turns those ids
 * into keys, sends call 65, then reloads the list. Util's loaded flag is shared, so onResume
 * fetches again only after something clears it.
 */
package com.solnefen.client;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solnefen.modal.client.response.Client;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.CustomButtonFontNormal;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.R;

import java.io.IOException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClientListActivity extends FlintBaseActivity {

	/**
	 * clients is what the adapters show, read from ClientDB; clientList holds the last API result.
	 */
	private ArrayList<Client> clients, clientList;
	private FlintApiService flintApiServer;
	private RelativeLayout client_list_options;
	/**
	 * Ids chosen in delete mode. It is cleared on entering and leaving that mode and after a
	 * delete completes.
	 */
	ArrayList<Integer> selectClients;
	LinearLayout manage_item_button_layout;
	private CustomButtonFontNormal delete_selected_clients;
	private LinearLayout client_delete_layout;
	private CustomTextViewFontNormal noClientDescription;
	/**
	 * Read once at creation; false when the intent has no extras.
	 */
	private boolean forInvioce;
	private LinearLayout no_client_layout;
	/**
	 * One listener instance is handed to every adapter built here.
	 */
	ClientSelectedListener listener = new ClientSelectedListener() {
		
		@Override
		public void onClientSelected(int clientId) {
			
			Intent intent = new Intent();
			// The chosen id goes back to the caller as an int extra "key".
			intent.putExtra("key", clientId);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		@Override
		public void onMultipleClientRemoved(int id) {
			// Boxing makes this remove(Object), which removes the id value itself; remove(int)
			// would treat the id as a list index.
			selectClients.remove(new Integer(id));
			// The delete button is disabled once the last selected id is removed.
			if(selectClients.size() <= 0){
				delete_selected_clients.setEnabled(false);
			}
		}
		
		@Override
		public void onMultipleClientSelected(int id) {
			selectClients.add(id);
			delete_selected_clients.setEnabled(true);
			
		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.client_list);
		no_client_layout = (LinearLayout) findViewById(R.id.no_client_layout);
		manage_item_button_layout = (LinearLayout) findViewById(R.id.manage_item_button_layout);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			this.forInvioce = intent.getBooleanExtra("invoice", false);
		}
		// In pick mode the empty-state view and management buttons are hidden from the start.
		if(forInvioce){
			no_client_layout.setVisibility(View.GONE);
			manage_item_button_layout.setVisibility(View.GONE);
		}
		client_delete_layout = (LinearLayout) findViewById(R.id.client_delete_layout);
		client_list_options = (RelativeLayout) findViewById(R.id.client_list_options);
		this.selectClients = new ArrayList<Integer>();
		this.delete_selected_clients = (CustomButtonFontNormal)findViewById(R.id.delete_selected_clients);
		
		ActionBar actionBar =  getActionBar(); 
		// set configuration to action bar
		actionBar.setDisplayHomeAsUpEnabled(false); 
		actionBar.setDisplayShowCustomEnabled(true); 
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.xml.preview_receipt_actionbar);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		 
		LayoutInflater inflator = (LayoutInflater) this
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true); 
		actionBar.setDisplayShowTitleEnabled(false);
		View v = inflator.inflate(R.layout.client_list_action_bar, null);
		new android.support.v7.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
		              ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v);
		if(forInvioce){
			ImageView imageView = (ImageView) v.findViewById(R.id.addclient);
			imageView.setVisibility(View.GONE);
		}
		getClientList();
		// The flag is set right after the fetch starts, so the onResume that follows creation does
		// not start a second fetch.
		Util.setClientListLoaded(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Util.isClientListLoaded()) {
			getClientList();
			Util.setClientListLoaded(true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}

	public void back(View v) {
		this.finish();
		onBackPressed();
	}

	public void addClient(View v) {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				this);
		// When the paywall flag is set, the paywall screen opens instead of the add form.
		if (flintPreferenceManager.getClientPaywallStatus()) {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.PAYWALL_CLIENT_LIMIT, false);
		} else {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.ADDCLIENT, false);
		}
	}

	public void getClientList() {
		flintApiServer = getFlintApiAsyncInstance();
		// A new task object is built for each load rather than reusing flintApiServer.
		flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor());
	}

	/**
	 * Builds call 59 without starting it. The progress dialog opened in onTaskBegin is dismissed
	 * in onTaskComplete.
	 */
	public FlintApiService getFlintApiAsyncInstance() {
		// 59: fetch client list request
		FlintApiService flintApiServer = new FlintApiService(
				getApplicationContext(), 59,
				new FlintApiService.FlintAsyncTaskListener() {

					ProgressDialog progressDialog = null;

					public void onTaskBegin(int callId) {
						super.onTaskBegin(callId);
						progressDialog = ProgressDialog
								.show(ClientListActivity.this, "",
										"Please wait ...");
					}

					public void onTaskUpdate(int callId, Object values) {
						super.onTaskUpdate(callId, values);

					}

					public void onTaskComplete(
							FlintApiService flintApiService, Object[] params,
							int callId, boolean status, Object result) {
						super.onTaskComplete(flintApiService, params, callId,
								status, result);

						progressDialog.dismiss();
						// The result is cast to a client list; null is treated as no clients.
						clientList = (ArrayList<Client>) result;
						if (clientList != null) {
							Util.setClientList(clientList);
							Util.setClientListLoaded(true);
							// The list shown is read back from ClientDB, not taken directly from
							// result.
							displayList();
						} else {
							Util.setClientList(null);
							if(forInvioce){
								no_client_layout.setVisibility(View.GONE);
								manage_item_button_layout.setVisibility(View.GONE);
							}else{
								no_client_layout.setVisibility(View.VISIBLE);
							}
							
						}

					}
				});
		return flintApiServer;
	}

	public void displayList() {
		// An IOException from ClientDB shows the empty state, except in pick mode.
		ClientDB clientDB = new ClientDB(this);
		try {
			loadClientList(clientDB.getClients());
		} catch (IOException e) {
			e.printStackTrace();
			if(!forInvioce){
				no_client_layout.setVisibility(View.VISIBLE);
			}
		}
	}


	public void loadClientList(ArrayList<Client> clients) {

		// A null list shows the empty state here even in pick mode, unlike the callers above.
		if (clients == null) {
			no_client_layout.setVisibility(View.VISIBLE);
		} else {
			this.clients = clients;
			no_client_layout.setVisibility(View.GONE);

			StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
			ClientAdapter adapter = new ClientAdapter(this,
					clients,forInvioce,listener);
			
			stickyList.setAdapter(adapter);
		}
	}
	
	/**
	 * Enters delete mode by swapping the toolbars, clearing any earlier selection and rebuilding
	 * the adapter in multiple mode over the same clients.
	 */
	public void manageItemDeleteIconClickHandler(View v){
		client_delete_layout.setVisibility(View.VISIBLE);
		client_list_options.setVisibility(View.GONE);
		selectClients.clear();
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		stickyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ClientAdapter adapter = new ClientAdapter(this,
				clients,forInvioce,listener);
		adapter.setMultipleMode(true);
		stickyList.setAdapter(adapter);
	}
	
	/**
	 * Leaves delete mode by restoring the toolbars, dropping the selection and going back to a
	 * single-choice adapter.
	 */
	public void deleteCancelBtnClickHandler(View v){
		client_delete_layout.setVisibility(View.GONE);
		client_list_options.setVisibility(View.VISIBLE);
		selectClients.clear();
		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		stickyList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		ClientAdapter adapter = new ClientAdapter(this,
				clients,forInvioce,listener);
		adapter.setMultipleMode(false);
		stickyList.setAdapter(adapter);
	}
	
	public void clientDeleteBtnClickHandler(View v){ 
			
		FlintPreferenceManager flintPref = new FlintPreferenceManager(this);
		// Deleting is allowed if the preference string equals "true" in any case, or if the role
		// is AdminUser or AdminSubscriptionUser.
		if (!flintPref.isAllowDeleteClient().equalsIgnoreCase("true")
				&& !flintPref.getUserRole().equals("AdminUser") 
				&& !flintPref.getUserRole().equals("AdminSubscriptionUser")) { 
			final CustomAlertDialog dialog = new CustomAlertDialog(this,0,0);
			dialog.setMessage("You don't have permission to do that.");
			dialog.setPositiveButton("OK", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			// The left button is hidden, so the alert shows only OK.
			dialog.setLeftButtonVisibility(View.GONE);
			dialog.show();
			return;

		}else {
			
			// The delete request identifies clients by their stored key, not by their local id.
			ArrayList<String> keys = new ArrayList<String>();
		
			for(int clientId : selectClients){ 
				// Each selected id is the row's id in ClientDB, which the list was read from.
				Client c = new ClientDB(this).getClientById(clientId);
				keys.add(c.getKey());
			}
			
			// The keys list is passed as the task's parameter.
			getFlintApiCallToDeleteClient().executeOnExecutor(new ThreadPerTaskExecutor(),keys);
									
		}
	}

	public FlintApiService getFlintApiCallToDeleteClient(){
		// 65: delete clients request
		FlintApiService flintApiServer = new FlintApiService(
				getApplicationContext(), 65,
				new FlintApiService.FlintAsyncTaskListener() {

					ProgressDialog progressDialog = null;

					public void onTaskBegin(int callId) {
						super.onTaskBegin(callId);
						progressDialog = ProgressDialog
								.show(ClientListActivity.this, "",
										"Please wait ...");
					}

					public void onTaskUpdate(int callId, Object values) {
						super.onTaskUpdate(callId, values);

					}

					public void onTaskComplete(
							FlintApiService flintApiService, Object[] params,
							int callId, boolean status, Object result) {
						super.onTaskComplete(flintApiService, params, callId,
								status, result);
						
						// Whatever the status, the screen leaves delete mode, clears the selection
						// and refetches with call 59.
						progressDialog.dismiss();
						client_delete_layout.setVisibility(View.GONE);
						client_list_options.setVisibility(View.VISIBLE);
						selectClients.clear();
						delete_selected_clients.setEnabled(false);
						getClientList();

					}
				});
		return flintApiServer;
	}
	
}
