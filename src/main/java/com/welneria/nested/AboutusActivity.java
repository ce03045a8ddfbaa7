/*
 * Shows an about screen whose toolbar and status bar take DeskActivity's theme colour, whose
 * background takes the stored "theme_color" entry, and whose version label gets the app's version
 * name appended. toolbarInitialize builds the drawer toggle during onCreate, and onPostCreate
 * later syncs it, so onCreate must run it first. Theme entries are read and written by GetTheme
 * and SaveTheme, which parse and rebuild one delimited string kept in the database under
 * "SYS18_Theme". SaveTheme also records that name in shared preferences through setupdated.
 */
package com.welneria.nested;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class AboutusActivity extends ActionBarActivity {

	private ActionBarDrawerToggle toggle;
	Toolbar toolbar;

	public void toolbarInitialize() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Reads a static field of DeskActivity, so that activity's instance must already be set or
		// this throws.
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
		// toggle is only assigned in toolbarInitialize, so onCreate must have called it before
		// this runs.
		toggle.syncState();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

	public void onclick_nav(View v) {
		new slidinghelper(AboutusActivity.this, v);
		// The clicked view is handed to slidinghelper, then this screen is closed.
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new setstatuscolor(this, DeskActivity.instance.theme_color);
		setContentView(R.layout.activity_aboutus);
		toolbarInitialize();
		try {
			View ly = findViewById(R.id.background);
			// When no colour is stored, GetTheme returns "" and parseColor throws; the catch keeps
			// the layout's own background.
			ly.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
		} catch (Exception e) {

		}
		TextView v = (TextView) findViewById(R.id.TextView041);
		// Keeps the label text from the layout and adds a space and the versionName after it.
		v.setText(v.getText().toString() + " " + getVersion());
	}

	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// Stays "" when the package lookup fails, so the label then ends with a bare space.
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public void onclick_opensite(View vie) {
		try {

			String url = "www.sample-builder.example";
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Failures here, such as no app able to view the URI, are swallowed.
			startActivity(i);
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();
	};

	/**
	 * Set the theme .
	 * 
	 * @param key
	 *            indicate the key of theme
	 * @param value
	 *            indicate the value of value
	 */
	public void SaveTheme(String key, String value) {
		// Stored format: each entry is split1 followed by key, split2 and value, e.g.
		// "##^##theme_color##@###3f51b5".
		String split1 = "##^##";
		String split2 = "##@##";
		String var = "";
		try {
			var = this.getThemefromDB();
		} catch (Exception e) {

		}
		// With nothing stored, split yields one empty string, nothing matches, and the entry is
		// appended, giving "##^##key##@##value".
		String[] list = var.split(Pattern.quote(split1));
		boolean founded = false;
		for (String it : list) {
			if (it.startsWith(key + split2)) {
				// Matching on split1 plus the entry works because every entry is written with a
				// leading split1.
				var = var.replace(split1 + it, split1 + key + split2 + value);
				founded = true;
				break;
			}

		}
		if (founded == false) {
			var += split1 + key + split2 + value;
		}

		saveThemetoDB(var);
		setupdated("SYS18_Theme");
	}

	/**
	 * Get the theme value.
	 * 
	 * @param key
	 *            indicate the key of theme
	 */
	public String GetTheme(String key) {
		String tmp = "";
		try {
			String split1 = "##^##";
			String split2 = "##@##";
			String var = this.getThemefromDB();
			String[] list = var.split(Pattern.quote(split1));
			tmp = "";
			for (String it : list) {
				if (it.startsWith(key + split2)) {
					// +5 skips the five-character split2; in "theme_color##@###3f51b5" it sits at
					// index 11, so the value starts at 16 and is "#3f51b5". A later matching entry
					// overwrites an earlier one.
					tmp = it.substring(it.lastIndexOf(split2) + 5);
				}
			}

			return tmp;
		} catch (Exception ex) {
			tmp = "";
		}
		return tmp;
	}

	/**
	 * Set value to indicate whether a link is updated .
	 * 
	 * @param Url
	 *            indicate link that is updated
	 */
	public void setupdated(String Url) {
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
		// Names joined by "##@##"; starts as "" when nothing was saved.
		String string = shared_preferences.getString("sharing_url_update_text", "");
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String uri : urlsstring) {
			// Compared after trimming, so a name already listed is not appended again.
			if (uri != null && !uri.trim().equals("") && uri.trim().equals(Url)) {
				check = true;
			}
		}
		if (!check) {
			string += "##@##" + Url;
		}
		// commit writes synchronously before returning.
		shared_preferences.edit().putString("sharing_url_update_text", string).commit();

	}

	/**
	 * save theme to DataBase.
	 * 
	 * @param code
	 *            indicates what the new code that should be saved
	 */
	public void saveThemetoDB(String code) {
		try {
			DatabaseHandler db = new DatabaseHandler(this);
			db.open();
			// Failures while opening or writing are swallowed, so SaveTheme gets no sign of them.
			db.changeContant("SYS18_Theme", code);
		} catch (Exception ex) {

		}
	}

	/**
	 * get theme from DataBase.
	 * 
	 */
	public String getThemefromDB() {
		DatabaseHandler db = new DatabaseHandler(this);
		try {
			// The handler is replaced by one on the application context; if open throws, the
			// exception is swallowed and getContant still runs on it.
			db = new DatabaseHandler(this.getApplicationContext());
			db.open();
		} catch (Exception ex) {

		}

		return db.getContant("SYS18_Theme");
	}
}
