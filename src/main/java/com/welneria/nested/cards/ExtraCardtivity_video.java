/*
 * Edits an existing card or creates a new one, with a title field, a second text field and an
 * image, then hands the finished Card to ThirdActivity.instance.AddCart. onCreate reads the "pos"
 * extra, and cardinfo fills the views from ThirdActivity.instance.cards at that index, or from a
 * default drawable for a negative index. An image can come from a camera/gallery chooser (decoded
 * and shrunk on a worker thread in onActivityResult), from a grid of stored pictures, or from a
 * typed address. cardBitmap and outurl hold the current choice. saveAsyncTask checks the fields,
 * stores a new bitmap as chunked JPEG bytes in ImageDataBaseHandler, builds the Card, and deletes
 * the replaced image when the id changed.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ExtraCardtivity_video extends Activity {

	/**
	 * Subtype used for new cards. cardinfo overwrites it with the edited card's subType, and
	 * onPostExecute copies it into the saved card.
	 */
	int subtype = 12;
	int defualt_res = R.drawable.ic_extra_video;
	int scv = R.layout.dialoge_card_spacial_1;

	String Url = "";
	/**
	 * Image id or address picked from the stored grid or typed in. When non-empty, doInBackground
	 * uses it as the card's image id instead of storing cardBitmap. onActivityResult clears it.
	 */
	String outurl = "";
	String MainText = "";
	EditText edt;
	ImageView img;
	int pos;
	View view;
	/**
	 * Index passed to AddCart. It stays -1 when cardinfo never ran, for example because reading
	 * the extras threw.
	 */
	int numbersaver = -1;

	private File f;
	Bitmap cardBitmap = null;
	AlertDialog waitDialog;
	private static final int SELECT_PICTURE = 1;
	private String cameraFile = null;
	/**
	 * ImageId the card had when opened. It is set only after that image decoded, so it stays empty
	 * for new cards and for cards whose image failed to load.
	 */
	String del = "";
	ListView listview;
	List<Contact> mylist;
	private File destImage;
	private File dir;
	ImageDataBaseHandler dbhandler;

	public void setDefualts() {
		((EditText) findViewById(R.id.edt_1)).setHint("iPanel code");
		edt.setHint("Enter title here");

	}

	/**
	 * Returns true when edt_1 is empty. onPreExecute uses this to block saving.
	 */
	public boolean ChechnewSetting() {
		EditText edt = (EditText) findViewById(R.id.edt_1);
		boolean tof = edt.getText().toString().equals("");
		return tof;
	}

	/**
	 * Copies the first stringlist entry into edt_1. A null or empty list throws, which is
	 * swallowed and leaves the field unchanged.
	 */
	public void getData(List<String> list) {
		EditText edt = (EditText) findViewById(R.id.edt_1);
		try {
			edt.setText(list.get(0));
		} catch (Exception e1) {
		}
	}

	/**
	 * Counterpart of getData: the single-entry list becomes card.stringlist, so the next edit
	 * reads it back into edt_1.
	 */
	public List<String> spatialData() {
		EditText edt = (EditText) findViewById(R.id.edt_1);
		List<String> list = new ArrayList<String>();
		list.add(edt.getText().toString());
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);
		new setstatuscolor(this, DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		// If reading the extras fails, for example because there is no bundle, pos keeps its
		// default 0 and cardinfo is skipped, so edt and img stay null until saveAsyncTask looks
		// them up.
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
		// Back goes through onclick_cancel, which finishes without saving.
		onclick_cancel(null);
	}

	public void onclick_img(View v) {
		try {
			// A tag that parses as an integer ends the method with no action. A missing or
			// non-numeric tag throws, and the catch opens the source picker.
			Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
			final AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			final ExtraCardtivity_video activity = this;
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
					R.layout.item_dialoge_checkmark);
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));

			builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					// pos follows the order in which the three adapter entries were added: 0 opens
					// the camera/gallery chooser, 1 the stored-picture grid, 2 the address dialog.
					switch (pos) {
					case 0: {
						// Creates the Nested folder on external storage if needed and an empty
						// timestamp-named JPEG in it as the camera's output target.
						dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						destImage = new File(dir, String.valueOf(new Date().getTime()) + ".jpg");
						// The path is kept as text so onActivityResult can rebuild f if the field
						// is null when the result arrives.
						cameraFile = destImage.getAbsolutePath();
						try {
							if (!destImage.createNewFile())
								Log.e("check", "unable to create empty file");
						} catch (IOException e) {
							e.printStackTrace();
						}
						f = new File(destImage.getAbsolutePath());
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
						Intent galleryIntent = new Intent();
						galleryIntent.setType("image/*");
						galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
						String pickTitle = "choose :";
						// The chooser lists gallery pickers, with camera capture added as an extra
						// entry. Both return with request code SELECT_PICTURE.
						Intent chooserIntent = Intent.createChooser(galleryIntent, pickTitle);
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { captureIntent });

						startActivityForResult(chooserIntent, SELECT_PICTURE);
						break;
					}
					case 1: {
						final View view = getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);
						final AlertDialog.Builder butilder = new AlertDialog.Builder(activity);
						butilder.setView(view);
						butilder.setTitle("choose a picture :");
						butilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						final AlertDialog alertDia = butilder.show();
						final GridView gridV = (GridView) view.findViewById(R.id.gridView1);
						gridV.setSelector(R.drawable.mainactivity_selector);
						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView parent, View v, int position, long id) {
								// The grid position indexes bitmapsNames. That name becomes
								// outurl, so saving reuses it as the image id instead of storing a
								// copy, and the same name is looked up in dbhandler for the
								// preview.
								outurl = databasepics.intanse.bitmapsNames.get(position);
								ImageView img = (ImageView) findViewById(R.id.imageView1);
								try {
									// A failed lookup leaves cardBitmap as it was.
									cardBitmap = decodeBlob(dbhandler.getContant(outurl));
								} catch (Exception e) {
								}
								try {
									img.setImageBitmap(cardBitmap);
								} catch (Exception e) {
								}
								databasepics.intanse.newcarddialog.cancel();
							}
						});
						new databasepics(activity, gridV, alertDia);
						break;
					}
					case 2: {
						ImageView im = (ImageView) findViewById(R.id.imageView1);
						// The preview is cleared before the dialog opens. Cancelling leaves it
						// blank, while cardBitmap keeps its earlier value.
						im.setImageDrawable(null);
						final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setView(view);
						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								EditText edt = (EditText) view.findViewById(R.id.edt_menu);
								String url = edt.getText().toString();
								dialog.dismiss();
								if (!url.trim().equals("")) {
									if (!url.contains("http://") && !url.contains("https://"))
										url = "http://" + url;
									outurl = url;
									ImageView img = (ImageView) findViewById(R.id.imageView1);
									// cardBitmap becomes the ic_add drawable, not the downloaded
									// image. It is non-null only so that the new-card check passes
									// and the old image can be deleted, while outurl supplies the
									// saved id.
									cardBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_add);
									img.setImageBitmap(null);
									ImageDownloader imageDownloader = new ImageDownloader(activity);
									imageDownloader.displayImage(img, outurl, null);
									databasepics.intanse.newcarddialog.cancel();
								} else {
									ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
								}
							}
						});

						new databasepics(activity, builder.show());
						break;
					}
					}
				}
			});
			builderInner.show();
		}
	}

	public void onclick_save(View v) {
		// All checks and storage happen inside saveAsyncTask.
		new saveAsyncTask().execute();
	}

	/**
	 * Appends url to a "##@##"-separated list in preferences unless a trimmed entry already equals
	 * it. For example, "" plus "4" gives "##@##4"; adding "4" again leaves it unchanged; adding
	 * "5" gives "##@##4##@##5". Empty pieces from the leading separator are skipped.
	 */
	public void setupdated(String url) {
		SharedPreferences prefs = getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
		String st = prefs.getString("sharing_url_update_image", "");
		String[] urlsstring = st.split("##@##");
		boolean check = false;
		for (String s : urlsstring) {
			if (s != null && !s.trim().equals("")) {
				if (s.trim().equals(url))
					check = true;
			}
		}
		if (!check)
			st += "##@##" + url;
		// commit writes synchronously. This runs on the doInBackground thread.
		prefs.edit().putString("sharing_url_update_image", st).commit();
	}

	public void onclick_cancel(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		} catch (Exception e) {
		}
		finish();
	}

	public void cardinfo(int number) {
		edt = (EditText) findViewById(R.id.edit1);
		img = (ImageView) findViewById(R.id.imageView1);
		this.numbersaver = number;
		Card card = new Card();
		// Any index from 0 up means editing. Note that cardBitmap is taken from card.image, while
		// the preview shows the image decoded from the database.
		if (number > -1) {
			setDefualts();
			card = ThirdActivity.instance.cards.get(number);
			try {
				img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
				del = card.ImageId;
			} catch (Exception e) {
			}
			cardBitmap = card.image;
			edt.setText(card.text);
			subtype = card.subType;
			getData(card.stringlist);
		} else {
			try {
				cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
				img.setImageBitmap(cardBitmap);
			} catch (Exception e) {
			}
			setDefualts();
		}
	}

	/**
	 * Decodes raw stored bytes using a 32 KB temporary buffer. A null array throws
	 * NullPointerException, which every caller here catches.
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
	 * Must run on the UI thread, unlike Toaster. A colour that does not parse leaves the layout's
	 * own background.
	 */
	public void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e1) {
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
	 * Posts to the UI thread, so it can be called from worker threads. It hides the icon and shows
	 * for the long duration.
	 */
	public void Toaster(final String string) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.image);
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
	protected void onStart() {
		super.onStart();
		// color
		int color = 0;
		boolean found = false;
		try {
			String spliter = "##^##";
			String valuePattern = "##@##";
			DatabaseHandler dbhandler0 = new DatabaseHandler(this);
			dbhandler0 = new DatabaseHandler(getApplicationContext());
			dbhandler0.open();
			String datas = dbhandler0.getContant("SYS18_Theme");
			// The theme row is split on "##^##", and an entry "theme_color##@##" followed by a
			// colour is parsed after the last "##@##". For example,
			// "a##@##1##^##theme_color##@###336699" gives #336699, and a later matching entry
			// wins.
			String[] strings = datas.split(Pattern.quote(spliter));
			for (String string : strings) {
				if (string.startsWith("theme_color" + valuePattern)) {
					color = Color.parseColor(string.substring(string.lastIndexOf(valuePattern) + valuePattern.length()));
					found = true;
				}
			}
		} catch (Exception e3) {
		}
		// A missing row, a bad colour or any other failure leaves found false, so both backgrounds
		// stay unchanged.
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
	 * Each call turns cardBitmap another 90 degrees clockwise and swaps its sides, so 300x200
	 * becomes 200x300. A null bitmap throws and is ignored. When outurl is set, the rotated bitmap
	 * is not what gets stored.
	 */
	public void RotateBitmap(View v) {

		try {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix,
					true);
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			img.setImageBitmap(cardBitmap);
		} catch (Exception e) {
		}
	}

	Bitmap yourSelectedImage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise any
		// earlier gallery or URL choice is cleared, so the image returned by this pick is the
		// one that gets saved.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;
		camera = false;
		// The wait dialog stays open until the worker posts its result or a failure path cancels
		// it.
		waitDialog = new stylish().SmoothProgressBar(this,
				getResources().getString(R.string.dialoge_compressing));

		try {
			// If this throws, for example for a null result intent, the catch falls back to
			// decoding the capture file.
			final Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage = decodeUri(selectedImage);

		} catch (Exception e) {
			try {
				if (f == null) {
					if (cameraFile != null) {
						f = new File(cameraFile);
					} else {
						// No data and no capture file (the activity was made again meanwhile):
						// there is nothing to decode.
						Log.e("check", "camera file object null line no 279");
						waitDialog.cancel();
						return;
					}
				} else {
					Log.e("check", f.getAbsolutePath());
				}
				// Tells the worker to decode f from disk instead of using the URI result.
				camera = true;

			} catch (Exception e1) {

				waitDialog.cancel();
				return;
			}

		}

		try {
			new Thread(new Runnable() {

				public void run() {
					Looper.prepare();

					if (camera)
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());
					boolean isitdone = false;
					try {
						// Target size in pixels for the longer side.
						int scall_missure = 300;
						isitdone = true;
						try {

							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// Recompresses at quality 100 (WEBP from API 14, JPEG before) and
							// decodes again as RGB_565, which uses two bytes per pixel instead of
							// ARGB_8888's four.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
							} else {
								yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}
							BitmapFactory.Options BFO = new BitmapFactory.Options();
							BFO.inDither = false;
							BFO.inPurgeable = false;
							BFO.inPreferredConfig = Bitmap.Config.RGB_565;
							BFO.inScaled = false;
							BFO.inJustDecodeBounds = false;
							BFO.inTargetDensity = 1;
							InputStream is = new ByteArrayInputStream(out.toByteArray());
							yourSelectedImage = BitmapFactory.decodeStream(is, null, BFO);
						} catch (OutOfMemoryError e2) {
							try {
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);

							} catch (Exception e1) {
								yourSelectedImage = null;
								isitdone = false;
							}

						}
						try {
							// Shrinks the result again, so 4000x3000 becomes 300x225. scaller
							// returns the bitmap unchanged once it fits.
							yourSelectedImage = scaller(yourSelectedImage, scall_missure);
						} catch (OutOfMemoryError e) {

						}

					} catch (Exception e) {
						yourSelectedImage = null;
					}

					final boolean isitdone1 = isitdone;
					runOnUiThread(new Runnable() {
						public void run() {
							// cardBitmap is replaced only by a successful, non-null result. The
							// dialog is cancelled either way.
							if (isitdone1) {
								try {
									if (yourSelectedImage != null) {
										ImageView img = (ImageView) findViewById(R.id.imageView1);
										img.setImageBitmap(yourSelectedImage);
										cardBitmap = yourSelectedImage;
									}
								} catch (Exception e2) {
								}

							}
							waitDialog.cancel();
						}
					});

					System.gc();

					// Quit first, so Looper.loop returns and the thread ends with its work.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();

		} catch (Exception e1) {
			waitDialog.cancel();
		}
	}

	/**
	 * Decodes the picked content at full size. It returns null when the stream is not an image.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null,
				opts);
	}

	boolean camera = false;

	/**
	 * Decodes Base64 text with the DEFAULT flag into a Bitmap.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Returns raw compressed bytes, not Base64 text.
	 */
	public static byte[] encodeToBytes(Bitmap image) {
		// Quality 100, WEBP from API 14, JPEG before.
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
		} else {
			immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		byte[] b = baos.toByteArray();
		return b;
	}

	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String urlid = "";

		@Override
		protected void onPreExecute() {
			AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_video.this,
					getResources().getString(R.string.dialoge_saving));

			edt = (EditText) findViewById(R.id.edit1);
			img = (ImageView) findViewById(R.id.imageView1);

			// Editing requires the title and edt_1. A new card also needs cardBitmap. The
			// non-short-circuit | evaluates every check. Cancelling here stops doInBackground and
			// onPostExecute, so nothing is saved and the screen stays open.
			if (pos != -1) {
				// urlid starts as the card's current id and is kept when there is neither outurl
				// nor a bitmap.
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				if (edt.getText().toString().trim().equals("") | ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
					cancel(true);
					pDialog.cancel();
				}
			} else {
				boolean titleEmpty = edt.getText().toString().trim().equals("");
				if (cardBitmap == null | titleEmpty | ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
					cancel(true);
					pDialog.cancel();
				}
			}
		}

		protected Boolean doInBackground(Void... params2) {
			try {
				// outurl takes priority. Otherwise a present bitmap is stored under a freshly
				// computed id. The id is fixed before storage, so every chunk shares it.
				if (!outurl.equals("")) {
					urlid = outurl;
				} else {
					if (cardBitmap != null) {
						urlid = setImageId(null);
						setimagedatabase(urlid, encodeToBlob(cardBitmap));
						setupdated(urlid);
					}
				}

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		protected void onPostExecute(final Boolean result) {
			Card card = new Card();
			if (pos == -1) {
				card.ImageId = urlid;
			} else {
				// For an edit, a non-null cardBitmap (including card.image set by cardinfo) means
				// the id from doInBackground is used.
				if (cardBitmap != null) {
					card.ImageId = urlid;
				} else {
					card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
				}
			}
			card.Type = 6;
			card.text = edt.getText().toString();
			card.subType = subtype;
			card.seturlsetting();
			card.stringlist = spatialData();
			// numbersaver is the edited index, or -1 for a new card.
			ThirdActivity.instance.AddCart(card, numbersaver);
			boolean imageIdChanged = !del.equals("") & !del.equals(card.ImageId);
			boolean hasBitmap = cardBitmap != null;
			// The old image is deleted only when a replacement bitmap exists and the card does not
			// keep the old image, so an edit without a new picture, or with the same stored
			// picture chosen again, keeps its image.
			if (imageIdChanged & hasBitmap)
				dbhandler.deleteContact(del);
			cardBitmap = null;
			finish();
		}

	}

	/**
	 * Splits the bytes into chunks of at most 999999 and adds them in order under one id. For
	 * example, 2,500,000 bytes give 999999, 999999 and 500002. An empty array adds nothing.
	 */
	public void setimagedatabase(String urlid2, byte[] byts) {
		int chunksize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();
		for (int start = 0; start < byts.length; start += chunksize) {
			int end = Math.min(byts.length, start + chunksize);
			result.add(Arrays.copyOfRange(byts, start, end));
		}
		for (byte[] bi : result) {
			dbhandler.addContact(urlid2, bi);
		}
	}

	/**
	 * Crops the centre square and thumbnails it to 300 when it is larger. For example, 800x600 is
	 * cropped at x = 400 - 300 = 100 to 600x600, then reduced to 300x300.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp) {
		Bitmap dstBmp = null;
		try {
			int scall_missure = 300;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
			} else {
				srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			BitmapFactory.Options BFO = new BitmapFactory.Options();
			BFO.inDither = false;
			BFO.inPurgeable = true;

			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, BFO);
			if (srcBmp.getWidth() >= srcBmp.getHeight()) {

				dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0,
						srcBmp.getHeight(), srcBmp.getHeight());

			} else {

				dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
						srcBmp.getWidth(), srcBmp.getWidth());
			}
			if (dstBmp.getHeight() > 300) {
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
			}
		} catch (Exception e5) {
			waitDialog.cancel();
			dstBmp = srcBmp;
		}

		return dstBmp;
	}

	/**
	 * Scales the longer side down to scall_missure, keeping the aspect ratio with integer
	 * division. For example, 1000x3000 becomes 100x300. Square images take the height branch. A
	 * null input is ignored and returned.
	 */
	public Bitmap scaller(Bitmap dstBmp, int scall_missure) {
		int Y, X;
		try {
			Y = dstBmp.getHeight();
			X = dstBmp.getWidth();
			if (X > Y) {
				if (X > scall_missure) {
					int oldWidth = X;
					X = scall_missure;
					Y = (Y * scall_missure) / oldWidth;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}
			} else {
				if (Y > scall_missure) {
					int oldHeight = Y;
					Y = scall_missure;
					X = (X * scall_missure) / oldHeight;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}
			}
		} catch (Exception e) {
		}
		return dstBmp;
	}

	public String setImageId(Card card) {
		// The new image id is the next free image id (ImageDataBaseHandler.getcount) as text.
		String numberstring = String.valueOf(dbhandler.getcount());
		return numberstring;
	}

	/**
	 * JPEG at quality 99. This is the format doInBackground stores in the database.
	 */
	public static byte[] encodeToBlob(Bitmap image) {
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);

		} catch (Exception r) {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}
		byte[] b = baos.toByteArray();
		return b;
	}
}
