/*
 * Fills invoice history list rows from a cursor, formatting amount, date and status. newView
 * inflates each row and caches its child views in a ViewHolder tag; bindView reads that holder and
 * fills it from fixed cursor columns: 1 amount, 2 UTC timestamp, 3 key, 9 due date, 10 status.
 * Rows with a key get full formatting, status styling and a click handler that opens
 * InvoiceHistoryDetails with the key; rows without a key show the raw amount and are disabled. A
 * timestamp from today is shown as a time of day, an older one as a calendar date.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.views.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InvoiceHistoryAdapter extends SimpleCursorAdapter {

	/**
	 * Holds a row's views plus the flags bindView sets; key holds column 3 of the row last bound
	 * into it.
	 */
	static class ViewHolder {
		View rowView;
		LinearLayout listView;
		TextView dollar;
		TextView amount;
		TextView date;
		TextView status;
		boolean clickable = false;
		String key;
		boolean clickedRowView = false;
	}

	/**
	 * Only the list view's context, the layout, cursor and column mapping reach the superclass;
	 * context, flags and invoiceFragment are not kept.
	 */
	public InvoiceHistoryAdapter(Context context, int layout, Cursor c,
			int flags, ListView listView, String[] from, int[] to,
			InvoicesFragment invoiceFragment) {

		super(listView.getContext(), layout, c, from, to);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {

		// Relies on newView having tagged this row with its holder.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		DateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		TimeZone tz = TimeZone.getDefault();
		DateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy");
		displayFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));
		DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		final int position = cursor.getPosition();
		
		// Stored timestamps are read as UTC and shown in the device zone, so 23:30 UTC shows as
		// 6:30 PM in a zone five hours behind.
		dt.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A non-null key in column 3 selects the fully formatted, clickable branch.
		if(cursor.getString(3) != null) {

			double invoiceAmount = Double.parseDouble(cursor.getString(1));
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat df = new DecimalFormat("0.00");

			String dateString = cursor.getString(2);
			String formatedDate = null;

			timeFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));

			viewHolder.key = cursor.getString(3);

			try {
				Date date = dt.parse(dateString);
				Date currentDate = new Date();

				// Day, month and year are compared in the device zone; a parse failure leaves
				// formatedDate null, so the date view gets null text.
				if(date.getDate() == currentDate.getDate() && date.getMonth() == currentDate.getMonth() && 
								date.getYear() == currentDate.getYear()) {

					formatedDate = timeFormat.format(date);

				} else {
					formatedDate = displayFormat.format(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Amounts below 1 use "0.00" so 0.5 shows "0.50" rather than ".50"; others get
			// grouping, so 1234.5 shows "1,234.50".
			if(invoiceAmount < 1) {
				viewHolder.amount.setText(df.format(invoiceAmount));
			} else { 
				viewHolder.amount.setText(formatter.format(invoiceAmount));
			}

			viewHolder.date.setText(formatedDate);

			String invoiceDuedate = cursor.getString(9);

			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
			
			Date dat = new Date();
			
			// Today is formatted and parsed back to drop the time of day, so the due date check
			// compares whole days and an invoice due today is not yet overdue.
			String currentDate = dateFormat.format(dat);

				Date duedate = null;
				Date current = null;

				try {
					current = dateFormat.parse(currentDate);
					if(invoiceDuedate != null) {
						duedate = dateFormat.parse(invoiceDuedate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			String invoiceStatus = cursor.getString(10);

			//TODO:Assigning the Status values from Server further Validations need to perform
			if((invoiceStatus != null && invoiceStatus.equals("Draft"))) { 
					viewHolder.listView.setBackgroundColor(context.getResources().getColor(R.color.delete_key_color));
					viewHolder.date.setVisibility(View.INVISIBLE);
					viewHolder.clickable = false;
					viewHolder.rowView.setEnabled(false);
				} else if ((invoiceStatus != null && invoiceStatus.equals("Void"))) {
					viewHolder.listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trs_background_change));
					viewHolder.date.setVisibility(View.VISIBLE);
					viewHolder.rowView.setEnabled(true);
					viewHolder.clickable = true;
				}else if((invoiceStatus != null && invoiceStatus.equals("Paid"))) { 
					viewHolder.listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trs_background_change));
					viewHolder.date.setVisibility(View.VISIBLE);
					viewHolder.rowView.setEnabled(true);
					viewHolder.clickable = true;
				}else {
					viewHolder.listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trs_background_change));
					viewHolder.date.setVisibility(View.VISIBLE);
					viewHolder.rowView.setEnabled(true);
					viewHolder.clickable = true;
				}
			
			viewHolder.status.setText(invoiceStatus);
			viewHolder.status.setTextColor(context.getResources().getColor(R.color.settings_dark));

			// A server status of Overdue or Sent is recomputed from the due date: Overdue only
			// once today is after it, otherwise Sent, and Sent when there is no due date.
			if((invoiceStatus != null && invoiceStatus.equals("Overdue")) || (invoiceStatus != null && invoiceStatus.equals("Sent"))) {
				if(duedate != null && current.after(duedate)){
					viewHolder.status.setTextColor(context.getResources().getColor(R.color.invoice_overdue_color));
					viewHolder.status.setText("Overdue");
				} else {
					viewHolder.status.setTextColor(context.getResources().getColor(R.color.settings_dark));
					viewHolder.status.setText("Sent");
				}
		}
		
		// The row's position is captured at bind time and the cursor is moved back to it on click,
		// because the adapter moves the shared cursor while binding other rows.
		viewHolder.rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cursor.moveToPosition(position);
				String key = cursor.getString(3);

				Intent intet = new Intent(v.getContext(), InvoiceHistoryDetails.class);

				Bundle bundle = new Bundle();
				// The invoice key travels under the extra name "position".
				bundle.putString("position", key);
				intet.putExtras(bundle);
				
				v.getContext().startActivity(intet);

				((Activity) v.getContext()).overridePendingTransition(R.anim.backwardchild ,
						R.anim.backwardparent);
	
			}

		});
			
		} else {
		
			// Keyless rows show column 1 as stored text, without number formatting.
			viewHolder.amount.setText(cursor.getString(1));
			
			String dateString = cursor.getString(2);

			String formatedDate = null;
			
			try {
				
				Date date = dt.parse(dateString);
					
				Date currentDate = new Date();
					
				if(date.getDate() == currentDate.getDate() && date.getMonth() == currentDate.getMonth() && 
						date.getYear() == currentDate.getYear()) {
					
						formatedDate = timeFormat.format(date);
					
				} else {
						formatedDate = displayFormat.format(date);
				}
				
				} catch (ParseException e) {	
					e.printStackTrace();
				}

				viewHolder.date.setText(formatedDate);

				// Rows in this branch are disabled and marked not clickable.
				viewHolder.clickable = false;
				viewHolder.rowView.setEnabled(false);

		}

	}

	   /**
	    * Every position gives null here and id 0 below, so callers get neither cursor rows nor
	    * stable ids from this adapter.
	    */
	   @Override
	    public Object getItem(int position) {
		   return null;
	    }


	   @Override
	    public long getItemId(int position) {
	    	return 0;
	    }

		/**
		 * Inflates a row and caches its child views in the tag so bindView can skip findViewById
		 * lookups.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.history_invoice_layout, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.dollar = (TextView) rowView.findViewById(R.id.invoice_history_dollar_symbol);
			viewHolder.amount = (TextView) rowView.findViewById(R.id.invoice_history_amount);
			viewHolder.date = (TextView) rowView.findViewById(R.id.invoice_history_date);
			viewHolder.status = (TextView) rowView.findViewById(R.id.invoice_history_status);
			viewHolder.listView = (LinearLayout) rowView.findViewById(R.id.inovice_history_list_layout_id);
			viewHolder.rowView = rowView;

			rowView.setTag(viewHolder);

			return rowView;
		}	

}
