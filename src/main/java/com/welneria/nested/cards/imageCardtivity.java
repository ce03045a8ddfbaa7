/*
 * Lets the user choose a picture for a card from the camera, the gallery, a stored picture or a
 * web address, shows it, and on save hands a new Card back to ThirdActivity. onCreate reads the
 * extras, and cardinfo preloads an existing card's picture and checkboxes. onclick_img and
 * onActivityResult fill the shared fields cardBitmap and outurl. saveAsyncTask then reads them: a
 * non-empty outurl is used as the image id, otherwise cardBitmap is stored in chunks under a new
 * id. The finished card goes to ThirdActivity.instance.AddCart at index numbersaver.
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
import android.os.StrictMode;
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
import android.widget.CheckBox;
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

public class imageCardtivity extends Activity {

	/**
	 * Opened in onCreate and used for every image read and write here, so it must be opened before
	 * cardinfo or any save runs.
	 */
	ImageDataBaseHandler dbhandler;
	ListView listview;
	/**
	 * Index into ThirdActivity.instance.cards; saveAsyncTask treats -1 as a new card with no
	 * earlier ImageId to fall back on.
	 */
	int pos;
	AlertDialog dialog;
	View view;
	String Url = "";

	/**
	 * Name or web address of the chosen picture; when non-empty, save uses it as the card's id and
	 * stores no bytes.
	 */
	String outurl = "";
	String MainText = "";
	String del = "";
	List<Contact> mylist;
	private final static int SELECT_PICTURE = 1;
	/**
	 * Path of the empty file the camera is asked to write into; onActivityResult rebuilds
	 * cameraFileHandle from it if the handle is null.
	 */
	private String cameraFile = null;
	private File dir;
	private File destImage;
	private File cameraFileHandle;
	AlertDialog waitDialog;
	ImageView img;
	/**
	 * Stays -1 until cardinfo runs, then holds the edited card's index, which AddCart receives.
	 */
	int numbersaver = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialoge_image);
		new setstatuscolor(this, DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		// The extras and cardinfo share one try, so a missing extras bundle skips preloading
		// silently and pos keeps its field default. cardinfo must come after setContentView
		// because it looks up views.
		try {
			pos = this.getIntent().getExtras().getInt("pos");
			Url = this.getIntent().getExtras().getString("url");
			cardinfo(pos);
		} catch (Exception E) {

		}
		// Lifts the thread policy's checks on versions after Gingerbread, so disk or network work
		// on the UI thread is not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	/**
	 * Back goes through the same path as the cancel button: the activity finishes without saving.
	 */
	@Override
	public void onBackPressed() {
		onclick_cancel(null);
	}

	/**
	 * Picture currently chosen. Set by a database pick, the web-address placeholder,
	 * onActivityResult, cardinfo and RotateBitmap; null means no local picture.
	 */
	Bitmap cardBitmap = null;

	/**
	 * When the view's tag parses as an integer nothing happens. Only a missing or non-numeric tag
	 * throws into the catch, which opens the source chooser.
	 */
	public void onclick_img(View v) {
		try {
			Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
			AlertDialog.Builder Builder = new AlertDialog.Builder(this);
			Builder.setTitle("select source:");
			Builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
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

			final Context cardtivity = imageCardtivity.this;

			Builder.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int POS) {
							switch (POS) {
							// Creates an empty timestamped .jpg under a Nested folder on external
							// storage. It then offers a gallery pick with the camera capture,
							// writing to that file, as an extra choice. The result arrives in
							// onActivityResult.
							case 0:
								dir = new File(
										Environment
												.getExternalStorageDirectory()
												.getAbsolutePath(), "Nested");
								if (!dir.isDirectory()) {
									dir.mkdir();
								}
								destImage = new File(dir,
										new Date().getTime() + ".jpg");
								cameraFile = destImage.getAbsolutePath();
								try {
									if (!destImage.createNewFile()) {
										Log.e("check",
												"unable to create empty file");
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								cameraFileHandle = new File(
										destImage.getAbsolutePath());

								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(destImage));
								Intent pickIntent = new Intent();
								pickIntent.setType("image/*");
								pickIntent.setAction(Intent.ACTION_GET_CONTENT);
								String pickTitle = "choose :";
								Intent chooserIntent = Intent.createChooser(
										pickIntent, pickTitle);
								chooserIntent
										.putExtra(
												Intent.EXTRA_INITIAL_INTENTS,
												new Intent[] { i });
								startActivityForResult(chooserIntent,
										SELECT_PICTURE);
								break;
							// Shows the stored pictures in a grid filled by databasepics; tapping
							// one selects it by name.
							case 1:
								View view = getLayoutInflater().inflate(
										R.layout.dialoge_databasepics, null);
								final AlertDialog.Builder Builder = new AlertDialog.Builder(
										cardtivity);
								Builder.setView(view);
								Builder.setTitle("choose a picture :");
								Builder.setNegativeButton(
										"cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								AlertDialog Alertdia = Builder.show();
								GridView gridV = (GridView) view
										.findViewById(R.id.gridView1);
								gridV.setSelector(R.drawable.mainactivity_selector);
								gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent,
											final View v, int position, long id) {
										// Setting outurl to the stored name makes save reuse that
										// id instead of storing the bytes again.
										outurl =
												databasepics.intanse.bitmapsNames
														.get(position);
										ImageView img1 =
												(ImageView) findViewById(R.id.imageView1);
										try {
											cardBitmap =
													decodeBlob(dbhandler
															.getContant(outurl));
										} catch (Exception E) {

										}
										try {
											img1.setImageBitmap(cardBitmap);
										} catch (Exception E) {
										}

										databasepics.intanse.newcarddialog
												.cancel();
									}
								});
								new databasepics(cardtivity, gridV, Alertdia);
								break;
							// Asks for a web address; the picture is only downloaded into the
							// view, not into cardBitmap.
							case 2:
								ImageView img1 = (ImageView) findViewById(R.id.imageView1);
								img1.setImageDrawable(null);
								final View view1 =
										getLayoutInflater().inflate(
												R.layout.menu_edit, null);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										cardtivity);
								builder.setView(view1);
								builder.setNegativeButton("cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();
											}
										});
								builder.setPositiveButton("add",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												EditText edt = (EditText) view1
														.findViewById(R.id.edt_menu);
												String url =
														edt.getText()
																.toString();
												dialog.dismiss();
												// Blank input shows a failure toast and changes
												// nothing.
												if (!url.trim().equals("")) {
													if (!url
															.contains("http://")
															&& !url.contains("https://")) {
														url = "http://" + url;
													}
													outurl = url;
													ImageView img1 =
															(ImageView) findViewById(R.id.imageView1);
													// A placeholder bitmap, so that onPreExecute's "no
													// picture" check passes; doInBackground then saves
													// outurl because it is non-empty.
													cardBitmap =
														BitmapFactory.decodeResource(cardtivity.getResources(), R.drawable.ic_add);
													img1.setImageBitmap(null);

													ImageDownloader imageDownloader =
															new ImageDownloader(
																	cardtivity);
													imageDownloader
															.displayImage(
																	img1,
																	outurl,
																	null);
													databasepics.intanse.newcarddialog.cancel();
												} else {
													ToasterIamge(
															"not complete",
															R.drawable.ic_fail,
															"#e30000");
												}

											}
										});
								new databasepics(cardtivity, builder.show());
								break;
							default:
								break;
							}
						}

					});

			Builder.show();

		}

	}

	/**
	 * Reads the theme string, splits it on "##^##" and takes the entry starting
	 * "theme_color##@##". The colour text follows its last "##@##"; the +5 is that separator's
	 * length. For example, "theme_color##@###ff0000" gives "#ff0000". Any failure leaves found
	 * false and the default backgrounds.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		int color = 0;
		boolean found = false;
		try {
			String dec = "##^##";
			String dec1 = "##@##";
			new DatabaseHandler(this);
			DatabaseHandler dbhandler = new DatabaseHandler(
					getApplicationContext());
			dbhandler.open();
			String datas = dbhandler.getContant("SYS18_Theme");
			String[] strings = datas.split(Pattern.quote(dec));
			for (String string : strings)
				if (string.startsWith("theme_color" + dec1)) {

					color = Color.parseColor(string.substring(string
							.lastIndexOf(dec1) + 5));
					found = true;
				}
		} catch (Exception e) {

		}
		// Each layout has its own try, so a missing view does not stop the other from being
		// coloured.
		if (found) {
			try {
				View layout = findViewById(R.id.layoutedithsetting);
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

	public void onclick_save(View v) {
		new saveAsyncTask().execute();
	}

	/**
	 * Runs validation and the progress dialog on the UI thread, storage off it, and card creation
	 * back on it; urlid ends as the card's image id.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String urlid = "";

		@Override
		protected void onPreExecute() {
			AlertDialog pDialog = new stylish().SmoothProgressBar(
					imageCardtivity.this,
					getResources().getString(R.string.dialoge_saving));
			img = (ImageView) findViewById(R.id.imageView1);
			// For an existing card, urlid starts as its ImageId, and saving is blocked only when
			// there is neither a new bitmap nor an earlier ImageId.
			if (pos != -1) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				boolean noImageId = ThirdActivity.instance.cards.get(pos).ImageId
						.equals("");
				// The single & evaluates both sides but gives the same result as &&.
				if (cardBitmap == null & noImageId) {
					ToasterIamge("عکس را وارد نکرده اید", R.drawable.ic_fail,
							"#e30000");
					// Cancelling here keeps the task from reaching onPostExecute, so no card is
					// added.
					this.cancel(true);
					pDialog.cancel();
				}

			} else {
				if (cardBitmap == null) {
					ToasterIamge("عکس را وارد نکرده اید", R.drawable.ic_fail,
							"#e30000");
					this.cancel(true);
					pDialog.cancel();
				}
			}

		}

		/**
		 * Order of choice: a non-empty outurl is used as is. Otherwise a present cardBitmap gets a
		 * new id from the row count, is stored as JPEG chunks and is recorded in the update list.
		 * Otherwise urlid keeps the value from onPreExecute. Any exception returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (!outurl.equals("")) {
					urlid = outurl;
				} else if (cardBitmap != null) {
					urlid = setImageId(null);
					setimagedatabase(urlid, encodeToBlob(cardBitmap));
					setupdated(urlid);
				}
				return true;
			} catch (Exception E) {
				return false;
			}
		}

		/**
		 * Always builds a fresh Card of Type 0. On a false result its ImageId is left unset, yet
		 * the card is still added and the activity finishes.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			Card card = new Card();
			if (result) {
				card.ImageId = urlid;
			}
			card.Type = 0;

			CheckBox soft = (CheckBox) findViewById(R.id.checkBox1);
			CheckBox bottom = (CheckBox) findViewById(R.id.CheckBox01);
			// subType is a bit set: 1 for the first checkbox, 2 for the second
			int subType = 0;
			if (soft.isChecked()) {
				subType++;
			}
			if (bottom.isChecked()) {
				subType = subType + 2;
			}
			card.subType = subType;
			ThirdActivity.instance.AddCart(card, numbersaver);
			finish();
		}

	}

	/**
	 * Each chunk becomes its own row under the same url, added in order. An empty array adds no
	 * rows.
	 */
	public void setimagedatabase(String url, byte[] bytes) {
		// stores the bytes as consecutive chunks of at most chunksize
		List<byte[]> result = new ArrayList<byte[]>();
		int chunksize = 999999;
		// For 2,500,000 bytes the chunks are 999,999, 999,999 and 500,002 bytes long.
		for (int start = 0; start < bytes.length; start += chunksize) {
			int end = Math.min(bytes.length, start + chunksize);
			result.add(Arrays.copyOfRange(bytes, start, end));
		}
		for (byte[] bi : result)
			dbhandler.addContact(url, bi);
	}

	/**
	 * Closes without saving anything.
	 */
	public void onclick_cancel(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {

		}
		finish();

	}

	/**
	 * Records the index even when it is -1. Only for a valid index does it decode the card's
	 * stored bytes into the view, tick the checkboxes from subType's bits and take card.image as
	 * cardBitmap.
	 */
	public void cardinfo(int number) {
		img = (ImageView) findViewById(R.id.imageView1);
		numbersaver = number;
		Card card = new Card();
		if (number > -1) {
			card = ThirdActivity.instance.cards.get(number);

			try {
				img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
				del = card.ImageId;
			} catch (Exception e) {

			}
			CheckBox soft = (CheckBox) findViewById(R.id.checkBox1);
			CheckBox bottom = (CheckBox) findViewById(R.id.CheckBox01);
			if (card.subType % 2 == 1)
				soft.setChecked(true);
			// Values 2 and 3 carry the second bit.
			if (card.subType > 1)
				bottom.setChecked(true);
			cardBitmap = card.image;
		}
	}

	/**
	 * Builds a toast from toast_layout with an icon and a background parsed from a hex colour
	 * string; an unparsable colour keeps the layout's own background. It touches views directly,
	 * so it must run on the UI thread.
	 */
	public void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout =
				inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));
		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception E) {

		}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(getApplicationContext());
		// The toast spans the top of the screen.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Hides the icon, shows the text for the long duration, and posts itself to the UI thread, so
	 * it can be called from any thread.
	 */
	public void Toaster(final String string) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout
							.findViewById(R.id.image);
					image.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);
					Toast toast = new Toast(imageCardtivity.this
							.getApplicationContext());
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * True when the picture must be read from the camera file rather than from a returned Uri; set
	 * before the worker thread reads it.
	 */
	boolean camera = false;
	/**
	 * Written by the worker thread, then read by the UI runnable it posts, which copies it into
	 * cardBitmap.
	 */
	Bitmap yourSelectedImage = null;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise a new
		// local image clears any earlier URL choice, because doInBackground prefers outurl over
		// cardBitmap.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;
		try {
			camera = false;
			waitDialog = new stylish().SmoothProgressBar(imageCardtivity.this,
					getResources().getString(R.string.dialoge_compressing));
			try {

				// If the returned intent or its Uri is missing, decoding throws and the catch
				// falls back to the camera file.
				Uri selectedImage = imageReturnedIntent.getData();
				yourSelectedImage = decodeUri(selectedImage);
			} catch (Exception e) {
				// no picked image: fall back to the file the camera wrote
				try {
				if (cameraFileHandle == null) {
					if (cameraFile != null) {
						cameraFileHandle = new File(cameraFile);
					} else {
						// Neither is set, so there is no picture to read: the wait ends here.
						Log.e("check", "camera file object null line no 340");
						waitDialog.cancel();
						return;
					}
				} else {
					Log.e("check", cameraFileHandle.getAbsolutePath());
				}
				camera = true;
				} catch (Exception E) {
					waitDialog.cancel();
					return;
				}
			}
			// Decoding, compressing and scaling run off the UI thread; only the view update and
			// closing waitDialog are posted back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A Looper is prepared here so that Looper-bound calls made on this thread do
					// not fail. It is quit before the loop at the end, so the thread ends once the
					// work is done.
					Looper.prepare();
					if (camera) {
						// Decoded shrunk near the 800 px cap, as in decodeUri, so a large photo fits in memory.
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(cameraFileHandle.getAbsolutePath(), size);
						// For a 4000 by 3000 photo, 4000 / 800 gives 5; below 1600 px the division
						// gives 0 or 1, and max keeps it at 1.
						size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 800);
						size.inJustDecodeBounds = false;
						yourSelectedImage = BitmapFactory.decodeFile(cameraFileHandle.getAbsolutePath(), size);
					}
					try {
						int scall_missure = 800;
						try {
							// Compresses at quality 100 and decodes back as RGB_565, which uses
							// two bytes per pixel instead of four. Running out of memory there
							// falls back to scaling the undecoded bitmap.
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								yourSelectedImage.compress(
										Bitmap.CompressFormat.WEBP, 100, out);
							else
								yourSelectedImage.compress(
										Bitmap.CompressFormat.JPEG, 100, out);

							{
								BitmapFactory.Options o2 = new BitmapFactory.Options();
								o2.inDither = false;
								o2.inPurgeable = false;
								o2.inPreferredConfig = Bitmap.Config.RGB_565;
								o2.inScaled = false;
								o2.inJustDecodeBounds = false;
								o2.inTargetDensity = 1;
								yourSelectedImage = BitmapFactory
										.decodeStream(new ByteArrayInputStream(
												out.toByteArray()), null, o2);
							}
						} catch (OutOfMemoryError E) {
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (Exception E1) {
								yourSelectedImage = null;
							}
						}
						// Then caps the longer side at 800 px through scaller.
						try {
							yourSelectedImage = scaller(yourSelectedImage,
									scall_missure);
						} catch (OutOfMemoryError E) {

						}
					} catch (Exception E) {
						yourSelectedImage = null;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (yourSelectedImage != null) {
									ImageView img = (ImageView) findViewById(R.id.imageView1);
									img.setImageBitmap(yourSelectedImage);
									cardBitmap = yourSelectedImage;
								}
							} catch (Exception E) {

							}
							waitDialog.cancel();
						}

					});
					System.gc();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} catch (Exception E) {
			waitDialog.cancel();

		}

	}

	/**
	 * Two streams are opened because the bounds pass reads through the first. BitmapFactory
	 * returns null when the data is not an image.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The size is read first, so the picture is decoded already shrunk near the 800 px it is
		// scaled to, and a large photo does not run out of memory here.
		o2.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
		o2.inSampleSize = Math.max(1, Math.max(o2.outWidth, o2.outHeight) / 800);
		o2.inJustDecodeBounds = false;
		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		o2.inTempStorage = new byte[32 * 1024];
		Bitmap b = BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, o2);
		return b;
	}

	/**
	 * These JPEG bytes at quality 99 are what setimagedatabase splits and decodeBlob reads back.
	 */
	public static byte[] encodeToBlob(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}
		byte[] b = baos.toByteArray();
		return b;
	}

	/**
	 * Decodes Base64 text with the DEFAULT flag, then the image bytes; the result is null when
	 * they are not an image.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Returns null for bytes that are not an image; a null array throws on its length.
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
	 * Edits MainText in a dialog, prefilled with the current text; only the neutral button stores
	 * the new text, and dismissing keeps the old one.
	 */
	public void onclick_addtext(View v) {
		View view =
				this.getLayoutInflater().inflate(R.layout.dialoge_getpagelink,
						null);
		final EditText edt = (EditText) view.findViewById(R.id.editText1);
		edt.setHint("متن مورد نظر را وارد نمایید");
		if (MainText != null) {
			edt.setText(MainText);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\ufffd?",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setView(view);
		builder.setTitle("توضیحات");
		builder.setNeutralButton("ذخیره", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainText = edt.getText().toString();
			}
		});
		builder.show();
	}

	/**
	 * Uses the image table's row count as the id, so a count of 12 gives "12"; the card argument
	 * is ignored.
	 */
	public String setImageId(Card card) {
		return (dbhandler.getcount() + "");
	}

	/**
	 * Does the same compress-and-decode round trip as onActivityResult's worker, then caps the
	 * longer side at 800 px. On running out of memory it returns whatever was decoded so far,
	 * which may be null.
	 */
	public Bitmap scallinBitmap(Bitmap yourSelectedImage) {
		Bitmap dstBmp = null;
		int scall_missure = 800;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				yourSelectedImage.compress(Bitmap.CompressFormat.WEBP,
						100, out);
			else
				yourSelectedImage.compress(Bitmap.CompressFormat.JPEG,
						100, out);
			{
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inDither = false;
				o2.inPurgeable = false;
				o2.inPreferredConfig = Bitmap.Config.RGB_565;
				o2.inScaled = false;
				o2.inJustDecodeBounds = false;
				o2.inTargetDensity = 1;
				dstBmp =
						BitmapFactory.decodeStream(
								new ByteArrayInputStream(out.toByteArray()),
								null, o2);
			}
			System.gc();
		} catch (OutOfMemoryError E) {
			return dstBmp;
		}
		try {
			dstBmp = scaller(dstBmp, scall_missure);
		} catch (OutOfMemoryError E1) {

		}
		return dstBmp;
	}public Bitmap scaller(Bitmap dstBmp, int scall_missure) { try {
		 int Y = dstBmp.getHeight();
		int X = dstBmp.getWidth();
		if (X > Y) {
			if (X > scall_missure) {
				Y = (scall_missure * Y) / X;
				X = scall_missure;
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
			}
		} else {
			if (Y > scall_missure) {
				X = (scall_missure * X) / Y;
				Y = scall_missure;
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
			}

		}}catch (Exception e) {
		} return dstBmp;
	}

	/**
	 * Uses width against max and height against min and takes the smaller rounded ratio. For 3000
	 * by 4000 with max 800 and min 600, the ratios round to 4 and 7, so 4 is returned; within both
	 * bounds it returns 1.
	 */
	private int calculateSampleSize(int origWidth, int origHeight,int max, int min) {
		int inSampleSize = 1;
		if (origHeight > min || origWidth > max) {

			final int heightRatio = Math.round((float) origHeight / (float) min);
			final int widthRatio = Math.round((float) origWidth / (float) max);

			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	/**
	 * Keeps a "##@##"-separated list of image ids in shared preferences and appends the id only
	 * when no trimmed entry equals it. Starting from an empty list, id 12 gives "##@##12"; the
	 * leading empty entry is skipped by the blank check. commit writes synchronously, which is
	 * acceptable here because it runs inside doInBackground.
	 */
	public void setupdated(String id) {
		SharedPreferences sh =
				getSharedPreferences("shared_preferences_test",
						MODE_PRIVATE);
		String urlsstring =
				sh.getString("sharing_url_update_image", "");
		String splitter = "##@##";
		String[] urlsstring_ =
				urlsstring.split(splitter);
		boolean check = false;
		for (String string : urlsstring_) {
			if (string != null) {
				if (!string.trim().equals("")) {
					if (string.trim().equals(id)) {
						check = true;
					}
				}
			}
		}
		if (!check) {
			urlsstring += splitter + id;
		}
		sh.edit().putString("sharing_url_update_image", urlsstring).commit();

	}

	/**
	 * Rotates cardBitmap 90 degrees clockwise, swapping width and height; a null cardBitmap throws
	 * into the empty catch. A non-empty outurl still wins in doInBackground, so the rotated bitmap
	 * is stored only when no database or web picture is selected.
	 */
	public void RotateBitmap(View v)
	{
		try
		{
		Matrix matrix = new Matrix();

		matrix.postRotate(90);

		cardBitmap= Bitmap.createBitmap(cardBitmap,0,0,cardBitmap.getWidth(),cardBitmap.getHeight(),matrix,true);
		ImageView img = (ImageView)findViewById(R.id.imageView1);
		img.setImageBitmap(cardBitmap);
		}
		catch(Exception E)
		{

		}

	}


}
