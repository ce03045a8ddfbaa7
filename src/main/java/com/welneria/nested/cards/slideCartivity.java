/*
 * Edits a card made of a list of pictures. It loads an existing card's pictures from the image
 * database, or starts empty, and lets the user add pictures from the camera or gallery and reorder
 * or remove them in a grid. The lists bitmaps and bitmapsNames stay parallel by index: a name of
 * "#" marks a picture not yet stored, and a stored picture carries its image id. New pictures are
 * shrunk and cropped square on a worker thread before they join the lists. On save, saveAsyncTask
 * writes every "#" picture to the database, swaps in its new id and hands the card to
 * ThirdActivity.instance.AddCart.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;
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

public class slideCartivity extends Activity {

	GridView gridView;
	/**
	 * The card being edited; cardinfo replaces it with the existing card object when an index is
	 * passed in.
	 */
	Card slidecard;
	/**
	 * True while the grid is in normal mode. False after "Move" is picked, so the next tap on a
	 * cell drops the picked picture there instead of opening the menu.
	 */
	boolean nomovement = true;
	
	ListView listview;
 
MyAdapter myAdapter;
AlertDialog dialog;
	
	private static final int SELECT_PICTURE = 1;
	/**
	 * Handed from onActivityResult to its worker thread and back to the UI thread, which appends
	 * it to bitmaps.
	 */
	Bitmap yourSelectedImage = null;

	AlertDialog waitDialog;
	String Url = "";
	String MainText = "";
	/**
	 * Index of the picture picked for moving, or -1 when no move is pending.
	 */
	int movement_no = -1;
	/**
	 * Decoded pictures shown by the grid, index-aligned with bitmapsNames.
	 */
	List<Bitmap> bitmaps;
	/**
	 * For each picture, either its image id in the database or "#" for one added in this session
	 * and not yet stored.
	 */
	List<String> bitmapsNames;
	/**
	 * Image ids the card had when it was opened; removing checks against it so only stored
	 * pictures go into deleted.
	 */
	List<String> exnames;
	ImageDataBaseHandler dbhandler;

	List<Contact> mylist;
	private File destImage;

	View view;
	int pos;
	/**
	 * Index passed to AddCart: -1 for a new card, or the card's position when editing.
	 */
	int numbersaver = -1;
	/**
	 * Set by onActivityResult when the result carries no readable URI, so the worker thread reads
	 * the picture from the camera file instead.
	 */
	boolean camera = false;
	private String cameraFile = null;
	private File dir;
	private File f;
	
	List<String> deleted = new ArrayList<String>();
 			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmaps = new ArrayList<Bitmap>();
		bitmapsNames = new ArrayList<String>();
		exnames = new ArrayList<String>();
		setContentView(R.layout.dialoge_slide);
		
		gridView = (GridView) findViewById(R.id.gridView1);

		setstatuscolor statColor = new setstatuscolor(this,
				DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		
		slidecard = new Card();
		try {
			// If the extras are missing, the exception is swallowed and cardinfo is not run, so
			// numbersaver stays -1 and the card is treated as new.
			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("url");
			// Must run before the adapter is set so the grid's first layout already holds the
			// card's pictures.
			cardinfo(pos);
		} catch (Exception e) {
		}

		myAdapter = new MyAdapter(this);
		gridView.setAdapter(myAdapter);

		// Set up different selector when pressed and not pressed
				gridView.setSelector(R.drawable.mainactivity_selector);
				

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			  @Override
	        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id)
	        {
	    		// Normal mode: a short 50 ms vibration, then a menu whose item index 0 is Move and
	    		// 1 is Remove.
	    		if(nomovement){
	    			
	    		    Vibrator v2 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	    		    v2.vibrate(50);
	    			AlertDialog.Builder builderSingle = new AlertDialog.Builder(slideCartivity.this);
	    			 builderSingle.setTitle("choose one:");
	    		        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(slideCartivity.this, R.layout.item_dialoge_checkmark);
	    		        arrayAdapter.add("Move");
	    		        arrayAdapter.add("Remove");
	    		        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
	    		            @Override
	    		            public void onClick(DialogInterface dialog, int which) {
	    		                dialog.dismiss();
	    		            }
	    		        });

	    		        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	    		            @Override
	    		            public void onClick(DialogInterface dialog, int which) {
	    		            	switch(which){
	    		            	case 0:
	    		            		try{
	    		      		        	// Only the index is stored here; the visible overlay marks
	    		      		        	// move mode until the next tap on a cell finishes it.
	    		      		        	movement_no = position;
	    		      		        	RelativeLayout overlay = (RelativeLayout) findViewById(R.id.overlayer);
	    			      				nomovement = false;
	    		        		   		 overlay.setVisibility(View.VISIBLE);
	    		            		}
	    		            		catch(Exception e){}
	    		            		
	    		            		break;
	    		            	case 1:
	    		            		removing(v,position);
	    		            		break;
	    		            	}
	    		                
	    		            }
	    		        });
	    		 builderSingle.show();
	    		 
	    			
	    		}else{
	    		

    		        try{
    		        	
    		    // Both lists get the same remove-then-insert so they stay aligned. Example:
    		    // [A,B,C,D] with movement_no 0 and position 2 becomes [B,C,D] and then [B,C,A,D].
    		    String swaps = bitmapsNames.get(movement_no);
 					Bitmap swapb = bitmaps.get(movement_no);
    		        	bitmapsNames.remove(movement_no);
    		        	bitmaps.remove(movement_no);
    		        	bitmapsNames.add(position, swaps);
    		        	bitmaps.add(position, swapb);
 					movement_no = -1;
 					myAdapter.notifyDataSetChanged();
    					RelativeLayout overlay = (RelativeLayout) findViewById(R.id.overlayer);
    					overlay.setVisibility(View.GONE);
    					nomovement = true;
    				} catch (Exception e) {
    				}
	    			
	    			
	    		}
	    		
	        }
	    
		});
		
	
		myAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Tapping the overlay leaves move mode without moving anything.
	 */
	public void onclick_overlayer(View v){
		v.setVisibility(View.GONE);
		nomovement = true;
	}
	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

	}

	/**
	 * Back discards all edits, exactly like the cancel button.
	 */
	public void onBackPressed() {
		onclick_cancel(null);
	}

	/**
	 * Offers one chooser with gallery picking as the main choice and the camera as an extra
	 * choice. For the camera, an empty timestamped .jpg is made first under a MyApp folder on
	 * external storage, and the camera writes its photo to that file. cameraFile and f keep that
	 * path for onActivityResult, because a camera result may carry no URI.
	 */
	public void onclick_img(View v) {

		dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "MyApp");

		if (!dir.isDirectory()) {
			dir.mkdir();
		}

		destImage = new File(dir, new Date().getTime() + ".jpg");
		cameraFile = destImage.getAbsolutePath();
		try {
			if (!destImage.createNewFile()) {
				Log.e("check", "unable to create empty file");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		f = new File(destImage.getAbsolutePath());

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));

		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		String pickTitle = "انتخاب کنید :";
		Intent chooserIntent = Intent.createChooser(intent, pickTitle);

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { i });

		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		int color = 0;
		boolean found = false;
		
	       try {
	    		String sep1 = "##^##";
				String sep2 = "##@##";
				DatabaseHandler dd1 = new DatabaseHandler(this);
				DatabaseHandler dbhandler;
				dbhandler = new DatabaseHandler(getApplicationContext());
				dbhandler.open();
				String datas = dbhandler.getContant("SYS18_Theme");
				// The stored text is a list of key/value entries split by "##^##", with each key
				// and value joined by "##@##". The +5 skips the five characters of that separator.
				// Example: "theme_color##@###FF0000" yields "#FF0000" for Color.parseColor.
				final String[] stringslashs = datas.split(Pattern.quote(sep1));
				for (String string : stringslashs) {
					if (string.startsWith("theme_color" + sep2)) {
						color = Color.parseColor(string.substring(string
								.lastIndexOf(sep2) + 5));
						found = true;
						}
					}
	    	
	    	}
	    	catch(Exception e){
	    		
	    	}
	    	if(found){
	    		try{
	    			View layout = findViewById(R.id.layoutedithsetting);
	    			layout.setBackgroundColor(color);

	    		}catch(Exception e){
	    			
	    		}
	    		try{
					View layout2 = findViewById(
							R.id.RelativeLayout_setbackofextra);
					layout2.setBackgroundColor(color);
	    			}catch(Exception e2){
	    				
	    			}
	    	}
	    	
	    	
	}

	/**
	 * Stores the new pictures and saves the card. The order of work is: a progress dialog and a
	 * check for an empty card on the UI thread, database writes in the background, then handing
	 * the card to ThirdActivity and closing.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String urlid = "";

		@Override
		protected void onPreExecute() {
			AlertDialog pDialog = new stylish().SmoothProgressBar(
					slideCartivity.this, getResources().getString(R.string.dialoge_compressing));
			pDialog.setMessage("ذخیره ی محتوا");
			pDialog.setCancelable(false);
			pDialog.show();

			// Editing an existing card: the save is stopped only when both the card's stored id
			// list and the current pictures are empty.
			if (pos != -1) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;

				boolean noImages = ((ThirdActivity.instance.cards.get(pos).stringlist
						.size() == 0) & (bitmaps.size() == 0));

				if (noImages) {
					ToasterIamge("هیچ عکسی وارد نکرده اید", R.drawable.ic_fail,
							"#e30000");

					// Cancelling before the background work starts means onPostExecute is not
					// called, so nothing is saved and the activity stays open.
					cancel(true);
					pDialog.cancel();
					
				}

			} else {
				// new

				if (((bitmaps.size() == 0))) {
					ToasterIamge("هیچ عکسی وارد نکرده اید", R.drawable.ic_fail,
							"#e30000");

					cancel(true);
					pDialog.cancel();
					
				}

			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// Pictures already stored keep their ids and are skipped. Each "#" picture gets a
				// fresh id, its JPEG bytes are written in chunks, the id is recorded in
				// preferences, and the "#" at the same index is replaced by that id.
				for (int i = 0; i < bitmaps.size(); i++) {

							if (bitmapsNames.get(i).compareTo("#") == 0) {
								urlid = setImageId(null);
								setimagedatabase(urlid,
										(encodeToBlob(bitmaps.get(i))));
								setupdated(urlid);
								bitmapsNames.remove(i);
								bitmapsNames.add(i, urlid);
							}
				}

				return true;
			} catch (Exception e) {
				// Any exception stops the loop, so pictures after the failing one also keep their
				// "#".
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A picture that could not be stored keeps its "#", so the card is not saved then.
			if (!result) {
				ToasterIamge(getResources().getString(R.string.dialoge_failed), R.drawable.ic_fail, "#e30000");
				finish();
				return;
			}
			// The card takes the names list itself, which now holds only ids. Type 4 and the
			// checkbox state in subType are the only other fields set here.
			slidecard.stringlist = bitmapsNames;
			slidecard.Type = 4;
			CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox1);
		    if( checkBox.isChecked()) {
		        slidecard.subType = 1;
		    } else {
		        slidecard.subType = 0;
		    }
			
			ThirdActivity.instance.AddCart(slidecard, numbersaver);
			for(String s:deleted){
			}
			finish();

		}
		

	}
	
	


	public void onclick_save(View v) {

		(new saveAsyncTask()).execute(new Void[0]);

	}

	/**
	 * Splits the bytes into chunks of at most 999999 bytes and adds one row per chunk under the
	 * same id, in order. Example: 2,500,000 bytes give chunks of 999999, 999999 and 500002. An
	 * empty array adds no rows.
	 */
	public void setimagedatabase(String url, byte[] byts) {
		// insert into data base in chunks

		int chunkSize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();
		for (int start = 0; start < byts.length; start += chunkSize) {
			int end = Math.min(byts.length, start + chunkSize);
			result.add(Arrays.copyOfRange(byts, start, end));
		}

		for (byte[] bi : result) {

			dbhandler.addContact(url, bi);

		}

	}

	public void onclick_cancel(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {

		}
		finish();
	}

	/**
	 * Loads the card at the given index from ThirdActivity.instance.cards and decodes each of its
	 * stored pictures into the three lists. A picture that fails to load or decode is left out of
	 * all three lists. Any negative index leaves the lists empty.
	 */
	public void cardinfo(int number) {
		numbersaver = number;
		if (number > -1) {

			slidecard = ThirdActivity.instance.cards.get(number);
			
			for (String imageid : slidecard.stringlist) {
				try{
				Bitmap bitmapsr = decodeBlob(dbhandler.getContant(imageid));
				bitmaps.add(bitmapsr);
				bitmapsNames.add(imageid);
				exnames.add(imageid);
				}catch(Exception e){}
			}
					
			CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox1);
		    if(slidecard.subType == 1) {
		        checkBox.setChecked(true);
		    }
		}

	}

	

	
	/**
	 * Shows a short toast at the top, stretched across the width, built from the custom toast
	 * layout with an icon and text. If the colour string fails to parse, the layout keeps its
	 * default background.
	 */
	public void ToasterIamge(String string, int res, String color) {
		// Set the toast and duration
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
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Same custom toast without the icon and with the long duration. It is posted to the UI
	 * thread, so any thread may call it, and any error while building it is swallowed.
	 */
	public void Toastera(final String string) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Set the toast and duration
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater
							.inflate(
									R.layout.toast_layout,
									(ViewGroup) findViewById(R.id.toast_layout_root));

					ImageView image = (ImageView) layout
							.findViewById(R.id.image);

					image.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);

					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e) {
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// One wait dialog per result. Every path that gives up, and the worker thread when it
		// finishes, cancels it.
		waitDialog = new stylish().SmoothProgressBar(slideCartivity.this, getResources().getString(R.string.dialoge_compressing));
		camera = false;
		try {

			// A gallery pick returns a content URI. A camera result may have a null intent or no
			// data, and the exception from that sends control to the camera-file branch below.
			Uri selectedImage = imageReturnedIntent.getData();

			yourSelectedImage = decodeUri(selectedImage);

		} catch (Exception e) {
			try {

				if (f == null) {

					if (cameraFile != null) {
						f = new File(cameraFile);
					} else {
						// Neither is set, so there is no picture to read: the wait ends here.
						Log.e("check", "camera file object null line no 279");
						waitDialog.cancel();
						return;
					}
				} else {

					Log.e("check", f.getAbsolutePath());
				}
				camera = true;

			} catch (Exception ee) {
				waitDialog.cancel();
				return;
			}

		}

		try {

			Thread trd = new Thread(new Runnable() {
				@Override
				public void run() {

					// Looper.prepare lets code that needs a looper run on this worker thread.
					// The looper is quit before Looper.loop at the end, so the thread ends then.
					Looper.prepare();
					if (camera) {
						// Decoded shrunk near the 800 px cap, as in decodeUri, so a large photo fits in memory.
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getAbsolutePath(), size);
						// Example: a 4000x3000 photo gives 4000/800 = 5, so it is decoded with
						// that reduction asked for. A 600x400 photo gives 0, which is raised to 1,
						// so it is not reduced.
						size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 800);
						size.inJustDecodeBounds = false;
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), size);
					}

					boolean isitdone = true;
					int scall_missure = 800;

					try {

						try {

							ByteArrayOutputStream out = new ByteArrayOutputStream();

							// Compressing at quality 100 and decoding the bytes again as RGB_565
							// keeps two bytes per pixel instead of four, so the bitmap added to
							// the grid uses less memory.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								yourSelectedImage.compress(CompressFormat.WEBP,
										100, out);
							} else {
								yourSelectedImage.compress(CompressFormat.JPEG,
										100, out);
							}

							BitmapFactory.Options o2 = new BitmapFactory.Options();
							o2.inDither = false;
							o2.inPurgeable = false;
							o2.inPreferredConfig = Bitmap.Config.RGB_565;
							o2.inScaled = false;
							o2.inJustDecodeBounds = false;
							o2.inTargetDensity = 1;
							yourSelectedImage = BitmapFactory.decodeStream(
									new ByteArrayInputStream(out.toByteArray()),
									null, o2);

							// Brings the width down to 800 px and crops to a square; if this runs
							// out of memory, the uncropped bitmap is kept.
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (OutOfMemoryError e3) {

							}

						} catch (OutOfMemoryError e3) {

							// If the round trip itself ran out of memory, scaling and cropping the
							// picture as it is is tried instead.
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (Exception e2) {
								yourSelectedImage = null;
							}

						}

					} catch (Exception e) {

						yourSelectedImage = null;
						isitdone = false;
					}

					final boolean isitdone1 = isitdone;
					runOnUiThread(new Runnable() {
						public void run() {
							// The bitmap is appended with the "#" marker on the UI thread, because
							// the lists back the adapter and are read there.
							if (isitdone1) {

								bitmaps.add(yourSelectedImage);
								bitmapsNames.add("#");
								myAdapter.notifyDataSetChanged();
							}

							waitDialog.cancel();

						}
					});

					System.gc();
					Looper.myLooper().quit();
					Looper.loop();

				}
			});
			trd.start();
		} catch (Exception e) {
			waitDialog.cancel();
		}

	}

	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The size is read first, so the picture is decoded already shrunk near the 800 px it is
		// scaled to, and a large photo does not run out of memory here.
		o2.inJustDecodeBounds = true;
		// A stream is used up once read, so the content is opened a second time for the real
		// decode below.
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
		o2.inSampleSize = Math.max(1, Math.max(o2.outWidth, o2.outHeight) / 800);
		o2.inJustDecodeBounds = false;

		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;

		return BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, o2);

	}


	/**
	 * Compresses to JPEG at quality 99; these bytes are what setimagedatabase splits into chunks.
	 */
	public static byte[] encodeToBlob(Bitmap immagex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();

		return b;

	}

	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	/**
	 * Turns the bytes read back for an image id into a Bitmap, decoding with a 32 KB scratch
	 * buffer.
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
	 * Opens a text box filled with the current MainText. Only the neutral button writes the edited
	 * text back to MainText; the negative button drops it.
	 */
	public void onclick_addtext(View v) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialoge_getpagelink, null);
		final EditText edt = (EditText) view.findViewById(R.id.editText1);

		edt.setHint("متن مورد نظر را وارد نمایید");

		if (MainText != null) {
			edt.setText(MainText);
		}

		AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
		builderInner.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\ufffd?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderInner.setView(view);
		builderInner.setTitle("توضیحات");
		builderInner.setNeutralButton("ذخیره",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainText = edt.getText().toString();
					}
				});

		builderInner.show();

	}

	/**
	 * The id is the image handler's current count, as a decimal string.
	 */
	public String setImageId(Card card) {
		return String.valueOf(dbhandler.getcount());
	}

	// Scall pic with size and Quality
	public Bitmap scallinBitmap(Bitmap srcBmp) {
		Bitmap dstBmp = srcBmp;
		boolean done = true;

			try{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					srcBmp.compress(CompressFormat.WEBP, 100, out);
				} else {
					srcBmp.compress(CompressFormat.JPEG, 100, out);
				}
	
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inDither = false;
				o2.inPurgeable = false;
				o2.inPreferredConfig = Bitmap.Config.RGB_565;
				o2.inScaled = false;
				o2.inJustDecodeBounds = false;
				o2.inTargetDensity = 1;
				srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
	
				dstBmp = srcBmp;
				done = true;
				System.gc();
	
			
			}catch(OutOfMemoryError e){
				done = true;
			}
		return dstBmp;
	}
	
	
	
	/**
	 * Removes the picture at mpos from both lists at the same index. If its name is one of the ids
	 * the card was opened with, the id is also added to deleted; a "#" picture is simply dropped.
	 * Any failure, such as a bad index, is swallowed and the grid stays unchanged.
	 */
	public void removing(View v,final int mpos) {
		try{
			String murl = bitmapsNames.get(mpos);
					
			for(String s:exnames){
				if(s.compareTo(murl)==0){
					deleted.add(murl);
					break;
				}
			}
			
				bitmaps.remove(mpos);
				bitmapsNames.remove(mpos);
				myAdapter.notifyDataSetChanged();
		}catch(Exception e){
			
		}
		
	}

	//Scall pic with size, then crop it square
	public Bitmap scaller(Bitmap srcBmp,int scall_missure) {



		double ratio = 1D;

		Bitmap dstBmp = srcBmp;
		try {
			// Scall Picture
			int Y = srcBmp.getHeight();
			int X = srcBmp.getWidth();

			if (X > scall_missure) {
				int a = X;
				X = scall_missure;
				Y = ((X * Y) / a);
				srcBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
			}

			if (srcBmp.getWidth() >= srcBmp.getHeight()) {

				dstBmp = Bitmap.createBitmap(
						srcBmp,
						(int) (srcBmp.getWidth() - srcBmp.getHeight()
								/ ratio) / 2,
						0,
						(int) (srcBmp.getHeight() / ratio),
						srcBmp.getHeight());

			} else {

				dstBmp = Bitmap.createBitmap(
						srcBmp,
						0,
						(int) ((srcBmp.getHeight() - srcBmp.getWidth()
								/ ratio)) / 2, srcBmp.getWidth(),
						(int) (srcBmp.getWidth() / ratio));

			}

		} catch (Exception e) {
			dstBmp = srcBmp;
		}

		return dstBmp;
	}

	/**
	 * Scales so the longer side becomes 4096 px, keeping the aspect ratio, without filtering.
	 * Example: 3000x2000 becomes 4096 by (int)(4096*0.6667) = 2730. A square becomes 4096x4096.
	 */
	public Bitmap resizeImageForImageView(Bitmap bitmap) {
		Bitmap resizedBitmap = null;
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		int newWidth = -1;
		int newHeight = -1;
		float multFactor = -1.0F;
		if (originalHeight > originalWidth) {
			newHeight = 4096;
			multFactor = (float) originalWidth / (float) originalHeight;
			newWidth = (int) (newHeight * multFactor);
		} else if (originalWidth > originalHeight) {
			newWidth = 4096;
			multFactor = (float) originalHeight / (float) originalWidth;
			newHeight = (int) (newWidth * multFactor);
		} else if (originalHeight == originalWidth) {
			newHeight = 4096;
			newWidth = 4096;
		}
		resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
				false);
		return resizedBitmap;
	}

	/**
	 * Appends the id to the "##@##"-joined list in private preferences unless it is already there;
	 * blank pieces are ignored. Example: an empty value plus id 5 becomes "##@##5", which splits
	 * into "" and "5". commit writes it before the method returns.
	 */
	public void setupdated(final String url){
		
		SharedPreferences prefs = getSharedPreferences("shared_preferences_test",
                MODE_PRIVATE);
		
		String restoredText = prefs.getString("sharing_url_update_image", "");
		final String sep = "##@##";
		
		String[] urlsstring = restoredText.split(sep);
		boolean check = false;
		for(String s:urlsstring){
			if(s!=null){
			if(!s.trim().equals("")){
					if(s.trim().equals(url)){
						check = true;
					}
				}
			}
		}
		
		if(!check){
			restoredText = restoredText+sep+url;
		}
		prefs.edit().putString("sharing_url_update_image", restoredText).commit();
		
	}
	// Grid Adapter
		private class MyAdapter extends BaseAdapter {
			private LayoutInflater inflater;

			public MyAdapter(Context context) {
				inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return bitmaps.size();
			}

			@Override
			public Object getItem(int i) {
				return bitmaps.get(i);
			}

			@Override
			public long getItemId(int i) {
				// Every item reports id 0; cells are found by position only.
				return 0;
			}

			/** 
			 * Builds each cell of the GridView.
			 */
			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				final View v;
				if (view == null) {
					v = inflater.inflate(R.layout.grid_adapter, viewGroup,
							false);
					// The ImageView is cached in the cell's tag so a recycled cell skips the
					// findViewById lookup.
					v.setTag(R.id.picture, v.findViewById(R.id.picture));
				} else {
					v = view;
				}

				ImageView picture = (ImageView) v.getTag(R.id.picture);
				picture.setImageBitmap(bitmaps.get(i));

				return v;
			}

		}

}
