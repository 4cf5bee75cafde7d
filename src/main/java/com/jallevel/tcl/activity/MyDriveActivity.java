package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevel.tcl.Adapter.MyDriveListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.DriveItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Lists the user's drive items with pull-down refresh and pull-up paging. Network calls run on
 * worker threads, and their results come back through mHandler.
 */
public class MyDriveActivity extends Activity {

	// 刷新表示 0刷新1加载更多
	static final int REFRESH = 0;
	static final int ADDMORE = 1;
	// 动作状态
	private final int DRIVE_TYPE = 1;
	// 处理
	private final int LOAD_DRIVE_OK = 0;
	/**
	 * Message codes only need to differ from each other. LOAD_DRIVE_MORE_OK is 3 so it does not
	 * clash with DEL_DRIVE_OK at 1.
	 */
	private final int LOAD_DRIVE_MORE_OK = 3;
	private final int DEL_DRIVE_OK = 1;
	private final int DEL_DRIVE_FAIL = 2;
	private final int PASS_DRIVE_OK = 4;
	private final int PASS_DRIVE_FAIL = 5;
	private final int REF_DRIVE_OK = 6;
	private final int REF_DRIVE_FAIL = 7;
	private final int LOAD_DRIVE_FAIL = 8;

	// 我的协同
	int mDrivePage = 0;
	ArrayList<DriveItem> mDriveList = new ArrayList<DriveItem>();
	PullToRefreshListView mPullList;
	MyDriveListAdapter mDriveAdapter;

	ImageView back;

	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may update the
	 * list, the adapter and the pull view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A refresh replaces the whole list and a page load appends to it. Both end the pull
			// animation.
			case LOAD_DRIVE_OK: {

				mDriveList.clear();
				mDriveList.addAll((ArrayList<DriveItem>) msg.obj);
				mDriveAdapter.setList(mDriveList);
				mPullList.onRefreshComplete();
				break;
			}
			case LOAD_DRIVE_MORE_OK: {
				mDriveList.addAll((ArrayList<DriveItem>) msg.obj);
				mDriveAdapter.setList(mDriveList);
				mPullList.onRefreshComplete();
				break;
			}
			// After a pass or reject succeeds, the list is reloaded from page 1 so the change
			// shows.
			case PASS_DRIVE_OK:
				Toast.makeText(getBaseContext(), "通过成功", Toast.LENGTH_SHORT)
						.show();
				loadData(REFRESH);
				break;
			case PASS_DRIVE_FAIL:
				Toast.makeText(getBaseContext(), "通过失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case REF_DRIVE_OK:
				Toast.makeText(getBaseContext(), "拒绝成功", Toast.LENGTH_SHORT)
						.show();
				loadData(REFRESH);
				break;
			case REF_DRIVE_FAIL:
				Toast.makeText(getBaseContext(), "拒绝失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case DEL_DRIVE_OK:
				Toast.makeText(getBaseContext(), "删除成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case DEL_DRIVE_FAIL:
				Toast.makeText(getBaseContext(), "删除失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case LOAD_DRIVE_FAIL:
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullList.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_drive);

		initView();
		loadData(REFRESH);

	}

	private void initView() {
		 back = (ImageView) findViewById(R.id.back);
		    back.setOnClickListener(new View.OnClickListener() {
		     
		     @Override
		     public void onClick(View v) {
		      MyDriveActivity.this.finish();
		     }
		    });
		mPullList = (PullToRefreshListView) findViewById(R.id.gsl_my_drive_list);
		mDriveAdapter = new MyDriveListAdapter(this);
		mPullList.setAdapter(mDriveAdapter);
		mPullList.setOnRefreshListener(new OnRefreshListenerDrive());

	}

	/**
	 * Type 1 passes the item and any other value rejects it. The same type value picks which
	 * result toast is shown.
	 */
	public void chackDrive(final int id, final String mobile, final int type) {

		new Thread() {
			public void run() {
				if (WebGSLService.chackDrive(id, mobile, type)) {
					if (1 == type) {
						mHandler.sendEmptyMessage(PASS_DRIVE_OK);
					} else {
						mHandler.sendEmptyMessage(REF_DRIVE_OK);
					}
				} else {
					if (1 == type) {
						mHandler.sendEmptyMessage(PASS_DRIVE_FAIL);
					} else {
						mHandler.sendEmptyMessage(REF_DRIVE_FAIL);
					}
				}
			}
		}.start();

	}

	/**
	 * REFRESH restarts at page 1 and re-enables paging, while ADDMORE asks for the next page. A
	 * null result, including one after an UnknownHostException, sends LOAD_DRIVE_FAIL.
	 */
	private void loadData(final int type) {
		new Thread() {
			public void run() {
				ArrayList<DriveItem> list = null;
				switch (type) {
				case REFRESH:
					mDrivePage = 1;
					mPullList.setHasMoreData(true);
					try {
						list = WebGSLService.getMyDrive(mDrivePage, DRIVE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_DRIVE_OK;
						msg.obj = list;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_DRIVE_FAIL);
					}
					break;
				case ADDMORE:
					mDrivePage++;
					try {
						list = WebGSLService.getMyDrive(mDrivePage, DRIVE_TYPE);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					// On a null or empty page the counter steps back, so the next pull-up asks for
					// the same page number again, and paging is switched off. An empty list is
					// still posted so the handler runs.
					if (null == list || 0 == list.size()) {
						mDrivePage--;
						mPullList.setHasMoreData(false);
					}
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_DRIVE_MORE_OK;
						msg.obj = list;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOAD_DRIVE_FAIL);
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	public void delDrive(final int DriveID) {
		new Thread() {
			public void run() {
				if (WebGSLService.delDrive(DriveID)) {
					mHandler.sendEmptyMessage(DEL_DRIVE_OK);
				} else {
					mHandler.sendEmptyMessage(DEL_DRIVE_FAIL);
				}
			}
		}.start();

	}

	private class OnRefreshListenerDrive implements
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
