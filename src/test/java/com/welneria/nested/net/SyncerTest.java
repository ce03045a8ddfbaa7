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
import com.welneria.nested.testing.LunchDriver;
import com.welneria.nested.testing.StubServer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The desk's background sync (Syncer) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncerTest {
	@BeforeClass
	public static void up() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void down() throws Exception {
		StubServer.stop();
	}

	@Test
	public void editsAndImagesReachTheServer() throws Exception {
		DeskActivity desk = LunchDriver.signUp("shop4", "sam@mail.example", "pw4");
		DatabaseHandler db = new DatabaseHandler(desk);
		db.open();
		ImageDataBaseHandler imgs = new ImageDataBaseHandler(desk);
		imgs.open();
		String[][] site = { { "SYS18_Theme", "##^##theme_color##@###3F51B5" }, { "SYS18_Menu", "##$##1##@##0##@##Home" },
				{ "Home", "1##$##Hello##$##ffffff" } };
		for (String[] kv : site) db.changeContant(kv[0], kv[1]);
		String kept = String.valueOf(imgs.getcount());
		imgs.addContact(kept, new byte[] { 1, 2, 3 });
		String gone = String.valueOf(imgs.getcount());
		imgs.addContact(gone, new byte[] { 4, 5 });
		LunchDriver.awaitSynced(desk);
		imgs.deleteContact(gone);
		// pending marks cleared and the apply card back to "up to date"
		LunchDriver.awaitSynced(desk);

		getappinfo server = new getappinfo(desk, "sam@mail.example", "pw4");
		for (String[] kv : site) {
			String reply = server.postContent_String("shop4", "2", "sam@mail.example", "pw4", kv[0], "");
			assertTrue(reply, reply.contains("%%content%%" + kv[1] + "%%content%%"));
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, image("shop4", kept));
		assertNull(image("shop4", gone));
		int version = desk.syncer.getver("shop4");
		assertTrue(version > 0);
		assertEquals(version, desk.getSharedPreferences("shared_preferences_test", 0).getInt("app_ver", -1));
	}

	@Test
	public void anUploadTheServerDoesNotConfirmStaysPending() throws Exception {
		DeskActivity desk = LunchDriver.signUp("shop5", "liz@mail.example", "pw5");
		final DeskActivity.ElementApply card = desk.syncer.getHolder();
		DatabaseHandler db = new DatabaseHandler(desk);
		db.open();
		StubServer.stop();
		try {
			db.changeContant("Home", "1##$##Hello##$##ffffff");
			LunchDriver.waitFor(() -> card.progress.getVisibility() == View.GONE
					&& "No connection to the server,please try again later".equals(card.desc.getText().toString()));
			assertEquals(desk.getString(R.string.activity_desk_17), card.text.getText().toString());
			assertEquals(Arrays.asList("Home"), db.getupdatedurl());
		} finally {
			StubServer.start();
		}
	}

	/** The stored image as the app fetches it (databasepics), or null when the server has none. */
	private static byte[] image(String owner, String id) throws Exception {
		try (InputStream in = new URL("http://app.example/nest/websites/" + owner + "/img/" + id + ".jpg").openStream()) {
			return in.readAllBytes();
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
