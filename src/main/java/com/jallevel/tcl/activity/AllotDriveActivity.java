/*
 * Shows a paged, pull-to-refresh list of drivers and assigns the order from the "oid" extra to the
 * tapped driver. loadData fetches a page on a worker thread and posts the list to mHandler, which
 * replaces or appends to mDriveList. After a successful assignment, the car and driver ids are
 * written to static fields on OrderInfoActivity before this screen closes.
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

import com.jallevel.tcl.Adapter.AllotDriveListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.DriveItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class AllotDriveActivity extends Activity {
	ImageView back;

	PullToRefreshListView mPullListView;
	AllotDriveListAdapter mAdapter;

	/**
	 * Modes for loadData; DRIVE_TYPE is passed as the type argument of getMyDrive.
	 */
	private final int REFRESH = 0;
	private final int ADDMORE = 1;
	private final int DRIVE_TYPE = 2;

	String mOid = "";

	private final int LOAD_DRIVE_OK = 0;
	private final int ALLOT_OK = 1;
	private final int ALLOT_FAIL = 2;
	private final int LOAD_DRIVE_MORE_OK = 3;
	private final int LOAD_DRIVE_FAIL = 4;

	/**
	 * Page numbers start at 1; a refresh resets to 1 and load-more increments.
	 */
	private int mDrivePage = 0;

	private String mCarID = "";
	private int mDriveID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOid = intent.getStringExtra("oid");
		setContentView(R.layout.activity_allot_drive);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mPullListView = (PullToRefreshListView) findViewById(R.id.allot_drive_list);
		mAdapter = new AllotDriveListAdapter(AllotDriveActivity.this);
		mPullListView.setAdapter(mAdapter);
		mPullListView.setOnRefreshListener(new OnRefreshListenerDrive());
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The click position is offset by one from the mDriveList index.
				DriveItem item = mDriveList.get(position - 1);
				// Kept for the ALLOT_OK handler, which passes it on to OrderInfoActivity.
				mCarID = item.getCarID();
				allotOrder(item.getId(), item.getCarID());
			}
		});

		loadData(REFRESH);
	}

	private void allotOrder(final int driveID, final String carID) {
		new Thread() {
			public void run() {
				if (WebGSLService.allotOrder(driveID, carID, mOid)) {
					mDriveID = driveID;
					mHandler.sendEmptyMessage(ALLOT_OK);
				} else {
					mHandler.sendEmptyMessage(ALLOT_FAIL);
				}
			}
		}.start();

	}
	
	private void loadData(final int type) {
		new Thread() {
			public void run() {
				ArrayList<DriveItem> driveList = null;
				switch (type) {
				case REFRESH:
					mDrivePage = 1;
					mPullListView.setHasMoreData(true);
					try {
						driveList = WebGSLService.getMyDrive(mDrivePage, DRIVE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if (null != driveList) {
						Message msg = new Message();
						msg.what = LOAD_DRIVE_OK;
						msg.obj = driveList;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_DRIVE_FAIL);
					}
					break;

				case ADDMORE:
					mDrivePage++;
					try {
						driveList = WebGSLService.getMyDrive(mDrivePage, DRIVE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}

					// Rolls back an empty page. For example, an empty page 3 resets to 2 and marks
					// no more data, so the next pull-up asks for page 3 again.
					if (null == driveList || 0 == driveList.size()) {
						mDrivePage--;
						mPullListView.setHasMoreData(false);
					}

					// An empty but non-null list still posts MORE_OK, which appends nothing and
					// ends the refresh animation.
					if (null != driveList) {
						Message msg = new Message();
						msg.what = LOAD_DRIVE_MORE_OK;
						msg.obj = driveList;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_DRIVE_FAIL);
					}
					break;
				}
			}
		}.start();
	}
	
	ArrayList<DriveItem> mDriveList = new ArrayList<DriveItem>();
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_DRIVE_OK:
				// A refresh replaces the list, while load-more appends to it.
				mDriveList.clear();
				mDriveList.addAll((ArrayList<DriveItem>) msg.obj);
				mAdapter.setList(mDriveList);
				mPullListView.onRefreshComplete();
				break;

			case LOAD_DRIVE_MORE_OK:
				mDriveList.addAll((ArrayList<DriveItem>) msg.obj);
				mAdapter.setList(mDriveList);
				mPullListView.onRefreshComplete();
				break;

			case ALLOT_OK:
				Toast.makeText(getBaseContext(), "派单成功", Toast.LENGTH_SHORT).show();
				OrderInfoActivity.AlloatOrderFlag = true;
				OrderInfoActivity.CarIDStr = mCarID;
				OrderInfoActivity.AcceptUid = mDriveID;
				finish();
				break;
				
			case ALLOT_FAIL:
				Toast.makeText(getBaseContext(), "派单失败", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_DRIVE_FAIL:
				// Also ends the refresh animation so the list is not left spinning after a failed
				// load.
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			}
		}
	};
	
	private class OnRefreshListenerDrive implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadData(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData(ADDMORE);
		}
	}
}
