package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.toast;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sun.net.httpserver.HttpServer;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.StubServer;
import com.welneria.nested.testing.WithStubServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ManagementActivityTest extends WithStubServer {
	/**
	 * These are set by openTab and always point at the most recently built activity.
	 */
	ManagementActivity activity;
	ViewPager pager;

	/**
	 * Builds a new activity on every call, so views must be looked up after the last openTab. The
	 * desk is set up first. Then idle() lets the chosen tab's fragment be created before it is
	 * used.
	 */
	void openTab(int tab) throws Exception {
		AppDriver.standInDesk();
		activity = Robolectric.buildActivity(ManagementActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(tab);
		idle();
	}

	/** The server's storage figures reach the storage tab, with more than 21 MB used. */
	@Test
	public void storageTabShowsTheServersFigures() throws Exception {
		NestSite.signIn("storage");
		// 22 × 1024 × 1024 bytes shows as 22.0 MB. Against the server's 50 MB that is 22 / 50 = 44
		// per cent, the bar's progress.
		NestSite.upload("upload.php", "file", "big.zip", new byte[22 * 1024 * 1024]);
		openTab(3); // the domains tab refreshes the site state from the server
		final DatabaseHandler db = openDatabase();
		// A non-empty SYS18_State_storage means the server's reply has been stored before the
		// storage tab is opened.
		waitFor(() -> !db.getContant("SYS18_State_storage").isEmpty());
		// A new activity, so the storage tab is built from the state just stored.
		openTab(0);

		NumberProgressBar bar = (NumberProgressBar) activity.findViewById(R.id.numberbar1);
		assertEquals(44, bar.getProgress()); // of the server's 50 MB
		assertEquals("22.0 MB", ((TextView) activity.findViewById(R.id.txt_files)).getText().toString());
		assertEquals("50.0 MB", ((TextView) activity.findViewById(R.id.txt_all)).getText().toString());
	}

	/** A theme setting is stored in the pages database and read back. */
	@Test
	public void themeSettingsAreStoredAndReadBack() throws Exception {
		openTab(0);
		activity.SaveTheme("theme_color", "#E91E63");
		assertEquals("#E91E63", activity.GetTheme("theme_color"));
		// Each entry starts with ##^##, and its name and value are joined by ##@##. The colour's
		// own # follows, hence ###.
		assertTrue(openDatabase().getContant("SYS18_Theme").contains("##^##theme_color##@###E91E63"));
	}

	/** A theme setting that could not be written is not marked as updated. */
	@Test
	public void unwrittenThemeSettingIsNotMarkedUpdated() throws Exception {
		openTab(0);
		// Closing the handler makes the write fail, which is the case under test.
		activity.dbHandler.close();
		activity.SaveTheme("theme_color", "#E91E63");
		// A written setting adds its key to this preference, as the menu test shows for
		// SYS18_Menu. A failed one must not.
		assertFalse(AppDriver.preferences().getString("sharing_url_update_text", "").contains("SYS18_Theme"));
	}

	/** The files tab lists the server's files; the trash button deletes one after confirmation. */
	@Test
	public void filesTabListsAndDeletes() throws Exception {
		NestSite.signIn("files");
		NestSite.upload("upload.php", "file", "price list.pdf", "%PDF".getBytes());
		openTab(1);
		// The files tab is reached through the fragment's static instance, not through the
		// activity's views.
		final ListView list = (ListView) ManagmentUplaodFragment.instance.getView().findViewById(R.id.listView1);
		// The list fills from a network reply, so the count is polled rather than read once.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("price list.pdf", ((TextView) row.findViewById(R.id.txt_file)).getText().toString());

		row.findViewById(R.id.btn_file_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Asked of the server directly: an empty span between the two %%content%% markers shows
		// the file is gone there too.
		assertTrue(NestSite.post("upload.php", "req_no", "6").contains("%%content%%%%content%%"));
	}

	/** The pictures tab fetches a picture held only on the server, and the threads that load the pictures end; a tap deletes one after confirmation. */
	@Test
	public void picturesTabFetchesAndDeletes() throws Exception {
		NestSite.signIn("pictures");
		byte[] jpeg = NestSite.jpeg();
		NestSite.upload("image.php", "img", "7.jpg", jpeg);
		final ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		images.addContact_initilize("3", jpeg);
		images.addContact_initilize("7", null); // as sign-in leaves the pictures still on the server

		openTab(2);
		final GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		// Threads alive before the cells load. Any new thread still looping afterwards came from
		// the loading.
		Set<Thread> before = threads();
		grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(1, null, grid);
		// Picture 7 has no local bytes, so its cell fetches them from the server. The wait ends
		// once they are stored.
		waitFor(() -> images.getContant("7") != null);
		assertTrue(loopingSince(before).isEmpty());

		// The tap opens a confirmation. idle() lets it show before confirm().
		grid.performItemClick(null, 0, 0);
		idle();
		confirm();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("3", images.getDELETEDurl().get(0));
	}

	/** The pictures tab builds and loads a cell once and gives it again; when its pictures change (a delete, or another list when the tab comes back) the cells are built anew. */
	@Test
	public void picturesTabKeepsEachCellUntilThePicturesChange() throws Exception {
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		for (String id : new String[] { "3", "5", "6" }) images.addContact_initilize(id, NestSite.jpeg());
		openTab(2);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		View first = grid.getAdapter().getView(0, null, grid);
		// The same view object comes back, so the cell is reused, not rebuilt or reloaded.
		assertSame(first, grid.getAdapter().getView(0, null, grid));

		grid.performItemClick(null, 0, 0);
		idle();
		confirm();
		View second = grid.getAdapter().getView(0, null, grid);
		assertNotSame(first, second);

		// The database is changed directly, then the tab is left and shown again. The grid is
		// looked up anew, since the tab may have built another view.
		images.deleteContact("5");
		pager.setCurrentItem(0);
		idle();
		pager.setCurrentItem(2);
		idle();
		grid = (GridView) activity.findViewById(R.id.gridView1);
		assertNotSame(second, grid.getAdapter().getView(0, null, grid));
	}

	/** Cells that load at once queue their pictures together, while a load runs: none is lost. */
	@Test
	public void picturesQueuedAtOnceAreAllKept() throws Exception {
		// Made directly, not attached, because only its queue is used.
		final ManagmentpictureFragment tab = new ManagmentpictureFragment();
		// Set before any thread starts, so every call takes the queueing path.
		tab.imagequeqe = true; // a load is running
		Thread[] cells = new Thread[4];
		for (int t = 0; t < cells.length; t++) {
			// 4 threads × 20000 calls = 80000 entries. An entry lost to the race leaves the count
			// short.
			cells[t] = new Thread(() -> { for (int i = 0; i < 20000; i++) tab.imagequeqe("7", null); });
			cells[t].start();
		}
		for (Thread t : cells) t.join();
		assertEquals(80000, tab.images_news.size());
		assertEquals(80000, tab.images_ImageView.size());
	}

	/** Clean-up keeps the pictures that the pages' cards show, also on sub-pages that link to each other, and deletes the rest. */
	@Test
	public void picturesCleanUpDeletesOnlyUnusedPictures() throws Exception {
		DatabaseHandler db = openDatabase();
		// Home's card shows picture 3 and links to Home_1, which shows 5 and links to Home_2.
		// Home_2 shows 6 and links back to Home_1, so clean-up must follow the links without
		// looping. Picture 9 is on no card.
		db.changeContant("Home", "##^##22##$##Shop##$##3##$##Home_1##$##0");
		db.changeContant("Home_1", "##^##22##$##Bread##$##5##$##Home_2##$##0");
		db.changeContant("Home_2", "##^##22##$##Back##$##6##$##Home_1##$##0");
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		for (String id : new String[] { "3", "5", "6", "9" }) images.addContact_initilize(id, NestSite.jpeg());

		openTab(2);
		// The tab is found by type among the fragments, as the pager gives no direct reference to
		// it.
		ManagmentpictureFragment tab = (ManagmentpictureFragment) activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ManagmentpictureFragment).findFirst().get();
		tab.CleanUp();
		confirm();
		assertEquals(Arrays.asList("9"), images.getDELETEDurl());
		assertEquals(Arrays.asList("3", "5", "6"), images.getAllurl());
	}

	/** Domains: a real name is added and kept by the server, a repeat is refused, a bad name is told, a delete asks first. */
	@Test
	public void domainsTabAddsAndRemoves() throws Exception {
		NestSite.signIn("domains");
		openTab(3);
		final DatabaseHandler db = openDatabase();
		// The tab's state must have arrived from the server before a name is added.
		waitFor(() -> !db.getContant("SYS18_State_storage").isEmpty());
		View tab = ManagmentDomainFragment.instance.getView();
		EditText name = (EditText) tab.findViewById(R.id.EditText1);
		final ListView list = (ListView) tab.findViewById(R.id.listView1);

		name.setText("shop.example");
		tab.findViewById(R.id.button1).performClick();
		waitFor(() -> "Domain added".equals(toast()));
		// Stored and served in the same form: each domain prefixed by ##@##.
		assertEquals("##@##shop.example", db.getContant("SYS18_State_domains"));
		assertEquals("##@##shop.example", NestSite.post("mydomains.php"));

		tab.findViewById(R.id.button1).performClick();
		waitFor(() -> "This domain is already added".equals(toast()));

		// The space and "!" make the name invalid. This is told at once, without a server round
		// trip, so there is no wait.
		name.setText("shop example!");
		tab.findViewById(R.id.button1).performClick();
		assertEquals("your domain is incorrect", toast());

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_domain_delete).performClick();
		confirm();
		waitFor(() -> "Domain removed".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
		// With no domains left, the server answers only the separator.
		assertEquals("##@##", NestSite.post("mydomains.php"));
	}

	/** A gateway's error page (it holds a "1") answers both: each is told as a failure and the list stays as it was. */
	@Test
	public void domainsTabTellsAServerErrorAsAFailure() throws Exception {
		NestSite.signIn("gateway");
		// Added on the server before the tab opens, so the list starts with one entry.
		NestSite.post("adddomain.php", "domain", "shop.example");
		openTab(3);
		View tab = ManagmentDomainFragment.instance.getView();
		final ListView list = (ListView) tab.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The stub server is stopped so that a gateway on loopback port 80 answers instead. The
		// finally block starts the stub again for later tests.
		StubServer.stop();
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		gateway.createContext("/", ex -> {
			// The page contains a "1" only through its <h1> tags, yet the app must still treat it
			// as a failure.
			byte[] page = "<html><head><title>502 Bad Gateway</title></head><body><h1>502 Bad Gateway</h1></body></html>".getBytes();
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		try {
			((EditText) tab.findViewById(R.id.EditText1)).setText("new.example");
			// Both toasts carry the same text, so only a rise in the count, taken before the
			// click, shows a new one.
			final int shown = ShadowToast.shownToastCount();
			tab.findViewById(R.id.button1).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals("Failed, please try again", toast());

			list.getAdapter().getView(0, null, list).findViewById(R.id.btn_domain_delete).performClick();
			confirm();
			// shown + 1: the delete's failure toast comes after the add's.
			waitFor(() -> ShadowToast.shownToastCount() > shown + 1);
			assertEquals("Failed, please try again", toast());
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("shop.example", list.getAdapter().getItem(0));
		} finally {
			// stop(0) frees the port at once, so the stub server can bind it again.
			gateway.stop(0);
			StubServer.start();
		}
	}
}
