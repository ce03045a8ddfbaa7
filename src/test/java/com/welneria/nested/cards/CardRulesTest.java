/*
 * Checks card-editor rules that the chooser walk leaves out: the page key a saved card keeps, how
 * a link shows without its page prefix, text-card formatting, the slider's size box, and that
 * picture loading leaves no thread running. Editors are started through the page with edit and
 * saved with save, which waits for an exact card count. Pictures come through the shared
 * fromGallery helper of CardEditorsTest.
 */
package com.welneria.nested.cards;

import static com.welneria.nested.cards.CardEditorsTest.fromGallery;
import static com.welneria.nested.cards.CardEditorsTest.set;
import static com.welneria.nested.cards.CardEditorsTest.start;
import static com.welneria.nested.testing.AppDriver.loopingSince;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.threads;
import static com.welneria.nested.testing.AppDriver.waitFor;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welneria.nested.R;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.testing.WithStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The rules of the card editors that the walk through the chooser does not reach. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest extends WithStubServer {

	/**
	 * Position -1 asks for a new card and 0 for the first existing one; the page starts the
	 * editor, and start builds it.
	 */
	static Activity edit(ThirdActivity page, int pos, int type) throws Exception {
		page.StartEdith(pos, type);
		return start(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * cards is the total the page must reach, so a new card passes i + 1 and an edit passes the
	 * unchanged count.
	 */
	static void save(ThirdActivity page, Activity editor, int cards) throws Exception {
		withText(editor.getWindow().getDecorView(), "Save").performClick();
		waitFor("the saved card", () -> page.cards.size() == cards && editor.isFinishing());
	}

	static int slides(Activity editor) {
		AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.gridView1);
		// The adapter is absent until the first picture arrives, which counts as zero.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	@Test
	public void aSavedCardKeepsTheKeyOfItsPage() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		// Type -9 keeps its title in EditText01, and type 3 needs EditText01 as well, so both get
		// filled.
		int[] types = { -9, -10, 1, -1, 3 };
		for (int i = 0; i < types.length; i++) {
			Activity editor = edit(page, -1, types[i]);
			set(editor, types[i] == -9 ? R.id.EditText01 : R.id.editText1, "Welcome");
			if (types[i] == 3) set(editor, R.id.EditText01, "Who we are");
			save(page, editor, i + 1);
		}
		// Every card saved from the Home page must carry Home as its majorUrl.
		for (Card c : page.cards) assertEquals("Home", c.majorUrl);
	}

	@Test
	public void aLinkUnderTheMajorPrefixShowsWithoutIt() {
		Card c = new Card();
		c.url = "Home:About";
		// The url "Home:About" loses its "Home:" prefix when shown for the Home page.
		assertEquals("About", c.getnameoflink("Home"));
	}

	@Test
	public void encodingACardLeavesItsOwnUrlAsItWas() {
		Card c = new Card();
		c.url = "Home:About";
		// getCode is called only for its effect; the url must read the same afterwards.
		c.getCode();
		assertEquals("About", c.getnameoflink("Home"));
	}

	@Test
	public void theTextCardFormatsASelectionMadeBackwards() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		int[] types = { 1, -1 };
		for (int i = 0; i < types.length; i++) {
			Activity editor = edit(page, -1, types[i]);
			set(editor, R.id.editText1, "Some words");
			((EditText) editor.findViewById(R.id.editText1)).setSelection(9, 5);
			// Bold, italic and bigger text are applied in turn to the same selection.
			for (String button : new String[] { "B", "I", "A+" }) withText(editor.getWindow().getDecorView(), button).performClick();
			save(page, editor, i + 1);
			String html = page.cards.get(i).text;
			assertTrue(html, html.contains("<b>") && html.contains("<i>"));
		}
	}

	@Test
	public void normalFormattingSavesTheSelectionWithoutUnderline() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		int[] types = { 1, -1 };
		for (int i = 0; i < types.length; i++) {
			Activity editor = edit(page, -1, types[i]);
			View screen = editor.getWindow().getDecorView();
			EditText text = (EditText) editor.findViewById(R.id.editText1);
			text.setText("Some words");
			// "Some" is underlined first; Normal over the whole text must then remove the
			// underline before saving.
			text.setSelection(0, 4);
			withText(screen, "U").performClick();
			text.setSelection(0, 10);
			withText(screen, "Normal").performClick();
			save(page, editor, i + 1);
			String html = page.cards.get(i).text;
			assertFalse(html, html.contains("<u>"));
		}
	}

	@Test
	public void aTextCardSavedInItsHtmlSourceViewKeepsItsFormatting() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		int[] types = { 1, -1 };
		for (int i = 0; i < types.length; i++) {
			Activity editor = edit(page, -1, types[i]);
			View screen = editor.getWindow().getDecorView();
			EditText text = (EditText) editor.findViewById(R.id.editText1);
			text.setText("Some words");
			text.setSelection(0, 4);
			withText(screen, "B").performClick();
			// The editor switches to its HTML source view before saving; the card must keep real
			// tags, not escaped ones.
			withText(screen, "HTML").performClick();
			save(page, editor, i + 1);
			String html = page.cards.get(i).text;
			assertTrue(html, html.contains("<b>Some</b>") && !html.contains("&lt;"));
		}
	}

	@Test
	public void untickingTheFullSizeSliderSavesAHalfSizeOne() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		Activity editor = edit(page, -1, 4);
		fromGallery(editor, "Add picture", () -> slides(editor) == 1);
		((CheckBox) editor.findViewById(R.id.checkBox1)).setChecked(true);
		save(page, editor, 1);
		assertEquals(1, page.cards.get(0).subType);

		// Reopens card 0 and unticks the box; the count stays at 1 because the card is edited, and
		// a fresh page must read subType 0.
		Activity again = edit(page, 0, 4);
		((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(false);
		save(page, again, 1);
		assertEquals(0, page("Home").cards.get(0).subType);
	}

	@Test
	public void aPictureEditorsWorkerThreadEndsOnceThePictureIsShown() throws Exception {
		startDesk();
		ThirdActivity page = page("Home");
		int[] types = { -10, -8, 0, 2, 4, 7 };
		List<Activity> editors = new ArrayList<Activity>();
		// All editors are created before the thread snapshot, so threads they start while opening
		// are not counted.
		for (int type : types) editors.add(edit(page, -1, type));
		Set<Thread> before = threads();
		for (int i = 0; i < types.length; i++) {
			final Activity editor = editors.get(i);
			if (types[i] == 4) {
				fromGallery(editor, "Add picture", () -> slides(editor) == 1);
			} else {
				final ImageView shown = (ImageView) editor.findViewById(R.id.imageView1);
				// Clearing the drawable first makes the wait see the new picture rather than one
				// shown at start.
				shown.setImageDrawable(null);
				fromGallery(editor, "Choose picture", () -> shown.getDrawable() != null);
			}
		}
		// Once every picture is shown, loopingSince must report no thread from after the snapshot.
		assertEquals(Collections.emptySet(), loopingSince(before));
	}

	/** The editor was recreated while the camera was open, so it no longer knows the picture's file. */
	@Test
	public void aCameraResultReachingARecreatedPictureEditorClosesTheWaitWithoutACrash() throws Exception {
		startDesk();
		// Runs the ExtraEditorsBTest helper on the editors of chooser tags 4, -10, -8, 0 and 7,
		// expecting no names back.
		assertEquals(new ArrayList<String>(), ExtraEditorsBTest.crashedOnACameraResultAfterRecreation(ExtraEditorsBTest.editors(page("Home"), 4, -10, -8, 0, 7)));
	}
}
