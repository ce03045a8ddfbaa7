package com.welneria.nested.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.ThemeActivity;
import com.welneria.nested.net.SenderinfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** ThirdActivity's menus: the site menu in the sliding panel, and the drawer's share, send and theme items. */
@RunWith(RobolectricTestRunner.class)
public class PageSideMenuTest {
	static final String CARD = "1234567##$##Welcome";
	Context app;
	DatabaseHandler db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeskActivity.instance = Robolectric.buildActivity(DeskActivity.class).get();
		db = new DatabaseHandler(app);
		db.open();
		db.setinitilize();
		db.changeContant("Home", CARD + "##^##");
		db.changeContant("Shop", "");
	}

	ThirdActivity open() {
		ThirdActivity a = Robolectric.buildActivity(ThirdActivity.class,
				new Intent(app, ThirdActivity.class).putExtra("url", "Home")).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(ThirdActivity a, String text) {
		withText(a.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** Picks an entry of the latest list dialog. */
	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static EditText field(int id) {
		return (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String names(ThirdActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) s += ((menuitems) list.getAdapter().getItem(i)).datas.get(0) + ";";
		return s;
	}

	static void swipeFromRightEdge(ThirdActivity a) {
		View root = a.slidingMenu;
		float x = root.getWidth() - 4, y = root.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 2, y, 0));
		idle();
	}

	static void longPress(ThirdActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		idle();
	}

	@Test
	public void siteMenuItemsAreAddedOpenedRenamedMovedAndRemovedAndSaved() {
		ThirdActivity a = open();
		click(a, "Page menu");
		assertTrue(withText(a.getWindow().getDecorView(), "Pages").isShown());
		click(a, "Page menu");
		swipeFromRightEdge(a);
		assertTrue(withText(a.getWindow().getDecorView(), "Add link").isShown());

		click(a, "Add link");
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
		assertEquals("##$##2##@## ##@##Web##@##shop.example##$##1##@## ##@##Start##@##Home##$##1##@## ##@##Goods##@##Shop",
				db.getContant("SYS18_Menu"));
		assertTrue(db.getupdatedurl().contains("SYS18_Menu"));

		ListView list = (ListView) a.findViewById(R.id.listView);
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(ThirdActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Shop", page.getStringExtra("url"));
		list.performItemClick(null, 0, 0);
		assertEquals("http://shop.example", shadowOf(a).getNextStartedActivity().getDataString());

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

		assertEquals("Goods;Begin;", names(open()));
	}

	@Test
	public void drawerSharesAllContentAsTextAndOpensTheSendAndThemeScreens() {
		ThirdActivity a = open();
		click(a, "Share all as text");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("##$##Home##@##" + CARD + "##^##"));

		click(a, "Sync with server");
		assertEquals(SenderinfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, "Theme");
		assertEquals(ThemeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
