/*
 * Shows the main screen with a left sliding menu two thirds of the screen wide, toggled by a
 * button or the Menu key, and tints the actioncolor view from DeskActivity's theme color on each
 * resume. The navigation handlers start other activities without finishing this one, so it stays
 * underneath them. SaveTheme and GetTheme keep name/value pairs in one shared-preferences string
 * under sys18_theme, with '##@##' between entries and '##$##' between a name and its value.
 */
package com.welneria.nested;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.welneria.anna.DeskActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MainActivity extends Activity{
    SlidingMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.activity_main);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Integer division: a 1080 px screen gives a 720 px drawer.
        menu.setBehindWidth(width*2/3);
       
    }
    public void onclick_nav_toggle(View v) {
    	menu.toggle();
    	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key toggles the drawer and consumes the event; other keys fall through to the
		// default handling.
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
	    	menu.toggle();
			return true;
		}


		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		View view  = findViewById(R.id.actioncolor);
		// Uses the int color held by DeskActivity.instance directly, so that activity must already
		// exist.
		view.setBackgroundColor(DeskActivity.instance.theme_color);
	}
	/**
	 * Saving theme_color=#fff into '##@##theme_color##$###000' finds that entry and swaps its text
	 * for '##@##theme_color##$###fff'. With no match, the new entry is appended instead.
	 */
	public void SaveTheme(String theme_name,String data){
		 String sys18_theme_items_splitter="##@##";
		 String sys18_theme_items_splitter_2="##$##";
		 SharedPreferences shared_preferences=getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
		 String datas=shared_preferences.getString("sys18_theme", "");
		 // '##@##' contains no regex metacharacters, so this split is literal.
		 String[] current_sys18_thems=datas.split(sys18_theme_items_splitter);
		 boolean founded=false;
		 for(String current_theme:current_sys18_thems){
			 // The '##$##' in the prefix stops a name from matching a longer name that starts with
			 // it.
			 if (current_theme.startsWith(theme_name+sys18_theme_items_splitter_2)){
				 datas=datas.replace(sys18_theme_items_splitter+current_theme, sys18_theme_items_splitter+theme_name+sys18_theme_items_splitter_2+data);
				 founded=true;
				 break;
			 }
		 }
		 if (!founded){
			 datas=datas+sys18_theme_items_splitter+theme_name+sys18_theme_items_splitter_2+data;
		 }
		 // commit writes synchronously before the method returns.
		 shared_preferences.edit().putString("sys18_theme", datas).commit();
		
	}
    /**
     * Reads the same sys18_theme string. The last matching entry wins, and an absent name returns
     * an empty string.
     */
    public String GetTheme(String theme_name){
    	 String sys18_theme_items_splitter="##@##";
		 String sys18_theme_items_splitter_2="##$##";
		 SharedPreferences shared_preferences=getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
		 String datas=shared_preferences.getString("sys18_theme", "");
		 String[] current_sys18_thems=datas.split(sys18_theme_items_splitter);
		 String select="";
		 for(String current_theme:current_sys18_thems){
			 if (current_theme.startsWith(theme_name+sys18_theme_items_splitter_2)){
				 // The + 5 skips the five characters of '##$##'. For 'theme_color##$###fff' the
				 // splitter is at 11, so the value is '#fff'.
				 select=current_theme.substring(current_theme.lastIndexOf(sys18_theme_items_splitter_2)+5);
			 }
		 }
		 return select;
    }
    public void onclick_nav_theme(View v) {
    	Intent intent=new Intent(this,ThemeActivity.class);
    	startActivity(intent);
    }
    public void onclick_nav_aboutus(View v) {
    	Intent intent=new Intent(this,AboutusActivity.class);
    	startActivity(intent);
    }
    public void onclick_nav_help(View v) {
    	Intent intent=new Intent(this,HelpActivity.class);
    	intent.putExtra("help", 0);
    	startActivity(intent);
    }
    public void onclick_nav_info(View v) {
    	Intent intent=new Intent(this,InformationActivity.class);
    	startActivity(intent);
    }
}
