/*
 * Adds load-more to a SwipeRefreshLayout. After inflation it finds its ListView child and listens
 * to its scrolling, while touch dispatch records how far each gesture travels. When the last item
 * is visible, no load is running and the finger has moved up by at least the touch slop, a footer
 * is added and the listener is asked to load. Callers must call setLoading(false) when the page
 * arrives; that removes the footer and resets the recorded travel.
 */
package com.renravik.ehuatuodoc.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dornetia.zgxh.R;

/** Pull down to refresh; pull up at the end of its ListView child to load the next page. */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private final int touchSlop;
	private final View footer;
	private ListView listView;
	private OnLoadListener onLoadListener;
	private int yDown, lastY;
	private boolean loading;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every ListView child gets this layout as its scroll listener, but only the last one
		// found is kept in listView.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
				listView.setOnScrollListener(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = (int) event.getRawY();
			lastY = yDown;
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (canLoad())
				loadData();
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		// yDown - lastY is positive when the finger moved up. For example, down at 800 and last at
		// 760 with a slop of 16 gives 40, which is enough. The last visible position must equal
		// count - 1, which includes any footer already added.
		return !loading && yDown - lastY >= touchSlop && listView != null && listView.getAdapter() != null
				&& listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
	}

	private void loadData() {
		if (onLoadListener != null) {
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		if (loading) {
			// Needs the ListView found at inflation; the footer is the view inflated in the
			// constructor.
			listView.addFooterView(footer);
		} else {
			listView.removeFooterView(footer);
			// Zeroing both makes the travel 0, below a positive slop, so scroll events cannot
			// start another load until a new drag is recorded.
			yDown = 0;
			lastY = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoad())
			loadData();
	}
}
