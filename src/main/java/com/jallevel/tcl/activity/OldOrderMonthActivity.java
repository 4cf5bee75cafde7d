/*
 * Shows a paged list of months for orders in state 5, fetched from WebGSLService. Each load runs
 * on a new thread, which wraps its result in a Message for mOrderHandler. On the main thread the
 * handler then changes mMyOrderMonthList, the same list object the adapter holds, and ends the
 * pull-to-refresh animation. Pull-down reloads page 1, pull-up fetches the next page, and tapping
 * a month opens OldOrderActivity for that month.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.OldOrderMonthListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.MonthItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class OldOrderMonthActivity extends Activity implements View.OnClickListener{
	ImageView back;
	
	private final int LOAD_ORDER_OK=0;
	private final int LOAD_ORDER_MORE_OK=1;
	private final int REFRESH_ORDER = 2;
	private final int LOAD_ORDER_FAIL = 3;
	private static final int REFRESH = 0;
	private static final int ADDMORE = 1;
	private static final int ORDER_STATE_OLD = 5;
	/**
	 * Shared by the handler and the adapter. It is changed only inside handleMessage, and setList
	 * then hands the same object back to the adapter.
	 */
	ArrayList<MonthItem> mMyOrderMonthList =new ArrayList<MonthItem>();
	/**
	 * Holds the page last requested. It is -1 until the first refresh sets it to 1, and each
	 * pull-up load moves it up by one.
	 */
	private int mOrderPage=-1;
	PullToRefreshListView mOrderPullListView;
	OldOrderMonthListAdapter mMyOrderMonthAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_order);
		initView();
		loadData(REFRESH);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mOrderHandler = new Handler(){
		public void handleMessage(Message msg) {
			int arg = msg.what;
			switch (arg) {
			case REFRESH_ORDER:
				loadData(REFRESH);
				break;
			case LOAD_ORDER_OK:
				// A refresh replaces the whole list, so page 1 results never stack on top of pages
				// loaded earlier.
				mMyOrderMonthList.clear();
				mMyOrderMonthList.addAll((ArrayList<MonthItem>)msg.obj);
				mMyOrderMonthAdapter.setList(mMyOrderMonthList);
				mOrderPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_MORE_OK:
				mMyOrderMonthList.addAll((ArrayList<MonthItem>)msg.obj);
				mMyOrderMonthAdapter.setList(mMyOrderMonthList);
				mOrderPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mOrderPullListView.onRefreshComplete();
				break;
			}
		}
	};
	
	/**
	 * type is REFRESH or ADDMORE. Any other value starts a thread that does nothing.
	 */
	private void loadData(final int type) {
		new Thread(){
			@Override
			public void run() {
				ArrayList<MonthItem> data=null;
				switch (type) {
				case REFRESH:
					mOrderPage = 1;
					mOrderPullListView.setHasMoreData(true);
					// An UnknownHostException leaves data null, and that is reported below as
					// LOAD_ORDER_FAIL.
					try {
						data=WebGSLService.getMyOrderMonthData(mOrderPage,ORDER_STATE_OLD);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if(data!=null){
						Message msg = new Message();
						msg.what = LOAD_ORDER_OK;
						msg.obj = data;
						mOrderHandler.sendMessage(msg);
					}else{
						mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
					
				case ADDMORE:
					mOrderPage++;
					try {
						data=WebGSLService.getMyOrderMonthData(mOrderPage,ORDER_STATE_OLD);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					// A null or empty page rolls mOrderPage back and tells the list there is no
					// more data. For example, if page 3 comes back empty, mOrderPage returns to 2,
					// so a later pull-up asks for page 3 again.
					if(data==null||data.size()==0){
						mOrderPage--;						
						mOrderPullListView.setHasMoreData(false);
					}
					
					// An empty page still counts as success: it appends nothing but still ends the
					// refresh animation. Only null shows the failure toast.
					if(data!=null){
						Message msg = new Message();
						msg.what = LOAD_ORDER_MORE_OK;
						msg.obj = data;
						mOrderHandler.sendMessage(msg);
					}else{
						mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
				}
			}
		}.start();
	}

	//初始化控件
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		mOrderPullListView=(PullToRefreshListView) findViewById(R.id.gsl_my_order_list);
		mMyOrderMonthAdapter = new OldOrderMonthListAdapter(OldOrderMonthActivity.this);
		mMyOrderMonthAdapter.setList(mMyOrderMonthList);
		mOrderPullListView.setAdapter(mMyOrderMonthAdapter);
		mOrderPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		mOrderPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is one past the list index, so the first month is at position 1.
				MonthItem data = mMyOrderMonthList.get(position-1);
				Intent intent = new Intent(getBaseContext(),OldOrderActivity.class);
				intent.putExtra("month", data.getMonth());
				intent.putExtra("orderState", ORDER_STATE_OLD);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Maps pull-down to a full reload from page 1 and pull-up to loading the next page.
	 */
	private class OnRefreshListenerGsl implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE);
		}
	} 
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
				finish();
			break;
		}

	}
}
