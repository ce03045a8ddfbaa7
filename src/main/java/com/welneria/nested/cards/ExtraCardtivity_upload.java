/*
 * Lets the user pick one of the uploaded files as the target of a card. The card position and page
 * url arrive as extras, the server list fills the rows with file names, and a tap passes both
 * extras plus the picked file's full link on to ExtraCardtivity_url. files keeps the links in the
 * same order as the rows, so a row's position indexes both.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.ManagmentUplaodFragment;
import com.welneria.nested.R;
import com.welneria.nested.net.NetListener;
import com.welneria.nested.net.files_getlist;
import com.welneria.nested.pages.setstatuscolor;

import java.util.ArrayList;
import java.util.List;

/**
 * Card type 14 "add upload": lists the files uploaded to the site; the picked file's link goes to
 * the link editor (extra "fileurl"), which makes the download card on the page.
 */
public class ExtraCardtivity_upload extends Activity {
	/**
	 * Stays "" and pos stays -1 when the extras are missing, because the catch below ignores the
	 * failure.
	 */
	String Url="";
	int pos=-1;
	/**
	 * Replaced when the reply comes; until then it is empty, and the list has no rows to tap.
	 */
	List<String> files=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_list);
		try{
			// Any failure here, such as DeskActivity not being open, is ignored so the screen
			// still opens in its default colour.
			new setstatuscolor(ExtraCardtivity_upload.this,DeskActivity.instance.theme_color);
		}catch(Exception ex){}
		try{
			pos=this.getIntent().getExtras().getInt("pos");
			Url=this.getIntent().getExtras().getString("url");
		}catch(Exception ex){}

		ListView listview=(ListView)findViewById(R.id.listView1);
		listview.setEmptyView(findViewById(R.id.txt_nofiles));
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.item_dialoge_checkmark);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getApplicationContext(),ExtraCardtivity_url.class);
				intent.putExtra("url", Url);
				intent.putExtra("pos", pos);
				// The row shows only the name; the full link is taken from files at the same
				// position.
				intent.putExtra("fileurl", files.get(position));
				startActivity(intent);
				// Finished so that going back from the link editor skips this list.
				finish();
			}
		});

		new files_getlist(this, true, new NetListener() {
			@Override
			public void onResult(String result) {
				// Replaced before the rows are filled, keeping files and rows in the same order.
				files=ManagmentUplaodFragment.getfiles(result);
				adapter.clear();
				for(String link:files){
					adapter.add(ManagmentUplaodFragment.getname(link));
				}
			}
		});
	}
}
