/*
 * Lets the user pick an app colour on a screen with four tabbed pages. A PagerSlidingTabStrip is
 * bound to a ViewPager fed by MyPagerAdapter. Tapping a colour view calls onColorClicked, and
 * changeColor repaints the status bar, toolbar, tabs and preview swatch and records currentColor.
 * currentColor is kept in the saved instance state and reapplied on restore. The activity
 * publishes itself through the static instance field. SaveTheme and GetTheme keep the same
 * "##^##key##@##value" database string that StatisticActivity uses.
 */
package com.welneria.nested;

import android.content.Context;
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

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class ThemeActivity extends ActionBarActivity {
	private ViewPager pager;
	static ThemeActivity instance;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;

	Toolbar toolbar;
	private ActionBarDrawerToggle toggle;

	/**
	 * Must run after setContentView. It sets toolbar, which changeColor repaints, and toggle,
	 * which onPostCreate syncs.
	 */
	public void toolbarInitialize() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(DeskActivity.instance.theme_color);
		DrawerLayout drawerlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerlayout, toolbar,
				R.string.open_desk, R.string.close_desk);
		toggle.setDrawerIndicatorEnabled(true);

		toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
		drawerlayout.setDrawerListener(toggle);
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

	public void onclick_nav(View view) {
		new slidinghelper(this, view);

		finish();
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_themes);

		toolbarInitialize();

		new setstatuscolor(this,
				DeskActivity.instance.theme_color);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// The static instance is set before the pager creates its fragments.
		instance = this;

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current screen density, for example 8 px at a density of
		// 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		currentColor = DeskActivity.instance.theme_color;

		changeColor(currentColor);
	}

	/**
	 * toolbar and tabs must already be set, which is why onCreate calls this last.
	 */
	public void changeColor(int newColor) {
		new setstatuscolor(this, newColor);
		View v1 = findViewById(R.id.actioncolor_color);
		v1.setBackgroundColor(newColor);

		toolbar.setBackgroundColor(newColor);

		tabs.setIndicatorColor(Color.parseColor("#ffffff"));
		tabs.setBackgroundColor(newColor);
		tabs.setTextColor(Color.parseColor("#ffffff"));

		currentColor = newColor;

	}

	/**
	 * The tapped view's tag must hold a string that Color.parseColor accepts, such as "#3f51b5";
	 * otherwise parseColor throws.
	 */
	public void onColorClicked(View v) {
		int color = Color.parseColor(v.getTag().toString());
		changeColor(color);
	}

	private static final String STATE_CURRENT_COLOR = "currentColor";
	private int currentColor;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CURRENT_COLOR, currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// getInt returns 0 if the key is missing, and 0 is then applied as the colour.
		currentColor = state.getInt(STATE_CURRENT_COLOR);
		changeColor(currentColor);
	}

	/**
	 * Same entry format and replace-or-append rule as described for GetTheme below. A null from
	 * the database is treated as an empty string before splitting.
	 */
	public void SaveTheme(String key, String t) {
		boolean founded = false;
		String seprator1 = "##^##";
		String seprator2 = "##@##";
		String datas = "";
		try {
			datas = getThemefromDB();
			if (datas == null)
				datas = "";
		} catch (Exception e) {

		}
		String[] ss = datas.split(Pattern.quote(seprator1));

		for (String s : ss) {
			if (s.startsWith(key + seprator2)) {
				datas = datas.replace(seprator1 + s, seprator1 + key + seprator2
						+ t);
				founded = true;
				break;
			}
		}
		if (!founded) {
			datas = datas + seprator1 + key + seprator2 + t;
		}

		saveThemetoDB(datas);

		setupdated("SYS18_Theme");
	}

	/**
	 * Returns the value of the last entry whose text starts with key followed by "##@##", or "" on
	 * no match or on any exception.
	 */
	public String GetTheme(String key) {

		try{
		String tt;
		String seprator1 = "##^##";
		String seprator2 = "##@##";

		String datas = getThemefromDB();
		if (datas == null)
			datas = "";
		String[] ss = datas.split(Pattern.quote(seprator1));

		tt = "";
		for (String s : ss) {
			if (s.startsWith(key + seprator2)) {
				// value follows the 5-character separator
				tt = s.substring(s.lastIndexOf(seprator2) + 5);

			}
		}
		return tt;
		}catch (Exception e){
			return "";
		}
	}

	/**
	 * Adds Url to the "##@##"-joined update list in shared preferences only when no trimmed
	 * element already equals it.
	 */
	public void setupdated(String Url) {
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		String seprator1 = "##@##";
		String url = shared_preferences.getString("sharing_url_update_text", "");
		String[] urls = url.split(seprator1);
		boolean ifhave = false;
		for (String s : urls) {
			if (s != null && !s.trim().equals("")
					&& s.trim().equals(Url)) {
				ifhave = true;
			}
		}
		String resurl = url;
		if (!ifhave) {
			resurl = resurl + seprator1 + Url;
		}

		shared_preferences.edit().putString("sharing_url_update_text", resurl)
				.commit();
	}

	/**
	 * Exceptions from opening or writing are not caught here, so they reach the caller of
	 * SaveTheme.
	 */
	public void saveThemetoDB(String code) {

		DatabaseHandler data = new DatabaseHandler(this);
		data.open();
		data.changeContant("SYS18_Theme", code);

	}

	public String getThemefromDB() {
		DatabaseHandler data = new DatabaseHandler(this);
		data = new DatabaseHandler(getApplicationContext());
		data.open();
		return data.getContant("SYS18_Theme");

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The titles are read through the enclosing activity's resources, so this inner adapter
		 * can exist only with a ThemeActivity. Their count of four sets getCount.
		 */
		private final String[] TITLES = {
				getResources().getString(R.string.activity_themes_grid_0),
				getResources().getString(R.string.activity_themes_grid_1),
				getResources().getString(R.string.activity_themes_grid_2),
				getResources().getString(R.string.activity_themes_grid_3) };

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

		/**
		 * Positions 0 and 3 return a ThemesGridFragment whose "url" argument is "themes" or
		 * "pattern". Position 1 returns the colour page and position 2 the info page. Any other
		 * position falls through to a grid with "themes".
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putString("url", "themes");
			switch (position) {
			case 0:
				args.putString("url", "themes");
				break;
			case 1:
				return new ThemesColorFragment();
			case 2:
				return new ThemesInfoFragment();
			case 3:
				args.putString("url", "pattern");
				break;
			}
			Fragment fragment = new ThemesGridFragment();
			fragment.setArguments(args);
			return fragment;
		}

	}
}
