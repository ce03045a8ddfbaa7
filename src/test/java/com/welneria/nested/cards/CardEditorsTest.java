package com.welneria.nested.cards;

import static com.welneria.nested.testing.PageScreens.desk;
import static com.welneria.nested.testing.PageScreens.find;
import static com.welneria.nested.testing.PageScreens.labelled;
import static com.welneria.nested.testing.PageScreens.page;
import static com.welneria.nested.testing.PageScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.FloatingActionButton;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.testing.StubServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CardEditorsTest {
	static final int[] TAGS = { -10, -9, -8, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	@Test
	public void eachTypeOfTheChooserHasAnEditorWhoseCardThePageShowsAfterAReload() throws Exception {
		DeskActivity desk = desk();
		ImageDataBaseHandler images = new ImageDataBaseHandler(desk);
		images.open();
		images.addContact("1", jpeg());
		post("user.php", "1", null);
		post("upload.php", "1", "menu.pdf");
		desk.getSharedPreferences("shared_preferences_test", 0).edit().putString("App_Owner", "demo")
				.putString("App_User", "ann").putString("App_Pass", "pw").commit();

		ThirdActivity page = page("Home");
		for (int tag : TAGS) {
			find(page.getWindow().getDecorView(), v -> v instanceof FloatingActionButton).performClick();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
			Activity editor = fill(tag, start(shadowOf(page).getNextStartedActivity()));
			int before = page.cards.size();
			labelled(editor.getWindow().getDecorView(), "Save").performClick();
			waitUntil("the card of type " + tag, () -> page.cards.size() == before + 1 && editor.isFinishing());
		}

		ThirdActivity again = page("Home");
		List<String> kinds = new ArrayList<String>();
		for (Card c : again.cards) kinds.add(c.Type == 6 ? "6/" + c.subType : String.valueOf(c.Type));
		assertEquals(Arrays.asList("10", "9", "8", "-1", "0", "1", "2", "3", "4", "7", "6/6", "6/7", "6/8", "6/9", "6/10",
				"6/11", "6/12", "6/13", "6/9", "6/15", "6/12"), kinds);
		ViewGroup grid = (ViewGroup) again.findViewById(R.id.grid);
		assertEquals(TAGS.length, grid.getChildCount());
		assertEquals("", again.cards.get(1).stringlist.get(2));
		assertEquals(0xff0000ff, again.cards.get(5).subType);
		WebView text = (WebView) grid.getChildAt(5).findViewById(R.id.adaptortext);
		assertEquals(0xff0000ff, shadowOf(text).getBackgroundColor());
		assertEquals("35.7,51.4", again.cards.get(12).stringlist.get(0));
		assertEquals("5550101", again.cards.get(11).stringlist.get(0));
		assertTrue(again.cards.get(18).stringlist.get(0).endsWith("/menu.pdf"));
		assertEquals("Download file", again.cards.get(18).text);
	}

	@Test
	public void aRequiredFieldLeftEmptyShowsTheEditorsMessageAndSavesNothing() throws Exception {
		desk();
		ThirdActivity page = page("Home");
		page.StartEdith(-1, -9);
		Activity title = start(shadowOf(page).getNextStartedActivity());
		set(title, R.id.editText1, "A description without its title");
		assertEquals("fill in the blanks", refusedSave(title));
		page.StartEdith(-1, 11);
		Activity wifi = start(shadowOf(page).getNextStartedActivity());
		set(wifi, R.id.edit1, "Wi-Fi");
		set(wifi, R.id.edt_1, "guest");
		assertFalse(refusedSave(wifi).isEmpty());
		assertEquals(0, page.cards.size());
		DatabaseHandler db = new DatabaseHandler(page);
		db.open();
		assertEquals("", db.getContant("Home"));
	}

	/** Saves and waits for the editor's message; the editor stays open. */
	static String refusedSave(Activity editor) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		labelled(editor.getWindow().getDecorView(), "Save").performClick();
		waitUntil("the message", () -> ShadowToast.shownToastCount() == toasts + 1);
		assertFalse(editor.isFinishing());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Fills the editor's fields for a card of this chooser tag; returns the screen that saves it. */
	static Activity fill(int tag, Activity editor) throws Exception {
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
			source(editor, "Choose picture", 2);
			AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) link.findViewById(R.id.edt_menu)).setText("app.example/nest/poster.jpg");
			link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			break;
		case -1:
		case 5:
			set(editor, R.id.editText1, "Some words");
			break;
		case 0:
			source(editor, "Choose picture", 1);
			AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
			grid.performItemClick(null, 0, 0);
			break;
		case 1:
			set(editor, R.id.editText1, "Some words");
			labelled(editor.getWindow().getDecorView(), "Background").performClick();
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
			waitUntil("the uploaded files", () -> files.getAdapter().getCount() == 1);
			files.performItemClick(null, 0, 0);
			return start(shadowOf(editor).getNextStartedActivity());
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
		labelled(editor.getWindow().getDecorView(), button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
	}

	static void fromGallery(Activity editor, String button, BooleanSupplier shown) throws Exception {
		labelled(editor.getWindow().getDecorView(), button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) shadowOf((AlertDialog) d).clickOnItem(0);
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		final byte[] bytes = jpeg();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		waitUntil("the picked picture", shown);
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A request to the server stand-in as the demo site's owner: sign-up, or a file upload. */
	static void post(String script, String req, String file) throws Exception {
		HttpPost post = new HttpPost("http://api-host.example/nest/" + script);
		MultipartEntityBuilder form = MultipartEntityBuilder.create();
		form.addPart("owner", new StringBody("demo"));
		form.addPart("username", new StringBody("ann"));
		form.addPart("password", new StringBody("pw"));
		form.addPart("req_no", new StringBody(req));
		if (file != null) form.addPart("file", new ByteArrayBody("menu".getBytes(), file));
		post.setEntity(form.build());
		HttpResponse reply = new DefaultHttpClient().execute(post);
		EntityUtils.toString(reply.getEntity());
	}
}
