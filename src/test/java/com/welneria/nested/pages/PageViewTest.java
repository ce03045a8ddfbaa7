package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.find;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.open;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.settle;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.nested.R;
import com.welneria.nested.cards.Card;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.WithStubServer;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PageViewTest extends WithStubServer {
	@Test
	public void aPageShowsItsStoredCardsAndALinkCardOpensItsSubPageEmptyAsYet() {
		startDesk();
		// The second card has no picture and opens Home_1, which is never stored.
		openDatabase().changeContant("Home", "123456789##$##Welcome##$###ff336699##$###ffffff##$##Our shop##^##"
				+ "12##$##Products##$####$##Home_1##$##0##^##");

		ThirdActivity home = page("Home");
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid);
		assertEquals(2, grid.getChildCount());
		assertNotNull(withText(grid, "Welcome"));
		assertEquals(View.GONE, home.findViewById(R.id.img_empty).getVisibility());

		// The first view in that card with a click listener is the one that opens its link.
		find(grid.getChildAt(1), View::hasOnClickListeners).performClick();
		Intent next = opened(home, ThirdActivity.class);
		assertEquals("Home_1", next.getStringExtra("url"));
		ThirdActivity sub = open(next);
		// Home_1 has no stored code, so its grid is empty and the empty picture shows.
		assertEquals(0, ((ViewGroup) sub.findViewById(R.id.grid)).getChildCount());
		assertEquals(View.VISIBLE, sub.findViewById(R.id.img_empty).getVisibility());
	}

	/** A card's picture held only on the server is fetched and stored whole (more than one stored chunk), the stored-pictures grid shows it, and no loading thread is left running. */
	@Test
	@Config(qualifiers = "w1000dp-h1600dp")
	public void aPictureFromTheServerIsStoredWholeAndTheLoadingThreadsEnd() throws Exception {
		NestSite.signIn("pics");
		// 900 × 1500 noise does not compress small, so it spans more than one stored chunk.
		NestSite.upload("image.php", "img", "9.jpg", NestSite.noiseJpeg(900, 1500));
		AppDriver.standInDesk();
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		images.addContact_initilize("9", null); // as sign-in leaves a picture still on the server
		// The card's picture field names picture 9.
		openDatabase().changeContant("Pics", "1234##$##9##$##0##^##");

		// Taken before the page opens, so loopingSince sees every thread the page starts.
		Set<Thread> before = threads();
		ThirdActivity a = page("Pics");
		waitFor("the stored picture", () -> images.getContant("9") != null);
		byte[] stored = images.getContant("9");
		// A width of 900 shows the picture came whole, not scaled down.
		assertEquals(900, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

		GridView grid = new GridView(a);
		// databasepics sets its adapter on the grid given. Cell 0 is picture 9, the only one
		// stored.
		new databasepics(a, grid, null);
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture);
		waitFor("the grid's picture", () -> cell.getDrawable() != null);
		// No thread started by the page or the grid may still be looping.
		assertEquals(Collections.emptySet(), loopingSince(before));
	}

	/** A slider's pictures held only on the server are fetched in turn, stored and shown; so are a card's through newpicture. */
	@Test
	public void slidePicturesFromTheServerAreFetchedStoredAndShown() throws Exception {
		NestSite.signIn("slides");
		NestSite.upload("image.php", "img", "5.jpg", NestSite.jpeg());
		NestSite.upload("image.php", "img", "6.jpg", NestSite.jpeg());
		NestSite.upload("image.php", "img", "7.jpg", NestSite.jpeg());
		AppDriver.standInDesk();
		// Pictures 5 and 6 fill the slider; 7 is only fetched through newpicture below.
		openDatabase().changeContant("Slides", "12345##$##0##$##5##$##6##^##");

		ThirdActivity a = page("Slides");
		ImageDataBaseHandler images = openImageDatabase();
		waitFor("both slides stored", () -> images.getContant("5") != null && images.getContant("6") != null);
		ImageSwitcher slider = (ImageSwitcher) a.findViewById(R.id.imageslider);
		waitFor("the first slide shown", () -> ((ImageView) slider.getCurrentView()).getDrawable() != null);

		ImageView card = new ImageView(a);
		a.newpicture("7", card);
		waitFor("the card's picture", () -> card.getDrawable() != null && images.getContant("7") != null);
	}

	/** The update's download is installed only once this download itself has succeeded, from the file it wrote. */
	@Test
	public void anUpdateIsInstalledOnlyFromItsOwnFinishedDownload() {
		AppDriver.standInDesk();
		ThirdActivity a = page("Home");
		a.file_download("http://app.example/nest/update.apk");
		DownloadManager downloads = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// The test takes the last request's id as count − 1, with requests numbered from 0.
		long id = shadowOf(downloads).getRequestCount() - 1;
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);

		// An id that is not this request must start nothing.
		AppDriver.downloadFinished(a, id + 1); // another app's download
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		// Its own id but a failed status: still no install.
		AppDriver.downloadFinished(a, id);
		assertNull(shadowOf(a).getNextStartedActivity());

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		AppDriver.downloadFinished(a, id);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install opens the file the request wrote.
		assertEquals(shadowOf(request).getDestination(), install.getData());
	}

	/** A picture deleted under a url with a hyphen (a card's web link) is known as deleted, and the server's confirmation turns its mark. */
	@Test
	public void aDeletedPictureWhoseUrlHasAHyphenIsKnownAsDeletedTillTheServerHasIt() {
		AppDriver.standInDesk();
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		String link = "http://my-shop.example/logo.jpg";
		images.addContact_initilize(link, null); // as sign-in leaves a card's picture
		assertEquals(Collections.singletonList(link), images.getAllurl());
		images.deleteContact(link);
		assertTrue(images.isDeleted(link));
		assertEquals(Collections.singletonList(link), images.getDELETEDurl());

		images.deletedTager(images.getDELETEDurl().get(0)); // as the sync does once the server has deleted it
		// No picture is left marked as deleted.
		assertFalse(images.isdeleted());
	}

	/** The stored-pictures grid shows each cell its own picture, whichever cell the grid asks for first. */
	@Test
	public void theStoredPicturesGridShowsEachCellItsOwnPicture() throws Exception {
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		// Widths 10, 11 and 12 tell pictures 0, 1 and 2 apart.
		for (int i = 0; i < 3; i++) images.addContact_initilize(String.valueOf(i), NestSite.noiseJpeg(10 + i, 10));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(a);
		new databasepics(a, grid, null);
		ImageView last = (ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.picture); // a jump to the end
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture);
		waitFor("both pictures", () -> first.getDrawable() != null && last.getDrawable() != null);
		// Cell 0 shows the 10-wide picture and cell 2 the 12-wide one, though cell 2 was asked for
		// first.
		assertEquals(10, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertEquals(12, ((BitmapDrawable) last.getDrawable()).getBitmap().getWidth());
	}

	/** A slider card turns one slide each 5 seconds, also after an edit rebuilds it (from its first slide), and none once its page is closed. */
	@Test
	public void aSliderTurnsOnceEachFiveSecondsAndStopsWithItsPage() throws Exception {
		AppDriver.standInDesk();
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		// Four slides, pictures 5 to 8, already stored.
		for (int i = 5; i < 9; i++) images.addContact_initilize(String.valueOf(i), NestSite.jpeg());
		openDatabase().changeContant("Slides", "12345##$##0##$##5##$##6##$##7##$##8##^##");
		ActivityController<ThirdActivity> page = Robolectric.buildActivity(ThirdActivity.class, new Intent().putExtra("url", "Slides")).setup();
		ThirdActivity a = page.get();
		settle(); // the page's delayed refresh
		Card slider = a.cards.get(0);

		// The slide numbers appear once the slider has started.
		waitForSlideNumbers(a);
		fiveSeconds();
		// One turn in 5.5 seconds moves it from slide 0 to slide 1.
		assertEquals(1, slider.SlideCurentNo);

		a.AddCart(slider, 0); // as the slider's editor saves it
		waitForSlideNumbers(a);
		fiveSeconds();
		// Restarted from its first slide, it turns once more, to 1. A timer left from before the
		// edit would carry it further.
		assertEquals(1, slider.SlideCurentNo);

		page.pause().stop().destroy();
		fiveSeconds();
		// After destroy it stays at 1.
		assertEquals(1, slider.SlideCurentNo);
	}

	static void waitForSlideNumbers(ThirdActivity a) throws Exception {
		waitFor("the slide numbers", () -> ((TextView) ((View) a.findViewById(R.id.imageslider).getParent())
				.findViewById(R.id.text_nav)).getText().length() > 0);
	}

	static void fiveSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500)); // a slide's time, and a little more
	}
}
