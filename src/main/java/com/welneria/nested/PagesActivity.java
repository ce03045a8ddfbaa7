/*
 * Hosts PagesFragment and PagesMenuFragment as swipeable tabs under a themed toolbar with a drawer
 * toggle, and stores theme settings in the page database. onCreate opens the DatabaseHandler,
 * builds the toolbar and toggle, publishes itself in instance, then binds MyPagerAdapter to the
 * ViewPager and the tab strip and colours them. Theme values are key/value pairs kept in one
 * string under the SYS18_Theme record. SaveTheme rewrites that string and marks SYS18_Theme as
 * updated in shared preferences, and GetTheme reads a value back.
 */
package com.welneria.nested;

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
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class PagesActivity extends ActionBarActivity {
	/**
	 * Set in onCreate and null before that.
	 */
	public static PagesActivity instance = null;
	Toolbar toolbar;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	
	DatabaseHandler dbHandler;
	ImageDataBaseHandler imagedbHandler;

	/**
	 * Needs DeskActivity.instance to be set for the theme color; the toggle it creates is synced
	 * in onPostCreate, so it must run during onCreate.
	 */
	public void toolbarInitialize() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(DeskActivity.instance.theme_color);

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.open_desk, R.string.close_desk);

		toggle.setDrawerIndicatorEnabled(true);
		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		drawerLayout.setDrawerListener(toggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the drawer state is restored, so the indicator matches whether the drawer is
		// open.
		toggle.syncState();
	}

	private ActionBarDrawerToggle toggle;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

	/**
	 * Hands the clicked view to slidinghelper and then closes this activity.
	 */
	public void onclick_nav(View v) {
		new slidinghelper(this, v);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages);
		dbHandler = new DatabaseHandler(this);
		dbHandler.open();
		// The toolbar must exist before the status color and the tabs are set up.
		toolbarInitialize();
		new setstatuscolor(this, DeskActivity.instance.theme_color);

		PagesActivity.instance = this;
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		PagesActivity.instance = this;
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Converts 4 dp to pixels; at a density of 2.0 this is 8 px.
		final int pageMargin = (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						4,
						getResources()
								.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		// Must follow the assignment of tabs, because changeColor uses tabs outside its try block.
		changeColor(DeskActivity.instance.theme_color);
	}
	/**
	 * Forwards to the static PagesMenuFragment.instance and throws if that is still null.
	 */
	public void onclick_add_menu_link(View v){
		PagesMenuFragment.instance.add_menu_link( v);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Built from resources when the adapter is created; its two entries fix the tab count at
		 * 2.
		 */
		private final String[] TITLES = {
				getResources().getString(R.string.activity_pages_0),
				getResources().getString(R.string.activity_pages_1), };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Position 0 gives PagesFragment and position 1 gives PagesMenuFragment; any other
			// position gives ThemesGridFragment.
			switch (position) {
			case 0:
				fragment = new PagesFragment();
				break;
			case 1:
				fragment = new PagesMenuFragment();
				break;

			default:
				fragment = new ThemesGridFragment();
			}

			return fragment;
		}
	}

	/**
	 * A missing color bar is ignored, but the tab strip must exist; the indicator and text stay
	 * white.
	 */
	public void changeColor(int newColor) {

		try {
			LinearLayout layout = (LinearLayout) findViewById(R.id.actioncolor_color);

			layout.setBackgroundColor(newColor);
		} catch (Exception e) {
			;
		}

		tabs.setIndicatorColor(Color.parseColor("#ffffff"));
		tabs.setBackgroundColor(newColor);

		tabs.setTextColor(Color.parseColor("#ffffff"));
	}

	/**
	 * Starting from an empty record, SaveTheme("color","red") gives "##^##color##@##red". A later
	 * SaveTheme("color","blue") finds that entry and replaces it with "##^##color##@##blue".
	 */
	public void SaveTheme(String key, String value) {

		String sep1 = "##^##";
		String sep2 = "##@##";

		String datas = "";
		try {
			datas = getThemefromDB();
		} catch (Exception e) {
		}
		boolean founded = false;
		// Quoted because ^ is a regex metacharacter.
		String[] strings = datas.split(Pattern.quote(sep1));
		for (String string : strings) {
			if (string.startsWith(key + sep2)) {
				// Matching with the leading separator anchors the key at the start of an entry;
				// replace changes every occurrence of that text.
				datas = datas.replace(sep1 + string, sep1 + key + sep2 + value);
				founded = true;
				break;
			}
		}
		if (!founded) {
			datas = datas + sep1 + key + sep2 + value;
		}
		saveThemetoDB(datas);
		// Records SYS18_Theme in the shared list of updated items.
		setupdated("SYS18_Theme");
	}

	public String GetTheme(String key) {

		try {
			String sep1 = "##^##";
			String sep2 = "##@##";

			String datas = "";

			datas = getThemefromDB();

			String[] strings = datas.split(Pattern.quote(sep1));
			String result = "";
			for (String string : strings) {
				if (string.startsWith(key + sep2)) {
					// The 5 is the length of ##@##: in "color##@##red" the last separator is at
					// index 5, so the substring starts at 10 and gives "red". If several entries
					// match, the last one wins.
					result = string.substring(string.lastIndexOf(sep2) + 5);
				}
			}

			return result;

		} catch (Exception e) {
		}
		return "";

	}

	/**
	 * Keeps a ##@##-joined list of updated names in shared preferences and appends Url only if no
	 * trimmed entry already equals it; "" becomes "##@##SYS18_Theme".
	 */
	public void setupdated(String Url) {

		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_test", MODE_PRIVATE);

		String string = shared_preferences.getString("sharing_url_update_text",
				"");
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String s : urlsstring) {

			// Blank pieces, including the leading one made by the leading separator, are ignored.
			if (s != null && !s.trim().equals("")) {
				if (s.trim().equals(Url)) {
					check = true;
				}
			}
		}

		if (!check) {
			string = string + "##@##" + Url;
		}
		shared_preferences.edit()
				.putString("sharing_url_update_text", string).commit();

	}

	public void saveThemetoDB(String code) {

		try {

			// Write failures are swallowed.
			dbHandler.changeContant("SYS18_Theme", code);

		} catch (Exception e) {
		}
	}

	public String getThemefromDB() {

		// Unlike saveThemetoDB, this can throw; SaveTheme and GetTheme both catch the error.
		return dbHandler.getContant("SYS18_Theme");
	}

}
