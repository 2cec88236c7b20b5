/*
 * Binds cursor rows of a transaction review list into rows that show an item name, a quantity and
 * a dollar total. newView inflates each row once and caches its text views in a ViewHolder stored
 * as the view's tag. bindView reads that tag back, so it depends on newView having run for the
 * same view. The total is the unit price times the quantity, both read from cursor columns stored
 * as text.
 */
package com.solnefen.payment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.util.FlintLog;
import com.solnefen.views.R;

import java.text.DecimalFormat;

public class ReviewTransactionItemAdapter extends SimpleCursorAdapter {
	/**
	 * Used for color lookups in bindView; the superclass gets the ListView's context instead.
	 */
	private Context context;

	static class ViewHolder {
		TextView itemName;
		TextView itemAmount;
		TextView itemQuantity;
		
	}

	public ReviewTransactionItemAdapter(ListView lv, int layout, Cursor c,
			String[] from, int[] to, int flags, Context context) {
		super(lv.getContext(), layout, c, from, to, flags);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Even cursor positions get the alternate-row color and odd ones white, so the striping
		// starts from the first row.
		if (cursor.getPosition() % 2 == 0)
			view.setBackgroundColor(this.context.getResources().getColor(
					R.color.reviewlist_alternaterow));
		else
			view.setBackgroundColor(this.context.getResources().getColor(
					R.color.white));
		ViewHolder holder = (ViewHolder) view.getTag();
		int item = cursor.getPosition();
		String quantity = cursor.getString(5);
		holder.itemName.setText(cursor.getString(3));
		holder.itemQuantity.setText(quantity);
		
		//Calculate per item total
		double singleItemAmount = Double.parseDouble(cursor.getString(2));
		double itemQuantity = Double.parseDouble(quantity);
		double totalItemAmount = singleItemAmount * itemQuantity;
		boolean isNegative = false;
		// The sign is found in the text form and stripped, so the minus can go before the dollar
		// sign: -7.5 becomes 7.5, is formatted "7.50" and shown as "-$7.50". Negative zero also
		// contains a minus and shows as "-$0.00".
		if(String.valueOf(totalItemAmount).contains("-")){
			isNegative = true;
			totalItemAmount = Math.abs(totalItemAmount);
		}
		// The pattern forces at least one integer digit and exactly two decimals, rounding
		// half-even by default, so 0.5 prints "0.50" and 2.125 prints "2.12".
		DecimalFormat fmt = new DecimalFormat("####0.00");
		String totalAmountwholeItems = fmt.format(totalItemAmount);
		FlintLog.d("flintStaging", "totalAmountwholeItems="+totalAmountwholeItems);
		if(isNegative)
			holder.itemAmount.setText("-$" + totalAmountwholeItems);
		else
			holder.itemAmount.setText("$" + totalAmountwholeItems);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder = new ViewHolder();
		View v;
		v = inflater.inflate(R.layout.review_transaction_items, null);

		holder.itemName = (TextView) v.findViewById(R.id.review_item_name);
		holder.itemAmount = (TextView) v.findViewById(R.id.review_item_amount);
		holder.itemQuantity = (TextView) v
				.findViewById(R.id.review_item_quantity);

		v.setTag(holder);
		return v;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
