/*
 * Drives ThirdActivity on pages written straight into the local database, so no page starts out
 * queued. One test moves, edits and removes cards with simulated drag events dropped on other
 * cards or on the editor's targets. After each step it checks the stored page code and the queue
 * string in preferences. The other test taps cards whose fourth field differs, and checks the
 * intents started, the WebView's loads, the Wi-Fi network added and the note dialog.
 */
package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.preferences;
import static com.welneria.nested.testing.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.welneria.nested.R;
import com.welneria.nested.cards.lineSpliterCardtivity;
import com.welneria.nested.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

/** ThirdActivity: editing a page by dragging its cards, and tapping the extra (Type 6) cards. */
@RunWith(RobolectricTestRunner.class)
public class PageCardActionsTest {
	/**
	 * Every card in a stored page is followed by SEP, the last one too, so three cards read
	 * "A##^##B##^##C##^##".
	 */
	static final String SEP = "##^##";
	DatabaseHandler db;

	@Before
	public void setUp() {
		AppDriver.standInDesk();
		db = openDatabase();
	}

	/** Stores the page as data from the server (not queued for upload) and opens it. */
	ThirdActivity open(String page, String... cards) {
		String code = "";
		for (String c : cards) code += c + SEP;
		db.setinitilize();
		db.changeContant(page, code);
		return page(page);
	}

	/**
	 * Cards are found by their position among the grid's children. Past the end getChildAt returns
	 * null, which the removal check relies on.
	 */
	static View card(ThirdActivity a, int pos) {
		return ((ViewGroup) a.findViewById(R.id.grid)).getChildAt(pos);
	}

	/** Long-presses the card, then lets the system's drag events fall on the target's centre. */
	static void drag(ThirdActivity a, int pos, View target) {
		// The long press on the tagger layout starts the drag, and the editor bar must be visible
		// before any drop.
		card(a, pos).findViewById(R.id.layout_tagger).performLongClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.editor).getVisibility());
		// getLocationInWindow gives the target's top-left corner; adding half its width and height
		// aims every event at its centre.
		int[] xy = new int[2];
		target.getLocationInWindow(xy);
		View root = a.getWindow().getDecorView();
		// The events come in the order of a real drag: started, location, drop, ended. Sending
		// them through the decor view lets the framework route them to the view under the point.
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
				DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
			root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
					.setX(xy[0] + target.getWidth() / 2f).setY(xy[1] + target.getHeight() / 2f).build());
		}
		settle();
	}

	/**
	 * The queue is one preferences string; with a single queued page it reads "##@##Shop".
	 */
	String queued() {
		return preferences().getString("sharing_url_update_text", "");
	}

	@Test
	public void dragCardsToMoveEditAndRemoveThemAndEachSaveIsQueued() {
		ThirdActivity a = open("Shop", "1234567##$##A", "1234567##$##B", "1234567##$##C");
		assertEquals("", queued());

		// Dropping card 0 on card 2 turns A, B, C into B, C, A, and that save queues Shop.
		drag(a, 0, card(a, 2).findViewById(R.id.layout_tagger));
		assertEquals("1234567##$##B" + SEP + "1234567##$##C" + SEP + "1234567##$##A" + SEP, db.getContant("Shop"));
		assertEquals("##@##Shop", queued());

		// After the move C sits at position 1, so dropping it on the edit target opens
		// lineSpliterCardtivity holding C's text.
		drag(a, 1, a.findViewById(R.id.editor_edit));
		Intent edit = opened(a, lineSpliterCardtivity.class);
		lineSpliterCardtivity editor = Robolectric.buildActivity(lineSpliterCardtivity.class, edit).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.editText1);
		assertEquals("C", text.getText().toString());
		text.setText("C2");
		// The save writes C2 back in C's place and leaves the order unchanged.
		editor.onclick_save(null);
		assertEquals("1234567##$##B" + SEP + "1234567##$##C2" + SEP + "1234567##$##A" + SEP, db.getContant("Shop"));

		// Removal waits for the confirm dialog. Afterwards B is gone and only two cards remain, so
		// position 2 is null.
		drag(a, 0, a.findViewById(R.id.editor_remove));
		confirm();
		settle();
		assertEquals("1234567##$##C2" + SEP + "1234567##$##A" + SEP, db.getContant("Shop"));
		assertNull(card(a, 2));
	}

	/**
	 * Returns the next started intent, or null when the tap starts no activity, as with the Wi-Fi
	 * and note cards.
	 */
	static Intent tap(ThirdActivity a, int pos) {
		card(a, pos).findViewById(R.id.layout_tagger).performClick();
		settle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tappingAnExtraCardUsesTheDataItsEditorStored() {
		ThirdActivity a = open("Contact",
				"123456##$##Call us##$##0##$##6##$##5551234",
				"123456##$##Text us##$##0##$##7##$##5554321",
				"123456##$##Office##$##0##$##8##$##35.7,51.4",
				"123456##$##Site##$##0##$##9##$##shop.example/about",
				"123456##$##Page##$##0##$##10##$##www.example.com/page",
				"123456##$##Wifi##$##0##$##11##$##HomeNet##$##secret",
				"123456##$##Hello##$##0##$##15##$##Open today##$##Hello");

		// Type 6 places a call to the stored number and type 7 opens an SMS to it.
		Intent call = tap(a, 0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		Intent sms = tap(a, 1);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:5554321", sms.getDataString());
		assertEquals("http://maps.google.com/maps?q=35.7,51.4(Office)&iwloc=A&hl=es", tap(a, 2).getDataString());
		assertEquals("http://shop.example/about", tap(a, 3).getDataString());

		// Type 10 loads its page into the card's own WebView. A link followed inside it is
		// overridden and opened outside as a view intent.
		WebView web = (WebView) card(a, 4).findViewById(R.id.adaptortext);
		assertEquals("http://www.example.com/page", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/next"));
		assertEquals("http://www.example.com/next", shadowOf(a).getNextStartedActivity().getDataString());

		// Type 11 starts no activity; it adds the network, with the SSID and key in double quotes
		// as WifiConfiguration expects.
		assertNull(tap(a, 5));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration net = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"HomeNet\"", net.SSID);
		assertEquals("\"secret\"", net.preSharedKey);

		// Type 15 also starts nothing; it shows a dialog titled with its last field, with the
		// field before it as the message.
		assertNull(tap(a, 6));
		AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(note);
		assertEquals("Hello", shadowOf(note).getTitle().toString());
		assertEquals("Open today", shadowOf(note).getMessage().toString());
	}
}
