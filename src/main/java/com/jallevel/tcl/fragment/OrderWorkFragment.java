/*
 * Shows a pull-to-refresh list of orders in state 2, paged from WebGSLService.getMyOrderData.
 * loadData fetches on a background thread and reports to mHandler. The handler replaces or extends
 * mOrderList for the adapter, with mOrderPage as the shared page counter. mHandler is registered
 * with the hosting OrderActivity through setHandler1. Besides load results, it accepts
 * state-change results that toast a state name from ConfigUtil.order_states and reload the list,
 * and a REFRESH_ORDER message that reloads page 1.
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
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.OrderItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class OrderWorkFragment extends Fragment{
	
	protected View mMainView;
	
	protected OrderActivity mActivity;
	
	PullToRefreshListView mPullListView ;
	OrderListAdapter mAdapter;
	
	
	/**
	 * Codes read from msg.what in mHandler, kept apart from the REFRESH and ADDMORE branch
	 * selectors used by loadData.
	 */
	private final int LOAD_ORDER_OK = 0;
	private final int LOAD_ORDER_MORE_OK = 3;
	/**
	 * Codes for the result of a state change. The index of the state name travels in arg1.
	 */
	private final int CARRAY_ORDER_OK = 4;
	private final int CARRAY_ORDER_FAIL = 5;
	private final int REFRESH_ORDER = 6;
	private final int LOAD_ORDER_FAIL = 7;
	
	
	private static final int REFRESH = 0;
	private static final int ADDMORE = 1;
	
	
	/**
	 * State code sent with each request from this fragment.
	 */
	private static  final int ORDER_STATE_TYPE = 2;
	/**
	 * 1-based number of the last page loaded. Only the loader threads update it.
	 */
	private int mOrderPage = 1;
	ArrayList<OrderItem> mOrderList = new ArrayList<OrderItem>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OrderActivity, or this cast throws ClassCastException.
		mActivity = (OrderActivity)activity;
		// Hands mHandler to the activity; it already exists because field initializers run before
		// onAttach.
		mActivity.setHandler1(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mMainView = inflater.inflate(R.layout.order_fragment, container, false);
		
		mPullListView = (PullToRefreshListView)mMainView.findViewById(R.id.list);
		
		mAdapter = new OrderListAdapter( getActivity());
		mPullListView.setAdapter(mAdapter);
		
		mPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position is offset by one because of the pull-to-refresh header row
				OrderItem order = mOrderList.get(position - 1);
				Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}} );
		
		// Requests page 1 immediately so the list fills without a pull.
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
	 * Fetches one page on a new thread. REFRESH resets to page 1 and turns more data back on.
	 * ADDMORE advances the counter first. For example, if page 4 comes back empty while mOrderPage
	 * was 3, the counter returns to 3 and pull-up loading stops. An empty LOAD_ORDER_MORE_OK still
	 * follows so the indicator is released.
	 */
	private void loadData(final int type){
		
		new Thread(){
			public void run() {
				ArrayList<OrderItem> orderList = null;
				switch(type){
				case REFRESH:
					mOrderPage = 1;
					mPullListView.setHasMoreData(true);
					try {
						// Only UnknownHostException is caught. orderList stays null and goes down
						// the failure path.
						orderList = WebGSLService.getMyOrderData(mOrderPage, ORDER_STATE_TYPE, "");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					// If the fetch fails, only the failure is sent and the list stays unchanged.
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
						orderList = WebGSLService.getMyOrderData(mOrderPage, ORDER_STATE_TYPE, "");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					// An empty or missing page is not counted as loaded, so the counter rolls back
					// and further pull-ups are marked as having no more data.
					if(orderList == null || orderList.size() == 0){
						--mOrderPage;
						mPullListView.setHasMoreData(false);
					}
					
					// A null result also sends the failure message for the toast and to stop the
					// indicator.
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
				// A refresh replaces the whole list, so page 1 never duplicates earlier items.
				mOrderList.clear();
				mOrderList.addAll((ArrayList<OrderItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
			break;
			case LOAD_ORDER_MORE_OK:
				// Appends the next page onto the current items; an empty page still completes the
				// refresh.
				mOrderList.addAll((ArrayList<OrderItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			case CARRAY_ORDER_OK:
				// arg1 must be a valid index into ConfigUtil.order_states. After the toast, page 1
				// is reloaded so the list reflects the change.
				Toast.makeText(mActivity, ConfigUtil.order_states[msg.arg1] + "成功", Toast.LENGTH_SHORT).show();
				loadData(REFRESH);
				// When arg1 is 4, the activity is also switched to page index 2 through
				// onPageSelected.
				if(4 == msg.arg1){
					mActivity.onPageSelected(2);
				}
				break;
			case CARRAY_ORDER_FAIL:
				// A failed change shows the state name from arg1 with a failure suffix and does
				// not reload the list.
				Toast.makeText(mActivity, ConfigUtil.order_states[msg.arg1] + "失败", Toast.LENGTH_SHORT).show();
				break;
			case REFRESH_ORDER:
				// Lets any holder of this handler force a reload of page 1.
				loadData(REFRESH);
				break;
			default:
				break;
			}
		}
	};
}
