/*
 * Shows one help page. onCreateView copies the "img", "txt" and "dsc" arguments into fields and
 * inflates the layout; onStart, once the view exists, loads the drawable named by img and fills
 * the title and description views. GetTheme reads its theme string from shared preferences, not
 * the database.
 */
package com.welneria.nested;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Helpfragment extends Fragment {

	String img="";
	String dsc="";
	String txt="";
	
	@Override
	public void onStart() {
		super.onStart();
		try{ImageView iv=(ImageView) getView().findViewById(R.id.imageView1);
		// getIdentifier returns 0 when no drawable of that name exists in this package.
		iv.setImageResource(getResources().getIdentifier(
				img, "drawable",
				getActivity().getPackageName()));
	}catch(Exception ex){}
	
	
	// Each view is set in its own try, so one missing view does not stop the others.
	try{TextView tx=(TextView) getView().findViewById(R.id.text_nav);
	tx.setText(txt);
	
	}catch(Exception ex){}
		
	
	
	
	try{TextView tx1=(TextView) getView().findViewById(R.id.txt_all);
	tx1.setText(dsc);
}catch(Exception ex){}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must have been set, as PagerAdapter.getItem does; a null bundle throws here.
		Bundle bundle = this.getArguments();
		img=bundle.getString("img");
		dsc=bundle.getString("dsc");
		txt=bundle.getString("txt");
		
		return inflater.inflate(R.layout.fragment_help,
				container, false);
		
	
		

	}
	/**
	 * Get the theme value.
	 * 
	 * @param key indicate the key of theme
	 */
	public String GetTheme(String key) {
		
		String tmp = "";
String split1="##@##";
		String split2="##$##";
		String var = getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("sys18_theme", "");


		
		// Entries are split on "##@##" and key and value are joined by "##$##", so the +5 below
		// skips that five-character separator.
		String[] list = var.split(split1);
		tmp = "";
		for (String it : list) {
			if (it.startsWith(key + split2)) {
				tmp = it.substring(it.lastIndexOf(split2) + 5);
			}
		}

		return tmp;
	}
}
