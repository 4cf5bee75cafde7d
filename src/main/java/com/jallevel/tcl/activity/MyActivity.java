/*
 * Runs the three-tab main screen and its background work. On create it schedules a permission
 * request, starts push, tries an automatic login from saved credentials, builds the pager and
 * starts an update check. Network calls run on plain threads. Their results come back to mHandle
 * as message codes, so views and dialogs are touched on the main thread. Fragments call back into
 * this activity to log in, accept orders or change order state, and register their own handlers
 * through setHandler and setOrderHandler to get those results. Several methods cast mFragments by
 * index, so the tab order set in initFragments must not change.
 */
package com.jallevel.tcl.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jallevel.tcl.R;
import com.jallevel.tcl.fragment.BaseFragment;
import com.jallevel.tcl.fragment.FragmentFirst;
import com.jallevel.tcl.fragment.FragmentMy;
import com.jallevel.tcl.fragment.FragmentOrder;
import com.jallevel.tcl.interfaces.IconPagerAdapter;
import com.jallevel.tcl.service.UpAddService;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.APPItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.UserItem;
import com.jallevel.tcl.view.IconTabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Owns the shared fragment list and the handlers that link worker threads to the fragments.
 */
public class MyActivity extends FragmentActivity {

	
	private MyActivity mContext;
	
	/**
	 * Request code used by gotoLogin and matched in onActivityResult.
	 */
	final int LOGIN = 0;

	/**
	 * Receives accept-order results; acceptOrder sends to it directly, so a fragment must call
	 * setHandler before any order is accepted.
	 */
	public ViewPager mViewPager;
	List<BaseFragment> mFragments = new ArrayList<>();
	private IconTabPageIndicator mIndicator;
	Handler mHandler;
	/**
	 * Receives refresh and order-state messages; refresh sends check it for null, but
	 * setOrderState sends to it directly, so setOrderHandler must be called first.
	 */
	Handler mOrderHandler;
	
	/**
	 * Codes sent to the fragment handlers; their meaning is decided by whichever handler receives
	 * them.
	 */
	private final int ACCEPT_ORDER_OK = 1;
	private final int ACCEPT_ORDER_FAIL = 2;
	
	private final int CARRAY_ORDER_OK = 4;
	private final int CARRAY_ORDER_FAIL = 5;

	private final int REFRESH_ORDER = 6;
	
	/**
	 * Codes handled by mHandle; they share values with other constants but travel through a
	 * different handler, so they don't clash.
	 */
	private final int LOGIN_OK = 0;
	private final int LOGIN_FAIL = 1;
	private final int LOGIN_OK_EXP = 2;
	
	private final int CHACK_NEW_OK = 3;
	
	/**
	 * Selects the job in threadWork.
	 */
	private final int THREAD_TYPE_UPAPP = 0;
	private final int THREAD_TYPE_LOGIN = 1;
	
	/**
	 * Written by worker threads and read by mHandle only after the matching message arrives.
	 */
	private UserItem mUser = null;
	private APPItem mApp = null;
	
	String mMobile = "";
	String mPassword = "";
	String mAppUrl = "";
	
	/**
	 * Stays 0 if the package lookup fails, and then no update check is made.
	 */
	int mVersionCode = 0;
	
    /* 下载进度条 */  
    private ProgressDialog pBar;  
  
    /**
     * Time of the last back press in ms; starting at 0 makes the first press always show the
     * toast.
     */
    private long exitTime = 0;
    
