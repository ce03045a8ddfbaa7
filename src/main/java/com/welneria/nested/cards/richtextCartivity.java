/*
 * Edits a rich-text card of type -1. Bold, italic, underline, link and normal add or remove spans
 * over the selected range of the EditText. Size, text and background color, alignment and the
 * fullscreen flag are fields that RefreshText applies to the whole field. When an existing card is
 * opened, initializeText reads these fields from "key::value" entries in its stringlist, and
 * finilizeText writes them back on save. Saving turns the spans into HTML with Html.toHtml, strips
 * the last paragraph tags and passes the card to ThirdActivity.instance.AddCart. onclick_saves
 * switches the field between styled text and raw HTML, tracked by showing.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chiralcode.colorpicker.ColorPickerDialog;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class richtextCartivity extends Activity {

	EditText text;
	/**
	 * The start color for both pickers; it is updated to the last color chosen.
	 */
	int initialColor;
	int pos;
	String Url = "";
	int backgroundColor = 1;
	EditText edt1 ;
	int numbersaver = -1;

	/**
	 * Kept as a string because it is stored in the card as "textsize::" plus the value; the
	 * buttons keep it between 5 and 72.
	 */
	String textsize = "20";
	/**
	 * Hex without '#', for example "ffff0000". An empty value makes RefreshText's parse fail, so
	 * the field keeps its current color.
	 */
	String textcolor = "";
	String backcolor = "";
	/**
	 * Only "left", "right" and "center" change the gravity in RefreshText.
	 */
	String alingtype = "left";
	/**
	 * "1" turns the fullscreen setting on and "0" turns it off; onclick_fullscreen toggles between
	 * the two.
	 */
	String isfullsc = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_richtext);
		setstatuscolor ss= new setstatuscolor(this,DeskActivity.instance.theme_color);

		text = (EditText)findViewById(R.id.editText1);
		try {
			initialColor = Color.parseColor(GetTheme("theme_color"));
		} catch (Exception ex) {
			// Opaque white is the picker's start color when no theme color is stored.
			initialColor = Color.WHITE;
		}

		try {

			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("url");
			edt1 = (EditText) findViewById(R.id.editText1 );

			numbersaver = pos;

			Card c = new Card();
			// Settings are loaded before the text is set and RefreshText runs, so the stored size,
			// colors and alignment are applied. Html.fromHtml turns the stored HTML back into
			// spans.
			if (numbersaver > -1) {
				c = ThirdActivity.instance.cards.get(numbersaver);
				initializeText(c);

				text.setText(Html.fromHtml(c.text), TextView.BufferType.SPANNABLE);
				RefreshText();

			}
		} catch (Exception ex) {

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	/**
	 * Uses the same "##^##" and "##@##" format as onStart and returns the value of the last entry
	 * whose key matches, or "" when there is none or on any error. Example:
	 * "a##@##1##^##theme_color##@###123456" gives "#123456".
	 */
	public String GetTheme(String key) {
		String color = "";
		try {

			String sep1 = "##^##";
			String sep2 = "##@##";

			String datas = getThemefromDB();
			if (datas == null) {
				datas = "";
			}
			String strings[] = datas.split(Pattern.quote(sep1));

			for (String s : strings) {

				if (s.startsWith(key + sep2)) {
					color = s.substring(s.lastIndexOf(sep2) + 5);
				}
			}
		} catch (Exception ex) {

		}
		return color;
	}
	public String getThemefromDB(){
		DatabaseHandler dbHandler = new DatabaseHandler(
				this.getApplicationContext());
		dbHandler.open();
		return dbHandler.getContant("SYS18_Theme");
	}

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

	/**
	 * Replaces only the last match. Example: ("<p>a</p><p>b</p>", "</p>", "") gives
	 * "<p>a</p><p>b". If olds is absent, lastIndexOf returns -1 and StringBuilder.replace throws,
	 * which the callers catch so the text stays unchanged.
	 */
	public String replceLast(String str , String olds,String news) {
		StringBuilder str3=new StringBuilder(str);

		str3.replace(str.lastIndexOf( olds),
				str.lastIndexOf( olds) + olds.length(), news);
		return str3.toString();

	}

	public void onclick_save(View v) {
		try {
			edt1 = (EditText) findViewById(R.id.editText1 );


			// editText1 is the same view as text, so this is the blank check on the content being
			// saved.
			if (!edt1.getText().toString().trim().equals("")) {
				Card c = new Card();
				c.majorUrl = Url;
				c.Type = -1;
				// Html.toHtml wraps paragraphs in <p dir=...>…</p>. Removing the last opening and
				// closing tag unwraps the final paragraph. Earlier paragraphs keep their tags.
				// In the source view the field holds the HTML itself, which is read back into
				// spans first, as toggling back would.
				c.text = Html.toHtml(showing ? text.getText() : Html.fromHtml(text.getText().toString()));
				// Each removal is tried on its own, so a missing ltr tag does not stop the rtl or
				// closing-tag removal.
				try {
					c.text = replceLast(c.text,"<p dir=\"ltr\">","");
				}catch (Exception empties){}
				try {
					c.text = replceLast(c.text,"<p dir=\"rtl\">","");
				}catch (Exception empties){}
				try {
					c.text = replceLast(c.text,"</p>","");
				}catch (Exception empties){}


				// Replaces the stringlist with the current settings, so earlier entries are not
				// carried over.
				c = finilizeText(c);
				ThirdActivity.instance.AddCart(c, numbersaver);
				finish();

			} else {
				ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail , "#e30000");
			}
		}catch (Exception ex){
			ToasterIamge("\u0645\u062a\u0627\u0633\ufffd?\u0627\u0646\u0647 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a \u060c \u0644\u0637\ufffd?\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u0646\u0645\u0627\u06cc\u06cc\u062f", R.drawable.ic_fail, "#e30000");

		}

	}

	/**
	 * Strips trailing newlines and spaces; for example "ab \n" becomes "ab". The text must contain
	 * some other character, or charAt reaches index -1 and throws.
	 */
	private String noTrailingwhiteLines(String text) {

		while (text.charAt(text.length() - 1) == '\n'
				| text.charAt(text.length() - 1) == ' ')
			text = (String) text.subSequence(0, text.length() - 1);

		return text;
	}
	public void onclick_cancel(View v){  
		try {
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			
		} catch (Exception ex) {
		}
		finish();  
	}

	@Override
	public void onBackPressed() {   
		onclick_cancel(null);  
	}
	@Override
	protected void onStart() {
		// Paints the two layouts with the theme color in the same way as GetTheme parses it. If
		// the entry is missing or the color does not parse, the views stay unchanged.
		super.onStart();
		boolean found = false;
		int color = 0;
		try {
			String sep1 = "##^##";
			String sep2 = "##@##";
			new DatabaseHandler (this);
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
				v.setBackgroundColor(color  );
			} catch (Exception ex) {
			}

			try {
				View v = findViewById(R.id.RelativeLayout_setbackofextra);
				v.setBackgroundColor(color );
			} catch (Exception ex) {
			}
		}
	}

	public void onclick_bold(View V){  
		// The smaller offset is the start, so a selection made backwards counts too. An empty
		// selection is skipped.
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd()); 

		if (start != -1 & end  != start) {  
			Spannable str = text.getText(); 

			// EXCLUSIVE_EXCLUSIVE means text typed at either edge of the range does not take the
			// style.
			str.setSpan(new StyleSpan(Typeface.BOLD), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	public void onclick_italic(View V){  
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd()); 

		if (start != -1 & end  != start) {  
			Spannable str = text.getText(); 

			str.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	public void onclick_underine(View V){  
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd()); 

		if (start != -1 & end  != start) {  
			Spannable str = text.getText(); 

			str.setSpan(new UnderlineSpan(), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}


	public void onclick_normal(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if (start != -1 & end != start) {
			Spannable str = text.getText();

			// StyleSpans (bold and italic) and underlines are removed, and NoUnderlineSpan draws
			// the selection with underlining turned off.
			StyleSpan[] styleSpans = str.getSpans(start, end, StyleSpan.class);
			UnderlineSpan[] underlineSpans = str.getSpans(start, end, UnderlineSpan.class);
			str.setSpan(new NoUnderlineSpan(), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			for (int i = 0; i < styleSpans.length; i++) {
				str.removeSpan(styleSpans[i]);
			}
			for (int i = 0; i < underlineSpans.length; i++) {
				str.removeSpan(underlineSpans[i]);
			}
			// Setting the text again makes the field show the changed spans.
			text.setText(str);

		}
	}

	public void onclick_size_plus(View v) {
		int size = Integer.valueOf(textsize);
		// At 72 the size stays 72.
		if (size < 72) {
			size++;
		}
		textsize = String.valueOf(size);
		RefreshText();
	}

	public void onclick_size_mines(View v) {

		int size = Integer.valueOf(textsize);
		// At 5 the size stays 5.
		if (size > 5) {
			size--;
		}
		textsize = String.valueOf(size);
		RefreshText();
	}

 
	/**
	 * The color applies to the whole field through RefreshText, not to the selection. For example,
	 * 0xFFFF0000 is stored as "ffff0000", and RefreshText adds the '#'.
	 */
	public void onclick_textcolor(View v) {

		ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				initialColor, new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
		 		 
						initialColor = color;
						textcolor = Integer.toHexString(color);
						RefreshText();								}
				});
		colorDialog.show();
	  
	}
 
	/**
	 * The chosen color goes into backcolor, so it colors the whole field through RefreshText.
	 */
	public void onclick_backgroundcolor(View v) {

		int start = text.getSelectionStart();
		int end = text.getSelectionEnd();
	 

		ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				initialColor, new ColorPickerDialog.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {

		 
						initialColor = color;
						backgroundColor = color;
						backcolor = Integer.toHexString(color);
						RefreshText();								
 
 
					}
				});
		colorDialog.show();  
	}

 
	public void onclick_link(View v) {

		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		// Marks the selection as a link with italic, bold and an opaque yellow background.
		if (start != -1 & end != start) {
			Spannable str = text.getText();
			str.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
	}

	/**
	 * A span that draws no underline. It is not an UnderlineSpan, so Html.toHtml writes no
	 * underline tag for it.
	 */
	public static class NoUnderlineSpan extends CharacterStyle {
		public NoUnderlineSpan() {
		}

		public NoUnderlineSpan(Parcel src) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	public void onclick_alignment_right(View v) {
		alingtype = "right";
		RefreshText();
	}

	public void onclick_alignment_left(View v) {
		alingtype = "left";
		RefreshText();
	}

	public void onclick_alignment_center(View v) {
		alingtype = "center";
		RefreshText();
	}

	public void onclick_fullscreen(View v) {

		if (isfullsc.equals("0")) {
			isfullsc = "1";
		} else {
			isfullsc = "0";
		}
		RefreshText();
	}

	/**
	 * Margins are in pixels. Views whose layout params are not MarginLayoutParams are left
	 * unchanged.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

  
	
	boolean showing = true ;
	/**
	 * Switches between styled view and raw HTML source. While showing is false the field holds
	 * HTML text, and saving reads it back into formatting first.
	 */
	public void onclick_saves(View V) {
		
		// The field now holds the HTML markup as plain text until it is toggled back.
		if (showing){
			Spannable str = text.getText(); 
			String body = Html.toHtml(str);
			text.setText(body);
			  
			showing = false;
		}else{
			showing = true;
			
			String body = text.getText().toString() ;
			text.setText(Html.fromHtml(body), TextView.BufferType.SPANNABLE);
		}
			
		
	}
	/**
	 * Each setting is applied in its own try, so one bad value skips only that setting. Example:
	 * backcolor "" gives parseColor("#"), which throws, and the background stays unchanged.
	 * isfullsc "1" gives 10-pixel side margins and "0" gives none.
	 */
	public void RefreshText() {
		EditText ed = (EditText) findViewById(R.id.editText1);
		try {
			ed.setBackgroundColor(Color.parseColor("#" + backcolor));
		} catch (Exception ex) {
		}
		try {
			ed.setTextColor(Color.parseColor("#" + textcolor));
		} catch (Exception ex) {
		}
		try {
			ed.setTextSize(Integer.valueOf(textsize));
		} catch (Exception ex) {
		}
		try {
			if (alingtype.equals("center")) {
				ed.setGravity(Gravity.CENTER);
			} else if (alingtype.equals("right")) {
				ed.setGravity(Gravity.RIGHT);
			} else if (alingtype.equals("left")) {
				ed.setGravity(Gravity.LEFT);
			}
		} catch (Exception ex) {
		}

		try {
			if (isfullsc.equals("0")) {
				setMargins(ed, 0, 0, 0, 0);
			} else {
				setMargins(ed, 10, 0, 10, 0);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Each entry is split on "::" and index 1 is taken. An entry with an empty value such as
	 * "textcolor::" splits to ["textcolor"], so index 1 throws and the field keeps its value.
	 * Entries with other keys are ignored.
	 */
	public void initializeText(Card c) {
		for (String s : c.stringlist) {
			if (s.startsWith("alingtype::")) {
				try {
					alingtype = s.split("::")[1];
				} catch (Exception es) {
				}
			} else if (s.startsWith("textsize::")) {

				try {
					textsize = s.split("::")[1];
				} catch (Exception es) {

				}
			} else if (s.startsWith("textcolor::")) {

				try {
					textcolor = s.split("::")[1];
				} catch (Exception es) {

				}
			} else if (s.startsWith("backcolor::")) {
				try {
					backcolor = s.split("::")[1];
				} catch (Exception es) {

				}
			} else if (s.startsWith("isfullsc::")) {
				try {
					isfullsc = s.split("::")[1];
				} catch (Exception es) {

				}
			}

		}
	}

	/**
	 * The five entries are always written in this fixed order. An empty color is saved as
	 * "textcolor::", which initializeText reads back as no change.
	 */
	public Card finilizeText(Card c) {

		c.stringlist.clear();
		c.stringlist.add("alingtype::" + alingtype);
		c.stringlist.add("textsize::" + textsize); 
		c.stringlist.add("textcolor::" + textcolor);
		c.stringlist.add("backcolor::" + backcolor);
		c.stringlist.add("isfullsc::" + isfullsc);
		return c;
	}
}
