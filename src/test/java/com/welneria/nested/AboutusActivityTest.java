package com.welneria.nested;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneria.nested.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {
	/** The version follows the label; the site link opens the browser. */
	@Test
	public void versionAndSiteLink() {
		// setup() drives the activity through create, start and resume in one call, so the desk
		// must be in place before the activity is built.
		AppDriver.standInDesk();
		AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		assertEquals("Nested version 1.0", ((TextView) activity.findViewById(R.id.TextView041)).getText().toString());

		// The site link has no id to look it up by, so it is reached by position as child 1 of the
		// background layout.
		TextView site = (TextView) ((ViewGroup) activity.findViewById(R.id.background)).getChildAt(1);
		assertEquals("Visit our website", site.getText().toString());
		site.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.sample-builder.example", browser.getDataString());
	}
}
