/*
 * Robolectric tests of lunchFragment's sign-up and sign-in, run against the StubServer child
 * process that WithStubServer starts once for the whole class. Each test uses LunchDriver to open
 * lunchActivity on its last pager page and fill the three fields, then presses the buttons. It
 * then runs the main looper through waitFor or startedBy until the reply, which background work
 * posts back, shows up as a started screen or a toast. The server keeps its accounts across the
 * tests of the class, so each test uses its own site names.
 */
package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.preferences;
import static com.welneria.nested.testing.AppDriver.startedBy;
import static com.welneria.nested.testing.AppDriver.toast;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.testing.LunchDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.StubServer;
import com.welneria.nested.testing.WithStubServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-up and sign-in on the lunch page against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class lunchFragmentTest extends WithStubServer {
	@Test
	public void signUpLandsOnTheDesk() throws Exception {
		lunchFragment page = LunchDriver.open("shop1", "ann@mail.example", "Secret9X");
		LunchDriver.submitSignUp(page);

		// startedBy keeps idling the main looper until the page has started another screen,
		// because the server's reply arrives from background work.
		Intent next = startedBy(page.getActivity());
		assertEquals(DeskActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("shop1", preferences().getString("App_Owner", ""));
		assertEquals("Secret9X", preferences().getString("App_Pass", ""));
	}

	@Test
	public void signUpRefusesATakenSiteNameAndBadFields() throws Exception {
		// This first sign-up makes "taken" on the server, and startedBy waits for it to finish.
		// Clearing the preferences then lets the second attempt begin with no stored login.
		lunchFragment first = LunchDriver.open("taken", "cid@mail.example", "pw");
		LunchDriver.submitSignUp(first);
		startedBy(first.getActivity());
		preferences().edit().clear().commit();

		final lunchFragment page = LunchDriver.open("taken", "dan@mail.example", "pw");
		LunchDriver.submitSignUp(page);
		// The refused name gives only this toast and starts no screen.
		waitFor(() -> "change website name".equals(toast()));
		assertNull(shadowOf(page.getActivity()).peekNextStartedActivity());

		// Each row holds an owner, a user, a password and the toast that is expected. The rows are
		// an empty site name, an address with no "@" and an empty password.
		String[][] bad = { { "", "dan@mail.example", "pw", "change your site name" },
				{ "free", "dan.mail.example", "pw", "change your Email address" },
				{ "free", "dan@mail.example", "", "Password can't be empty" } };
		for (String[] b : bad) {
			LunchDriver.type(page, b[0], b[1], b[2]);
			AlertDialog terms = LunchDriver.submitSignUp(page);
			// One idle is enough here because the refusal comes before any request is sent.
			idle();
			assertEquals(b[3], toast());
			// no "starting ..." progress dialog: nothing was sent
			assertSame(terms, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void signInRebuildsTheSiteFromTheServer() throws Exception {
		// the site is put on the server by the app: sign-up, edits on the desk, background sync
		DeskActivity desk = LunchDriver.signUp("shop3", "eve@mail.example", "Secret9X");
		DatabaseHandler db = openDatabase();
		ImageDataBaseHandler imgs = openImageDatabase();
		// Each image's key is the count taken before it is added, so the keys run "0", "1", "2",
		// as the last assertions expect.
		for (int i = 0; i < 3; i++) imgs.addContact(String.valueOf(imgs.getcount()), new byte[] { (byte) i, 9 });
		String[][] site = { { "SYS18_Theme", "##^##theme_color##@###3F51B5##^##theme_image##@##0##^##menu_logo##@##1" },
				{ "SYS18_Menu", "##$##1##@##0##@##Home" },
				{ "Home", "1##$##Welcome##$##ffffff##^##12##$##More##$####$##Home_1##$##0##^##12##$##Team##$####$##Home_2##$##0" },
				{ "Home_1", "1234##$##2##$##0" } };
		for (String[] kv : site) db.changeContant(kv[0], kv[1]);
		// the server's reply for this page can't be read: its text holds the word that marks the reply's body
		db.changeContant("Home_2", "1##$##Open to everybody##$##ffffff");
		// The local stores are wiped next, so the desk's sync must have put every key and image on
		// the server first.
		LunchDriver.awaitSynced(desk);

		// a new device: no local stores, no account
		desk.deleteDatabase("mycolich_admin");
		desk.deleteDatabase("mycolich_admin_images");
		preferences().edit().clear().commit();

		// "secret9x" differs from the stored "Secret9X" only in case, and the server refuses it.
		final lunchFragment page = LunchDriver.open("shop3", "eve@mail.example", "secret9x");
		page.getView().findViewById(R.id.button2).performClick();
		waitFor(() -> "Try again...".equals(toast()));
		assertNull(shadowOf(page.getActivity()).peekNextStartedActivity());

		LunchDriver.type(page, "shop3", "eve@mail.example", "Secret9X");
		page.getView().findViewById(R.id.button2).performClick();
		Intent next = startedBy(page.getActivity());
		assertEquals(DeskActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(page.getActivity().isFinishing());
		// The database is opened again because its file was deleted and then rebuilt by the
		// sign-in.
		db = openDatabase();
		for (String[] kv : site) assertEquals(kv[1], db.getContant(kv[0]));
		assertEquals("", db.getContant("Home_2")); // not the text of the page read before it
		assertEquals(Arrays.asList("0", "1", "2"), openImageDatabase().getAllurl());
		assertEquals("Secret9X", preferences().getString("App_Pass", ""));
	}

	/** The sign-up task saves the account and opens the desk only once the server has made it: not for a taken name, nor when it can't reach the server. */
	@Test
	public void theSignUpTaskGoesOnOnlyWhenTheServerMadeTheAccount() throws Exception {
		// The account is made directly on the server, so the task meets a name that is already
		// taken.
		NestSite.createAccount("shop4");
		lunchFragment page = LunchDriver.open("shop4", "fay@mail.example", "Secret9X");
		// Running the task itself skips the form's field checks and the terms dialog.
		runSignUpTask(page);
		assertNull(shadowOf(page.getActivity()).peekNextStartedActivity());

		LunchDriver.type(page, "shop5", "fay@mail.example", "Secret9X");
		// With no server the request cannot connect. The finally block restarts the server, which
		// comes back fresh and empty, for the later tests of this class.
		StubServer.stop();
		try {
			runSignUpTask(page);
		} finally {
			StubServer.start();
		}
		assertNull(shadowOf(page.getActivity()).peekNextStartedActivity());
		assertEquals("", preferences().getString("App_Owner", ""));
		assertEquals("Please try again", toast());
	}

	static void runSignUpTask(lunchFragment page) throws Exception {
		// SignUpTask is an inner class, so it is built on this page's instance.
		final lunchFragment.SignUpTask task = page.new SignUpTask();
		task.execute();
		// AsyncTask reports FINISHED only after onPostExecute has run on the main looper, and
		// waitFor idles that looper on each pass, so the task's result has been applied by the
		// time this returns.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}
}
