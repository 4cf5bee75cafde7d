/*
 * Lets the user pick a fee name from a spinner, enter an amount and submit it for the order id
 * passed in the launching intent. The user can also attach a photo from the gallery or the camera;
 * it is shrunk and uploaded in the background. Worker threads never touch views: they post result
 * codes to mHandler, which updates the screen on the main thread. Upload settings are kept in
 * static MyAppUser fields: the photo click sets the upload type, and a failed upload sets it to
 * -1. onSaveInstanceState and onRestoreInstanceState carry those statics and the camera path
 * across activity recreation.
 */
package com.jallevel.tcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.jallevel.tcl.R;
import com.jallevel.tcl.service.WebGSLService;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.UploadFile;
import com.jallevel.tcl.util.UserItem;
import com.jallevel.tcl.view.LabelEditView;
import com.jallevel.tcl.view.RemoteImageView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddFeesActivity extends Activity implements View.OnClickListener {

	ImageView back;
	TextView mAdd;

	Spinner mName;
	LabelEditView mMoney;

	ArrayAdapter<String> mAdapter;

	/**
	 * Message codes handled by mHandler; the add-fee codes (0, 1) and the image codes (3, 4) must
	 * stay distinct.
	 */
	private final int ADDFEES_OK = 0;
	private final int ADDFEES_FAIL = 1;

	private final int UPDATE_IMG = 3;
	private final int UPDATE_IMG_FAIL = 4;

	/**
	 * Order id from the "oid" extra, sent with the new fee in addFees.
	 */
	private String mOid;

	RemoteImageView2 mImg;

	/**
	 * Placeholder image shown in mImg while an upload is running.
	 */
	private Bitmap mBitmap;
	private String mSDCardPath;
	/**
	 * File the camera writes to; mMinPhotoPath is the shrunk copy, and mPassPath is the file that
	 * was uploaded and is shown after upload.
	 */
	private String mPhotoPath;
	private String mMinPhotoPath;
	private String mPassPath;

	/**
	 * Set before the add thread starts and cleared only by mHandler on success or failure, so a
	 * second tap while a request is in flight only shows a toast.
	 */
	boolean mAddFlag = false;

	/**
	 * Selects the fee list: 3 uses mList2, and any other value, including the default 0 when the
	 * extra is missing, uses mList.
	 */
	private int mOtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fees);

		Intent intent = getIntent();
		mOid = intent.getStringExtra("oid");

		mOtype = intent.getIntExtra("otype", 0);
		MyAppUser.mPassPath = "";

		initView();
	}

	private void initView() {
		mSDCardPath = ConfigUtil.PIC_DATA_PATH;
		mBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(),
				R.drawable.loading);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		mAdd = (TextView) findViewById(R.id.addfees_add);
		mAdd.setOnClickListener(this);

		mMoney = (LabelEditView) findViewById(R.id.addfees_money);

		mName = (Spinner) findViewById(R.id.addfees_name_sp);

		if (mOtype == 3) {
			mAdapter = new ArrayAdapter<String>(AddFeesActivity.this,
					android.R.layout.simple_spinner_item, mList2);
		} else {
			mAdapter = new ArrayAdapter<String>(AddFeesActivity.this,
					android.R.layout.simple_spinner_item, mList);
		}
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mName.setAdapter(mAdapter);

		mImg = (RemoteImageView2) findViewById(R.id.addfees_img);
		mImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.addfees_add:
			if(mAddFlag){
				Toast.makeText(getBaseContext(), "已经在添加，请稍后!", Toast.LENGTH_SHORT).show();
				return;
			}
			addFees();
			break;

		case R.id.addfees_img:
			// The upload type must be set before the photo flow, because UploadIMG reads it and
			// skips the upload when it is -1.
			MyAppUser.mUpload_type = ConfigUtil.TYPE_FEES;// 异常费
			selectPhoto();
			break;
		}
	}
	
	/**
	 * Request code 1 routes the picked image to the gallery branch of onActivityResult.
	 */
	private void gotoTuKu(){
    	Intent in = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(in, 1);
    }
	
	private void gotoCamra(){
		if (mSDCardPath != null) {
			File picDir = new File(mSDCardPath);
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			File tmpFile = new File(mSDCardPath, "tempDate.jpg");
			mPhotoPath = tmpFile.toString();
			Uri imageUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, "com.jallevel.tcl.fileprovider", tmpFile)
					: Uri.fromFile(tmpFile);
			Intent intentCa = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentCa.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intentCa, 2);
		} else {
			Toast.makeText(AddFeesActivity.this,
					R.string.no_sdCard, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled pick or capture changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {// tu ku
				Uri selectedImage = data.getData();
				// Resolves the gallery Uri to a file path through the media DATA column.
				Cursor cursor = getContentResolver().query(selectedImage,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(0);
					cursor.close();
					saveMinImg(path);
					mPassPath = mMinPhotoPath;
					UploadIMG(mPassPath);
				} else {
					if (selectedImage != null && selectedImage.toString().startsWith("file://")) {
						String path = selectedImage.toString().substring(7);
						path = Uri.decode(path);
						saveMinImg(path);
						mPassPath = mMinPhotoPath;
						UploadIMG(mPassPath);
					} else {
						Toast.makeText(AddFeesActivity.this,
								R.string.error_image_path, Toast.LENGTH_SHORT).show();
						return;
					}
				}

			} else if (requestCode == 2) {// xiang ji
				Log.d("AZQ", "mPhotoPath=" + mPhotoPath);
				// mPhotoPath may have been restored from saved state if the activity was recreated
				// while the camera was open.
				if (null != mPhotoPath) {
					saveMinImg(mPhotoPath);
					mPassPath = mMinPhotoPath;
					UploadIMG(mPassPath);
				}
			}
		}
	}
	
	private void UploadIMG(final String passPath) {
		// Shows the placeholder and clears the shared path before the worker thread starts.
		mImg.setImageBitmap(mBitmap);
		MyAppUser.mPassPath = "";

		new Thread() {
			public void run() {
				boolean res = false;
				try {
					int uuid = MyAppUser.my.getId();// 获取uuid;
					StringBuilder sb = new StringBuilder(
							"http://www.service.example/index.php/Mobile/uploadFile");
					sb.append("?uid=" + uuid);
					sb.append("&type=" + MyAppUser.mUpload_type);
					sb.append("&applySign=" + MyAppUser.mApply_type);
					Log.d("GSL", "sb=" + sb.toString());

					// When an earlier failure set the type to -1, no upload is attempted; res
					// stays false and the failure message is sent.
					if (-1 != MyAppUser.mUpload_type) {
						res = UploadFile.gsl_upload(passPath, sb.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (res) {
					mHandler.sendEmptyMessage(UPDATE_IMG);
				} else {
					mHandler.sendEmptyMessage(UPDATE_IMG_FAIL);
				}
			};
		}.start();
	}

	/**
	 * Item order matches the dialog index in selectPhoto: 0 opens the gallery, 1 opens the camera.
	 */
	String[] mStrs = new String[] { "相册", "拍照"};

	private void selectPhoto() {
		new AlertDialog.Builder(this).setItems(mStrs,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// tu ku
							gotoTuKu();
						} else if (1 == which) {// xiang ji
							gotoCamra();
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Gson gson = new Gson();
		// Restores the shared MyAppUser statics; each key must match the one written in
		// onSaveInstanceState.
		MyAppUser.my.copyExtra(gson.fromJson(
				savedInstanceState.getString("MyObject"), UserItem.class));
		Log.d("AZQ", "onRestoreInstanceState mMobile=" + MyAppUser.my.getMobile());

		MyAppUser.mIsLogin = savedInstanceState.getBoolean("isLogin");
		MyAppUser.mUpload_type = savedInstanceState.getInt("uploadType");
		Log.d("AZQ", "onRestoreInstanceState mUpload_type="
				+ savedInstanceState.getString("uploadType"));
		MyAppUser.mApply_type = savedInstanceState.getInt("applyType");
		MyAppUser.mBankPos = savedInstanceState.getInt("bankPos");

		mPhotoPath = savedInstanceState.getString("photoPath");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Gson gson = new Gson();
		outState.putString("MyObject", gson.toJson(MyAppUser.my));

		outState.putBoolean("isLogin", MyAppUser.mIsLogin);
		Log.d("AZQ", "onSaveInstanceState mUpload_type=" + MyAppUser.mUpload_type);
		outState.putInt("uploadType", MyAppUser.mUpload_type);

		outState.putInt("applyType", MyAppUser.mApply_type);
		outState.putInt("bankPos", MyAppUser.mBankPos);

		outState.putString("photoPath", mPhotoPath);
	}

	/**
	 * The selected entry text itself is sent as the fee name by addFees.
	 */
	String[] mList = new String[]{"关场费", "停车费", "高速费",
													   "过磅费", "熏蒸费", "存柜费",  "适载费"																				   
													   ,"多地装", "返空费", "压夜费"
													   ,"压时费", "超重费", "修柜费"
													   ,"洗柜费", "异地提柜费","预提补料费"
													   ,"植检费", "卫检费", "其他"};
	
	String[] mList2 = new String[]{"交仓费", "卸货费", "机场附加费",
			 							  "香港无缝清关费", "舱单费", "大陆停车费",
			 							  "其他"};

	/**
	 * Rejects an empty amount or an empty name before setting mAddFlag, so a rejected tap never
	 * leaves the guard set.
	 */
	private void addFees() {
		final String money = mMoney.getText();
		final String name = (String) mName.getSelectedItem();

		if (TextUtils.isEmpty(money)) {
			Toast.makeText(getBaseContext(), "请输入金额", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getBaseContext(), "请选择异常费", Toast.LENGTH_SHORT).show();
			return;
		}

		mAddFlag = true;
		new Thread() {
			public void run() {
				if (WebGSLService.addFees(name, money, mOid)) {
					mHandler.sendEmptyMessage(ADDFEES_OK);
				} else {
					mHandler.sendEmptyMessage(ADDFEES_FAIL);
				}
			}

		}.start();
	}

	private void showChoosePicture() {
		// After upload, shows the shrunk file; with no path, shows the default icon.
		if (!TextUtils.isEmpty(mPassPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(mPassPath);
			mImg.setImageBitmap(bitmap);
		} else {
			mImg.setDefaultImage(R.drawable.icon_010, false);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADDFEES_OK:
				mAddFlag = false;
				Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
				// Sets the static flag read by FeesInfoActivity before this screen closes.
				FeesInfoActivity.refreshFeesFlag = true;
				finish();
				break;

			case ADDFEES_FAIL:
				mAddFlag = false;
				Toast.makeText(getBaseContext(), "添加失败，请检查是否重复添加", Toast.LENGTH_SHORT).show();
				break;

			case UPDATE_IMG:
				showChoosePicture();
				break;

			case UPDATE_IMG_FAIL:
				Toast.makeText(getApplicationContext(), "上传图片失败,请重新上传", Toast.LENGTH_SHORT).show();
				showChoosePicture();
				// Later uploads are skipped until the user taps the image again, which resets the
				// type.
				MyAppUser.mUpload_type = -1;
				break;
			}
		}
	};
	
	/**
	 * Two-pass decode: the first pass reads only the dimensions, which are used to choose
	 * inSampleSize; the second pass decodes the scaled bitmap.
	 */
	public Bitmap getPressedBitmap(String path, int width, int height) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = getBitmapSampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Uses the larger rounded ratio so both sides fit. For example, 4000x3000 with a 1000x1000
	 * target gives max(4, 3) = 4. A smaller image such as 400 px rounds to 0, which the decoder
	 * treats as no scaling.
	 */
	public int getBitmapSampleSize(BitmapFactory.Options options, int width,
			int height) {

		int bitWidth = options.outWidth;
		int bitHeight = options.outHeight;

		int scale = 1;
		int scaleX = Math.round(1f * bitWidth / width);
		int scaleY = Math.round(1f * bitHeight / height);
		scale = Math.max(scaleX, scaleY);

		return scale;
	}
	
	/**
	 * Shrinks the image to about 1000 px and re-encodes it as JPEG at quality 50 into a fixed file
	 * that each call overwrites. When the image can't be decoded or written, the original path is
	 * used, so the upload sends the unscaled file.
	 */
	private void saveMinImg(String path){
		Bitmap bitmap = getPressedBitmap(path, 1000, 1000);
		File newFile = new File(mSDCardPath, "tempDateMin.jpg");
		mMinPhotoPath = newFile.toString();
		// A null bitmap is turned into an IOException so that the catch handles it the same way as
		// a write failure.
		try (FileOutputStream pos = new FileOutputStream(newFile)) {
			if (bitmap == null)
				throw new IOException("cannot decode " + path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, pos);
			pos.flush();
		} catch (IOException e) {
			mMinPhotoPath = path;
			e.printStackTrace();
		}
	}
}
