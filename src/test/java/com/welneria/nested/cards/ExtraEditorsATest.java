/*
 * Exercises the extra-card editors that carry their own picture code. Each is built directly with
 * the Home url and a new-card position and given a picture through a faked result. It is then
 * checked for a shown picture, no leftover thread, and no crash on a result without data. Other
 * tests save cards through the page and check which picture key or web link a card keeps after
 * edits and cancelled choosers. These use CardEditorsTest's helpers and ExtraEditorsBTest's
 * chooser.
 */
package com.welneria.nested.cards;

import static com.welneria.nested.cards.CardEditorsTest.fromGallery;
import static com.welneria.nested.cards.CardEditorsTest.set;
import static com.welneria.nested.cards.CardEditorsTest.source;
import static com.welneria.nested.cards.CardEditorsTest.start;
import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welneria.nested.R;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The extra-card editors with their own picture code: a picture's result, and the picture a saved card keeps. */
@RunWith(RobolectricTestRunner.class)
public class ExtraEditorsATest extends WithStubServer {
	/**
	 * These five editors are built by editor rather than through the page; List.of gives an
	 * unmodifiable list.
	 */
	static final List<Class<? extends Activity>> PICTURE_EDITORS = List.of(ExtraCardtivity_.class, ExtraCardtivity_gps.class,
			ExtraCardtivity_video.class, ExtraCardtivity_url.class, ExtraCardtivity_html.class);

	static Activity editor(Class<? extends Activity> type) {
		// The url extra names the Home page and pos -1 means a new card, as the page would pass
		// them.
		return Robolectric.buildActivity(type, new Intent().putExtra("url", "Home").putExtra("pos", -1)).setup().get();
	}

