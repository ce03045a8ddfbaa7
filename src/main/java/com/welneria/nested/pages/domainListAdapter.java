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
 * The site's domains in ManagmentDomainFragment, one a row. The row's remove button carries its
 * position as tag for ManagementActivity.onclick_domain_delete.
 */
public class domainListAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private List<String> list;

	public domainListAdapter(Context context, List<String> list) {
		this.list = list;
		myInflater = LayoutInflater.from(context);
	}

	public void setData(List<String> list) {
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
			convertView = myInflater.inflate(R.layout.list_adapter_domain, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_domain)).setText(list.get(position));
		convertView.findViewById(R.id.btn_domain_delete).setTag(String.valueOf(position));
		return convertView;
	}
}
