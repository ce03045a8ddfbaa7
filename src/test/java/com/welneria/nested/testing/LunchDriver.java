package com.welneria.nested.testing;

import static com.welneria.nested.testing.AppDriver.idle;
import static com.welneria.nested.testing.AppDriver.waitFor;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.lunchActivity;
import com.welneria.nested.pages.lunchFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the sign-in/sign-up page (lunchActivity's last pager page) and the desk as a user does,
 * for the tests that run against StubServer.
 */
public final class LunchDriver {
	private LunchDriver() {
	}

	/** Opens lunchActivity, swipes to its last page and types the three fields. */
	public static lunchFragment open(String owner, String user, String pass) {
		lunchActivity act = Robolectric.buildActivity(lunchActivity.class).setup().get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// The sign-in page is the pager's last one. Idling lets its fragment be created before it
		// is looked up.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f instanceof lunchFragment) {
				type((lunchFragment) f, owner, user, pass);
				return (lunchFragment) f;
			}
		}
		// No lunchFragment among the activity's fragments fails the test here.
		throw new AssertionError("no sign-in page");
	}

	public static void type(lunchFragment page, String owner, String user, String pass) {
		((EditText) page.getView().findViewById(R.id.edtowner)).setText(owner);
		((EditText) page.getView().findViewById(R.id.edtuser)).setText(user);
		((EditText) page.getView().findViewById(R.id.edtpass)).setText(pass);
	}

	/** Taps "Sign up" and accepts the terms; returns the terms dialog. */
	public static AlertDialog submitSignUp(lunchFragment page) {
		page.getView().findViewById(R.id.Button02).performClick();
		AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the terms is what starts the sign-up. The dialog is returned so callers can
		// check that no later dialog followed it.
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return terms;
	}

	/**
	 * Signs a new account up through the page and opens the desk that it starts, once the desk's
	 * first sync (its default theme) is over: a key edited while its own upload runs would lose its
	 * pending mark when that upload is confirmed.
	 */
	public static DeskActivity signUp(String owner, String user, String pass) throws Exception {
		lunchFragment page = open(owner, user, pass);
		submitSignUp(page);
		// startedBy consumes the page's intent. The desk is built from it, as the app would start
		// it.
		DeskActivity desk = Robolectric.buildActivity(DeskActivity.class, AppDriver.startedBy(page.getActivity())).setup().get();
		awaitSynced(desk);
		return desk;
	}

	/** Waits until nothing is pending upload and the desk's apply card says the site is up to date. */
	public static void awaitSynced(final DeskActivity desk) throws Exception {
		final DatabaseHandler db = AppDriver.openDatabase();
		final ImageDataBaseHandler imgs = AppDriver.openImageDatabase();
		// All of these must hold at once: no key, image or deletion pending, the progress hidden,
		// and the card showing the up-to-date text.
		waitFor("the sync", () -> !db.isupdated() && !imgs.isupdated() && !imgs.isdeleted()
				&& desk.syncer.getHolder().progress.getVisibility() == View.GONE
				&& desk.getString(R.string.activity_desk_15).equals(desk.syncer.getHolder().text.getText().toString()));
	}
}
