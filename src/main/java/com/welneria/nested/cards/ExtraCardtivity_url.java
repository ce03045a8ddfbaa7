/*
 * Activity that creates or edits one card of type 6 that holds a title, a URL line and a picture,
 * and hands the finished card to ThirdActivity.instance.AddCart. onCreate reads the card index
 * from the intent extras, and cardinfo fills the two text fields and the preview either from
 * ThirdActivity.instance.cards or from defaults when the index is -1. The picture can come from a
 * camera or gallery chooser, which onActivityResult decodes and shrinks on a worker thread. It can
 * also come from a stored picture picked in a grid or from a typed web address, and these two set
 * outurl instead of storing a bitmap. The shared fields cardBitmap and outurl carry that choice to
 * saveAsyncTask, which stores a new bitmap as JPEG chunks in the image database, records its id in
 * shared preferences and builds the card. onStart separately tints two views with a theme colour
 * read from the settings database.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.databasepics;
import com.welneria.nested.pages.setstatuscolor;
import com.welneria.nested.pages.stylish;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ExtraCardtivity_url extends Activity {
	/**
	 * Subtype written to the saved card. It starts at 9 and cardinfo replaces it with the edited
	 * card's own subType.
	 */
	int subtype=9;
	/**
	 * Drawable that cardinfo shows and loads into cardBitmap for a new card, so a new card can
	 * pass the picture check in saveAsyncTask even when no picture is picked.
	 */
	int defualt_res=R.drawable.ic_extra_link;
	/**
	 * Layout set in onCreate. It must contain edt_1, edit1 and imageView1, because the methods
	 * look these views up by id.
	 */
	int scv=R.layout.dialoge_card_spacial_1;
	/**
	 * Request code given to the picture chooser. onActivityResult does not test it and handles
	 * every RESULT_OK result the same way.
	 */
	private static final int SELECT_PICTURE = 1;
	private File destImage;
	private File dir;
	EditText edt;
	ImageView img;
	/**
	 * File that the camera writes into. onActivityResult falls back to it when the returned intent
	 * gives no readable Uri.
	 */
	private File cameraImage;
	Bitmap yourSelectedImage;
	ImageDataBaseHandler dbhandler;
	List<Contact> mylist;
	ListView listview;
	AlertDialog waitDialog;
	View view;
	String Url="";
	/**
	 * Non-empty when the picture is a stored picture name or a web URL. The save then uses this
	 * text as the image id and stores no bitmap.
	 */
	String outurl="";
	String MainText="";
	String del="";
	/**
	 * -1 marks a new card; any other value is the index of the card being edited in
	 * ThirdActivity.instance.cards.
	 */
	int pos=-1;
	/**
	 * Copy of the index passed to cardinfo and later handed to AddCart. It stays -1 when cardinfo
	 * never runs.
	 */
	int numbersaver=-1;
	/**
	 * Capture path kept as text, so the capture File can be rebuilt when cameraImage is null.
	 */
	private String cameraFile = null;
	/**
	 * Picture to be saved, or null when none is available.
	 */
	Bitmap cardBitmap=null;



	/**
	 * Needs this.edt to be set already; cardinfo assigns it before calling here. The local edt is
	 * the URL field edt_1, and this.edt is the title field edit1.
	 */
	public void setDefualts(){
		String mainstring="Enter title here";

		EditText edt =(EditText)findViewById(R.id.edt_1);
		// Throws when the intent has no extras. cardinfo runs inside onCreate's try block, so the
		// rest of cardinfo is then skipped.
		String slink=getIntent().getExtras().getString("fileurl");
		if(slink!=null&&!slink.trim().equals("")){
			edt.setText(slink);
			mainstring="Download file";
		}
		edt.setHint("Enter URL");
		// The title gets "Download file" as real text when a file URL was passed, and "Enter title
		// here" otherwise. It is text, not a hint, so it counts as a non-blank title.
		this.edt.setText(mainstring);
	}



	boolean camera=false;
	/**
	 * Returns true when the URL field edt_1 is empty. saveAsyncTask uses this to refuse the save.
	 */
	public boolean ChechnewSetting() {

		EditText edt =(EditText)findViewById(R.id.edt_1);
		boolean tof=edt.getText().toString().equals("");

		return tof;
	}



	/**
	 * Copies the first stored string into the URL field. A null or empty list throws inside the
	 * try, and the field is left as it was.
	 */
	public void getData(List<String> stringlist) {

		EditText edt =(EditText)findViewById(R.id.edt_1);
		try{
			edt.setText(stringlist.get(0));}catch(Exception ex){}

	}


	/**
	 * Counterpart of getData. The one-element list saved with the card is what getData reads back
	 * when the card is edited.
	 */
	public List<String> spatialData() {

		EditText edt =(EditText)findViewById(R.id.edt_1);


		List<String> list=new ArrayList<String>();
		list.add(edt.getText().toString());



		return list;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		new setstatuscolor(ExtraCardtivity_url.this,DeskActivity.instance.theme_color);
		// Opened once here and used afterwards by the grid picker, setImageId, setimagedatabase
		// and cardinfo.
		dbhandler= new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		// A missing extras bundle throws before pos is set, which leaves pos at -1 and skips
		// cardinfo. A bundle without a "pos" key yields 0 from getInt.
		try{
			pos=this.getIntent().getExtras().getInt("pos");
			Url=this.getIntent().getExtras().getString("url");
			cardinfo(pos);
		}catch(Exception ex){}

	}

	public void onResume() {
		super.onResume();
		/*-----------slet anamation next------------*/
		overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
	}

	/**
	 * Back leaves through onclick_cancel, so nothing is saved.
	 */
	@Override
	public void onBackPressed() {
		onclick_cancel(null);
	}





	/**
	 * A view whose tag parses as an integer does nothing. Any other view opens the source picker,
	 * including one with a null tag, whose toString throws inside the try.
	 */
	public void onclick_img(View v){

		try{
			Integer.valueOf(v.getTag().toString());
		}catch(Exception ex){



			final Activity activity=this;

			/*-----------dialoge setting------------*/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("select source:");

			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			// The adapter holds three entries, so the dialog positions 0 to 2 select the first
			// three cases of the switch below.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item_dialoge_checkmark);
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));



			/*-----------dialoge setting------------*/
			builder.setAdapter( arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					Intent cameraIntent=null;
					switch(pos){
					case 0:

						dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						// The file is named by the current time in milliseconds, so each capture
						// gets its own file in the Nested folder.
						destImage = new File(dir, new Date().getTime()+".jpg");
						cameraFile=destImage.getAbsolutePath();

						try
						{
							// The empty file is created up front. A failure is only logged, and
							// the capture intent still points at this path.
							if (!destImage.createNewFile()) {
								Log.e("check","unable to create empty file");
							}
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						cameraImage  = new File(destImage.getAbsolutePath());

						cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(destImage));
						Intent intent = new Intent();
						String pickTitle = "choose :";
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						Intent chooserIntent = Intent.createChooser(intent,
								pickTitle);
						// The camera intent is offered as an extra entry next to the content
						// pickers. Either one returns through onActivityResult.
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								new Parcelable[] { cameraIntent });
						startActivityForResult(chooserIntent, SELECT_PICTURE);

						break;
					case 1:
					/*-----------dialoge setting------------*/
						View view=getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setView(view);
						builder.setTitle("choose a picture :");
						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						/*-----------dialoge show------------*/
						final AlertDialog alertDia=builder.show();



						GridView gridV=(GridView)view.findViewById(R.id.gridView1);
						gridV.setSelector(R.drawable.mainactivity_selector);

						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView a, View v,
													int position, long id) {
								// The grid position indexes databasepics.intanse.bitmapsNames. The
								// name becomes outurl and is also the key for the blob in
								// dbhandler. If decoding throws, cardBitmap keeps its earlier
								// value.
								outurl=databasepics.intanse.bitmapsNames.get(position);

								ImageView img=(ImageView)findViewById(R.id.imageView1);
								try{
									cardBitmap=decodeBlob(dbhandler.getContant(outurl));
								}catch(Exception ex){}
								try{img.setImageBitmap(cardBitmap);}catch(Exception ex){}
								// The grid dialog is closed through the handle kept by
								// databasepics, not through alertDia.
								databasepics.intanse.newcarddialog.cancel();
							}
						});


						new databasepics(activity, gridV,alertDia);
						break;
					case 2:



						ImageView img=(ImageView)findViewById(R.id.imageView1);
						// The preview is cleared as soon as this option is picked, even if the URL
						// dialog is then cancelled.
						img.setImageDrawable(null);

						final View menuView=getLayoutInflater().inflate(R.layout.menu_edit, null);
						AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
						builder2.setView(menuView);
						builder2.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder2.setPositiveButton("add", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {



								EditText edt=(EditText)menuView.findViewById(R.id.edt_menu);
								String url=edt.getText().toString();
								dialog.dismiss();

								if(!url.trim().equals("")){


									if (!url.contains("http://") && !url.contains("https://")) {

										url = "http://" + url;
									}
									outurl=url;

									ImageView img=(ImageView)findViewById(R.id.imageView1);

									// A placeholder bitmap keeps cardBitmap non-null while
									// ImageDownloader loads the real image into the view. Because
									// outurl is non-empty, the save stores the URL as the id and
									// never stores this placeholder.
									cardBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_add);
									img.setImageBitmap(null);
									ImageDownloader imagedownloader=new ImageDownloader(activity);
									imagedownloader.displayImage(img, outurl, null);
									databasepics.intanse.newcarddialog.cancel();
								}else{
									// Blank input only shows the toast. outurl keeps its old value
									// and the preview stays cleared.
									ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");

								}
							}
						});
						/*-----------dialoge show------------*/
						new databasepics(activity, builder2.show());
						break;
					case 3:
						break;
					}
				}
			});

			builder.show();



		}

	}



	public void onclick_save(View v) {



		// All validation and storing happen in the task below; this click only starts it.
		new saveAsyncTask().execute();



	}


	/**
	 * Checks the fields on the UI thread, stores a new picture off it if needed, then builds the
	 * card and closes the activity. Cancelling the task in onPreExecute means onPostExecute does
	 * not run, so nothing is added and the activity stays open.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean>{

		AlertDialog pDialog;
		String urlid="";
		@Override
		protected void onPreExecute() {
			pDialog=new stylish().SmoothProgressBar(ExtraCardtivity_url.this, getResources().getString(R.string.dialoge_saving));
			edt =(EditText)findViewById(R.id.edit1);
			img=(ImageView)findViewById(R.id.imageView1);
			// When editing, urlid starts as the card's current ImageId. The save is refused if the
			// title is blank or the URL field is empty.
			if(pos!=-1){
				urlid=ThirdActivity.instance.cards.get(pos).ImageId;
				if(edt.getText().toString().trim().equals("")|ChechnewSetting()){
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");
					cancel(true);
					pDialog.cancel();
				}
			}else{
				// A new card also needs a non-null cardBitmap before it can be saved.
				boolean titleEmpty= (edt.getText().toString().trim().equals(""));
				if((cardBitmap==null|titleEmpty)|(ChechnewSetting())){
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");

					cancel(true);
					pDialog.cancel();
				}
			}

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// outurl takes precedence. Only when it is empty is the bitmap stored, under a
				// fresh id from setImageId, and that id recorded by setupdated.
				if(!outurl.equals("")){
					urlid=outurl;

				}else if(cardBitmap != null){
					urlid=setImageId(null);
					setimagedatabase(urlid, encodeToBlob(cardBitmap));
					setupdated(urlid);
				}

				return true;
			}catch(Exception ex){
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean successed) {

			EditText edt =(EditText)findViewById(R.id.edit1);
			Card card = new Card();

			// For an edit with no bitmap, the old image id is kept. When editing, cardBitmap
			// starts as card.image, so unless that is null the picture is stored again under a new
			// id.
			if(pos==-1){
				card.ImageId=urlid;
			}else{
				if(cardBitmap != null){
					card.ImageId=urlid;
				}else{
					card.ImageId=ThirdActivity.instance.cards.get(pos).ImageId;
				}
			}
			card.Type=6;
			card.text=edt.getText().toString();
			card.subType=subtype;

			card.seturlsetting();

			card.stringlist=spatialData();
			// numbersaver is -1 for a new card, or the index of the card being replaced.
			ThirdActivity.instance.AddCart(card,numbersaver);
			cardBitmap=null;
			finish();

		}
	}

	/**
	 * Example: with nothing saved, split gives [""], no entry matches "5", and the value becomes
	 * "##@##5". Calling again with "5" finds the match in ["", "5"] and leaves the value
	 * unchanged.
	 */
	public void setupdated(String urlid) {


		/*----------------------------- shared sharing_url_update_image -----------------------------*/
		String savedUrls="";
		String key="sharing_url_update_image";
		SharedPreferences prefs = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		savedUrls=prefs.getString(key, "");


		// Stored URLs are joined by "##@##". The id is appended only when no entry equals it.
		String[] urlsstring=savedUrls.split("##@##");
		boolean check=false;
		for(String stt:urlsstring){
			if(stt!=null && !stt.trim().equals("") && stt.trim().equals(urlid)){
			check=true;
			}
		}
		if(!check){
			savedUrls+="##@##"+urlid;
		}
		// commit writes synchronously. Here it runs on the AsyncTask's background thread.
		prefs.edit().putString(key, savedUrls).commit();



		/*---------------------------------- sharing_url_update_image ----------------------------------*/



	}



	/**
	 * Closes without touching the card list or the databases.
	 */
	public void onclick_cancel(View v) {
		try{
			InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}catch(Exception ex){}

		finish();

	}



	/*------------------------------------------- start cardinformation -------------------------------------------*/



	public void cardinfo(int numberofCard) {

		// Both fields are bound here, before setDefualts, which needs this.edt.
		edt =(EditText)findViewById(R.id.edit1);
		img=(ImageView)findViewById(R.id.imageView1);
		numbersaver=numberofCard;
		Card card=new Card();

		// setDefualts runs first so that the card's own title and stored URL line, set below,
		// overwrite the defaults.
		if(numberofCard>-1){
			setDefualts();
			card = ThirdActivity.instance.cards.get(numberofCard);
			// If the stored blob is missing or cannot be decoded, the preview and del stay unset.
			try{img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
				del=card.ImageId;
			}catch(Exception ex){}
			// card.image may be null. In that case the save keeps the card's existing ImageId.
			cardBitmap = card.image;
			edt.setText(card.text);
			subtype=card.subType;
			getData(card.stringlist);
		}else{
			try{
				cardBitmap=BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
				img.setImageBitmap(cardBitmap);
			}catch(Exception ex){}
			setDefualts();
		}
	}
	/*------------------------------------------- end cardinformation -------------------------------------------*/



	public static Bitmap decodeBlob(byte[] decodedByte){
	    // A null array throws at .length, and bytes that are not an image make decodeByteArray
	    // return null. Each caller here wraps the call in try.
	    BitmapFactory.Options opts=new BitmapFactory.Options();
	    opts.inDither= false;
	    opts.inPurgeable=true;
	    opts.inInputShareable=true;
	    // 32 KiB scratch buffer for the decoder.
	    opts.inTempStorage=new byte[32*1024];
		
		Bitmap bMap=BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
		
		
		return bMap;
	}



	/**
	 * Builds and shows the toast on the calling thread. Its callers here, onPreExecute and a
	 * dialog click, run on the UI thread.
	 */
	public void ToasterIamge(String massage, int res, String color) {
		// Set Inflate the layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		// An unparsable colour string throws IllegalArgumentException, which is swallowed, and the
		// layout keeps its own background.
		try{layout.setBackgroundColor(Color.parseColor(color));
		}catch(Exception ex){}
		// Set the image in the layout
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);

		// Set massage in the layout
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(massage);

		// create a new toast
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}



	/**
	 * Posts to the UI thread, so it may be called from any thread. The icon is hidden and any
	 * failure is ignored.
	 */
	public void Toaster(final String message) {
		// Make UI changes on correct thread
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setVisibility(View.GONE);

					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(message);

					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				}catch(Exception ex){}
			}
		});
	}



	public void RotateBitmap(View v) {
		try{
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Example: a 400x300 bitmap becomes 300x400. A null cardBitmap throws inside the try
			// and nothing changes. outurl is untouched, so a rotation reaches storage only when
			// outurl is empty.
			cardBitmap = Bitmap.createBitmap(cardBitmap,0,0,cardBitmap.getWidth(),cardBitmap.getHeight(),matrix,true);
			ImageView img =(ImageView)findViewById(R.id.imageView1);
			img.setImageBitmap(cardBitmap);
		}catch(Exception ex){}

	}



	@Override
	protected void onStart() {
		super.onStart();
		// Stays false on any failure, and then no view is tinted.
		boolean found=false;int color=0;
		try{
			/*-------------------------------------get settings--------------------------------------*/

			final String sep_1 = "##^##";
			final String sep_2 = "##@##";

			new DatabaseHandler(this);
			DatabaseHandler dbhandler= new DatabaseHandler(getApplicationContext());
			dbhandler.open();
			String datas=dbhandler.getContant("SYS18_Theme");

			// Pattern.quote is needed because "^" in the separator is a regex anchor. Without it,
			// split would not cut at the literal text.
			String splits[] = datas.split(Pattern.quote(sep_1));
			for (String str: splits) {if(str.startsWith("theme_color"+sep_2)){
				// 5 is the length of sep_2. Example: "theme_color##@###336699" yields "#336699".
				// If several entries match, the last one wins.
				color=Color.parseColor(str.substring(str.lastIndexOf(sep_2)+5));
				found=true;
			}}

			/*----------------------------------- end  ------------------------------------*/
		}catch(Exception ex){};
		if(found){



			// Each view is tinted only if the layout contains it.
			try{View localview=findViewById(R.id.layoutedithsetting);
			if(localview!=null){
				localview.setBackgroundColor(color);}
			}catch(Exception ex){}
			try{View localview=findViewById(R.id.RelativeLayout_setbackofextra);
			if(localview!=null){
				localview.setBackgroundColor(color);}
			}catch(Exception ex){}



		}

	}






	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
		// and cardBitmap are cleared, so the save takes this capture or pick.
		if(resultCode!=RESULT_OK)
			return;
		// Runs only for RESULT_OK, before the worker thread starts.
		outurl="";
		cardBitmap=null;

		waitDialog=new stylish().SmoothProgressBar(ExtraCardtivity_url.this, getResources().getString(R.string.dialoge_compressing));

		camera=false;
		try{
			// When reading the returned Uri throws, for example on a null intent, the capture file
			// is decoded instead.
			Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage  = decodeUri(selectedImage);
		}catch(Exception ex){
			try{
				if(cameraImage==null){

					if(cameraFile!=null){
						cameraImage=new File(cameraFile);
					}else{
						// No data and no capture file (the activity was made again meanwhile):
						// there is nothing to decode.
						Log.e("check", "camera file object null line no 279");
						waitDialog.cancel();
						return;
					}

				}else{
					Log.e("check", cameraImage.getAbsolutePath());
				}
				// Read by the worker thread to decide whether to decode the capture file.
				camera=true;


			}catch(Exception e){waitDialog.cancel();return;}
		}
		try{


			// Decoding and scaling run off the UI thread. Looper.prepare lets code on this thread
			// that needs a Looper run; the looper is quit before Looper.loop, so the thread ends
			// afterwards.
			new Thread(new Runnable() { public void run() { Looper.prepare();

			// A decode that yields null makes the compress below throw. The outer catch then nulls
			// the image, and the preview and cardBitmap stay unchanged.
			if(camera){yourSelectedImage=BitmapFactory.decodeFile(cameraImage.getAbsolutePath());}



			// Longest side in pixels allowed for the final picture, applied by scaller.
			int scall_missure=300;
			boolean succeeded=false;
			try{

				// compress image
				boolean outOfMemory=false;
				try{
					ByteArrayOutputStream outrint=new ByteArrayOutputStream();
					// Re-encoding and decoding as RGB_565 stores 2 bytes per pixel instead of the
					// 4 used by ARGB_8888 and drops alpha, which lowers memory before scaling.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{ yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, outrint); }else {
						yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, outrint);
					}

					BitmapFactory.Options opt=new BitmapFactory.Options();
					opt.inDither= false;
					opt.inPurgeable=false;
					opt.inPreferredConfig = Bitmap.Config.RGB_565;

					opt.inScaled=false;

					opt.inJustDecodeBounds=false;
					opt.inTargetDensity=1;
					yourSelectedImage=BitmapFactory.decodeStream(new ByteArrayInputStream(outrint.toByteArray()), null, opt);

				}catch (OutOfMemoryError ex) {
					outOfMemory=true;
					try{
						yourSelectedImage=scaller(yourSelectedImage, scall_missure);
					}catch(Exception exx){
						yourSelectedImage=null;
					}

				}
				if(!outOfMemory){
					try{
						yourSelectedImage=scaller(yourSelectedImage, scall_missure);
					}catch (OutOfMemoryError ex) {
					}
				}
				succeeded=true;



			}catch(Exception ex){
				yourSelectedImage=null;
			}

			final boolean isitdone=succeeded;


			// Views and cardBitmap are only touched on the UI thread. The wait dialog is cancelled
			// whether or not a picture arrived.
			runOnUiThread(new Runnable() {public void run() {
				if(isitdone){try{

					if(yourSelectedImage!=null){
						ImageView img =(ImageView)findViewById(R.id.imageView1);
						img.setImageBitmap(yourSelectedImage);
						cardBitmap=yourSelectedImage;


					}
				}
				catch(Exception ex){}
				}
				waitDialog.cancel();
			}});
			System.gc();

			Looper.myLooper().quit();
			Looper.loop(); }}).start();

		}catch(Exception ex){
			waitDialog.cancel();
		}
	}
	/**
	 * A missing file throws FileNotFoundException to onActivityResult, which then tries the camera
	 * file.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inDither= false;//Disable Dithering mode
		opt.inPurgeable=true;//Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opt.inInputShareable=true;//Which kind of reference will be used to recover the Bitmap data after being clear,

		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage),null,opt);

	}



	public static Bitmap decodeBase64(String base64Image){


		// Input that is not valid Base64 throws IllegalArgumentException. Bytes that are not an
		// image make the method return null.
		byte[] decodedByte = Base64.decode(base64Image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public static byte[] encodeToBytes(Bitmap image){
		Bitmap bmp = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// WEBP is used from API 14 on, and JPEG before that, both at quality 100.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{ bmp.compress(Bitmap.CompressFormat.WEBP, 100, baos); }else {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		byte[] b = baos.toByteArray();


		return b;
	}


	public String setImageId(Card card){


		// The id is dbhandler.getcount() as decimal text; for example, 12 gives "12". The card
		// argument does not affect the result.
		String id=String.valueOf(dbhandler.getcount());

		return id;
	}



	public static byte[] encodeToBlob(Bitmap image){
		Bitmap bmp = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{

			// JPEG at quality 99. These are the bytes that decodeBlob later reads back.
			bmp.compress(Bitmap.CompressFormat.JPEG, 99, baos);

		}catch(Exception ex){
			bmp.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();


		return b;
	}



	public void setimagedatabase(String id,byte[] byteCode){


		// store the image as consecutive rows of at most chunkSize bytes
		int chunkSize = 999999;
		List<byte[]> byteArrays = new ArrayList<byte[]>();
		// Example: 2,500,000 bytes give chunks of 999,999, 999,999 and 500,002 bytes, all stored
		// under the same id in order. An empty array stores no rows.
		for(int i=0;i<byteCode.length;i+=chunkSize){
			byteArrays.add(Arrays.copyOfRange(byteCode, i, Math.min(byteCode.length, i+chunkSize)));
		}



		for(byte[] bi:byteArrays){
			dbhandler.addContact(id, bi);
		}


	}



	public Bitmap scallinBitmap(Bitmap yourSelectedImage2) {
		Bitmap yourSelectedImage=yourSelectedImage2;
		try{
			int scall_missure=300;
			ByteArrayOutputStream outrint=new ByteArrayOutputStream();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{ yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, outrint); }else {
				yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, outrint);
			}



			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inDither=false;//optional
			opt.inPurgeable=true;//optional
			yourSelectedImage=BitmapFactory.decodeStream(new ByteArrayInputStream(outrint.toByteArray()), null, opt);
			Bitmap dstBmp=yourSelectedImage;
			// Crops the centred square. Example: 800x600 starts at x = 400 - 300 = 100 and gives
			// 600x600, which extractThumbnail then shrinks to 300x300.
			if (yourSelectedImage.getWidth() >= yourSelectedImage.getHeight()){


				dstBmp = Bitmap.createBitmap(
						yourSelectedImage,
						yourSelectedImage.getWidth()/2 - yourSelectedImage.getHeight()/2,
						0,
						yourSelectedImage.getHeight(),
						yourSelectedImage.getHeight()
						);


			}else{


				dstBmp = Bitmap.createBitmap(
						yourSelectedImage,
						0,
						yourSelectedImage.getHeight()/2 - yourSelectedImage.getWidth()/2,
						yourSelectedImage.getWidth(),
						yourSelectedImage.getWidth()
						);

			}
			if(dstBmp.getHeight()>scall_missure){
				dstBmp=ThumbnailUtils.extractThumbnail(dstBmp,scall_missure,scall_missure);
			}
			yourSelectedImage=dstBmp;
		}catch(Exception ex){
			// On failure, this returns whichever bitmap the variable held at that point.
			waitDialog.cancel();
		}

		return yourSelectedImage;
	}


	public Bitmap scaller(Bitmap yourSelectedImage2 ,int scall_missure) {
		Bitmap yourSelectedImage=yourSelectedImage2;
		try{
			Bitmap dstBmp=yourSelectedImage;
			int h1=dstBmp.getHeight();
			int w1=dstBmp.getWidth();
			// Fits the longest side to scall_missure and keeps the aspect ratio with integer
			// division. Example: 1200x900 gives 300x225 and 600x1000 gives 180x300. A square goes
			// to the else branch, so 500x500 gives 300x300. Smaller images are returned unchanged,
			// and a null input returns null.
			if (w1 >h1){
				if(w1>scall_missure){
					int scaledSide=h1*scall_missure/w1;
					w1=scall_missure;
					h1=scaledSide;
					dstBmp=ThumbnailUtils.extractThumbnail(dstBmp, w1, h1);
				}
			}else{
				if(h1>scall_missure){
					int scaledSide=w1*scall_missure/h1;
					h1=scall_missure;
					w1=scaledSide;
					dstBmp=ThumbnailUtils.extractThumbnail(dstBmp, w1, h1);
				}
			}
			yourSelectedImage=dstBmp;
		}catch(Exception ex){}
		return yourSelectedImage;
	}

}
