/*
 * Binds each OrderItem in the adapter's list to a recycled order row, and offers a confirmation
 * dialog for finishing an order. getView takes the texts from the item's first cabinet
 * (getCabinetOne) and picks the labels by the item's type code. It shows or hides the price and
 * car fields using the login flag and level held in MyAppUser. CompOrder passes the chosen order
 * id back to the hosting MyActivity, so this adapter works only when it is created from that
 * activity.
 */
package com.jallevel.tcl.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.MyActivity;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;

public class MyOrderListAdapter extends ArrayListAdapter<OrderItem>
{
	protected LayoutInflater mInflater;
	MyActivity mActivity;
	
	public static class ViewHolder
	{
		public TextView cusAdd = null;
		public TextView cabinet = null;
		public TextView loadAddress = null;
		public TextView carryAddress = null;
		public TextView loadTime = null;
		public TextView type = null;
		public TextView price = null;
		public TextView cabinetAdd = null;
		public TextView carID = null;
	}
	
	public MyOrderListAdapter(Context context) 
	{
		super(context);
		// This cast throws ClassCastException unless the context is a MyActivity, so construction
		// fails early for any other host.
		mActivity = (MyActivity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View view = convertView;
		
		// A row is inflated and its views looked up only once. The holder is stored as the tag, so
		// a recycled row can skip findViewById.
		if (view == null)
		{
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_list_ordersmy, null);
			holder.cabinet = (TextView) view.findViewById(R.id.gsl_order_cabinet);
			holder.carryAddress = (TextView) view.findViewById(R.id.gsl_carry_address);
			holder.loadAddress = (TextView) view.findViewById(R.id.gsl_load_address);
			holder.loadTime = (TextView) view.findViewById(R.id.gsl_order_load_time);
			holder.price = (TextView) view.findViewById(R.id.gsl_order_price);
			holder.type = (TextView) view.findViewById(R.id.gsl_order_type);
			holder.carID = (TextView) view.findViewById(R.id.gsl_order_carID);
			holder.cusAdd = (TextView) view.findViewById(R.id.gsl_order_cusAdd);
			holder.cabinetAdd = (TextView) view.findViewById(R.id.gsl_order_cabinetadd);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		OrderItem item = getList().get(position);
		// Every occurrence of the R.string.guandong text is removed from the return and carry
		// addresses. The load address is used unchanged.
		String reAddress = item.getCabinetOne().getReAddress().replace(mActivity.getResources().getString(R.string.guandong),"");
		String carryAdress = item.getCabinetOne().getCarryAddress().replace(mActivity.getResources().getString(R.string.guandong),"");
		String loadAddress = item.getCabinetOne().getLoadAddress();
		String cusAddress = item.getCusAddress();

		int type = item.getType();
		
		// Type 2 shows getNativeAddTime() in hours and type 3 shows getCusAddress(). Any other
		// type shows the R.string.zhuanguan text unless the address equals R.string.qingguan, and
		// that equals call needs a non-null address.
		if(2 == type)
		{
			holder.cusAdd.setText("装货"+ item.getCabinetOne().getNativeAddTime() +"小时");
		}
		else if(3 == type)
		{
			holder.cusAdd.setText(cusAddress);
		}
		else if( !cusAddress.equals(mActivity.getResources().getString(R.string.qingguan)) )
		{
			holder.cusAdd.setText(mActivity.getResources().getString(R.string.zhuanguan));
		}
		else
		{
			holder.cusAdd.setText(cusAddress);
		}

		holder.loadTime.setText("做柜时间："+item.getCabinetOne().getLoadTime()+"点");
		
		if(3 == type)
		{
			int vanType = item.getCabinetOne().getVanType();
			// vanType must be a valid index into ConfigUtil.van_type_str. Other types join count
			// and cabinet, so a count of 2 and a cabinet of "A" show as "2xA".
			holder.cabinet.setText( ConfigUtil.van_type_str[vanType]);
		}
		else
			holder.cabinet.setText(item.getNum()+"x"+item.getCabinetOne().getCabinet());

		// Both branches set the visibility explicitly, so a row that was hidden for a type 3 item
		// reappears when it is recycled for another type.
		if(3 == type)
		{
			holder.cabinetAdd.setVisibility(View.GONE);
		}
		else
		{
			holder.cabinetAdd.setVisibility(View.VISIBLE);
			holder.cabinetAdd.setText(item.getCabinetOne().getCabinetAdd());
		}

		// Types 0 and 1 pair the load address with the return or carry address. Every other type
		// shows the carry address, then the return address, and leaves the load address unused.
		if(type == 0)
		{
			holder.loadAddress.setText("做柜:"+loadAddress);
			holder.carryAddress.setText("还柜:"+reAddress);
		}
		else if(1 == type)
		{
			holder.loadAddress.setText("做柜:"+loadAddress);
			holder.carryAddress.setText("提柜:"+carryAdress);
		}
		else
		{
			holder.loadAddress.setText("装货:"+carryAdress);
			holder.carryAddress.setText("卸货:"+reAddress);
		}
		
		// getCarID() must be non-null. An empty id shows a fixed placeholder text instead.
		if(item.getCarID().isEmpty())
		{
			holder.carID.setText("未指派");
		}
		else
		{
			holder.carID.setText(item.getCarID());
		}
		
		holder.price.setText(mActivity.getResources().getString(R.string.price)+item.getPrice());
		
		// Level 3 sees the price only and level 4 sees both the price and the car id. Any other
		// level, or a logged-out user, sees neither.
		if(MyAppUser.mIsLogin)
		{
			if(MyAppUser.my.getLevel() == 3)
			{
				holder.price.setVisibility(View.VISIBLE);
				holder.carID.setVisibility(View.GONE);
			}
			else if(MyAppUser.my.getLevel() == 4)
			{
				holder.price.setVisibility(View.VISIBLE);
				holder.carID.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.price.setVisibility(View.GONE);
				holder.carID.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.price.setVisibility(View.GONE);
			holder.carID.setVisibility(View.GONE);
		}
		
		// type must also be a valid index into ConfigUtil.type.
		holder.type.setText(ConfigUtil.type[type]);
		return (view);
	}
	
	/**
	 * Asks for confirmation before completing order oid. Only the positive button calls
	 * setOrderState(oid, ConfigUtil.ORDER_STATE_CHACK); cancel just closes the dialog.
	 */
	public void CompOrder(final String oid) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("完成提示")
				.setMessage("您已经添加好所有异常费了吗?没有的话取消去订单详情界面添加异常费，添加完请按按确定完成订单！")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mActivity.setOrderState(oid, ConfigUtil.ORDER_STATE_CHACK);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}

				}).show();

		// The window attributes are changed after show(), which forces the dialog height to 500
		// pixels.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
	    p.height =500;
	    dialog.getWindow().setAttributes(p);
	}
}
