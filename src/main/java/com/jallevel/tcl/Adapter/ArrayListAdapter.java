/*
 * Base list adapter over an ArrayList: count, item and id all come from the list, and subclasses
 * only build rows in getView. setList swaps the list and notifies attached views, and an array
 * passed to it is first copied into a new ArrayList.
 */
package com.jallevel.tcl.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mList = null;
	protected Context mContext = null;
	protected ListView mListView = null;

	/**
	 * -1 means no selection; isSelected compares against it, so no valid position matches until
	 * setSelection is called.
	 */
	private int mSelectionIndex = -1;

	public void setSelection(int index) {
		mSelectionIndex = index;
	}

	public int getSelection() {
		return mSelectionIndex;
	}

	public boolean isSelected(int index) {
		return mSelectionIndex == index;
	}

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which indexes the list directly, is not asked
		// for any row.
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setList(T[] list) {
		ArrayList<T> arraylist = new ArrayList<T>(list.length);
		for (T v : list)
			arraylist.add(v);
		setList(arraylist);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
	}
}
