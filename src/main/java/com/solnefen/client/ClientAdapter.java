/*
 * Feeds a sticky-header list of clients: each row shows a client's name and email, and headers
 * group rows by the first character of the name. On every bind a row's view id is set to its
 * client's id, and the one click listener attached when the row is inflated reads that id back to
 * act on the client. In multiple mode a click toggles the row's delete_client marker and records
 * the id in selectedIds, which getView checks so recycled rows show the right state. Otherwise a
 * click either reports the id to the listener or closes the activity and opens the client's detail
 * screen. An inner touch listener slides a row's delete_client view in or out on horizontal drags.
 */
package com.solnefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.solnefen.modal.client.response.Client;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.CustomTextViewFontSemiBold;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.views.R;

import java.util.ArrayList;
import java.util.HashSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ClientAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final Activity context;
	ArrayList<Client> clients;
	ClientSelectedListener listener;
	/**
	 * Holds the row last bound in getView; the click listener reads the holder from the clicked
	 * view's tag instead, so it acts on its own row.
	 */
	ViewHolder holder;
	private LayoutInflater inflater;
	boolean multipleMode;
	private final boolean forinvoice;
	/**
	 * Client ids marked in multiple mode; as a set, adding an id twice keeps one copy, and the
	 * marks outlive view recycling.
	 */
	private final HashSet<Integer> selectedIds = new HashSet<Integer>();
	/**
	 * Static, so one flag is shared by every SwipeDetector; it is cleared on each ACTION_DOWN and
	 * set once a drag passes the swipe distance.
	 */
	static boolean isSwiped ;
	SwipeDetector swipeDetector;

	class ViewHolder {
		public CustomTextViewFontNormal delete_client;
		CustomTextViewFontNormal text, email;
	}

	class HeaderViewHolder {

		CustomTextViewFontSemiBold text;
	}

	public ClientAdapter(Activity context, ArrayList<Client> clients, boolean forinvoice, ClientSelectedListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.clients = clients;
		this.forinvoice = forinvoice;
		this.listener = listener;

	}

	@Override
	public int getCount() {
		return clients.size();
	}

	@Override
	public Object getItem(int position) {
		return clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order rather than staying tied to a
		// client.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.client_list_item_layout, parent, false);
			holder.text = (CustomTextViewFontNormal) convertView.findViewById(R.id.text);
			holder.email = (CustomTextViewFontNormal) convertView.findViewById(R.id.email);

			holder.delete_client = (CustomTextViewFontNormal) convertView.findViewById(R.id.delete_client);
			convertView.setTag(holder);

			// Attached once per inflated view and kept through recycling, which is why it reads
			// the client id from v.getId() instead of capturing position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Visibility 0 is View.VISIBLE, so a marked row is unmarked and its id
					// removed, while an unmarked row is marked and its id added; the listener gets
					// the same id in both cases.
					if (multipleMode)
						if (((ViewHolder) v.getTag()).delete_client.getVisibility() == 0) {
							((ViewHolder) v.getTag()).delete_client.setVisibility(View.GONE);
							selectedIds.remove(v.getId());
							listener.onMultipleClientRemoved(v.getId());
						} else {
							((ViewHolder) v.getTag()).delete_client.setVisibility(View.VISIBLE);
							selectedIds.add(v.getId());
							listener.onMultipleClientSelected(v.getId());
						}
					else {
						if (forinvoice) {
							listener.onClientSelected(v.getId());
						} else {
							// The id travels as a string under "key", so client 42 becomes "42";
							// the current activity is finished before navigating to the detail
							// screen.
							Bundle bundle = new Bundle();
							bundle.putString("key", v.getId() + "");

							context.finish();
							NavigationManager nm = new NavigationManager(context);
							nm.forwardNavigation(bundle, NavigationManager.Navigation.CLIENT_DETAIL, true);
						 
						}
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// the row's id carries the client id read by the click listener
		convertView.setId(clients.get(position).getId());
		// Visibility is only set in multiple mode, so outside it the marker keeps whatever state
		// the recycled view last had.
		if (multipleMode) {
			holder.delete_client.setVisibility(selectedIds.contains(convertView.getId()) ? View.VISIBLE : View.GONE);
		}

		holder.text.setText(clients.get(position).getName());
		holder.email.setText(clients.get(position).getEmail());

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			holder.text = (CustomTextViewFontSemiBold) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// set header text as first char in name
		String headerText = "" + clients.get(position).getName().subSequence(0, 1).charAt(0);
		holder.text.setText(headerText);

		return convertView;
	}

	/**
	 * Remember that these have to be static, postion=1 should always return the same Id that is.
	 */
	@Override
	public long getHeaderId(int position) {
		// return the first character of the name as ID because this is what
		// headers are based upon
		return clients.get(position).getName().subSequence(0, 1).charAt(0);
	}

	/**
	 * Takes effect as rows are next bound; selectedIds is kept when the mode is turned off.
	 */
	public void setMultipleMode(boolean multiple_mode) {
		this.multipleMode = multiple_mode;
	}
	/**
	 * Tracks one gesture at a time for the ViewHolder it was built with; a drag counts as a swipe
	 * once it moves more than MIN_DISTANCE pixels horizontally.
	 */
	class SwipeDetector implements View.OnTouchListener {
		private static final String logTag = "SwipeDetector";
		private static final int MIN_DISTANCE = 100;
		ViewHolder holder;
		SwipeDetector(ViewHolder holder){
			this.holder=holder;
		}
		private float downX, downY, upX, upY;

		public boolean swipeDetected() {
			return isSwiped;
		}

		/**
		 * Returns false on ACTION_DOWN so clicks still reach the row, and true only when a
		 * horizontal swipe is handled, consuming that move event.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				isSwiped = false;
				return false; // allow other events like Click to be processed
			}
			case MotionEvent.ACTION_MOVE: {
				upX = event.getX();
				upY = event.getY();

				// Start minus current, so a finger moving right gives a negative delta: down at 50
				// and now at 200 gives -150, past the 100 threshold, a left-to-right swipe.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// horizontal swipe detection
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						FlintLog.d(logTag, "Swipe Left to Right");
						isSwiped = true;
					// Only a visible marker is slid out, moving right by its own width over 50 ms
					// and ending INVISIBLE, which keeps its space in the layout.
					if(holder.delete_client.getVisibility()==View.VISIBLE){
						TranslateAnimation animate = new TranslateAnimation(0, holder.delete_client.getWidth(), 0, 0);
						animate.setDuration(50);
						holder.delete_client.startAnimation(animate);
						animate.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								holder.delete_client.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								holder.delete_client.setVisibility(View.INVISIBLE);
							}
						});
					}
						
					
						return true;
					}
					if (deltaX > 0) {
						FlintLog.d(logTag, "Swipe Right to Left");
						isSwiped = true;
					
						
				
							// Slides the marker in from one width to the right back to its place;
							// setFillAfter keeps the end position, and the view turns VISIBLE when
							// the animation starts.
							TranslateAnimation animate = new TranslateAnimation(holder.delete_client.getWidth(), 0, 0, 0);
							animate.setDuration(50);
							animate.setFillAfter(true);
							animate.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									 holder.delete_client.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

								}
							});
							holder.delete_client.startAnimation(animate);
							return true;
							
						

					}
				}
				// Short or mostly vertical drags end here and the event is left unconsumed.
				break;
			}
			}
			return false;
		}

	}
}
