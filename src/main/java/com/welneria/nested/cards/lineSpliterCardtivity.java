/*
 * Edits the text of a card of Type 7: when an index arrives in the "pos" extra, the text is loaded
 * from ThirdActivity.instance.cards, and saving hands a new card with the edited text and that
 * index to ThirdActivity.instance.AddCart. Back and cancel close without saving, and onStart
 * colors two views from the theme color stored under SYS18_Theme.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class lineSpliterCardtivity extends Activity {

	EditText edt1;
	String Url = "";
	int pos;
	/**
	 * -1 means no existing card was read; onclick_save passes the value on.
	 */
	int numbersaver = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialoge_spliter);

		new setstatuscolor(this, DeskActivity.instance.theme_color);

		try {

			// When getExtras returns null, the exception comes before numbersaver is set, so it
			// stays -1. Extras without "pos" give 0, which loads the first card.
			pos = this.getIntent().getExtras().getInt("pos");
			Url = this.getIntent().getExtras().getString("pos");
			edt1 = (EditText) findViewById(R.id.editText1);

			numbersaver = pos;

			Card card = new Card();

			if (numbersaver > -1) {
				card = ThirdActivity.instance.cards.get(numbersaver);

				edt1.setText(card.text);

			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Applies the enter and leave animations each time the screen resumes.
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

	}

	/**
	 * Top toast with an icon and a background color; a color that parseColor rejects is ignored.
	 */
	public void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {

		}

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
				0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Variant with no icon and no color, shown for a long duration.
	 */
	public void Toaster(String string) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
				0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * A fresh Card is built, so only Type and text reach AddCart; other fields of the edited card
	 * are not copied here.
	 */
	public void onclick_save(View v) {

		edt1 = (EditText) findViewById(R.id.editText1);

		Card card = new Card();

		card.Type = 7;
		card.text = edt1.getText().toString();
		
		ThirdActivity.instance.AddCart(card, numbersaver);
		finish();

	}

	public void onclick_cancel(View v) {

		try {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		} catch (Exception e) {
		}

		finish();

	}

	/**
	 * Back goes through onclick_cancel, so the edited text is discarded.
	 */
	@Override
	public void onBackPressed() {

		onclick_cancel(null);

	}

	@Override
	protected void onStart() {
		super.onStart();

		String[] strings = null;
		String datas = "";
		// split takes a regex, and ^ is an anchor in regex, so sep1 is quoted; sep2 is only used
		// with startsWith and lastIndexOf, which match plain text.
		String sep1 = "##^##";
		String sep2 = "##@##";

		int color = 0;
		boolean found = false;

		try {

			DatabaseHandler dbHandler = new DatabaseHandler(this);
			dbHandler = new DatabaseHandler(this.getApplicationContext());
			dbHandler.open();

			datas = dbHandler.getContant("SYS18_Theme");

			strings = datas.split(Pattern.quote(sep1));

			for (String string : strings) {

				if (string.startsWith("theme_color" + sep2)) {
					// theme_color##@##color

					int a = string.lastIndexOf(sep2) + 5;

					// This skips the 5-character "##@##". In "theme_color##@###336699" the
					// separator starts at 11, so parsing begins at 16 with "#336699". Any failure
					// leaves found false and the default colors in place.
					color = Color.parseColor(string.substring(a));
					found = true;
				}
			}

		} catch (Exception e) {

		}

		// Without a parsed theme color the layout backgrounds stay as inflated. Each view is set
		// in its own try, so a missing one does not stop the other.
		if (found) {
			try {

				View mainView = findViewById(R.id.layoutedithsetting);
				mainView.setBackgroundColor(color);

			} catch (Exception e) {
			}

			try {

				View mainView = findViewById(R.id.RelativeLayout_setbackofextra);
				mainView.setBackgroundColor(color);

			} catch (Exception e) {
			}

			
		}
	}

}
