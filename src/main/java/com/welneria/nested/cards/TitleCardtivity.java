/*
 * Edits or creates one title card of type 9, shown with a title field, a second text field and two
 * colour swatches. onCreate reads the "pos" and "url" extras and, for a non-negative pos, copies
 * that card's text and colours from ThirdActivity.instance.cards into the fields. The two colour
 * pickers update color_text or color_background and repaint the swatches through showcolor. Saving
 * packs the fields into a new Card and hands it, with the loaded index, to
 * ThirdActivity.instance.AddCart. onStart repaints two layouts with a theme colour read from
 * DatabaseHandler.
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
import android.widget.TextView;
import android.widget.Toast;

import chiralcode.colorpicker.ColorPickerDialog;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class TitleCardtivity extends Activity {
EditText edt1;
EditText edt2;
int pos;
/**
 * The default background is read when the activity object is constructed, so DeskActivity.instance
 * must already exist by then.
 */
String color_background=DeskActivity.instance.theme_color_string;
String color_text="#ffffff";
String Url="";
/**
 * Stays -1 unless onCreate reads a position. The same value goes to AddCart on save.
 */
int numbersaver=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_title);
		new setstatuscolor(this,DeskActivity.instance.theme_color);

		
		edt2=(EditText)findViewById(R.id.editText1);
		edt1=(EditText)findViewById(R.id.EditText01);
		
				// Any failure here, such as missing extras or a position outside the list, is
				// swallowed. The showcolor call after the catch still paints the default colours.
				try{
			 pos = getIntent().getExtras().getInt("pos");
			 Url = getIntent().getExtras().getString("url");
			numbersaver=pos;
			Card newcard = new Card();
			if(numbersaver>-1)
				{newcard = ThirdActivity.instance.cards.get(numbersaver);
				edt1.setText(newcard.text);
				color_background=newcard.stringlist.get(0);
				color_text=newcard.stringlist.get(1);
				edt2.setText(newcard.stringlist.get(2));
				showcolor();
				}}
		catch(Exception e){}		showcolor();
	}
public void onclick_save(View v){
	// A title that is empty or only whitespace stops the save and shows the red failure toast
	// instead.
	if(!edt1.getText().toString().trim().equals("")) 
	{  
		Card current = new Card();
		current.majorUrl=Url;
		current.Type=9;
		current.text=edt1.getText().toString();
		// The order here is background colour, text colour, then the second field. onCreate reads
		// index 0, 1 and 2 in that same order, so both places must change together.
		current.stringlist.add(color_background);
		current.stringlist.add(color_text);
		current.stringlist.add(edt2.getText().toString());
		ThirdActivity.instance.AddCart(current,numbersaver);
		finish();}
	else
		{ToasterIamge("fill in the blanks",R.drawable.ic_fail,"#e30000");}
}

public void setcolor() {
	
	int color=0;
	boolean exist=false;
	
	try{

	String separator1 = "##^##";
	String separator2 = "##@##";
   DatabaseHandler db2=new DatabaseHandler(this);
	 db2 = new DatabaseHandler(getApplicationContext());
    db2.open();
	    String datas=db2.getContant("SYS18_Theme");
	    // Pattern.quote makes String.split treat "##^##" as literal text rather than as a regex
	    // containing ^.
	    String[] list = datas.split(Pattern.quote(separator1));
	    for(String element : list) {
	      if (element.startsWith("theme_color"+separator2)){
	      // the color value follows the last separator (5 characters long)
	      String numbercolor = element.substring(element.lastIndexOf(separator2)+5);
	    				color = Color.parseColor(numbercolor);
	    				exist=true;
	    					}
	    }
	    }
	catch(Exception e){}
	
// exist is set only after an entry parsed successfully, so an error while reading or parsing
// leaves both layouts unpainted.
if(exist==true){	
	try{
	View view1 = findViewById(R.id.layoutedithsetting);
	 
	view1.setBackgroundColor(color);
	
     }catch(Exception e){}
	// Each view has its own try, so a layout that lacks one of these ids still gets the other one
	// painted.
	try{
		View view1 = findViewById(R.id.RelativeLayout_setbackofextra);
		 view1.setBackgroundColor(color);
	}catch(Exception e){}
	
   

	
}
}

public void onclick_textcolor(View v){
	final ColorPickerDialog dialog = new ColorPickerDialog(this,Color.parseColor(color_text),new ColorPickerDialog.OnColorSelectedListener() {

		@Override
		public void onColorSelected(int color) {
			// toHexString of an opaque ARGB int gives eight digits. For example, 0xFFFF0000
			// becomes "#ffff0000", which Color.parseColor reads as #AARRGGBB.
			color_text = ("#" + Integer.toHexString(color));
			showcolor();	
		}
	});
	dialog.show();
	}

public void onclick_backcolor(View v){
final ColorPickerDialog dialog = new ColorPickerDialog(this,Color.parseColor(color_background),new ColorPickerDialog.OnColorSelectedListener() {

		@Override
		public void onColorSelected(int color) {
			color_background = ("#" + Integer.toHexString(color));
			showcolor();	
		}
	});
	dialog.show();
	}

/**
 * ImageView01 shows the text colour and ImageView02 the background. Color.parseColor throws if
 * either string is not a valid colour.
 */
public void showcolor(){
	View view11 = findViewById(R.id.ImageView01);
	view11.setBackgroundColor(Color.parseColor(color_text));
	 view11 = findViewById(R.id.ImageView02);
	view11.setBackgroundColor(Color.parseColor(color_background));
	
	}

@Override
public void onResume() {
        super.onResume();
        //Anim
        overridePendingTransition(R.anim.animation_enter,
                R.anim.animation_leave);
    }

/**
 * Shows a short toast pinned to the top that spans the full width, with an icon and tinted
 * background. An invalid colour string keeps the layout's own background.
 */
public void ToasterIamge(String text,int timage,String color){
	LayoutInflater inflater = getLayoutInflater();
	View layout = inflater.inflate(R.layout.toast_layout,  (ViewGroup) findViewById(R.id.toast_layout_root));
	try{
	layout.setBackgroundColor(Color.parseColor(color));
	}catch(Exception e){}
	ImageView image = (ImageView) layout.findViewById(R.id.image);
	image.setImageResource(timage);
	TextView text1 = (TextView) layout.findViewById(R.id.text);
	text1.setText(text);
	Toast toast = new Toast(getApplicationContext());
	toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
	toast.setDuration(Toast.LENGTH_SHORT);
	toast.setView(layout);
	toast.show();
	}
/**
 * Same layout as ToasterIamge, but the icon is hidden and the toast stays for the long duration.
 */
public void Toaster(String text){
	LayoutInflater inflater = getLayoutInflater();
	View layout = inflater.inflate(R.layout.toast_layout,  (ViewGroup) findViewById(R.id.toast_layout_root));
	ImageView image = (ImageView) layout.findViewById(R.id.image);
	image.setVisibility(View.GONE);
	TextView text1 = (TextView) layout.findViewById(R.id.text);
	text1.setText(text);
	Toast toast = new Toast(getApplicationContext());
	toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
	toast.setDuration(Toast.LENGTH_LONG);
	toast.setView(layout);
	toast.show();
	}
@Override
protected void onStart() {
	super.onStart();
	// Runs on every start, so the theme colour is re-applied whenever the activity becomes visible
	// again.
	setcolor();
}
public void onclick_cancel(View v){
	this.finish();
	
}
@Override
public void onBackPressed() {
	// Back behaves like cancel: the activity closes and nothing is passed to AddCart.
	onclick_cancel(null);
	return;
}
}
