/*
 * Screen for creating or editing a video card that holds a title, a YouTube link and a picture.
 * The "pos" extra is either an index into ThirdActivity.instance.cards or -1 for a new card, and
 * cardinfo fills the form from it. The picture can come from three places: a camera or gallery
 * pick that onActivityResult decodes and shrinks on a worker thread, a picture already stored in
 * the database grid, or a web address kept in outurl. Saving runs saveAsyncTask, which checks the
 * form, writes any new bitmap into ImageDataBaseHandler in chunks, and hands the built Card to
 * ThirdActivity.instance.AddCart. The shared fields cardBitmap, outurl and del carry the picture
 * choice between these steps.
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

public class ExtraCardtivity_youtube extends Activity {
	View view;
	ListView listview;
	List<Contact> mylist;
	EditText edt;
	int pos;
	ImageView img;
	Bitmap yourSelectedImage;
	/**
	 * Default card subtype for a new card; cardinfo replaces it with the stored card's subType
	 * when editing.
	 */
	int subtype=12;
	/**
	 * Drawable shown and kept as cardBitmap when a new card is opened, so a new card passes the
	 * photo check in saveAsyncTask even if no picture is chosen.
	 */
	int defualt_res=R.drawable.ic_extra_video;
	int scv=R.layout.dialoge_card_spacial_1;
	/**
	 * Opened in onCreate before cardinfo runs, because cardinfo and the picture grid read image
	 * bytes through it.
	 */
	ImageDataBaseHandler dbhandler;
	String Url="";
	/**
	 * Holds either a web address typed by the user or the name of a picture picked from the stored
	 * grid; when it is not empty, doInBackground uses it as the image id instead of storing
	 * cardBitmap.
	 */
	String outurl="";
	String MainText="";
	String del=""; //image id for deleting
	/**
	 * Index passed to AddCart on save; cardinfo sets it from pos, and -1 there marks a new card.
	 */
	int numbersaver=-1;
	
	
	
	/**
	 * Sets the placeholder texts of the link field and the title field; edt must already be looked
	 * up, which cardinfo does before calling this.
	 */
	public void setDefualts(){
		
		
		
		EditText edt_1=(EditText)findViewById(R.id.edt_1);
			edt_1.setHint("Enter youtube link");
		
	   edt.setHint("Enter title here");
		
		
		
	}

	/**
	 * Returns true when the link field is empty; saveAsyncTask treats true as an incomplete form
	 * and refuses to save.
	 */
	public boolean ChechnewSetting(){
		boolean tof=false;
		EditText edt_1=(EditText)findViewById(R.id.edt_1);
		tof=edt_1.getText().toString().equals("");
		
		return tof;
	}


	public void getData(List<String> list){


		EditText edt_1=(EditText)findViewById(R.id.edt_1);

		String linkData=	list.get(0);
		linkData=linkData.replace("https://", "").replace("http://", "").replace("youtu.be/","")
				.replace("www.youtube.com/watch?v=","").trim();


		String iframe="<iframe width=\"560\" height=\"315\" src=\"//www.youtube.com/embed/"+linkData+"\" frameborder=\"0\" allowfullscreen></iframe>";
		try{

			edt_1.setText(iframe);
		}catch(Exception ex){


		}
	}




	/**
	 * Wraps the current link field text in a one-element list, which becomes the saved card's
	 * stringlist; after getData this text is the embed markup rather than the raw link.
	 */
	public List<String> spatialData(){
		EditText edt_1=(EditText)findViewById(R.id.edt_1);
		List<String> list=new ArrayList<String>();




		String text=edt_1.getText().toString();


		list.add(text);
		return list;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		// Colours the status bar from the theme colour held by the DeskActivity instance, so that
		// instance must exist before this screen opens.
		new setstatuscolor(ExtraCardtivity_youtube.this, DeskActivity.instance.theme_color);

		dbhandler=new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		// Missing extras throw here and are swallowed, so cardinfo is then never run and pos stays
		// 0.
		try{
			pos=getIntent().getExtras().getInt("pos");
			Url=getIntent().getExtras().getString("pos");

			// Fills the form from the card at pos, or from defaults when pos is -1.
			cardinfo(pos);
		}catch(Exception ex){


		}
	}
	@Override
	public void onResume(){
		super.onResume();
		
		// Applies the enter and leave animations every time the screen comes back to the front.
		this.overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
		}
	@Override
	public void onBackPressed() {

		// Back leaves through the same path as the cancel button, so nothing is saved.
		onclick_cancel(null);
	}


	/**
	 * Opens the picture-source dialog only when the view's tag does not parse as an integer; a
	 * numeric tag makes the parse succeed and nothing happens.
	 */
	public void onclick_img(View v){

		try{

			Integer.valueOf(v.getTag().toString());

		}catch(Exception ex){


			AlertDialog.Builder builderInner = new AlertDialog.Builder(ExtraCardtivity_youtube.this);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});


			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item_dialoge_checkmark);
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));


			final ExtraCardtivity_youtube cardtivity_youtube=ExtraCardtivity_youtube.this;

			// Choice 0 is camera or gallery, choice 1 is a picture already stored in the database,
			// and choice 2 is a picture at a typed web address.
			builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int pos) {
					switch (pos) {



					case 0:

						// The camera writes into a fresh file named by the current time in
						// milliseconds inside a "Nested" folder on external storage, for example
						// "1700000000000.jpg". The path is kept in both cameraFile and f so that
						// onActivityResult can read the capture when the result carries no Uri.
						dir = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath(),"Nested");
						if (!dir.isDirectory()) {
							dir.mkdir();
						}

						destImage = new File(dir, new StringBuilder().append(
								new Date().getTime()).append(".jpg").toString());

						cameraFile = destImage.getAbsolutePath();

						try {
							if (destImage.createNewFile() == false) {
								Log.e("check", "unable to create empty file");   
							}
						} catch (IOException e) {

							e.printStackTrace();
						}

						f = new File(destImage.getAbsolutePath());



						// camera stuff
						final Intent captureIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

						captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(destImage));

						Intent pickIntent = new Intent();
						pickIntent.setType("image/*");
						pickIntent.setAction(Intent.ACTION_GET_CONTENT);

						String pickTitle = "choose :";

						// The chooser offers the gallery pick as its main action and adds the
						// camera capture as an extra entry, so either one returns to
						// onActivityResult.
						Intent chooserIntent = Intent.createChooser(pickIntent,
								pickTitle);


						 chooserIntent.putExtra(
						 Intent.EXTRA_INITIAL_INTENTS,
						 new Intent[] { captureIntent });

						startActivityForResult(chooserIntent, SELECT_PICTURE);
						break;
					case 1:
						LayoutInflater inflaterX = getLayoutInflater();
						View view = inflaterX.inflate(R.layout.dialoge_databasepics, null);

						AlertDialog.Builder builderGrid = new AlertDialog.Builder(ExtraCardtivity_youtube.this);
						builderGrid.setView(view);
						builderGrid.setTitle("choose a picture :");
						builderGrid.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						final AlertDialog alertDia=builderGrid.show();
						final GridView gridV=(GridView) view.findViewById(R.id.gridView1) ;
						gridV.setSelector(R.drawable.mainactivity_selector);

						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								// The clicked grid position indexes the picture names loaded by
								// databasepics. The name becomes outurl, so saving reuses that
								// stored picture instead of writing a new one.
								outurl=	databasepics.intanse.bitmapsNames.get(position);	
								ImageView img=(ImageView) findViewById(R.id.imageView1);
								try {
									cardBitmap=decodeBlob(dbhandler.getContant(outurl));	
								}catch (Exception e) {
								}
								try {

									img.setImageBitmap(cardBitmap);
								}catch (Exception e) {
								}	
								databasepics.intanse.newcarddialog.cancel();
							}
						});

						new databasepics(cardtivity_youtube, gridV,alertDia);
						break;
					case 2:

						ImageView image=(ImageView) findViewById(R.id.imageView1);
						image.setImageDrawable(null);
						LayoutInflater inflater_edit = getLayoutInflater();
						final View view_edit = inflater_edit.inflate(R.layout.menu_edit, null);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								cardtivity_youtube);
						builder.setView(view_edit);


						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});


						builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText edt=(EditText) view_edit.findViewById(R.id.edt_menu);
								String url=edt.getText().toString();
								dialog.dismiss();
								if(!url.trim().equals("")){
									if(!url.contains("http://")&&!url.contains("https://")){ //if not contain http here we add it

										url="http://"+url;
									}

									outurl=	url;

									ImageView image=(ImageView) findViewById(R.id.imageView1);
									// cardBitmap is set to a placeholder drawable so that the
									// new-card photo check passes; the real picture is loaded into
									// the view by ImageDownloader from outurl.
									cardBitmap=BitmapFactory.decodeResource(cardtivity_youtube.getResources(), R.drawable.ic_add);
									image.setImageBitmap(null);
									ImageDownloader imagedownloader=new ImageDownloader(cardtivity_youtube);
									imagedownloader.displayImage(image, outurl, null);
									databasepics.intanse.newcarddialog.cancel();

								}else{

									ToasterIamge("not complete",R.drawable.ic_fail,"#e30000");
								}
							}
						});
						new databasepics(cardtivity_youtube, builder.show());
						break;
					default:
						break;
					}
				}
			});

			builderInner.show();



		}


	}



	/**
	 * Validation, storage and the card update all happen in saveAsyncTask, so the stored picture
	 * is written off the UI thread.
	 */
	public void onclick_save(View v){




		new saveAsyncTask().execute();


	}






	public void onclick_cancel(View v){

		try{

			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);

		}catch (Exception e) {
		}


		finish();
	}


	/**
	 * Edit mode runs when num is 0 or more: it shows the stored picture, copies title, subtype and
	 * link from the card, and keeps card.image as cardBitmap. New-card mode runs when num is -1:
	 * it shows the default drawable and uses that as cardBitmap.
	 */
	public void cardinfo(int num){

		edt = (EditText) findViewById(R.id.edit1);
		img = (ImageView) findViewById(R.id.imageView1);
		numbersaver=num;

		Card card=new Card();


		if(num>-1){
			setDefualts();
			card=	ThirdActivity.instance.cards.get(num);

			// del is assigned only after the stored bytes decode and display, so a failed lookup
			// leaves del empty and the old picture is then not deleted on save.
			try {
				img.setImageBitmap(decodeBlob(	dbhandler.getContant(card.ImageId)));

				del=card.ImageId;

			}catch (Exception e) {
			}


			cardBitmap=card.image;

			edt.setText(card.text);
			subtype=card.subType;
			// getData turns the stored link into the embed markup shown in edt_1.
			getData(card.stringlist);

		}else{ //its set to new card

			try {
				cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
				img.setImageBitmap(cardBitmap);

			}catch (Exception e) {
			}


			setDefualts();
		}
	}







	/**
	 * Decodes the whole byte array with dithering off and a 32 KB temporary buffer. A null array
	 * throws at decodedByte.length, which is why the callers wrap it in try blocks.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];

		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);

	}


	/**
	 * Builds a short toast at the top of the screen with an icon and a background colour. An
	 * unparsable colour string leaves the layout's own background. It touches views directly, so
	 * it must be called on the UI thread.
	 */
	public void ToasterIamge(String string,int res,String color) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,	(ViewGroup) findViewById(R.id.toast_layout_root));

		try {
			layout.setBackgroundColor(Color.parseColor(color));

		}catch (Exception e) {
		}

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}


	/**
	 * Text-only long toast with the icon hidden. It posts its work through runOnUiThread, so it
	 * can be called from any thread.
	 */
	public void Toaster(final String string) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				try{

					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout,
							(ViewGroup)findViewById(R.id.toast_layout_root));

					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setVisibility(View.GONE);

					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);

					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();

				}catch(Exception ex){


				}	    			
			}
		});

	}



	@Override
	protected void onStart() {
		super.onStart();

		// The stored theme string is a list of entries joined by "##^##", and each entry is a key
		// and a value joined by "##@##". For "theme_color##@###3366ff", the value starts 5
		// characters after the last "##@##" (the separator's length), which gives "#3366ff". Later
		// matching entries override earlier ones.
		String sep1="##^##";
		String sep2="##@##";
		int color=0;
		boolean applied=false;

		try{
			DatabaseHandler dbHandler=new DatabaseHandler(this);
			dbHandler=new DatabaseHandler(getApplicationContext());
			dbHandler.open();
			String datas=dbHandler.getContant("SYS18_Theme");

			String[] strings=datas.split(Pattern.quote(sep1));

			for(int i=0;i<strings.length;i++){


				if(strings[i].startsWith("theme_color"+sep2)){
					color=Color.parseColor(strings[i].substring(strings[i].lastIndexOf(sep2)+5, strings[i].length()));
					applied=true;
				}


			}
		}catch(Exception ex){

		}
		// The colour is applied only when a theme_color entry parsed. Any lookup or parse failure
		// leaves the layout's own colours.
		if(applied){

			try{
				View setting=findViewById(R.id.layoutedithsetting);
				setting.setBackgroundColor(color);

			}catch(Exception ex){

			}

			try{
				View setting=findViewById(R.id.RelativeLayout_setbackofextra);
				setting.setBackgroundColor(color);

			}catch(Exception ex){

			}
		}


	}
	


	/**
	 * Turns cardBitmap 90 degrees clockwise and swaps its width and height, so 400x300 becomes
	 * 300x400. With no bitmap the exception is caught and nothing changes.
	 */
	public void RotateBitmap(View v){
		try{
			Matrix matrix = new Matrix();
			// rotate the Bitmap
			matrix.postRotate(90);
			// recreate the new Bitmap and set it back
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);

			ImageView img=(ImageView) findViewById(R.id.imageView1); 

			img.setImageBitmap(cardBitmap);

		}catch(Exception ex){


		}

	}
	/**
	 * Request code for the picture chooser; onActivityResult does not compare it, so any result
	 * reaching this screen is treated as a picture pick.
	 */
	private static final int SELECT_PICTURE = 1;
	private String cameraFile = null;
	Bitmap cardBitmap=null;
	private File destImage;

	AlertDialog waitDialog;
	private File f;

	private File dir;
	/**
	 * Set in onActivityResult when the picture must be read from the camera file instead of the
	 * returned Uri; the worker thread reads it.
	 */
	boolean camera=false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
		// and cardBitmap are cleared, so the save takes this capture or pick.
		if(resultCode!=RESULT_OK)
			return;
		outurl="";
		cardBitmap=null;

		// Every exit below cancels this progress dialog: the early returns do it directly and the
		// worker does it on the UI thread when it finishes.
		waitDialog = new stylish().SmoothProgressBar(ExtraCardtivity_youtube.this, getResources().getString(R.string.dialoge_compressing));
		camera=false;

		// A gallery pick returns a content Uri that decodeUri can read. A camera capture written
		// to EXTRA_OUTPUT may return no data, and the exception thrown then switches to the file
		// path.
		try{
			Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage = decodeUri(selectedImage);

		}catch(Exception ex){

			try{


				if(f==null){

					if(cameraFile!=null){

						f=new File(cameraFile);

					}else{

						// Neither is set, so there is no picture to read: the wait ends here.
						Log.e("check", "camera file object null line no 279");
						waitDialog.cancel();
						return;
					}

				}else{

					Log.e("check", f.getAbsolutePath());

				}

				camera=true;

			}catch(Exception es){

				waitDialog.cancel();
				return;
			}

		}



		try{

			new Thread(new Runnable() {

				@Override
				public void run() {
					// This worker thread prepares a Looper; it is quit before loop() at the end, so
					// the thread ends after each pick.
					Looper.prepare();


					// Camera captures are decoded from the file here, off the UI thread, because
					// full-size photos are slow to read.
					if(camera){

						yourSelectedImage=BitmapFactory.decodeFile(f.getAbsolutePath());



					}


					boolean doneState;
					try{
						boolean done=true;
						try{

							ByteArrayOutputStream out = new ByteArrayOutputStream();

							// Re-encodes at quality 100 and decodes again as RGB_565, which halves
							// memory per pixel compared with ARGB_8888. WEBP is used from API 14
							// and JPEG below that.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
							}else{

								yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}	

							BitmapFactory.Options options=new BitmapFactory.Options();

							options.inDither=false;
							options.inPurgeable=false;
							options.inPreferredConfig = Bitmap.Config.RGB_565;

							options.inScaled=false;
							options.inJustDecodeBounds=false;
							options.inTargetDensity=1;

							yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);

						}catch (OutOfMemoryError e) {
							// When re-encoding runs out of memory, the original bitmap is shrunk
							// directly. done becomes false only if that also fails.
							try{
								int scall=300;
								yourSelectedImage=scaller(yourSelectedImage, scall);

							}catch(Exception ex){

								yourSelectedImage=null;
								done=false;
							}

						}

						// Every successful path ends here, so the stored picture is at most 300
						// pixels on its longer side.
						try{  //try scaller

							int scall=300;
							yourSelectedImage=scaller(yourSelectedImage, scall);
						}catch (OutOfMemoryError e) {

						}


						doneState=done;
					}catch(Exception ex){

						yourSelectedImage=null;
						doneState=false;
					}
					final boolean isitdone=doneState;

					// The view and cardBitmap change only on the UI thread, and only when decoding
					// succeeded with a non-null bitmap. The wait dialog closes in every case.
					runOnUiThread(new Runnable() {
						public void run() {
							if(isitdone){
								try{
									if(yourSelectedImage!=null){
										ImageView img=(ImageView) findViewById(R.id.imageView1);
										img.setImageBitmap(yourSelectedImage);
										cardBitmap=yourSelectedImage;
									}

								}catch(Exception ex){

								}
							}
							waitDialog.cancel();
						}
					});



					System.gc();
					Looper.myLooper().quit();
					Looper.loop();


				}

			}).start();	
		}catch (Exception e) {
			waitDialog.cancel();
		}

		
		
	}

	/**
	 * Scales so the longer side is at most maxlength while keeping the aspect ratio. A 1200x800
	 * bitmap becomes 300x200 (300*800/1200), and a 600x900 bitmap becomes 200x300 (600*300/900). A
	 * square goes through the second branch. A bitmap already within the limit, or any exception,
	 * returns the input unchanged.
	 */
	public Bitmap scaller(Bitmap srcBmp,int maxlength)
	{try{
		Bitmap dstBmp = srcBmp;

		int  Y=dstBmp.getHeight();
		int X=dstBmp.getWidth();
		int oldX=X,oldY=Y;
		int scall_missure=maxlength;
		if(X>Y){ // if long is horizantal

			if(X>scall_missure){
				X=scall_missure;
				Y=(scall_missure*Y)/oldX;

				dstBmp=ThumbnailUtils.extractThumbnail(dstBmp, X, Y);

			}


		}else{ //if not horizantal

			if(Y>scall_missure){

				oldY=Y;
				oldX=X;
				Y=scall_missure;
				X=(oldX*scall_missure)/oldY;
				dstBmp=ThumbnailUtils.extractThumbnail(dstBmp, X, Y);


			}
		}



		srcBmp=dstBmp;
	}catch (Exception e) {
	} 
		return srcBmp;
	}


	/**
	 * Opens the picked content through the content resolver and decodes it at full size; a Uri
	 * that cannot be opened throws FileNotFoundException to the caller.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

	}



	/**
	 * Decodes a Base64 string with the default flags and turns the bytes into a bitmap.
	 */
	public static Bitmap decodeBase64(String input) {

		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

	}






	/**
	 * Compresses at quality 100, as WEBP from API 14 and as JPEG below that.
	 */
	public static byte[] encodeToBytes(Bitmap image)
	{

		Bitmap immagex=image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
		}else{

			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		}

		byte[] b = baos.toByteArray();

		return b;
	}




	/**
	 * The new image id is the database handler's current count, turned into a string.
	 */
	public String setImageId(Card card){


		return String.valueOf(dbhandler.getcount());
	}





	public static byte[] encodeToBlob(Bitmap image)
	{

		Bitmap immagex=image;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();


		try{
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);

		}catch(Exception ex){
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}


		byte[] b = baos.toByteArray();

		return b;
	}




	/**
	 * Stores the bytes under url as consecutive rows of at most 999999 bytes each. For 2,500,000
	 * bytes that gives chunks of 999999, 999999 and 500002 in that order. An empty array adds no
	 * rows.
	 */
	public void setimagedatabase(String url,byte[] byts){
		int maxsize=999999; // store the picture in separate chunks of this size
		List<byte[]> result = new ArrayList<byte[]>();

		for(int start1 = 0; start1 < byts.length; start1+= maxsize) {
			int end = Math.min(byts.length, start1 + maxsize);
			result.add(Arrays.copyOfRange(byts, start1, end));
		}

		for(byte[] bi : result){
			dbhandler.addContact(url, bi);
		}
	}



	/**
	 * Re-encodes the bitmap, crops a centred square and shrinks it to 300x300 when larger. For
	 * 800x600 the crop starts at x = 400 - 300 = 100 and is 600x600, and the result is 300x300. On
	 * failure the wait dialog is cancelled and the current source bitmap is returned.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp){
		Bitmap dstBmp;

		try{
			int height=300;
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
			}else{

				srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}	

			BitmapFactory.Options options =new BitmapFactory.Options();

			options.inDither=false;
			options.inPurgeable = true;

			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);


			if (srcBmp.getWidth() >= srcBmp.getHeight()){

				dstBmp = Bitmap.createBitmap(
						srcBmp, 
						srcBmp.getWidth()/2 - srcBmp.getHeight()/2, 
						0,
						srcBmp.getHeight(), 
						srcBmp.getHeight()
						);

			}else{

				dstBmp = Bitmap.createBitmap(
						srcBmp,
						0, 
						srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
						srcBmp.getWidth(),
						srcBmp.getWidth() 
						);
			}


			if(dstBmp.getHeight()>height){

				dstBmp=ThumbnailUtils.extractThumbnail(dstBmp, height, height);
			} 
		}catch(Exception ex){
			waitDialog.cancel();
			dstBmp=srcBmp;
		}


		return dstBmp;
	}





	/**
	 * Save flow: onPreExecute checks the form, doInBackground stores the picture and picks the
	 * image id, and onPostExecute builds the Card and closes the screen.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Image id for the saved card; when editing, it starts as the existing card's id.
		 */
		String urlid="";
		@Override
		protected void onPreExecute() {


			AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_youtube.this,getResources().getString(R.string.dialoge_saving));
			edt = (EditText) findViewById(R.id.edit1);
			img = (ImageView) findViewById(R.id.imageView1);

			if(pos!=-1){



				urlid=ThirdActivity.instance.cards.get(pos).ImageId;

				// Editing needs a title and a link. Calling cancel(true) here makes AsyncTask skip
				// doInBackground's result and call onCancelled instead of onPostExecute, so the
				// screen stays open for correction.
				if(edt.getText().toString().trim().equals("")|ChechnewSetting()){
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");
					cancel(true);
					pDialog.cancel();
				}


			}else{ 

				// A new card also needs a bitmap, which cardinfo normally supplies with the
				// default drawable.
				boolean photonull=cardBitmap==null;

				boolean titleEmpty=edt.getText().toString().trim().equals("");

				boolean setting=ChechnewSetting();

				if(photonull|titleEmpty|setting){

					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");
					cancel(true);
					pDialog.cancel();
				}


			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			try{

				// A web address or a stored picture name takes priority over cardBitmap. With
				// neither one, urlid keeps the value set in onPreExecute.
				if(!outurl.equals("")){  //if we got a link for online pictures
					urlid=outurl;

				}else{ //if we got a bitmap


					if(cardBitmap!=null){

						// The bitmap is stored as JPEG chunks under a fresh id, and setupdated
						// records that id in preferences.
						urlid=setImageId(null);

						setimagedatabase(urlid, encodeToBlob(cardBitmap));
						setupdated(urlid);

					}



				}
			}catch(Exception ex){


				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Card myCard=new Card();
			//condition for add new
			if(pos==-1){

				myCard.ImageId=urlid;
			}else{ //condition for edit
				// When editing, the old image id is kept only if no bitmap is held. cardBitmap
				// comes from card.image in cardinfo, so it is usually non-null.
				if(cardBitmap!=null){ //if new picture have be geted
					myCard.ImageId=urlid;	
				}else{
					myCard.ImageId=ThirdActivity.instance.cards.get(pos).ImageId;	                                      
				}

			}

			// Type 6 marks this card kind. stringlist takes the link field text, which is the
			// embed markup after getData.
			myCard.Type=6;
			myCard.text=edt.getText().toString();

			myCard.subType=subtype;
			myCard.seturlsetting();
			
				myCard.stringlist=spatialData();


			ThirdActivity.instance.AddCart(myCard, numbersaver);


			// The old picture rows are deleted only when an old id was found and a bitmap is held,
			// meaning the card may now point at a different picture.
			boolean hadImage=!del.equals("");
			boolean hasBitmap=cardBitmap!=null;
			boolean ischanged = hadImage & hasBitmap;



			//delete the old picture if it exists
			if(ischanged){

				dbhandler.deleteContact(del);
			}
			cardBitmap=null;


			finish();

		}

	}


	/**
	 * Keeps a preferences string of ids joined by "##@##" and adds url when it is missing.
	 * Starting from "", url "7" gives "##@##7". Calling it again with "7" splits that into "" and
	 * "7", finds a match, and writes the string back unchanged.
	 */
	public void setupdated(String url){

		final String PREF_NAME ="shared_preferences_test";
		SharedPreferences settings = this.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		String savedUrls=settings.getString("sharing_url_update_image","");

		boolean check=false;

		String[] urlsstring=savedUrls.split("##@##");

		for(int i=0;i<urlsstring.length;i++){

			if(urlsstring[i]!=null){
				if(!urlsstring[i].trim().equals("")){

					if(urlsstring[i].trim().equals(url)){

					// The flag is set only by an entry equal to url, so the url is appended
					// when the stored list does not hold it yet.
					check=true;
					}

				}

			}

		}

		if(!check){
			String separator="##@##";
			savedUrls=savedUrls+separator+url;

		}
		settings.edit().putString("sharing_url_update_image",savedUrls).commit();


	}




}
