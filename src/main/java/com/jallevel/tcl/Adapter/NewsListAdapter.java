/*
 * Binds each NewItem in the adapter's list to a news row showing its title and rtime text. The
 * layout is inflated only when no recycled row is passed in.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.NewItem;

public class NewsListAdapter extends ArrayListAdapter<NewItem> {
	public static class ViewHolder {
		public TextView title = null;
		public TextView rtime = null;
	}
	protected LayoutInflater mInflater;

	public NewsListAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		// The holder saved as the view's tag lets a recycled row reuse its two TextViews without
		// searching for them again.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_list_news, null);
			holder.title = (TextView) view
					.findViewById(R.id.gsl_news_title);
			holder.rtime = (TextView) view
					.findViewById(R.id.gsl_news_rtime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// position indexes getList() directly, so it must be within the list's size.
		NewItem item = getList().get(position);	
		holder.title.setText(item.getTitle());
		holder.rtime.setText(item.getRtime());
		
		return view;
	}
}
