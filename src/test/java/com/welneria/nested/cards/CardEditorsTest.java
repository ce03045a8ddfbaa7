/*
 * Drives the Home page's card editors under Robolectric against the stub server. The first test
 * clicks every chooser tag in TAGS from the floating button, fills each editor and saves it, then
 * opens the page again and checks the stored kinds and values. The second test checks that a
 * missing required field gives a toast and stores nothing. The static helpers here are shared by
 * the other card tests. They start an editor from the page's intent, fill its fields, and fake a
 * picked picture: a content Uri serves test bytes and the editor gets an OK result.
 */
package com.welneria.nested.cards;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.find;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.toast;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welneria.nested.R;
import com.welneria.nested.pages.FloatingActionButton;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.WithStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CardEditorsTest extends WithStubServer {
	/**
	 * Chooser tags in the order the first test clicks them; the opened-again page must list its
	 * cards in this same order, and its grid must have this many children.
	 */
	static final int[] TAGS = { -10, -9, -8, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	@Test
	public void eachTypeOfTheChooserHasAnEditorWhoseCardThePageShowsAfterAReload() throws Exception {
		startDesk();
		// Seeds the image store with one picture under key "1" before the page opens.
		openImageDatabase().addContact("1", NestSite.jpeg());
		NestSite.signIn("demo");
		// Puts menu.pdf on the stub site so the tag 14 file list has exactly one entry to wait for
		// and click; the card made from it is checked at index 18.
		NestSite.upload("upload.php", "file", "menu.pdf", "menu".getBytes());

		ThirdActivity page = page("Home");
		for (int tag : TAGS) {
			// Each round opens the chooser dialog from the floating button and clicks the view
			// whose tag is the tag's string form.
			find(page.getWindow().getDecorView(), v -> v instanceof FloatingActionButton).performClick();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
			// The page started the editor; fill populates it and, for tag 14, returns a further
			// screen that does the saving.
			Activity editor = fill(tag, start(shadowOf(page).getNextStartedActivity()));
			int before = page.cards.size();
			withText(editor.getWindow().getDecorView(), "Save").performClick();
			// Waiting for both the extra card and the editor finishing keeps rounds apart, since
			// the next click reuses the same page.
			waitFor("the card of type " + tag, () -> page.cards.size() == before + 1 && editor.isFinishing());
		}

		// A second Home page is opened, so the checks below read the cards as they were saved.
		ThirdActivity again = page("Home");
		List<String> kinds = new ArrayList<String>();
		// Type 6 cards are told apart by subType, so they are written as "6/subType".
		for (Card c : again.cards) kinds.add(c.Type == 6 ? "6/" + c.subType : String.valueOf(c.Type));
		// Read against TAGS in order: tags -10 to -8 give types 10 to 8, tag 5 gives type 7, and
		// tags 6 to 16 give type 6 with the tag as subType, except 14 giving 6/9 and 16 giving
		// 6/12.
		assertEquals(Arrays.asList("10", "9", "8", "-1", "0", "1", "2", "3", "4", "7", "6/6", "6/7", "6/8", "6/9", "6/10",
				"6/11", "6/12", "6/13", "6/9", "6/15", "6/12"), kinds);
		ViewGroup grid = (ViewGroup) again.findViewById(R.id.grid);
		assertEquals(TAGS.length, grid.getChildCount());
		// Index 1 is the tag -9 card; fill sets only its EditText01 field, so its third string is
		// empty.
		assertEquals("", again.cards.get(1).stringlist.get(2));
		// Index 5 is the tag 1 card; its subType holds the colour picked in fill, the swatch
		// described as #ff0000ff.
		assertEquals(0xff0000ff, again.cards.get(5).subType);
		// That card's grid view shows its text in a WebView painted with the same colour.
		WebView text = (WebView) grid.getChildAt(5).findViewById(R.id.adaptortext);
		assertEquals(0xff0000ff, shadowOf(text).getBackgroundColor());
		// Indexes follow TAGS: 12 is the tag 8 card with its clicked map point, 11 the tag 7 card
		// with its number, and 18 the tag 14 file card.
		assertEquals("35.7,51.4", again.cards.get(12).stringlist.get(0));
		assertEquals("5550101", again.cards.get(11).stringlist.get(0));
		assertTrue(again.cards.get(18).stringlist.get(0).endsWith("/menu.pdf"));
		assertEquals("Download file", again.cards.get(18).text);
	}

	@Test
	public void aRequiredFieldLeftEmptyShowsTheEditorsMessageAndSavesNothing() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		// Position -1 opens the editor for a new card; only the description is filled, so the
		// title stays empty.
		page.StartEdith(-1, -9);
		Activity title = start(shadowOf(page).getNextStartedActivity());
		set(title, R.id.editText1, "A description without its title");
		assertEquals("fill in the blanks", refusedSave(title));
		// The Wi-Fi editor gets a name and a user but no edt_2 value; its refusal text only has to
		// be non-empty.
		page.StartEdith(-1, 11);
		Activity wifi = start(shadowOf(page).getNextStartedActivity());
		set(wifi, R.id.edit1, "Wi-Fi");
		set(wifi, R.id.edt_1, "guest");
		assertFalse(refusedSave(wifi).isEmpty());
		// Neither refusal may add a card or write anything under the Home key.
		assertEquals(0, page.cards.size());
		assertEquals("", openDatabase().getContant("Home"));
	}

	/** Saves and waits for the editor's message; the editor stays open. */
	static String refusedSave(Activity editor) throws Exception {
		// Counting toasts before the click lets the wait tell this refusal's toast from earlier
		// ones.
		final int toasts = ShadowToast.shownToastCount();
		withText(editor.getWindow().getDecorView(), "Save").performClick();
		waitFor("the message", () -> ShadowToast.shownToastCount() == toasts + 1);
		assertFalse(editor.isFinishing());
		return toast();
	}

	static Activity start(Intent intent) throws Exception {
		// Resolves the activity class the intent names; Class.forName throws if the class is
		// absent and asSubclass throws if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume, so its views exist before
		// fill touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Fills the editor's fields for a card of this chooser tag; returns the screen that saves it. */
	static Activity fill(int tag, Activity editor) throws Exception {
		// Each case fills what that tag's editor needs to pass its save checks; several values are
		// the ones the first test reads back.
		switch (tag) {
		case -10:
			set(editor, R.id.editText1, "Shop");
			fromGallery(editor, "Choose picture", () -> ((ImageView) editor.findViewById(R.id.imageView1)).getDrawable() != null);
			break;
		case -9:
			set(editor, R.id.EditText01, "Welcome");
			break;
		case -8:
			set(editor, R.id.edit1, "Opening day");
			set(editor, R.id.edt_1, "We open on Monday.");
			// Item 2 of the source list is the web link; its dialog takes the address in edt_menu,
			// and confirm closes it.
			source(editor, "Choose picture", 2);
			AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) link.findViewById(R.id.edt_menu)).setText("app.example/nest/poster.jpg");
			confirm();
			break;
		case -1:
		case 5:
			set(editor, R.id.editText1, "Some words");
			break;
		case 0:
			// Item 1 opens the stored pictures, and position 0 of their grid is picked.
			source(editor, "Choose picture", 1);
			AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
			grid.performItemClick(null, 0, 0);
			break;
		case 1:
			set(editor, R.id.editText1, "Some words");
			withText(editor.getWindow().getDecorView(), "Background").performClick();
			// The swatch is found by its content description; this is the colour asserted later as
			// 0xff0000ff.
			find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> "#ff0000ff".contentEquals(String.valueOf(v.getContentDescription()))).performClick();
			break;
		case 2:
			set(editor, R.id.edit1, "Products");
			break;
		case 3:
			set(editor, R.id.editText1, "About");
			set(editor, R.id.EditText01, "Who we are");
			break;
		case 4:
			final AdapterView<?> slides = (AdapterView<?>) editor.findViewById(R.id.gridView1);
			// The slider lists picked pictures in gridView1, so one adapter item means the picture
			// was added.
			fromGallery(editor, "Add picture", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 1);
			break;
		case 8:
			set(editor, R.id.edit1, "Office");
			((SupportMapFragment) ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.mapFragment))
					.getMap().click(new LatLng(35.7, 51.4));
			break;
		case 11:
			set(editor, R.id.edit1, "Wi-Fi");
			set(editor, R.id.edt_1, "guest");
			set(editor, R.id.edt_2, "secret");
			break;
		case 14:
			final AdapterView<?> files = (AdapterView<?>) editor.findViewById(R.id.listView1);
			// The file list is filled from the stub server, so the click waits until the uploaded
			// file appears.
			waitFor("the uploaded files", () -> files.getAdapter().getCount() == 1);
			files.performItemClick(null, 0, 0);
			// Clicking the file starts another screen, and that screen holds the Save button.
			return start(shadowOf(editor).getNextStartedActivity());
		// Tags 6, 7, 9, 10, 12, 13, 15 and 16 share two fields; tag 7 gets the number read back
		// later, the rest a web address.
		default:
			set(editor, R.id.edit1, "Extra " + tag);
			set(editor, R.id.edt_1, tag == 7 ? "5550101" : "example.org/" + tag);
		}
		return editor;
	}

	static void set(Activity editor, int id, String text) {
		((EditText) editor.findViewById(id)).setText(text);
	}

	/** Opens the editor's picture source list and picks one (0 gallery, 1 stored pictures, 2 web link). */
	static void source(Activity editor, String button, int which) {
		// Clicks the named button, then the item at which in the dialog it opened.
		withText(editor.getWindow().getDecorView(), button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	static void fromGallery(Activity editor, String button, Callable<Boolean> shown) throws Exception {
		withText(editor.getWindow().getDecorView(), button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Some editors first ask for the source in a dialog and some start the chooser at once;
		// item 0 is the gallery.
		if (d instanceof AlertDialog && d.isShowing()) shadowOf((AlertDialog) d).clickOnItem(0);
		// The intent the editor started for a result is handed back to it, so the editor sees its
		// own request.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		final byte[] bytes = NestSite.jpeg();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves the test JPEG for this Uri, so the editor can read the
		// picture it is given.
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		// shown decides when the editor has finished taking in the picture, which may happen off
		// the main thread.
		waitFor("the picked picture", shown);
	}
}
