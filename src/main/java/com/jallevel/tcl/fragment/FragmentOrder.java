/*
 * Shows the signed-in user's orders in four tabs over one pull-to-refresh list. Tabs 0 to 2 hold
 * OrderItem lists and tab 3 holds MonthItem groups. Each fetch runs on a new thread through
 * WebGSLService and comes back to the main thread as a Message to mOrderHandler, whose arg1 names
 * the tab it was loaded for. The handler stores the rows in that tab's own list and shows them
 * only if that tab is still current. Per-tab page numbers in mOrderPage drive paging, and the host
 * activity gets the handler in onAttach so it can post refresh and state-change messages.
 */
package com.jallevel.tcl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.MyOrderListAdapter;
import com.jallevel.tcl.Adapter.OldOrderMonthListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.OldOrderActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MonthItem;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class FragmentOrder extends BaseFragment implements View.OnClickListener {
	/**
	 * The two load kinds passed as the first argument of loadData.
	 */
	private static final int REFRESH = 0;
	private static final int ADDMORE = 1;
	MyActivity mActivity;
	RadioButton mOrderApply;
	RadioButton mOrderWork;
	RadioButton mOrderCom;
	RadioButton mOrderOld;
	PullToRefreshListView mOrderPullListView;
	MyOrderListAdapter mMyOrderAdapter;
	OldOrderMonthListAdapter mComOrderAdapter;
	View mView;
	TextView mNologin;
	TextView mInfo;
	/**
	 * Order state sent to the server for each tab index, so tab 0 asks for state 1 and tab 3 for
	 * state 4.
	 */
	private final int[] ORDER_STATE = { 1, 2, 3, 4 };

	/**
	 * Set from outside and read in onResume: 1 reloads the current tab, 2 reloads tabs 0 and 1,
	 * and 3 reloads tabs 2 and 1. It is reset to 0 once handled.
	 */
	public static int refreshFlag;

	/**
	 * One backing list per order tab; refreshOrder and addMoreOrder fill them by tab index.
	 */
	ArrayList<OrderItem> mMyOrderApplyList = new ArrayList<OrderItem>();
	ArrayList<OrderItem> mMyOrderWorkList = new ArrayList<OrderItem>();
	ArrayList<OrderItem> mMyOrderChackList = new ArrayList<OrderItem>();
	/**
	 * Points at the list of the current tab among 0 to 2 rather than holding its own rows, so
	 * clearing or filling it changes that tab's list.
	 */
	ArrayList<OrderItem> mMyOrderList = new ArrayList<OrderItem>();

	/**
	 * Month groups for tab 3, shown through the month adapter instead of the order adapter.
	 */
	ArrayList<MonthItem> mMyOrderComList = new ArrayList<MonthItem>();

	/**
	 * Message.what codes that mOrderHandler switches on; anything posting to the handler from
	 * outside needs the same values.
	 */
	private final int LOAD_ORDER_OK = 0;
	private final int REFRESH_ORDER = 6;
	private final int LOAD_ORDER_MORE_OK = 3;
	private final int CARRAY_ORDER_OK = 4;
	private final int CARRAY_ORDER_FAIL = 5;
	private final int LOAD_ORDER_FAIL = 7;

	/**
	 * Last page loaded for each tab. 0 means never loaded, which makes the tab switch methods
	 * fetch instead of showing kept rows.
	 */
	private int[] mOrderPage = { 0, 0, 0, 0 };
	/**
	 * Index of the shown tab, 0 to 3; it stays -1 until initView sets it to 0.
	 */
	private int mCurrentType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns early before the view exists, since mNologin is only looked up in initView.
	 */
	public void setNoLogin(boolean loggedIn){
		if (mNologin == null) {
			return;
		}
		
		if (loggedIn) {
			mNologin.setVisibility(View.GONE);
		} else {
			mNologin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// On being shown again the login prompt follows the current login flag; INVISIBLE here
		// keeps the prompt's layout space, unlike the GONE used elsewhere.
		if (!hidden) {
			if (MyAppUser.mIsLogin) {
				mNologin.setVisibility(View.INVISIBLE);
			} else {
				mNologin.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a MyActivity. The handler is then handed over so the
		// activity can post messages such as REFRESH_ORDER or CARRAY_ORDER_OK.
		mActivity = (MyActivity) getActivity();

		mActivity.setOrderHandler(mOrderHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_my_order, container, false);

		MainView(mView);

		return mView;
	}

	/**
	 * initView must run first because it moves mCurrentType from -1 to 0, and loadData uses that
	 * value as an array index.
	 */
	private void MainView(View mView) {
		initView(mView);
		Log.d("azq", "MyAppUser.mIsLogin=" + MyAppUser.mIsLogin);
		Log.d("gsl", "fragOrder MainView");
		loadData(REFRESH, mCurrentType);
	}

	private void initView(View mView) {
		mNologin = (TextView) mView.findViewById(R.id.noLogin);
		mNologin.setOnClickListener(this);

		mOrderPullListView = (PullToRefreshListView) mView
				.findViewById(R.id.gsl_my_order_list);

		mMyOrderAdapter = new MyOrderListAdapter(getActivity());
		mComOrderAdapter = new OldOrderMonthListAdapter(getActivity());

		// Tab 0 is the first selection, so the shared list starts as the apply list.
		mMyOrderList = mMyOrderApplyList;
		mMyOrderAdapter.setList(mMyOrderList);
		mOrderPullListView.setAdapter(mMyOrderAdapter);
		mOrderPullListView.setOnRefreshListener(new OnRefreshListenerGsl());

		mOrderPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Tab 3 opens the month view with order state 4, and other tabs
								// open the detail screen for one order. The position is reduced by
								// one before indexing, so position 1 picks element 0.
								if(3==mCurrentType){
									MonthItem item = mMyOrderComList.get(position-1);
									Intent itemIntent = new Intent(getActivity(),
											OldOrderActivity.class);
									itemIntent.putExtra("month", item.getMonth());
									itemIntent.putExtra("orderState", 4);
									startActivity(itemIntent);
								}else{
									OrderItem item = mMyOrderList.get(position-1);
									Intent itemIntent = new Intent(getActivity(),
											OrderInfoActivity.class);
									itemIntent.putExtra("order", item);
									startActivity(itemIntent);
								}
							}
						});

		mInfo = (TextView)mView.findViewById(R.id.info);
		mInfo.setOnClickListener(this);
		
		initRadioButton(mView);
		
		mCurrentType = 0;
		
		if (MyAppUser.mIsLogin) {
			mNologin.setVisibility(View.GONE);
		} else {
			mNologin.setVisibility(View.VISIBLE);
		}
		
	}

	private void initRadioButton(View mView) {
		mOrderApply = (RadioButton) mView.findViewById(R.id.my_order_apply);
		mOrderApply.setOnClickListener(this);
		mOrderWork = (RadioButton) mView.findViewById(R.id.my_order_work);
		mOrderWork.setOnClickListener(this);
		mOrderCom = (RadioButton) mView.findViewById(R.id.my_order_com);
		mOrderCom.setOnClickListener(this);
		mOrderOld = (RadioButton)mView.findViewById(R.id.my_order_old);
		mOrderOld.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d("gsl", "fragOrder onResume");
		
		// Reloads happen only while logged in. bOrderRefresh and refreshFlag are each cleared
		// before their load starts, so one request gives one reload. Both can fire in the same
		// resume, giving two loads of the current tab.
		if (MyAppUser.mIsLogin) {
			if (MyAppUser.bOrderRefresh) {
				MyAppUser.bOrderRefresh = false;
				loadData(REFRESH, mCurrentType);
			}
			if (1 == refreshFlag) {
				refreshFlag = 0;
				loadData(REFRESH, mCurrentType);
			} else if (2 == refreshFlag) {
				refreshFlag = 0;
				loadData(REFRESH, 0);
				loadData(REFRESH, 1);
			} else if (3 == refreshFlag) {
				refreshFlag = 0;
				loadData(REFRESH, 2);
				loadData(REFRESH, 1);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, and
	 * every loader thread reports here, so list and adapter changes happen on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ORDER:
				loadData(REFRESH, mCurrentType);
				break;
			// arg1 is an order state starting at 1, so it is reduced by one to index
			// ConfigUtil.order_states; state 1 reads element 0.
			case CARRAY_ORDER_FAIL:

				Toast.makeText(mActivity,
						ConfigUtil.order_states[msg.arg1 - 1] + "失败",
						Toast.LENGTH_SHORT).show();

				break;
			case CARRAY_ORDER_OK:
				loadData(REFRESH, mCurrentType);

				Toast.makeText(mActivity,
						ConfigUtil.order_states[msg.arg1 - 1] + "成功",
						Toast.LENGTH_SHORT).show();
				// After a state change succeeds, the saved flag and UpAddService follow the new
				// state. The CHACK state stops the service and moves to tab 2, and the WORK state
				// starts it and moves to tab 1; both force a fresh fetch.
				if(ConfigUtil.ORDER_STATE_CHACK==msg.arg1){
					mActivity.saveInfo(0);
					Intent intent = new Intent(mActivity, UpAddService.class);
					mActivity.stopService(intent);
					gotoCom(true);
				}else if (ConfigUtil.ORDER_STATE_WORK==msg.arg1){
					mActivity.saveInfo(1);
					Intent intent = new Intent(mActivity, UpAddService.class);
					mActivity.startService(intent);
					gotoWork(true);
				}
				break;
			case LOAD_ORDER_OK:
				// The result is always stored in its tab's list but only displayed when arg1 still
				// matches the shown tab, so a load that finishes after a tab switch does not
				// replace the visible rows.
				refreshOrder(msg);

				if (msg.arg1 == mCurrentType) {
					if(mCurrentType ==3){
						mOrderPullListView.setAdapter(mComOrderAdapter);
						mComOrderAdapter.setList(mMyOrderComList);
						mOrderPullListView.onRefreshComplete();
					}else{
						// For tabs 0 to 2, mMyOrderList is the same list refreshOrder just filled,
						// so this clears it and refills it with the same rows.
						mMyOrderList.clear();
						mMyOrderList.addAll((ArrayList<OrderItem>) msg.obj);
						mOrderPullListView.setAdapter(mMyOrderAdapter);
						mMyOrderAdapter.setList(mMyOrderList);
						mOrderPullListView.onRefreshComplete();
					}
				}
				break;
			case LOAD_ORDER_MORE_OK:
				// mMyOrderList is the list of the current type, already extended by addMoreOrder
				addMoreOrder(msg);

				if (msg.arg1 == mCurrentType) {
					if(mCurrentType ==3){
						mOrderPullListView.setAdapter(mComOrderAdapter);
						mComOrderAdapter.setList(mMyOrderComList);
						mOrderPullListView.onRefreshComplete();
					}else{
						mOrderPullListView.setAdapter(mMyOrderAdapter);
						mMyOrderAdapter.setList(mMyOrderList);
						mOrderPullListView.onRefreshComplete();
					}
				}
				break;
			case LOAD_ORDER_FAIL:
				// Logged out, the lists load nothing and that is no failure to show.
				if (MyAppUser.mIsLogin)
					Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				// Ends the pull animation even when no data came, so the list is not left in its
				// loading state.
				mOrderPullListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * type is REFRESH or ADDMORE, and reCur is a tab index 0 to 3 that indexes both mOrderPage and
	 * ORDER_STATE. Each call starts a fresh thread, and results reach the views only through
	 * mOrderHandler messages that carry reCur in arg1.
	 */
	private void loadData(final int type, final int reCur) {
		new Thread() {
			public void run() {
				switch (type) {
				case REFRESH:
					// A refresh restarts the tab at page 1 and turns pull-up loading back on.
					mOrderPage[reCur] = 1;
					mOrderPullListView.setHasMoreData(true);
					
					ArrayList<OrderItem> orderList1 = null;
					if (3 == reCur) {
						ArrayList<MonthItem> comOrderList = null;
						try {
							comOrderList = WebGSLService.getMyOrderMonthData(
									mOrderPage[reCur], ORDER_STATE[reCur]);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						// On a network failure only the failure is posted, and the list keeps
						// its old contents.
						if (comOrderList != null) {
							Message msg = new Message();
							msg.what = LOAD_ORDER_OK;
							msg.arg1 = reCur;
							msg.obj = comOrderList;
							mOrderHandler.sendMessage(msg);
						} else {
							// The empty message leaves arg1 at 0, and the fail case does not read
							// it.
							mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						}
					} else {
						try {
							orderList1 = WebGSLService.getMyOrderData(
									mOrderPage[reCur], ORDER_STATE[reCur], "");
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						if (orderList1 != null) {
							Message msg = new Message();
							msg.what = LOAD_ORDER_OK;
							msg.arg1 = reCur;
							msg.obj = orderList1;
							mOrderHandler.sendMessage(msg);
						} else {
							mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						}
					}
					break;
				case ADDMORE:
					// The page is advanced before the fetch. A failed page puts it back, for
					// example 2 → 3 → 2, and for tabs 0 to 2 an empty one does too.
					mOrderPage[reCur]++;
					if (3 == reCur) {
						ArrayList<MonthItem> comOrderList = null;
						try {
							comOrderList = WebGSLService.getMyOrderMonthData(
									mOrderPage[reCur], ORDER_STATE[reCur]);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						if (comOrderList != null) {
							Message msg = new Message();
							msg.what = LOAD_ORDER_MORE_OK;
							msg.arg1 = reCur;
							msg.obj = comOrderList;
							mOrderHandler.sendMessage(msg);
						} else {
							mOrderPage[reCur]--;
							mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						}
					} else {
						ArrayList<OrderItem> orderList2 = null;
						try {
							orderList2 = WebGSLService.getMyOrderData(
									mOrderPage[reCur], ORDER_STATE[reCur], "");
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						// An empty page also turns off pull-up loading, yet it is still posted as
						// a success that adds no rows.
						if (orderList2 == null || orderList2.size() == 0) {
							mOrderPage[reCur]--;
							mOrderPullListView.setHasMoreData(false);
						}
						if (orderList2 != null) {
							Message msg = new Message();
							msg.what = LOAD_ORDER_MORE_OK;
							msg.arg1 = reCur;
							msg.obj = orderList2;
							mOrderHandler.sendMessage(msg);
						} else {
							mOrderHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
						}
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * Replaces the contents of tab arg1's list rather than the list object, so mMyOrderList, which
	 * may point at it, keeps showing the new rows.
	 */
	private void refreshOrder(Message msg) {
		if (msg.arg1 == 0) {
			mMyOrderApplyList.clear();
			mMyOrderApplyList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (1 == msg.arg1) {
			mMyOrderWorkList.clear();
			mMyOrderWorkList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (2 == msg.arg1) {
			mMyOrderChackList.clear();
			mMyOrderChackList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (3 == msg.arg1) {
			mMyOrderComList.clear();
			mMyOrderComList.addAll((ArrayList<MonthItem>) msg.obj);
		}
	}

	/**
	 * Appends a page to tab arg1's list; an empty page leaves it unchanged.
	 */
	private void addMoreOrder(Message msg) {
		if (msg.arg1 == 0) {
			mMyOrderApplyList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (1 == msg.arg1) {
			mMyOrderWorkList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (2 == msg.arg1) {
			mMyOrderChackList.addAll((ArrayList<OrderItem>) msg.obj);
		} else if (3 == msg.arg1) {
			mMyOrderComList.addAll((ArrayList<MonthItem>) msg.obj);
		}
	}

	/**
	 * Pull down reloads the current tab from page 1, and pull up fetches its next page.
	 */
	private class OnRefreshListenerGsl implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH, mCurrentType);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE, mCurrentType);
		}
	}

	/**
	 * Selects tab 0. With toNetDb false and the tab loaded at least once, the kept rows are shown
	 * without a fetch; page 0 or toNetDb true starts a refresh instead.
	 */
	private void gotoApply(boolean toNetDb) {
		mOrderApply.setChecked(true);
		mOrderWork.setChecked(false);
		mOrderCom.setChecked(false);
		mOrderOld.setChecked(false);

		mCurrentType = 0;
		mMyOrderList = mMyOrderApplyList;
		
		if (0 != mOrderPage[mCurrentType] && !toNetDb) {
			mOrderPullListView.setAdapter(mMyOrderAdapter);
			mMyOrderAdapter.setList(mMyOrderList);
			mOrderPullListView.onRefreshComplete();
		} else {
			loadData(REFRESH, mCurrentType);
		}
		
	}

	/**
	 * Same as gotoApply for tab 1; CARRAY_ORDER_OK calls it with toNetDb true to force a reload.
	 */
	private void gotoWork(boolean toNetDb) {
		mOrderApply.setChecked(false);
		mOrderWork.setChecked(true);
		mOrderCom.setChecked(false);
		mOrderOld.setChecked(false);

		mCurrentType = 1;
		mMyOrderList = mMyOrderWorkList;
		
		if (0 != mOrderPage[mCurrentType] && !toNetDb) {
			mOrderPullListView.setAdapter(mMyOrderAdapter);
			mMyOrderAdapter.setList(mMyOrderList);
			mOrderPullListView.onRefreshComplete();
		} else {
			loadData(REFRESH, mCurrentType);
		}
	}

	/**
	 * Same as gotoApply for tab 2 with the CHACK list; CARRAY_ORDER_OK also forces a reload here.
	 */
	private void gotoCom(boolean toNetDb) {
		mOrderApply.setChecked(false);
		mOrderWork.setChecked(false);
		mOrderCom.setChecked(true);
		mOrderOld.setChecked(false);

		mCurrentType = 2;
		mMyOrderList = mMyOrderChackList;
		
		if (0 != mOrderPage[mCurrentType] && !toNetDb) {
			mOrderPullListView.setAdapter(mMyOrderAdapter);
			mMyOrderAdapter.setList(mMyOrderList);
			mOrderPullListView.onRefreshComplete();
		} else {
			loadData(REFRESH, mCurrentType);
		}
		
	}
	
	/**
	 * Tab 3 swaps in the month adapter and leaves mMyOrderList pointing at the last order tab.
	 */
	private void gotoOld(boolean toNetDb) {
		mOrderApply.setChecked(false);
		mOrderWork.setChecked(false);
		mOrderCom.setChecked(false);
		mOrderOld.setChecked(true);

		mCurrentType = 3;
		
		if (0 != mOrderPage[mCurrentType] && !toNetDb) {
			mOrderPullListView.setAdapter(mComOrderAdapter);
			mComOrderAdapter.setList(mMyOrderComList);
			mOrderPullListView.onRefreshComplete();
		} else {
			loadData(REFRESH, mCurrentType);
		}
		
	}

	/**
	 * Tab buttons pass false so kept rows are reused. The prompt opens login through the activity,
	 * and info opens the news screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_order_apply:
			gotoApply(false);
			break;
		case R.id.my_order_work:
			gotoWork(false);
			break;
		case R.id.my_order_com:
			gotoCom(false);
			break;
		case R.id.my_order_old:
			gotoOld(false);
			break;
		case R.id.noLogin:
			mActivity.gotoLogin();
			break;
		case R.id.info:
			Intent intent = new Intent(getActivity(), NewsActivity.class);
			startActivity(intent);
			break;
		}
	}
}