	@Test
	public void aPickedPictureIsShownAndItsWorkerThreadEnds() throws Exception {
		startDesk();
		for (Class<? extends Activity> type : PICTURE_EDITORS) {
			Activity editor = editor(type);
			Set<Thread> before = threads();
			// The wait dialog closing marks the end of the load, after which the picture and the
			// threads are checked.
			fromGallery(editor, "Choose picture", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(type.getSimpleName(), ((ImageView) editor.findViewById(R.id.imageView1)).getDrawable() != null);
			assertEquals(type.getSimpleName(), Collections.emptySet(), loopingSince(before));
		}
	}

	@Test
	public void aResultWithoutDataOnAScreenMadeAgainClosesTheWaitAndCrashesNothing() throws Exception {
		startDesk();
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			for (Class<? extends Activity> type : PICTURE_EDITORS) {
				// a screen made again after the camera or picker was opened holds no capture file
				Activity editor = editor(type);
				Set<Thread> before = threads();
				// onActivityResult is called by reflection so a result with null data reaches it
				// as on a screen made again; setAccessible allows a non-public override.
				Method result = type.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				result.setAccessible(true);
				result.invoke(editor, 1, Activity.RESULT_OK, null);
				Set<Thread> started = threads();
				started.removeAll(before);
				// Threads started by the result get up to five seconds each to end, then idle runs
				// the main thread's queued work, so late crashes reach the handler before the
				// checks.
				for (Thread t : started) t.join(5000);
				idle();
				// crashes collects uncaught errors from any thread; the type name labels which
				// editor failed.
				assertEquals(type.getSimpleName(), Collections.emptyList(), crashes);
				assertFalse(type.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			// Restores the handler even when a check fails, so later tests get the old one.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void aMapCardKeepsThePictureItIsSavedWithAndAnEditWithoutOneKeepsItToo() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		page.StartEdith(-1, 8);
		Activity gps = start(shadowOf(page).getNextStartedActivity());
		set(gps, R.id.edit1, "Office");
		((SupportMapFragment) ((FragmentActivity) gps).getSupportFragmentManager().findFragmentById(R.id.mapFragment))
				.getMap().click(new LatLng(35.7, 51.4));
		fromGallery(gps, "Choose picture", () -> ((ImageView) gps.findViewById(R.id.imageView1)).getDrawable() != null);
		// The first save stores the picture in the image store under the key the card keeps as
		// ImageId.
		save(page, gps);
		String picture = page.cards.get(0).ImageId;
		assertNotNull(openImageDatabase().getContant(picture));

		page.StartEdith(0, 8);
		// Editing card 0 without picking anything must keep both the picture key and the map
		// point.
		save(page, start(shadowOf(page).getNextStartedActivity()));
		assertEquals(picture, page.cards.get(0).ImageId);
		assertEquals("35.7,51.4", page.cards.get(0).stringlist.get(0));
	}

	@Test
	public void theTemplateEditorSavesAWebPictureAsItsLink() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		Activity editor = editor(ExtraCardtivity_.class);
		set(editor, R.id.edit1, "Poster");
		set(editor, R.id.edt_1, "some words");
		source(editor, "Choose picture", 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_menu)).setText("app.example/nest/poster.jpg");
		confirm();
		save(page, editor);
		assertEquals("http://app.example/nest/poster.jpg", page.cards.get(0).ImageId);
	}

	@Test
	public void aVideoCardGivenItsOwnStoredPictureAgainKeepsThatPicture() throws Exception {
		startDesk();
		// Seeds stored picture "0", the single picture the stored-pictures grid can offer.
		openImageDatabase().addContact("0", NestSite.jpeg());
		ThirdActivity page = page("Home");
		// Saves a new card, then edits it, choosing the same stored picture both times.
		for (int pos : new int[] { -1, 0 }) {
			page.StartEdith(pos, 12);
			Activity video = start(shadowOf(page).getNextStartedActivity());
			set(video, R.id.edit1, "Clip");
			set(video, R.id.edt_1, "<embed>");
			source(video, "Choose picture", 1);
			Dialog pictures = ShadowDialog.getLatestDialog();
			// The grid is filled after the dialog opens, so the click waits for the one seeded
			// picture.
			waitFor("the stored pictures", () -> ((AdapterView<?>) pictures.findViewById(R.id.gridView1)).getCount() == 1);
			((AdapterView<?>) pictures.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
			save(page, video);
		}
		assertEquals("0", page.cards.get(0).ImageId);
		// Choosing its own picture again must not remove it from the image store.
		assertNotNull(openImageDatabase().getContant("0"));
	}

	/** A picture is picked, then the camera-or-gallery chooser is opened again and left: the card keeps the picked picture. */
	@Test
	public void aCancelledChooserLeavesThePicturePickedBeforeIt() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		final byte[] bytes = NestSite.jpeg();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		List<String> lost = new ArrayList<String>();
		for (Class<? extends Activity> type : List.of(ExtraCardtivity_gps.class, ExtraCardtivity_html.class, ExtraCardtivity_notifer.class,
				ExtraCardtivity_url.class, ExtraCardtivity_video.class, ExtraCardtivity_youtube.class, ExtraCardtivity_call.class,
				ExtraCardtivity_webview.class, ExtraCardtivity_wifi.class, ExtraCardtivity_.class, ExtraCardtivity_sms.class,
				newsCardtivity.class, imageCardtivity.class, TitleImageCardtivity.class, cartCardtivity.class)) {
			Activity editor = editor(type);
			// Fills whichever title fields this editor has; edt_1 is left empty for the map
			// editor, and only the Wi-Fi editor gets a password.
			for (int field : new int[] { R.id.edit1, R.id.editText1 }) if (editor.findViewById(field) != null) set(editor, field, "Title");
			if (type != ExtraCardtivity_gps.class && editor.findViewById(R.id.edt_1) != null) set(editor, R.id.edt_1, "example.org");
			if (type == ExtraCardtivity_wifi.class) set(editor, R.id.edt_2, "secret");
			shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
			// The first result delivers the picture, and its wait dialog must close before the
			// chooser is opened again.
			shadowOf(editor).receiveResult(ExtraEditorsBTest.chooser(editor), Activity.RESULT_OK, new Intent().setData(picture));
			final Dialog wait = ShadowDialog.getLatestDialog();
			waitFor("the picture", () -> !wait.isShowing());
			// The second chooser is cancelled with no data.
			shadowOf(editor).receiveResult(ExtraEditorsBTest.chooser(editor), Activity.RESULT_CANCELED, null);
			final Dialog left = ShadowDialog.getLatestDialog();
			waitFor("the chooser's end", () -> !left.isShowing());
			final int cards = page.cards.size(), toasts = ShadowToast.shownToastCount();
			withText(editor.getWindow().getDecorView(), "Save").performClick();
			// The save either adds a card or is refused with a toast; both end the wait.
			waitFor("the save", () -> page.cards.size() > cards || ShadowToast.shownToastCount() > toasts);
			// A refused save leaves no card, so its picture counts as lost.
			byte[] saved = page.cards.size() == cards ? null : openImageDatabase().getContant(page.cards.get(cards).ImageId);
			// the picked picture is 8 pixels wide
			if (saved == null || BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth() != 8) lost.add(type.getSimpleName());
		}
		// Lists the simple names of editors whose saved picture is missing or is not the picked
		// one.
		assertEquals(new ArrayList<String>(), lost);
	}

	/** Saves and waits for the page to hold the editor's card. */
	static void save(ThirdActivity page, Activity editor) throws Exception {
		withText(editor.getWindow().getDecorView(), "Save").performClick();
		// Expects exactly one card on the page, so it fits both a first save and an edit of card
		// 0.
		waitFor("the saved card", () -> editor.isFinishing() && page.cards.size() == 1);
	}
}
