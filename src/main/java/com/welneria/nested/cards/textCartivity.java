/*
 * Edits the rich text of one card in an EditText by setting spans on the current selection, then
 * saves it as HTML. onCreate reads the "pos" and "url" extras. A position of zero or more loads
 * that card's HTML from ThirdActivity.instance.cards as spans and takes its subType as the
 * background color. The formatting handlers each order the selection ends and set spans on the
 * field's Editable, and onclick_saves switches the field between spans and raw HTML through the
 * shared showing flag. onclick_save builds a Type 1 Card and passes it with numbersaver to
 * ThirdActivity.instance.AddCart, and onStart colors two layouts from a theme string read through
 * DatabaseHandler.
 */
package com.welneria.nested.cards;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import chiralcode.colorpicker.ColorPickerDialog;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class textCartivity extends Activity {

	/**
	 * Comes from the "url" extra and is copied into every saved card's majorUrl.
	 */
	String Url="";
	EditText edt1 , text;
	int pos;
	/**
	 * Saved as the card's subType; it keeps 1 unless a card is loaded or a background color is
	 * picked.
	 */
	int backgroundColor = 1;
	/**
	 * Passed to AddCart as the card index. It stays -1 when the extras are missing, because the
	 * exception is thrown before the assignment in onCreate.
	 */
	int numbersaver = -1;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_text);
		// DeskActivity.instance must be non-null here, because this line is outside any try.
		setstatuscolor s = new setstatuscolor(this, DeskActivity.instance.theme_color);

		text=(EditText)findViewById(R.id.editText1);

		ViewTreeObserver textviewtreeobserver = text.getViewTreeObserver();
		// Runs on every layout pass. While the field is empty, the span covers 0..0 and is
		// inclusive at its end, so the first typed text takes size 27.
		textviewtreeobserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				Spannable str=((EditText)findViewById(R.id.editText1)).getText();
				if (text.getText().toString().equals("")){
					str.setSpan(new AbsoluteSizeSpan(27),0, text.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);}
				
			}
		});
		
		// Any failure here is swallowed and leaves an empty editor. If the card index is out of
		// range, numbersaver still keeps that index.
		try{
			// getInt returns 0 when the extras exist but hold no "pos", so that case loads card 0.
			pos= getIntent().getExtras().getInt("pos");
			Url= getIntent().getExtras().getString("url");
			edt1=(EditText)findViewById(R.id.editText1);
			numbersaver=pos;
			Card cc = new Card();

			if (numbersaver>-1)
			{

				// The loaded card only supplies the starting text and color. Saving builds a new
				// Card rather than changing this one.
				cc = ThirdActivity.instance.cards.get(numbersaver);
				backgroundColor = cc.subType;
				Spanned content_ss = Html.fromHtml(cc.text);
				text.setText(content_ss,BufferType.SPANNABLE);
			}
		}catch (Exception e){}
		
	}


	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();

		// Runs on every resume, so the enter and leave animations also play when the activity
		// comes back from a pause.
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	/**
	 * Shows a short toast pinned to the top and stretched across the width, with an icon and a
	 * message. If parseColor rejects colorText, the layout keeps its own background.
	 */
	public void ToasterIamge(String s , int typeImage,String colorText){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
		try{ layout.setBackgroundColor(Color.parseColor(colorText));}catch (Exception e){}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(typeImage);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Uses the same toast layout with the icon hidden, and stays up for the long duration.
	 */
	public void Toaster(String s) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}


	public void onclick_save(View v) {
		try{

			edt1 = (EditText) findViewById(R.id.editText1);

			// A field that holds only whitespace is refused with the failure toast and no card is
			// added.
			if (!edt1.getText().toString().trim().equals("")) {
				Card createdCard = new Card();
				createdCard.majorUrl = Url;

				createdCard.Type = 1;
				Spannable str=((EditText)findViewById(R.id.editText1)).getText();
				// In the source view the field holds the HTML itself, which is read back into
				// spans first, as toggling back would.
				createdCard.text = Html.toHtml(showing ? str : Html.fromHtml(str.toString()));
				try {
					// backgroundColor holds the color picked in onclick_backgroundcolor, or the
					// loaded card's subType, and it is stored as the card subtype.
					createdCard.subType = backgroundColor;
				}catch (Exception e){
					createdCard.subType = 1;
				}

				// finish runs only after AddCart returns. If AddCart throws, the editor stays open
				// and the second failure toast shows.
				ThirdActivity.instance.AddCart(createdCard,numbersaver);
				finish();

			}
			else {
				ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
			}
		}catch(Exception e){
			ToasterIamge("\u0645\u062a\u0627\u0633\ufffd?\u0627\u0646\u0647 \u062e\u0637\u0627\u06cc\u06cc \u0628\u0631\u0648\u0632 \u062f\u0627\u062f\u0647 \u0627\u0633\u062a \u060c \u0644\u0637\ufffd?\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u0646\u0645\u0627\u06cc\u06cc\u062f", R.drawable.ic_fail, "#e30000");
		}
	}


	/**
	 * Closes without saving, so all edits are dropped.
	 */
	public void onclick_cancel(View v) {
	
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		}catch (Exception e) {
		}
		
		finish();
	

	}
	@Override
	public void onBackPressed() {
		// The back key goes through the cancel path, so it also drops edits without asking.
		onclick_cancel(null);
	}
	//***********website***************
	public void onclic_link(View v){

		// Opens the external site with ACTION_VIEW, which hands it to whichever app handles web
		// links.
		String url = "http://freeonlinehtmleditor.com";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);

	}

	//***********font***************
	public void onclick_bold(View v) {

		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		// The smaller offset is the start, so a selection made backwards counts too. The check
		// rejects a missing or empty selection.
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		// The non-short-circuit & behaves like && here, since both sides are plain comparisons. A
		// selection dragged from 7 back to 3 gives start 3 and end 7.
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// EXCLUSIVE_EXCLUSIVE means text typed at either edge of the selection is not bold.
			str.setSpan(new StyleSpan(Typeface.BOLD),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

	}

	public void onclick_italic(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			str.setSpan(new StyleSpan(Typeface.ITALIC),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

	}

	public void onclick_underine(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			str.setSpan(new UnderlineSpan(),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

	}

	public void onclick_normal(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){

			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// Spans are collected before the new ones are added. For a selection of 3..7, any
			// bold, italic or underline span that touches 3..7 is removed whole, including its
			// parts outside the selection.
			StyleSpan[] ss = str.getSpans(start, end, StyleSpan.class);
			UnderlineSpan[] us = str.getSpans(start, end, UnderlineSpan.class);
			// This span draws with underlining turned off. StyleSpans (bold and italic) and
			// underlines are removed; color and size spans stay, and the size is reset to 27.
			str.setSpan(new NoUnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			for (int j = 0; j < ss.length; j++) {
				str.removeSpan(ss[j]);
			}
			for (int j = 0; j < us.length; j++) {
				str.removeSpan(us[j]);
			}str.setSpan(new AbsoluteSizeSpan(27),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setText(str);}
	}

	public void onclick_size_plus(View v){
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// Sizes are absolute, so pressing again keeps 36 instead of growing. 36 and 18 bracket
			// the default 27.
			str.setSpan(new AbsoluteSizeSpan(36),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

	}

	public void onclick_size_mines(View v){
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			str.setSpan(new AbsoluteSizeSpan(18),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}
		
	}

	/**
	 * Shared by both color pickers, so the last color picked in either becomes the start color of
	 * the next dialog.
	 */
	int initialColor = Color.BLACK;
	
	public void onclick_textcolor(View v) {
		
	
		// The offsets are taken when the dialog opens, and the listener uses them even if the
		// selection changes later.
		final int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		final int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());

	        ColorPickerDialog dialog = new ColorPickerDialog(this, initialColor,
		new ColorPickerDialog.OnColorSelectedListener() {
                    public void onColorSelected(int color) {
                       	// The toast shows the chosen color as its signed int value; opaque colors
                       	// come out negative.
                       	Toaster(String.valueOf(color));
                        initialColor = color;
                    	if ((start!=-1)&(end!=start)){
                    		Spannable str=((EditText)findViewById(R.id.editText1)).getText();
                    		str.setSpan(new ForegroundColorSpan(color),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

                    }
                });
	        dialog.show();
	    }
	
	public void onclick_backgroundcolor(View v) {
		text.getSelectionStart();
		text.getSelectionEnd();

		        ColorPickerDialog dialog = new ColorPickerDialog(this, initialColor,
			new ColorPickerDialog.OnColorSelectedListener() {
	                    public void onColorSelected(int color) {
	                       	Toaster(String.valueOf(color));
	                        initialColor = color;
	                        // No span is set; the color is kept only in backgroundColor, which
	                        // becomes the saved card's subType.
	                        backgroundColor = color;

	                    }
	                });
		        dialog.show();
		    }


	public void onclick_link(View v) {

		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=-1)&(end!=start)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// Marks the selection with three separate spans (italic, bold and a yellow
			// background), with no URL attached.
			str.setSpan(new StyleSpan(Typeface.ITALIC),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new BackgroundColorSpan(Color.YELLOW),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new StyleSpan(Typeface.BOLD),start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}

	}


	public void onclick_alignment_right(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		// With start and end ordered, start!=-1 and start!=end already force end above 0, so the
		// test only admits a non-empty selection.
		if ((start!=end)&(start!=-1)&(end!=0)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// ALIGN_NORMAL follows the paragraph direction, so it sits on the right only for
			// right-to-left text. The inclusive end keeps text typed at the end inside the span.
			str.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_NORMAL),start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);}

	}

	public void onclick_alignment_left(View v) {
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=end)&(start!=-1)&(end!=0)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			// ALIGN_OPPOSITE is the reverse of the paragraph direction, so it sits on the left for
			// right-to-left text.
			str.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE),start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);}

	}


	public void onclick_alignment_center(View v){
		int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
		int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
		if ((start!=end)&(start!=-1)&(end!=0)){
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			str.setSpan(new AlignmentSpan.Standard(Alignment.ALIGN_CENTER),start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);}

	}

	// Not an UnderlineSpan, so Html.toHtml writes no underline tag for it.
	public static class NoUnderlineSpan extends CharacterStyle{
		public NoUnderlineSpan() {}

		/**
		 * The span holds no state, so nothing is read from the parcel.
		 */
		public NoUnderlineSpan(Parcel src) {}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setUnderlineText(false);
		}
		
	}


	/**
	 * True while the field shows formatted spans and false while it shows HTML source.
	 * onclick_save reads it to decide how to convert the field.
	 */
	boolean showing=true;

	// toggle between the formatted text and its raw HTML source
	public void onclick_saves(View v){

		// In the source view, the tags become plain visible characters and all spans are gone.
		// Switching back parses them with fromHtml.
		if (showing)
		{
			Spannable str=((EditText)findViewById(R.id.editText1)).getText();
			String st = Html.toHtml(str);
			text.setText(st);
			showing=false;

		}else{
			//**set to body
			showing=true;

			String str = text.getText().toString();
			Spanned spn = Html.fromHtml(str);
			// Edits made to the source text while it is shown are kept, because the text is parsed
			// again here.
			text.setText(spn, BufferType.SPANNABLE);
		}

	}


	@Override
	protected void onStart() {

		super.onStart();

		//***SET HEADER COLOR
		int theme_color=0;
		boolean found=false;
		try{

			String blockDivid="##^##";
			String columnDivid="##@##";

			DatabaseHandler db = new DatabaseHandler(this);
			DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
			dbHandler.open();
			// If this returns null, split throws, the catch swallows it, and found stays false.
			String theme = dbHandler.getContant("SYS18_Theme");
			String[] entries = theme.split(Pattern.quote(blockDivid));

			// When several entries match, the last one wins.
			for (int i = 0; i < entries.length; i++) {

				if (entries[i].startsWith("theme_color"+columnDivid)) {
					// The value starts right after the last separator, which is 5 characters long:
					// "theme_color##@###1e88e5" gives "#1e88e5". A bad color string throws, and
					// the catch below leaves found false.
					theme_color=Color.parseColor(entries[i].substring(entries[i].lastIndexOf(columnDivid) + 5));
					found = true;

				}
			}


		}
		catch (Exception e) {
		}
		// When no color is found, both layouts keep the colors set in the layout file.
		if (found)
		{
			// Each view is colored in its own try, so a missing first view does not stop the
			// second.
			try{
				View layout_title = findViewById(R.id.layoutedithsetting);
				layout_title.setBackgroundColor(theme_color);
			} catch (Exception e) {}
			try {
				View layouts = findViewById(R.id.RelativeLayout_setbackofextra);
				layouts.setBackgroundColor(theme_color);
			}catch (Exception e) {}
		}
	}

}
