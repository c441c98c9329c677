/*
 * Sideways-scrolling row that holds every view of a ListAdapter in one horizontal LinearLayout. It
 * observes the adapter and rebuilds the whole row on each data change, with no view recycling.
 */
package com.renravik.ehuatuodoc.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A row of the adapter's views that scrolls sideways. */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout container;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unhooking the old adapter stops its later changes from rebuilding this row.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		container.removeAllViews();
		// convertView is always null, so every call builds fresh views.
		for (int i = 0; i < adapter.getCount(); i++)
			container.addView(adapter.getView(i, null, container));
	}
}
