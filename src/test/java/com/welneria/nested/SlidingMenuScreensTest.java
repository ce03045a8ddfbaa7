package com.welneria.nested;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welneria.nested.testing.NestSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that nothing in the app starts, opened by explicit intent: their sliding menu and navigation. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuScreensTest {
	@Before
	public void desk() {
		NestSite.deskOpen();
	}

	static SlidingMenu menu(Activity activity) {
		return (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void menuKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void mainActivity() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.actioncolor).performClick();
		assertTrue(menu(activity).isMenuShowing());
		menuKey(activity);
		assertFalse(menu(activity).isMenuShowing());

		String[][] items = { { "Themes", "ThemeActivity" }, { "Information", "InformationActivity" },
				{ "Help", "HelpActivity" }, { "About us", "AboutusActivity" } };
		for (String[] item : items) {
			withText(menu(activity), item[0]).performClick();
			assertEquals("com.welneria.nested." + item[1], opened(activity));
		}
	}

	@Test
	public void domainActivity() {
		DomainActivity activity = Robolectric.buildActivity(DomainActivity.class).setup().get();
		menuKey(activity);
		assertTrue(menu(activity).isMenuShowing());

		menu(activity).findViewWithTag("pages").performClick();
		assertEquals(PagesActivity.class.getName(), opened(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hostManagerActivity() {
		HostManagerActivity activity = Robolectric.buildActivity(HostManagerActivity.class).setup().get();
		menuKey(activity);
		assertTrue(menu(activity).isMenuShowing());

		menu(activity).findViewWithTag("about_us").performClick();
		assertEquals(AboutusActivity.class.getName(), opened(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void informationActivity() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_title)).setText("My shop");
		((EditText) activity.findViewById(R.id.edit_desc)).setText("Fresh bread daily");
		assertEquals("My shop", activity.GetTheme("menu_text"));
		assertEquals("Fresh bread daily", activity.GetTheme("theme_text_desc"));

		withText(activity.findViewById(R.id.actioncolor_color), "Menu").performClick();
		assertTrue(menu(activity).isMenuShowing());
		withText(activity.findViewById(R.id.actioncolor_color), "Theme").performClick();
		assertEquals(ThemeActivity.class.getName(), opened(activity));
	}
}
