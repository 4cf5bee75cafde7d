/*
 * Shows a pull-to-refresh list of orders fetched page by page from WebGSLService, and lets a
 * logged-in user open an order whose state is below the accepted state. Each load runs on a plain
 * background thread, which posts its result to mHandler as a Message code. The handler runs on the
 * main thread, replaces or appends mOrderList and ends the pull animation. mOrderPage is the
 * shared page cursor. onAttach hands mHandler to the hosting MyActivity, and this class itself
 * never sends the accept-order codes the handler also reads.
 */
package com.jallevel.tcl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.OrderListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.NewsActivity;
import com.jallevel.tcl.activity.OrderActivity;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class FragmentFirst extends BaseFragment {
	/**
	 * Action codes passed to loadData; they are a separate set from the Message codes below, so
	 * REFRESH and LOAD_ORDER_OK both being 0 does not clash.
	 */
	protected static final int ADDMORE = 1;
	protected static final int REFRESH = 0;

	public final int LOAD_ORDER_OK = 0;
	public final int LOAD_ORDER_MORE_OK = 3;
	public final int ACCEPT_ORDER_OK = 1;
	public final int ACCEPT_ORDER_FAIL = 2;
	public final int LOAD_ORDER_FAIL = 4;
	MyActivity mActivity;
	PullToRefreshListView mPullListView;
	OrderListAdapter mAdapter;

	/**
	 * One-based page cursor; it is written from the loader threads, not the main thread.
	 */
	private int mOrderPage = 1;

	/**
	 * Static flags set from outside this class; onResume clears each one and acts on it once.
	 */
	public static boolean refreshFlag;
	public static boolean toApplyFlag;
	ArrayList<OrderItem> mOrderList = new ArrayList<>();
	TextView mInfo, mNologin;
	/**
	 * Sent with every order request; stays 0 if the package lookup in onCreateView fails.
	 */
	int mVersionCode = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a MyActivity.
		this.mActivity = (MyActivity) activity;
		this.mActivity.setHandler(mHandler);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Uses INVISIBLE here, so the banner keeps its space, while setNoLogin and onCreateView
		// use GONE.
		super.onHiddenChanged(hidden);
		if (MyAppUser.mIsLogin) {
			mNologin.setVisibility(View.INVISIBLE);
		} else {
			mNologin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loadData(final int action) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<OrderItem> items = null;
				switch (action) {
				case REFRESH: {
					// A refresh always restarts from page 1 and re-enables paging that an empty
					// pull-up had switched off.
					mOrderPage = 1;
					mPullListView.setHasMoreData(true);
					try {
						items = WebGSLService.getOrderData(
								mOrderPage, mVersionCode);
					} catch (UnknownHostException e1) {
						e1.printStackTrace();
					}
					// A null result posts LOAD_ORDER_FAIL, and the current rows stay as they are.
					if (items != null) {
						Message message = new Message();
						message.what = LOAD_ORDER_OK;
						message.obj = items;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				}
				case ADDMORE: {
					// Incremented before the request, so with page 2 loaded a pull-up asks for
					// page 3.
					mOrderPage++;

					try {
						items = WebGSLService.getOrderData(
								mOrderPage, mVersionCode);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}

					// No further page: step back and stop offering more
					if (items == null || items.size() == 0) {
						// Example: page 3 comes back empty, the cursor returns to 2 and the next
						// pull-up asks for 3 again. An empty non-null list still posts
						// LOAD_ORDER_MORE_OK, which appends nothing but ends the animation.
						mOrderPage--;
						mPullListView.setHasMoreData(false);
					}

					if (items != null) {
						Message message = new Message();
						message.what = LOAD_ORDER_MORE_OK;
						message.obj = items;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(LOAD_ORDER_FAIL);
					}
					break;
				}
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshFlag) {
			// Cleared before the reload so one setting of the flag causes exactly one refresh.
			refreshFlag = false;
			loadData(REFRESH);
		}
		if (toApplyFlag) {
			toApplyFlag = false;
			// Marks FragmentOrder for refresh, then switches the pager to its second page.
			FragmentOrder.refreshFlag = 1;
			((MyActivity) getActivity()).mViewPager.setCurrentItem(1);
		}
	}

	public void setNoLogin(boolean isLogin) {
		// The view may not be created yet; the visibility is set again in onCreateView.
		if (mNologin == null)
			return;

		if (isLogin) {
			mNologin.setVisibility(View.GONE);
		} else {
			mNologin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载view
		View view = inflater.inflate(R.layout.activity_first, container, false);

		try {
			// The package's own versionCode is read here and sent with each order request.
			PackageInfo pack = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			mVersionCode = pack.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		mNologin = (TextView) view.findViewById(R.id.noLogin);
		mNologin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.gotoLogin();
			}
		});

		// 实例化各个组件
		mAdapter = new OrderListAdapter(getActivity());
		// The adapter gets the same list instance that the handler later changes in place.
		mAdapter.setList(mOrderList);

		mInfo = (TextView) view.findViewById(R.id.info);
		mInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), NewsActivity.class);
				startActivity(intent);
			}
		});

		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.gsl_order_list);
		mPullListView.setAdapter(mAdapter);
		mPullListView.setOnRefreshListener(new OnRefreshListenerGsl());

		mPullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (MyAppUser.mIsLogin) {
					// Position is offset by the list header
					OrderItem order = mOrderList.get(position - 1);
					// Only orders whose state is below ORDER_STATE_ACCPET open the detail screen;
					// others show a toast saying the order was already taken.
					if (ConfigUtil.ORDER_STATE_ACCPET > order.getState()) {
						Intent intent = new Intent(getActivity(),
								OrderInfoActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					} else {
						Toast.makeText(mActivity,
								"订单已被接，如果是您接的，请到“订单”中的“已接单”查找并操作",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mActivity, "您还未登录，请先登录!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (MyAppUser.mIsLogin) {
			mNologin.setVisibility(View.GONE);
		} else {
			mNologin.setVisibility(View.VISIBLE);
		}

		// Each new view starts with a fresh page-1 load.
		loadData(REFRESH);

		return view;
	}

	/**
	 * Pull-down reloads page 1; pull-up fetches the next page.
	 */
	private class OnRefreshListenerGsl implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ORDER_OK: {
				// Clearing and refilling keeps the same list object the adapter holds.
				mOrderList.clear();
				mOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
			}
				break;
			case LOAD_ORDER_MORE_OK: {
				mOrderList.addAll((ArrayList<OrderItem>) msg.obj);
				mAdapter.setList(mOrderList);
				mPullListView.onRefreshComplete();
				break;
			}
			case LOAD_ORDER_FAIL:
				// The list is left unchanged; only the pull animation is ended.
				Toast.makeText(mActivity, R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			case ACCEPT_ORDER_OK: {
				Toast.makeText(getActivity(), "接单成功，请到“订单”中的“已接单”查找并操作",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(getActivity(), OrderActivity.class);
				startActivity(intent);

			}
				break;
			case ACCEPT_ORDER_FAIL: {
				Toast.makeText(
						getActivity(),
						"接单失败，" + getActivity().getResources()
								.getString(R.string.acc_msg_err),
						Toast.LENGTH_SHORT).show();

				// After a failed accept, page 1 is reloaded so the list shows current order
				// states.
				loadData(REFRESH);
				break;
			}
			default:
				break;
			}
		}
	};
}
