/*
 * Lists drivers in MyDriveActivity. A driver whose state is below 3 gets pass and reject buttons,
 * and one at state 3 gets a state control instead. Pass calls chackDrive at once and reject asks
 * for confirmation first. The state control asks before calling delDrive and refuses when the row
 * is the signed-in user. Every action calls back into the activity, which must be a
 * MyDriveActivity for the casts in the listeners to succeed.
 */
package com.jallevel.tcl.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.MyDriveActivity;
import com.jallevel.tcl.util.DriveItem;
import com.jallevel.tcl.util.MyAppUser;

public class MyDriveListAdapter extends ArrayListAdapter<DriveItem> {
	Context mActivity;
	protected LayoutInflater mInflater;

	final int REF = 0;
	final int PASS = 1;

	public MyDriveListAdapter(Context context) {
		super(context);
		// Kept as a plain Context and cast to MyDriveActivity only when a button is pressed, so a
		// wrong context fails at click time, not here.
		mActivity = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_drive, null);

			viewHolder.uName = (TextView) convertView
					.findViewById(R.id.gsl_drive_username);
			viewHolder.mobile = (TextView) convertView
					.findViewById(R.id.gsl_drive_mobile);
			viewHolder.carID = (TextView) convertView
					.findViewById(R.id.gsl_drive_carID);
			viewHolder.state = (TextView) convertView
					.findViewById(R.id.gsl_drive_state);
			viewHolder.pass = (TextView) convertView
					.findViewById(R.id.gsl_drive_pass);
			viewHolder.ref = (TextView) convertView
					.findViewById(R.id.gsl_drive_ref);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DriveItem drive = this.getList().get(position);

		viewHolder.uName.setText(drive.getName());
		viewHolder.mobile.setText(drive.getMobile());
		viewHolder.carID.setText(drive.getCarID());

		// Example: state 1 shows pass and reject and hides the state control, while state 3 shows
		// only the state control. States above 3 change no visibility here.
		if (3 > drive.getState()) {
			viewHolder.pass.setVisibility(View.VISIBLE);
			viewHolder.ref.setVisibility(View.VISIBLE);
			viewHolder.state.setVisibility(View.GONE);
		} else if (3 == drive.getState()) {
			viewHolder.state.setVisibility(View.VISIBLE);
			viewHolder.pass.setVisibility(View.GONE);
			viewHolder.ref.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind, so the captured drive and position belong to the
		// row as it is now.
		viewHolder.pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pass sends PASS to chackDrive and reject sends REF. Pass looks the item up by
				// position at click time, while reject and delete use the driver captured at bind.
				Toast.makeText(mActivity, "通过", Toast.LENGTH_SHORT).show();
				DriveItem item = getList().get(position);
				((MyDriveActivity) mActivity)
						.chackDrive(item.getId(),item.getMobile(), PASS);
			}
		});

		viewHolder.ref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String title = "温馨提示";
				String message = "确定要拒绝司机" + drive.getName() + "的申请吗?";
				// The dialog has only a confirm button; dismissing it sends nothing, and the
				// request goes out only after confirmation.
				new AlertDialog.Builder(mActivity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(true)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(mActivity, "拒绝",
												Toast.LENGTH_SHORT).show();
										((MyDriveActivity) mActivity)
												.chackDrive(drive.getId(),drive.getMobile(),
														REF);
									}
								})
						.show();
			}
		});

		viewHolder.state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting the signed-in user's own entry is refused with a hint before any dialog
				// opens.
				if (drive.getId() == MyAppUser.my.getId()) {
					Toast.makeText(
							mActivity,
							"您不能把自己删除了，如果自己没车了，请修改资料中申请自己不开车的车队长！",
							Toast.LENGTH_SHORT).show();
				} else {
					final String title = "温馨提示";
					String message = "确定要删除司机" + drive.getName() + "吗?";
					new AlertDialog.Builder(mActivity)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(title)
							.setMessage(message)
							.setCancelable(true)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((MyDriveActivity) mActivity)
											.delDrive(drive.getId());
									Toast.makeText(mActivity, "删除",
											Toast.LENGTH_SHORT).show();
								}
							})
							.show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's six views; it is created once per inflated row and stored in the row's tag.
	 */
	static public class ViewHolder {
		public TextView uName = null;
		public TextView mobile = null;
		public TextView carID = null;
		public TextView state = null;
		public TextView pass = null;
		public TextView ref = null;
	}
}
