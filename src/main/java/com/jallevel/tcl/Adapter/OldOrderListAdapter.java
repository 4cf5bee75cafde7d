/*
 * Fills a completed-order row from an OrderItem with the load address, load date, car id, price,
 * fees and their sum. Amounts are masked by the level of MyAppUser.my, which is read without a
 * login check, so that user object must already be set when rows are drawn.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.MyAppUser;
import com.jallevel.tcl.util.OrderItem;

public class OldOrderListAdapter extends ArrayListAdapter<OrderItem> {
	public static class ViewHolder {
		public TextView loadAddress = null;
		public TextView loadDate = null;
		public TextView allFees = null;
		public TextView price = null;
		public TextView carID = null;
		public TextView allMoney = null;
	}
	protected LayoutInflater mInflater;

	public OldOrderListAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// The six views are inflated and looked up only for a new row. A recycled row takes the
		// holder from its tag instead.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_list_com_order, null);
			holder.loadAddress = (TextView) view
					.findViewById(R.id.gsl_load_address);
			holder.loadDate = (TextView) view
					.findViewById(R.id.gsl_order_load_date);
			holder.price = (TextView) view
					.findViewById(R.id.gsl_order_price);
			holder.allFees = (TextView) view
					.findViewById(R.id.gsl_order_allfees);
			holder.carID = (TextView) view
					.findViewById(R.id.gsl_order_carID);
			holder.allMoney = (TextView) view
					.findViewById(R.id.gsl_order_allmoney);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		OrderItem item = getList().get(position);	
		
		String loadAddress = item.getCabinetOne().getLoadAddress();
		// The first ten characters of the load time form the date. A load time shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		String loadDate = item.getCabinetOne().getLoadTime().substring(0, 10);
		holder.loadDate.setText(loadDate);
		holder.loadAddress.setText(loadAddress);
		holder.carID.setText(item.getCarID());
		// The sum is a double, so a price of 800 and fees of 50 display as "￥850.0".
		double allMoney = item.getPrice()+item.getAllFees();
		// Levels 3 and 4 see all three amounts. Any other level sees the fees only, with the price
		// and total masked.
		if(MyAppUser.my.getLevel() == 3) {
			holder.price.setText("￥"+item.getPrice());
			holder.allFees.setText("￥"+item.getAllFees());
			holder.allMoney.setText("￥"+allMoney);
		} else if(MyAppUser.my.getLevel() == 4) {
			holder.price.setText("￥"+item.getPrice());
			holder.allFees.setText("￥"+item.getAllFees());
			holder.allMoney.setText("￥"+allMoney);
		} else {
			holder.price.setText("￥******");
			holder.allFees.setText("￥"+item.getAllFees());
			holder.allMoney.setText("￥******");
		}
		return view;
	}
}
