/*
 * Shows the vehicle details already held in MyAppUser.my.mCar, with no network call. Each text
 * view gets a label string resource followed by the matching value. The back button closes the
 * screen.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.MyAppUser;

public class MyCarActivity extends Activity implements View.OnClickListener{
	
    ImageView back;
    
    TextView mCarID;  
    TextView mCarCP;
    TextView mDriveID;
    TextView mDriveTime;
    TextView mTravelID;
    TextView mTravelTime;
    TextView mRoadID;
    TextView mRoadTime;
    TextView mSafeID;
    TextView mSafeTime;

    
	protected final static int GET_INFO = 0;
	protected final static int SET_INFO = 1;
	
	protected final static int GET_INFO_OK = 0;
	protected final static int GET_INFO_FAIL = 1;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cars);
		initView();
		initClick();
		showData();
	}
	
    /**
     * Each line is label plus value by string concatenation. For example, a label "Plate:" and a
     * value "A123" show "Plate:A123". A null value prints as "null", as Java concatenation does.
     */
    private void showData() {
    	mCarID.setText(getResources().getString(R.string.carID) + MyAppUser.my.mCar.getCarID());
    	mCarCP.setText(getResources().getString(R.string.my_car_carCP) + MyAppUser.my.mCar.getCarCP());
    	mDriveID.setText(getResources().getString(R.string.my_car_driveID) + MyAppUser.my.mCar.getDrive());
    	mDriveTime.setText(getResources().getString(R.string.my_car_driveTime) + MyAppUser.my.mCar.getDriveTime());
    	mTravelID.setText(getResources().getString(R.string.my_car_travelID) + MyAppUser.my.mCar.getTravel());
    	mTravelTime.setText(getResources().getString(R.string.my_car_travelTime) + MyAppUser.my.mCar.getTravelTime());
    	mRoadID.setText(getResources().getString(R.string.my_car_roadID) + MyAppUser.my.mCar.getRoad());
    	mRoadTime.setText(getResources().getString(R.string.my_car_roadTime) + MyAppUser.my.mCar.getRoadTime());
    	mSafeID.setText(getResources().getString(R.string.my_car_safeID) + MyAppUser.my.mCar.getSafe());
    	mSafeTime.setText(getResources().getString(R.string.my_car_safeTime) + MyAppUser.my.mCar.getSafeTime());
    	
    }
    
	private void initClick() {
		back.setOnClickListener(this);
	}

	private void initView() {
	    // The back control here is an ImageView, unlike the Button on the bank screen.
	    back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	    mCarID = (TextView) findViewById(R.id.my_car_carID);  
	    mCarCP  = (TextView) findViewById(R.id.my_car_carCP);
	    mDriveID = (TextView) findViewById(R.id.my_car_drive);
	    mDriveTime = (TextView) findViewById(R.id.my_car_driveTime);
	    mTravelID = (TextView) findViewById(R.id.my_car_travel);
	    mTravelTime = (TextView) findViewById(R.id.my_car_travelTime);
	    mRoadID = (TextView) findViewById(R.id.my_car_road);
	    mRoadTime = (TextView) findViewById(R.id.my_car_roadTime);
	    mSafeID = (TextView) findViewById(R.id.my_car_safe);
	    mSafeTime = (TextView) findViewById(R.id.my_car_safeTime);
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
