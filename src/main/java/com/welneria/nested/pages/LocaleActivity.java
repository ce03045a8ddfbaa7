/*
 * Routes app start-up by stored preferences: with no saved language it shows a language picker,
 * otherwise it applies the saved locale and forwards to lunchActivity when no user is stored or to
 * DeskActivity when one is. The language and the user both live in one private preferences file
 * under "App_locale_true" and "App_User", and setLocale writes the language so later launches skip
 * the picker.
 */
package com.welneria.nested.pages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;

import java.util.Locale;

public class LocaleActivity extends FragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty stored language is the only case that shows the picker layout; no redirect
		// happens then.
		if(getApplocale().equals("")){
			setContentView(R.layout.activity_locale);
		}else{
			// The saved locale is applied before the next activity starts, so that activity loads
			// its resources in that language.
			locale();
			if (getAppUser().equals("")) {
				Intent intent = new Intent(this, lunchActivity.class);
				startActivity(intent);
				// finish removes this router from the back stack, so Back on the next screen does
				// not return here.
				finish();
			} else {
				Intent intent = new Intent(this, DeskActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * The language code comes from the clicked view's tag; a view without a tag gives a null
	 * getTag(), and toString then throws.
	 */
	public void onclick_lacale(View v){
		setLocale(v.getTag().toString());

		if (getAppUser().equals("")) {
			Intent intent = new Intent(this, lunchActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, DeskActivity.class);
			startActivity(intent);
			finish();
		}

	}


	public void setLocale(String lang) {
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		// commit writes synchronously, so the key that getApplocale checks on the next launch is
		// stored before navigation.
		shared_preferences.edit().putString("App_locale_true",lang).commit();

		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The new locale is set on the shared Configuration and pushed back with
		// updateConfiguration, so strings loaded from these resources use it from then on.
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	public void locale(){
		try {
			SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
			// This is the same key setLocale writes; onCreate calls this only when the value is
			// non-empty.
			String language =shared_preferences.getString("App_locale_true","");
			Locale myLocale = new Locale(language);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}catch (Exception e){

		}
	}


	public String getAppUser(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String user =shared_preferences.getString("App_User","");
		return  user;
	}

	public String getApplocale(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String locale =shared_preferences.getString("App_locale_true", "");
		return  locale;
	}



}
