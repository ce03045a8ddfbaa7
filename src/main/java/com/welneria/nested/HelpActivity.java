/*
 * Shows a pager of help pages picked by the "help" int extra. setHelp fills two parallel lists of
 * titles and descriptions, and PagerAdapter turns each index into a Helpfragment carrying that
 * title, description and a drawable name. A text view shows one dot per page with the current
 * page's dot enlarged; it is redrawn on start and on each page change and tinted with the stored
 * theme colour. onCreate must call setHelp before creating the adapter, since getCount reads the
 * lists. Theme entries use the same delimited string under "SYS18_Theme" as AboutusActivity.
 */
package com.welneria.nested;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HelpActivity extends ActionBarActivity {
ViewPager viewPager;
android.support.v4.view.PagerAdapter pagerAdapter;
/**
 * Which help set to show; stays 0 when the intent carries no "help" extra.
 */
int help_number=0;
/**
 * list_txt and list_dsc are parallel: index i of each belongs to page i, so both must grow
 * together.
 */
List<String> list_txt=new ArrayList<String>();
List<String> list_dsc=new ArrayList<String>();

	private ActionBarDrawerToggle toggle;
	Toolbar toolbar;

	public void toolbarInitialize() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(DeskActivity.instance.theme_color);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_desk, R.string.close_desk);
		toggle.setDrawerIndicatorEnabled(true);
		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		drawerLayout.setDrawerListener(toggle);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		toggle.syncState();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

public void setHelp(){
	try{
	// getExtras() is null when the intent has no extras; the exception is swallowed and
	// help_number keeps 0.
	help_number=this.getIntent().getExtras().getInt("help");
	}catch(Exception ex){}
	// Case 0 adds nine pages and case 1 three; any other number leaves both lists empty, so the
	// pager has no pages.
	switch(help_number){
	case 0:
		list_txt.add(getResources().getString(R.string.help_0_0));
		list_dsc.add(getResources().getString(R.string.help_desc_0_0));
		list_txt.add(getResources().getString(R.string.help_0_1));
		list_dsc.add(getResources().getString(R.string.help_desc_0_1));
		list_txt.add(getResources().getString(R.string.help_0_2));
		list_dsc.add(getResources().getString(R.string.help_desc_0_2));
		list_txt.add(getResources().getString(R.string.help_0_3));
		list_dsc.add(getResources().getString(R.string.help_desc_0_3));
		list_txt.add(getResources().getString(R.string.help_0_4));
		list_dsc.add(getResources().getString(R.string.help_desc_0_4));
		list_txt.add(getResources().getString(R.string.help_0_5));
		list_dsc.add(getResources().getString(R.string.help_desc_0_5));
		list_txt.add(getResources().getString(R.string.help_0_6));
		list_dsc.add(getResources().getString(R.string.help_desc_0_6));
		list_txt.add(getResources().getString(R.string.help_0_7));
		list_dsc.add(getResources().getString(R.string.help_desc_0_7));
list_txt.add(getResources().getString(R.string.help_0_8));
list_dsc.add(getResources().getString(R.string.help_desc_0_8));

		break;case 1:
			list_txt.add("costumize theme");
			list_txt.add("select your favorite theme");
			list_txt.add("jkg");
list_dsc.add("you can customize your website easy and chosen between item");
list_dsc.add("kjkjh");
list_dsc.add(".lllkldkjklk jlskdj lk j");
			
			break;
			
	}
	//set circle
	try{
		TextView mtextView=(TextView) findViewById(R.id.textView4);
		String string="";
		int current=0;
		// onCreate calls setHelp before pagerAdapter is assigned, so getCount throws here and the
		// catch skips the dots; onStart draws them later.
		int count=pagerAdapter.getCount();
		
		// For three pages with current 0 this builds
		// "<h1><strong>.</strong></h1><p>.</p><p>.</p>": one large bold dot, then two small ones.
		for(int i=0;i<count;i++ ){
			if(i==current)
				string+="<h1><strong>.</strong></h1>";
			else
				
				string+="<p>.</p>";
			
		}
		mtextView.setText(Html.fromHtml(string));
		// The colour is set after the text, so an empty or unparsable theme colour still leaves
		// the dots shown in the default colour.
		mtextView.setTextColor(Color.parseColor(GetTheme("theme_color")));
	}catch(Exception ex){}
	
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	toolbarInitialize();
	new setstatuscolor(this,DeskActivity.instance.theme_color);

	// Must come before the adapter is created so getCount sees the filled lists.
	setHelp();


	

viewPager=(ViewPager) findViewById(R.id.pager);
pagerAdapter=new PagerAdapter(this.getSupportFragmentManager());
viewPager.setAdapter(pagerAdapter);

viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
	@Override
	public void onPageSelected(int position) {
		try{
			TextView mtextView=(TextView) findViewById(R.id.textView4);
			String string="";
			// Same dot string as in setHelp, but the selected page gets the large dot; position 2
			// of 3 gives small, small, large.
			int current=position;
			int count=pagerAdapter.getCount();
			
			for(int i=0;i<count;i++ ){
				if(i==current)
					string+="<h1><strong>.</strong></h1>";
				else
					string+="<p>.</p>";
			}
			
			mtextView.setText(Html.fromHtml(string));
			mtextView.setTextColor(Color.parseColor(GetTheme("theme_color")));
		}catch(Exception ex){}

		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
});
	}
	

	/**
	 * An inner, non-static class, so getItem and getCount read help_number and the lists of the
	 * enclosing activity.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
		    super(fm);
		}
	
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();

			// help_number 0 and position 2 give "ic_help_0_2", which Helpfragment looks up as a
			// drawable name.
			args.putString("img", "ic_help_"+help_number+"_"+position);
			args.putString("txt", list_txt.get(position));
			args.putString("dsc",list_dsc.get(position));
			// Position and page count joined by "#", e.g. "2#9" for the third of nine pages.
			args.putString("scroll", String.valueOf(position)+"#"+String.valueOf(list_txt.size()));
			
			Fragment fragment = new Helpfragment();
			
			
			fragment.setArguments(args);
			return fragment;
				
			
		}
		
	
	
		@Override
		public int getCount() {
		    // The count comes from list_txt alone, so getItem relies on list_dsc being at least as
		    // long.
		    return list_txt.size();
		}
		}
	protected void onStart() {
		super.onStart();
		//set circle
		try{
			TextView mtextView=(TextView) findViewById(R.id.textView4);
			String string="";
			int current=0;
			// Redrawn with page 0 marked, whatever page the pager currently shows.
			int count=pagerAdapter.getCount();
			
			for(int i=0;i<count;i++ ){
				if(i==current)
					string+="<h1><strong>.</strong></h1>";
				else
					string+="<p>.</p>";
			}
			
			mtextView.setText(Html.fromHtml(string));
			mtextView.setTextColor(Color.parseColor(GetTheme("theme_color")));
		}catch(Exception ex){}
	}

	protected void onResume() {
		super.onResume();
		
		// title background
				try {
					LinearLayout ly = (LinearLayout) findViewById(R.id.title_background);
					// A missing view or unparsable colour leaves the title bar as laid out.
					ly.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
				} catch (Exception e) {}

	};
	
	
	/**
	 * Set the theme .
	 * @param  key indicate the key of theme
	 * @param  value indicate the  value of  value
	 */
	public void SaveTheme(String key,String value)
	{

		String split1="##^##";
		String split2="##@##";
		String var="";
		try{
		var=this.getThemefromDB();
		}catch(Exception ex){}
		String[] list=var.split(Pattern.quote(split1));
		boolean founded=false;
		for(String it:list){
			if(it.startsWith(key+split2)){
				var=var.replace(split1+it, split1+key+split2+value);
				founded=true;
				break;
			}
			
		}
		if(founded==false){
			var+=split1+key+split2+value;
		}
		this.saveThemetoDB(var);
setupdated("SYS18_Theme");
}
	
	/**
	 * Get the theme value.
	 * @param  key indicate the key of theme
	 */
	
	public String GetTheme(String key){
		String tmp="";
		try{
		String split1="##^##";
		String split2="##@##";
		String var=this.getThemefromDB();
		String[] list=var.split(Pattern.quote(split1));
		tmp="";
		for(String it:list){
			if(it.startsWith(key+split2)){
				// +5 is the length of "##@##", so the value starts right after the separator.
				tmp=it.substring(it.lastIndexOf(split2)+5);
			}
		}


		
		return tmp;
		}catch(Exception ex){tmp="";}
		return tmp;
		
		
	}
	
	
	
	/**
	 * Set value to indicate whether a link is updated .
	 *@param Url indicate link that is updated
	 */

