package com.solnefen.newtransactionhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.views.R;

/*****************************************************************************
 * TabUtils -
 * builds the custom views of the transaction history tabs.
 * *
 */
public class TabUtils {

	/**
	 * Builds a tab view: the icon with a count badge at its corner. The badge is hidden while the
	 * count is 0 or less.
	 *
	 * @param context
	 * @param iconResource
	 * icon drawable resource id, e.g. R.xml.online_order_tab_icon.
	 * @param count
	 * number shown on the badge.
	 * @return the tab view, for ActionBar.Tab.setCustomView.
	 */
	public static View renderTabView(Context context, int iconResource, int count) {
		View tabView = LayoutInflater.from(context).inflate(R.layout.history_tab_badge_view, null);
		ImageView icon = (ImageView) tabView.findViewById(R.id.history_tab_icon);
		TextView badge = (TextView) tabView.findViewById(R.id.history_tab_badge_count);
		icon.setImageResource(iconResource);
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		return tabView;
	}
}
