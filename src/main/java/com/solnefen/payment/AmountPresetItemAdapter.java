/*
 * Lists preset charge items from a database cursor as rows showing name, unit amount, line total,
 * quantity and an optional tax marker. The user changes an item's quantity by tapping, swiping or
 * pressing the plus and minus buttons. Each gesture sets selectedPosition and then calls updateDb,
 * which reads that cursor row, recomputes quantity, tax, total and subtotal, reports the signed
 * change to a NewAmount or InvoiceItem host, and writes or deletes the row through DBAdapter. The
 * fields selectedPosition, isButtonVisible and isSwiping carry state between the touch handlers,
 * the swipe animation callback and bindView, which redraws every row from that state.
 */
package com.solnefen.payment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.ServiceItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountPresetItemAdapter extends SimpleCursorAdapter implements OnClickListener,
		AnimatorListener, OnTouchListener {

	/**
	 * Cursor position of the row last touched or clicked; -1 means none, and updateDb does nothing
	 * while it is -1.
	 */
	private int selectedPosition = -1;
	/**
	 * isButtonVisible marks the selected row as slid left to expose its buttons; isSwiping makes
	 * onScroll ignore drags while the slide animation runs.
	 */
	private boolean isSwiping, isButtonVisible;
	private Context context;
	private FlintPreferenceManager fm;
	/**
	 * X coordinate recorded on ACTION_DOWN over a plus or minus button, compared with the X on
	 * ACTION_UP.
	 */
	private float oldTouchValue = 0;
	/**
	 * Distance a row slides left to reveal its buttons, from Util.convertPxToDp applied to 175.
	 */
	private int toX;

	public AmountPresetItemAdapter(ListView view, int layout, Cursor c,
			String[] from, int[] to, int flag, Context context) {
		super(view.getContext(), layout, c, from, to, flag);
		fm = new FlintPreferenceManager(context);
		this.context = context;
		toX = Util.convertPxToDp(175, context);
	}

	/**
	 * Caches a row's child views so bindView can refill a recycled row without further
	 * findViewById calls; newView stores it as the row's tag.
	 */
	static class ViewHolder {
		TextView itemName;
		TextView itemAmount;
		TextView totalAmount;
		TextView count;
		RelativeLayout itemLayout;
		LinearLayout dataLayout;
		LinearLayout buttonLayout;
		ImageButton plusButton, minusButton;
		TextView tax;
		RelativeLayout itemRowLayout;
	}

	@Override
	public void bindView(final View rowView, Context viewContext, Cursor c) {
		// Cursor columns read here: 3 name, 5 quantity, 6 taxable flag, 7 raw total, 11 formatted
		// unit amount, 12 formatted total.
		final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		final int position = c.getPosition();
		final String quantity = c.getString(5);
		viewHolder.itemName.setText(c.getString(3));
		viewHolder.itemAmount.setText(c.getString(11));
		viewHolder.count.setText(quantity);

		String totalAmount = c.getString(7);
		// The formatted total is shown only when the raw total is non-null and not "0.0" or
		// "0.00", so an unused item leaves the field blank.
		if(totalAmount != null && !totalAmount.equals("0.0") && !totalAmount.equals("0.00")){
			viewHolder.totalAmount.setText(c.getString(12));
		}else{
			viewHolder.totalAmount.setText("");
		}
		// The tax marker appears only when tax is enabled in preferences and column 6 reads "true"
		// in any letter case.
		if (fm.isTaxEnabled()) {
			String isTaxable = c.getString(6);
			if (isTaxable != null && isTaxable.equalsIgnoreCase("true")) {
				viewHolder.tax.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tax.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tax.setVisibility(View.GONE);
		}
		viewHolder.buttonLayout.setVisibility(View.VISIBLE);
		// Each view carries the row's cursor position as its tag; onClick and both onTouch
		// handlers read it back into selectedPosition.
		viewHolder.itemLayout.setTag(position);
		viewHolder.plusButton.setTag(position);
		viewHolder.minusButton.setTag(position);
		viewHolder.itemLayout.setOnClickListener(this);
		// A new swipe listener is attached on every bind; its left-swipe override colours the row
		// and animates it left by toX, and the adapter's onAnimationEnd then finishes the gesture.
		viewHolder.itemLayout
				.setOnTouchListener(new OnSwipeTouchListener(context) {
					// Code for swipe gesture.
					public void onSwipeLeft() {
						isButtonVisible = true;
						isSwiping = true;
						viewHolder.itemLayout
								.setBackgroundColor(context.getResources()
										.getColor(R.color.background));
						viewHolder.itemLayout.animate().setDuration(120)
								.alpha(1).translationX(-toX)
								.setListener(AmountPresetItemAdapter.this);
						super.onSwipeLeft();
					}
				});
		viewHolder.plusButton.setOnTouchListener((OnTouchListener) this);
		viewHolder.minusButton.setOnTouchListener((OnTouchListener) this);
		// A null or "0" quantity hides the count and gives the item layout a white background; any
		// other quantity shows the count on the background colour.
		if (quantity == null || quantity.equals("0")) {
			viewHolder.count.setVisibility(View.GONE);
			viewHolder.itemLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			viewHolder.itemRowLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.background));
		} else {
			viewHolder.count.setVisibility(View.VISIBLE);
			viewHolder.itemLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.background));
			viewHolder.itemRowLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.background));

		}
		// Rows are recycled, so translation and visibility are reset on every bind: only the
		// selected row with isButtonVisible stays slid left by toX with its data hidden, and every
		// other row returns to 0.
		if (selectedPosition == position) {
			if (isButtonVisible) {
				viewHolder.buttonLayout.setVisibility(View.VISIBLE);
				viewHolder.dataLayout.setVisibility(View.GONE);
				viewHolder.itemLayout.setTranslationX(-toX);
			} else {
				viewHolder.buttonLayout.setVisibility(View.VISIBLE);
				viewHolder.dataLayout.setVisibility(View.VISIBLE);
				viewHolder.itemLayout.setTranslationX(0);
			}

		} else {
			viewHolder.itemLayout.setTranslationX(0);
			viewHolder.buttonLayout.setVisibility(View.VISIBLE);
			viewHolder.dataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder = new ViewHolder();
		View retView = inflater.inflate(R.layout.amount_preset_item_row, null);
		viewHolder.itemName = (TextView) retView
				.findViewById(R.id.amount_preset_item_name);
		viewHolder.itemAmount = (TextView) retView
				.findViewById(R.id.amount_preset_item_amount);
		viewHolder.totalAmount = (TextView) retView
				.findViewById(R.id.amount_total);
		viewHolder.count = (TextView) retView
				.findViewById(R.id.amount_preset_count);
		viewHolder.itemLayout = (RelativeLayout) retView
				.findViewById(R.id.amount_item_layout);
		viewHolder.dataLayout = (LinearLayout) retView
				.findViewById(R.id.amount_preset_data_layout);
		viewHolder.buttonLayout = (LinearLayout) retView
				.findViewById(R.id.amount_button_layout);
		viewHolder.plusButton = (ImageButton) retView
				.findViewById(R.id.amount_plus_button);
		viewHolder.minusButton = (ImageButton) retView
				.findViewById(R.id.amount_minus_button);
		viewHolder.tax = (TextView) retView
				.findViewById(R.id.amount_preset_item_tax);
		viewHolder.itemRowLayout = (RelativeLayout) retView
				.findViewById(R.id.line_item_row_parent_layout);
		retView.setTag(viewHolder);
		return retView;
	}

	/**
	 * Rebinding the visible rows makes bindView reread the tax preference.
	 */
	public void updateGlobalTax() {
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
	
		return null;
	}

	@Override
	public long getItemId(int arg0) {
	
		return 0;
	}

	@Override
	public void onClick(final View v) {

		// A click on a plus or minus button also changes the quantity; any other view only updates
		// selectedPosition.
		final int position = (Integer) v.getTag();
		selectedPosition = position;
		switch (v.getId()) {
		case R.id.amount_plus_button:
			updateDb(true);
			break;
		case R.id.amount_minus_button:
			updateDb(false);
			break;
		}
	}

	/**
	 * Sets the flag bindView uses to keep the selected row slid open.
	 */
	public void setButtonVisibility(boolean visibility) {
		isButtonVisible = visibility;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Recomputes the selected row after adding or removing one unit, reports the signed change to
	 * the host screen, then stores or deletes the row.
	 */
	private void updateDb(boolean isAdd) {
		Cursor cursor = getCursor();
		int count = cursor.getCount();
		// Does nothing for an empty cursor or when no row is selected.
		if (count <= 0 || selectedPosition <= -1) {
			return;
		}
		cursor.moveToPosition(selectedPosition);
		String qntReturned = cursor.getString(5);
		int quatinity = 0;
		if (qntReturned != null) {
			quatinity = Integer.parseInt(qntReturned);
		}
		// Quantity is capped at 99: adding at the cap only redraws the rows so the open row is
		// redrawn.
		if (isAdd && quatinity == 99) {
			notifyDataSetChanged();
			return;
		}
		// Columns 1, 2, 3, 4, 6, 11 and 13 are copied unchanged into the item; column 7 is the
		// current line total and column 8 the current subtotal.
		ServiceItem item = new ServiceItem();
		item.setKey(cursor.getString(1));
		String itemAmount = cursor.getString(2);
		item.setAmount(itemAmount);
		String itemName = cursor.getString(3);
		item.setName(itemName);

		item.setDisplayOrder(cursor.getString(4));
		String isTaxable = cursor.getString(6);
		item.setIsTaxable(isTaxable);
		String itemTotalAmount = cursor.getString(7);
		item.setCurrencyAmount(cursor.getString(11));
		item.setDisplayOrederInt(cursor.getInt(13));

		double itemAmountDouble = 0.00, priceDouble = 0.00, changedAmount = 0, changedSubTotal = 0, taxAmountDouble = 0;
		boolean isDiscount = false;
		String subTotal = cursor.getString(8);
		if (subTotal != null && !subTotal.equals("")) {
			changedSubTotal = Double.parseDouble(subTotal);
		}
		// An item whose name matches the discount_amount string is flagged as a discount for the
		// host's running total.
		if (item.getName().equalsIgnoreCase(context.getResources().getString(R.string.discount_amount))) {
			isDiscount = true;
		}
		// Locale.US symbols keep a dot decimal separator so Double.valueOf can read the rounded
		// text back.
		DecimalFormat twoDForm = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		if (itemTotalAmount != null) {
			priceDouble = Double.parseDouble(itemTotalAmount);
		}
		// changedAmount becomes the unit price including rounded tax. Example: unit amount 20.00
		// at a tax rate of "7.5" gives tax 1.50, so changedAmount is 21.50.
		if (itemAmount != null) {
			itemAmountDouble = Double.parseDouble(itemAmount);
			changedAmount = itemAmountDouble;
			String taxAmount = fm.getTaxRate();
			if (isTaxable != null && isTaxable.equalsIgnoreCase("true")
					&& !taxAmount.equals("")) {
				double taxAmountDouble1 = Double.parseDouble(taxAmount);
				taxAmountDouble = (itemAmountDouble * taxAmountDouble1) / 100;
				taxAmountDouble = Double.valueOf(twoDForm
						.format(taxAmountDouble));
				changedAmount = changedAmount + taxAmountDouble;
				changedAmount = Double.valueOf(twoDForm.format(changedAmount));
			}
		}
		// Adding raises the line total by the taxed unit price and the subtotal by the untaxed
		// one, and the host receives the taxed amount.
		if (isAdd) {
			if (quatinity > 99) {
				return;
			}
			quatinity++;
			priceDouble += changedAmount;
			changedSubTotal += itemAmountDouble;
			if (context instanceof NewAmount) {
				((NewAmount) context).addToCurrentChargeAmount(changedAmount,
						taxAmountDouble, isAdd, isDiscount);
			}
			if (context instanceof InvoiceItem) {
				((InvoiceItem) context).addToCurrentChargeAmount(changedAmount, taxAmountDouble, isAdd, isDiscount);
			}
		} else if (quatinity > 0) {
			quatinity--;
			if (quatinity == 0) {
				isButtonVisible = false;
				priceDouble = 0;
				changedSubTotal = 0;
			} else {
				priceDouble -= changedAmount;
				changedSubTotal -= itemAmountDouble;
			}
			if (context instanceof NewAmount) {
				((NewAmount) context).addToCurrentChargeAmount(-changedAmount,
						taxAmountDouble, isAdd, isDiscount);
			}
			if (context instanceof InvoiceItem) {
				((InvoiceItem) context).addToCurrentChargeAmount(-changedAmount, taxAmountDouble, isAdd, isDiscount);
			}
		}
		// Stored tax is the per-unit tax times the new quantity, e.g. 3 units at 1.50 gives 4.5.
		item.setTaxAmount((quatinity * taxAmountDouble) + "");
		item.setQuatinty(quatinity + "");
		String totalAmount = twoDForm.format(priceDouble);
		item.setTotalAmount(totalAmount + "");
		item.setSubTotal(changedSubTotal + "");


		// Adds a dollar sign and grouping, with a minus before the sign for negatives, e.g. 1234.5
		// becomes $1,234.50 under a locale with comma grouping.
		DecimalFormat df = new DecimalFormat("$#,##0.00;-$#,##0.00");
		String currencyAmountTotal = df.format(priceDouble);
		item.setTotalCurrencyAmount(currencyAmountTotal);
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// Custom-amount and discount rows whose quantity reaches 0 are deleted; any other change
		// updates the row in place.
		if (quatinity == 0 && itemName != null
				&& ((itemName.equals(context.getResources().getString(
						R.string.custom_amount))) || (itemName.equals(context
						.getResources().getString(R.string.discount_amount))))) {
			try {
				dbAdapter.deletePresetItem(context, item.getKey());
				notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (quatinity > 99) {
				return;
			}
			try {
				dbAdapter.updateItem(context, item);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Runs when the left-swipe slide ends: clearing isSwiping lets scrolls be handled again,
		// then a row with a quantity just redraws open, while a row with null or "0" quantity gets
		// its first unit added.
		isSwiping = false;

		Cursor cursor = getCursor();
		cursor.moveToPosition(selectedPosition);
		String quantity = cursor.getString(5);
		if (quantity != null && (quantity == null || !quantity.equals("0"))) {
			notifyDataSetChanged();
		}else{
			updateDb(true);
		}		
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Turns touches on a row into swipe and tap callbacks through a GestureDetector; onTouch first
	 * stores the row's tag in selectedPosition.
	 */
	private class OnSwipeTouchListener implements OnTouchListener {

		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context ctx) {
			gestureDetector = new GestureDetector(ctx,
					new GestureListener());
		}

		private final class GestureListener extends SimpleOnGestureListener {

			private static final int SWIPE_THRESHOLD = 20;
			private static final int SWIPE_VELOCITY_THRESHOLD = 20;

			/**
			 * Returning true from onDown keeps the gesture so later scroll and tap events reach
			 * this listener.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			/**
			 * Swipes are detected in onScroll, so flings are passed on unhandled.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				if (isSwiping) {
					return false;
				}

				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// A drag counts as a swipe only when mostly horizontal and more than 20 pixels
					// from the down point; positive diffX means rightward.
					if (Math.abs(diffX) > Math.abs(diffY)) {
						if (Math.abs(diffX) > SWIPE_THRESHOLD) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap on a closed row adds one unit; a tap on an open row closes it and redraws.
				if (!isButtonVisible) {
					isButtonVisible = false;
					updateDb(true);
				} else {
					isButtonVisible = false;
					notifyDataSetChanged();
				}
				return super.onSingleTapUp(e);
			}

		}

		public boolean onTouch(View v, MotionEvent event) {
			final int position = (Integer) v.getTag();
			selectedPosition = position;
			return gestureDetector.onTouchEvent(event);
		}

		/**
		 * A right swipe closes an open row and clears the selection; isSwiping is set only for the
		 * duration of this call.
		 */
		public void onSwipeRight() {
			isSwiping = true;
			if (isButtonVisible) {
				selectedPosition = -1;
				isButtonVisible = false;
				notifyDataSetChanged();
			}
			isSwiping = false;
		}

		public void onSwipeLeft() {
		}
	}

	/**
	 * Decides from the X at down and up. Example: down at 100, up at 60 moves 40 left (over 30)
	 * and applies the button; up at 110 is under 15 right and also applies it; up at 120 moves 20
	 * right and closes the row instead.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			oldTouchValue = touchevent.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {

			float currentX = touchevent.getX();

			if (oldTouchValue - currentX > 30) {

				switch (v.getId()) {

				case R.id.amount_plus_button:
					updateDb(true);
					return true;

				case R.id.amount_minus_button:

					updateDb(false);
					return true;

				default:
					return true;
				}
			} else if (currentX - oldTouchValue < 15) {

				switch (v.getId()) {
				case R.id.amount_plus_button:
					updateDb(true);
					break;

				case R.id.amount_minus_button:
					updateDb(false);
					break;
				}
			} else {
				isButtonVisible = false;
				notifyDataSetChanged();
				return false;
			}
			return false;

		}
		}
		return false;
	}
}
