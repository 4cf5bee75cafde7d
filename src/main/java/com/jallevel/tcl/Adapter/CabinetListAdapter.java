/*
 * Shows one row per cabinet of the current order inside OrderInfoActivity, fills its labelled text
 * fields, and lets the user enter a cabinet number and a seal while they are still blank. The
 * order is read from the activity once, in the constructor, and setData uses it to decide for each
 * row whether entry fields or read-only text are shown. setView builds a holder and wires its two
 * save buttons; getView then attaches the current CabinetItem to that holder before setData fills
 * it, so a button press refers to the item the row now shows.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.OrderInfoActivity;
import com.jallevel.tcl.util.CabinetItem;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;
import com.jallevel.tcl.util.PubFunc;
import com.jallevel.tcl.view.LabelEditView;

/**
 * 柜子列表适配器
 */
public class CabinetListAdapter extends ArrayListAdapter<CabinetItem> {
	OrderInfoActivity mActivity;
	protected LayoutInflater mInflater;
	OrderItem mOrder;
	final int REF = 0;
	final int PASS = 1;

	public CabinetListAdapter(Context context) {
		super(context);
		// The context must be an OrderInfoActivity, or this cast fails. mOrder is read only here,
		// so if the activity's field is later replaced, this adapter keeps the earlier order.
		mActivity = (OrderInfoActivity) context;
		mOrder = mActivity.mOrder;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private ViewHolder setView(View convertView) {

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.mShip = (TextView) convertView
				.findViewById(R.id.list_cabinet_ship);
		viewHolder.mWeight = (TextView) convertView
				.findViewById(R.id.list_cabinet_weight);
		viewHolder.mCabinet = (TextView) convertView
				.findViewById(R.id.list_cabinet_cabinet);
		viewHolder.mCabinetAdd = (TextView) convertView
				.findViewById(R.id.list_cabinet_cabinetAdd);
		viewHolder.mSO = (TextView) convertView
				.findViewById(R.id.list_cabinet_so);
		viewHolder.mCarrayAddress = (TextView) convertView
				.findViewById(R.id.list_cabinet_carray_address);
		viewHolder.mReAddress = (TextView) convertView
				.findViewById(R.id.list_cabinet_re_address);
		viewHolder.mLoadAddress = (TextView) convertView
				.findViewById(R.id.list_cabinet_load_address);
		viewHolder.mLoadTime = (TextView) convertView
				.findViewById(R.id.list_cabinet_load_time);

		viewHolder.mUMobile = (TextView) convertView
				.findViewById(R.id.list_cabinet_umobile);
		viewHolder.mUName = (TextView) convertView
				.findViewById(R.id.list_cabinet_uname);
		viewHolder.mCabinetID = (LabelEditView) convertView
				.findViewById(R.id.list_cabinet_cabinetID);
		viewHolder.mCabinetIDText = (TextView) convertView
				.findViewById(R.id.list_cabinet_cabinetID_text);
		viewHolder.mCabinetIDSave = (TextView) convertView
				.findViewById(R.id.list_cabinet_cabinetIDSave);
		// The listeners capture the holder, not a position, and read mItem only when clicked,
		// which is why one pair of listeners per inflated row is enough even when rows are
		// recycled.
		viewHolder.mCabinetIDSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cID = viewHolder.mCabinetID.getText().toString();
				if(TextUtils.isEmpty(cID)) {
					Toast.makeText(mActivity, "柜号不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					// The number is upper-cased before the format check, so a lower-case entry
					// that otherwise matches isCabiNetNO passes and is saved upper-case.
					String uCID = cID.toUpperCase();
					if(PubFunc.isCabiNetNO(uCID)) {
						// The save targets the id of the cabinet this row shows, and cabinetNum
						// is set to 1 before the call.
						mActivity.cabinetNum = 1;
						mActivity
						.saveCabinetID(uCID, viewHolder.mItem.getId());
					} else {
						Toast.makeText(mActivity, "柜号格式不对!", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});
		viewHolder.mSeal = (LabelEditView) convertView
				.findViewById(R.id.list_cabinet_seal);
		viewHolder.mSealText = (TextView) convertView
				.findViewById(R.id.list_cabinet_seal_text);
		viewHolder.mSealSave = (TextView) convertView
				.findViewById(R.id.list_cabinet_sealSave);
		viewHolder.mSealSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String seal = viewHolder.mSeal.getText().toString();
				if(TextUtils.isEmpty(seal)) {
					Toast.makeText(mActivity, "封条号不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					// Spaces are stripped from the seal before saving, and unlike the cabinet
					// number, no format check is applied.
					String st = seal.replace(" ", "");
					mActivity.cabinetNum = 1;
					mActivity.saveSeal(st, viewHolder.mItem.getId());
				}
			}
		});

		return viewHolder;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_cabinet, null);
				viewHolder = setView(convertView);
				convertView.setTag(viewHolder);
			

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CabinetItem cabinet = this.getList().get(position);
		// mItem must be set on every bind, recycled rows included, because the save buttons read
		// it at click time.
		viewHolder.mItem = cabinet;
		viewHolder.mCabinet.setText("柜"+position);
		setData(viewHolder, cabinet);

		return convertView;
	}