public void setupdated(String Url){
		
		SharedPreferences shared_preferences=getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
		String string=shared_preferences.getString("sharing_url_update_text", "");
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String uri : urlsstring) {
			if (uri != null && !uri.trim().equals("")&&uri.trim().equals(Url)) {
				check = true;
			}
		}
		if (!check) {
			// Each name goes in with a leading separator, so split yields an empty first element,
			// which the blank check skips.
			string += "##@##"+Url;
		}
		shared_preferences.edit().putString("sharing_url_update_text", string).commit();
	
		
	}
/**
 * save theme to DataBase.
 *@param code indicates  what the new code that should  be saved
 */
	public void saveThemetoDB(String code)
	{
		DatabaseHandler db=new DatabaseHandler(this);
		// open runs outside the try here, so a failure to open reaches SaveTheme, which does not
		// catch it.
		db.open();
		try{
	
		db.changeContant("SYS18_Theme", code);
	}catch(Exception ex){}
	}
	/**
	 * get theme from DataBase.
	 * 
	 */
	public  String getThemefromDB(){
		DatabaseHandler db=new DatabaseHandler(this);;
		try{
		db=new DatabaseHandler(this.getApplicationContext());
		db.open();
		}catch(Exception ex){}
		
	
		// If open threw above, the exception was swallowed and the query still runs on this
		// handler.
		return db.getContant("SYS18_Theme");
		
		
	}

	
	public void onclick_nav(View v) {
		
		// The view must carry a tag, whose string picks the screen to start; "desk" starts none.
		String tag=v.getTag().toString();
		if (tag.equals("themes")) {
			Intent intent = new Intent(this, ThemeActivity.class);
			startActivity(intent);


		} else if (tag.equals("desk")) {


		} else if (tag.equals("pages")) {
			Intent intent = new Intent(this, PagesActivity.class);
			startActivity(intent);


		} else if (tag.equals("main_info")) {
			Intent intent = new Intent(this, StatisticActivity.class);
			startActivity(intent);


		} else if (tag.equals("help")) {
			Intent intent = new Intent(this, HelpActivity.class);
			// Requests help set 0 explicitly, the same set used when no extra is given.
			intent.putExtra("help", 0);
			startActivity(intent);


		} else if (tag.equals("about_us")) {
			Intent intent = new Intent(this, AboutusActivity.class);
			startActivity(intent);


		} 
		// Runs for every tag, matched or not, closing this screen even when nothing new was
		// started.
		finish();
	}
	
	
}
