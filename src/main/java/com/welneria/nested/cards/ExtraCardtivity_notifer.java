/*
 * Activity for creating or editing one card, with a title, a message and an image. The image can
 * come from the camera or gallery, from a grid of stored pictures, or from a typed web address.
 * onCreate reads the "pos" extra, and cardinfo fills the fields from ThirdActivity.instance.cards
 * or from defaults. onclick_img and onActivityResult put the chosen image into the shared fields
 * outurl and cardBitmap. saveAsyncTask then checks the fields and stores a new bitmap's bytes in
 * ImageDataBaseHandler, unless outurl is set, in which case outurl becomes the image id. It hands
 * the finished Card to ThirdActivity.instance.AddCart and closes. onStart tints the background
 * with a theme color read from DatabaseHandler.
 */
package com.welneria.nested.cards;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.widget.AdapterView.OnItemClickListener;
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
public class ExtraCardtivity_notifer extends Activity {
	/**
	 * Request code for the chooser started by the camera/gallery option; onActivityResult does not
	 * check it, because this is the only request the activity starts.
	 */
	private static final int SELECT_PICTURE = 1;
	ImageDataBaseHandler dbhandler;
	ListView listview;
	List<Contact> mylist;
	/**
	 * Sub-type written into each saved card; cardinfo replaces it with the edited card's own
	 * value.
	 */
	int subtype = 15;
	/**
	 * Drawable used as the starting image of a new card, so a new card already has a cardBitmap
	 * before the user picks anything.
	 */
	int defualt_res = R.drawable.ic_extra_wifi;
	int scv = R.layout.dialoge_card_spacial_1;
	String Url = "";
	/**
	 * Image id chosen from the stored-picture grid or the address dialog; when it is non-empty,
	 * saving uses it as the image id instead of storing cardBitmap.
	 */
	String outurl = "";
	String MainText = "";
	String del = "";
	Bitmap yourSelectedImage;

	/**
	 * Index of the edited card in ThirdActivity.instance.cards, passed to AddCart on save; it
	 * stays -1 unless cardinfo runs.
	 */
	int numbersaver = -1;
	EditText edt;
	ImageView img;

	/**
	 * Reads the field edt, so edt must already be assigned, as cardinfo does before calling this.
	 */
	public void setDefualts() {
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		edt1.setHint("Message");
		edt.setHint("Title of message");

	}

	/**
	 * Returns true when the message field is empty; both validation branches in saveAsyncTask
	 * reject the save in that case.
	 */
	public boolean ChechnewSetting() {
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		boolean tof = false;
		tof = edt1.getText().toString().equals("");
		return tof;
	}

	/**
	 * Only the first element is used, as the message text; a null or empty list throws inside the
	 * try and leaves the field unchanged.
	 */
	public void getData(List<String> list) {
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		try {

			edt1.setText(list.get(0));
		} catch (Exception e) {

		}
	}

	/**
	 * Order matters: the message goes at index 0, which is where getData reads it back when the
	 * card is edited again, and the title goes at index 1.
	 */
	public List<String> spatialData() {
		EditText edt1 = (EditText) findViewById(R.id.edt_1);
		List<String> list = new ArrayList<>();
		list.add(edt1.getText().toString());
		list.add(edt.getText().toString());
		return list;
	}

	int pos;
	View view;
	AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		// Reads the theme color from DeskActivity.instance, so that instance must already be set
		// when this screen opens.
		new setstatuscolor(ExtraCardtivity_notifer.this,
				DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		// The handler is opened before cardinfo because cardinfo decodes the edited card's stored
		// image from it.
		dbhandler.open();
		try {
			// If the intent has no extras, the exception is swallowed and cardinfo never runs, so
			// the fields keep their layout defaults and numbersaver stays -1.
			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("pos");
			cardinfo(pos);
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter,
				R.anim.animation_leave);
	}

