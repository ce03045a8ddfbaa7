/*
 * Drives the pages screen against a fresh desk and the pages database held in db. The tests add
 * pages through the floating button, open and delete them, store theme settings, and edit the menu
 * by renaming, dragging, removing and adding items. Most tests seed the database with
 * changeContant before open(), so the activity reads those contents at start-up. Each test then
 * checks both the rendered rows and the stored strings. rows() forces a measure and layout so that
 * list children exist to be read.
 */
package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.find;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.preferences;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.FloatingActionButton;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {
	DatabaseHandler db;

	/**
	 * Runs before every test, so each one starts from startDesk() and a database handle opened
	 * after it.
	 */
	@Before
	public void desk() {
		startDesk();
		db = openDatabase();
	}

	/**
	 * Builds a new activity on each call, and setup() runs its start-up against the database as
	 * seeded so far.
	 */
	private PagesActivity open() {
		return Robolectric.buildActivity(PagesActivity.class).setup().get();
	}

	@Test
	public void addsPagesByUnusedNameAndOpensThem() {
		PagesActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listView1);

		// addPage returns the toast text, and the done message means the page was accepted.
		assertEquals(activity.getString(R.string.dialoge_done), addPage(activity, "Shop"));
		assertEquals("[Home, Shop]", rows(list).toString());
		// The new page exists but its content starts empty.
		assertEquals("", db.getContant("Shop"));
		// Adding a page also adds a menu entry that points to it.
		assertTrue(db.getContant("SYS18_Menu").contains("##$##1##@## ##@##Shop##@##Shop"));
		String refused = activity.getString(R.string.dialoge_pleaseenteranothername);
		// Names already in use are refused, whether the page came from the desk or was just added.
		assertEquals(refused, addPage(activity, "Home"));
		assertEquals(refused, addPage(activity, "Shop"));
		// "_" marks a sub-page, which the list leaves out
		assertEquals(refused, addPage(activity, "my_shop"));
		assertEquals("[Home, Shop]", rows(list).toString());

		// Row 0 is Home, so position 1 is Shop.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("Shop", opened(activity, ThirdActivity.class).getStringExtra("url"));
	}

	@Test
	public void deletingAPageClearsItsSubPagesAndPicturesButNotPagesItLinksTo() {
		ImageDataBaseHandler images = openImageDatabase();
		// Picture "0" is the one the About_1 card names, and it must be gone after About is
		// deleted.
		images.addContact("0", new byte[] { 1, 2, 3 });
		// About gets three link cards: one to its sub-page About_1, one to the top-level page
		// Contact, and one to a web address.
		db.changeContant("About", "##^##22##$##sub##$####$##About_1##$##0##^##22##$##go##$####$##Contact##$##0"
				+ "##^##22##$##web##$####$##http://blog.example##$##0");
		// the sub-page also links back to itself
		db.changeContant("About_1", "##^##22##$##photo##$##0##$####$##0##^##22##$##top##$####$##About_1##$##0");
		db.changeContant("Contact", "##^##1##$##hello");
		PagesActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals("[Home, About, Contact]", rows(list).toString());

		// A long press on row 1 (About) asks for confirmation, and confirm() accepts it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		confirm();

		assertEquals("[Home, Contact]", rows(list).toString());
		assertFalse(db.getRoots().contains("About"));
		// About_1 is cleared even though it links to itself.
		assertEquals("", db.getContant("About_1"));
		assertFalse(images.getAllurl().contains("0"));
		// Contact is only linked to, so its content stays exactly as seeded.
		assertEquals("##^##1##$##hello", db.getContant("Contact"));
	}

	@Test
	public void themeSettingsAreStoredAndReadBack() {
		PagesActivity activity = open();
		activity.SaveTheme("theme_color", "#E91E63");
		assertEquals("#E91E63", activity.GetTheme("theme_color"));
		assertTrue(db.getContant("SYS18_Theme").contains("##^##theme_color##@###E91E63"));
	}

	@Test
	public void menuEditorShowsAndRenamesTheItemsName() {
		// Each menu entry starts with ##$## and splits its fields with ##@##. The third field is
		// the name shown, and the last is what the item points to.
		db.changeContant("SYS18_Menu", "##$##1##@## ##@##About us##@##About##$##2##@## ##@##Blog##@##http://blog.example");
		PagesActivity activity = open();
		DragSortListView menu = (DragSortListView) activity.findViewById(R.id.listview);
		assertEquals("[About us, Blog]", rows(menu).toString());

		// Clicking an item's text opens a rename dialog prefilled with the current name.
		menu.getChildAt(0).findViewById(R.id.text).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.edt_menu);
		assertEquals("About us", name.getText().toString());
		name.setText("Who we are");
		confirm();

		// Only the shown name changes; the item still points to About.
		assertEquals("[Who we are, Blog]", rows(menu).toString());
		assertEquals("##$##1##@## ##@##Who we are##@##About##$##2##@## ##@##Blog##@##http://blog.example",
				db.getContant("SYS18_Menu"));
	}

	@Test
	public void menuEditorReordersRemovesAndAddsItems() {
		db.changeContant("About", "");
		db.changeContant("SYS18_Menu", "##$##1##@## ##@##About us##@##About##$##2##@## ##@##Blog##@##http://blog.example");
		PagesActivity activity = open();
		// Preferences are cleared after opening, so the update mark checked below can only come
		// from the reorder.
		preferences().edit().clear().commit();
		DragSortListView menu = (DragSortListView) activity.findViewById(R.id.listview);

		// Drags Blog above About us. idle() lets the work queued by the drop finish.
		menu.moveItem(1, 0);
		idle();
		assertEquals("[Blog, About us]", rows(menu).toString());
		// A reorder adds SYS18_Menu to the update text kept in preferences.
		assertTrue(preferences().getString("sharing_url_update_text", "").contains("SYS18_Menu"));

		// Blog is now first. Removing it asks first, and confirm() accepts, leaving only About us.
		menu.removeItem(0);
		idle();
		confirm();
		assertEquals("[About us]", rows(menu).toString());

		// The add button is the second child of the menu list's parent.
		View add = ((ViewGroup) menu.getParent()).getChildAt(1);
		add.performClick();
		// Item 0 of the chooser opens a dialog with a name field and an address field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) link.findViewById(R.id.edt_menu)).setText("Shop");
		((EditText) link.findViewById(R.id.edt_menu1)).setText("shop.example");
		// This dialog is confirmed through its positive button.
		link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		add.performClick();
		// Item 1 of the chooser leads to a second list. Its item 1 opens a name dialog for an
		// entry that, as the stored string shows, points to About.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) page.findViewById(R.id.edt_menu)).setText("Team");
		confirm();

		assertEquals("[About us, Shop, Team]", rows(menu).toString());
		// Both new entries are appended after About us, in the order they were added.
		assertEquals("##$##1##@## ##@##About us##@##About##$##2##@## ##@##Shop##@##shop.example##$##1##@## ##@##Team##@##About",
				db.getContant("SYS18_Menu"));
	}

	/** Adds a page through the floating button's dialog; gives the toast's text. */
	private static String addPage(PagesActivity activity, String name) {
		// Taps the first FloatingActionButton found under the content view.
		find(activity.findViewById(android.R.id.content), v -> v instanceof FloatingActionButton).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_menu)).setText(name);
		confirm();
		return toast();
	}

	private static List<String> rows(ListView list) {
		// idle() runs any pending UI work first. Measuring and laying out at a fixed 480x800 makes
		// the ListView create child views for its visible rows; without a layout, getChildCount()
		// is 0.
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(R.id.text);
			// Rows that have no R.id.text view carry their label in tvPhone instead.
			if (text == null) text = list.getChildAt(i).findViewById(R.id.tvPhone);
			rows.add(((TextView) text).getText().toString());
		}
		return rows;
	}
}
