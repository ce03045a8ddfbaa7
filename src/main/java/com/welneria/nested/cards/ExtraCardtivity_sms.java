/*
 * Screen for creating or editing one SMS card held in ThirdActivity.instance.cards. onCreate
 * passes the "pos" extra to cardinfo, which fills the title field, the number field and the image
 * from that card, or loads a default picture for index -1. Picture choice, rotation and activity
 * results go through the getImage helper. Saving runs saveAsyncTask: onPreExecute checks the
 * fields and doInBackground gets the image id from getimg. onPostExecute then builds a Type 6 card
 * and gives it to AddCart with the same index.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.setstatuscolor;
import com.welneria.nested.pages.stylish;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ExtraCardtivity_sms extends Activity{
	/**
	 * Subtype written into the saved card; replaced by the edited card's subType in cardinfo.
	 */
	int subtype = 7;
	EditText edt;
	String Url="";
	String MainText="";
	int pos ;
	ImageView img ;
	int defualt_res = R.drawable.ic_extra_sms;
	getImage getimg;
	/**
	 * Index given to cardinfo and later passed to AddCart; -1 means a new card.
	 */
	int numbersaver = -1;
	ListView listview;
	List<Contact> mylist;
	int scv = R.layout.dialoge_card_spacial_1;
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		new setstatuscolor(this,DeskActivity.instance.theme_color);
		getimg = new getImage(this);

		// When the intent has no extras the call throws, the exception is swallowed and cardinfo
		// never runs.
		try {
			pos = getIntent().getExtras().getInt("pos");

			Url = getIntent().getExtras().getString("pos");
			cardinfo(pos);
		} catch (Exception e) {

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	@Override
	public void onBackPressed() {
		// Back goes through the cancel handler, closing the screen without saving.
		onclick_cancel(null);
	}
	public void onclick_save(View v){
		new saveAsyncTask().execute();
	}
	
	/**
	 * Keeps a "##@##"-joined list of keys in preferences and appends urlkey only if no trimmed
	 * entry already equals it. For example, stored "##@##a" with key "b" becomes "##@##a##@##b",
	 * while key "a" leaves it as is.
	 */
	public void setupdated(String urlkey) {
		String name = "sharing_url_update_image";
		SharedPreferences settings = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String savedUrls = settings.getString(name, "");
		String[] urlsstring;
		String splitor = "##@##";
		urlsstring =savedUrls.split(splitor);	
		boolean check = false;
		for (String s : urlsstring) {
			if (s != null && !s.trim().equals("")) {
				if (s.trim().equals(urlkey)) {
					check = true;
				}
			}
		}
		if (!check){
			savedUrls = savedUrls+splitor+urlkey;
		}
		settings.edit().putString(name, savedUrls).commit();
	}
	/**
	 * Uses this.edt, so cardinfo must assign it first, as it does before each call.
	 */
	public void setDefualts(){
		EditText edt = (EditText)findViewById(R.id.edt_1);
		edt.setHint("Number SMS");
		this.edt.setHint("Enter title here");

	}
	/**
	 * True when the number field is empty; saveAsyncTask treats that as a failed check.
	 */
	public boolean ChechnewSetting(){
		EditText edt = (EditText)findViewById(R.id.edt_1);
		boolean tof = edt.getText().toString().equals("");
		return tof;

	}
	public void getData(List<String> list ){
		EditText edt = (EditText)findViewById(R.id.edt_1);
		try {
			edt.setText(list.get(0));
		} catch (Exception e) {
		}
	}
	/**
	 * Becomes the card's stringlist, so the number is the single extra field after subType in the
	 * Type 6 record.
	 */
	public List<String> spatialData(){
		EditText edt = (EditText)findViewById(R.id.edt_1);
		List<String> list = new ArrayList<String>();
		list.add(edt.getText().toString());

		return list;
	}
	public void onclick_cancel(View v){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {

		}

		finish();
	}
	public void cardinfo(int number){
		edt = (EditText)findViewById(R.id.edit1);
		img = (ImageView)findViewById(R.id.imageView1);
		numbersaver = number;
		Card card = new Card();

		// When editing, the image is looked up by the card's ImageId and the title, subtype and
		// number are copied into the screen; for -1 the default drawable is loaded into getimg.
		if (number > -1){
			setDefualts();
			card =ThirdActivity.instance.cards.get(number);
			try {
				img.setImageBitmap(getimg.setbitmap(card.ImageId));
			} catch (Exception e) {
			}
			edt.setText(card.text);
			subtype = card.subType;

			getData(card.stringlist);
		}else{
			try {
				getimg.setbitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(),defualt_res));
				img.setImageBitmap(getimg.getbitmap());
			} catch (Exception e) {
			}
			setDefualts();
		}
	}
	/**
	 * An unparseable colour leaves the layout's own background.
	 */
	public void ToasterIamge(final String string,final int res,String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);		
		toast.setView(layout);
		toast.show();
	}
	public void Toaster(final String string) {
		// Posting to the UI thread lets background code call this; any layout error is swallowed
		// and no toast shows.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e) {
				}				
			}
		});							

	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean found = false;

		int color = 0;

		try {
			String sep1 =  "##^##";
			String sep2 =  "##@##";
			DatabaseHandler  DataBase = new DatabaseHandler(this);

			DataBase = new DatabaseHandler(getApplicationContext());
			DataBase.open();			
			String data =	DataBase.getContant("SYS18_Theme");			
			// Entries are split on "##^##". For "theme_color##@###3366ff", the text after the last
			// "##@##" (5 characters) is "#3366ff". A later matching entry overrides an earlier
			// one, and any failure leaves found false so the layouts keep their colours.
			for(String str: data.split(Pattern.quote(sep1))){
				if (str.startsWith("theme_color"+sep2)){
					color = Color.parseColor(str.substring(str.lastIndexOf(sep2)+5));
					found =true;
				}
			}		
		} catch (Exception e) {}
		if (found){
			try {
				View level = findViewById(R.id.layoutedithsetting);
				level.setBackgroundColor(color);
			} catch (Exception e) {
			}
			try {
				View level = findViewById(R.id.RelativeLayout_setbackofextra);


				level.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}

	public void onclick_img(View view){
		getimg.start(view);
	}
	public void RotateBitmap(View view){
		getimg.RotateBitmap();
	}
	/**
	 * Every result is forwarded to the helper, so the pick started by onclick_img completes there.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent imageReturnedIntent) {

		super.onActivityResult(reqCode, resultCode, imageReturnedIntent);  	   
		getimg.getActivityResult(reqCode, resultCode, imageReturnedIntent);
	}


	public class saveAsyncTask extends AsyncTask<Void,Void,Boolean>{
		String urlid = "";
		@Override
		protected void onPreExecute() {
			AlertDialog dialog = new stylish().SmoothProgressBar(ExtraCardtivity_sms.this, getResources().getString(R.string.dialoge_saving));
			edt = (EditText)findViewById(R.id.edit1);
			img = (ImageView)findViewById(R.id.imageView1);
			// An edited card needs a title and a number, and a new card also needs getimg.isnull()
			// to be false. On failure, cancel(true) makes AsyncTask call onCancelled instead of
			// onPostExecute, so nothing is saved.
			if (pos != -1){
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				if (edt.getText().toString().trim().equals("")|ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail,"#e30000");
					cancel(true);dialog.cancel();

				}
			}else{
				if (edt.getText().toString().trim().equals("")| getimg.isnull()|ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail,"#e30000");
					cancel(true);dialog.cancel();

				}
			}

		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Any exception from the helper returns false and leaves urlid as set in
				// onPreExecute.
				urlid = getimg.doninbackground();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		protected void onPostExecute(Boolean result) {
			Card card = new Card();
			// A new card takes the id from doInBackground; an edited card keeps its previous
			// ImageId unless getimg.isnull() is false.
			if (pos == -1){
				card.ImageId = urlid;
			}else{
				if (!getimg.isnull()){
					card.ImageId = urlid;
				}else{
					card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
				}
			}
			card.Type = 6;
			card.text = edt.getText().toString();
			card.subType = subtype;
			card.seturlsetting();

			card.stringlist = spatialData();
			// numbersaver carries the index from cardinfo, -1 for a new card.
			ThirdActivity.instance.AddCart(card,numbersaver);
			getimg.deleteContact();
			finish();
		}
	}
}
