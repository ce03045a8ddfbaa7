/*
 * Opens the help screen with help set 0 through an explicit intent and checks its pager. The pager
 * must hold nine pages, and the first fragment must show its text and picture. A line of dots
 * marks the pages, and the bold dot must follow the page shown. boldDot turns the start of the
 * single bold span into a page index by counting the dots in front of it.
 */
package com.welneria.nested;

import static com.welneria.nested.testing.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.nested.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	/** The help pages in a pager; the dots mark the page shown. */
	@Test
	public void pagesAndDots() {
		AppDriver.standInDesk();
		// The "help" extra picks the help set, and set 0 is expected to start with help_0_0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("help", 0);
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(9, pager.getAdapter().getCount());
		Fragment first = activity.getSupportFragmentManager().getFragments().get(0);
		assertEquals(activity.getString(R.string.help_0_0), ((TextView) first.getView().findViewById(R.id.text_nav)).getText().toString());
		assertNotNull(((ImageView) first.getView().findViewById(R.id.imageView1)).getDrawable());
		TextView dots = (TextView) activity.findViewById(R.id.textView4);
		// Stripping every character except '.' leaves one dot per page, so nine pages give a
		// length of 9.
		assertEquals(9, dots.getText().toString().replaceAll("[^.]", "").length());
		assertEquals(0, boldDot(dots));

		pager.setCurrentItem(4);
		// idle() runs the work the page change queued, so the dots line has been redrawn before it
		// is read again.
		idle();
		assertEquals(4, boldDot(dots));
	}

	static int boldDot(TextView dots) {
		Spanned text = (Spanned) dots.getText();
		StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
		// If the bold span starts at the fifth dot, four dots come before it and the result is 4.
		// The text must hold at least one StyleSpan, or bold[0] throws.
		return text.toString().substring(0, text.getSpanStart(bold[0])).replaceAll("[^.]", "").length();
	}
}
