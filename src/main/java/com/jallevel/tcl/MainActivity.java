/*
 * Splash screen that runs a loading step off the main thread and keeps the splash up for at least
 * SHOW_TIME_MIN milliseconds. It then opens either the first-run screen or the main screen,
 * depending on a stored isFirstRun flag. The splash finishes itself after starting the next
 * screen, so pressing back does not return to it.
 */
package com.jallevel.tcl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.activity.YsFristActivity;

public class MainActivity extends Activity {
    Context mContext;                //上下文
    private static final int SHOW_TIME_MIN = 800;//最短显示的毫秒数
    //load成功
    private static final int SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mContext = this;

        //异步加载
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                long start = System.currentTimeMillis(); //获取开始时间
                int result = loadingCache();
                long costTime = System.currentTimeMillis() - start; //获取加载的时间
                //使splash最少显示800毫秒
                if (costTime < SHOW_TIME_MIN) {
                    try {
                        // Example: if loading took 300 ms, the thread sleeps 500 ms, for 800 ms in
                        // total; an interrupted sleep just ends the wait early.
                        Thread.sleep(SHOW_TIME_MIN - costTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            protected void onPostExecute(Integer result) {
                // onPostExecute runs on the main thread; isFirstRun defaults to true, so when no
                // value is stored, the first-run screen opens.
                SharedPreferences pref = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
                boolean isFirstRun = pref.getBoolean("isFirstRun", true);
                if (isFirstRun) {// 判断是否是第一次进入  是：打开引导页，否：直接去首页
                    Intent intent = new Intent(MainActivity.this,
                            YsFristActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "不是第一次运行", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this,
                            MyActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();
    }

    //加载缓存
    private int loadingCache() {
        return SUCCESS;
    }
}
