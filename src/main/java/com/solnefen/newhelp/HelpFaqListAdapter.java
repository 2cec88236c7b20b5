package com.solnefen.newhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnefen.views.R;
import com.solnefen.vo.Help;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ list: one row per question, showing its title. A tap opens the question's page in
 * FaqItemDetails with the "title" and "link" extras.
 */
public class HelpFaqListAdapter extends BaseAdapter {

	private Context context;
	private List<Help> helpList;

	/**
	 * @param context the hosting activity; it also runs the screen transition.
	 * @param list the List of Help that ServiceImpl.loadHelp returns. Anything else gives an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	public HelpFaqListAdapter(Context context, Object list) {
		this.context = context;
		if (list instanceof List) {
			helpList = (List<Help>) list;
		} else {
			helpList = new ArrayList<Help>();
		}
	}

	@Override
	public int getCount() {
		return helpList.size();
	}

	@Override
	public Object getItem(int position) {
		return helpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		final Help help = helpList.get(position);
		TextView titleText = (TextView) rowView.findViewById(android.R.id.text1);
		titleText.setText(help.getTitle());
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FaqItemDetails.class);
				intent.putExtra("title", help.getTitle());
				intent.putExtra("link", help.getLink());
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.backwardchild,
							R.anim.backwardparent);
				}
			}
		});
		return rowView;
	}
}
