/*
 * Binds preset items from a cursor into a drag-sort list, reading most values by fixed column
 * index. The host sets the modes: sort mode shows drag handles, and delete mode makes a tap flip
 * the row's deletion flag in the database, while normal mode opens the row for editing. The
 * context must be a ManageItem, because the edit and delete paths cast to it and call back. A
 * row's touch and click handlers share selectedPosition, which is taken from the position stored
 * on the row's data layout.
 */
package com.solnefen.newsettings;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.views.R;
import com.solnefen.vo.ServiceItem;
import com.solnefen.widget.dragsortlistview.SimpleDragSortCursorAdapter;

import java.io.IOException;

public class PresetItemSettingsAdapter extends SimpleDragSortCursorAdapter implements View.OnClickListener {

	/**
	 * Used for resources and cast to ManageItem for the edit and delete callbacks.
	 */
	private Context context;
	private boolean isSortingMode;
	private boolean isDeleteMode;
	private FlintPreferenceManager fm;
	/**
	 * Stays -1 until a row is touched or clicked, and both cursor actions do nothing while it is
	 * negative.
	 */
	private int selectedPosition = -1;

	@SuppressWarnings("deprecation")
	public PresetItemSettingsAdapter(int layout, Cursor c, String[] from, int[] to, int flags,
			Context mContext) {
		super(mContext, layout, c, from, to, flags);
		context = mContext;
		fm=new FlintPreferenceManager(context);
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder = new ViewHolder();
		View rowView = inflater.inflate(R.layout.amount_preset_item_row, null);

		viewHolder.itemName = (TextView) rowView.findViewById(R.id.amount_preset_item_name);
		viewHolder.itemAmount = (TextView) rowView.findViewById(R.id.amount_preset_item_amount);
		viewHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.amount_item_layout);
		viewHolder.dataLayout = (LinearLayout) rowView.findViewById(R.id.amount_preset_data_layout);
		viewHolder.sortIcon = (ImageView) rowView.findViewById(R.id.drag_handle);
		viewHolder.divider = rowView.findViewById(R.id.divider_line);
		viewHolder.tax = (TextView) rowView.findViewById(R.id.amount_preset_item_tax);
		// The holder is stored on the row so that bindView reuses its view lookups.
		rowView.setTag(viewHolder);

