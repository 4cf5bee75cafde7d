/*
 * Hosts the four order tabs (apply, work, check, pay) and passes order state changes from the
 * server on to the tabs' fragments. Fragments register their Handlers through the three setters.
 * setOrderState calls WebGSLService on a background thread, then posts result or reload messages
 * to those handlers. Any handler that a given state sends to must therefore be set before the
 * call, or the background thread hits a null handler.
 */
package com.jallevel.tcl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jallevel.tcl.R;
import com.jallevel.tcl.fragment.OrderApplyFragment;
import com.jallevel.tcl.fragment.OrderFinishFragment;
import com.jallevel.tcl.fragment.OrderOldFragment;
import com.jallevel.tcl.fragment.OrderWorkFragment;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.ui.IndicatorFragmentActivity;

import java.net.UnknownHostException;
import java.util.List;

public class OrderActivity extends IndicatorFragmentActivity {
	
	private static final int ORDER_APPLY = 0;
	private static final int ORDER_WORK = 1;
	private static final int ORDER_CHACK = 2;
	private static final int ORDER_PAY = 3;
	Handler mHandler;
	Handler mHandler1;
	Handler mHandler2;
	private final int CARRAY_ORDER_OK = 4;
	private final int CARRAY_ORDER_FAIL = 5;
	private final int REFRESH_ORDER = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(ORDER_APPLY,  getString(R.string.order_apply),  OrderApplyFragment.class));
		tabs.add(new TabInfo(ORDER_WORK,  getString(R.string.order_work),  OrderWorkFragment.class));
		tabs.add(new TabInfo(ORDER_CHACK,  getString(R.string.order_chack),  OrderFinishFragment.class));
		tabs.add(new TabInfo(ORDER_PAY,  getString(R.string.order_pay),  OrderOldFragment.class));
		// The work tab's id is the value handed back to the base class.
		return ORDER_WORK;
	}

	/**
	 * Returns the first fragment the manager reports as visible, skipping null entries, or null if
	 * none is visible.
	 */
	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	
	/**
	 * 订单状态更改
	 * @param orderid
	 * @param state
	 */
	public void setOrderState(final String orderid, final int state){
		new Thread(){
			public void run() {
				
				// Stays false when the host cannot be resolved, so a network failure takes the
				// same path as a change the server refused.
				boolean ret=false;
				try {
					ret = WebGSLService.setOrderState(orderid,state);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				if(ret){
					// State 2 (ORDER_CHACK) acknowledges on mHandler and tells mHandler1 to
					// reload. Any other state acknowledges on mHandler1 with arg1 set to state -
					// 1; for example, state 3 gives arg1 = 2.
					if(ORDER_CHACK==state){
						mHandler.sendEmptyMessage(CARRAY_ORDER_OK);
						mHandler1.sendEmptyMessage(REFRESH_ORDER);
					}else{
						Message msg=new Message();
						msg.arg1=state-1;
						msg.what=CARRAY_ORDER_OK;
						mHandler1.sendMessage(msg);
						// State 5 also asks mHandler2 to reload.
						if(5==state){
							mHandler2.sendEmptyMessage(REFRESH_ORDER);
						}
					}
				}else{
					// A failure for state 1 goes to mHandler; failures for all other states go to
					// mHandler1.
					if(1==state){
						mHandler.sendEmptyMessage(CARRAY_ORDER_FAIL);
					}else{
						mHandler1.sendEmptyMessage(CARRAY_ORDER_FAIL);
					}
					
				}
			};
		}.start();
	}
	
	/**
	 * 申请订单
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * 作业订单
	 * @param mHandler1
	 */
	public void setHandler1(Handler mHandler1) {
		this.mHandler1 = mHandler1;
	}
	
	/**
	 * 结算订单
	 * @param handler
	 */
	public void setHandler2(Handler handler) {
		this.mHandler2 = handler;
	}
	
}
