/*
 * Launches LocaleActivity and taps the view tagged "en". It then checks that the activity starts
 * lunchActivity and finishes, and that lunchActivity, built from that started intent, shows its
 * pager.
 */
package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.opened;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleActivityTest {
	@Test
	public void launcherShowsTheLanguageChoiceAndGoesOnToTheIntro() {
		LocaleActivity activity = Robolectric.buildActivity(LocaleActivity.class).setup().get();
		// The English choice is found by its tag rather than its text, so the lookup does not
		// depend on the label's wording.
		View english = activity.getWindow().getDecorView().findViewWithTag("en");
		assertTrue(english.isShown());

		english.performClick();

		Intent next = opened(activity, lunchActivity.class);
		assertTrue(activity.isFinishing());
		lunchActivity intro = Robolectric.buildActivity(lunchActivity.class, next).setup().get();
		assertTrue(intro.findViewById(com.welneria.nested.R.id.pager).isShown());
	}
}
