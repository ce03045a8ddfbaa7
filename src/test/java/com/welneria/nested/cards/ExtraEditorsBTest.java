package com.welneria.nested.cards;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.standInDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.testing.NestSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The call, web page, Wi-Fi, notifier, YouTube and map card editors: their picture picks, the call card's web picture and the YouTube link. */
@RunWith(RobolectricTestRunner.class)
public class ExtraEditorsBTest {
	/** The chooser tags of these editors; the map editor, which no tag opens, is started by itself. */
	static final int[] TAGS = { 6, 10, 11, 15, 16 };

	@Test
	public void aPickedPictureLeavesNoThreadBehind() throws Exception {
		standInDesk();
		final byte[] bytes = NestSite.jpeg();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		List<String> leaking = new ArrayList<String>();
		// Each editor gets the test JPEG as a gallery result; the snapshot comes before the
		// chooser, so threads from both picking and loading count.
		for (ActivityController<? extends Activity> c : editors(page("Home"))) {
			Activity editor = c.get();
			Set<Thread> before = threads();
			Intent chooser = chooser(editor);
			shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
			shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
			final Dialog wait = ShadowDialog.getLatestDialog();
			waitFor("the picture", () -> !wait.isShowing());
			// Editors whose picture left a running thread are listed by simple name.
			if (!loopingSince(before).isEmpty()) leaking.add(editor.getClass().getSimpleName());
		}
		assertEquals(new ArrayList<String>(), leaking);
	}

	/** The editor was recreated while the camera was open, so it no longer knows the picture's file. */
	@Test
	public void aCameraResultReachingTheRecreatedEditorClosesTheWaitWithoutACrash() throws Exception {
		standInDesk();
		assertEquals(new ArrayList<String>(), crashedOnACameraResultAfterRecreation(editors(page("Home"))));
	}

	/** Recreates each editor while its camera is open and hands it the camera's result; returns those that crashed or kept their wait open. */
	static List<String> crashedOnACameraResultAfterRecreation(List<ActivityController<? extends Activity>> editors) throws Exception {
		final List<String> crashed = Collections.synchronizedList(new ArrayList<String>());
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Each uncaught error records the class of its top stack frame, so one editor may be
		// listed twice: once for a crash and once for an open wait.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashed.add(e.getStackTrace()[0].getClassName()));
		try {
			for (ActivityController<? extends Activity> c : editors) {
				// The chooser is taken from the first instance so its request can be answered on
				// the new one.
				Intent chooser = chooser(c.get());
				Set<Thread> before = threads();
				// recreate replaces the activity with a new instance that has not seen the chooser
				// start.
				Activity again = c.recreate().get();
				// The empty Intent carries no Uri, so the editor must manage without a picture
				// file it no longer knows.
				shadowOf(again).receiveResult(chooser, Activity.RESULT_OK, new Intent());
				idle();
				// New threads get five seconds each to end before the wait dialog is checked.
				for (Thread t : threads()) if (!before.contains(t)) t.join(5000);
				// A wait dialog still showing counts as a failure for this editor.
				if (ShadowDialog.getLatestDialog().isShowing()) crashed.add(again.getClass().getName());
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		return crashed;
	}

	@Test
	public void theYoutubeEditorEmbedsTheStoredLinkOfTheCardItOpens() throws Exception {
		standInDesk();
		DatabaseHandler db = openDatabase();
		// Prepares the store, then writes one Home card as fields split by "##$##", the last being
		// a short YouTube link.
		db.setinitilize();
		db.changeContant("Home", "123456##$##Clip##$##0##$##12##$##https://youtu.be/abc");
		ThirdActivity page = page("Home");
		page.StartEdith(0, 16);
		Activity editor = CardEditorsTest.start(shadowOf(page).getNextStartedActivity());
		String link = ((EditText) editor.findViewById(R.id.edt_1)).getText().toString();
		// The editor turns the link's id, abc, into an iframe embed shown in edt_1.
		assertEquals("<iframe width=\"560\" height=\"315\" src=\"//www.youtube.com/embed/abc\" frameborder=\"0\" allowfullscreen></iframe>", link);
	}

	@Test
	public void aCallCardKeepsThePictureChosenByItsWebAddress() throws Exception {
		standInDesk();
		ThirdActivity page = page("Home");
		page.StartEdith(-1, 6);
		Activity editor = CardEditorsTest.start(shadowOf(page).getNextStartedActivity());
		CardEditorsTest.set(editor, R.id.edit1, "Call us");
		CardEditorsTest.set(editor, R.id.edt_1, "5550101");
		CardEditorsTest.source(editor, "Choose picture", 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_menu)).setText("app.example/nest/poster.jpg");
		confirm();
		withText(editor.getWindow().getDecorView(), "Save").performClick();
		// Waits only for the one card; the editor's finishing is not checked here.
		waitFor("the card", () -> page.cards.size() == 1);
		assertEquals("http://app.example/nest/poster.jpg", page.cards.get(0).ImageId);
	}

	/** A new card's editor of each kind, as the page starts it. */
	static List<ActivityController<? extends Activity>> editors(ThirdActivity page) throws Exception {
		List<ActivityController<? extends Activity>> editors = editors(page, TAGS);
		// Built directly with pos -1 as a new card; no url extra is given.
		editors.add(Robolectric.buildActivity(ExtraCardtivity_map.class, new Intent().putExtra("pos", -1)).setup());
		return editors;
	}

	/** The editors that these chooser tags open, each set up. */
	static List<ActivityController<? extends Activity>> editors(ThirdActivity page, int... tags) throws Exception {
		List<ActivityController<? extends Activity>> editors = new ArrayList<ActivityController<? extends Activity>>();
		for (int tag : tags) {
			page.StartEdith(-1, tag);
			Intent i = shadowOf(page).getNextStartedActivity();
			// Controllers, not activities, are kept so callers can recreate an editor.
			editors.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
		}
		return editors;
	}

	/** Chooses "camera or gallery" as the picture's source; returns the chooser the editor opened. */
	static Intent chooser(Activity editor) {
		View button = withText(editor.getWindow().getDecorView(), "Choose picture");
		if (button == null) button = withText(editor.getWindow().getDecorView(), "Add picture"); // the slider's
		// With neither button, the editor is taken to be the map editor and its picture handler is
		// called with a fresh View; any other editor would fail the cast.
		if (button == null) ((ExtraCardtivity_map) editor).onclick_img(new View(editor));
		else button.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// When a source dialog shows, item 0 is camera or gallery; some editors skip the dialog.
		if (d instanceof AlertDialog && d.isShowing()) shadowOf((AlertDialog) d).clickOnItem(0);
		// Returns the intent started for a result, so a test can answer it with receiveResult.
		return shadowOf(editor).getNextStartedActivityForResult().intent;
	}
}
