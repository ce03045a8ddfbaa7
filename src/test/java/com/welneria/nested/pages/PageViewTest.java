package com.welneria.nested.pages;

import static com.welneria.nested.testing.PageScreens.desk;
import static com.welneria.nested.testing.PageScreens.find;
import static com.welneria.nested.testing.PageScreens.labelled;
import static com.welneria.nested.testing.PageScreens.open;
import static com.welneria.nested.testing.PageScreens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welneria.nested.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageViewTest {
	@Test
	public void aPageShowsItsStoredCardsAndALinkCardOpensItsSubPageEmptyAsYet() {
		DatabaseHandler db = new DatabaseHandler(desk());
		db.open();
		db.changeContant("Home", "123456789##$##Welcome##$###ff336699##$###ffffff##$##Our shop##^##"
				+ "12##$##Products##$####$##Home_1##$##0##^##");

		ThirdActivity home = page("Home");
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid);
		assertEquals(2, grid.getChildCount());
		assertNotNull(labelled(grid, "Welcome"));
		assertEquals(View.GONE, home.findViewById(R.id.img_empty).getVisibility());

		find(grid.getChildAt(1), View::hasOnClickListeners).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ThirdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Home_1", next.getStringExtra("url"));
		ThirdActivity sub = open(next);
		assertEquals(0, ((ViewGroup) sub.findViewById(R.id.grid)).getChildCount());
		assertEquals(View.VISIBLE, sub.findViewById(R.id.img_empty).getVisibility());
	}
}
