package com.welneria.nested.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user does and reads its state through its own classes: the desk
 * that the other screens need, the page screen, the main looper and the background work, toasts,
 * dialogs, views found by their text, and the app's local stores.
 */
public final class AppDriver {
	private AppDriver() {
	}

	/** The desk, started as the app starts it (it stores the default theme and starts its sync). */
	public static DeskActivity startDesk() {
		return Robolectric.buildActivity(DeskActivity.class).setup().get();
	}

	/** Stands in for the open desk without starting it: the other screens take its theme colour, which it also stores. */
	public static void standInDesk() {
		// Built but not set up, so none of the desk's lifecycle runs: no sync and no stored
		// default theme.
		DeskActivity.instance = Robolectric.buildActivity(DeskActivity.class).get();
		DeskActivity.instance.theme_color = Color.parseColor("#3F51B5");
		DatabaseHandler db = openDatabase();
		db.setinitilize();
		// The stored theme matches the colour set on the instance above.
		db.changeContant("SYS18_Theme", "##^##theme_color##@###3F51B5");
	}

	/** Opens the page stored under key and lets its delayed refresh run. */
	public static ThirdActivity page(String key) {
		return open(new Intent().putExtra("url", key));
	}

	public static ThirdActivity open(Intent intent) {
		ThirdActivity page = Robolectric.buildActivity(ThirdActivity.class, intent).setup().get();
		settle();
		return page;
	}

	public static DatabaseHandler openDatabase() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	public static ImageDataBaseHandler openImageDatabase() {
		ImageDataBaseHandler images = new ImageDataBaseHandler(RuntimeEnvironment.getApplication());
		images.open();
		return images;
	}

	/** The app's preferences (its login, version and upload queue). */
	public static SharedPreferences preferences() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_test", 0);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a second of its clock, so that delayed work (a refresh, a drag's steps) runs too. */
	public static void settle() {
		// Advances the looper's clock by one second. Work delayed longer than that stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor("a condition", done);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The deadline is real time, because background tasks run on real threads.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			// The condition is checked after idling, so results posted before the check have been
			// delivered.
			if (done.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			// The short sleep gives background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/** Tells the app, as the download manager does, that a download has ended. */
	public static void downloadFinished(Context c, long download) {
		c.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
		idle();
	}

	/** The threads that are running now. */
	public static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Waits (up to a minute) for the plain threads started since before to end: work a screen hands to a thread. */
	public static void endedSince(Set<Thread> before) throws Exception {
		Set<Thread> left = threads();
		left.removeAll(before);
		// HandlerThreads are skipped because their loop never ends. Each thread gets its own
		// minute, so several threads can take longer in all.
		for (Thread t : left) if (!(t instanceof HandlerThread)) t.join(60000);
		left.removeIf(t -> !t.isAlive() || t instanceof HandlerThread);
		if (!left.isEmpty()) throw new AssertionError("still running: " + left);
	}

	/** The plain threads started since before that still wait in a looper a few seconds on: work that never ends. */
	public static Set<Thread> loopingSince(Set<Thread> before) throws InterruptedException {
		Set<Thread> left = threads();
		left.removeAll(before);
		for (Thread t : left) if (!(t instanceof HandlerThread)) t.join(5000);
		// Keeps only the threads still alive whose stack is in Looper.loop. Other live threads are
		// dropped.
		left.removeIf(t -> !t.isAlive() || t instanceof HandlerThread || !Arrays.toString(t.getStackTrace()).contains("android.os.Looper.loop"));
		return left;
	}

	/** The text of the last toast (the app's toasts show toast_layout's R.id.text). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when there is no toast or it has no custom view. A view without R.id.text throws
		// NullPointerException.
		return t == null || t.getView() == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/** Presses the positive button of the latest dialog. */
	public static void confirm() {
		// Throws NullPointerException when no dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The screen the activity started, which must be of this class. */
	public static Intent opened(Activity activity, Class<?> screen) {
		// getNextStartedActivity consumes the intent, and it is null when nothing was started.
		Intent i = shadowOf(activity).getNextStartedActivity();
		Assert.assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent startedBy(Activity activity) throws Exception {
		waitFor("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		// The wait only peeks. This call consumes the intent, so a later call sees the next
		// started screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	public static View find(View root, Predicate<View> match) {
		// Depth first: the root before its children, and the children in order. Gives the first
		// match, or null.
		if (match.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The view showing exactly this text (a button's label, a menu entry). */
	public static View withText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}
}
