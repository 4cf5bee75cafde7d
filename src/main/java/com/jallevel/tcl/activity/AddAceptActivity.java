/*
 * Shows an auction screen for the OrderItem passed as the "order" extra and submits a bid for it.
 * onCreate works out the seconds left until the bidding deadline and starts a Timer. Each tick
 * lowers recLen and posts message 1, so mHandler redraws the countdown on the main thread. A
 * submitted amount is checked, then sent in the background as a difference from the order's base
 * price. mHandler reports the server's answer, sets the ADD_MONEY result and finishes. onDestroy
 * cancels the timer so ticks stop after the screen closes.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.fragment.FragmentFirst;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AddAceptActivity extends Activity implements View.OnClickListener {
    ImageView back;
    TextView addMaxMoney;
    EditText addMoney;
    TextView mEndTime;
    Button add_acept_submit;
    OrderItem mOrder;
    int price, nowPirce;
    private final int STATE_CHANGE_OK = 8;
    private final int STATE_CHANGE_FAIL = 9;
    private int recLen = 10;

    /**
     * Returns epoch seconds for the date string, parsed in the default time zone. If parsing
     * fails, date keeps the current time, so the result is "now".
     */
    public static int getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) (date.getTime() / 1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_acept);
        mOrder = (OrderItem) getIntent().getSerializableExtra("order");
        // Current top price is the base price plus one step, e.g. price 500 and step 20 give 520.
        nowPirce = mOrder.getPriceStep() + mOrder.getPrice().intValue();
        Date date = new Date();
        // Seconds left are registration time plus the bidding window minus now, e.g. registration
        // at 1000, window 600 and now 1300 leave 300 (shown as 5分0秒).
        recLen = getStringToDate(mOrder.getRegTime(), "yyyy-MM-dd HH:mm:ss") + mOrder.getPriceTime() - (int) (date.getTime() / 1000);
        Log.d("azq", recLen + ",now=" + (int) date.getTime() + ",reg=" + mOrder.getRegTime() + ":" + getStringToDate(mOrder.getRegTime(), "yyyy-MM-dd HH:mm:ss"));
        // The first tick comes after one second, then one every second; timer and task are field
        // initializers, so they exist before onCreate runs.
        timer.schedule(task, 1000, 1000);
        initMain();
        setOnClicks();
        loadData();
    }

    Timer timer = new Timer();

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Decremented on the Timer's thread and read by the handler on the main thread.
            recLen--;
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);

        }
    };

    private void initMain() {
        back = (ImageView) findViewById(R.id.back);
        addMaxMoney = (TextView) findViewById(R.id.addMaxMoney);
        addMoney = (EditText) findViewById(R.id.addMoney);
        mEndTime = (TextView) findViewById(R.id.addMoneyEndTime);
        add_acept_submit = (Button) findViewById(R.id.add_acept_submit);
    }

    private void setOnClicks() {
        back.setOnClickListener(this);
        add_acept_submit.setOnClickListener(this);
    }

    private void loadData() {
        // An accept uid of 0 means nobody has bid yet, so no price is shown.
        if (mOrder.getAcceptUid() == 0) {
            addMaxMoney.setText("暂无出价");
        } else {
            addMaxMoney.setText("" + nowPirce);
        }
        // The current bidder cannot bid again, so the submit button is hidden for them.
        if (mOrder.getAcceptUid() == MyAppUser.my.getId()) {
            add_acept_submit.setVisibility(View.GONE);
        } else {
            add_acept_submit.setVisibility(View.VISIBLE);
        }

    }

    public void acceptOrder() {
        new Thread() {
            public void run() {

                // Sends STATE_CHANGE_OK with arg1 left at 0, which the handler turns into the
                // accept-success toast.
                if (WebGSLService.acceptOrder(mOrder.getId())) {
                    mHandler.sendEmptyMessage(STATE_CHANGE_OK);
                } else {
                    mHandler.sendEmptyMessage(STATE_CHANGE_FAIL);
                }
            }
        }.start();
    }

    public void acceptOrderAddMoney(final int Money) {
        new Thread() {
            public void run() {

                String err = WebGSLService.acceptOrderAddMoney(mOrder.getId(), Money);
                // The service returns "0" on success; any other string is shown to the user as the
                // error.
                if (err.equals("0")) {
                    Message msg = Message.obtain();
                    msg.what = STATE_CHANGE_OK;
                    // A non-zero arg1 selects the bid-success toast; a difference of 0 would show
                    // the accept text instead.
                    msg.arg1 = Money;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = STATE_CHANGE_FAIL;
                    msg.obj = err;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_acept_submit:
                // An empty field counts as 0, which the first check rejects.
                int addMoneyNum = !TextUtils.isEmpty(addMoney.getText().toString()) ? Integer.parseInt(addMoney.getText().toString()) : 0;
                if (addMoneyNum == 0) {
                    Toast.makeText(getApplicationContext(), "您还没输入竞拍金额，请输入竞拍金额", Toast.LENGTH_SHORT).show();
                } else if (addMoneyNum % 10 != 0) {
                    Toast.makeText(getApplicationContext(), "竞拍价必须是10的整数倍", Toast.LENGTH_SHORT).show();
                }
                else if (mOrder.getAcceptUid() > 0 && addMoneyNum >= nowPirce) {
                    Toast.makeText(getApplicationContext(), "竞拍价最大不能超过当前竞拍金额", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the difference from the base price is sent, e.g. 510 on a price of 500
                    // sends 10.
                    acceptOrderAddMoney(addMoneyNum - mOrder.getPrice().intValue());
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info;
            switch (msg.what) {
                case STATE_CHANGE_OK:
                    int tmp = msg.arg1;
                    info = tmp != 0 ? "竞拍出价成功" : "接单成功";
                    // Marks this user as the bidder locally and sets FragmentFirst.refreshFlag so
                    // the list reloads.
                    mOrder.setAcceptUid(MyAppUser.my.getId());
                    FragmentFirst.refreshFlag = true;
                    Toast.makeText(getBaseContext(), info, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("addMoney", msg.arg1);
                    // The caller receives result code ADD_MONEY with the sent difference under
                    // "addMoney".
                    setResult(ConfigUtil.ADD_MONEY, intent);
                    finish();
                    break;
                case STATE_CHANGE_FAIL:
                    // No text means a plain false from the service; the message then uses the
                    // order's state name indexed by getState.
                    if (msg.obj == null) {
                        Toast.makeText(getBaseContext(), ConfigUtil.order_states[mOrder.getState()] + "失败," + getBaseContext().getResources().getString(R.string.acc_msg_err), Toast.LENGTH_SHORT).show();
                    } else {
                        info = msg.obj.toString();
                        Toast.makeText(getBaseContext(), info, Toast.LENGTH_SHORT).show();
                    }
                    FragmentFirst.refreshFlag = true;
                    finish();
                    break;
                // Timer tick: splits recLen into minutes and seconds, e.g. 125 shows 2分5秒.
                case 1:
                    int minute = recLen / 60;
                    int second = recLen % 60;
                    String formatLongToTimeStr = minute + "分" + second + "秒";
                    mEndTime.setText(formatLongToTimeStr);
                    // The timer stops only after the count goes below zero.
                    if (recLen < 0) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels the timer thread so it stops posting messages to a finished activity.
        timer.cancel();
        super.onDestroy();
    }
}
