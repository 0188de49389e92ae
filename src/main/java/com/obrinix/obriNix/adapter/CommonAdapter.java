package com.obrinix.obriNix.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the grid adapters: holds the list they show. Subclasses only write getView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private ArrayList<T> data = new ArrayList<T>();

	/**
	 * Keeps the list given (not a copy) and redraws.
	 */
	public void setData(ArrayList<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
