package com.welneria.nested.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.pages.ThirdActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the page screen (ThirdActivity) and its card editors as a user does: the desk first
 * (the editors and the image store use DeskActivity.instance), then a page opened by its key.
 */
public final class PageScreens {
	private PageScreens() {
	}

	public static DeskActivity desk() {
		return Robolectric.buildActivity(DeskActivity.class).setup().get();
	}

	/** Opens the page stored under key and lets its delayed refresh run. */
	public static ThirdActivity page(String key) {
		return open(new Intent().putExtra("url", key));
	}

	public static ThirdActivity open(Intent intent) {
		ThirdActivity page = Robolectric.buildActivity(ThirdActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return page;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	public static View find(View root, Predicate<View> match) {
		if (match.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The view showing exactly this text (a button's label). */
	public static View labelled(View root, final String text) {
		return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}
}
