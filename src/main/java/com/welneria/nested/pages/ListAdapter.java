package com.welneria.nested.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welneria.nested.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the site menu in ThirdActivity's side menu; a row shows the entry's name,
 * datas[0].
 */
public class ListAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private List<menuitems> list = new ArrayList<menuitems>();

	public ListAdapter(Context context) {
		myInflater = LayoutInflater.from(context);
	}

	public void setData(List<menuitems> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.list_adapter, parent, false);
		}
		TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
		List<String> datas = list.get(position).datas;
		tvPhone.setText(datas.isEmpty() ? "" : datas.get(0));
		return convertView;
	}
}
