/*
 * Lists the fee entries of FeesInfoActivity by name and amount, switching every row between a
 * delete mode and a check mode according to the activity's delFeesFlag. In check mode the
 * checked-amount column is shown and delete is hidden. Otherwise delete is shown, and a row named
 * 总额 hides its delete control and its row layout. A delete click calls back into the activity with
 * that fee's id.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevel.tcl.R;
import com.jallevel.tcl.activity.FeesInfoActivity;
import com.jallevel.tcl.util.FeesItem;

public class FeesListAdapter extends ArrayListAdapter<FeesItem> {
	FeesInfoActivity mActivity;
	protected LayoutInflater mInflater;

	final int REF = 0;
	final int PASS = 1;

	public FeesListAdapter(Context context) {
		super(context);
		// Requires a FeesInfoActivity context; the cast fails otherwise.
		mActivity = (FeesInfoActivity) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_fees, null);

			viewHolder.uName = (TextView) convertView
					.findViewById(R.id.gsl_fees_name);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.gsl_fees_money);
			viewHolder.chackMoney = (TextView) convertView
					.findViewById(R.id.gsl_chack_fees_money);
			viewHolder.del = (TextView) convertView
					.findViewById(R.id.gsl_fees_del);
			viewHolder.mFeesAction = (TextView) convertView
					.findViewById(R.id.gsl_fees_del_th);
			viewHolder.mFeesChack = (TextView) convertView
					.findViewById(R.id.gsl_chack_fees_th);
			viewHolder.mLinLay = (LinearLayout) convertView
					.findViewById(R.id.fees_list_lin_lay);
			viewHolder.mListLine = (TextView) convertView
					.findViewById(R.id.fees_list_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FeesItem fees = this.getList().get(position);

		viewHolder.uName.setText(fees.getName());
		// The empty-string prefix turns the value into a String before it is passed to setText.
		viewHolder.money.setText("" + fees.getMoney());
		viewHolder.chackMoney.setText("" + fees.getChackMoney());
		// Both views are reset to visible first because the 总额 branch hides them and rows are
		// recycled.
		viewHolder.mLinLay.setVisibility(View.VISIBLE);
		viewHolder.mListLine.setVisibility(View.VISIBLE);
		if (mActivity.delFeesFlag) {
			viewHolder.del.setVisibility(View.GONE);
			viewHolder.mFeesAction.setVisibility(View.GONE);
			viewHolder.chackMoney.setVisibility(View.VISIBLE);
			viewHolder.mFeesChack.setVisibility(View.VISIBLE);
		} else {
			viewHolder.del.setVisibility(View.VISIBLE);
			// The 总额 row makes its delete button invisible rather than gone, and hides the layout
			// and divider; in check mode this branch is skipped, so that row shows like any other.
			if (fees.getName().equals("总额")) {
				viewHolder.del.setVisibility(View.INVISIBLE);
				viewHolder.mLinLay.setVisibility(View.GONE);
				viewHolder.mListLine.setVisibility(View.GONE);
			}
			viewHolder.mFeesAction.setVisibility(View.VISIBLE);
			viewHolder.chackMoney.setVisibility(View.GONE);
			viewHolder.mFeesChack.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so the captured fees entry matches this position
		// even on a recycled row.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, "删除", Toast.LENGTH_SHORT).show();
				mActivity.delFees(fees.getId());
			}
		});

		return convertView;
	}

	static public class ViewHolder {
		public TextView uName = null;
		public TextView money = null;
		public TextView chackMoney = null;
		public TextView del = null;
		public TextView mFeesAction = null;
		public TextView mFeesChack = null;
		public LinearLayout mLinLay = null;
		public TextView mListLine = null;
	}
}
