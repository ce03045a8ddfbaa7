/*
 * Shows a swipeable intro to users with no stored "App_User": four help pages, each built from a
 * colour, an image name, a title and a description, then a final lunchFragment page; a stored user
 * is sent straight to DeskActivity. It also keeps a theme as one delimited string in
 * DatabaseHandler under "SYS18_Theme", and GetTheme and SaveTheme read and replace single entries
 * in that string. onResume colours the title bar from the "theme_color" entry, and saving records
 * the key in a preference list of updated items.
 */
package com.welneria.nested.pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class lunchActivity extends FragmentActivity {

	ViewPager viewPager;
	/**
	 * Set only in the branch that shows the intro, so it keeps its earlier value when the activity
	 * redirects.
	 */
	public static lunchActivity instance = null;
	android.support.v4.view.PagerAdapter pagerAdapter;

	int help_number = 0;

	List<String> list_color = new ArrayList<String>();
	List<String> list_txt = new ArrayList<String>();
	List<String> list_dsc = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getAppUser().equals("")) {
			setContentView(R.layout.activity_luncher);
			instance = this;

			try{
				list_color.clear();
				list_txt.clear();
				list_dsc.clear();

				// A missing "help" extra, or no extras at all, lands in the catch and leaves
				// help_number at 0.
				help_number = getIntent().getExtras().getInt("help");
			}catch(Exception e){

			}


			list_txt.add(getResources().getString(R.string.activity_lunch_0));
			list_txt.add(getResources().getString(R.string.activity_lunch_1));
			list_txt.add(getResources().getString(R.string.activity_lunch_2));
			list_txt.add(getResources().getString(R.string.activity_lunch_3));

			list_dsc.add(getResources().getString(R.string.activity_lunch_4));
			list_dsc.add(getResources().getString(R.string.activity_lunch_5));
			list_dsc.add(getResources().getString(R.string.activity_lunch_6));
			list_dsc.add(getResources().getString(R.string.activity_lunch_7));

			// Index k of list_color, list_txt and list_dsc together describe help page k, so the
			// three lists keep the same length.
			list_color.add("#942761");
			list_color.add("#5c2c98");
			list_color.add("#d52f2e");
			list_color.add("#ff511a");


			viewPager = (ViewPager) findViewById(R.id.pager);

			pagerAdapter = new PagerAdapter(getSupportFragmentManager());

			viewPager.setAdapter(pagerAdapter);

		} else {
			Intent intent = new Intent(this, DeskActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public String getAppUser(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String user =shared_preferences.getString("App_User","");
		return  user;
	}

	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			Fragment yourFragment;
			// getCount is list_txt.size() + 1, so the one position after the last help page holds
			// lunchFragment; with four texts, positions 0 to 3 are help pages and position 4 is
			// lunchFragment.
			if(position == list_txt.size()) {
				yourFragment = new lunchFragment();
			}else{
				Bundle args = new Bundle();
				args.putString("color", list_color.get(position));
				// The image name is built from the position; position 2 gives "ic_start_2".
				args.putString("img", "ic_start_" +position);
				args.putString("txt", list_txt.get(position));
				args.putString("dsc", list_dsc.get(position));
				args.putInt("total", list_txt.size());
				args.putInt("pos", position);

				yourFragment = new lunchHelpfragment();
				yourFragment.setArguments(args);
			}
			return yourFragment;

		}

		@Override
		public int getCount() {
			return list_txt.size() + 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


	try{
		LinearLayout ll_title_background = (LinearLayout)findViewById(R.id.title_background);
		// A missing entry makes GetTheme return "", which parseColor rejects, and the catch then
		// leaves the default background.
		ll_title_background.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
	}catch(Exception e){

	}

	}




 /**
  * Each stored entry is "##^##" followed by the code, "##@##" and the value;
  * SaveTheme("theme_color","x") on empty storage yields "##^##theme_color##@##x".
  */
 public void SaveTheme(String code, String text){

		String text_1 = "##^##";
		String text_2 = "##@##";

		String Full_text = "";
		try{
		   Full_text = getThemefromDB();
		}catch(Exception e){}

		String[] All_Cards = Full_text.split(Pattern.quote(text_1));

		boolean founded = false;

		for(String chats : All_Cards){

			if(chats.startsWith(code + text_2)){

				// The old entry is replaced as a whole, leading delimiter included, and
				// String.replace changes every identical occurrence.
				Full_text = Full_text.replace(text_1 + chats, text_1 + code + text_2 + text);

				founded = true;

				break;

			}

		}

		// A code seen for the first time is appended as a new entry.
		if(!founded)Full_text = Full_text + text_1 + code + text_2 + text;

		saveThemetoDB(Full_text);
		setupdated("SYS18_Theme");

 }


	public String GetTheme(String code){


		try{

		String text_1 = "##^##";
		String text_2 = "##@##";
		String Full_text = getThemefromDB();
		String[] All_Cards = Full_text.split(Pattern.quote(text_1));

		String text = "";

		for(String chats : All_Cards){

			if(chats.startsWith(code + text_2)){

				// The value is everything after the last "##@##" in the entry, and 5 is that
				// delimiter's length; the loop does not break, so a later matching entry overrides
				// an earlier one.
				text = chats.substring(chats.lastIndexOf(text_2) + 5 );

			}

		}
		return text;

	}catch(Exception e){
			return "";
		}
	}



	/**
	 * Keeps a "##@##"-separated list of updated keys in preferences; a key already present,
	 * compared after trimming, is not added again.
	 */
	public void setupdated(String Url){

		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);

		String text = shared_preferences.getString("sharing_url_update_text","");

		boolean check = false;

		for(String s: text.split("##@##")){
			if(s!=null && !s.trim().equals("") && s.trim().equals(Url)) check = true;
		}
		if(!check) text = text + "##@##" + Url;


		shared_preferences.edit().putString("sharing_url_update_text",text).commit();

	}


	public void saveThemetoDB(String Contant){

		DatabaseHandler dbHandler = new DatabaseHandler(this);
		dbHandler.open();

		try{
			dbHandler.changeContant("SYS18_Theme", Contant);


		}catch(Exception e){}
	}


	public String getThemefromDB(){
		String contantdata = "";
		DatabaseHandler dbHandler = new DatabaseHandler(this);

		try{


			// The handler that is opened and read here is rebuilt on the application context.
			dbHandler = new DatabaseHandler(getApplicationContext());
			dbHandler.open();


		}catch (Exception e){}

		contantdata = dbHandler.getContant("SYS18_Theme");

		return contantdata;

	}

public void onclick_terms(View v){
	try {
		String url = "portal.example/index.php?link=terms";
		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	catch (Exception e){

	}
}


}
