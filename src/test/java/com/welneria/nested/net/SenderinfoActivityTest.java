package com.welneria.nested.net;

import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.StubServer;
import com.welneria.nested.testing.WithStubServer;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives SenderinfoActivity against the stub server. Each test signs in under its own owner name,
 * and server() and the download paths read that owner's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderinfoActivityTest extends WithStubServer {
	// an image card showing picture 5 that opens the sub-page Home_1
	static final String HOME = "22##$##Our shop##$##5##$##Home_1##$##0";
	DatabaseHandler db;
	ImageDataBaseHandler images;
	byte[] jpeg;

	/**
	 * Call this first in each test. The databases and the picture are only set here, after the
	 * sign-in for the owner given.
	 */
	void setUp(String owner) throws Exception {
		NestSite.signIn(owner);
		AppDriver.standInDesk();
		db = openDatabase();
		images = openImageDatabase();
		jpeg = NestSite.jpeg();
	}

	/** Presses Send and waits for the result dialog with this title; gives the progress dialog. */
	static AlertDialog send(final String result) throws Exception {
		// A new activity is built on each call, so a second send in one test starts from a fresh
		// screen.
		SenderinfoActivity activity = Robolectric.buildActivity(SenderinfoActivity.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.layout_backcolor)).getChildAt(1).performClick();
		idle();
		// Taken before the wait. Once the result dialog shows, it becomes the latest dialog, and
		// the progress dialog can no longer be reached this way.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> result.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return progress;
	}

	/** The offer to receive a newer server version. */
	static AlertDialog warning() {
		AlertDialog warning = null;
		// Keeps the last shown dialog titled "Warning!". Returns null when none was shown, and
		// receive() then fails on it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "Warning!".equals(shadowOf((AlertDialog) d).getTitle())) warning = (AlertDialog) d;
		}
		return warning;
	}

	/** Presses Continue on the offer and waits for the download it starts to end. */
	static void receive() throws Exception {
		// The thread set is taken before the click, so endedSince waits only for threads the click
		// started.
		Set<Thread> before = AppDriver.threads();
		warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AppDriver.endedSince(before);
	}

	/**
	 * req_no "2" reads the page stored under key. The tests write pages with req_no "1" and a
	 * content field.
	 */
	static String server(String key) throws Exception {
		return NestSite.post("content.php", "req_no", "2", "link", key);
	}

	/** Send: the changed pages, the page list and a new picture go to the server. */
	@Test
	public void sendsTheChangesToTheServer() throws Exception {
		setUp("sender");
		db.changeContant("Home", HOME);
		db.changeContant("About", "");
		// The next id is the current count. With an empty picture store this is picture 0, the one
		// downloaded as img/0.jpg below.
		images.addContact(String.valueOf(images.getcount()), jpeg);

		AlertDialog progress = send("Completed");
		assertEquals("Uploading images: 4/4", ((TextView) progress.findViewById(R.id.txt_progressbar)).getText().toString());
		assertTrue(server("Home").contains("%%content%%" + HOME + "%%content%%"));
		// The page list holds each page name behind "##@##", in order: Home, then About.
		assertTrue(server("SYS18_Roots").contains("%%content%%##@##Home##@##About%%content%%"));
		// Empty pending lists show the send cleared the marks of what it sent.
		assertTrue(db.getupdatedurl().isEmpty());
		assertTrue(images.getupdatedurl().isEmpty());
		assertArrayEquals(jpeg, NestSite.download("http://app-server.example/files/websites/sender/img/0.jpg"));
	}

	/** Receive: a newer server version is offered; on Continue its pages, theme and pictures (whole, however many chunks they take) replace the local ones. */
	@Test
	public void receivesANewerVersionFromTheServer() throws Exception {
		setUp("receiver");
		String[] site = { "SYS18_Roots", "##@##Home##@##About", "Home", HOME, "Home_1", "-##$##Open daily", "About", "-##$##Since 1990",
				"SYS18_Theme", "##^##theme_color##@###009688" };
		for (int i = 0; i < site.length; i += 2) NestSite.post("content.php", "req_no", "1", "link", site[i], "content", site[i + 1]);
		byte[] picture = NestSite.noiseJpeg(900, 2000); // over one chunk as it is
		NestSite.upload("image.php", "img", "5.jpg", picture);
		// Changes made after setinitilize are not queued for upload. So "old text" is never sent,
		// and the received About must replace it.
		db.setinitilize();
		db.changeContant("About", "-##$##old text");

		send("Completed");
		receive();

		db = openDatabase(); // the local databases were made anew
		images = openImageDatabase();
		assertEquals(HOME, db.getContant("Home"));
		assertEquals("-##$##Open daily", db.getContant("Home_1"));
		assertEquals("-##$##Since 1990", db.getContant("About"));
		assertEquals("##^##theme_color##@###009688", db.getContant("SYS18_Theme"));
		assertArrayEquals(picture, images.getContant("5"));
		assertTrue(server("Home").contains(HOME));
	}

	/** Continue leaves the screen free while the server is slow to answer: the download runs apart from it. */
	@Test
	public void receivingLeavesTheScreenFree() throws Exception {
		setUp("patient");
		NestSite.post("content.php", "req_no", "1", "link", "Home", "content", HOME);
		db.setinitilize();
		send("Completed");

		AtomicBoolean answered = new AtomicBoolean();
		// The server keeps its answers back until the thread below frees it after 5 seconds.
		StubServer.hold(true);
		new Thread(() -> {
			try {
				Thread.sleep(5000);
				answered.set(true);
				StubServer.hold(false);
			} catch (Exception e) {
			}
		}).start();
		Set<Thread> before = AppDriver.threads();
		warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// If the click had waited for the server, idle() could only return after the 5 seconds,
		// with answered already set.
		assertFalse("the screen waited for the server", answered.get());
		AppDriver.endedSince(before);
		assertEquals(HOME, openDatabase().getContant("Home"));
	}

	/** A sub-page whose card leads back to its root page is received once, and the pictures after it too. */
	@Test
	public void receivesASiteWhoseLinksLeadBack() throws Exception {
		// Home's card opens Home_1, and Home_1's card opens Home. receive() only returns if the
		// download does not keep following that circle.
		setUp("circle");
		String back = "22##$##Back home##$####$##Home##$##0"; // a card without picture that opens Home
		NestSite.post("content.php", "req_no", "1", "link", "Home", "content", HOME);
		NestSite.post("content.php", "req_no", "1", "link", "Home_1", "content", back);
		NestSite.upload("image.php", "img", "5.jpg", jpeg);
		db.setinitilize();
		send("Completed");
		receive();
		assertEquals(back, openDatabase().getContant("Home_1"));
		assertArrayEquals(jpeg, openImageDatabase().getContant("5"));
	}

	/** A change the server has no room for stays to be sent; a send with no server keeps the known version. */
	@Test
	public void aSendThatFailsKeepsTheChangeAndTheVersion() throws Exception {
		setUp("full");
		// a file fills the server's 50 MB but for the room of the page list "##@##Home" under SYS18_Roots
		int used = Integer.parseInt(NestSite.post("storage.php").split("##size##")[1]);
		// With used at, say, 1,000 bytes, the file is 52,428,800 − 1,000 − 20 bytes. The 20
		// characters of "SYS18_Roots##@##Home" fit; HOME does not.
		NestSite.upload("upload.php", "file", "full.zip", new byte[50 * 1024 * 1024 - used - "SYS18_Roots##@##Home".length()]);
		db.changeContant("Home", HOME);
		send("No more space");
		// The refused page stays queued for the next send.
		assertEquals(Arrays.asList("Home"), db.getupdatedurl());

		// -1 is only the default for a missing value, so equal values below also cover the case
		// where none was stored.
		int version = AppDriver.preferences().getInt("app_ver", -1);
		// The finally restarts the server even if an assert fails, so later tests have a server.
		StubServer.stop();
		try {
			send("No connection to the server,please try again later");
			assertEquals(version, AppDriver.preferences().getInt("app_ver", -1));
		} finally {
			StubServer.start();
		}
	}
}
