/*
 * Binds rows of a transaction cursor into a list where each row shows a type logo, an amount and a
 * time, with a day header shown only above the first row of each local day. newView inflates the
 * row layout and caches its subviews in a ViewHolder tag, which bindView reads back. bindView
 * moves the shared cursor to the previous row to compare days and moves it back before reading the
 * rest of the row. Rows with a key in column 3 get status-based logos and a click handler that
 * opens NewTransactionHistoryDetails. Rows without a key are disabled and tinted with the delete
 * key colour.
 */
package com.solnefen.newtransactionhistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.views.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTransactionHistoryAdapter extends SimpleCursorAdapter {

	private Context context;
	/**
	 * Hold the raw timestamps of the current and previous row during bindView; they are
	 * overwritten for every bound row.
	 */
	private String Date1, Date2 = "";

	public NewTransactionHistoryAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to, ListView listView, int flags,
			NewTransactionHistoryFragment newTransactionHistoryFragment) {
		// The superclass gets the list's context, while context is kept to start the details
		// activity, so it must be an Activity for the transition cast in the click handler.
		super(listView.getContext(), layout, c, from, to);
		this.context = context;

	}

	/**
	 * Built once per inflated row in newView and stored as its tag; bindView sets its views and
	 * flags again for whichever row the recycled view now shows.
	 */
	static class ViewHolder {
		ImageView logo;
		ImageView cardTypeImg;
		TextView dollar;
		TextView amount;
		View horizontalLine;
		TextView date;
		String key;
		boolean clickable = false;
		boolean approved = false;
		boolean clickedRowView = false;
		TextView text;
		View separator;
		RelativeLayout headerLay;
		View rowView;
		LinearLayout listView;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void bindView(View view, Context viewContext, final Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Stored timestamps are parsed as UTC in yyyy-MM-dd'T'HH:mm:ss form, while the output
		// formats below keep the device's default zone, so headers and times show local days.
		DateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		TimeZone tz = TimeZone.getDefault();
		dt.setTimeZone(TimeZone.getTimeZone("UTC"));
		 int cursorPosition = cursor.getPosition();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		SimpleDateFormat sdformat = new SimpleDateFormat("MMM dd, yyyy");
		SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
		// Column 2 holds the timestamp; a value that fails to parse leaves the header strings
		// null, and the error is only logged.
		Date1 = (cursor.getString(2));
		String dateStr1 = null,dateStr2 = null;
		String headerDateFormat = null,headerDay=null;
		try {
			Date dte1 = dt.parse(Date1);
			dateStr1 = sdf.format(dte1);
			headerDay = outFormat.format(dte1);
			headerDateFormat = sdformat.format(dte1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewHolder.text.setText(headerDay + ", " + headerDateFormat);

		// Show the day header only when the previous row falls on another day
		if(cursorPosition>0){
			// The previous row's day is compared as an MM-dd-yyyy string, so rows on the same
			// local day share one header.
			cursor.moveToPosition(cursorPosition-1);
			Date2 = (cursor.getString(2));
			try {
				Date dte2 = dt.parse(Date2);
				dateStr2 = sdf.format(dte2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(dateStr1.equals(dateStr2)){
				viewHolder.headerLay.setVisibility(View.GONE);
				viewHolder.separator.setVisibility(View.GONE);
			}
			else{
				viewHolder.headerLay.setVisibility(View.VISIBLE);
				viewHolder.separator.setVisibility(View.VISIBLE);
			}
		}
		else{
			viewHolder.headerLay.setVisibility(View.VISIBLE);
			viewHolder.separator.setVisibility(View.VISIBLE);
		}
		// Returns the cursor to this row, since every read below assumes it is there.
		cursor.moveToPosition(cursorPosition);

		DateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yy");
		dateFormat1.setTimeZone(TimeZone.getTimeZone(tz.getID()));
		 DateFormat formatter = new SimpleDateFormat("hh:mm a");
		final int position = cursor.getPosition();
		// A non-null key in column 3 marks a normal row; rows with a null key take the else
		// branch.
		if (cursor.getString(3) != null) {
			dt.setTimeZone(TimeZone.getTimeZone("UTC"));
			double transactionAmount = Double.parseDouble(cursor
					.getString(1));


			DecimalFormat formatter1 = new DecimalFormat("#,###.00");
			DecimalFormat df = new DecimalFormat("0.00");
			String dateString = cursor.getString(2);
			Date date = null;
			String formatedDate = null;
			 formatter.setTimeZone(TimeZone.getTimeZone(tz.getID()));
			viewHolder.key = cursor.getString(3);
			// A recycled keyless row's delete colour is cleared.
			viewHolder.listView.setBackgroundResource(0);
			 try {
			 date = dt.parse(dateString);
				 Date date2 = new Date();
					 formatedDate = (formatter.format(date));
			 }
			 catch(ParseException e){
				 e.printStackTrace();
			 }
			// Amounts below 1 use 0.00 because #,###.00 would drop the leading zero: 0.5 becomes
			// 0.50 here, while 1234.5 takes the other format and becomes 1,234.50.
			if (transactionAmount < 1) {

				viewHolder.amount.setText(df.format(transactionAmount));

			} else {

				viewHolder.amount.setText(formatter1.format(transactionAmount));
			}

		/**Transaction Status**/

			int state = Integer.parseInt(cursor.getString(12));
						 
			// Column 8 picks the logo family: 0, 10, 40 and 50 take the card branch, 20 takes
			// cash, 30 takes check, and any other value hides the logo.
			if ((Integer.parseInt(cursor.getString(8)) == 0)
					|| (Integer.parseInt(cursor.getString(8)) == 10)
					|| (Integer.parseInt(cursor.getString(8)) == 40)
					|| (Integer.parseInt(cursor.getString(8)) == 50)) { // card
				viewHolder.logo.setVisibility(View.VISIBLE);
				if (state == 10 || state == 30) { // approved
					if (state == 10) {
						viewHolder.logo.setBackgroundResource(R.drawable.visa_active);
						viewHolder.rowView.setEnabled(true);
						viewHolder.approved = true;
					} else if (state == 30) {
						viewHolder.logo.setBackgroundResource(R.drawable.mastercard_gray);
						viewHolder.rowView.setEnabled(true);
						viewHolder.approved = false;
					}
					viewHolder.clickable = true;
				} else { // declined
					viewHolder.logo.setBackgroundResource(R.drawable.declined_icon_copy);
					viewHolder.clickable = false;
					viewHolder.rowView.setEnabled(true);
				}

			} else if (Integer.parseInt(cursor.getString(8)) == 20) {
				viewHolder.logo.setVisibility(View.VISIBLE);
				viewHolder.logo.setBackgroundResource(R.drawable.cash_active);
				 if (state == 10 || state == 30) { // approved
					 if (state == 10) {
						 viewHolder.rowView.setEnabled(true);
						 viewHolder.approved = true;
					 } else if (state == 30) {
						 viewHolder.rowView.setEnabled(true);
						 viewHolder.approved = false;
					 }
				 viewHolder.clickable = true;
				 }else{
					 viewHolder.clickable = false;
					 viewHolder.rowView.setEnabled(true);
					 }
			}else if (Integer.parseInt(cursor.getString(8)) == 30) {
				viewHolder.logo.setVisibility(View.VISIBLE);
				viewHolder.logo.setBackgroundResource(R.drawable.check_active);
				if(state == 10 || state ==30) {
					if(state == 10) {
						viewHolder.rowView.setEnabled(true);
						viewHolder.approved = true;
					} else if(state == 30) {
						viewHolder.rowView.setEnabled(true);
						viewHolder.approved = false;
					}
					viewHolder.clickable = true;
				} else {
					viewHolder.clickable = false;
					viewHolder.rowView.setEnabled(true);
				}
			}else{
				viewHolder.logo.setVisibility(View.INVISIBLE);
				viewHolder.clickable = false;
				viewHolder.rowView.setEnabled(true);
			}
			viewHolder.rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click may come after the cursor has moved on to other rows, so it first
					// returns to the position captured at bind time; the key it then reads is sent
					// as the position extra.
					cursor.moveToPosition(position);
					String key = cursor.getString(3);
					 
					Intent intet = new Intent(context,
							NewTransactionHistoryDetails.class);
					Bundle bundle = new Bundle();
					bundle.putString("position", key);

					intet.putExtras(bundle);
					context.startActivity(intet);
					((Activity) context).overridePendingTransition(
							R.anim.backwardchild, R.anim.backwardparent);
				}
			});
			cursor.moveToPosition(position);
			viewHolder.date.setText(formatedDate);
		} else {

			// Keyless rows show column 1 exactly as stored, with no number formatting, and cannot
			// be clicked.
			viewHolder.amount.setText(cursor.getString(1));
			if ((Integer.parseInt(cursor.getString(8)) == 10)
					|| (Integer.parseInt(cursor.getString(8)) == 0)) { // card

				viewHolder.logo.setVisibility(View.VISIBLE);
				viewHolder.logo.setBackgroundResource(R.drawable.transaction_history_card);
			} else if (Integer.parseInt(cursor.getString(8)) == 20) { // cash

				viewHolder.logo.setVisibility(View.VISIBLE);
				viewHolder.logo.setBackgroundResource(R.drawable.cash_history);
			} else if (Integer.parseInt(cursor.getString(8)) == 30) { // check

				viewHolder.logo.setVisibility(View.VISIBLE);
				viewHolder.logo.setBackgroundResource(R.drawable.check_history);
			} else {
				viewHolder.logo.setVisibility(View.INVISIBLE); // default
			}

			try {
				new JSONObject(cursor.getString(14).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
			viewHolder.clickable = false;
			viewHolder.rowView.setEnabled(false);
			String dateString = cursor.getString(2);
			Date date = null;
			try {
				date = dt.parse(dateString);
				Date currentDate = new Date();
				String todaysDate = null;

				// A timestamp falling on today in local time shows only its hh:mm a time; any
				// other day shows MM/dd/yy.
				if ((date.getDate() == currentDate.getDate())
						&& (date.getMonth() == currentDate.getMonth())
						&& (date.getYear() == currentDate.getYear())) {
					todaysDate = (formatter.format(date));
				} else {

					todaysDate = (dateFormat1.format(date));
				}
				viewHolder.date.setText(todaysDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// This tint is what the keyed branch clears with setBackgroundResource(0) when the row
			// view is reused.
			viewHolder.listView.setBackgroundColor((context.getResources()
					.getColor(R.color.delete_key_color)));
		}
	}

	@Override
	public Object getItem(int position) {
		// Every position yields a null item and id 0; row data is read only from the cursor in
		// bindView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the root's layout params from the XML are not applied
		// against the list.
		View rowView = inflater.inflate(
				R.layout.history_transactions_layout, null);

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.logo = (ImageView) rowView
				.findViewById(R.id.transaction_history_card_type_id);
		viewHolder.cardTypeImg  = (ImageView) rowView
				.findViewById(R.id.cardTypeImg);
		viewHolder.dollar = (TextView) rowView
				.findViewById(R.id.transaction_history_dollar_symbol);
		viewHolder.amount = (TextView) rowView
				.findViewById(R.id.transaction_history_amount);
		viewHolder.date = (TextView) rowView
				.findViewById(R.id.transaction_history_date);
		viewHolder.listView = (LinearLayout)rowView
				.findViewById(R.id.thistory_list_layout_id);
		viewHolder.text = (TextView)rowView
				.findViewById(R.id.header_text);
		viewHolder.separator = rowView
				.findViewById(R.id.separator_view);
		viewHolder.headerLay=(RelativeLayout)rowView
				.findViewById(R.id.header_lay);

		viewHolder.rowView = rowView;

		// bindView casts this tag back to ViewHolder, so every row view it receives must come from
		// newView.
		rowView.setTag(viewHolder);

		return rowView;
	}
}
