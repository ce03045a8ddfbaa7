/*
 * Checks the desk's background upload against the stub server. Each test signs up a shop of its
 * own through LunchDriver, edits the local page or picture databases, and then waits on the desk.
 * The first test reads the pages back through getappinfo and the pictures through NestSite
 * downloads, then compares the syncer's version with the one in preferences. The other two make
 * the server unreachable or full, and check that the edited page stays in getupdatedurl and the
 * apply card shows the failure.
 */
package com.welneria.nested.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.LunchDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.StubServer;
import com.welneria.nested.testing.WithStubServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The desk's background sync (Syncer) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncerTest extends WithStubServer {
	/**
	 * Three pages and three pictures, one of them deleted after its first upload, must all show on
	 * the server after two sync rounds.
	 */
	@Test
	public void editsAndImagesReachTheServer() throws Exception {
		DeskActivity desk = LunchDriver.signUp("shop4", "sam@mail.example", "pw4");
		DatabaseHandler db = AppDriver.openDatabase();
		ImageDataBaseHandler imgs = AppDriver.openImageDatabase();
		String[][] site = { { "SYS18_Theme", "##^##theme_color##@###3F51B5" }, { "SYS18_Menu", "##$##1##@##0##@##Home" },
				{ "Home", "1##$##Hello##$##ffffff" } };
		for (String[] kv : site) db.changeContant(kv[0], kv[1]);
		// Each new id is the picture count just before the add, so the two pictures get
		// consecutive ids.
		String kept = String.valueOf(imgs.getcount());
		imgs.addContact(kept, new byte[] { 1, 2, 3 });
		String gone = String.valueOf(imgs.getcount());
		imgs.addContact(gone, new byte[] { 4, 5 });
		// The first round uploads both pictures, so the deletion that follows removes something
		// the server already holds.
		LunchDriver.awaitSynced(desk);
		imgs.deleteContact(gone);
		// a picture added while that deletion waits takes an id of its own
		String added = String.valueOf(imgs.getcount());
		imgs.addContact(added, new byte[] { 6 });
		// pending marks cleared and the apply card back to "up to date"
		LunchDriver.awaitSynced(desk);

		// The getappinfo object uses the sign-up account, and request "2" returns a page's stored
		// content wrapped in %%content%% markers.
		getappinfo server = new getappinfo(desk, "sam@mail.example", "pw4");
		for (String[] kv : site) {
			String reply = server.postContent_String("shop4", "2", "sam@mail.example", "pw4", kv[0], "");
			// The reply is passed as the assertion message, so a failure shows what the server
			// sent.
			assertTrue(reply, reply.contains("%%content%%" + kv[1] + "%%content%%"));
		}
		// the stored images where databasepics fetches them
		assertArrayEquals(new byte[] { 1, 2, 3 }, NestSite.download("http://app.example/nest/websites/shop4/img/" + kept + ".jpg"));
		// A null download means the deleted picture is gone from the server.
		assertNull(NestSite.download("http://app.example/nest/websites/shop4/img/" + gone + ".jpg"));
		assertArrayEquals(new byte[] { 6 }, NestSite.download("http://app.example/nest/websites/shop4/img/" + added + ".jpg"));
		// The version the syncer gets for the shop must be positive and equal to app_ver in
		// preferences.
		int version = desk.syncer.getver("shop4");
		assertTrue(version > 0);
		assertEquals(version, AppDriver.preferences().getInt("app_ver", -1));
	}

	@Test
	public void anUploadTheServerDoesNotConfirmStaysPending() throws Exception {
		DeskActivity desk = LunchDriver.signUp("shop5", "liz@mail.example", "pw5");
		// The card is fetched before the server stops so that its spinner and texts can be watched
		// through the failure.
		final DeskActivity.ElementApply card = desk.syncer.getHolder();
		DatabaseHandler db = AppDriver.openDatabase();
		StubServer.stop();
		try {
			db.changeContant("Home", "1##$##Hello##$##ffffff");
			// The card counts as done only when its spinner is gone and the connection message is
			// shown; its title reverts to activity_desk_17.
			AppDriver.waitFor(() -> card.progress.getVisibility() == View.GONE
					&& "No connection to the server,please try again later".equals(card.desc.getText().toString()));
			assertEquals(desk.getString(R.string.activity_desk_17), card.text.getText().toString());
			assertEquals(Arrays.asList("Home"), db.getupdatedurl());
		} finally {
			// The server restarts inside finally, so a failed assertion does not leave it down for
			// the next test.
			StubServer.start();
		}
	}

	/**
	 * Here the server answers but refuses the new page for lack of room.
	 */
	@Test
	public void anEditThereIsNoRoomForStaysPending() throws Exception {
		DeskActivity desk = LunchDriver.signUp("shop6", "kim@mail.example", NestSite.pass);
		final DeskActivity.ElementApply card = desk.syncer.getHolder();
		// NestSite is pointed at this shop so that its storage.php and upload.php requests act on
		// the account the desk uses.
		NestSite.owner = "shop6";
		NestSite.user = "kim@mail.example";
		// a file fills the server's 50 MB: the page list (as it is there) is confirmed, the new page is refused
		int used = Integer.parseInt(NestSite.post("storage.php").split("##size##")[1]);
		NestSite.upload("upload.php", "file", "full.zip", new byte[50 * 1024 * 1024 - used]);
		DatabaseHandler db = AppDriver.openDatabase();
		db.changeContant("Home", "1##$##Hello##$##ffffff");
		AppDriver.waitFor(() -> card.progress.getVisibility() == View.GONE && "No more space".equals(card.desc.getText().toString()));
		assertEquals(Arrays.asList("Home"), db.getupdatedurl());
	}
}
