/*
 * Binds a list of DriveItem entries to item_list_allot rows showing name, mobile and car ID. The
 * backing list and row count come from the base adapter. Each inflated row keeps a ViewHolder in
 * its tag, so the view lookups by id run only once per row and recycled rows skip them.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.DriveItem;

public class AllotDriveListAdapter extends ArrayListAdapter<DriveItem> {
	Context mActivity;
	protected LayoutInflater mInflater;


	public AllotDriveListAdapter(Context context) {
		super(context);
		mActivity = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_allot, null);
			viewHolder.uName = (TextView) convertView
					.findViewById(R.id.allot_drive_username);
			viewHolder.mobile = (TextView) convertView
					.findViewById(R.id.allot_drive_mobile);
			viewHolder.carID = (TextView) convertView
					.findViewById(R.id.allot_drive_carID);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DriveItem drive = this.getList().get(position);
		viewHolder.uName.setText(drive.getName());
		viewHolder.mobile.setText(drive.getMobile());
		// An empty or null car ID is written as an explicit empty string, so a recycled row never
		// keeps the previous entry's car ID.
		if(!TextUtils.isEmpty(drive.getCarID())) {
			viewHolder.carID.setText(drive.getCarID());
		} else {
			viewHolder.carID.setText("");
		}

		return convertView;
	}

	static public class ViewHolder {
		public TextView uName = null;
		public TextView mobile = null;
		public TextView carID = null;
	}
}
