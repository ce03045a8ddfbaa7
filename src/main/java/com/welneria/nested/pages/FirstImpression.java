package com.welneria.nested.pages;

import android.content.Context;
import android.content.SharedPreferences;

import com.welneria.nested.R;

/**
 * The tips shown once on a screen, one at a time. A tip is {drawable name, title, description,
 * link text, code}; tapping its link marks the code seen, kept in the shared preferences.
 */
public class FirstImpression {

	Context mcontext;
	static final String SEEN = "first_impression_seen";

	/**
	 * These arrays are parallel and must stay the same length. The tip at index i has code i+1.
	 */
	static final String[] SCREENS = { "desk", "desk", "desk", "desk" };
	static final String[] DRAWABLES = { "ic_tip_theme", "ic_tip_pages", "ic_tip_sync", "ic_tip_manage" };
	static final int[] TITLES = { R.string.tip_theme_title, R.string.tip_pages_title,
			R.string.tip_sync_title, R.string.tip_manage_title };
	static final int[] DESCS = { R.string.tip_theme_desc, R.string.tip_pages_desc,
			R.string.tip_sync_desc, R.string.tip_manage_desc };

	public FirstImpression(Context context) {
		mcontext = context;
	}

	SharedPreferences getPreferences() {
		return mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
	}

	// the next tip of the screen not seen yet, or null when none is left
	public String[] getdata(String screen) {
		// Wrapped so that code "1" is not found inside "11".
		String seen = "##@##" + getPreferences().getString(SEEN, "") + "##@##";
		for (int i = 0; i < SCREENS.length; i++) {
			String code = String.valueOf(i + 1);
			if (SCREENS[i].equals(screen) && !seen.contains("##@##" + code + "##@##")) {
				return new String[] { DRAWABLES[i], mcontext.getString(TITLES[i]),
						mcontext.getString(DESCS[i]), mcontext.getString(R.string.tip_link), code };
			}
		}
		// Also null for a screen with no tips listed.
		return null;
	}

	public void onclick(String code) {
		String seen = getPreferences().getString(SEEN, "");
		if (!("##@##" + seen + "##@##").contains("##@##" + code + "##@##")) {
			// A code is appended only once, so repeated taps leave the text unchanged.
			getPreferences().edit().putString(SEEN, seen + "##@##" + code).commit();
		}
	}
}