	private void setData(ViewHolder viewHolder, final CabinetItem cabinet) {
		Resources rs = mActivity.getResources();
		viewHolder.mCabinetID.setText(cabinet.getCabinetID());
		viewHolder.mSeal.setText(cabinet.getSeal());
		viewHolder.mCabinetIDText.setText(rs.getString(R.string.cabinetID)
				+ cabinet.getCabinetID());
		viewHolder.mSealText.setText(rs.getString(R.string.seal)
				+ cabinet.getSeal());
		// Entry fields appear only when the order type is not 1, the order was accepted by the
		// signed-in user, and it is in the work state; otherwise both values are read-only text.
		// In the editable case each value switches separately: a blank value shows its edit field
		// and save button, and a filled one shows its text. Example: a work-state order accepted
		// by this user with a cabinet ID set and the seal empty shows the cabinet ID as text and
		// the seal as editable.
		if(1!=mOrder.getType()&&mOrder.getAcceptUid()==MyAppUser.my.getId()&& mOrder.getState() == ConfigUtil.ORDER_STATE_WORK) {
			if(TextUtils.isEmpty(cabinet.getCabinetID())) {
				viewHolder.mCabinetIDText.setVisibility(View.GONE);
				viewHolder.mCabinetIDSave.setVisibility(View.VISIBLE);
				viewHolder.mCabinetID.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mCabinetIDSave.setVisibility(View.GONE);
				viewHolder.mCabinetID.setVisibility(View.GONE);
				viewHolder.mCabinetIDText.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(cabinet.getSeal())) {				
				viewHolder.mSealSave.setVisibility(View.VISIBLE);
				viewHolder.mSeal.setVisibility(View.VISIBLE);
				viewHolder.mSealText.setVisibility(View.GONE);
			} else {
				viewHolder.mSealSave.setVisibility(View.GONE);
				viewHolder.mSeal.setVisibility(View.GONE);
				viewHolder.mSealText.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.mCabinetIDText.setVisibility(View.VISIBLE);
			viewHolder.mSealText.setVisibility(View.VISIBLE);
			viewHolder.mCabinetIDSave.setVisibility(View.GONE);
			viewHolder.mSealSave.setVisibility(View.GONE);
			viewHolder.mCabinetID.setVisibility(View.GONE);
			viewHolder.mSeal.setVisibility(View.GONE);
		}

		// Labels come from string resources and values are appended as is, so a null value appears
		// as the text null.
		viewHolder.mSO.setText(rs.getString(R.string.so) + cabinet.getSO());
		viewHolder.mShip.setText(rs.getString(R.string.ship)
				+ cabinet.getShip());
		viewHolder.mUMobile.setText(rs.getString(R.string.umobile)
				+ cabinet.getUMobile());
		viewHolder.mUName.setText(rs.getString(R.string.uname)
				+ cabinet.getUName());

		viewHolder.mWeight.setText(rs.getString(R.string.weight)
				+ cabinet.getWeight());
		viewHolder.mCabinet.setText(rs.getString(R.string.cabinet)
				+ cabinet.getCabinet());
		viewHolder.mCabinetAdd.setText(rs.getString(R.string.cabinetAdd)
				+ cabinet.getCabinetAdd());
		// Each address line is the label followed by the address and its extra info, with no
		// separator between them.
		viewHolder.mCarrayAddress.setText(rs
				.getString(R.string.carray_address)
				+ cabinet.getCarryAddress() + cabinet.getCarryAddressInfo());
		viewHolder.mReAddress.setText(rs.getString(R.string.re_address)
				+ cabinet.getReAddress() + cabinet.getReAddressInfo());
		viewHolder.mLoadAddress.setText(rs.getString(R.string.load_address)
				+ cabinet.getLoadAddress() + cabinet.getLoadAddressInfo());
		viewHolder.mLoadTime.setText(rs.getString(R.string.load_time)
				+ cabinet.getLoadTime());
	}

	/**
	 * Holds the row's views plus mItem, the cabinet last bound to this row, which the save
	 * listeners read.
	 */
	static public class ViewHolder {
		TextView mShip, mSO, mWeight, mCabinet, mCabinetAdd, mCarrayAddress,
				mReAddress, mLoadAddress, mLoadTime;
		TextView mUMobile, mUName;
		LabelEditView mCabinetID, mSeal;
		TextView mCabinetIDText;
		TextView mCabinetIDSave;
		TextView mSealText;
		TextView mSealSave;
		CabinetItem mItem;
	}
}
