/*
 * Binds each OrderItem to an order list row and offers a confirmation dialog for finishing an
 * order. getView builds the address, cabinet and type labels from the item's first cabinet and its
 * type code. It then picks one of three price texts based on getMoneyNow(), the price type, the
 * state and getAcceptUid(). The visibility of the price, car id and status image depends on the
 * MyAppUser login state and level and on the order state. CompOrder passes the order id back to
 * the context, which must be an OrderActivity.
 */
package com.jallevel.tcl.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.OrderActivity;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;

public class OrderListAdapter extends ArrayListAdapter<OrderItem> {
	protected LayoutInflater mInflater;
	/**
	 * This is kept as a plain Context, and only the confirm listener in CompOrder casts it.
	 */
	Context mActivity;

	public static class ViewHolder {
		public TextView cabinet = null;
		public TextView loadAddress = null;
		public TextView carryAddress = null;
		public TextView loadTime = null;
		public TextView type = null;
		public TextView price = null;
		public TextView cabinetAdd = null;
		public TextView carID = null;
		public TextView cusAdd = null;
		public ImageView img = null;

	}

	public OrderListAdapter(Context context) {
		super(context);
		mActivity = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_list_orders, null);
			holder.cabinet = (TextView) view
					.findViewById(R.id.gsl_order_cabinet);
			holder.carryAddress = (TextView) view
					.findViewById(R.id.gsl_carry_address);
			holder.loadAddress = (TextView) view
					.findViewById(R.id.gsl_load_address);
			holder.loadTime = (TextView) view
					.findViewById(R.id.gsl_order_load_time);
			holder.price = (TextView) view.findViewById(R.id.gsl_order_price);
			holder.type = (TextView) view.findViewById(R.id.gsl_order_type);
			holder.carID = (TextView) view.findViewById(R.id.gsl_order_carID);
			holder.cusAdd = (TextView) view.findViewById(R.id.gsl_order_cusAdd);
			holder.img = (ImageView) view.findViewById(R.id.gsl_apply_img);
			holder.cabinetAdd = (TextView) view
					.findViewById(R.id.gsl_order_cabinetadd);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}


		OrderItem item = getList().get(position);
		// Every occurrence of the R.string.guandong text is stripped from the return and carry
		// addresses. The load address is used unchanged.
		String reAddress = item.getCabinetOne().getReAddress()
				.replace(mActivity.getResources().getString(R.string.guandong), "");
		String carryAdress = item.getCabinetOne().getCarryAddress()
				.replace(mActivity.getResources().getString(R.string.guandong), "");
		String loadAddress = item.getCabinetOne().getLoadAddress();
		String cusAddress = item.getCusAddress();

		int type = item.getType();

		// Type 2 shows getNativeAddTime() in hours and type 3 shows getCusAddress(). Other types
		// show R.string.zhuanguan unless the address equals R.string.qingguan, which needs a
		// non-null address.
		if (2 == type)
		{
			holder.cusAdd.setText("装货"
					+ item.getCabinetOne().getNativeAddTime() + "小时");
		} else if (3 == type) {
			holder.cusAdd.setText(cusAddress);
		} else if (!cusAddress.equals(mActivity.getResources().getString(R.string.qingguan))) {
			holder.cusAdd.setText(mActivity.getResources().getString(R.string.zhuanguan));
		} else {
			holder.cusAdd.setText(cusAddress);
		}

		if (3 == type) {
			holder.cabinetAdd.setVisibility(View.GONE);
		} else {
			holder.cabinetAdd.setVisibility(View.VISIBLE);
			holder.cabinetAdd.setText(item.getCabinetOne().getCabinetAdd());
		}

		holder.loadTime.setText("做柜时间：" + item.getCabinetOne().getLoadTime()
				+ "点");

		// vanType must be in range for ConfigUtil.van_type_str. Other types show the count and
		// cabinet joined by "x".
		if (3 == type) {
			int vanType = item.getCabinetOne().getVanType();
			holder.cabinet.setText(ConfigUtil.van_type_str[vanType]);
		} else
			holder.cabinet.setText(item.getNum() + "x"
					+ item.getCabinetOne().getCabinet());

		// Types 0 and 1 pair the load address with the return or carry address. Any other type
		// shows the carry address, then the return address.
		if (type == 0) {
			holder.carryAddress.setText("还柜:" + reAddress);
			holder.loadAddress.setText("做柜:" + loadAddress);
		} else if (1 == type) {
			holder.loadAddress.setText("做柜:" + loadAddress);
			holder.carryAddress.setText("提柜:" + carryAdress);
		} else {
			holder.loadAddress.setText("装货:" + carryAdress);
			holder.carryAddress.setText("卸货:" + reAddress);
		}

		holder.carID.setText(item.getCarID());

		// A getMoneyNow() value of 1 puts the money_now text before the price. Price type 2 while
		// the state is still ORDER_STATE_NO shows the jp_accept text, and adds the current price
		// only once getAcceptUid() is positive.
		if (item.getMoneyNow() == 1) {
			holder.price.setText(mActivity.getResources().getString(R.string.money_now)
					+ item.getPrice());
		} else if (item.getPriceType() == 2 && item.getState() == ConfigUtil.ORDER_STATE_NO) {
			// intValue drops any fraction before the step is added, so a price of 1200.5 with a
			// step of 100 gives 1300.
			int price = item.getPrice().intValue() + item.getPriceStep();
			if (item.getAcceptUid() > 0)
				holder.price.setText(mActivity.getResources().getString(R.string.jp_accept) + "：当前价￥" + price);
			else
				holder.price.setText(mActivity.getResources().getString(R.string.jp_accept));
		} else {
			holder.price.setText(mActivity.getResources().getString(R.string.price)
					+ item.getPrice());
		}

		// The car id is hidden in every branch even though its text is set. The price is hidden
		// only for a logged-in level 5 user.
		if (MyAppUser.mIsLogin) {
			holder.carID.setVisibility(View.GONE);
			if (MyAppUser.my.getLevel() == 5) {
				holder.price.setVisibility(View.GONE);
			} else {
				holder.price.setVisibility(View.VISIBLE);
			}
		} else {
			holder.price.setVisibility(View.VISIBLE);
			holder.carID.setVisibility(View.GONE);
		}

		holder.type.setText(ConfigUtil.type[type]);
		// The status image stays hidden while the order is in ORDER_STATE_NO and is shown for any
		// other state.
		if (item.getState() == ConfigUtil.ORDER_STATE_NO) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
		}
		return (view);
	}

	public void CompOrder(final String oid) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("完成提示")
				.setMessage("您已经添加好所有异常费了吗?没有的话取消去订单详情界面添加异常费，添加完请按按确定完成订单！")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// The cast to OrderActivity happens only on confirm, so a different context
					// fails at that point rather than at construction.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						((OrderActivity) mActivity).setOrderState(oid, ConfigUtil.ORDER_STATE_CHACK);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();

		// The height is forced to 500 pixels after show(), once the dialog's window exists.
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.height = 500;
		dialog.getWindow().setAttributes(p);
	}
}
