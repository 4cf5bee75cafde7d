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
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.OldOrderListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.OrderItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Lists orders for one state and an optional month, paged by pull-up, with pull-down reloading
 * from page 1. Tapping an order opens OrderInfoActivity.
 */
public class OldOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * State 4 gives the screen the awaiting-payment title, and any other state uses the history
	 * title.
	 */
	private static final int ORDER_STATE_PAY = 4;
	private static final int ORDER_STATE_OLD = 5;

    // 刷新表示 0刷新1加载更多
    private static final int REFRESH = 0;
    private static final int ADDMORE = 1;

    // 处理
    private final int LOAD_ORDER_OK = 0;
    private final int LOAD_ORDER_MORE_OK = 1;
    private final int REFRESH_ORDER = 2;
    private final int LOAD_ORDER_FAIL = 3;

    // 我的订单
    private int mOrderPage = -1;
    /**
     * This default matches the fallback of 5 read from the intent in onCreate.
     */
    private int mOrderState = ORDER_STATE_OLD;
    private String mMonth = null;
    ArrayList<OrderItem> mMyOrderList = new ArrayList<OrderItem>();
    PullToRefreshListView mOrderPullListView;
    OldOrderListAdapter mMyOrderAdapter;
    TextView title;
    ImageView back;
	@SuppressLint("HandlerLeak")
	private Handler mOrderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ORDER:			
				loadData(REFRESH);
				break;
			case LOAD_ORDER_OK:
				// 解析数据赋值
				mMyOrderList.clear();
				mMyOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mMyOrderAdapter.setList(mMyOrderList);
				mOrderPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_MORE_OK:
				// 解析数据赋值
				mMyOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mMyOrderAdapter.setList(mMyOrderList);
				mOrderPullListView.onRefreshComplete();
				break;
			case LOAD_ORDER_FAIL:
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mOrderPullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both extras must be read before initView and loadData, because the title depends on
		// mOrderState and every request sends mOrderState and mMonth. mMonth stays null when the
		// caller passes no "month" extra.
		mMonth = intent.getStringExtra("month");
		mOrderState = intent.getIntExtra("orderState", ORDER_STATE_OLD);
		setContentView(R.layout.activity_old_order);
		initView();
		loadData(REFRESH);
	}


	/**
	 * REFRESH resets to page 1 and re-enables paging, while ADDMORE fetches the next page. A null
	 * result, including one after an UnknownHostException, posts LOAD_ORDER_FAIL.
	 */
	private void loadData(final int type) {
		new Thread() {
			public void run() {
				ArrayList<OrderItem> list = null;
				switch (type) {
				case REFRESH:
					mOrderPage = 1;					
					mOrderPullListView.setHasMoreData(true);
					try {
						list = WebGSLService.getMyOrderData(mOrderPage,
								mOrderState, mMonth);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_ORDER_OK;
						msg.obj = list;
						mOrderHandler.sendMessage(msg);
					} else {
						mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				case ADDMORE:
					// 上拉加载下一页，没有数据时停止加载更多
					mOrderPage++;
					try {
						list = WebGSLService.getMyOrderData(mOrderPage,
								mOrderState, mMonth);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					// A null or empty page undoes the increment and turns off further paging. An
					// empty list is still posted so the handler runs.
					if (null == list || 0 == list.size()) {
						mOrderPage--;
						mOrderPullListView.setHasMoreData(false);
					}
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_ORDER_MORE_OK;
						msg.obj = list;
						mOrderHandler.sendMessage(msg);
					} else {
						mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.my_title);
		if (ORDER_STATE_PAY == mOrderState) {
			title.setText("待收款订单");
		} else {
			title.setText("历史订单");
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mOrderPullListView = (PullToRefreshListView) findViewById(R.id.gsl_my_order_list);
		mMyOrderAdapter = new OldOrderListAdapter(this);
		mMyOrderAdapter.setList(mMyOrderList);
		mOrderPullListView.setAdapter(mMyOrderAdapter);
		mOrderPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		mOrderPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 1 maps to the first order. The whole order object goes into the intent,
				// so OrderItem must be Serializable or Parcelable for putExtra to accept it.
				OrderItem Order = mMyOrderList.get(position-1);
				Intent intent=new Intent(getBaseContext(),OrderInfoActivity.class);
				intent.putExtra("order", Order);
				startActivity(intent);				
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			OldOrderActivity.this.finish();
			break;

		default:
			break;
		}
	}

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
