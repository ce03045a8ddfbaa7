/*
 * Lets the user build or edit a card that pairs a line of text with an image and two colors, then
 * hands the finished card to ThirdActivity and closes. An image can come from the camera or
 * gallery (onActivityResult shrinks it toward 300 px), from pictures already in
 * ImageDataBaseHandler (their key goes into outurl), or from a web address (also kept in outurl).
 * The fields cardBitmap, outurl, color_text and color_background hold the current choice and are
 * shared by the pickers and by saveAsyncTask. On save, either the outurl key is used, or
 * cardBitmap is stored as a new blob and its new key is recorded.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chiralcode.colorpicker.ColorPickerDialog;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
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

public class TitleImageCardtivity extends Activity {
	
	/**
	 * Request code for the chooser started in onclick_img; it is passed back to onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;
	AlertDialog waitDialog;
	EditText edt1;
	ImageView img;
	/**
	 * Key of an image picked from the database grid, or a web address. Empty means the image, if
	 * any, lives only in cardBitmap.
	 */
	String outurl="";
	/**
	 * Both are color strings for Color.parseColor. The background starts from
	 * DeskActivity.instance, so that instance must exist when this activity is constructed.
	 */
	String color_background=DeskActivity.instance.theme_color_string,color_text="#ffffff";
	ImageDataBaseHandler dbhandler;
	View view;
	/**
	 * Set from the "pos" extra. If the extras are missing, pos keeps its default 0 while
	 * numbersaver stays -1.
	 */
	int pos;
	AlertDialog pDialog,dialog;
	private File destImage;
	private File dir;
	private File f;
	String del ="";
	/**
	 * Path of the empty file the camera writes into; onActivityResult falls back to it when the
	 * result has no Uri.
	 */
	private String cameraFile = null;
	/**
	 * Image to be stored on save when outurl is empty; the pickers, RotateBitmap and
	 * onActivityResult replace it.
	 */
	Bitmap cardBitmap = null;
	
	public void onclick_save(View v){
		new saveAsyncTask().execute();
	}
	
	/**
	 * The checks run on the UI thread in onPreExecute. Storing the blob runs in doInBackground.
	 * Building the card and finishing run in onPostExecute, which a task cancelled in onPreExecute
	 * never reaches.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean>{
		/**
		 * When editing, this starts as the card's existing ImageId, so a save with no new picture
		 * keeps the old image.
		 */
		String urlid = "" ;
		@Override
		protected void onPreExecute() {
			pDialog = new stylish().SmoothProgressBar(TitleImageCardtivity.this, getResources().getString(R.string.dialoge_saving));
			img = (ImageView)findViewById(R.id.imageView1);
		
			// Editing needs non-empty text. A new card is refused only when the text is empty and
			// there is no bitmap as well.
			if (pos != -1 ) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId ;
				if ( (edt1.getText().toString().trim().equals(""))) {
					ToasterIamge("fill the form", R.drawable.ic_fail, "#e30000");
					this.cancel(true);
					pDialog.cancel();
				}
			} else {
				boolean chk =  (edt1.getText().toString().trim().equals("")); 
				if ((cardBitmap == null  )&( chk)) {
					ToasterIamge("fill the form", R.drawable.ic_fail, "#e30000");
					this.cancel(true);
					pDialog.cancel();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A database or web key is used as ImageId as it stands, so no bitmap is written
				// in that case.
				if ( !outurl.equals("")) {
					urlid = outurl ;
				}else {
					if ( cardBitmap !=null) {
						// The new key is the current row count of dbhandler. The blob is then
						// written under that key, and the key is recorded in the shared update
						// list.
						urlid = setImageId(null);
						setimagedatabase(urlid, encodeToBlob(cardBitmap));
						setupdated(urlid);
					}
				}
			} catch (Exception e) {
				return false ;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Card card = new Card();
			card.majorUrl = Url;
			card.Type = 10 ;
			card.text = edt1.getText().toString();
			
			
			// After an exception, ImageId is left as Card sets it, and the card is still added.
			if (result) {
				card.ImageId=urlid ;
			}
			// Index 0 is the background and index 1 is the text color; onCreate reads them back in
			// the same order.
			card.stringlist.add(color_background);
			card.stringlist.add(color_text);
			
			// numbersaver is the index of the card being edited, or -1 for a new card.
			ThirdActivity.instance.AddCart(card, numbersaver);
			cardBitmap = null ;
			finish();
		}

	}
	
	String Url = "";
	int numbersaver = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_title_image);
		setstatuscolor status = new setstatuscolor(TitleImageCardtivity.this, DeskActivity.instance.theme_color);
		edt1 = (EditText)findViewById(R.id.editText1);
		img = (ImageView)findViewById(R.id.imageView1);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		
		try {
			// The index comes from the "pos" extra and the page key from "url". When there are no
			// extras, the exception leaves numbersaver at -1 and the screen opens as a new card.
			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("url");
			numbersaver = pos;
			Card card = new Card();
				// Only a valid index loads an existing card. The preview comes from the stored
				// blob, while cardBitmap comes from card.image.
				if (numbersaver > -1) {
					card = ThirdActivity.instance.cards.get(numbersaver);
					try {
						img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
						del = card.ImageId;
					} catch (Exception e) {
					}
					cardBitmap = card.image ;
					edt1.setText(card.text);
					this.color_background = card.stringlist.get(0);
					this.color_text = card.stringlist.get(1);
					
					showcolor();
				}	
		} catch (Exception e) {
		}
		
		showcolor();
	}
	
	/**
	 * Throws NullPointerException on a null array. Callers wrap it in try blocks, so a missing
	 * blob only leaves the preview empty.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,
				opts);
	}
	
	/**
	 * Reads the theme record "SYS18_Theme" and paints two layouts with its color. Any failure
	 * leaves found false and the layouts unchanged.
	 */
	public void setcolor() {

		boolean found = false;
		int color = 0;
		try {
			String del1 = "##^##";
			String del2 = "##@##";
			DatabaseHandler handler = new DatabaseHandler(TitleImageCardtivity.this);
			handler = new DatabaseHandler(getApplicationContext());
			handler.open();
			String datas = handler.getContant("SYS18_Theme");
			
			// Entries are split on "##^##". An entry such as "theme_color##@###3366ff" yields
			// "#3366ff", because the value starts 5 characters (the separator's length) after the
			// last "##@##". The last matching entry wins.
			String rts1[] = datas.split(Pattern.quote(del1));
			for (String string : rts1) {
				if (string.startsWith("theme_color" + del2)) {
					color = Color.parseColor(string.substring(string
							.lastIndexOf(del2) + 5));
					found = true;
				}
			}
		} catch (Exception e) {
		}
		
		if (found) {
			// Each layout is in its own try, so a layout that is missing does not stop the other
			// from being painted.
			try {
				 
				View llayout = TitleImageCardtivity.this.findViewById(R.id.layoutedithsetting);
				llayout.setBackgroundColor(color);
			} catch (Exception e) {
			}
			
			try {
				
				View l1layout = TitleImageCardtivity.this.findViewById(R.id.RelativeLayout_setbackofextra);
				 
				l1layout.setBackgroundColor(color);
			} catch (Exception e) {
			}
			
		}
	}
	
	public void onclick_textcolor(View v){
		ColorPickerDialog colorDialog;
		colorDialog = new ColorPickerDialog(this, Color.parseColor(color_text), new ColorPickerDialog.OnColorSelectedListener() {

		    @Override
		    public void onColorSelected(int color) {
		        // An opaque picked color such as 0xFFFF0000 becomes "#ffff0000", which parseColor
		        // reads as alpha, red, green, blue.
		        String hex = Integer.toHexString(color);
		        color_text = "#"+hex;
		        showcolor();
		    }
		});
		colorDialog.show();
	}
	
	public void onclick_backcolor(View v){
		ColorPickerDialog colorDialog;
		colorDialog = new ColorPickerDialog(this, Color.parseColor(color_background), new ColorPickerDialog.OnColorSelectedListener() {

		    @Override
		    public void onColorSelected(int color) {
		        String hex = Integer.toHexString(color);
		        color_background = "#"+hex;
		        showcolor();
		    }
		});
		colorDialog.show();
	}
	
	/**
	 * Previews the two chosen colors on swatches: ImageView01 shows the text color and ImageView02
	 * the background.
	 */
	public void showcolor(){
		View v =  findViewById(R.id.ImageView01);
		v.setBackgroundColor(Color.parseColor(color_text));
		v = findViewById(R.id.ImageView02);
		v.setBackgroundColor(Color.parseColor(color_background));
	}
	
	/**
	 * A view whose tag parses as an integer opens nothing. Any other tag, including a missing one,
	 * shows the three-way source picker.
	 */
	public void onclick_img(View v) {
		
		// the source picker is only shown when the view has no numeric tag
		boolean hasNumericTag = true;
		try {
			Integer.valueOf(v.getTag().toString()) ;
		} catch (Exception e) {
			hasNumericTag = false;
		}
		
		if (!hasNumericTag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TitleImageCardtivity.this);
			builder.setTitle("select source:");
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			ArrayAdapter<String> ar =new ArrayAdapter<String>(getApplicationContext(), R.layout.item_dialoge_checkmark);
			ar.add(getResources().getString(R.string.dialoge_imagepicker_1));
			ar.add(getResources().getString(R.string.dialoge_imagepicker_2));
			ar.add(getResources().getString(R.string.dialoge_imagepicker_3));
			builder.setAdapter(ar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: {
							// The camera returns no Uri when EXTRA_OUTPUT is given, so the target
							// file is created ahead of time and its path is kept in f and
							// cameraFile for onActivityResult.
							dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
									"Nested");
							if (!dir.isDirectory())
								dir.mkdir();
							// The file name is the current time in milliseconds, so each capture
							// gets a new file.
							destImage = new File(dir, new Date().getTime() + ".jpg");
							cameraFile = destImage.getAbsolutePath();
							try {
								boolean iscrated = destImage.createNewFile();
								if (!iscrated) {
									Log.e("check", "unable to create empty file");
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							f = new File(destImage.getAbsolutePath());
							Intent imageIntent;
							Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(destImage));
							
							 imageIntent = new Intent();
							 imageIntent.setType("image/*");
							 imageIntent.setAction(Intent.ACTION_GET_CONTENT);
							String imagePickerTex = "choose :";
							Intent chooserIntent = Intent.createChooser(imageIntent,imagePickerTex);

							 // Add the camera options. 
							  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
							// A single chooser offers the gallery, with the camera intent added as
							// an extra option.
							startActivityForResult(chooserIntent, SELECT_PICTURE);
							break;
						}
						case 1: {
							View view = getLayoutInflater().inflate(
									R.layout.dialoge_databasepics, null);
							AlertDialog.Builder builder = new AlertDialog.Builder(TitleImageCardtivity.this);
							builder.setView(view);
							builder.setTitle("choose a picture :");
							builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog picsDialog = builder.show();

							GridView gv = (GridView) view.findViewById(R.id.gridView1);
							gv.setSelector(R.drawable.mainactivity_selector);
							gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1,int pos, long arg3) {
									
									// The grid position indexes databasepics.intanse.bitmapsNames.
									// The key found there becomes outurl, and its blob is decoded
									// for the preview.
									outurl = databasepics.intanse.bitmapsNames.get(pos);
									
									ImageView img =(ImageView)findViewById(R.id.imageView1);
									
									 try {
										cardBitmap = decodeBlob(dbhandler.getContant( outurl));
									} catch (Exception e) {
									} try {
										img.setImageBitmap(cardBitmap);
									} catch (Exception e) {
									}
									
									databasepics.intanse.newcarddialog.cancel();
								}
							});
							new databasepics(TitleImageCardtivity.this,gv, picsDialog);
							break;
						}
						case 2: { // web image address
							
							((ImageView) findViewById(R.id.imageView1)).setImageDrawable(null);
							
							View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
							AlertDialog.Builder builder = new AlertDialog.Builder(TitleImageCardtivity.this);
							builder.setView(view);
							builder.setNegativeButton("cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
										}
									});
							builder.setPositiveButton("add",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											EditText edt = (EditText) view
													.findViewById(R.id.edt_menu);
											String url = edt.getText().toString();
											arg0.dismiss();

											if (!url.trim().equals("")) {
												if (!(url.contains("http://") || url.contains("https://"))) {
													url = "http://" + url;
												}
												outurl = url;
												
												ImageView img =(ImageView)findViewById(R.id.imageView1);
												 // A placeholder bitmap makes cardBitmap non-null,
												 // which passes the new-card check. Because outurl is
												 // set, only the address is saved as ImageId.
												 cardBitmap =
												 BitmapFactory.decodeResource(TitleImageCardtivity.this.getResources(),
												 R.drawable.ic_add);
												 
												img.setImageBitmap(null);
												ImageDownloader imageDownloader = new ImageDownloader(TitleImageCardtivity.this);
												imageDownloader.displayImage( img, outurl,null);
												
												databasepics.intanse.newcarddialog.cancel();
											} else {
												ToasterIamge("not complete",R.drawable.ic_fail, "#e30000");
											}
										}
									});
							new databasepics(TitleImageCardtivity.this,builder.show());
							break;
						}
					}
				}
			});
			builder.show();
		}		
	}
	
	/**
	 * Rotates cardBitmap by 90 degrees, so a 400x300 image becomes 300x400. With no bitmap, the
	 * exception is swallowed and nothing changes.
	 */
	public void RotateBitmap(View v) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			
			// recreate the new Bitmap
			 cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,
			 cardBitmap.getWidth(), cardBitmap.getHeight(),
			 matrix, true); 
			ImageView img1 = (ImageView)findViewById(R.id.imageView1);
			img1.setImageBitmap(cardBitmap);
			
			
		} catch (Exception e) {
		}
	}
	
	Bitmap yourSelectedImage;
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise a camera
		// or gallery result clears any earlier database or web key, so the new bitmap is stored
		// as a fresh blob on save.
		if (resultCode != RESULT_OK)
			return;
		// Clearing cardBitmap here means a failed decode below leaves no image selected.
		outurl = "";
		cardBitmap =null ;
		camera = false;
		waitDialog = new stylish().SmoothProgressBar(this,getResources().getString(R.string.dialoge_saving));
		waitDialog.setMessage(getResources().getString(R.string.dialoge_compressing));
		waitDialog.setCancelable(false);
		waitDialog.show();
		try {
			Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage = decodeUri(selectedImage);
			} catch (Exception e2) {
			try {
				// Reaching this catch means the result carried no readable Uri, which is the
				// camera case, so the picture is read from the camera file.
				if (f == null) {
					if (cameraFile != null) {
						f = new File(cameraFile);
					} else {
						// Neither is set, so there is no picture to read: the wait ends here.
						Log.e("check","camera file object null line no 279");
						waitDialog.cancel();
						return;
					}
				} else {

					Log.e("check", f.getAbsolutePath());
				}
				camera = true;
			} catch (Exception e) {
				waitDialog.cancel();
				return;
			}
		}
		try {
			// Decoding and compressing run off the UI thread. Only the final preview update and
			// the dialog dismissal are posted back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread gets a Looper. It is quit before loop is called, so loop returns
					// at once and the thread ends.
					Looper.prepare();
					if (camera == true) {
						// Decoded shrunk near the 300 px cap, as in decodeUri, so a large photo fits in memory.
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getAbsolutePath(), size);
						// For a 4000x3000 photo this is 4000/300 = 13. Images under 300 px give 0,
						// which is raised to 1.
						size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 300);
						size.inJustDecodeBounds = false;
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), size);
					}
					boolean isDone = false;
					try {
						int scall_missure = 300;
						// The loop body always breaks on its first pass, either after the round
						// trip succeeds or after the out-of-memory fallback.
						while (true) {
							try {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The image goes through a WEBP round trip (JPEG before API 14) at
								// quality 100 and is decoded back as RGB_565, which uses two bytes
								// per pixel and no alpha.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									yourSelectedImage.compress(
											android.graphics.Bitmap.CompressFormat.WEBP,
											100, baos);
								} else {
									yourSelectedImage.compress(
											android.graphics.Bitmap.CompressFormat.JPEG,
											100, baos);
								}
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inDither = false;
								options.inPurgeable = false;
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inScaled = false;
								options.inJustDecodeBounds = false;
								options.inTargetDensity = 1;

								ByteArrayInputStream bis = new ByteArrayInputStream(
										baos.toByteArray());
								yourSelectedImage = BitmapFactory.decodeStream(
										bis, null, options);
								isDone = true;
								break;
							} catch (java.lang.OutOfMemoryError e) {
								try {
									// If memory runs out during the round trip, the bitmap is only
									// scaled to the 300 px cap. If that also fails, the result is
									// null and isDone is false.
									yourSelectedImage = scaller(
											yourSelectedImage, scall_missure);
									isDone = true;
								} catch (Exception e1) {
									isDone = false;
									yourSelectedImage = null;
								}
								break;
							}

						}

						try {
							// The final cap to 300 px runs after either path. Its own
							// out-of-memory error is ignored and keeps the unscaled bitmap.
							yourSelectedImage = scaller(yourSelectedImage,
									scall_missure);
						} catch (java.lang.OutOfMemoryError excep) {
						}
					} catch (Exception e1) {
						yourSelectedImage = null;
					}

					final boolean isDone11 = isDone;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// cardBitmap and the preview change only on success. The wait dialog
							// is dismissed either way.
							if (isDone11) {
								try {
									if (yourSelectedImage != null) {
										ImageView img1 = (ImageView) findViewById(R.id.imageView1);
										img1.setImageBitmap(yourSelectedImage);
										cardBitmap = yourSelectedImage ;
									}
								} catch (Exception e) {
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
		} catch (Exception e) {
			waitDialog.cancel();
		}
	}

	/**
	 * Opens the Uri twice: the first stream is consumed by the bounds-only pass. A 1200x900 image
	 * gets inSampleSize 4.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The size is read first, so the picture is decoded already shrunk near the 300 px it is
		// scaled to, and a large photo does not run out of memory here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 300);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, options);
	}
	
	/**
	 * This overload takes Base64 text.
	 */
	public static Bitmap decodeBase64(String base64) {
		byte[] decodedByte = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	/**
	 * The key is the current number of entries in dbhandler, as a string; for example, 12 stored
	 * entries give "12".
	 */
	public String setImageId(Card card){
		String newlistsn= String.valueOf(dbhandler.getcount());
		
		return newlistsn ;
	}
	
	/**
	 * Encodes as JPEG at quality 99, which drops any alpha.
	 */
	public static byte[] encodeToBlob(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (java.lang.Exception e2) {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();
		return b;
	}
	
/**
 * Stores the bytes in pieces of at most 999999 bytes, all under the same key and in order. For
 * example, 2,100,000 bytes give pieces of 999999, 999999 and 100002. An empty array writes
 * nothing.
 */
public void setimagedatabase(String url,byte[] byts) {
		
		int chunksize = 999999;

		int start = 0;

		List<byte[]> result = new ArrayList<byte[]>();

		while (start < byts.length) {
		int end = Math.min(byts.length, start + chunksize);
		result.add(Arrays.copyOfRange(byts, start, end));
		start += chunksize;
		}
		
		for (byte[] bi : result) {
			dbhandler.addContact(url, bi);
		}
	} 
	
	boolean camera = false;
	/**
	 * Crops the middle square of the image and shrinks it to 300x300 if it is larger. For a
	 * 400x300 image, the crop starts at x = 200 - 150 = 50 and is 300x300.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp){
		Bitmap dstBmp =null;
		try {
			int scall_missure = 300;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				srcBmp.compress(android.graphics.Bitmap.CompressFormat.WEBP, 100, baos);
			} else {
				srcBmp.compress(android.graphics.Bitmap.CompressFormat.JPEG,100, baos);
			}
				BitmapFactory.Options		options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPurgeable = true;
				ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
				srcBmp = BitmapFactory.decodeStream(bis,null, options);
			
				// The shorter side sets the square's size, and the crop is centered along the
				// longer side.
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
				if ( dstBmp.getHeight() > 300 ) {
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
				}
			
			
		} catch (Exception e) {
			// On failure, the wait dialog is closed and the bitmap from before cropping is
			// returned.
			waitDialog.cancel();
			dstBmp = srcBmp ;
		}
	
	return dstBmp;
}

public void setupdated(String url){
	// A new list starts as "" and url "5" turns it into "##@##5". Adding "7" gives "##@##5##@##7",
	// and empty pieces are skipped when it is checked.
	SharedPreferences prefs = this.getSharedPreferences( "shared_preferences_test", Context.MODE_PRIVATE);
	String urls = prefs.getString("sharing_url_update_image", "");
	String separator = "##@##" ;
	// The stored list is a set of addresses separated by "##@##". The check becomes true when an
	// entry equals url; otherwise url is added and the list is written back.
	String rts1[] = urls.split(separator);
	boolean check = false ;
	for (String string : rts1) {
		if ( string != null && !string.trim().equals("")){
			if ( string.trim().equals(url)) {
				check = true ;
			}
		}
	}
		if ( !check) {
			urls = urls + separator + url ;
		}
		// commit writes the preference synchronously, even when nothing was added.
		prefs.edit().putString("sharing_url_update_image", urls).commit();
}

/**
 * Caps the longer side at scall_missure and keeps the aspect ratio. Images within the cap, or any
 * exception, return the input unchanged.
 */
public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
	try {
		int oldX = 1, oldY = 1;
		Bitmap dstBmp = srcBmp;
		int Y = dstBmp.getHeight();
		int X = dstBmp.getWidth();

		// With equal sides the else branch runs, so 500x500 becomes 300x300. For 600x400, X
		// becomes 300 and Y becomes 300*400/600 = 200.
		if (X > Y) {
			oldX = X;
			if (X > scall_missure) {
				X = scall_missure;
				Y = (scall_missure * Y) / oldX;
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
			}
		} else {
			oldY = Y;
			if (Y > scall_missure) {
				Y = scall_missure;
				// Integer division truncates, so 333x1000 gives X = 300*333/1000 = 99.
				X = (scall_missure * X) / oldY;
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
			}
		}
		srcBmp = dstBmp;
	} catch (Exception e) {
	}
	return srcBmp;
}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	/**
	 * Shows a short toast at the top with an icon and a colored band. A color string that cannot
	 * be parsed leaves the layout's own background.
	 */
	public void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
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
	 * Same toast layout without the icon, shown for the long duration.
	 */
	public void Toaster(String string) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The theme color is reapplied each time the activity becomes visible, not only on
		// creation.
		setcolor();
	}
	
	public void onclick_cancel(View v){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen the same way as the cancel button, without saving.
		onclick_cancel(null);
		
	}
	
}
