/*
 * Stand-in for PullToRefreshListView of the Android-PullToRefresh library (com.handmark.pulltorefresh).
 * Own code written from the app's callers; only the members they use.
 *
 * A ListView filling this view, with one header row (a "下拉刷新" text, not clickable) at position 0,
 * so the adapter's items start at position 1. Touch gestures are watched as they pass through this
 * view (dispatchTouchEvent), so dispatch them to this view:
 * - pull down: a gesture that starts while the list is at its top and ends (ACTION_UP) more than
 *   50dp lower than it started calls onPullDownToRefresh;
 * - pull up: a gesture that ends more than 50dp higher than it started with the last item visible,
 *   or an upward scroll or fling that comes to rest (OnScrollListener, SCROLL_STATE_IDLE) with the
 *   last item visible, calls onPullUpToRefresh, while more data is allowed.
 * Neither starts while a refresh runs; onRefreshComplete ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private ListView mListView;
	private TextView mHeader;
	private float mPullDistance;
	private float mDownY;
	private boolean mDownAtTop;
	private float mLastDy;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = 50 * context.getResources().getDisplayMetrics().density;
		mListView = new ListView(context);
		mHeader = new TextView(context);
		mHeader.setPadding(0, 10, 0, 10);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		mListView.addHeaderView(mHeader, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastDy < 0 && isLastItemVisible()) {
					pullUp();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			mLastDy = ev.getY() - mDownY;
			if (mDownAtTop && mLastDy > mPullDistance) {
				pullDown();
			} else if (mLastDy < -mPullDistance && isLastItemVisible()) {
				pullUp();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	private boolean isLastItemVisible() {
		int count = mListView.getCount();
		return count > 1 && mListView.getLastVisiblePosition() >= count - 1;
	}
}
