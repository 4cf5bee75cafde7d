/*
 * Fills a monthly summary row from a MonthItem, showing the month and its price, fee and total
 * strings behind a currency prefix. The price and total are masked unless MyAppUser.my has level 3
 * or 4. The fees are shown at every level.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.MonthItem;
import com.jallevel.tcl.util.MyAppUser;

public class OldOrderMonthListAdapter extends ArrayListAdapter<MonthItem> {
	Context mActivity;
	protected LayoutInflater mInflater;
	public static class ViewHolder {
		public TextView month = null;
		public TextView monthPrice = null;
		public TextView monthFees = null;
		public TextView monthMoney = null;
	}
	public OldOrderMonthListAdapter(Context context) {
		super(context);
		mActivity = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// A new row is inflated once and its four TextViews are cached in a holder kept as the
		// view's tag. A recycled row reuses that holder.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_list_com_order_mon, null);
			holder.month = (TextView) view
					.findViewById(R.id.gsl_order_month);
			holder.monthPrice = (TextView) view
					.findViewById(R.id.gsl_order_month_price);
			holder.monthFees = (TextView) view
					.findViewById(R.id.gsl_order_month_allfees);
			holder.monthMoney = (TextView) view
					.findViewById(R.id.gsl_order_month_allmoney);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		MonthItem item = getList().get(position);	
		// The amounts arrive as strings and are shown unchanged after the prefix, so any
		// formatting has to happen in MonthItem.
		String month = item.getMonth();
		String monthPrice = item.getMonthPrice();
		String monthFees = item.getMonthFees();
		String monthMoney = item.getMonthMoney();
		holder.month.setText(month);
		// MyAppUser.my is read without checking the login flag, so it must be set before the list
		// is drawn.
		if(MyAppUser.my.getLevel() == 3) {
			holder.monthPrice.setText("￥"+monthPrice);
			holder.monthFees.setText("￥"+monthFees);
			holder.monthMoney.setText("￥"+monthMoney);
		} else if(MyAppUser.my.getLevel() == 4) {
			holder.monthPrice.setText("￥"+monthPrice);
			holder.monthFees.setText("￥"+monthFees);
			holder.monthMoney.setText("￥"+monthMoney);
		} else {
			holder.monthPrice.setText("￥******");
			holder.monthFees.setText("￥"+monthFees);
			holder.monthMoney.setText("￥******");
		}
		return view;
	}
}
