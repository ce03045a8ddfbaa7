package com.welneria.nested.pages;

import static com.welneria.nested.testing.AppDriver.find;
import static com.welneria.nested.testing.AppDriver.open;
import static com.welneria.nested.testing.AppDriver.openDatabase;
import static com.welneria.nested.testing.AppDriver.opened;
import static com.welneria.nested.testing.AppDriver.page;
import static com.welneria.nested.testing.AppDriver.startDesk;
import static com.welneria.nested.testing.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
		startDesk();
		openDatabase().changeContant("Home", "123456789##$##Welcome##$###ff336699##$###ffffff##$##Our shop##^##"
				+ "12##$##Products##$####$##Home_1##$##0##^##");

		ThirdActivity home = page("Home");
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid);
		assertEquals(2, grid.getChildCount());
		assertNotNull(withText(grid, "Welcome"));
		assertEquals(View.GONE, home.findViewById(R.id.img_empty).getVisibility());

		find(grid.getChildAt(1), View::hasOnClickListeners).performClick();
		Intent next = opened(home, ThirdActivity.class);
		assertEquals("Home_1", next.getStringExtra("url"));
		ThirdActivity sub = open(next);
		assertEquals(0, ((ViewGroup) sub.findViewById(R.id.grid)).getChildCount());
		assertEquals(View.VISIBLE, sub.findViewById(R.id.img_empty).getVisibility());
	}
}