		return rowView;
	}

	@Override
	public void bindView(View view, Context bindContext, Cursor cursor) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Recycled rows may still carry pressed colors, so the colors are reset before every bind.
		viewHolder.divider.setVisibility(View.VISIBLE);
		//reset text color
		viewHolder.itemName.setTextColor(context.getResources().getColor(R.color.grey_amount_screen));
		viewHolder.itemAmount.setTextColor(context.getResources().getColor(R.color.grey_amount_screen));
		viewHolder.tax.setTextColor(context.getResources().getColor(R.color.grey));

		// The mode is read only while binding, so a mode change shows after the rows are rebound.
		if(isSortingMode){
			viewHolder.sortIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.sortIcon.setVisibility(View.GONE);
		}
		// column 14 flags the item as selected for deletion
		int deleteSelectedItem = cursor.getInt(14);
		// A flagged row gets the background color, and any other value gets white.
		if (deleteSelectedItem == 1) {
			viewHolder.itemLayout.setBackgroundColor(this.context.getResources()
					.getColor(R.color.background));
		} else {
			viewHolder.itemLayout.setBackgroundColor(this.context.getResources().getColor(R.color.white));
		}
		// The cursor position is stored on the data layout so the touch and click handlers know
		// which row they act on.
		final int position = cursor.getPosition();
		viewHolder.itemName.setText(cursor.getString(3));
		// Column 11 holds the formatted currency amount.
		viewHolder.itemAmount.setText(cursor.getString(11));
		// The tax label shows only when tax is on and the row's taxable value is "true", ignoring
		// case.
		if (fm.isTaxEnabled()) {
			String istaxable = cursor.getString(6);
			if(istaxable!=null && istaxable.equalsIgnoreCase("true")){
				viewHolder.tax.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tax.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tax.setVisibility(View.GONE);
		}

		viewHolder.dataLayout.setTag(position);
		viewHolder.dataLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent touchevent) {
				int index = (Integer) v.getTag();
				// Records the row on touch, which happens before its click.
				selectedPosition = index;   
				switch (v.getId()) {
				case R.id.amount_preset_data_layout:
					// The press highlight is skipped in delete mode so that the deletion
					// background is not replaced with white on release.
					if (!isDeleteMode) {
						switch (touchevent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.flint_blue));
							viewHolder.itemName.setTextColor(context.getResources().getColor(R.color.white));
							viewHolder.itemAmount.setTextColor(context.getResources().getColor(R.color.white));
							viewHolder.tax.setTextColor(context.getResources().getColor(R.color.white));
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
							viewHolder.itemName
							.setTextColor(context.getResources().getColor(R.color.grey_amount_screen));
							viewHolder.itemAmount.setTextColor(context.getResources().getColor(R.color.grey_amount_screen));
							viewHolder.tax.setTextColor(context.getResources().getColor(R.color.grey));
							break;
						default:
							break;
						}
					} 
				}
				// Returning false leaves the event unconsumed so that the click listener still
				// fires.
				return false;
			}
		});
		viewHolder.dataLayout.setOnClickListener(this);
	}

	public void setSortMode(boolean isSortMode) {
		this.isSortingMode = isSortMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

	// data layout on click listener.
	@Override
	public void onClick(View v) {
		// Delete mode toggles the row's deletion flag, and any other mode opens the row for
		// editing.
		int index = (Integer) v.getTag();
		selectedPosition = index;
		switch (v.getId()) {
		case R.id.amount_preset_data_layout:
			if (isDeleteMode) {
				updateDb();
			} else {
				editItem();
			}
			break;
		default:
			break;
		}
	}

	// opens the selected item for editing.
	private void editItem() {
		// Moves the adapter's own cursor to the row and passes its name, amount, taxable value and
		// key to the host's edit handler.
		Cursor c = getCursor();
		int resultCount = c.getCount();
		if (resultCount > 0 && selectedPosition > -1) {
			c.moveToPosition(selectedPosition);
			((ManageItem)context).manageItemEditClickHandler(c.getString(c.getColumnIndex("itemName")), c.getString(c.getColumnIndex("amount")), c.getString(c.getColumnIndex("isTaxable")), c.getString(c.getColumnIndex("key")));
		}
	}

	// toggles the delete selection of the selected item.
	private void updateDb() {
		// Copies columns 1 to 13 into a ServiceItem and flips the deletion flag (0 becomes 1, any
		// other value becomes 0) before writing it back and updating the host's delete button.
		Cursor c = getCursor();
		int resultCount = c.getCount();
		if (resultCount > 0 && selectedPosition > -1) {
			c.moveToPosition(selectedPosition);
			ServiceItem presetItem = new ServiceItem();
			presetItem.setKey(c.getString(1));
			presetItem.setAmount(c.getString(2));
			presetItem.setName(c.getString(3));
			presetItem.setDisplayOrder(c.getString(4));
			presetItem.setQuatinty(c.getString(5));
			presetItem.setIsTaxable(c.getString(6));
			presetItem.setTotalAmount(c.getString(7));
			presetItem.setSubTotal(c.getString(8));
			presetItem.setItemType(c.getString(9));
			presetItem.setTaxAmount(c.getString(10));
			presetItem.setCurrencyAmount(c.getString(11));
			presetItem.setTotalCurrencyAmount(c.getString(12));
			presetItem.setDisplayOrederInt(c.getInt(13));
			// The flag is read here by column name, while bindView reads it as column 14.
			int value = c.getInt(c.getColumnIndex("presetItemSelectedForDeletion"));
			if (value == 0) {
				value = 1;
			} else {
				value = 0;
			}
			presetItem.setIsSelectedForDeletion(value);
			DBAdapter mDbAdapter = DBAdapter.getInstance();
			try {
				mDbAdapter.updateItem(context, presetItem);
			} catch (IOException e) {
				// A failed write is only printed, and the host's delete button is still updated.
				e.printStackTrace();
			}
			((ManageItem) context).setDeleteButtonEnability();
		}

	}

	/**
	 * Caches a row's views, set as the row's tag in newView and read back in bindView.
	 */
	static class ViewHolder {
		TextView itemName;
		TextView itemAmount;
		RelativeLayout itemLayout;
		LinearLayout dataLayout;
		ImageView sortIcon;
		View divider;
		TextView tax;
	}   
}
