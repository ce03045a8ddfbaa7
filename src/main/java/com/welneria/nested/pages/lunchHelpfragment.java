/*
 * Fills one help page from its arguments: an image looked up by drawable name, a title, a
 * description, a background colour and a row of dots marking this page among all pages.
 * onCreateView copies the arguments into fields, and onStart applies them to the views. Each
 * update sits in its own try block, so a bad colour or missing view skips only that step. The dot
 * colour comes from a theme string kept in shared preferences.
 */
package com.welneria.nested.pages;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.nested.R;

public class lunchHelpfragment extends Fragment {

	/**
	 * Required public no-argument constructor for framework re-creation.
	 */
	public lunchHelpfragment() {
		
	}
	String img="";
	String dsc="";
	String txt="";
	String color="";
	int pos=-1;
	int total=-1;
	@Override
	public void onStart() {
		
		super.onStart();
		
		try {
			ImageView imageView = (ImageView) getView().findViewById(R.id.imageView1);
			// The drawable is found by its name within this app's package.
			imageView.setImageResource(getResources().getIdentifier(

					this.img, "drawable", getActivity().getPackageName()));
		} catch (Exception e) {
		}
		try {
			TextView textView = (TextView) getView().findViewById(R.id.text_nav);
			textView.setText(txt);
		} catch (Exception e) {
		}
		
		try {
			TextView textView = (TextView) getView().findViewById(R.id.txt_all);
			textView.setText(dsc);
		} catch (Exception e) {
		}
		try {
			View layout = getView().findViewById(R.id.LinearLayout1);
			// An unparsable colour throws, and the catch leaves the layout's own background.
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
		}
		
		
		
		try {
			
			TextView mtextView = (TextView)  getView().findViewById(R.id.textView4);
			String dot = "";
			int selectedpos = this.pos;

			int totalitems = this.total;
			// For pos=1 and total=3 this builds "<p>.</p><h1><strong>.</strong></h1><p>.</p>",
			// with the current page as the large dot. A pos outside the range gives only small
			// dots, and total of 0 or less gives empty text.
			for (int i = 0; i < totalitems; i++) {
				if (i == selectedpos) {
					dot += "<h1><strong>.</strong></h1>";
				}

				else {
					dot += "<p>.</p>";
				}

			}

			
			mtextView.setText(Html.fromHtml(dot));
			
			mtextView.setTextColor(Color.parseColor(GetTheme("theme_color")));
		} catch (Exception e) {
		}
		
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needs arguments to have been set; a null bundle throws here. getInt gives 0 for a
		// missing key.
		Bundle bundle = getArguments();
		img=bundle.getString("img");
		dsc=bundle.getString("dsc");
		txt=bundle.getString("txt");
		color=bundle.getString("color");
		total=bundle.getInt("total");
		pos=bundle.getInt("pos");
		
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_lunch_help, container, false);
	}
	
	public String GetTheme( final String name) { 
		final String keySeparator = "##@##"; 
		final String valueSeparator = "##$##"; 

		String keysandvalus = getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("sys18_theme", ""); 
        String res = "";
		// Entries are split on "##@##" and each is name + "##$##" + value.
		// "theme_color##$###3366ff" yields "#3366ff". A later matching entry overrides an earlier
		// one; no match yields "".
		for( String keyvalue: (keysandvalus).split( keySeparator)) { 

			if( keyvalue.startsWith( name + valueSeparator)) { 
				res=keyvalue.substring(keyvalue.lastIndexOf(valueSeparator) + 5);

			} 
			
		}

		return res; 
	}
	
}
