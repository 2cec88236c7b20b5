/*
 * Shows a cursor of online orders as list rows grouped under day headers. newView inflates each
 * row and caches its child views in a ViewHolder tag. bindView reads that tag and parses the UTC
 * timestamp in column 1. It compares the row's local calendar day with the previous row's to
 * decide whether the day header and separator show. Rows with a key in column 2 get status
 * colouring, a tap that opens the order details screen, and a checkbox whose state is stored in
 * the database and mirrored in a list of checked keys shared with the owning fragment; rows
 * without a key are read-only.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.util.FlintLog;
import com.solnefen.views.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OnlineTransactionsAdapter extends SimpleCursorAdapter
{

	/**
	 * Used for resources, database calls and starting the details screen; the row tap casts it to
	 * Activity.
	 */
	private Context context;
	/**
	 * Scratch holders for the raw timestamps of the current and previous rows, only meaningful
	 * during one bindView call.
	 */
	private String Date1,Date2="";
	private OnlineTransactionFragment onlineTrsFrag;
	
	/**
	 * Keys of rows ticked through this adapter; the same list object is handed to the fragment on
	 * every change.
	 */
	private List<String> checkedItemsList = new ArrayList<String>();
	public OnlineTransactionsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, ListView listView,int flags, OnlineTransactionFragment onlineTransactionFragment)
	{
		// The superclass is built from the ListView's context, while the field keeps the context
		// argument.
		super(listView.getContext(),layout, c, from, to);
		this.context = context;
		this.onlineTrsFrag = onlineTransactionFragment;
	}

	/**
	 * Columns read by index: 1 UTC timestamp, 2 order key, 5 status, 6 customer, 14 amount as
	 * text, 16 order text; the checked flag is looked up by the name "checked".
	 */
	@SuppressLint("SimpleDateFormat") @Override
	public void bindView(View convertView, Context arg1, Cursor cursor) 
	{
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		// Stored timestamps are parsed as UTC; the day and time formatters use the device zone, so
		// a stored 23:30 UTC in a UTC+2 zone shows 01:30 under the next day's header.
		DateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The device zone is captured once and reused for the time format below.
		TimeZone tz = TimeZone.getDefault();  
		dt.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Saved because the header check moves the shared cursor to the previous row; it is
		// restored before any other column is read.
		final int cursorPosition = cursor.getPosition();
		String dateStr1 = null,dateStr2 = null;
		// sdf yields a day key used only to compare rows; sdformat and outFormat build the
		// upper-case "WEEKDAY, MON DD YYYY" header text.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM-dd-yyyy");
		java.text.SimpleDateFormat sdformat = new java.text.SimpleDateFormat("MMM dd yyyy");
		java.text.SimpleDateFormat outFormat = new java.text.SimpleDateFormat("EEEE");
		Date1 = cursor.getString(1);
        String headerDateFormat = null;
        String headerDay = null;
		try 
		{
			Date dte1 = dt.parse(Date1);
			dateStr1 = sdf.format(dte1);
			headerDay = outFormat.format(dte1);
	        headerDateFormat = sdformat.format(dte1);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		viewHolder.onlineHeaderText.setText(headerDay.toUpperCase()+", "+headerDateFormat.toUpperCase());

		// The header shows for the first row, or when the previous row's local day key differs, so
		// same-day rows share one header only when the cursor keeps them adjacent.
		if (cursorPosition > 0) 
		{
			cursor.moveToPosition(cursorPosition-1);
			Date2 = cursor.getString(1);

			try 
			{
				Date dte2 = dt.parse(Date2);
				dateStr2 = sdf.format(dte2);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			if (dateStr1.equals(dateStr2)) 
			{
				viewHolder.headerLay.setVisibility(View.GONE);
				viewHolder.separator.setVisibility(View.GONE);
			} 
			else 
			{
				viewHolder.headerLay.setVisibility(View.VISIBLE);
				viewHolder.separator.setVisibility(View.VISIBLE);
			}
		} 
		else 
		{
			viewHolder.headerLay.setVisibility(View.VISIBLE);
			viewHolder.separator.setVisibility(View.VISIBLE);
		}
		
		// Later column reads and the position captured for the listeners must refer to this row
		// again.
		cursor.moveToPosition(cursorPosition);
			
		DateFormat displayFormat = new SimpleDateFormat("MM/dd/yy");
		displayFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));
		
		DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        // Captured for the listeners, which run later when the shared cursor may point elsewhere.
        final int position = cursor.getPosition();
        
		// A non-null key in column 2 marks an actionable order row; key-less rows take the else
		// branch.
		if(cursor.getString(2) != null)
		{
			dt.setTimeZone(TimeZone.getTimeZone("UTC"));
			timeFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));
			String dateString = cursor.getString(1);
			String formatedDate = null;
			try 
			{
				Date date = dt.parse(dateString);
				formatedDate = timeFormat.format(date);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			viewHolder.orderPurchasingTime.setText(formatedDate);
			
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat df = new DecimalFormat("0.00");
			// Amounts below 1 use "0.00" so 0.5 shows "0.50", where "#,###.00" would give ".50";
			// 1234.5 shows "1,234.50".
			double orderAmount = Double.parseDouble(cursor.getString(14));
			if(orderAmount<1)
				viewHolder.orderAmount.setText(df.format(orderAmount));
			else 
				viewHolder.orderAmount.setText(formatter.format(orderAmount));
			
			viewHolder.onlineCustomer.setText(cursor.getString(6));
			viewHolder.orderText.setText(cursor.getString(16));
			
			String orderStatus = cursor.getString(5);
			
			// Cancelled rows get grey background, red text and no checkbox; Open rows are
			// checkable with the selectable background; Complete rows are grey with dark text and
			// no checkbox.
			if(orderStatus!=null && (orderStatus.equals("Cancelled")))
			{
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.detailsView.setBackgroundColor(context.getResources().getColor(R.color.grey_online_orders));
				viewHolder.orderAmount.setTextColor(context.getResources().getColor(R.color.red_badge));
				viewHolder.orderText.setTextColor(context.getResources().getColor(R.color.red_badge));
				viewHolder.orderPurchasingTime.setTextColor(context.getResources().getColor(R.color.red_badge));
				viewHolder.onlineCustomer.setTextColor(context.getResources().getColor(R.color.red_badge));
			}
			else if(orderStatus!=null && (orderStatus.equals("Open")))
			{
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.detailsView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trs_background_change));
				viewHolder.orderAmount.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.orderText.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.orderPurchasingTime.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.onlineCustomer.setTextColor(context.getResources().getColor(R.color.settings_dark));
			}
			else if(orderStatus!=null && (orderStatus.equals("Complete")))
			{
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.detailsView.setBackgroundColor(context.getResources().getColor(R.color.grey_online_orders));
				viewHolder.orderAmount.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.orderText.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.orderPurchasingTime.setTextColor(context.getResources().getColor(R.color.settings_dark));
				viewHolder.onlineCustomer.setTextColor(context.getResources().getColor(R.color.settings_dark));
			}
			
			// Recycled views may have been disabled by the key-less branch, so keyed rows are
			// re-enabled here.
			viewHolder.rowView.setEnabled(true);
			viewHolder.rowView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Moves the cursor back to this row before reading the key passed to the
					// details screen under "cursorPosition".
					cursor.moveToPosition(position);
					String key = cursor.getString(2);	
					Intent intet = new Intent(context, OnlineTransactionDetails.class);
					Bundle passBundle = new Bundle();
					passBundle.putString("cursorPosition", key);
					intet.putExtras(passBundle);
					context.startActivity(intet);
					((Activity) context).overridePendingTransition(R.anim.backwardchild, R.anim.backwardparent);
					// Opening details clears the shared selection and pushes the empty list to the
					// fragment; checked flags in the database are not changed here.
					checkedItemsList.removeAll(checkedItemsList);
					onlineTrsFrag.setSelectedOrderItemList(checkedItemsList);
				}
			});
			
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DBAdapter dbAdapter = DBAdapter.getInstance();
					
					cursor.moveToPosition(position);
					String key = cursor.getString(2);
					CheckBox cb = (CheckBox) v;
					
					// Check if the checkbox is checked
					if (cb.isChecked()) 
					{
						// Persisting by key lets the "checked" column restore the tick when the
						// row is rebound after scrolling.
						dbAdapter.setUpdateCheckedStatus(context, true, key);
						FlintLog.d("flintStaging15", "key == " + key);
						
						checkedItemsList.add(key);
						onlineTrsFrag.setSelectedOrderItemList(checkedItemsList);
						onlineTrsFrag.showBottomView();
					} 
					else 
					{
						FlintLog.d("flintStaging15", "key1 :: " + key);
						checkedItemsList.remove(key);
						onlineTrsFrag.setSelectedOrderItemList(checkedItemsList);
						
						dbAdapter.setUpdateCheckedStatus(context, false, key);
					}
				}
			});
			
			// Any non-zero flag counts as checked; setChecked does not fire the click listener, so
			// restoring state writes nothing back.
			int checkflag = cursor.getInt(cursor.getColumnIndex("checked"));

			if (checkflag == 0){
				viewHolder.checkBox.setChecked(false);
			}else{
				viewHolder.checkBox.setChecked(true);
			}
			
			try {
				// Counts checked items across the database on every bind and hides the fragment's
				// bottom view when none remain; failures are printed and ignored.
				if (DBAdapter.getInstance().getNoOfCheckedItems(context) == 0) {
					// no items checked: hide the bottom view
					onlineTrsFrag.hideBottomView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			viewHolder.onlineCustomer.setText(cursor.getString(6));
			viewHolder.orderText.setText(cursor.getString(16));

			double orderAmount = Double.parseDouble(cursor.getString(14));

			DecimalFormat formatter = new DecimalFormat("#,###.00");
			DecimalFormat df = new DecimalFormat("0.00");
			if(orderAmount<1)
				viewHolder.orderAmount.setText(df.format(orderAmount));
			else 
				viewHolder.orderAmount.setText(formatter.format(orderAmount));
			
			// Same UTC-to-local time formatting as the keyed branch.
			dt.setTimeZone(TimeZone.getTimeZone("UTC"));
			timeFormat.setTimeZone(TimeZone.getTimeZone(tz.getID()));
			String dateString = cursor.getString(1);
			String formatedDate = null;
			try 
			{
				Date date = dt.parse(dateString);
				formatedDate = timeFormat.format(date);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			viewHolder.orderPurchasingTime.setText(formatedDate);
			// Key-less rows hide the checkbox, clear its listener and are disabled.
			viewHolder.checkBox.setVisibility(View.GONE);
			// Clearing the listener stops a recycled view from keeping a previous keyed row's
			// handler.
			viewHolder.checkBox.setOnClickListener(null);
			viewHolder.rowView.setEnabled(false);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root parameters are not applied from the
		// list.
		View rowView = inflater.inflate(R.layout.online_orders_layout, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.headerLay = (RelativeLayout) rowView.findViewById(R.id.online_header_lay);
		viewHolder.separator = rowView.findViewById(R.id.online_separator_view);
		viewHolder.onlineHeaderText = (TextView) rowView.findViewById(R.id.online_header_text);
		viewHolder.orderAmount = (TextView) rowView.findViewById(R.id.order_amount);
		viewHolder.orderText = (TextView) rowView.findViewById(R.id.order_text);
		viewHolder.orderPurchasingTime = (TextView) rowView.findViewById(R.id.order_purchasing_time);
		viewHolder.onlineCustomer = (TextView) rowView.findViewById(R.id.online_customer);
		viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox1);
		viewHolder.detailsView=(RelativeLayout) rowView.findViewById(R.id.online_orders_list_layout_id);
		viewHolder.rowView=rowView;

		// bindView casts this tag back to ViewHolder, so every row must come from newView.
		rowView.setTag(viewHolder);
		return rowView;
	}


	/**
	 * Caches row child views so bindView avoids repeated findViewById lookups.
	 */
	static class ViewHolder 
	{
		TextView onlineHeaderText;
		TextView orderAmount;
		TextView orderText;		
		TextView orderPurchasingTime;
		TextView onlineCustomer;
		RelativeLayout headerLay,detailsView;
		View separator,rowView;
		CheckBox checkBox;
	}
	/**
	 * Callers asking the adapter for an item always get null, and every item id is 0.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
