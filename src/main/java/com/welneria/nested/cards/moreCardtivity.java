/*
 * Edits a card of type 3 that has a title, a description, a text color, a background color and a
 * target page picked from radio buttons. onCreate reads the "pos" and "url" extras. When pos is
 * above -1 it fills the fields from ThirdActivity.instance.cards; addRadioButtons then builds the
 * page choices from DatabaseHandler.getRoots. onclick_save builds a fresh Card whose stringlist
 * holds description, background and text color in that order, and hands it to
 * ThirdActivity.instance.AddCart with numbersaver. onStart paints the stored theme color through
 * setcolor each time the activity starts.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import chiralcode.colorpicker.ColorPickerDialog;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;

import java.util.List;
import java.util.regex.Pattern;

public class moreCardtivity extends Activity {

	/**
	 * Read from DeskActivity.instance when the activity object is built, so that instance must
	 * already exist; it is the default background for a new card.
	 */
	String color_background = DeskActivity.instance.theme_color_string;
	String color_text = "#ffffff";
	int pos;
	String Url = "";
	EditText edt1,edt2;
	/**
	 * Stays -1 for a new card, or becomes the list position of the card being edited; AddCart
	 * receives it as is.
	 */
	int numbersaver = -1 ;
	/**
	 * Button tags hold indexes into this list, so onclick_save depends on it staying as
	 * addRadioButtons built it.
	 */
	List<String> Roots;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_titledesc);
		setstatuscolor ss= new setstatuscolor(this,DeskActivity.instance.theme_color);

		edt1 = (EditText) findViewById(R.id.editText1 );
		edt2 = (EditText) findViewById(R.id.EditText01 );

		try {
			pos = getIntent().getExtras().getInt("pos");
			// The page key comes with the "url" extra and is saved as majorUrl.
			Url = getIntent().getExtras().getString("url");

			numbersaver = pos;
			// only show title titledesc infomations if not new
			Card c = new Card();
			// stringlist positions 0, 1 and 2 are read back in the same order onclick_save writes
			// them.
			if (numbersaver > -1) {
				c = ThirdActivity.instance.cards.get(numbersaver);
				edt1.setText(c.text);
				edt2.setText(c.stringlist.get(0));
				color_background = c.stringlist.get(1);
				color_text= c.stringlist.get(2);
				showcolor();
				addRadioButtons(c.url);
			} else {
				addRadioButtons(null);
			}

		} catch (Exception ex) {

		}
		showcolor();
	}

	/**
	 * With defualt null, "New Page" is put first and checked. Otherwise defualt is put first only
	 * if it is not a root already, and the button whose text equals it is checked. Example: roots
	 * [A, B] with defualt "C" gives [C, A, B] with C checked; defualt "B" keeps [A, B] with B
	 * checked.
	 */
	public void addRadioButtons(String defualt) {
		DatabaseHandler dhandler = new DatabaseHandler(
				this.getApplicationContext());
		dhandler.open();
		Roots = dhandler.getRoots();

		if (defualt == null) {
			Roots.add(0, "New Page");
		} else {
			if (!Roots.contains(defualt)) {
				Roots.add(0, defualt);
			}
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		for (int i = 0; i < Roots.size(); i++) {
			RadioButton rdbtn = new RadioButton(this);
			rdbtn.setText(Roots.get(i));
			if (i == 0 && defualt == null) {
				// The chosen button gets this id so radioGroup.check below can select it.
				rdbtn.setId(18022);// special number
			}
			if (defualt != null && Roots.get(i).equals(defualt)) {
				rdbtn.setId(18022);// special number
			}
			// The list index, kept as a string, is parsed back in onclick_save to look up Roots.
			rdbtn.setTag(String.valueOf(i));
			radioGroup.addView(rdbtn);
		}
		radioGroup.check(18022);// selection
	}

	public void onclick_save(View v) {

		edt1 = (EditText) findViewById(R.id.editText1 );
		edt2 = (EditText) findViewById(R.id.EditText01 );
		boolean filled = true;
		// Both fields must hold more than whitespace, or nothing is saved and an error toast is
		// shown.
		filled &= !edt1.getText().toString().trim()
				.equals("");
		filled &= !edt2.getText().toString().trim()
				.equals("");
		if (filled) {
			Card c = new Card();
			c.majorUrl = Url;
			c.Type = 3;
			c.text = edt1.getText().toString();

			// For a new card, index 0 is the "New Page" entry, so the url comes from
			// ThirdActivity.instance.geturl(); any other index uses the root name itself.
			if (pos == -1) {
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
				View radioButton = findViewById(radioGroup
						.getCheckedRadioButtonId());
				int index = Integer.valueOf(radioButton.getTag()
						.toString());
				if (index == 0) {
					c.url = ThirdActivity.instance.geturl();
				} else {
					c.url = Roots.get(index);
				}

			} else {
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
				View radioButton = findViewById(radioGroup
						.getCheckedRadioButtonId());
				int index = Integer.valueOf(radioButton.getTag()
						.toString());
				if (index == 0) {
					c.url = Roots.get(index);
				} else {
					c.url = Roots.get(index);
				}

			}
			c.seturlsetting();
			// This order (description, background, text color) is the one onCreate reads by index.
			c.stringlist.add(edt2.getText().toString());
			c.stringlist.add(color_background);
			c.stringlist.add(color_text);

			ThirdActivity.instance.AddCart(c, numbersaver);

			finish();
		} else {
			ToasterIamge("fill in the blanks", R.drawable.ic_fail , "#e30000");
		}
	}

	/**
	 * SYS18_Theme content is split on "##^##" into entries of the form key "##@##" value. The +5
	 * skips the five characters of sep2. Example: "theme_color##@###102030" yields "#102030". If
	 * several entries match, the last one wins. Any failure leaves found false and nothing is
	 * painted.
	 */
	public void setcolor() {
		boolean found = false;
		int color = 0;
		try {

			String sep1 = "##^##";
			String sep2 = "##@##";

			 new DatabaseHandler(this);
			DatabaseHandler dbHandler = new DatabaseHandler(
					getApplicationContext());
			dbHandler.open();
			String key = "theme_color";

			String datas = dbHandler.getContant("SYS18_Theme");
			String strings[] = datas.split(Pattern.quote(sep1));

			for (String s : strings) {

				if (s.startsWith(key + sep2)) {
					color = Color.parseColor(s.substring(s.lastIndexOf(sep2) + 5));
					found = true;
				}
			}
		} catch (Exception ex) {
		}
		if (found) {
			try {
				View v = findViewById(R.id.layoutedithsetting);
				v.setBackgroundColor(color);
			} catch (Exception ex) {
			}

			try {
				View v = findViewById(R.id.RelativeLayout_setbackofextra);
				v.setBackgroundColor(color);
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * The picker starts at the current text color. The result is stored as "#" plus the ARGB hex,
	 * e.g. 0xFF00FF00 becomes "#ff00ff00", which parseColor reads as #AARRGGBB.
	 */
	public void onclick_textcolor(View v) {

		ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				Color.parseColor(color_text),
				new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
						color_text = "#"+Integer.toHexString(color);
						showcolor();
					}
				});
		colorDialog.show();

	}

	public void onclick_backcolor(View v) {

		ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				Color.parseColor(color_background),
				new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
						color_background = "#"+Integer.toHexString(color);
						showcolor();
					}
				});
		colorDialog.show();

	}

	/**
	 * ImageView01 shows the text color swatch and ImageView02 the background swatch.
	 */
	public void showcolor() {  
		View view = findViewById(R.id.ImageView01);  
		view.setBackgroundColor(Color.parseColor(color_text));
		view = findViewById(R.id.ImageView02);  
		view.setBackgroundColor(Color.parseColor(color_background));
		
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	/**
	 * Shows a custom toast pinned to the top and spanning the width. If the background string does
	 * not parse, the layout keeps its own color.
	 */
	public void ToasterIamge(String texter, int IMG ,String background) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		
		try {
			layout.setBackgroundColor(Color.parseColor(background));
		} catch (Exception err) {

		}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(IMG);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(texter);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * Same as ToasterIamge, but with the image hidden and a long duration.
	 */
	public void Toaster (String  word){ 
		LayoutInflater inflater = getLayoutInflater(); 
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root)); 
 
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility( View.GONE); 
		TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(word);

		Toast toast = new Toast(getApplicationContext()); 
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		setcolor();
	}
	public void onclick_cancel(View v){
		finish();  
	}

	/**
	 * Back closes the activity without saving, the same as cancel.
	 */
	@Override
	public void onBackPressed() {   
		onclick_cancel(null);  
	}
}
