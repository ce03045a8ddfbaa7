package com.welneria.nested.net;

import static com.welneria.nested.testing.NestSite.idle;
import static com.welneria.nested.testing.NestSite.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SenderinfoActivityTest {
	// an image card showing picture 5 that opens the sub-page Home_1
	static final String HOME = "22##$##Our shop##$##5##$##Home_1##$##0";
	DatabaseHandler db;
	ImageDataBaseHandler images;
	byte[] jpeg;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		StubServer.stop();
	}

	void setUp(String owner) throws Exception {
		NestSite.signIn(owner);
		NestSite.deskOpen();
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.open();
		images = new ImageDataBaseHandler(RuntimeEnvironment.getApplication());
		images.open();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		jpeg = out.toByteArray();
	}

	/** Presses Send and waits for the result dialog; gives the progress dialog. */
	static AlertDialog send() throws Exception {
		SenderinfoActivity activity = Robolectric.buildActivity(SenderinfoActivity.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.layout_backcolor)).getChildAt(1).performClick();
		idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "Completed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return progress;
	}

	static String server(String key) throws Exception {
		return NestSite.post("content.php", "req_no", "2", "link", key);
	}

	/** Send: the changed pages, the page list and a new picture go to the server. */
	@Test
	public void sendsTheChangesToTheServer() throws Exception {
		setUp("sender");
		db.changeContant("Home", HOME);
		db.changeContant("About", "");
		images.addContact(String.valueOf(images.getcount()), jpeg);

		AlertDialog progress = send();
		assertEquals("Uploading images: 4/4", ((TextView) progress.findViewById(R.id.txt_progressbar)).getText().toString());
		assertTrue(server("Home").contains("%%content%%" + HOME + "%%content%%"));
		assertTrue(server("SYS18_Roots").contains("%%content%%##@##Home##@##About%%content%%"));
		assertTrue(db.getupdatedurl().isEmpty());
		assertTrue(images.getupdatedurl().isEmpty());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		new java.net.URL("http://app-server.example/files/websites/sender/img/0.jpg").openStream().transferTo(got);
		assertArrayEquals(jpeg, got.toByteArray());
	}

	/** Receive: a newer server version is offered; on Continue its pages, theme and pictures replace the local ones. */
	@Test
	public void receivesANewerVersionFromTheServer() throws Exception {
		setUp("receiver");
		String[] site = { "SYS18_Roots", "##@##Home##@##About", "Home", HOME, "Home_1", "-##$##Open daily", "About", "-##$##Since 1990",
				"SYS18_Theme", "##^##theme_color##@###009688" };
		for (int i = 0; i < site.length; i += 2) NestSite.post("content.php", "req_no", "1", "link", site[i], "content", site[i + 1]);
		NestSite.upload("image.php", "img", "5.jpg", jpeg);
		db.setinitilize();
		db.changeContant("About", "-##$##old text");

		send();
		AlertDialog warning = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "Warning!".equals(shadowOf((AlertDialog) d).getTitle())) warning = (AlertDialog) d;
		}
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		db = new DatabaseHandler(RuntimeEnvironment.getApplication()); // the local databases were made anew
		db.open();
		images = new ImageDataBaseHandler(RuntimeEnvironment.getApplication());
		images.open();
		assertEquals(HOME, db.getContant("Home"));
		assertEquals("-##$##Open daily", db.getContant("Home_1"));
		assertEquals("-##$##Since 1990", db.getContant("About"));
		assertEquals("##^##theme_color##@###009688", db.getContant("SYS18_Theme"));
		assertArrayEquals(jpeg, images.getContant("5"));
		assertTrue(server("Home").contains(HOME));
	}
}
