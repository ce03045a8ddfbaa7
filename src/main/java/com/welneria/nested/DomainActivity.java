package com.welneria.nested;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.regex.Pattern;

/**
 * Reuses the activity_aboutus layout with a left sliding menu attached in place of a drawer
 * toolbar.
 */
public class DomainActivity extends Activity  {

	// the sliding menu attached in onCreate
	SlidingMenu slidingMenu;

	public void onclick_nav(View v) {

	new	slidinghelper(this,v);
	finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		new setstatuscolor(this,DeskActivity.instance.theme_color);
		setContentView(R.layout.activity_aboutus);
		SlidingMenu menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The menu is attached to the content only, so the action bar stays put while the menu
		// slides.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.navigation_main);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
			// The menu covers two thirds of the screen width, e.g. 720 px wide gives 480.
			menu.setBehindWidth(displaymetrics.widthPixels*2/3);
		slidingMenu = menu;
		
		// The slidinghelper built with only the activity is never stored.
		new slidinghelper(this);
		

	}

	public void onclick_nav_toggle(View v) {
		slidingMenu.toggle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The hardware menu key opens or closes the sliding menu instead of the options menu.
			slidingMenu.toggle();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
				View ly = findViewById(R.id.menu);
				// An empty or invalid stored colour throws, and the menu keeps its layout colour.
				ly.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
		} catch (Exception e) {
		}
		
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
		// Same "##^##key##@##value" format as AboutusActivity; both write the same SYS18_Theme
		// row.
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
				// The 5 is the length of "##@##".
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
		// Entries are "##@##"-separated, and a name is added only when absent.
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String uri : urlsstring) {
			if (uri != null && !uri.trim().equals("")&&uri.trim().equals(Url)) {
				check = true;
			}
		}
		if (!check) {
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
	try{	DatabaseHandler db=new DatabaseHandler(this);
		db.open();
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
		// If open fails, getContant still runs on the unopened handler.
		db=new DatabaseHandler(this.getApplicationContext());
		db.open();
		}catch(Exception ex){}
		
	
		return db.getContant("SYS18_Theme");
		
		
	}
}
