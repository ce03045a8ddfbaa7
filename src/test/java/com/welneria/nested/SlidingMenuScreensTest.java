package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welneria.nested.testing.AppDriver;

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
		AppDriver.standInDesk();
	}

	static SlidingMenu menu(Activity activity) {
		// Assumes the sliding menu is the first child of the content view; anything else there
		// makes the cast throw.
		return (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void menuKey(Activity activity) {
		// Only ACTION_DOWN is sent, and the tests show it is enough to toggle the menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void mainActivity() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// actioncolor opens the menu, and the menu key then closes it again.
		activity.findViewById(R.id.actioncolor).performClick();
		assertTrue(menu(activity).isMenuShowing());
		menuKey(activity);
		assertFalse(menu(activity).isMenuShowing());

		Object[][] items = { { "Themes", ThemeActivity.class }, { "Information", InformationActivity.class },
				{ "Help", HelpActivity.class }, { "About us", AboutusActivity.class } };
		// Each label is clicked in turn in the same menu, and opened() is given the activity class
		// that label should start.
		for (Object[] item : items) {
			withText(menu(activity), (String) item[0]).performClick();
			opened(activity, (Class<?>) item[1]);
		}
	}

	@Test
	public void domainActivity() {
		DomainActivity activity = Robolectric.buildActivity(DomainActivity.class).setup().get();
		menuKey(activity);
		assertTrue(menu(activity).isMenuShowing());

		// Items on these two screens are found by tag, not by their text.
		menu(activity).findViewWithTag("pages").performClick();
		opened(activity, PagesActivity.class);
		// Navigating away also finishes this screen.
		assertTrue(activity.isFinishing());
	}

	/** On a first run no theme colour is stored yet: the screen still opens, its menu keeping the layout's colour. */
	@Test
	public void domainActivityWithoutAStoredThemeColour() {
		// Stores null for the theme, as on a first run, before the activity reads it.
		AppDriver.openDatabase().changeContant("SYS18_Theme", null);
		DomainActivity activity = Robolectric.buildActivity(DomainActivity.class).setup().get();
		menuKey(activity);
		assertTrue(menu(activity).isMenuShowing());
	}

	@Test
	public void hostManagerActivity() {
		HostManagerActivity activity = Robolectric.buildActivity(HostManagerActivity.class).setup().get();
		menuKey(activity);
		assertTrue(menu(activity).isMenuShowing());

		menu(activity).findViewWithTag("about_us").performClick();
		opened(activity, AboutusActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void informationActivity() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_title)).setText("My shop");
		((EditText) activity.findViewById(R.id.edit_desc)).setText("Fresh bread daily");
		// Typed text is readable straight back through GetTheme, with no save step.
		assertEquals("My shop", activity.GetTheme("menu_text"));
		assertEquals("Fresh bread daily", activity.GetTheme("theme_text_desc"));

		// "Menu" and "Theme" are found by their text inside the actioncolor_color bar.
		withText(activity.findViewById(R.id.actioncolor_color), "Menu").performClick();
		assertTrue(menu(activity).isMenuShowing());
		withText(activity.findViewById(R.id.actioncolor_color), "Theme").performClick();
		opened(activity, ThemeActivity.class);
	}
}