	@Override
	public void onBackPressed() {
		// Back press goes through the same path as the cancel button, so the card is left unsaved.
		onclick_cancel(null);
	}

	public void onclick_img(View v) {
		try {

			// A view whose tag parses as an integer does nothing here; the source picker opens
			// only when the tag is missing (toString throws) or not numeric.
			Integer.valueOf(v.getTag().toString());

		} catch (Exception e) {

			final AlertDialog.Builder builderInner = new AlertDialog.Builder(
					ExtraCardtivity_notifer.this);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.item_dialoge_checkmark);
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_3));

			final ExtraCardtivity_notifer cardtivity_notifer = this;
			builderInner.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@SuppressLint({ "NewApi", "InflateParams" })
						@Override
						public void onClick(DialogInterface dialog, int pos) {
							switch (pos) {
							case 0:
								// Camera output goes to an empty file named with the current time
								// in milliseconds, in a "Nested" folder on external storage.
								dir = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath(), "Nested");
								if (!dir.isDirectory()) {
									dir.mkdir();
								}
								destImage = new File(dir, new Date().getTime()
										+ ".jpg");
								// cameraFile and f keep the target path because a camera capture
								// with EXTRA_OUTPUT returns no data Uri; onActivityResult then
								// reads the image from this file.
								cameraFile = destImage.getAbsolutePath();
								try {
									if (!destImage.createNewFile())
										Log.e("check",
												"unable to create empty file");
								} catch (IOException e) {
									e.printStackTrace();
								}
								f = new File(destImage.getAbsolutePath());
								final Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(destImage));
								Intent pickIntent = new Intent();
								pickIntent.setType("image/*");
								pickIntent.setAction(Intent.ACTION_GET_CONTENT);
								String pickTitle = "choose :";
								// Gallery picking is the chooser's main intent and the camera is
								// added as an extra initial choice, so both appear in one list.
								Intent chooserIntent = Intent.createChooser(
										pickIntent, pickTitle);
								chooserIntent.putExtra(
										Intent.EXTRA_INITIAL_INTENTS,
										new Intent[] { i });
								startActivityForResult(chooserIntent,
										SELECT_PICTURE);

								break;
							case 1: {
								View view = getLayoutInflater().inflate(
										R.layout.dialoge_databasepics, null);
								AlertDialog.Builder builderInner = new AlertDialog.Builder(
										cardtivity_notifer);
								builderInner.setView(view);
								builderInner.setTitle("choose a picture :");
								builderInner.setNegativeButton("cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								final AlertDialog alertDia = builderInner
										.show();
								GridView gridV = (GridView) view
										.findViewById(R.id.gridView1);
								gridV.setSelector(R.drawable.mainactivity_selector);
								gridV.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView parent,
											View v, int position, long id) {
										// The picked picture name becomes outurl, so saving reuses
										// the stored image under that name instead of storing a
										// new copy.
										outurl = databasepics.intanse.bitmapsNames
												.get(position);
										ImageView img = (ImageView) findViewById(R.id.imageView1);
										try {
											// If decoding fails, cardBitmap keeps its earlier
											// value while outurl already points at the new
											// picture.
											cardBitmap = decodeBlob(dbhandler
													.getContant(outurl));
										} catch (Exception e) {

										}

										try {
											img.setImageBitmap(cardBitmap);
										} catch (Exception e) {

										}
										databasepics.intanse.newcarddialog
												.cancel();
									}
								});

								new databasepics(cardtivity_notifer, gridV,
										alertDia);

								break;
							}
							case 2: {
								((ImageView) findViewById(R.id.imageView1))
										.setImageDrawable(null);
								final View view = getLayoutInflater().inflate(
										R.layout.menu_edit, null);
								AlertDialog.Builder builderInner = new AlertDialog.Builder(
										cardtivity_notifer);
								builderInner.setView(view);
								builderInner.setNegativeButton("cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builderInner.setPositiveButton("add",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												EditText edt = (EditText) view
														.findViewById(R.id.edt_menu);
												String url = edt.getText()
														.toString();
												dialog.dismiss();
												if (!url.trim().equals("")) {
													if (!url.contains("http://")
															& !url.contains("https://"))
														url = "http://" + url;
													outurl = url;
													ImageView img = (ImageView) findViewById(R.id.imageView1);
													// A placeholder bitmap is set so the save check on
													// cardBitmap passes; the preview itself is filled
													// from the address by ImageDownloader.
													cardBitmap = BitmapFactory
															.decodeResource(
																	cardtivity_notifer
																			.getResources(),
																	R.drawable.ic_add);
													img.setImageBitmap(null);
													ImageDownloader download = new ImageDownloader(
															cardtivity_notifer);
													download.displayImage(img,
															outurl, null);
													databasepics.intanse.newcarddialog
															.cancel();
												} else {
													ToasterIamge(
															"not complete",
															R.drawable.ic_fail,
															"#e30000");
												}
											}
										});

								new databasepics(cardtivity_notifer,
										builderInner.show());

								break;
							}

							default:
								break;
							}
						}
					});
			builderInner.show();
		}
	}

	public void onclick_save(View v) {

		// Saving runs as an AsyncTask so that storing the image bytes happens off the UI thread.
		new saveAsyncTask().execute();

	}

	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Image id put into the saved card; it starts as the edited card's id and is replaced in
		 * doInBackground when a new image is chosen.
		 */
		String urlid = "";

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown at once; it is cancelled here only when the check
			// fails, and otherwise the activity finishes after the save.
			AlertDialog pDialog = new stylish().SmoothProgressBar(
					ExtraCardtivity_notifer.this,
					getResources().getString(R.string.dialoge_saving));

			edt = (EditText) findViewById(R.id.edit1);
			img = (ImageView) findViewById(R.id.imageView1);
			// Editing needs a non-empty title and message; a new card also needs a cardBitmap. On
			// failure, cancel(true) makes AsyncTask skip onPostExecute, so no card is added and
			// the screen stays open.
			if (!(pos == -1)) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				if ((edt.getText().toString().trim().equals("")
						| ChechnewSetting())) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
							R.drawable.ic_fail, "#e30000");

					cancel(true);
					pDialog.cancel();
				}
			} else {
				boolean titleEmpty = edt.getText().toString().trim().equals("");
				if (((cardBitmap == null) | titleEmpty | ChechnewSetting())) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
							R.drawable.ic_fail, "#e30000");

					cancel(true);
					pDialog.cancel();
				}
			}
		}


		@SuppressWarnings("static-access")
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A non-empty outurl (stored-picture name or web address) is used as the id as is.
				// Otherwise the bitmap is written to the image database under a new id, and that
				// id is recorded with setupdated.
				if (!outurl.equals("")) {
					urlid = outurl;
				} else if (cardBitmap != null) {
					urlid = setImageId(null);
					setimagedatabase(urlid, encodeToBlob(cardBitmap));
					setupdated(urlid);
				}
			} catch (Exception e) {
				// A failure returns false, but onPostExecute does not read the result, so the card
				// is still built with whatever urlid holds.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Card card = new Card();

			// A new card always takes urlid. An edited card takes urlid only when cardBitmap is
			// set, and otherwise keeps its old ImageId.
			if (pos == -1) {
				card.ImageId = urlid;

			} else {
				if (!(cardBitmap == null)) {
					card.ImageId = urlid;
				} else {
					card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
				}
			}
			// Type 6 marks the card kind; the title field becomes the card text and the message
			// travels in stringlist.
			card.Type = 6;
			card.text = edt.getText().toString();
			card.subType = subtype;
			card.seturlsetting();
			card.stringlist = spatialData();
			// numbersaver is the edited card's index, or -1 for a new card.
			ThirdActivity.instance.AddCart(card, numbersaver);
			cardBitmap = null;
			finish();

		}
	}

	/**
	 * Adds the id to a "##@##"-separated list in shared preferences unless it is already there
	 * after trimming. For example, "" with "7" becomes "##@##7", then "8" gives "##@##7##@##8",
	 * and adding "7" again changes nothing.
	 */
	public void setupdated(String url) {
		SharedPreferences prefs = getSharedPreferences("shared_preferences_test",
				MODE_PRIVATE);
		String string = prefs.getString("sharing_url_update_image", "");
		String separator = "##@##";
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String s : urlsstring) {

			if (s != null) {

				if (!s.trim().equals("")) {

					if (s.trim().equals(url)) {
						check = true;
					}
				}

			}
		}
		if (check == false) {
			string = string + separator + url;
		}
		// commit writes synchronously, which is acceptable here because the caller runs in
		// doInBackground.
		prefs.edit().putString("sharing_url_update_image", string).commit();
	}

	public void onclick_cancel(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * A number above -1 loads that card from ThirdActivity.instance.cards; any other value starts
	 * a new card with the default image as cardBitmap.
	 */
	public void cardinfo(int number) {
		edt = (EditText) findViewById(R.id.edit1);
		img = (ImageView) findViewById(R.id.imageView1);
		numbersaver = number;

		Card card = new Card();
		if (number > -1) {
			// Hints are set before the text so they show only in fields the card leaves empty.
			setDefualts();
			card = ThirdActivity.instance.cards.get(number);
			try {
				img.setImageBitmap(decodeBlob(dbhandler
						.getContant(card.ImageId)));
				// del is set only when the stored image decodes; if getContant returns nothing,
				// decodeBlob throws and del stays empty.
				del = card.ImageId;
			} catch (Exception e) {

			}
			// cardBitmap takes the card's in-memory image, which may be null; on save, a null
			// value keeps the old ImageId.
			cardBitmap = card.image;
			edt.setText(card.text);
			subtype = card.subType;
			getData(card.stringlist);
		} else {
			try {
				cardBitmap = BitmapFactory.decodeResource(getApplicationContext()
						.getResources(), defualt_res);
				img.setImageBitmap(cardBitmap);
			} catch (Exception e) {

			}
			setDefualts();
		}
	}

	/**
	 * Decodes stored image bytes with purgeable options and a 32 KB temporary buffer; a null array
	 * throws a NullPointerException on length, which callers catch.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {
		Options opts = new Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,
				opts);
	}

	/**
	 * Shows a short toast at the top across the full width, with an icon and a background color
	 * given as a color string; a color string Color.parseColor cannot read leaves the layout's own
	 * background.
	 */
	public void ToasterIamge(String string, int res, String color) {
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflate the toast layout and configure it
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
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; the icon is hidden and the toast
	 * stays up for the long duration.
	 */
	public void Toaster(final String string) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {

					LayoutInflater inflater = getLayoutInflater();

					// Inflate the toast layout and configure it
					View layout = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView imag = (ImageView) layout.findViewById(R.id.image);
					imag.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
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
			String sep1 = "##^##";
			// The record holds entries separated by "##^##", each a key and a value joined by
			// "##@##". For example, "theme_color##@###3F51B5" yields "#3F51B5". The first
			// separator is quoted because "^" has a meaning in regular expressions.
			String sep2 = "##@##";
			new DatabaseHandler(ExtraCardtivity_notifer.this);
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			db.open();
			String datas = db.getContant("SYS18_Theme");
			String[] strings = datas.split(Pattern.quote(sep1));
			for (String string : strings) {
				if (string.startsWith("theme_color" + sep2)) {
					color = Color.parseColor(string.substring(string
							.lastIndexOf(sep2) + sep2.length()));
					found = true;
				}
			}

		} catch (Exception e) {
		}
		// Without a readable theme color, both backgrounds keep their layout colors; each view is
		// set in its own try so a missing one does not block the other.
		if (found) {
			try {
				View view = findViewById(R.id.layoutedithsetting);
				view.setBackgroundColor(color);
			} catch (Exception e) {
			}

			try {

				View view = findViewById(R.id.RelativeLayout_setbackofextra);
				view.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns cardBitmap by 90 degrees (clockwise on screen), swapping width and height; with no
	 * bitmap, the exception is swallowed and nothing changes.
	 */
	public void RotateBitmap(View v) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0
					, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			img.setImageBitmap(cardBitmap);

		} catch (Exception e) {
		}

	}

	private File dir;
	private File destImage;
	private File f;
	private String cameraFile = null;
	Bitmap cardBitmap = null;
	/**
	 * Set when the picture must be read from the camera file rather than from a returned Uri; the
	 * worker thread reads it.
	 */
	boolean camera = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise clearing
		// outurl and cardBitmap makes the save path take the result of this capture or pick
		// rather than an earlier choice.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;
		// The progress dialog stays up until the worker thread finishes, or until an early return
		// cancels it.
		waitDialog = new stylish().SmoothProgressBar(
				ExtraCardtivity_notifer.this,
				getResources().getString(R.string.dialoge_compressing));
		camera = false;

		try {
			// A gallery pick returns a content Uri that decodes here; a camera capture has no Uri,
			// so the exception switches to the file path.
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
			} catch (Exception e2) {
				waitDialog.cancel();
				return;
			}

		}
		try {

			new Thread(new Runnable() {
				public void run() {
					// This worker thread calls Looper.prepare so code that needs a Looper, such as
					// a Toast, can run on it. Its looper is quit once its work is done, so the
					// thread ends.
					Looper.prepare();
					if (camera) {
						yourSelectedImage = BitmapFactory.decodeFile(f
								.getAbsolutePath());
					}
					boolean isitdone = false;

					try {
						int scall_missure = 300;
						// set when the out-of-memory path has already scaled the image
						boolean scaled = false;
						try {
							// Re-encode and decode the bitmap as RGB_565
							ByteArrayOutputStream outstr = new ByteArrayOutputStream();
							// Encoding at quality 100 and decoding again as RGB_565 halves the
							// memory per pixel, from 4 bytes to 2; on older versions JPEG is used
							// instead of WEBP.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								yourSelectedImage.compress(
										Bitmap.CompressFormat.WEBP, 100,
										outstr);
							else
								yourSelectedImage.compress(
										Bitmap.CompressFormat.JPEG, 100,
										outstr);

							BitmapFactory.Options o3 = new BitmapFactory.Options();
							o3.inDither = false;
							o3.inPurgeable = false;
							o3.inPreferredConfig = Bitmap.Config.RGB_565;
							o3.inScaled = false;
							o3.inJustDecodeBounds = false;
							o3.inTargetDensity = 1;
							yourSelectedImage = BitmapFactory.decodeStream(
									new ByteArrayInputStream(
											outstr.toByteArray()), null, o3);

						} catch (OutOfMemoryError e) {
							// When the re-encode runs out of memory, the original bitmap is shrunk
							// instead, and the flag skips the second shrink.
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (Exception ee) {
								yourSelectedImage = null;
							}
							scaled = true;
						}
						// Caps the longest side at 300 pixels with scaller.
						if (!scaled) {
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (OutOfMemoryError e) {
							}
						}
						isitdone = true;

					} catch (Exception e) {
						yourSelectedImage = null;
					}
					final boolean isitdone1 = isitdone;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (isitdone1) {
								try {
									// Preview and cardBitmap change only when decoding succeeded;
									// the dialog is cancelled in every case.
									if (!(yourSelectedImage == null)) {
										ImageView img = (ImageView) findViewById(R.id.imageView1);
										img.setImageBitmap(yourSelectedImage);
										cardBitmap = yourSelectedImage;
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
	 * Opens the Uri through the content resolver; a missing item throws FileNotFoundException and
	 * a null Uri also throws, both caught by the caller.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		Options o2 = new Options();
		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;

		return BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, o2);

	}

	/**
	 * Decodes Base64 text with default flags into a Bitmap.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Uses WEBP at quality 100 on Ice Cream Sandwich and later, and JPEG on earlier versions.
	 */
	public static byte[] encodeToBytes(Bitmap image) {
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
		else
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		byte[] b = baos.toByteArray();
		return b;
	}

	/**
	 * The id is the image database's current count as text; for example, 12 counted entries give
	 * "12".
	 */
	public String setImageId(Card card) {
		String string = String.valueOf(dbhandler.getcount());
		return string;
	}

	/**
	 * JPEG at quality 99 is the stored format that decodeBlob later reads back.
	 */
	public static byte[] encodeToBlob(Bitmap image) {

		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();
		return b;
	}

	public void setimagedatabase(String url, byte[] byts) {
		// Splits the bytes into pieces of at most 999,999 bytes, each added under the same id. For
		// example, 2,500,000 bytes give pieces of 999,999, 999,999 and 500,002; an empty array
		// adds nothing.
		int chunksize = 999999;
		List<byte[]> result = new ArrayList<>();

		for (int start = 0; start < byts.length; start += chunksize) {
			int end = Math.min(byts.length, start + chunksize);
			result.add(Arrays.copyOfRange(byts, start, end));
		}

		for (byte[] bi : result) {
			dbhandler.addContact(url, bi);
		}
	}

	/**
	 * Re-encodes the bitmap, crops the centered square and shrinks it to 300 by 300 when the side
	 * is larger. For example, 800×600 is cropped from x = 400 − 300 = 100 to 600×600, then becomes
	 * 300×300.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp) {
		Bitmap dstBmp = null;
		try {
			int scall_missure = 300;
			// Re-encode and decode the bitmap
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, outstr);
			else
				srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, outstr);

			BitmapFactory.Options o3 = new BitmapFactory.Options();
			o3.inDither = false;
			o3.inPurgeable = true;
			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(
					outstr.toByteArray()), null, o3);
			if (srcBmp.getWidth() >= srcBmp.getHeight()) {

				dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2
						- srcBmp.getHeight() / 2, 0, srcBmp.getHeight(),
						srcBmp.getHeight());

			} else {

				dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2
						- srcBmp.getWidth() / 2, srcBmp.getWidth(),
						srcBmp.getWidth());
			}
			if (!(dstBmp.getHeight() > 300)) {
			} else {
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure,
						scall_missure);

			}

		} catch (Exception e) {
			// Needs waitDialog to be set; on failure it returns the source bitmap, re-decoded if
			// that step was reached.
			waitDialog.cancel();
			dstBmp = srcBmp;
		}
		return dstBmp;
	}

	/**
	 * Keeps the aspect ratio and caps the longest side at scall_missure, using integer division.
	 * For example, with 300, 1200×900 gives Y = 300·900/1200 = 225, so 300×225, and 600×1000 gives
	 * 180×300. A square uses the height branch, and images already within the cap come back
	 * unchanged.
	 */
	public Bitmap scaller(Bitmap srcBmp, int scall_missure) {

		try {
			Bitmap dstBmp = srcBmp;
			int Y = dstBmp.getHeight();
			int X = dstBmp.getWidth();
			int x, y;
			if (X > Y) {
				if (X > scall_missure) {
					y = X;
					x = scall_missure;
					Y = x * Y / y;
					X = x;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}
			} else {
				if (Y > scall_missure) {
					x = Y;
					y = scall_missure;
					X = y * X / x;
					Y = y;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}

			}

			return dstBmp;

		} catch (Exception e) {
		}
		// Reached only after an exception, which returns the input bitmap unchanged.
		return srcBmp;
	}
}
