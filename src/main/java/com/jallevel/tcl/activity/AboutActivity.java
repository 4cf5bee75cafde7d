/*
 * Shows the app's about screen: the installed version is read from the package manager, and the
 * latest version is fetched in the background. onCreate must call initMain first, because
 * setOnClicks and the handler use the views it looks up. loadData then starts a worker thread that
 * asks WebGSLService for the newest release and copies it into mNewApp. The thread then posts
 * LOAD_OK, so mHandler updates the version, time, address and phone labels on the main thread.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.APPItem;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    TextView mVersionNow;//当前版本号
    TextView mVersionNew;//最新版本号
    TextView mVersionNewTime;//最新版本时间
    TextView mCpAddress;//公司地址
    TextView mCpMobile;//公司电话
    TextView mFwLicense, mYsLicense;//法务 隐私协议

    /**
     * Shared between threads: the worker fills it through copyExtra before posting LOAD_OK, so the
     * handler reads complete data.
     */
    APPItem mNewApp = new APPItem();
    ImageView mAndroidQRCode;

    ImageView back;
    static  final  int LOAD_OK = 0;
    static  final  int LOAD_FALL = 1;
     /**
      * Only LOAD_OK changes the screen. A LOAD_FALL message is received but leaves the installed
      * version in both labels.
      */
     @SuppressLint("HandlerLeak")
     private Handler mHandler = new Handler()
     {
         @Override
         public void handleMessage(Message msg) {
             if(msg.what == LOAD_OK)
             {
                 mVersionNew.setText(getResources().getString(R.string.about_new_version)+mNewApp.getVersionName());
                 mVersionNewTime.setText(getResources().getString(R.string.about_new_time)+mNewApp.getUpTime());
                 mCpAddress.setText(mNewApp.getmCpAddress());
                 mCpMobile.setText(mNewApp.getmCpMobile());
             }
         }
     };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initMain();
        // Must follow initMain; before it the view fields are still null.
        setOnClicks();
        loadData();
    }
    private void setOnClicks()
    {
        back.setOnClickListener(this);
        mYsLicense.setOnClickListener(this);
        mFwLicense.setOnClickListener(this);

    }
    private void initMain()
    {
        back=(ImageView) findViewById(R.id.back);


        mVersionNow=(TextView) findViewById(R.id.about_now_version);
        PackageManager manager = getPackageManager();
        // Stays null if the package lookup fails, and string concatenation then shows the label as
        // the text "null".
        String version=null;
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mVersionNow.setText(getResources().getString(R.string.about_now_version)+version);

        mVersionNew=(TextView) findViewById(R.id.about_new_version);
        // Shows the installed version as the "new" one until a successful fetch replaces it.
        mVersionNew.setText(getResources().getString(R.string.about_new_version)+version);

        mVersionNewTime=(TextView) findViewById(R.id.about_new_time);

        mAndroidQRCode = (ImageView) findViewById(R.id.about_android_QRcode);

        mCpAddress = (TextView) findViewById(R.id.about_cp_address);
        mCpMobile = (TextView) findViewById(R.id.about_cp_mobile);

        mFwLicense = (TextView) findViewById(R.id.about_license);
        mYsLicense = (TextView) findViewById(R.id.about_ys_license);
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId())
        {
            case  R.id.back:
                Toast.makeText(getApplicationContext(), "back", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.about_ys_license:
                startActivity(new Intent(getBaseContext(), YsLicenseActivity.class));
                break;
            case R.id.about_license:
                startActivity(new Intent(getBaseContext(), LicenseActivity.class));
                break;
            default:
                break;
        }
    }

    private void loadData()
    {
        new Thread() {
            public void run() {
                // Runs on the worker thread because this is a service request, which cannot block
                // the main thread.
                APPItem item = WebGSLService.getNewVersion();
                if(null == item)
                {
                    mHandler.sendEmptyMessage(LOAD_FALL);
                }else{
                    mNewApp.copyExtra(item);
                    mHandler.sendEmptyMessage(LOAD_OK);
                }

            }
        }.start();
    }
}
