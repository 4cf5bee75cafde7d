/*
 * Shows a pull-to-refresh list of months for orders in state 4, fetched page by page from
 * WebGSLService.getMyOrderMonthData. loadData fetches on a new background thread and reports to
 * mHandler. The handler replaces or extends mOrderList and hands it to OldOrderMonthListAdapter.
 * mOrderPage is the paging counter shared by both sides: a pull down resets it to 1, and a pull up
 * advances it. Tapping a month opens OldOrderActivity with that month and the state code.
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

import com.jallevel.tcl.Adapter.OldOrderMonthListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.OldOrderActivity;
import com.jallevel.tcl.activity.OrderActivity;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.MonthItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class OrderOldFragment extends Fragment{
	
	protected View mMainView;
	OrderActivity mActivity;
	/**
	 * Codes read from msg.what in mHandler. They are separate from REFRESH and ADDMORE, which only
	 * pick the branch in loadData.
	 */
	private final int LOAD_ORDER_OK = 0;
	private final int LOAD_ORDER_MORE_OK = 3;
	private final int LOAD_ORDER_FAIL = 7;
	
	/**
	 * State code sent with each month request. It is also passed to OldOrderActivity when a month
	 * is tapped.
	 */
	private static  final int ORDER_STATE_TYPE = 4;
	
	private static final int REFRESH = 0;
	private static final int ADDMORE = 1;
	
	PullToRefreshListView mPullListView ;
	OldOrderMonthListAdapter mAdapter;
	/**
	 * 1-based number of the last month page loaded. Only the loader threads change it.
	 */
	private int mOrderPage = 1;
	
	ArrayList<MonthItem> mOrderList = new ArrayList<MonthItem>();
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OrderActivity, or this cast throws ClassCastException.
		mActivity = (OrderActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mMainView = inflater.inflate(R.layout.order_fragment, container, false);
		
		mPullListView = (PullToRefreshListView)mMainView.findViewById(R.id.list);
		
		mAdapter = new OldOrderMonthListAdapter( getActivity());
		mPullListView.setAdapter(mAdapter);
		
		mPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position is offset by one because of the pull-to-refresh header row
				MonthItem monthData = mOrderList.get(position - 1);
				Intent intent = new Intent(getActivity(), OldOrderActivity.class);
				// Only the month value and the state code go to the next screen, not the whole
				// MonthItem.
				intent.putExtra("month", monthData.getMonth());
				intent.putExtra("orderState", ORDER_STATE_TYPE);
				startActivity(intent);
			}} );
		
		// Loads page 1 as soon as the view is built.
		loadData(REFRESH);
		
		return mMainView;
	}
	
	private class OnRefreshListenerGsl implements PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE);
		}}
	
	
	/**
	 * Fetches one page of months on a new thread. REFRESH starts again at page 1 with more data
	 * turned on. ADDMORE asks for mOrderPage + 1. For example, from page 1 a pull up requests page
	 * 2. If that page is empty, the counter returns to 1 and pull-up loading is marked as having
	 * no more data.
	 */
	private void loadData(final int type){
		
		new Thread(){
			public void run() {
				ArrayList<MonthItem> orderList = null;
				switch(type){
				case REFRESH:
					mOrderPage = 1;
					mPullListView.setHasMoreData(true);
					try {
						// An UnknownHostException leaves orderList null, which the check below
						// reports as a failure.
						orderList = WebGSLService.getMyOrderMonthData(mOrderPage, ORDER_STATE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					// If the fetch fails, only the failure is sent and the months stay as they were.
					if(orderList == null){
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						return;
					}
					Message msg = new Message();
					msg.what = LOAD_ORDER_OK;
					msg.obj = orderList;
					mHandler.sendMessage(msg);
				break;
				case ADDMORE:
					++mOrderPage;
					try {
						orderList = WebGSLService.getMyOrderMonthData(mOrderPage, ORDER_STATE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					// An empty or missing page is not counted as loaded, so the counter steps back
					// and no further pages are offered.
					if(orderList == null || orderList.size() == 0){
						--mOrderPage;
						mPullListView.setHasMoreData(false);
					}
					// A null result also sends the failure message so the user sees the toast and
					// the indicator stops.
					if(orderList == null){
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						return;
					}
					Message msg2 = new Message();
					msg2.what = LOAD_ORDER_MORE_OK;
					msg2.obj = orderList;
					mHandler.sendMessage(msg2);
					break;
				
				}
			}
		}.start();
	}
	
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_ORDER_OK:
				// A refresh replaces all months, so page 1 never stacks on old data.
				mOrderList.clear();
				mOrderList.addAll((ArrayList<MonthItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
			break;
			case LOAD_ORDER_MORE_OK:
				// Appends the new page to the months already shown; an empty page adds nothing but
				// still completes the refresh.
				mOrderList.addAll((ArrayList<MonthItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
}
