/*
 * Edits a card that holds a title, a network name, a password and an image, then hands the
 * finished card to ThirdActivity.instance. onCreate reads the card index from the intent, and
 * cardinfo fills the fields from that card or from defaults. onclick_img offers three image
 * sources: camera or gallery, stored database pictures, or a typed address. Each of them sets
 * either cardBitmap or outurl. onActivityResult shrinks a captured or picked picture on a worker
 * thread before it becomes cardBitmap. onclick_save runs saveAsyncTask, which checks the fields,
 * stores a new bitmap as chunked blobs under a fresh id and adds the card through AddCart before
 * finishing.
 */
package com.welneria.nested.cards;

import android.annotation.TargetApi;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExtraCardtivity_wifi extends Activity {
	/**
	 * Card sub type written into the saved card; cardinfo replaces it with the edited card's
	 * value.
	 */
	int subtype=11;
	/**
	 * Drawable shown and used as cardBitmap for a new card, so a new card has an image before one
	 * is picked.
	 */
	int defualt_res=R.drawable.ic_extra_wifi;
	int scv=R.layout.dialoge_card_spacial_2;
	EditText edt;
	ImageView img;
	String Url = "";
	/**
	 * Non-empty once an image comes from the stored pictures or a typed address; doInBackground
	 * then saves this string as the image id instead of encoding cardBitmap.
	 */
	String outurl = "";
	String MainText="";
	/**
	 * Holds the edited card's ImageId, set only after its stored image decodes.
	 */
	String del="";
	ListView listview;
	/**
	 * Card index passed to AddCart at save; stays -1 until cardinfo runs.
	 */
	int numbersaver=-1;
	private File destImage;
	private File dir;
	private String cameraFile = null ;
	/**
	 * Bitmap in the preview that doInBackground stores when outurl is empty; cleared after the
	 * card is added.
	 */
	Bitmap cardBitmap=null;
	/**
	 * Set in onActivityResult when the result is read from the camera file rather than from a Uri.
	 */
	boolean camera = false;
	AlertDialog waitDialog;
	Bitmap yourSelectedImage;
	List<Contact> mylist;
	View view;
	
	ImageDataBaseHandler dbhandler;

	/**
	 * Card index from the intent; -1 marks a new card, which onPreExecute and onPostExecute check.
	 */
	int pos;

	/**
	 * Needs edt already assigned, so it is only called from cardinfo after the view lookups.
	 */
	public void setDefualts(){
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		EditText edt2 = (EditText) findViewById(R.id.edt_2);

		edt1.setHint("Network name");
		edt2.setHint("Password");
		edt.setHint("Enter title here");
	}
	/**
	 * Returns true when the network name or the password is empty; both branches of onPreExecute
	 * treat that as a reason to refuse the save.
	 */
	public boolean ChechnewSetting(){
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		EditText edt2 = (EditText) findViewById(R.id.edt_2);
		boolean tof;
		tof = edt1.getText().toString().equals("")
				|
				edt2.getText().toString().equals("");
		return tof;
	}
	/**
	 * Reads by position, network name at 0 and password at 1, the order spatialData writes. A
	 * one-item list fills only the name before the index error is swallowed; a null list changes
	 * nothing.
	 */
	public void getData(List<String> list){
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		EditText edt2 = (EditText) findViewById(R.id.edt_2);
		try {
			edt1.setText(list.get(0));
			edt2.setText(list.get(1));
		} catch (Exception e) {

		}

	}
	/**
	 * Fields are added in the order getData reads them back.
	 */
	public List<String> spatialData(){
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		EditText edt2 = (EditText) findViewById(R.id.edt_2);
		List<String> list=new ArrayList<String>();		
		list.add(edt1.getText().toString());
		list.add(edt2.getText().toString());
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		new setstatuscolor(this, DeskActivity.instance.theme_color);

			dbhandler=new ImageDataBaseHandler(getApplicationContext());
			dbhandler.open();
			// Missing extras throw here and are swallowed, so cardinfo does not run and the fields
			// stay unfilled.
			try {
				pos = getIntent().getExtras().getInt("pos");
				Url=getIntent().getExtras().getString("pos");
				cardinfo(pos);
			} catch (Exception e) {

			}
	}


	@Override
	public void onResume(){
		super.onResume();
		// Replaces the default window animation each time the activity comes to the front.
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	@Override
	public void onBackPressed() {	
		// Back leaves through the same path as the cancel button, finishing without saving.
		onclick_cancel(null);
	}
	public void onclick_img(View v){

		// Only a view without a numeric tag opens the image source picker
		try {
			Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
	
			final Activity activity=this;
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
	        builderInner.setTitle("select source:");
	        builderInner.setNegativeButton("Cancel",
	                new android.content.DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    }
	                });
	        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.item_dialoge_checkmark);
	        arrayAdapter
			.add(getResources().getString(R.string.dialoge_imagepicker_1));
	        arrayAdapter
			.add(getResources().getString(R.string.dialoge_imagepicker_2));
	        arrayAdapter
			.add(getResources().getString(R.string.dialoge_imagepicker_3));
	        builderInner.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							switch (pos) {
							case 0:
								// Case 0 prepares an empty, timestamp-named jpg in a Nested folder
								// on external storage so the camera has a file to write into; f
								// and cameraFile both point at it for onActivityResult.
								dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
								if(!dir.isDirectory())
									dir.mkdir();
								destImage = new File(dir,new StringBuilder(String.valueOf(new Date().getTime())).append(".jpg").toString());
								cameraFile = destImage.getAbsolutePath() ;
								try {
									if(!destImage.createNewFile())
									{
										Log.e("check" , "unable to create empty file");
									}
								} catch (IOException e) {
									e.printStackTrace();
								} 
								f = new File(destImage.getAbsolutePath());
								
								// The camera intent is added as an extra initial entry of a
								// gallery chooser, so one dialog offers both sources; either
								// result arrives in onActivityResult.
								Intent i = new Intent("android.media.action.IMAGE_CAPTURE"); 

								i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));

								Intent pickIntent = new Intent();
								pickIntent.setType("image/*");
								pickIntent.setAction(Intent.ACTION_GET_CONTENT);

								String pickTitle = "choose :";
								Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

								chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
										new Intent[] { i });

								startActivityForResult(chooserIntent, SELECT_PICTURE);
								break;
							case 1:
								// Case 1 lists the pictures already stored in the image database
								// in a grid.
								View view = getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);
						    	final AlertDialog.Builder builderInner=new AlertDialog.Builder(activity);
						    	builderInner.setView(view);
						    	builderInner.setTitle("choose a picture :");
						    	builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								});
						    	AlertDialog alertDia=builderInner.show();
						    	GridView gridV=(GridView) view.findViewById(R.id.gridView1);
						    	gridV.setSelector(R.drawable.mainactivity_selector);
						    	gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView parent, View v, int position, long id) {

										// Picking a stored picture sets outurl to its name, so the
										// save reuses that entry; the blob is decoded only for the
										// preview.
										outurl=databasepics.intanse.bitmapsNames.get(position);
										ImageView img1 =(ImageView) findViewById(R.id.imageView1);
										
										try {
											cardBitmap=decodeBlob(dbhandler.getContant(outurl));
										} catch (Exception e) {

										}
										
										try {
											img1.setImageBitmap(cardBitmap);
										} catch (Exception e) {

										} 
										// Closes the picker through the dialog kept by
										// databasepics.intanse.
										databasepics.intanse.newcarddialog.cancel();
									}
								});
						    	
						    	new databasepics(activity, gridV,alertDia);
								break;
								
							case 2:
								// Case 2 takes an image address; the preview is cleared first.
								ImageView img2 =(ImageView) findViewById(R.id.imageView1);
								img2.setImageDrawable(null);
								
								final View view2 = getLayoutInflater().inflate(R.layout.menu_edit, null);
								AlertDialog.Builder builder=new AlertDialog.Builder(activity);
								builder.setView(view2);
								builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								});
								builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EditText edt=(EditText) view2.findViewById(R.id.edt_menu);
										String url=edt.getText().toString();
										dialog.dismiss();
										if (!url.trim().equals("")){
											
											if (!url.contains("http://") && !url.contains("https://")){
												
												url="http://"+url;
												
											}
											outurl = url;
											
											ImageView img1 =(ImageView) findViewById(R.id.imageView1);
											// The placeholder keeps cardBitmap non-null, so a new
											// card passes the check in onPreExecute, while the
											// non-empty outurl makes the save keep the address
											// rather than this bitmap.
											cardBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_add);
											img1.setImageBitmap(null);
											
											ImageDownloader imageDownloader=new ImageDownloader(activity);
											// ImageDownloader loads the preview from the address.
											imageDownloader.displayImage(img1, outurl, null);
											
											
											databasepics.intanse.newcarddialog.cancel();
										}else
											ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
									}
								});
								
								new databasepics(activity, builder.show());
								break;

							default:
								break;
							}
							
							
						}
						
					});
	        
	        builderInner.show();
	        
		}
	}
	
	public void onclick_save(View v){
		// All checks and storing happen in saveAsyncTask.
		new saveAsyncTask().execute();	
	}
	/**
	 * Keeps a ##@##-separated list of image ids in shared preferences and appends url only if
	 * absent. From an empty value, url 7 gives ##@##7; adding 9 then gives ##@##7##@##9, and
	 * adding 7 again leaves it unchanged.
	 */
	public void setupdated(String url){
		boolean check=false;
		SharedPreferences sp 	= ExtraCardtivity_wifi.this.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		String string = sp.getString("sharing_url_update_image","");
		String [] urlsstring=string.split("##@##");
		for (String s : urlsstring){
			if (s!=null && !s.trim().equals("")){
				if (s.trim().equals(url))
					check=true;
			}
		}
		
		if (!check){
			string+="##@##"+url;
		}
		// commit writes synchronously; here it runs on the save task's worker thread.
		sp.edit().putString("sharing_url_update_image", string).commit();
		
	}
	public void onclick_cancel(View v){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {

		}
		// Finishing without running the save task leaves ThirdActivity's cards untouched by this
		// activity.
		finish();
	}
	/**
	 * With an index of 0 or more, the fields, image and subtype come from
	 * ThirdActivity.instance.cards; otherwise the default drawable becomes both the preview and
	 * cardBitmap.
	 */
	public void cardinfo(int number) {
		edt = (EditText) findViewById(R.id.edit1);
		img = (ImageView) findViewById(R.id.imageView1);
		numbersaver=number;

		Card card = new Card();
		if(number>-1){
			setDefualts();
			card=ThirdActivity.instance.cards.get(number);

			try {
				// A failed lookup or decode is swallowed, leaving the preview and del unset.
				img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
				del=card.ImageId;
			} catch (Exception e) {

			}

			// cardBitmap comes from card.image, not from the decoded preview; if that is null, an
			// edit that picks no new image keeps the old ImageId at save.
			cardBitmap = card.image;
			edt.setText(card.text);
			subtype = card.subType;
			getData(card.stringlist);
		}else {

			try {
				cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
				img.setImageBitmap(cardBitmap);
			} catch (Exception e) {
			}
			setDefualts();
		}
	}

	/**
	 * Decodes a stored blob with purgeable, shareable options and a 32 KB scratch buffer. A null
	 * array throws at its length, so callers wrap the call in try.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {
		Bitmap bitmap=null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;                      
		opts.inPurgeable = true; 
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		bitmap=  BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
		return bitmap;
	}
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	private static final int SELECT_PICTURE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
		// and cardBitmap are cleared, so the save takes this capture or pick.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap=null;
		// The dialog stays up until the worker thread's UI step or an early return cancels it.
		waitDialog = new stylish().SmoothProgressBar(
				ExtraCardtivity_wifi.this,
				getResources().getString(R.string.dialoge_compressing));
		Exception ex = null;
		camera = false;
		try{
			// A result without a data Uri throws here. The catch then treats the result as a
			// camera capture and reads the file saved in f or cameraFile; with neither, the wait
			// ends there.
			Uri selectedImage = imageReturnedIntent.getData();

			yourSelectedImage = decodeUri(selectedImage);
			
		}catch(Exception e){
			try{
				if(f == null)
				{
					if(cameraFile != null)
					{
						f = new File(cameraFile);
					}
					else
					{
						Log.e("check" , "camera file object null line no 279");
						waitDialog.cancel();
						return;
					}
				}
				else
				{
					Log.e("check" , f.getAbsolutePath());
				}
				// The camera file itself is decoded later, on the worker thread.
				camera = true;

			}catch(Exception ex1)
			{
				ex = ex1;
				waitDialog.cancel();
				return;
			}
		}
		try {


			// Decoding and shrinking run off the UI thread; results reach the view only through
			// runOnUiThread.
			Thread thred = new Thread(new Runnable() {
				@Override
				public void run() {
					// a potentially time consuming task
					
					Looper.prepare();
					if (camera)
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());

					// Cap for the longer side, passed to scaller.
					int scall_missure=300;
					boolean isitdone = true;
					try{

						try{
							ByteArrayOutputStream baoss =new ByteArrayOutputStream();
							// Re-encoding at quality 100 and decoding as RGB_565 stores 2 bytes a
							// pixel against 4 for ARGB_8888, which lowers memory before scaling.
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, baoss);
							else
								yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baoss);
							BitmapFactory.Options o2 = new BitmapFactory.Options();
							o2.inDither = false;                     
							o2.inPurgeable = false; 
							o2.inPreferredConfig = Bitmap.Config.RGB_565; 
							o2.inScaled = false;           
							o2.inJustDecodeBounds = false;           
							o2.inTargetDensity = 1;
							yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(baoss.toByteArray()), null, o2);
						}catch(java.lang.OutOfMemoryError ee){
							try{
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);
							}catch(Exception ex){
								isitdone = false;
								yourSelectedImage = null;
							}
						}

						try{
							// Caps the longer side at 300, so 1200 by 800 ends as 300 by 200; an
							// out-of-memory error here leaves the image as it is.
							yourSelectedImage = scaller(yourSelectedImage, scall_missure);
						}catch(java.lang.OutOfMemoryError ee){}
					}catch(Exception ex){
						// A null bitmap, such as a Uri that decodes to nothing, fails at compress
						// and lands here, so the preview is not changed.
						isitdone = false;
						yourSelectedImage = null;
					}
					final boolean isitdone1 = isitdone;
					runOnUiThread( new Runnable() {
						@Override
						public void run() {
							if (isitdone1 == true){
								try {
									if (yourSelectedImage != null) {
										ImageView img1 = (ImageView) findViewById(R.id.imageView1);
										img1.setImageBitmap(yourSelectedImage);
										cardBitmap=yourSelectedImage;											
									}
								} catch (Exception e) {

								}
							}

							// The dialog is cancelled whether or not a picture was produced.
							waitDialog.cancel();
						}
					});
					System.gc();
					// Quitting before loop() makes loop() return at once, so the thread ends after
					// posting.
					Looper.myLooper().quit();
					Looper.loop();

				}
			});
			thred.start();
		} catch (Exception e) {
			ex = e;
		}


		// Only a failure to start the thread cancels the dialog here; otherwise the posted UI step
		// does it.
		if(ex != null)
		{
			waitDialog.cancel();
		}


	}

	/**
	 * Throws FileNotFoundException when the content resolver cannot open the Uri;
	 * onActivityResult's catch then falls back to the camera file.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		Bitmap bitmap=null;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inDither = false;                     
		o2.inPurgeable = true; 
		o2.inInputShareable = true;
		bitmap=BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
		return bitmap;
	}

	/**
	 * Base64 text to bitmap; malformed Base64 makes Base64.decode throw IllegalArgumentException.
	 */
	public static Bitmap decodeBase64(String input){

		byte[]decodedByte=Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);  
	}
	/**
	 * Quality 100, WEBP from API 14 and JPEG below; the save task uses encodeToBlob instead.
	 */
	public static byte[] encodeToBytes(Bitmap image)
	{
		Bitmap immagex= image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
		else
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return  baos.toByteArray();
	}
	
	
	/**
	 * The new image id is the value of dbhandler.getcount() as text.
	 */
	public String setImageId(Card card){
		return String.valueOf(dbhandler.getcount());
	}
	

	/**
	 * JPEG at quality 99 at every API level; this is the format the save task stores.
	 */
	public static byte[] encodeToBlob(Bitmap image){
		Bitmap immagex= image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99 , baos);
		} catch (Exception e) {

			immagex.compress(Bitmap.CompressFormat.JPEG, 99 , baos);
		}


		return  baos.toByteArray();
	}
	/**
	 * Splits the bytes into chunks of at most 999999 and adds each under the same url, in order.
	 * 2500000 bytes give chunks of 999999, 999999 and 500002; an empty array adds nothing.
	 */
	public void setimagedatabase(String url,byte[] byts){
		final int chunkSize = 999999;
		List<byte[]> result = new ArrayList<>();
		for (int start = 0; start < byts.length; start += chunkSize) {
			int end = Math.min(byts.length, start + chunkSize);
			result.add(Arrays.copyOfRange(byts, start, end));
		}

        for (byte[] bi : result){
        	dbhandler.addContact(url,bi);
        }
	}
	private File f;

	@Override
	protected  void onStart() {
		super.onStart();	
		int color = 0;
		boolean found = false;
		try {
			String sep1="##^##";
			String sep2="##@##";
			DatabaseHandler databasehandler = new DatabaseHandler(ExtraCardtivity_wifi.this);
			databasehandler= new DatabaseHandler(getApplicationContext());
			databasehandler.open();
			// The theme entry is a ##^##-separated list of name##@##value pairs.
			String datas=	databasehandler.getContant("SYS18_Theme");		
			String [] strings= datas.split(Pattern.quote(sep1));
			for (String string : strings){
				if (string.startsWith("theme_color"+sep2)){
					// The 5 skips the five-character ##@## separator, so theme_color##@###336699
					// yields #336699; if several entries match, the last one wins.
					color=Color.parseColor((string.substring(string.lastIndexOf(sep2)+5)));
					
					found=true;
				}
			}
		} catch (Exception e) {}
		if (found){
			try {
				View layout =  findViewById(R.id.layoutedithsetting);
				layout.setBackgroundColor(color);	
			} catch (Exception e) {
			}

			try {
				View layout = findViewById(R.id.RelativeLayout_setbackofextra);
				layout.setBackgroundColor(color);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Center-crops to a square after a compress-and-decode round trip, then shrinks to 300 by 300
	 * if larger. 800 by 600 starts the crop at x 100 (400 - 300), giving 600 by 600 and then 300
	 * by 300.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp)
	{
		
		try {
			int scall_missure=300;
			Bitmap dstBmp;
			ByteArrayOutputStream baoss =new ByteArrayOutputStream();
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, baoss);
			else
				srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, baoss);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inDither = false;                     
			o2.inPurgeable = true; 
			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baoss.toByteArray()), null, o2);
			if (srcBmp.getWidth()>=srcBmp.getHeight()){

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
			if (dstBmp.getHeight()>300){

				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure); 
			}
			return dstBmp;
		} catch (Exception e) {
			// On failure the progress dialog is closed, and the re-decoded or original bitmap
			// comes back uncropped.
			waitDialog.cancel();
		}

		return srcBmp;
	}
	/**
	 * Caps the longer side at scall_missure and keeps the aspect ratio. For example, 1200 wide
	 * by 800 high with scall_missure 300 gives 300 by 200 (300*800/1200).
	 * Images already within the cap, or a square one no larger than scall_missure, come back
	 * unchanged.
	 */
	public Bitmap scaller(Bitmap srcBmp, int scall_missure){
		Bitmap dstBmp = srcBmp;
		try {
			Bitmap bitmap = srcBmp;
			 
			    int height = bitmap.getHeight();
			    int width = bitmap.getWidth();
			    // A square image takes the else branch and is scaled by its height.
			    if(width > height)
			    {
			 
			        if(width > scall_missure)
			        {
			            int oldWidth = width;
			            width = scall_missure;
			            height = scall_missure * height / oldWidth;
			 
			            // extractThumbnail takes width then height.
			            dstBmp = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			        }
			 
			    }
			    else
			    {
			        if(height > scall_missure)
			        {
			            int oldHeight = height;
			            height = scall_missure;
			            width = scall_missure * width / oldHeight;
			 
			            dstBmp = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			        }
			    }
			    
			return dstBmp;

		} catch (Exception e) {

		}

		return dstBmp;
	}
	 /**
	  * Turns cardBitmap 90 degrees clockwise and shows it; a null cardBitmap throws and nothing
	  * changes. outurl is left alone, so when it is set the save keeps outurl and not the rotated
	  * bitmap.
	  */
	 public void  RotateBitmap(View v)
     {
    	try {
    		Matrix matrix = new Matrix();
        	matrix.postRotate(90);
        	cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
        	ImageView img1 =(ImageView) findViewById(R.id.imageView1);
        	img1.setImageBitmap(cardBitmap);
		} catch (Exception e) {
		 
		}
     }
	 
	 /**
	  * onPreExecute checks the fields, doInBackground stores the image on a worker thread, and
	  * onPostExecute builds and adds the card.
	  */
	 public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {

			AlertDialog pDialog;
			String urlid="";

			@Override
			protected void onPreExecute() {					        
				 pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_wifi.this, getResources().getString(R.string.dialoge_saving));

				edt = (EditText) findViewById(R.id.edit1);
				img = (ImageView) findViewById(R.id.imageView1);
				
				// An edited card starts with its existing ImageId and needs only a title and both
				// fields.
				if (pos != -1){
					urlid=ThirdActivity.instance.cards.get(pos).ImageId;
					
					if (edt.getText().toString().trim().equals("")
							|
							ChechnewSetting()){
						// Shows the failure toast; cancelling here keeps onPostExecute from
						// running, so no card is added.
						ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
						this.cancel(true);
						pDialog.cancel();
					}
				}else{
					boolean titleEmpty=edt.getText().toString().trim().equals("");
					// A new card also needs cardBitmap; the | operators evaluate all three checks.
					if (cardBitmap==null | titleEmpty | ChechnewSetting()){
						ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
						this.cancel(true);
						pDialog.cancel();
					}
				}

			}

			// automatically done on worker thread (separate from UI thread)
			@Override
			protected Boolean doInBackground(final Void... args) {

				try {
					// outurl takes priority over cardBitmap; with neither, urlid keeps its value
					// from onPreExecute, which is the old ImageId or an empty string.
					if (!outurl.equals("")){
						urlid=outurl;
					}else if (cardBitmap!=null){
						
						urlid=setImageId(null);
						setimagedatabase(urlid, encodeToBlob(cardBitmap)) ;
						setupdated(urlid);
					}
					
					return true;
				} catch (Exception e) {
					return false;
				}

			}

			// can use UI thread here
			@Override
			protected void onPostExecute(final Boolean success) {
				// For an edit with cardBitmap null, the old ImageId is read again; otherwise the
				// urlid from doInBackground is used.
				Card card=new Card();
				if (pos == -1)
					card.ImageId=urlid;
				else if(cardBitmap != null)
					card.ImageId=urlid;
				else
					card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
				// Type is fixed at 6 for every card saved here.
				card.Type=6;
				card.text=edt.getText().toString();
				card.subType=subtype;
				card.seturlsetting();
				card.stringlist=spatialData();

				// AddCart receives numbersaver, which is the index given to cardinfo, or -1 if
				// cardinfo never ran.
				ThirdActivity.instance.AddCart(card, numbersaver);
				cardBitmap=null;
				finish();


			}
		}
	 /**
     * Method to show toast image
     * 
     * @param string
     */
    public void ToasterIamge(String string, int res, String color) {

				
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(
						R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				// An unparseable color leaves the layout's own background.
				try {
					layout.setBackgroundColor(Color.parseColor(color));
				} catch (Exception e) {
				}
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setImageResource(res);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText(string);

				// Short toast pinned to the top at full width, using the inflated custom layout.
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.TOP
						| Gravity.FILL_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();

    }

    /**
     * Method to show toast
     * 
     * @param string
     */
    public void Toaster(final String string) {
    	
    	// Posted to the UI thread so a worker can call it; the image is hidden and the toast stays
    	// up for the long duration.
    	runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				try {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(
							R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);

					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.TOP
							| Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					
				} catch (Exception e) {
				}
			}
		});
    	

    }

}
