/*
 * Shows a pull-to-refresh list of orders that WebGSLService returns for state 3, one page at a
 * time. loadData runs each fetch on a new background thread and reports the result or a failure
 * code to mHandler. The handler replaces or extends mOrderList and passes it to the adapter.
 * mOrderPage is the paging counter shared by both sides: a pull down resets it to 1, and a pull up
 * advances it. mHandler is also registered with the hosting OrderActivity through setHandler2, and
 * a REFRESH_ORDER message reloads page 1.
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

public class OrderFinishFragment extends Fragment{
	
	protected View mMainView;
	
	protected OrderActivity mActivity;
	
	PullToRefreshListView mPullListView ;
	OrderListAdapter mAdapter;
	
	
	/**
	 * Codes read from msg.what in mHandler. They are separate from REFRESH and ADDMORE, which only
	 * pick the branch in loadData, so both sets can start at 0 without clashing.
	 */
	private final int LOAD_ORDER_OK = 0;
	private final int LOAD_ORDER_MORE_OK = 3;
	private final int REFRESH_ORDER = 6;
	private final int LOAD_ORDER_FAIL = 7;
	
	protected static final int REFRESH = 0;
	protected static final int ADDMORE = 1;
	
	/**
	 * State code sent with every request made by this fragment.
	 */
	private static  final int ORDER_STATE_TYPE = 3;
	/**
	 * 1-based number of the last page loaded. Only the loader threads read and write it.
	 */
	private int mOrderPage = 1;
	ArrayList<OrderItem> mOrderList = new ArrayList<OrderItem>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OrderActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (OrderActivity)activity;
		// mHandler already exists here because field initializers run when the fragment is
		// constructed, before onAttach.
		mActivity.setHandler2(mHandler);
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
		
		// Starts loading page 1 as soon as the view exists, so the list fills without a pull
		// gesture.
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
	 * Fetches one page on a new thread. REFRESH reloads page 1 and turns the pull-up "more data"
	 * state back on. ADDMORE asks for the next page. For example, with mOrderPage at 2, a pull up
	 * requests page 3. If that page is empty, the counter goes back to 2 and more data is turned
	 * off. An empty LOAD_ORDER_MORE_OK is still sent, so the handler ends the refresh indicator.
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
						// Only UnknownHostException is caught. orderList then stays null and is
						// reported as a failure below.
						orderList = WebGSLService.getMyOrderData(mOrderPage, ORDER_STATE_TYPE, "");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					// If the fetch fails, only the failure is sent and the list keeps its items.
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
					
					// A null or empty page means nothing lies past the current page, so the
					// counter is rolled back and further pull-ups are marked as having no more
					// data.
					if(orderList == null || orderList.size() == 0){
						--mOrderPage;
						mPullListView.setHasMoreData(false);
					}
					
					// After the rollback, a null result still needs the failure message so the
					// toast shows and the indicator stops.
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
				// A refresh replaces the whole list, so page 1 is never appended to earlier items.
				mOrderList.clear();
				mOrderList.addAll((ArrayList<OrderItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
			break;
			case LOAD_ORDER_MORE_OK:
				// Appends the next page to the existing items and hands the same list object to
				// the adapter again.
				mOrderList.addAll((ArrayList<OrderItem>)msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			// Lets any holder of this handler, such as the activity, force a reload of page 1.
			case REFRESH_ORDER:
				loadData(REFRESH);
				break;
			default:
				break;
			}
		}
	};
}
