/*
 * Shows up to three preset items from the local preset-item table as a preview in the setup guide.
 * On resume, and only when the getShownPresetItems preference is true, it queries the content
 * provider: if rows exist, updateItems fills the slots directly; otherwise FlintApiService request
 * 3 fetches the items, and its listener calls updateItems on success. updateItems maps cursor
 * positions onto three display slots and hides slots that have no item. The manage button opens
 * the host's preset list through WelcomeInterface, or shows a network alert when offline.
 */
package com.solnefen.welcome;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.db.DBConstant;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseFragment;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;

import java.math.BigDecimal;

/**
 * Fragment for setting up preset items.
 */
public class PresetItemsSetupFragment extends FlintBaseFragment {
	public LayoutInflater inflater;

	private TextView boatingEvent, fashionEvent, familyEvent, boatingAmount,
			fashionAmount, familyAmount;
	private LinearLayout boatingLayout,fashionLayout;
	/**
	 * Holds the most recently formatted amount; it is only read inside updateItems.
	 */
	private String amnt;
	private WelcomeInterface welcomeListener;
	/**
	 * The cursor from the latest updateItems query; it is closed at the end of that same call.
	 */
	private Cursor cursor;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement WelcomeInterface, or this cast throws
		// ClassCastException.
		welcomeListener = (WelcomeInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.presetitems_setup, null);
		FlintLog.d("flintStaging","inside oncreate View");
		boatingEvent = (TextView) view.findViewById(R.id.text_event);
		boatingAmount = (TextView) view.findViewById(R.id.txt_amount);
		fashionEvent = (TextView) view.findViewById(R.id.text_event1);
		fashionAmount = (TextView) view.findViewById(R.id.txt_amount1);
		familyEvent = (TextView) view.findViewById(R.id.textEvent2);
		familyAmount = (TextView) view.findViewById(R.id.txt_amount2);
		// These are the first and third rows, which updateItems hides; the family views form the
		// row that is always shown.
		boatingLayout=(LinearLayout)view.findViewById(R.id.lay_set_up_first_container);
		fashionLayout=(LinearLayout)view.findViewById(R.id.lay_set_up_third_container);

		Button manageItemListBtn = (Button) view.findViewById(R.id.manage_itemBtn);
		manageItemListBtn.setOnClickListener(onItemListBtnClick);
		return view;

	}

	private View.OnClickListener onItemListBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Util.isNetworkAvailable(getActivity())) {
				welcomeListener.openPresetItemsList();
			} else {
				showNetworkAlert();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		FlintLog.d("flintStaging","preference value="+new FlintPreferenceManager(
				getActivity()).getShownPresetItems());
		// When the preference is false, nothing is queried and the layout keeps its inflated
		// defaults.
		if(new FlintPreferenceManager(getActivity()).getShownPresetItems()){
			// This cursor only checks whether any rows exist, and it is closed after either
			// branch.
			Cursor c = getActivity().getContentResolver().query(
					DBConstant.PRESET_ITEM_URI, null, null, null, null);
			if (c != null && c.getCount() != 0) {
				FlintLog.d("updateItems");
				updateItems();
			} else {
				// A null or empty cursor triggers a fetch with source 3; the listener refills the
				// slots once that fetch succeeds.
				FlintApiService flintApiService = new FlintApiService(getActivity(),
						3,
						flintApiAllItemServiceListner);
				flintApiService.execute();	
				FlintLog.d("flintStaging","inside zero cursor count");
			}
			if (c != null) {
				c.close();
			}
		}else{
			FlintLog.d("flintStaging","nothing");
			}
	}

	private FlintApiService.FlintAsyncTaskListener flintApiAllItemServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {
			if (isSuccess) {
				// The fragment may be detached by the time the request finishes, and updateItems
				// needs the activity for its query.
				if (getActivity() != null) {
					updateItems();
				}
			}
		}

		@Override
		public void onTaskBegin(int source) {

		}
	};

	public void showNetworkAlert() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle(getResources().getString(
				R.string.check_network_connectivity_title));
		dialog.setMessage(getResources().getString(
				R.string.check_network_connectivity_msg));
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(
				getResources().getString(R.string.ok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void updateItems(){
		cursor = getActivity().getContentResolver().query(DBConstant.PRESET_ITEM_URI,
				null, null, null, null);
		// A null cursor or an empty table leaves every slot unchanged.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// A single item goes into the always-visible family slot, and both outer rows are
				// hidden.
				if (cursor.getPosition() == 0 && cursor.getCount()== 1) {
					boatingLayout.setVisibility(View.INVISIBLE);
					fashionLayout.setVisibility(View.INVISIBLE);
					familyEvent.setText(cursor.getString(cursor
							.getColumnIndex("itemName")));
					// The amount is read as text and parsed as a BigDecimal, and "%.2f" rounds it
					// to two decimals, so "4.5" shows as "$4.50"; a null or non-numeric amount
					// throws.
					BigDecimal amntBidDecimal = new BigDecimal(
							cursor.getString(cursor
									.getColumnIndex("amount")));
					amnt = String.format("%.2f", amntBidDecimal);
					familyAmount.setText("$" + amnt);
				} else if (cursor.getPosition() == 0) {
					boatingLayout.setVisibility(View.VISIBLE);
					fashionLayout.setVisibility(View.VISIBLE);
					boatingEvent.setText(cursor.getString(cursor
							.getColumnIndex("itemName")));
					BigDecimal amntBidDecimal = new BigDecimal(
							cursor.getString(cursor
									.getColumnIndex("amount")));
					amnt = String.format("%.2f", amntBidDecimal);
					boatingAmount.setText("$" + amnt);
				} else if (cursor.getPosition()==1 && cursor.getCount()== 2) {
					boatingLayout.setVisibility(View.VISIBLE);
					fashionLayout.setVisibility(View.INVISIBLE);
					familyEvent.setText(cursor.getString(cursor
							.getColumnIndex("itemName")));
					BigDecimal amntBidDecimal = new BigDecimal(
							cursor.getString(cursor
									.getColumnIndex("amount")));
					amnt = String.format("%.2f", amntBidDecimal);
					familyAmount.setText("$" + amnt);}
				else if(cursor.getPosition()==1){
						familyEvent.setText(cursor.getString(cursor
								.getColumnIndex("itemName")));
						BigDecimal amntBidDecimal = new BigDecimal(
								cursor.getString(cursor
										.getColumnIndex("amount")));
						amnt = String.format("%.2f", amntBidDecimal);
						familyAmount.setText("$" + amnt);
				}else if (cursor.getPosition() == cursor.getCount()-1) {
					fashionEvent
					.setText(cursor.getString(cursor
							.getColumnIndex("itemName")));
					BigDecimal amntBidDecimal = new BigDecimal(
							cursor.getString(cursor
									.getColumnIndex("amount")));
					amnt = String.format("%.2f", amntBidDecimal);
					fashionAmount.setText("$" + amnt);
				}
			} while (cursor.moveToNext());

		}
		if (cursor != null) {
			cursor.close();
		}
	}

}
