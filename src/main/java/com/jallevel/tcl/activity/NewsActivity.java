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

import com.jallevel.tcl.Adapter.NewsListAdapter;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.NewItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * News list with pull-down refresh and pull-up paging. Tapping an item opens NewActivity with that
 * item's id.
 */
public class NewsActivity extends Activity {

	//刷新操作定义
	private final static int REFRESH = 0;
	private final static int ADDMORE = 1;
	
	//处理结果定义
	private final int LOAD_NEWS_OK = 0;
	private final int LOAD_NEWS_MORE_OK = 1;
	private final int REFRESH_NEWS = 2;
	private final int LOAD_NEWS_FAIL = 3;

	PullToRefreshListView mPullListView;
	ImageView back;
	NewsListAdapter mNewsListAdapter;
	ArrayList<NewItem> mNewsList = new ArrayList<NewItem>();
	/**
	 * This is -1 until the first load, and every REFRESH sets it to 1 before fetching.
	 */
	private int mNewsPage = -1;

	
	@SuppressLint("HandlerLeak")
	private Handler mNewsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// REFRESH_NEWS is handled as a full reload from page 1.
			case REFRESH_NEWS:
				 loadData(REFRESH);
				break;
			case LOAD_NEWS_OK:
				// 解析数据赋值
				mNewsList.clear();
				mNewsList.addAll((ArrayList<NewItem>) msg.obj);
				mNewsListAdapter.setList(mNewsList);
				mPullListView.onRefreshComplete();
				break;
			case LOAD_NEWS_MORE_OK:
				// 解析数据赋值
				mNewsList.addAll((ArrayList<NewItem>) msg.obj);
				mNewsListAdapter.setList(mNewsList);
				mPullListView.onRefreshComplete();
				break;	
			case LOAD_NEWS_FAIL:
				Toast.makeText(getBaseContext(), R.string.load_fail, Toast.LENGTH_SHORT).show();
				mPullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		back = (ImageView) findViewById(R.id.back);
		mPullListView = (PullToRefreshListView) findViewById(R.id.gsl_news_list);
		mNewsListAdapter = new NewsListAdapter(this);
		// The adapter is handed mNewsList, still empty, before the first load returns.
		mNewsListAdapter.setList(mNewsList);
		mPullListView.setAdapter(mNewsListAdapter);
		mPullListView.setOnRefreshListener(new OnRefreshListenerGsl());
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions run one ahead of mNewsList, so position 1 is the first news item.
				// Position 0 would index -1 and throw.
				NewItem New = mNewsList.get(position-1);
				Intent intent=new Intent(getBaseContext(),NewActivity.class);
				intent.putExtra("id", New.getId());
				startActivity(intent);
			}
			
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
		});
		loadData(REFRESH);
	}

	private void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<NewItem> list = null;
				switch (type) {
				case REFRESH:
					mNewsPage = 1;
					mPullListView.setHasMoreData(true);
					try {
						list=WebGSLService.getNewsData(mNewsPage);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_NEWS_OK;
						msg.obj = list;
						mNewsHandler.sendMessage(msg);
					} else {
						mNewsHandler.sendEmptyMessage(LOAD_NEWS_FAIL);
					}
					break;
				case ADDMORE:
					// 上拉加载下一页，没有数据时停止加载更多
					mNewsPage++;
					try {
						list=WebGSLService.getNewsData(mNewsPage);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					// On a null or empty page the counter steps back so a later pull-up asks for
					// the same page, and further paging is turned off. A list reaches the
					// handler even when it is empty, and a null one as the failure.
					if (null == list || 0 == list.size()) {
						mNewsPage--;
						mPullListView.setHasMoreData(false);
					}
					if (null != list) {
						Message msg = new Message();
						msg.what = LOAD_NEWS_MORE_OK;
						msg.obj = list;
						mNewsHandler.sendMessage(msg);
					} else {
						mNewsHandler.sendEmptyMessage(LOAD_NEWS_FAIL);
					}
					break;
				default:
					break;
				}
			}
		}.start();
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
