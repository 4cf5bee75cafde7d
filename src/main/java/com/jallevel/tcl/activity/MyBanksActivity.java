/*
 * Shows the user's bank account. After binding its views it starts a worker thread that fetches
 * the bank record. The record is posted to mHandler, which copies it into the shared
 * MyAppUser.my.mBank and then fills the ID and name views. If the fetch returns null, a toast
 * reports it and the views stay as laid out.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.Bank;
import com.jallevel.tcl.util.MyAppUser;

public class MyBanksActivity extends Activity implements View.OnClickListener {

	Button back;
	
	TextView mBankID;
	TextView mBankName;

	/**
	 * loadData acts only on GET_INFO. The result codes below reuse the same values, but they are
	 * only read by mHandler.
	 */
	protected final static int GET_INFO = 0;
	protected final static int SET_INFO = 1;
	
	protected final static int GET_INFO_OK = 0;
	protected final static int GET_INFO_FAIL = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){ 
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			
			case GET_INFO_OK:
				// The copy goes into the shared user object first, because showData reads from
				// there and not from the message.
				MyAppUser.my.mBank.copyExtra((Bank)msg.obj);
				showData();
				break;
			
			case GET_INFO_FAIL:
				Toast.makeText(getBaseContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};  	    	 
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_banks);
		initView();
		initClick();
		loadData(MyBanksActivity.GET_INFO);
	}
	
    private void showData() {
    	mBankID.setText(MyAppUser.my.mBank.getBankID());
    	mBankName.setText(MyAppUser.my.mBank.getBankName());
    }
    
    @SuppressWarnings("deprecation")
	private void loadData(final int type) {
		new Thread(){
			public void run(){
				if (type == MyBanksActivity.GET_INFO){
					Bank b = WebGSLService.getBank();
					if (b != null)
				    {
				    	 Message m = new Message();
				    	 m.what = GET_INFO_OK;
				    	 m.obj = b;
				    	 mHandler.sendMessage(m);
				    }
					else
						mHandler.sendEmptyMessage(GET_INFO_FAIL);
				}
				       
           }
		}.start(); 
    }

	private void initClick() {
		back.setOnClickListener(this);
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mBankID = (TextView)findViewById(R.id.my_bank_bankID);
		mBankName = (TextView)findViewById(R.id.my_bank_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
