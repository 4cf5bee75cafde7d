/*
 * Lets the user attach photos of identity and vehicle documents, then submit an application whose
 * kind comes from MyAppUser.mApply_type. Tapping an image slot stores that slot's type in
 * MyAppUser.mUpload_type and opens a chooser (gallery, camera or full-size view). A picked image
 * is downscaled into a temp file, uploaded on a background thread, and the result reaches
 * mHandler, which redraws that slot from the URLs on MyAppUser.my. Submitting checks the photos,
 * then the bank fields or a captain-mobile lookup, then calls apply(); on success it updates
 * MyAppUser.my and returns to MyActivity. The static MyAppUser fields are written to the
 * instance-state bundle and read back from it.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.Bank;
import com.jallevel.tcl.util.CarItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.util.UploadFile;
import com.jallevel.tcl.util.UserItem;
import com.jallevel.tcl.view.LabelEditView;
import com.jallevel.tcl.view.RemoteImageView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InfoChangeActivity extends Activity implements View.OnClickListener{

	ImageView back;
	RemoteImageView2 mCard;
	RemoteImageView2 mCardBack;
	RemoteImageView2 mDrive;
	RemoteImageView2 mTravel;
	RemoteImageView2 mRoad;
	RemoteImageView2 mSafe;
	RemoteImageView2 mCar;
	
	/**
	 * Directory for the camera file and the downscaled copy, set from ConfigUtil.PIC_DATA_PATH in
	 * initMain.
	 */
	private String mSDCardPath;
	/**
	 * Where the camera app writes its picture. It is put in the saved-state bundle, so the camera
	 * result can still find it after the activity is recreated.
	 */
	private String mPhotoPath;
	/**
	 * Path that UploadIMG sends: the downscaled copy, or the original path when saveMinImg cannot
	 * write the copy.
	 */
	private String mMinPhotoPath;
	/**
	 * Loading placeholder, decoded once in initMain and shown in a slot while its upload runs.
	 */
	private Bitmap mBitmap;
	
	LabelEditView mCaptainMobile;
	
	LabelEditView mBankName;
	LabelEditView mBankID;
	
	TextView mInfoChangeMenu1;
	LinearLayout mInfoChangeMenu3;
	TextView mNextTextView;
	
	TextView mDriveTextView;
	TextView mTravelTextView;
	TextView mRoadTextView;
	TextView mSafeTextView;
	TextView mCarTextView;
	/**
	 * Chooser entries, whose index is the which value in selectPhoto: 0 opens the gallery, 1 the
	 * camera, 2 the full-size view.
	 */
	String[] strs = new String[] { "相册", "拍照", "看原图" };
	/**
	 * Set while a captain lookup is in flight and cleared by either of its handler results; a
	 * second tap meanwhile only shows a toast.
	 */
	private boolean mMobileChackFlag = false;
	/**
	 * Same guard for apply(), cleared by SAVE_OK or SAVE_FAIL.
	 */
	private boolean mApplyFlag = false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Upload succeeded: redraws the slot for mUpload_type from whatever URL MyAppUser.my
			// now holds, replacing the placeholder.
			case UPDATE_IMG:
				showChoosePicture();
				break;
				
			// The slot is redrawn before mUpload_type is cleared, because showChoosePicture picks
			// the slot by that value; after -1 it would match no slot.
			case UPDATE_IMG_FAIL:				
				Toast.makeText(getApplicationContext(), "上传图片失败,请重新上传", Toast.LENGTH_SHORT).show();
				showChoosePicture();			
				MyAppUser.mUpload_type = -1;
				break;
			// The returned Bank is merged into the user, the user takes the applied type, level 0
			// and ConfigUtil.USER_STATE_NO, and the pending apply type is cleared. MyActivity is
			// then brought forward with CLEAR_TOP, which drops this screen.
			case SAVE_OK:
				mApplyFlag = false;
				MyAppUser.my.mBank.copyExtra((Bank)msg.obj);
				MyAppUser.my.setApply(MyAppUser.mApply_type);
				MyAppUser.my.setLevel(0);
				MyAppUser.my.setState(ConfigUtil.USER_STATE_NO);
				MyAppUser.mApply_type = -1;
				Toast.makeText(getBaseContext(), "申请成功,", Toast.LENGTH_SHORT).show();
				MyAppUser.bMyRefresh = true;
				Intent intent = new Intent(getBaseContext(),MyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case SAVE_FAIL:
				mApplyFlag = false;
				Toast.makeText(getBaseContext(), "申请失败", Toast.LENGTH_SHORT).show();
				break;
			// A driver application is only submitted after the server confirms the captain's
			// mobile.
			case MOBILE_CHACK_OK:
				mMobileChackFlag = false;
				apply();
				break;
			case MOBILE_CHACK_FAIL:
				mMobileChackFlag = false;
				Toast.makeText(getBaseContext(), "没有该车队长!", Toast.LENGTH_SHORT).show();		
				// Makes the captain field focusable again so the number can be corrected.
				mCaptainMobile.setFocusable(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message codes passed from the worker threads to mHandler.
	 */
	protected static final int UPDATE_IMG = 0;
	protected static final int UPDATE_IMG_FAIL = 1;
	protected static final int SAVE_OK = 2;
	protected static final int SAVE_FAIL = 3;
	protected static final int MOBILE_CHACK_OK = 4;
	protected static final int MOBILE_CHACK_FAIL = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_change);
		Log.d("AZQ", "onCreate ");
		initMain();		
		setOnClicks();
		// Bank fields are filled only for non-driver applications, since initMain hides them for
		// drivers.
		if(MyAppUser.mApply_type != ConfigUtil.APPLY_DRIVE){
			showData();
		}
		// Must follow initMain, which looks up the views this fills.
		loadData();
	}
	private void setOnClicks() {
		back.setOnClickListener(this);
		mCard.setOnClickListener(this);		
		mCardBack.setOnClickListener(this);		
		mDrive.setOnClickListener(this);		
		mTravel.setOnClickListener(this);		
		mRoad.setOnClickListener(this);		
		mSafe.setOnClickListener(this);		
		mCar.setOnClickListener(this);
		mNextTextView.setOnClickListener(this);
	}
	/**
	 * Views are looked up first because the visibility changes below need them. A captain
	 * application hides the five vehicle slots, their labels and the third menu section. A driver
	 * application shows the captain-mobile field instead of the two bank fields and renames the
	 * first section.
	 */
	private void initMain() {
		mSDCardPath = ConfigUtil.PIC_DATA_PATH;
		mInfoChangeMenu1 = (TextView)findViewById(R.id.info_change_menu1);
		mInfoChangeMenu3 = (LinearLayout)findViewById(R.id.info_change_menu3);		
		back =  (ImageView)findViewById(R.id.back);
		mCard = (RemoteImageView2)findViewById(R.id.card_cardID);
		mCardBack = (RemoteImageView2)findViewById(R.id.card_cardBack);
		mDrive = (RemoteImageView2)findViewById(R.id.card_drive);		
		mTravel = (RemoteImageView2)findViewById(R.id.card_travel);		
		mRoad = (RemoteImageView2)findViewById(R.id.card_road);		
		mSafe = (RemoteImageView2)findViewById(R.id.card_safe);		
		mCar = (RemoteImageView2)findViewById(R.id.card_car);
		mNextTextView = (TextView)findViewById(R.id.next);
		
		mDriveTextView = (TextView)findViewById(R.id.drive_up_msg);
		mTravelTextView = (TextView)findViewById(R.id.travel_up_msg);
		mRoadTextView = (TextView)findViewById(R.id.road_up_msg);
		mSafeTextView = (TextView)findViewById(R.id.safe_up_msg);
		mCarTextView = (TextView)findViewById(R.id.car_up_msg);

		mCaptainMobile = (LabelEditView)findViewById(R.id.card_captain);
		
		mBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.loading);
		
		mBankName = (LabelEditView)findViewById(R.id.bank_bankName);
		mBankID = (LabelEditView)findViewById(R.id.bank_bankID);
		if(MyAppUser.mApply_type == ConfigUtil.APPLY_CAPTAIN){
			mDrive.setVisibility(View.GONE);
			mTravel.setVisibility(View.GONE);
			mRoad.setVisibility(View.GONE);
			mSafe.setVisibility(View.GONE);
			mCar.setVisibility(View.GONE);
			
			mDriveTextView.setVisibility(View.GONE);
			mTravelTextView.setVisibility(View.GONE);
			mRoadTextView.setVisibility(View.GONE);
			mSafeTextView.setVisibility(View.GONE);
			mCarTextView.setVisibility(View.GONE);
			
			mInfoChangeMenu3.setVisibility(View.GONE);
		}
		
		if(MyAppUser.mApply_type == ConfigUtil.APPLY_DRIVE){	
			mCaptainMobile.setVisibility(View.VISIBLE);
			mBankID.setVisibility(View.GONE);
			mBankName.setVisibility(View.GONE);
			mInfoChangeMenu1.setText("一、所属车队");
		}else{
			mCaptainMobile.setVisibility(View.GONE);
			mBankID.setVisibility(View.VISIBLE);
			mBankName.setVisibility(View.VISIBLE);	
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back :
			Toast.makeText(getApplicationContext(), "back", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// Checks run in order and stop at the first failure: required photos, then the bank fields
		// (non-driver only), then either the captain lookup or apply() directly.
		case R.id.next :			
			if(!applyPre()){
				return;
			}
			if(MyAppUser.mApply_type != ConfigUtil.APPLY_DRIVE){
				if(TextUtils.isEmpty(mBankName.getText())){
					Toast.makeText(getBaseContext(), "请输入银行名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mBankID.getText())){
					Toast.makeText(getBaseContext(), "请输入银行账号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(MyAppUser.mApply_type == ConfigUtil.APPLY_DRIVE){
				String mobile = mCaptainMobile.getText().toString();
				// The number's format is checked locally first, so a malformed number never
				// reaches the network lookup.
				if(PubFunc.isMobileNO(mobile)){
					chackCaptainMobile(mobile);
				}else{
					Toast.makeText(getBaseContext(),R.string.login_mobile_right_hint , Toast.LENGTH_SHORT).show();
				}
			}else{
				apply();
			}
						
			break;
		case R.id.card_cardID :			
			// Each slot records its type before the chooser opens, because the upload, the redraw
			// and the full-size view all read mUpload_type rather than the tapped view.
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CARD;
			selectPhoto();
			break;
		case R.id.card_cardBack :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CARDBACK;
			selectPhoto();
			break;
		case R.id.card_drive :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_DRIVE;
			selectPhoto();
			break;
		case R.id.card_travel :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_TRAVEL;
			selectPhoto();
			break;
		case R.id.card_road :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_ROAD;
			selectPhoto();
			break;
		case R.id.card_safe :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_SAFE;
			selectPhoto();
			break;
		case R.id.card_car :			
			MyAppUser.mUpload_type = ConfigUtil.TYPE_CAR;
			selectPhoto();
			break;		
		default:
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
				
		Gson gson = new Gson();
		String json = savedInstanceState.getString("MyObject");	
		UserItem user = gson.fromJson(json, UserItem.class);
		MyAppUser.my.copyExtra(user);
		Log.d("AZQ", "onRestoreInstanceState mMobile="+ MyAppUser.my.getMobile());
		MyAppUser.mIsLogin = savedInstanceState.getBoolean("isLogin");
		MyAppUser.mUpload_type = savedInstanceState.getInt("uploadType");
		MyAppUser.mApply_type = savedInstanceState.getInt("applyType");
		MyAppUser.mBankPos = savedInstanceState.getInt("bankPos");
		Log.d("AZQ", "onRestoreInstanceState mUpload_type="+ savedInstanceState.getString("uploadType"));
		mPhotoPath = savedInstanceState.getString("photoPath");
		
		loadData(MyAppUser.mUpload_type);	
	} 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
        String json = gson.toJson(MyAppUser.my);
		outState.putString("MyObject", json);
		outState.putBoolean("isLogin", MyAppUser.mIsLogin);
		Log.d("AZQ", "onSaveInstanceState mUpload_type="+ MyAppUser.mUpload_type);
		outState.putInt("uploadType", MyAppUser.mUpload_type);
		outState.putInt("applyType", MyAppUser.mApply_type);	
		outState.putInt("bankPos", MyAppUser.mBankPos);
		
		outState.putString("photoPath", mPhotoPath);
	}
	/**
	 * Runs the lookup off the main thread. The result comes back only as MOBILE_CHACK_OK or
	 * MOBILE_CHACK_FAIL through mHandler, which also clears the in-flight flag.
	 */
	private void chackCaptainMobile(final String mobile) {
		if(mMobileChackFlag){
			Toast.makeText(this, "正在检测车队长号码!请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		mMobileChackFlag = true;
		new Thread() {
			@Override
			public void run() {			

				if (WebGSLService.chackCaptainMobile(mobile)) {
					mHandler.sendEmptyMessage(MOBILE_CHACK_OK);
				} else {
					mHandler.sendEmptyMessage(MOBILE_CHACK_FAIL);
				}
				
			};
		}.start();
	}
	/**
	 * Front and back ID photos are required for every application, and a captain application needs
	 * nothing more. Every other type also needs all five vehicle photos. The first missing one
	 * shows its toast and returns false.
	 */
	public boolean applyPre() {
		UserItem my = MyAppUser.my;
		if(TextUtils.isEmpty(my.getCardIDUrl())){
			Toast.makeText(this, R.string.card_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(my.getCardBackUrl())){
			Toast.makeText(this, R.string.cardBack_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(MyAppUser.mApply_type == ConfigUtil.APPLY_CAPTAIN){
			return true;
		}
		if(TextUtils.isEmpty(my.mCar.getDriveUrl())){
			Toast.makeText(this, R.string.drive_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(my.mCar.getTravelUrl())){
			Toast.makeText(this, R.string.travel_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(my.mCar.getRoadUrl())){
			Toast.makeText(this, R.string.road_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(my.mCar.getSafeUrl())){
			Toast.makeText(this, R.string.safe_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(my.mCar.getCarUrl())){
			Toast.makeText(this, R.string.car_upload_infos , Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	/**
	 * Request code 1 tells onActivityResult this is a gallery pick.
	 */
	private void gotoTuKu() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	private void gotoCamra() {
		if(mSDCardPath != null){
			File fileDir = new File(mSDCardPath );
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			File file = new File(mSDCardPath, "tempDate.jpg");
			mPhotoPath = file.toString();
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= 24) {   
				uri = FileProvider.getUriForFile(this, "com.jallevel.tcl.fileprovider", file);
			}else{
				uri = Uri.fromFile(file);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			 //添加这一句表示对目标应用临时授权该Uri所代表的文件

			if (android.os.Build.VERSION.SDK_INT >= 24) {
			   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//set the image file name

			startActivityForResult(intent, 2);
		}else{
			Toast.makeText(this, R.string.no_sdCard, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK){//成功返回
			if(requestCode == 1){ //TUKU
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if(cursor != null && cursor.moveToFirst()){
					String path = cursor.getString(0);//获得用户选择的图片路径
					cursor.close();
					
					saveMinImg(path);
					UploadIMG(mMinPhotoPath);
					
				}else{
					if(uri== null || !uri.toString().startsWith("file://")){
						Toast.makeText(this, R.string.error_image_path, Toast.LENGTH_SHORT).show();
						return;
					}				
					saveMinImg(Uri.decode(uri.toString().substring(7)));
					UploadIMG(mMinPhotoPath);
				}
			}else if(requestCode == 2){
				// Camera results carry no data, so the path comes from mPhotoPath, which was set
				// in gotoCamra or restored from the bundle.
				Log.d("AZQ", "mPhotoPath=" + mPhotoPath);
				if(mPhotoPath!= null){
					saveMinImg(mPhotoPath);
					UploadIMG(mMinPhotoPath);
				}
			}

		}
		
	}
	/**
	 * Shows the loading placeholder in the current slot, then uploads on a worker thread. The
	 * request carries the user id, the slot type and the apply type as query parameters.
	 * mUpload_type is read when the thread runs, and -1 skips the upload. A skipped upload, a
	 * false result or any exception all post UPDATE_IMG_FAIL.
	 */
	private void UploadIMG(final String picturePath) 
	{	
		switch (MyAppUser.mUpload_type) {
		case ConfigUtil.TYPE_CARD:
			mCard.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_DRIVE:
			mDrive.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_TRAVEL:
			mTravel.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_CARDBACK:
			mCardBack.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_ROAD:
			mRoad.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_SAFE:
			mSafe.setImageBitmap(mBitmap);
			break;
		case ConfigUtil.TYPE_CAR:
			mCar.setImageBitmap(mBitmap);
			break;
	
		default:
			break;
		}
		new Thread() {
			@Override
			public void run() {
				boolean b = false;
				try {
					int uid = MyAppUser.my.getId();
					String action = "http://www.upload-host.example/index.php/Mobile/uploadFile";
					String fileSubmit = action + "?uid=" + uid;
					fileSubmit += "&type=" + MyAppUser.mUpload_type;
					fileSubmit += "&applySign=" + MyAppUser.mApply_type;//申请类型
					// 使用自定义方法上传文件，并获得反馈
					if(-1 != MyAppUser.mUpload_type)
						b = UploadFile.gsl_upload(picturePath, fileSubmit);
									
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (b)
					mHandler.sendEmptyMessage(UPDATE_IMG);
				else
					mHandler.sendEmptyMessage(UPDATE_IMG_FAIL);
				
			};
		}.start();
	}
	/**
	 * Redraws only the slot matching mUpload_type: its stored URL when non-empty, otherwise the
	 * default icon. An unknown type changes nothing.
	 */
	private void showChoosePicture() 
	{
		UserItem my = MyAppUser.my;
		CarItem car = MyAppUser.my.mCar;
		switch (MyAppUser.mUpload_type) {
		case ConfigUtil.TYPE_CARD:
			if(!TextUtils.isEmpty(my.getCardIDUrl())){
				mCard.setImageUrl(my.getCardIDUrl());
			}else{
				mCard.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_DRIVE:
			if(!TextUtils.isEmpty(car.getDriveUrl())){
				mDrive.setImageUrl(car.getDriveUrl());
			}else{
				mDrive.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_TRAVEL:
			if(!TextUtils.isEmpty(car.getTravelUrl())){
				mTravel.setImageUrl(car.getTravelUrl());
			}else{
				mTravel.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_CARDBACK:
			if(!TextUtils.isEmpty(my.getCardBackUrl())){
				mCardBack.setImageUrl(my.getCardBackUrl());
			}else{
				mCardBack.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_ROAD:
			if(!TextUtils.isEmpty(car.getRoadUrl())){
				mRoad.setImageUrl(car.getRoadUrl());
			}else{
				mRoad.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_SAFE:
			if(!TextUtils.isEmpty(car.getSafeUrl())){
				mSafe.setImageUrl(car.getSafeUrl());
			}else{
				mSafe.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
		case ConfigUtil.TYPE_CAR:
			if(!TextUtils.isEmpty(car.getCarUrl())){
				mCar.setImageUrl(car.getCarUrl());
			}else{
				mCar.setDefaultImage(R.drawable.icon_010, false);
			}
			break;
	
		default:
			break;
		}		
	}
	private void showData(){		
		mBankID.setText(MyAppUser.my.mBank.getBankID());
		mBankName.setText(MyAppUser.my.mBank.getBankName());
	}
	/**
	 * Fills the captain mobile and all seven slots, using each stored URL or, when that is empty,
	 * the default icon.
	 */
	private void loadData() {
		UserItem my = MyAppUser.my;
		CarItem car = MyAppUser.my.mCar;
		
		mCaptainMobile.setText(my.getParentMobile());
		
		if(!TextUtils.isEmpty(my.getCardIDUrl())){
			mCard.setImageUrl(my.getCardIDUrl());
		}else{
			mCard.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(my.getCardBackUrl())){
			mCardBack.setImageUrl(my.getCardBackUrl());
		}else{
			mCardBack.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(car.getDriveUrl())){
			mDrive.setImageUrl(car.getDriveUrl());
		}else{
			mDrive.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(car.getTravelUrl())){
			mTravel.setImageUrl(car.getTravelUrl());
		}else{
			mTravel.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(car.getRoadUrl())){
			mRoad.setImageUrl(car.getRoadUrl());
		}else{
			mRoad.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(car.getSafeUrl())){
			mSafe.setImageUrl(car.getSafeUrl());
		}else{
			mSafe.setDefaultImage(R.drawable.icon_010, false);
		}
		if(!TextUtils.isEmpty(car.getCarUrl())){
			mCar.setImageUrl(car.getCarUrl());
		}else{
			mCar.setDefaultImage(R.drawable.icon_010, false);
		}		
	}
	/**
	 * Same as loadData() but skips the slot whose type equals the argument. The unbraced ifs from
	 * the drive slot on each govern the whole if/else below them, so for a matching type neither
	 * the URL nor the default icon is set.
	 */
	private void loadData(int type) {
		UserItem my = MyAppUser.my;
		CarItem car = MyAppUser.my.mCar;
		
		mCaptainMobile.setText(my.getParentMobile());
		
		if(type != ConfigUtil.TYPE_CARD){
			if(!TextUtils.isEmpty(my.getCardIDUrl())){
				mCard.setImageUrl(my.getCardIDUrl());
			}else{
				mCard.setDefaultImage(R.drawable.icon_010, false);
			}
		}
		
		if(type != ConfigUtil.TYPE_CARDBACK){
			if(!TextUtils.isEmpty(my.getCardBackUrl())){
				mCardBack.setImageUrl(my.getCardBackUrl());
			}else{
				mCardBack.setDefaultImage(R.drawable.icon_010, false);
			}
		}
		if(type != ConfigUtil.TYPE_DRIVE)
		if(!TextUtils.isEmpty(car.getDriveUrl())){
			mDrive.setImageUrl(car.getDriveUrl());
		}else{
			mDrive.setDefaultImage(R.drawable.icon_010, false);
		}
		
		if(type != ConfigUtil.TYPE_TRAVEL)
		if(!TextUtils.isEmpty(car.getTravelUrl())){
			mTravel.setImageUrl(car.getTravelUrl());
		}else{
			mTravel.setDefaultImage(R.drawable.icon_010, false);
		}
		
		if(type != ConfigUtil.TYPE_ROAD)
		if(!TextUtils.isEmpty(car.getRoadUrl())){
			mRoad.setImageUrl(car.getRoadUrl());
		}else{
			mRoad.setDefaultImage(R.drawable.icon_010, false);
		}
		
		if(type != ConfigUtil.TYPE_SAFE)
		if(!TextUtils.isEmpty(car.getSafeUrl())){
			mSafe.setImageUrl(car.getSafeUrl());
		}else{
			mSafe.setDefaultImage(R.drawable.icon_010, false);
		}
		
		if(type != ConfigUtil.TYPE_CAR)
		if(!TextUtils.isEmpty(car.getCarUrl())){
			mCar.setImageUrl(car.getCarUrl());
		}else{
			mCar.setDefaultImage(R.drawable.icon_010, false);
		}
		
	}
	/**
	 * Sends the captain mobile and the bank account and name from a worker thread. A non-null Bank
	 * counts as success and is passed to SAVE_OK in msg.obj; null posts SAVE_FAIL.
	 */
	private void apply() {
		if(mApplyFlag){
			Toast.makeText(this, "正在申请中!请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		mApplyFlag = true;
		new Thread() {
			@Override
			public void run() {
				//申请
				String bankID = mBankID.getText();
				String bankName = mBankName.getText();
				Bank bank = WebGSLService.applyUser(mCaptainMobile.getText(),bankID,bankName);
				if (bank != null) {
					Message msg = new Message();
					msg.what = SAVE_OK;										
					msg.obj = bank;
					//ok					
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(SAVE_FAIL);
				}
				
			};
		}.start();
	}	
	
	/**
	 * Chooses the URL for the current slot, or "" for any other type. replace removes every "m_"
	 * in it, so "img/m_a.jpg" becomes "img/a.jpg". The upload type is then set to -1, so a later
	 * UploadIMG skips its upload until a slot is tapped again. An empty URL leaves the dialog
	 * image unset, and tapping the dialog closes it.
	 */
	public void showImage(){
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_photo_entry, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		RemoteImageView2 remoteImageView = (RemoteImageView2)viewDialog.findViewById(R.id.large_image);
		
		int type = MyAppUser.mUpload_type;
		String url = type == ConfigUtil.TYPE_CARD ? MyAppUser.my.getCardIDUrl()
					:type == ConfigUtil.TYPE_CARDBACK ? MyAppUser.my.getCardBackUrl()
					:type == ConfigUtil.TYPE_DRIVE ? MyAppUser.my.mCar.getDriveUrl()
					:type == ConfigUtil.TYPE_TRAVEL ? MyAppUser.my.mCar.getTravelUrl()
					:type == ConfigUtil.TYPE_ROAD ? MyAppUser.my.mCar.getRoadUrl()
					:type == ConfigUtil.TYPE_SAFE ? MyAppUser.my.mCar.getSafeUrl()
					:type == ConfigUtil.TYPE_CAR ? MyAppUser.my.mCar.getCarUrl(): "";
		url = url.replace("m_", "");
		MyAppUser.mUpload_type = -1;
		if(!TextUtils.isEmpty(url))
		remoteImageView.setImageUrl(url);
		dialog.setView(viewDialog);
		dialog.show();
		viewDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The which value maps to the strs entries; any other value only dismisses the dialog.
	 */
	private void selectPhoto() {
		new AlertDialog.Builder(this)
		.setItems(strs, new DialogInterface.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(0 == which){
					gotoTuKu();
				}else if(1 == which){
					gotoCamra();
				}else if(2 == which){
					showImage();
				}else{
					dialog.dismiss();
				}
			}
		})
		.create()
		.show();
	}
	/**
	 * The first decode only reads the size (inJustDecodeBounds), which sets the sample size. The
	 * second decode builds a bitmap about that many times smaller on each side.
	 */
	public Bitmap getPressedBitmap(String filename, int targetWidth, int targetHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = getBitmapSampleSize(options,targetWidth,targetHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
	
	/**
	 * Takes the larger of the rounded width and height ratios. For 4000x3000 with a 2000x2000
	 * target, round(2.0)=2 and round(1.5)=2, so 2. For 500x400 both ratios round to 0, and
	 * BitmapFactory treats values below 1 as 1, so the image decodes at full size.
	 */
	public int getBitmapSampleSize(BitmapFactory.Options options,int targetWidth,int targetHeight) {
		int sampleSize = 1;// 默认压缩倍数为1.
		int orignalWidth = options.outWidth;
		int orignalHeight = options.outHeight;

		// 计算压缩倍数.
		sampleSize = Math.max(Math.round(orignalWidth * 1.f / targetWidth), Math.round(orignalHeight * 1.f / targetHeight));
		return sampleSize;
	}
	/**
	 * Writes the decoded bitmap as JPEG at quality 50 to tempDateMin.jpg, replacing the previous
	 * copy. A failed decode is thrown as IOException inside the try, so it takes the same fallback
	 * as a write error: mMinPhotoPath becomes the original path, and the original file is
	 * uploaded.
	 */
	private void saveMinImg(String path) {
		Bitmap bitmap = getPressedBitmap(path , 2000, 2000);
		File fileMin = new File(mSDCardPath, "tempDateMin.jpg");
		mMinPhotoPath = fileMin.toString();
		try (FileOutputStream fileOut = new FileOutputStream(fileMin)) {
			if (bitmap == null)
				throw new IOException("cannot decode " + path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOut);
			fileOut.flush();
		} catch (IOException e) {
			mMinPhotoPath = path;
			e.printStackTrace();
		}
	}
	
}