    @SuppressLint("HandlerLeak")  
    Handler mHandle = new Handler() {
                public void handleMessage(Message msg) { 
                    	switch (msg.what) {

                    	// A normal login stores upAdd 0, copies the server user into the shared
                    	// MyAppUser.my, marks the session as logged in, asks the order tab to
                    	// refresh and switches all three tabs to the logged-in state.
                    	case LOGIN_OK:
                    		saveInfo(0);
                    		Toast.makeText(getBaseContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                    		MyAppUser.my.copyExtra(mUser);
                    		MyAppUser.mIsLogin = true;
                    		if (mOrderHandler != null)
                    			mOrderHandler.sendEmptyMessage(REFRESH_ORDER);
                    		
                    		((FragmentFirst)mFragments.get(0)).setNoLogin(true);
                    		((FragmentOrder)mFragments.get(1)).setNoLogin(true);
                    		((FragmentMy)mFragments.get(2)).setNoLogin(true);
                    		break;
                    		
                    	case LOGIN_FAIL:
                                Toast.makeText(getBaseContext(), "登陆失败", Toast.LENGTH_SHORT).show();
                                break;
                                
                    	// Chosen when the server user has getUpAdd() == 1; it does the same as
                    	// LOGIN_OK, but also starts UpAddService and stores 1.
                    	case LOGIN_OK_EXP:
                    		Intent intent = new Intent(getBaseContext(),UpAddService.class);
                    		getBaseContext().startService(intent); 
                    		saveInfo(1);
                    		Toast.makeText(getBaseContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                    		MyAppUser.my.copyExtra(mUser);
                    		MyAppUser.mIsLogin = true;
                    		if (mOrderHandler != null)
                    			mOrderHandler.sendEmptyMessage(REFRESH_ORDER);
                    		
                    		((FragmentFirst)mFragments.get(0)).setNoLogin(true);
                    		((FragmentOrder)mFragments.get(1)).setNoLogin(true);
                    		((FragmentMy)mFragments.get(2)).setNoLogin(true);
                    		break;
                    		
                                
                        // mApp was already set by the worker thread before this message was sent.
                        case CHACK_NEW_OK:
                        	showUpdateDialog();
                            break;
                        
                    }  
                    super.handleMessage(msg);
                }
            };
            
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the delayed permission Runnable can pass the activity to PermissionGen.
		mContext = this;
		setContentView(R.layout.activity_myaaa);
		// Only schedules the request; it runs one second later.
		chackP();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		// The login thread may finish quickly, but its message is handled after onCreate returns,
		// and by then initViews has filled mFragments for the casts in mHandle.
		longin();
		initViews();
		chackNewVersion();
	}

	/**
	 * Called by PermissionGen for request code 100 once every permission is granted.
	 */
	@PermissionSuccess(requestCode = 100)
	public void requestPermissionsSuccess() {
		Log.i("权限","Success");
	}

	@PermissionFail(requestCode = 100)
	public void requestPermissionsFail() {
		Toast.makeText(this,"您必须同意这些权限方可使用本应用",Toast.LENGTH_LONG).show();
		// Asks again only while the system still shows its dialog: a permission denied for good
		// fails at once, and asking would repeat every second.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
			chackP();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lets PermissionGen send the result to the annotated success or fail method.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}


	/**
	 * Posts the storage and coarse-location request 1000 ms later on the main looper.
	 */
	private void chackP(){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PermissionGen.with(mContext)
						.addRequestCode(100)
						.permissions(
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_COARSE_LOCATION)
						.request();
			}
		}, 1000);
	}


	private void chackNewVersion(){
		try {
			// This version code is what the server compares against to offer an update.
			mVersionCode = this.getPackageManager().
					getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (mVersionCode != 0){
			this.threadWork(THREAD_TYPE_UPAPP);
		}
	}
		        
	@SuppressWarnings("deprecation")
	public void threadWork(final int type){
		new Thread(){
			public void run(){
				switch(type){
				case THREAD_TYPE_UPAPP:
					   // The dialog is raised only when the server returns an item with a
					   // non-empty download URL.
					   mApp = WebGSLService.chackNewVersion(mVersionCode);
				       if (mApp != null && !TextUtils.isEmpty(mApp.getAppUrl()))
				    	   mHandle.sendEmptyMessage(CHACK_NEW_OK);
				       break;
				       
				case THREAD_TYPE_LOGIN:
						try {
							// On UnknownHostException the assignment is skipped and mUser keeps
							// its earlier value, null on the first attempt, which leads to
							// LOGIN_FAIL.
							mUser = WebGSLService.login(mMobile,mPassword);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						if (mUser != null) {
							if (1 == mUser.getUpAdd()) {
								mHandle.sendEmptyMessage(LOGIN_OK_EXP);
							} else {
								mHandle.sendEmptyMessage(LOGIN_OK);
					    		if (mOrderHandler != null)
					    			mOrderHandler.sendEmptyMessage(REFRESH_ORDER);
							}
						}else{
							mHandle.sendEmptyMessage(LOGIN_FAIL);
						}
					break;
				}
			}
		}.start();
	}
	
	/**
	 * Reads the saved mobile and password from the "login" preferences; it logs in only when both
	 * are non-empty.
	 */
	private void longin() {
		SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);  
		mMobile = preferences.getString("mobile", "");
        mPassword = preferences.getString("password", "");
        if (!TextUtils.isEmpty(mMobile) && !TextUtils.isEmpty(mPassword)) {
        	threadWork(THREAD_TYPE_LOGIN);
        }
	}

    @Override  
    public void onResume() {  
        super.onResume();  
    }  
      
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		initFragments();
		// The adapter reads the same list that initFragments has just filled.
		FragmentAdapter adapter = new FragmentAdapter(mFragments, getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The indicator is bound after the pager already has its adapter.
		mIndicator.setViewPager(mViewPager);
	}

	/**
	 * The order added here fixes indices 0, 1 and 2, which the casts elsewhere depend on.
	 */
	private void initFragments() {
		FragmentFirst fragment = new FragmentFirst();
		fragment.setTitle("首页");
		fragment.setIconId(R.drawable.tab_first_selector);
		mFragments.add(fragment);
		BaseFragment orderFragment = new FragmentOrder();
		orderFragment.setTitle("订单");
		orderFragment.setIconId(R.drawable.tab_record_selector);
		mFragments.add(orderFragment);
		BaseFragment myFragment = new FragmentMy();
		myFragment.setTitle("我的");
		myFragment.setIconId(R.drawable.tab_user_selector);
		mFragments.add(myFragment);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode){
    	// After a successful login screen it flags the order and my tabs for refresh, opens
    	// company info when the user's apply state is UN_APPLY, and marks every tab as logged in.
    	case LOGIN:
    		if (resultCode == RESULT_OK) {
    			MyAppUser.bOrderRefresh = true;
    			MyAppUser.bMyRefresh = true;
    			if (MyAppUser.my.getApply() == ConfigUtil.UN_APPLY)
    	    		startActivity(new Intent(this,ComInfoActivity.class));	
    			((FragmentFirst)mFragments.get(0)).setNoLogin(true);
        		((FragmentOrder)mFragments.get(1)).setNoLogin(true);
        		((FragmentMy)mFragments.get(2)).setNoLogin(true);
    		}
    		
    		break;
    	}
    }
    
	/**
	 * 两秒内连按两次返回键退出程序
	 * 
	 * @param keyCode
	 *            按键码
	 * @param event
	 *            按键事件
	 * @return 是否已处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 判断是否按下了返回键
			// Example: with exitTime 0 a press at 10000 gives 10000 > 2000, so it shows the toast
			// and stores 10000; a press at 11500 gives 1500, so the activity finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) // 与上次点击返回键时刻作差，如果大于2秒，则不退出程序
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show(); // 提示用户
				exitTime = System.currentTimeMillis(); // 更新上次点击返回键时刻
			} else { //如果小于2秒，退出程序
				finish();
			}
			// The back key is consumed in both branches, so the default close never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The result comes back to onActivityResult under LOGIN.
	 */
	public void gotoLogin(){
		startActivityForResult(new Intent(this,LoginActivity.class),LOGIN);
	}

	/**
	 * The server call runs off the main thread; the outcome goes to the handler set by setHandler.
	 */
	public void acceptOrder(final String orderid){
		new Thread() {
			public void run() {
				if (WebGSLService.acceptOrder(orderid))
    				mHandler.sendEmptyMessage(ACCEPT_ORDER_OK);
    			else
    				mHandler.sendEmptyMessage(ACCEPT_ORDER_FAIL);
    		}
    	}.start();

	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setOrderHandler(Handler handler){
		mOrderHandler = handler;
	}
	
	/**
	 * Puts only the order tab back into the logged-out state.
	 */
	public void setOrderNoLogin() {
		 ((FragmentOrder)mFragments.get(1)).setNoLogin(false);
	}
	
    /**
     * On API 24 and above it builds a content URI through the FileProvider authority; older
     * systems get a plain file URI. Null arguments throw before either branch.
     */
    private static Uri getUriForFile(Context context, File file) {  
        if (context == null || file == null) {  
            throw new NullPointerException();  
        }  
        Uri uri;  
        if (Build.VERSION.SDK_INT >= 24) {  
            uri = FileProvider.getUriForFile(context, "com.jallevel.fileProvider", file);  
        } else {  
            uri = Uri.fromFile(file);  
        }  
        return uri;  
    }
	
    
    /**
     * Writes the upAdd flag into the same "login" preferences the credentials are read from;
     * commit writes synchronously.
     */
    public void  saveInfo(int upAdd){
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("upAdd", upAdd);
        editor.commit();
    }
    
    /**
     * The dialog can't be dismissed by back or an outside tap. Confirm starts the download only
     * when external storage is mounted; cancel just closes it.
     */
    private void showUpdateDialog() {  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_dialog_info);  
        builder.setTitle("有新的版本" + mApp.getVersionName() + ",是否现在更新");  
        builder.setMessage(mApp.getDescription());  
        builder.setCancelable(false);  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
  
            @SuppressLint("SdCardPath")
			public void onClick(DialogInterface dialog, int which) {
            	if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {  // 检查sd卡是否存在
                    downFile();//下载安装包
                } else {  
                    Toast.makeText(getBaseContext(), "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();  
                }  
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            }  
        });  
        builder.create().show();  
    }  
    /**
     * Shows a horizontal progress dialog, then a worker thread streams mApp's URL into GSL.apk at
     * the external storage root. The dialog's maximum is the content length, and each chunk is
     * added to the progress. Example: 3000 bytes read as 1024, 1024 and 952 give progress 1024,
     * 2048 and 3000.
     */
    void downFile() {  
        pBar = new ProgressDialog(MyActivity.this);  
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		pBar.setTitle("正在下载");  
		pBar.setMessage("请稍候...");
		pBar.setProgress(0);  
		pBar.show();
		new Thread() { 
            public void run() {  
            	HttpClient client = new DefaultHttpClient();          	
        		HttpGet get = new HttpGet(mApp.getAppUrl()); 
        		HttpResponse response;
        		try {	
        			response = client.execute(get);
        			HttpEntity entity = response.getEntity();  
                    // 获取文件大小  
        			int length = (int)entity.getContentLength(); 
        			pBar.setMax(length);
                    InputStream is = entity.getContent(); 
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {  
                        File file = new File(
                        		Environment.getExternalStorageDirectory(),
                                "GSL.apk");  
                        fileOutputStream = new FileOutputStream(  
                                file);  
                        // 获取网络数据，并写入到本地文件  
                        byte[] buf = new byte[1024];  
                        int ch = -1;  
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {  
                            fileOutputStream.write(buf, 0, ch);  
                            process += ch;  
                            pBar.setProgress(process);
                        }  
                    } 
                    fileOutputStream.flush();  
                    if (fileOutputStream != null) {  
                        fileOutputStream.close();  
                    }  
                    // Runs only after the stream is written and closed, so the installer sees the
                    // whole file.
                    down(); 
        		} catch (ClientProtocolException e) {
        			e.printStackTrace();
        			downFail();
        		} catch (IOException e) {
        			e.printStackTrace();
        			downFail();
        		}
            }  
        }.start();
    }  
    
    /**
     * Posts to the main-looper handler because the dialog and startActivity must run on the UI
     * thread.
     */
    void down() {
         mHandle.post(new Runnable() {  
             public void run() {  
                 pBar.cancel();  
                 update();  
             }  
         });  
    }  

    /**
     * Any protocol or I/O error ends here: the dialog closes and a toast reports the failure.
     */
    void downFail() {
         mHandle.post(new Runnable() {
             public void run() {
                 pBar.cancel();
                 Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT).show();
             }
         });
    }
      
    /**
     * Opens the file that downFile wrote, at the same path, using the package-archive MIME type,
     * so the system installer handles it.
     */
    void update() {  
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                getUriForFile(this, new File(Environment
                        .getExternalStorageDirectory(), "GSL.apk")),
                          "application/vnd.android.package-archive");
        
        startActivity(intent);

    }  
    
    /**
     * On success the new state goes to the order handler in arg1 with CARRAY_ORDER_OK; an
     * UnknownHostException leaves b false and sends CARRAY_ORDER_FAIL.
     */
    public void setOrderState(final String orderid,final int state){
    	new Thread() {
			public void run() {
				boolean b = false;
				try {
					b = WebGSLService.setOrderState(orderid, state);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
    			if (b){
    				Message msg = new Message();
    				msg.arg1 = state;
    				msg.what = CARRAY_ORDER_OK;
    				mOrderHandler.sendMessage(msg);
    			}
    			else
    				mOrderHandler.sendEmptyMessage(CARRAY_ORDER_FAIL);
    		}
    	}.start();

    }

	/**
	 * Serves the activity's fragment list to the pager, and each fragment's icon to the indicator
	 * through IconPagerAdapter.
	 */
	class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private List<BaseFragment> Fragments;
		public FragmentAdapter(List<BaseFragment> Fragments, FragmentManager fm) {
			super(fm);
			this.Fragments = Fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return Fragments.get(position);
		}

		@Override
		public int getIconResId(int index) {
			return Fragments.get(index).getIconId();
		}

		@Override
		public int getCount() {
			return Fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Fragments.get(position).getTitle();
		}
	}

}
