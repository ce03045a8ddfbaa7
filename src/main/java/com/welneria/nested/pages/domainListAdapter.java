package com.welneria.nested.pages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneria.nested.R;

import java.util.List;

/**
 * The site's domains in ManagmentDomainFragment, one a row. The row's remove button carries its
 * position as tag for ManagementActivity.onclick_domain_delete.
 */
public class domainListAdapter extends ListAdapter {

	public domainListAdapter(Context context, List<String> list) {
		super(context);
		setData(list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.list_adapter_domain, convertView, parent);
		((TextView) convertView.findViewById(R.id.txt_domain)).setText((String) getItem(position));
		// The position, as text, indexes the list shown at click time. A list changed without a
		// redraw would point elsewhere.
		convertView.findViewById(R.id.btn_domain_delete).setTag(String.valueOf(position));
		return convertView;
	}
}
