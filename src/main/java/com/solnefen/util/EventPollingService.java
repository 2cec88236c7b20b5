/*
 * Background job that asks ServiceImpl for the pending merchant event ids, turns them into flags,
 * and announces each raised flag as a broadcast whose action is the event_polling_data string.
 * IntentService runs onHandleIntent on its worker thread, one intent at a time. STAFF_REMOVED wins
 * over everything: it ends the scan and is the only broadcast sent. Every other raised flag
 * produces one broadcast, in a fixed order, carrying an extra whose value is the event id.
 */
package com.solnefen.util;

import android.app.IntentService;
import android.content.Intent;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.service.ServiceImpl;
import com.solnefen.views.R;

import java.util.List;

public class EventPollingService extends IntentService {

	public EventPollingService() {
		super("EventPollingService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		FlintLog.d("flintService", "inside on handle intent");
		
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		// Stamped before the fetch, so a poll that later fails still counts as invoked.
		fm.setLastEventPollingInvokedTime(System.currentTimeMillis());

		boolean isStaffRemoved = false;
		boolean isListChanged = false;
		boolean isTaxRateChanged = false;
		boolean isAccountChanged =false;
		boolean isStaffPermissionsChanged =false;
		boolean isDDAUpdated = false;
		boolean isFirstOnlineOrderPlaced =false;
		boolean isMerchantProfileNameChanged = false;
		boolean isMerchantPreferenceChanged=false;
		// Each broadcast below gets a fresh intent, so it carries only its own extra.
		Intent intent =new Intent(getResources().getString(R.string.event_polling_data));
		ServiceImpl serviceImpl = ServiceImpl
				.getInstance(getApplicationContext());
		try {
			// Any failure here, including a null list, lands in the catch below and no broadcast
			// is sent.
			List<String>  eventIdList = serviceImpl.getMerchantEvents();
			for(int i=0;i<eventIdList.size();i++){
				String eventId = eventIdList.get(i);
				FlintLog.d("flintService", "eventId :: " + eventId);

				// Repeated ids only set the same flag again and unknown ids match nothing, so each
				// kind is broadcast at most once; e.g. [ITEM_LIST_CHANGED, TAX_RATE_CHANGED,
				// ITEM_LIST_CHANGED] yields two broadcasts, tax first.
				if(eventId.equals("STAFF_REMOVED")){
					isStaffRemoved =true;
					// Breaking leaves later ids unread, and flags set by earlier ids are then
					// ignored: [TAX_RATE_CHANGED, STAFF_REMOVED] sends only the staff_removed
					// broadcast.
					break;
				}else if(eventId.equals("ITEM_LIST_CHANGED")){
					isListChanged = true;
				}else if(eventId.equals("TAX_RATE_CHANGED")){
					isTaxRateChanged = true;
				}else if(eventId.equals("ACCOUNT_TYPE_CHANGED")){
					isAccountChanged = true;
				}else if(eventId.equals("STAFF_PERMISSIONS_CHANGED")){
					isStaffPermissionsChanged=true;
				}else if(eventId.equals("DDA_UPDATED")){
					isDDAUpdated = true;
				}else if(eventId.equals("FIRST_ONLINE_ORDER_PLACED")){
					isFirstOnlineOrderPlaced = true;
				}else if(eventId.equals("MERCHANT_PROFILE_NAME_CHANGED")){
					isMerchantProfileNameChanged =true;
				}	else if(eventId.equals("MERCHANT_PREFERENCE_CHANGED")){
					isMerchantPreferenceChanged =true;
				}	
			}
			if(isStaffRemoved){
				FlintLog.d("flintService", " STAFF_REMOVED");
				intent.putExtra("staff_removed", "STAFF_REMOVED");
				sendBroadcast(intent);
				return;
			}else{
				// Broadcast order follows these checks, not the order in which the ids arrived.
				if (isTaxRateChanged) {
					FlintLog.d("flintService", "Tax Rate changed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("tax_rate_changed", "TAX_RATE_CHANGED");
					sendBroadcast(intent);
				} 
				if(isListChanged)
				{
					FlintLog.d("flintService", "Item list changed" );
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("item_list_changed", "ITEM_LIST_CHANGED");
				sendBroadcast(intent);
				} 
				if(isAccountChanged)
				{
					FlintLog.d("flintService", "Account Changed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("account_type_changed", "ACCOUNT_TYPE_CHANGED");
				sendBroadcast(intent);                              
				} 
				if(isStaffPermissionsChanged)
				{
					FlintLog.d("flintService", "Staff_permissions_changed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("staff_permissions_changed", "STAFF_PERMISSIONS_CHANGED");
				sendBroadcast(intent);                   
				}
				if(isDDAUpdated)
				{
					FlintLog.d("flintService", "DDA Updated");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("dda_updated", "DDA_UPDATED");
				sendBroadcast(intent);                   
				}
				if(isFirstOnlineOrderPlaced)
				{
					FlintLog.d("flintStaging", "First online order placed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("first_online_order_placed", "FIRST_ONLINE_ORDER_PLACED");
				sendBroadcast(intent);                   
				}
				if(isMerchantProfileNameChanged)
				{
					FlintLog.d("flintStaging", "merchant profile name changed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("profile_name_changed", "MERCHANT_PROFILE_NAME_CHANGED");
				sendBroadcast(intent);                   
				}
				if(isMerchantPreferenceChanged)
				{
					FlintLog.d("flintStaging", "merchant preference changed");
					intent = new Intent(getResources().getString(R.string.event_polling_data)).putExtra("preference_changed", "MERCHANT_PREFERENCE_CHANGED");
				sendBroadcast(intent);                   
				}
				return;
			}
			
			
		} catch (Exception e) {
			// Errors are only printed and the service returns normally; broadcasts sent before the
			// failure stay sent.
			e.printStackTrace();
		}
	}
}
