/*
 * Opens the theme screen with a started desk and a stub server, then works through its four pager
 * tabs: server styles, colour swatches, site info and pattern previews. Each choice is checked in
 * the stored SYS18_Theme string, and some also in the views or in the update text in preferences.
 * The controller is kept so that tests can run the activity from pause back to resume and see what
 * reloads. fragmentView() finds a tab by the tag the pager's fragment adapter gives it.
 */
package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.confirm;
import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.preferences;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.StaggeredGridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.nested.testing.NestSite;
import com.welneria.nested.testing.WithStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest extends WithStubServer {
	/**
	 * Kept from setup() so that later lifecycle steps can be replayed on the same activity.
	 */
	ActivityController<ThemeActivity> controller;
	ThemeActivity activity;

	/**
	 * Every test starts on a fresh activity built after startDesk().
	 */
	@Before
	public void open() {
		startDesk();
		controller = Robolectric.buildActivity(ThemeActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void styleGridListsTheServersStylesAndSavesTheTappedOne() throws Exception {
		final StaggeredGridView grid = grid(0);
		// The styles come from the server asynchronously, so the test waits until all three cells
		// are laid out.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals("[blue, green, orange]", names(grid).toString());

		// Style cells are tagged with their names.
		grid.findViewWithTag("green").performClick();

		assertTrue(theme().contains("##^##appearance_themes##@##green"));
		assertTrue(preferences().getString("sharing_url_update_text", "").contains("SYS18_Theme"));
		// The tapped cell shows its selected marker.
		assertEquals(View.VISIBLE, grid.findViewWithTag("green").findViewById(R.id.setselected).getVisibility());

		// back on the screen later, the saved style comes first, each style once
		controller.pause().stop().restart().start().resume();
		// The grid reloads after resume, so the test waits until green leads before checking the
		// full order.
		waitFor(() -> names(grid).get(0).equals("green"));
		assertEquals("[green, blue, orange]", names(grid).toString());
	}

	@Test
	public void patternTabTilesItsPreviews() throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// By default a ViewPager keeps only neighbouring pages, so tab 3 is built only after
		// switching to it. idle() lets that switch finish before the grid is looked up.
		pager.setCurrentItem(3);
		idle();
		final StaggeredGridView grid = grid(3);
		waitFor(() -> grid.getChildCount() == 2);
		final ImageView preview = (ImageView) grid.getChildAt(0).findViewById(R.id.adaptorimage);
		// Preview bitmaps load after the cells appear. REPEAT tiling on x shows that the pattern
		// is tiled rather than stretched.
		waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
		assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) preview.getDrawable()).getTileModeX());
	}

	@Test
	public void colourSwatchRecoloursTheBarsAndIsSaved() {
		StaggeredGridView grid = grid(1);
		// The 36 swatches exist without any wait, unlike the server styles.
		assertEquals(36, grid.getChildCount());

		grid.findViewWithTag("#E91E63").performClick();

		// The toolbar takes the swatch colour at full alpha, so "#E91E63" becomes 0xFFE91E63.
		assertEquals(0xFFE91E63, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
		assertTrue(theme().contains("##^##theme_color##@###E91E63"));
		controller.pause().stop().restart().start().resume();
		// After the restart the count is still 36, so the swatches have not been added a second
		// time.
		assertEquals(36, grid.getChildCount());
	}

	@Test
	public void siteInfoSavesTitleDescriptionAndWebLogo() throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		idle();
		View info = fragmentView(2);
		((EditText) info.findViewById(R.id.edit_title)).setText("My shop");
		((EditText) info.findViewById(R.id.edit_desc)).setText("Fresh bread");
		// Typing alone stores both values, without pressing any button.
		assertTrue(theme().contains("##^##menu_text##@##My shop"));
		assertTrue(theme().contains("##^##theme_text_desc##@##Fresh bread"));

		info.findViewById(R.id.layout_logo).performClick();
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the logo source dialog asks for a link.
		shadowOf(source).clickOnItem(2);
		AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) link.findViewById(R.id.edt_menu)).setText("themes-host.example/nest/websites/appearance/themes/blue.png");
		confirm();

		assertTrue(theme().contains("##^##menu_logo##@##http://themes-host.example/nest/websites/appearance/themes/blue.png"));
		final ImageView logo = (ImageView) info.findViewById(R.id.imageView1);
		// The logo is fetched from the stub server asynchronously.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aLogoPickedFromTheGalleryIsShownAndItsWorkerThreadEnds() throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		idle();
		View info = fragmentView(2);
		// Records the threads alive now, so that only threads started by the pick are checked at
		// the end.
		Set<Thread> before = threads();
		info.findViewById(R.id.layout_logo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The pick starts an activity for result, and its intent is kept so the result can be
		// answered.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		final byte[] bytes = NestSite.jpeg();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Serves the JPEG bytes for this URI through the content resolver, so the activity can
		// read the picture from it.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
		// Delivers RESULT_OK with the picture's URI as data, as the gallery would.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		final ImageView logo = (ImageView) info.findViewById(R.id.imageView1);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		// Once the logo shows, no thread started since before may still be looping.
		assertEquals(Collections.emptySet(), loopingSince(before));
	}

	private String theme() {
		return openDatabase().getContant("SYS18_Theme");
	}

	private View fragmentView(int tab) {
		// FragmentPagerAdapter tags each fragment as android:switcher:<pager id>:<position>, so
		// this finds only tabs that have already been created.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
	}

	private StaggeredGridView grid(int tab) {
		return (StaggeredGridView) fragmentView(tab).findViewById(R.id.grid);
	}

	private static List<String> names(ViewGroup grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each cell's name is read from its adaptortext view, in child order.
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.adaptortext)).getText().toString());
		}
		return names;
	}
}
