/*
 * Shows the fee entries of one order, given by the "oid" extra, in a pull-to-refresh list.
 * loadData fetches them with WebGSLService.getFeesList on a worker thread and posts LOAD_OK or
 * LOAD_FAIL to mHandler, which rebuilds mList, sums money and checked money, appends a total row
 * and hands the list to FeesListAdapter. delFees reloads after a successful delete. Leaving by the
 * back key or back button returns one total under "allFeesMoney" with result code
 * ConfigUtil.FEES_RE.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.FeesListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.FeesItem;
import com.jallevel.tcl.util.MyAppUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

public class FeesInfoActivity extends Activity implements View.OnClickListener {

	ImageView back;
	PullToRefreshListView mPullListView;
	FeesListAdapter mAdapter;
	TextView mAddFees;
	TextView  mFeesMoney,mFeesName;
	double mAllFeesMoney;
	double mAllFeesChackMoney;
	
	private final int REFRESH = 0;
	private final int LOAD_OK = 1;
	private final int FEES_DEL_OK = 2;
	private final int FEES_DEL_FAIL = 3;
	private final int LOAD_FAIL = 4;

	/**
	 * Static and public so other code can set it; onResume reloads while it is true, and nothing
	 * in this class clears it.
	 */
	public static boolean refreshFeesFlag = false;
	private String mOid;
	private int mState;
	private int mOtype;
	private int mAcceptUid;
	/**
	 * Computed in setData from the order state and the current user; public, and this class itself
	 * never reads it.
	 */
	public boolean  delFeesFlag = false;
	ArrayList<FeesItem> mList = new ArrayList<FeesItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_fees_info);

		// Missing int extras default to 0; a missing "oid" leaves mOid null.
		Intent i = getIntent();
		mOid = i.getStringExtra("oid");
		mState = i.getIntExtra("state", 0);
		mOtype = i.getIntExtra("otype", 0);
		mAcceptUid = i.getIntExtra("acceptuid", 0);
		initView();
		setData();
	}

	private void setData() {
		// A state past ORDER_STATE_WORK sets the flag for every user; otherwise only a level-4
		// user who is not the acceptor gets it.
		if(mState>ConfigUtil.ORDER_STATE_WORK){
			delFeesFlag  = true;
		}else if(4==MyAppUser.my.getLevel()&&mAcceptUid!= MyAppUser.my.getId()){
			delFeesFlag  = true;
		}else{
			delFeesFlag  = false;
		}
		
		// 只有接单人在状态为2时可以添加费用
		if (ConfigUtil.ORDER_STATE_WORK==mState&&mAcceptUid== MyAppUser.my.getId()) {
			mAddFees.setVisibility(View.VISIBLE);
		}else{
			mAddFees.setVisibility(View.GONE);
		}
		
			// loadData is asynchronous, so the adapter first receives the still-empty mList and
			// rows appear only when LOAD_OK arrives.
			loadData(mOid);
		
			mAdapter.setList(mList);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// mHandler is public, so posting REFRESH lets other code trigger a reload.
			case REFRESH:
				loadData(mOid);
				break; 
			case LOAD_OK:
				// Totals are reset before summing so repeated loads do not accumulate; e.g.
				// entries with money 10.5 and 4.5 give a total row of 15.0.
				mList.clear();
				mAllFeesMoney = 0.0;
				mAllFeesChackMoney = 0.0;
				// Unchecked cast; loadData is the only sender of LOAD_OK here and always attaches
				// an ArrayList.
				mList.addAll((ArrayList<FeesItem>) msg.obj);
				Iterator<FeesItem> itor = mList.iterator();
				while(itor.hasNext()){
					FeesItem d = itor.next();
					mAllFeesChackMoney += d.getChackMoney();
					mAllFeesMoney += d.getMoney();
				}
				// 末尾追加一行总额
				FeesItem fee = new FeesItem();
				fee.setName("总额");
				fee.setChackMoney(mAllFeesChackMoney);
				fee.setMoney(mAllFeesMoney);
				mList.add(fee);
				
				
				mAdapter.setList(mList);
				// Called on both outcomes to stop the pull-down spinner.
				mPullListView.onRefreshComplete();
				
				
				break;
			case FEES_DEL_OK:
				
				Toast.makeText(getBaseContext(), "删除成功", Toast.LENGTH_SHORT).show();
				loadData(mOid);
				break;
			case FEES_DEL_FAIL:
				
				Toast.makeText(getBaseContext(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_FAIL:
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};

	public void delFees(final int feesID){
		new Thread(){

			@Override
			public void run() {
				boolean retValue = false;
				// The server needs both the fee id and the order id; success triggers a reload
				// through FEES_DEL_OK.
				retValue= WebGSLService.delFees(feesID, mOid);
				if (retValue) {
					mHandler.sendEmptyMessage(FEES_DEL_OK);
				}else{
					mHandler.sendEmptyMessage(FEES_DEL_FAIL);
				}
			}
		}.start();
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mAddFees = (TextView) findViewById(R.id.order_info_addFees);
		mAddFees.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.order_info_feeslist);

		mAdapter = new FeesListAdapter(this);
		mPullListView.setAdapter(mAdapter);

		mPullListView.setOnRefreshListener(new OnRefreshListenerFees());
		// Pull-up loading stays off, matching the empty onPullUpToRefresh.
		mPullListView.setHasMoreData(false);
	}

	private void loadData(final String oid){
		new Thread() {
			@Override
			public void run() {
				ArrayList<FeesItem> array = WebGSLService.getFeesList(oid);
				
				// null means failure; an empty list still counts as LOAD_OK and shows only a zero
				// total row.
				if (array != null)	{
					Message msg = new Message();
					msg.what = LOAD_OK;
					msg.obj = array;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
				
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled; returning true stops the default back
		// handling, since finish is already called.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent intent = new Intent();
			// 状态大于3时返回审核金额
			if (mState>ConfigUtil.ORDER_STATE_CHACK) {
				mAllFeesMoney = mAllFeesChackMoney;
			} 
			intent.putExtra("allFeesMoney", mAllFeesMoney);
			setResult(ConfigUtil.FEES_RE, intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			// 状态大于3时返回审核金额
			if (mState>ConfigUtil.ORDER_STATE_CHACK) {
				mAllFeesMoney = mAllFeesChackMoney;
			}
			intent.putExtra("allFeesMoney", mAllFeesMoney);
			setResult(ConfigUtil.FEES_RE, intent);
			finish();
			break;
		case R.id.order_info_addFees:
			// Passes the order id and type on; coming back runs onResume, which reloads only if
			// refreshFeesFlag is set.
			Intent i = new Intent(this,AddFeesActivity.class);
			i.putExtra("oid",mOid);
			i.putExtra("otype",mOtype);
			
			startActivity(i);
			break;
		default:
			break;
		}

	}


	private class OnRefreshListenerFees implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(mOid);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}
	
	@Override
	public void onResume() {
		// Reloads on return only while the static flag is set.
		if (FeesInfoActivity.refreshFeesFlag) {
			loadData(mOid);
		}
		super.onResume();
	}
}
