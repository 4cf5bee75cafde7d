/*
 * Lists orders of one fixed state in a pull-to-refresh list inside OrderActivity, loading page 1
 * when the view is created and the next page on pull-up. Each fetch runs on a new thread through
 * WebGSLService and posts its result to mHandler, which fills mOrderList on the main thread. The
 * activity gets the handler in onAttach so it can post REFRESH_ORDER or CARRAY_ORDER_OK; the
 * latter reloads this list and moves the activity to page 1.
 */
package com.jallevel.tcl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.OrderListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.OrderActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.OrderItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class OrderApplyFragment extends Fragment {
	protected View mMainView;
	PullToRefreshListView mPullListView;
	OrderListAdapter mAdapter;
	OrderActivity mActivity;
	protected static final int REFRESH = 0;
	protected static final int ADDMORE = 1;

	/**
	 * Order state requested from the server for every page.
	 */
	private static final int ORDER_STATE_TYPE = 1;

	private final int LOAD_ORDER_OK = 0;
	private final int LOAD_ORDER_MORE_OK = 3;
	private final int CARRAY_ORDER_OK = 4;
	private final int REFRESH_ORDER = 6;
	private final int LOAD_ORDER_FAIL = 7;

	ArrayList<OrderItem> mOrderList;
	/**
	 * Current page; a refresh sets it back to 1.
	 */
	private int mOrderPage = 1;

	public OrderApplyFragment() {
		super();
		mOrderList = new ArrayList<OrderItem>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity.
		mActivity = (OrderActivity) activity;
		mActivity.setHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.order_fragment, container, false);
		mPullListView = (PullToRefreshListView) mMainView.findViewById(R.id.list);
		mAdapter = new OrderListAdapter(getActivity());
		mPullListView.setAdapter(mAdapter);
		mPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one, so position 1 opens element 0.
				OrderItem item = mOrderList.get(position-1);
				Intent itemIntent = new Intent(getActivity(),OrderInfoActivity.class);
				itemIntent.putExtra("order",item);
				startActivity(itemIntent);
			}
		});
		
		loadData(REFRESH);

		return mMainView;
	}

	/**
	 * Messages from loadData carry their rows in obj and use only what to choose the case.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ORDER:
				loadData(REFRESH);
				break;
			case CARRAY_ORDER_OK:
				Toast.makeText(getActivity(),"提柜成功",Toast.LENGTH_SHORT).show();

				loadData(REFRESH);
				mActivity.onPageSelected(1);
				break;
			case LOAD_ORDER_OK:
				// A refresh discards all older pages, while a more-load appends below them.
				mOrderList.clear();
				mOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_MORE_OK:
				mOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			}
		}
	};

	private void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case REFRESH:
					mOrderPage = 1;
					mPullListView.setHasMoreData(true);
					ArrayList<OrderItem> orderList1 = null;
					try {
						orderList1 = WebGSLService.getMyOrderData(mOrderPage, ORDER_STATE_TYPE,"");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if (orderList1 != null) {
						Message msg = new Message();
						msg.what = LOAD_ORDER_OK;
						msg.obj = orderList1;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				case ADDMORE:
					// The page advances before the fetch. A null or empty page puts it back, for
					// example 3 → 4 → 3, and turns off pull-up loading. An empty list is still
					// posted as a success that adds no rows.
					mOrderPage++;
					ArrayList<OrderItem> orderList2 = null;
					try {
						orderList2 = WebGSLService.getMyOrderData(mOrderPage, ORDER_STATE_TYPE,"");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if (orderList2 == null || orderList2.size() == 0) {
						mOrderPage--;
						mPullListView.setHasMoreData(false);
					}
					if (orderList2 != null) {
						Message msg = new Message();
						msg.what = LOAD_ORDER_MORE_OK;
						msg.obj = orderList2;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				}
			}
		}.start();
	}
	
	/**
	 * Pull down restarts from page 1, and pull up asks for the next page.
	 */
	private class OnRefreshListenerGsl implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE);
		}
	}
}
