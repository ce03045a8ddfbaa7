package com.welneria.nested.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welneria.nested.R;

import java.util.List;

/**
 * The entries of the site menu in ThirdActivity's side menu; a row shows the entry's name,
 * datas[0]. domainListAdapter shows its list through it in its own rows.
 */
public class ListAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private List<?> list;

	public ListAdapter(Context context) {
		myInflater = LayoutInflater.from(context);
	}

	public void setData(List<?> list) {
		this.list = list;
	}

	public int getCount() {
		// setData must come before the adapter is attached to a list.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// convertView, or a new row of the layout
	View row(int layout, View convertView, ViewGroup parent) {
		// A recycled row is reused only when every row of this adapter uses the same layout.
		return convertView != null ? convertView : myInflater.inflate(layout, parent, false);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.list_adapter, convertView, parent);
		// Items must be menuitems. A subclass holding other items overrides getView.
		List<String> datas = ((menuitems) getItem(position)).datas;
		((TextView) convertView.findViewById(R.id.tvPhone)).setText(datas.isEmpty() ? "" : datas.get(0));
		return convertView;
	}
}
