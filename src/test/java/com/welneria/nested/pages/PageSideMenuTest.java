/*
 * Exercises ThirdActivity's menus on a database reset by setinitilize, holding a one-card Home
 * page and an empty Shop page. Helpers click views by their text, pick dialog items, fill dialog
 * fields, read the sliding menu's list, and fake a right-edge swipe or a long press. The site-menu
 * test builds three entries, then opens, renames, reorders and deletes them. It checks SYS18_Menu
 * and a freshly opened page. Other tests cover an entry with one data field and the drawer's
 * share, send and theme items.
 */
package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.settle;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welneria.nested.R;
import com.welneria.nested.ThemeActivity;
import com.welneria.nested.net.SenderinfoActivity;
import com.welneria.nested.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** ThirdActivity's menus: the site menu in the sliding panel, and the drawer's share, send and theme items. */
@RunWith(RobolectricTestRunner.class)
public class PageSideMenuTest {
	static final String CARD = "1234567##$##Welcome";
	DatabaseHandler db;

	@Before
	public void setUp() {
		AppDriver.standInDesk();
		db = openDatabase();
		db.setinitilize();
		// Home gets one card closed by ##^##, and Shop exists with no cards so that a menu entry
		// can target it.
		db.changeContant("Home", CARD + "##^##");
		db.changeContant("Shop", "");
	}

	/**
	 * settle after each click lets posted UI work and dialogs appear before the next step.
	 */
	static void click(ThirdActivity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
		settle();
	}

	/** Picks an entry of the latest list dialog. */
	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	static EditText field(int id) {
		return (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	static String names(ThirdActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		String s = "";
		// Each row's name is the first of its datas, and each name is followed by ";", so two rows
		// give "Goods;Begin;".
		for (int i = 0; i < list.getAdapter().getCount(); i++) s += ((menuitems) list.getAdapter().getItem(i)).datas.get(0) + ";";
		return s;
	}

	static void swipeFromRightEdge(ThirdActivity a) {
		View root = a.slidingMenu;
		// The swipe starts 4 pixels inside the right edge at mid-height and moves to half that x,
		// with event times spanning 100 ms.
		float x = root.getWidth() - 4, y = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 2, y, 0));
		settle();
	}

	static void longPress(ThirdActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The long-click listener is called directly with a null view and the row as both position
		// and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		settle();
	}

	@Test
	public void siteMenuItemsAreAddedOpenedRenamedMovedAndRemovedAndSaved() {
		ThirdActivity a = page("Home");
		// "Page menu" toggles: the first click shows the Pages panel, the second closes it before
		// the swipe opens the site menu.
		click(a, "Page menu");
		assertTrue(withText(a.getWindow().getDecorView(), "Pages").isShown());
		click(a, "Page menu");
		swipeFromRightEdge(a);
		assertTrue(withText(a.getWindow().getDecorView(), "Add link").isShown());

		click(a, "Add link");
		// In the add dialog, item 0 makes a web link with a name and an address, and item 1 links
		// to the current page with only a name. Item 2 asks for a page from a second list, where
		// item 1 gives Shop here.
		choose(0);
		field(R.id.edt_menu).setText("Web");
		field(R.id.edt_menu1).setText("shop.example");
		confirm();
		click(a, "Add link");
		choose(1);
		field(R.id.edt_menu).setText("Start");
		confirm();
		click(a, "Add link");
		choose(2);
		choose(1);
		field(R.id.edt_menu).setText("Goods");
		confirm();
		// Each entry starts with ##$##, then its type, a blank field, the name and the target,
		// joined by ##@##. Type 2 is the web link and type 1 a page.
		assertEquals("##$##2##@## ##@##Web##@##shop.example##$##1##@## ##@##Start##@##Home##$##1##@## ##@##Goods##@##Shop",
				db.getContant("SYS18_Menu"));
		// The menu edit must also be queued for upload.
		assertTrue(db.getupdatedurl().contains("SYS18_Menu"));

		ListView list = (ListView) a.findViewById(R.id.listView);
		list.performItemClick(null, 2, 2);
		assertEquals("Shop", opened(a, ThirdActivity.class).getStringExtra("url"));
		list.performItemClick(null, 0, 0);
		assertEquals("http://shop.example", shadowOf(a).getNextStartedActivity().getDataString());

		// Long-press item 0 renames Start to Begin. Item 1 and then 0 moves Goods to the top,
		// giving Goods, Web, Begin. Item 2, once confirmed, deletes row 1, which is Web.
		longPress(a, 1);
		choose(0);
		assertEquals("Start", field(R.id.edt_menu).getText().toString());
		field(R.id.edt_menu).setText("Begin");
		confirm();
		longPress(a, 2);
		choose(1);
		choose(0);
		longPress(a, 1);
		choose(2);
		confirm();
		assertEquals("##$##1##@## ##@##Goods##@##Shop##$##1##@## ##@##Begin##@##Home", db.getContant("SYS18_Menu"));

		// Reopening Home shows the saved order, not just the one on screen.
		assertEquals("Goods;Begin;", names(page("Home")));
	}

	/** A stored entry with a single data field (as getcode writes it) keeps its name. */
	@Test
	public void aStoredEntryWithOneDataFieldIsListed() {
		// The entry has a type, a blank field and a name, but no target.
		db.changeContant("SYS18_Menu", "##$##2##@## ##@##Web");
		assertEquals("Web;", names(page("Home")));
	}

	@Test
	public void drawerSharesAllContentAsTextAndOpensTheSendAndThemeScreens() {
		ThirdActivity a = page("Home");
		// Share starts a chooser wrapping a plain-text ACTION_SEND, whose text holds Home as
		// ##$##Home##@## followed by its stored code.
		click(a, "Share all as text");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("##$##Home##@##" + CARD + "##^##"));

		// The send and theme items each start their own screen, checked by the intent's target
		// class.
		click(a, "Sync with server");
		opened(a, SenderinfoActivity.class);
		click(a, "Theme");
		opened(a, ThemeActivity.class);
	}
}
