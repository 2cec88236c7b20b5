package com.solnefen.widget.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortController;
import com.solnefen.views.R;

/**
 * Drag-sortable list, a thin subclass of the drag-sort-listview library's list. A row is dragged
 * by its R.id.drag_handle view, and only while that view is shown, from the moment it is touched.
 * Removing rows by swipe or click is off. An adapter that is the library's DropListener, such as
 * SimpleDragSortCursorAdapter, gets each drop (from, to) when it is set with setAdapter.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces any controller built from layout attributes, so the handle id needs no
		// attribute in the layout.
		DragSortController controller = new DragSortController(this, R.id.drag_handle,
				DragSortController.ON_DOWN, DragSortController.CLICK_REMOVE);
		controller.setSortEnabled(true);
		controller.setRemoveEnabled(false);
		setFloatViewManager(controller);
		setOnTouchListener(controller);
		setDragEnabled(true);
	}
}
