package com.solnefen.widget.dragsortlistview;

import android.content.Context;
import android.database.Cursor;

/**
 * Cursor adapter for DragSortListView, a thin subclass of the drag-sort-listview library's
 * adapter. It keeps a list order over the cursor rows: a drop moves a row, getItem(position) and
 * getView(position) follow the list order, bindView still sees the row's cursor position, and
 * reset() or a new cursor brings back the cursor order.
 */
public class SimpleDragSortCursorAdapter extends com.mobeta.android.dslv.SimpleDragSortCursorAdapter {

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
