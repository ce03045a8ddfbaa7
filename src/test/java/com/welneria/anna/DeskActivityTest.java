/*
 * Tests the desk screen under Robolectric against a stub server. desk() holds AsyncTask work in
 * held, so a test decides whether site-state fetches and syncs run. The tests cover the grid rows
 * and what each opens, the visit chart from stored and fetched state, the tips, the drawer on the
 * desk and on other screens, sharing and opening the site, and the theme colour. They also cover
 * loading a stored image, queuing pictures from several threads, and installing an update only
 * after its own download succeeds.
 */
package com.welneria.anna;

import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.openImageDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.preferences;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.welneria.nested.AboutusActivity;
import com.welneria.nested.HelpActivity;
import com.welneria.nested.ManagementActivity;
import com.welneria.nested.PagesActivity;
import com.welneria.nested.StatisticActivity;
import com.welneria.nested.ThemeActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.testing.AppDriver;
import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.WithStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeskActivityTest extends WithStubServer {
	/** Background work (site-state fetch, sync) that a test holds back instead of running. */
	final List<Runnable> held = new ArrayList<Runnable>();

	@Before
	public void owner() {
		preferences().edit().putString("App_Owner", "demo").commit();
	}

	DeskActivity desk() {
		// Tasks handed to the executor are added to held instead of running; a test runs them by
		// calling each Runnable.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return startDesk();
	}

	/**
	 * Matches the row's text exactly and returns null when no row has it, which tests use to show
	 * that a row is gone.
	 */
	static View row(Activity a, String text) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.adaptortext);
			if (t != null && t.getText().toString().equals(text)) return grid.getChildAt(i);
		}
		return null;
	}

	/**
	 * day is 1-based, as in a day of the month, so day 3 reads entry 2 of the first data set.
	 */
	static float visits(Activity a, int day) {
		LineChart chart = (LineChart) a.findViewById(R.id.grid).findViewById(R.id.adaptorchart);
		return chart.getData().getDataSets().get(0).getYVals().get(day - 1).getVal();
	}

	/** Runs the drawer's slide frames (Robolectric draws none, so computeScroll is called here). */
	static void settle(DrawerLayout drawer) {
		// Forty steps of 50ms move the looper on by two seconds, with a scroll step after each.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
	}

	@Test
	public void gridShowsStoredStateAndPagesAndEachRowOpensItsScreen() {
		// Stored before the desk starts so the grid reads it when it is built; as a SYS18_State_
		// key it is not queued for upload.
		openDatabase().changeContant("SYS18_State_date", "7#d3@2#d4");
		openDatabase().changeContant("About", "##$##text##@##hello");
		DeskActivity desk = desk();

		assertTrue(row(desk, desk.getString(R.string.activity_desk_0)).isShown());
		assertEquals(7f, visits(desk, 3), 0);
		assertEquals(2f, visits(desk, 4), 0);
		// the apply card, driven by the Syncer: the theme saved on first run waits to be sent
		assertTrue(row(desk, desk.getString(R.string.activity_desk_13)).isShown());
		// Pairs each row's text with the screen that clicking it is expected to open.
		Object[][] rows = { { R.string.activity_desk_2, ThemeActivity.class }, { R.string.activity_desk_4, PagesActivity.class },
				{ R.string.activity_desk_6, ManagementActivity.class }, { R.string.activity_desk_8, StatisticActivity.class },
				{ R.string.activity_desk_10, HelpActivity.class } };
		for (Object[] r : rows) {
			row(desk, desk.getString((Integer) r[0])).performClick();
			opened(desk, (Class<?>) r[1]);
		}
		row(desk, "Home").performClick();
		// Page rows pass the page name as the "url" extra.
		assertEquals("Home", opened(desk, ThirdActivity.class).getStringExtra("url"));
		row(desk, "About").performClick();
		assertEquals("About", opened(desk, ThirdActivity.class).getStringExtra("url"));
	}

	@Test
	public void fetchedSiteStateReplacesTheChartFigures() throws Exception {
		// The stub site gets its two visits before the desk opens, so only a fetch can bring them
		// in.
		NestSite.createAccount("demo");
		NestSite.visit("Iran");
		NestSite.visit("Iran");
		int today = LocalDate.now().getDayOfMonth();
		DeskActivity desk = desk();
		// The fetch is still held, so today's figure is the stored one, 0.
		assertEquals(0f, visits(desk, today), 0);

		// Copied first because running a task can add more to held while the loop goes on.
		for (Runnable r : new ArrayList<Runnable>(held)) r.run();
		// Lets the results of the finished tasks reach the main thread.
		idle();
		assertEquals(2f, visits(desk, today), 0);
	}

	@Test
	public void tipsShowOneAtATimeAndGoAfterTheLast() {
		DeskActivity desk = desk();
		List<String> titles = new ArrayList<String>();
		View link;
		// Each link click marks its tip as seen and the grid then shows the next one, until no
		// link is left.
		while ((link = desk.findViewById(R.id.grid).findViewById(R.id.adoptorlink)) != null) {
			View tip = (View) link.getParent();
			titles.add(((TextView) tip.findViewById(R.id.adaptortext)).getText().toString());
			link.performClick();
			idle();
		}
		// Four tips, the first the theme tip and the last the manage tip, all on the desk screen.
		assertEquals(4, titles.size());
		assertEquals(desk.getString(R.string.tip_theme_title), titles.get(0));
		assertEquals(desk.getString(R.string.tip_manage_title), titles.get(3));
		// Checked on a fresh desk as well, since the seen codes are kept in the preferences.
		assertNull(row(desk, desk.getString(R.string.activity_desk_10)));
		assertNull(row(startDesk(), desk.getString(R.string.activity_desk_10)));
	}

	@Test
	public void drawerItemsOpenTheirScreensAndTheToggleOpensTheDrawer() {
		DeskActivity desk = desk();
		View menu = desk.findViewById(R.id.menu);
		Object[][] items = { { "themes", ThemeActivity.class }, { "pages", PagesActivity.class },
				{ "management", ManagementActivity.class }, { "main_info", StatisticActivity.class },
				{ "help", HelpActivity.class }, { "about_us", AboutusActivity.class } };
		for (Object[] item : items) {
			// Drawer items are found by their tags.
			menu.findViewWithTag(item[0]).performClick();
			Intent i = opened(desk, (Class<?>) item[1]);
			if (item[1] == HelpActivity.class) assertEquals(0, i.getIntExtra("help", -1));
		}
		menu.findViewWithTag("desk").performClick();
		// The desk item opens nothing, since the desk is already showing.
		assertNull(shadowOf(desk).getNextStartedActivity());

		DrawerLayout drawer = (DrawerLayout) desk.findViewById(R.id.drawer_layout);
		ArrayList<View> toggle = new ArrayList<View>();
		// The toggle is found by its content description, which changes from open_desk to
		// close_desk once the drawer is open.
		desk.findViewById(R.id.toolbar).findViewsWithText(toggle, desk.getString(R.string.open_desk), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		toggle.get(0).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		toggle.clear();
		desk.findViewById(R.id.toolbar).findViewsWithText(toggle, desk.getString(R.string.close_desk), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		toggle.get(0).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void drawerOfTheOtherScreensOpensTheTaggedScreen() {
		desk();
		Class<?>[] screens = { ThemeActivity.class, AboutusActivity.class, StatisticActivity.class, PagesActivity.class,
				com.welneria.nested.DomainActivity.class, ManagementActivity.class, ThirdActivity.class };
		for (Class<?> screen : screens) {
			Intent start = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", "Home");
			// Each screen gets "url" = "Home", and setup takes it through create, start and
			// resume.
			Activity a = (Activity) Robolectric.buildActivity((Class) screen, start).setup().get();
			a.getWindow().getDecorView().findViewWithTag("about_us").performClick();
			opened(a, AboutusActivity.class);
			// The screen's name is the message, so a failure shows which screen did not finish.
			assertTrue(screen.getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void shareSendsAllContentAndOpenSiteShowsTheOwnersSite() {
		openDatabase().changeContant("About", "##$##text##@##hello");
		DeskActivity desk = desk();
		ViewGroup menu = (ViewGroup) desk.findViewById(R.id.menu);
		ArrayList<View> share = new ArrayList<View>();
		menu.findViewsWithText(share, "Share content", View.FIND_VIEWS_WITH_TEXT);
		share.get(0).performClick();
		// The started activity is a chooser, with the send intent held in its EXTRA_INTENT.
		Intent send = shadowOf(desk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(openDatabase().getAllcodes(), send.getStringExtra(Intent.EXTRA_TEXT));
		// The key About is followed by its stored value.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("About##@####$##text##@##hello"));

		assertTrue(shadowOf(desk).clickMenuItem(R.id.opensite));
		assertEquals("http://demo.sitehost.example", shadowOf(desk).getNextStartedActivity().getDataString());
		((View) desk.findViewById(R.id.grid).findViewById(R.id.style_cpb).getParent()).performClick();
		// Clicking the card that holds style_cpb opens the same site as the menu item.
		Intent site = shadowOf(desk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://demo.sitehost.example", site.getDataString());
	}

	@Test
	public void firstRunSavesTheDefaultThemeColourAndColoursTheBars() {
		DeskActivity desk = desk();
		int pink = Color.parseColor("#e91e63");
		// On first run the default colour is saved in SYS18_Theme and that key is queued for
		// upload.
		assertTrue(openDatabase().getContant("SYS18_Theme").contains("theme_color##@###e91e63"));
		assertTrue(preferences().getString("sharing_url_update_text", "").contains("SYS18_Theme"));
		assertEquals(pink, ((ColorDrawable) desk.findViewById(R.id.toolbar).getBackground()).getColor());
		assertEquals(pink, DeskActivity.instance.theme_color);

		// Changed before a new desk starts; the next check shows the desk keeps this value and
		// does not write the default back.
		openDatabase().changeContant("SYS18_Theme", "##^##theme_color##@###3f51b5");
		DeskActivity again = desk();
		assertEquals(Color.parseColor("#3f51b5"), ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
		assertEquals("##^##theme_color##@###3f51b5", openDatabase().getContant("SYS18_Theme"));
		// Another screen takes the same stored colour for its toolbar.
		PagesActivity pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
		assertEquals(Color.parseColor("#3f51b5"), ((ColorDrawable) pages.findViewById(R.id.toolbar).getBackground()).getColor());
	}

	/** A picture kept in the image database is shown (as the theme screen shows the logo), and the threads that load it end. */
	@Test
	public void storedImageIsShownAndItsLoadingThreadsEnd() throws Exception {
		DeskActivity desk = desk();
		ImageDataBaseHandler images = openImageDatabase();
		images.setinitilize();
		images.addContact_initilize("3", NestSite.jpeg());
		// Taken before the load so that loopingSince looks only at threads started by it.
		Set<Thread> before = threads();
		ImageView logo = new ImageView(desk);
		desk.Imageloading(logo, "3");
		// Polls until the loader has set a drawable on the view.
		waitFor(() -> logo.getDrawable() != null);
		assertTrue(loopingSince(before).isEmpty());
	}

	/** Card pictures that load at once are queued together while a load runs: none is lost. */
	@Test
	public void picturesQueuedAtOnceAreAllKept() throws Exception {
		final DeskActivity desk = Robolectric.buildActivity(DeskActivity.class).get();
		// With imagequeqe set, each call queues its picture instead of loading it.
		desk.imagequeqe = true; // a load is running
		Thread[] cards = new Thread[4];
		for (int t = 0; t < cards.length; t++) {
			// Four threads of 20000 calls each make 80000 entries, and both lists must keep all of
			// them.
			cards[t] = new Thread(() -> { for (int i = 0; i < 20000; i++) desk.imagequeqe("3", null); });
			cards[t].start();
		}
		for (Thread t : cards) t.join();
		assertEquals(80000, desk.images_news.size());
		assertEquals(80000, desk.images_ImageView.size());
	}

	/** The update's download, signed as the app is, is installed only once this download itself has succeeded, from the file it wrote. */
	@Test
	public void anUpdateIsInstalledOnlyFromItsOwnFinishedDownload() {
		DeskActivity desk = desk();
		desk.file_download("http://app.example/nest/update.apk");
		DownloadManager downloads = (DownloadManager) desk.getSystemService(Context.DOWNLOAD_SERVICE);
		// The last request made, the one that file_download just queued.
		long id = shadowOf(downloads).getRequestCount() - 1;
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		PackageInfo archive = new PackageInfo();
		// The same signatures are given to the installed app and the downloaded archive, so they
		// match.
		archive.signatures = new Signature[] { new Signature("0a0b") };
		shadowOf(desk.getPackageManager()).getInternalMutablePackageInfo(desk.getPackageName()).signatures = archive.signatures;
		shadowOf(desk.getPackageManager()).setPackageArchiveInfo(shadowOf(request).getDestination().getPath(), archive);

		// A failed download starts no install.
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		AppDriver.downloadFinished(desk, id);
		assertNull(shadowOf(desk).getNextStartedActivity());

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		AppDriver.downloadFinished(desk, id);
		Intent install = shadowOf(desk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install opens the file at the download's own destination.
		assertEquals(shadowOf(request).getDestination(), install.getData());
	}
}
