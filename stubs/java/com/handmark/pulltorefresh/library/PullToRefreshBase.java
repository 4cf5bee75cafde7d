/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh),
 * which no registry here serves in a form with setHasMoreData. Own code written from the app's
 * callers; only the members they use. See PullToRefreshListView for how pulling works.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the refresh listener and state. While a refresh (either kind) runs, no other starts;
 * onRefreshComplete ends it. Pull-up asks only while more data is allowed (setHasMoreData, which
 * the app calls from worker threads).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private volatile boolean mHasMoreData = true;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	protected void pullDown() {
		if (!mRefreshing && mOnRefreshListener != null) {
			mRefreshing = true;
			mOnRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void pullUp() {
		if (!mRefreshing && mHasMoreData && mOnRefreshListener != null) {
			mRefreshing = true;
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}
}
