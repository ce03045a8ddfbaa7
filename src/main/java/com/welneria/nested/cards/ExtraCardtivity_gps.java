/*
 * Edits or creates a location card: the user names a place, places one map marker by tapping, and
 * may attach a picture from the camera, gallery, stored image grid or a typed URL. onCreate reads
 * the card index from the "pos" extra, and cardinfo either restores that card's text, subtype and
 * coordinates or sets defaults. onResume ties map taps and name edits to the shared marker. Picked
 * pictures come back through onActivityResult and are shrunk on a worker thread into cardBitmap.
 * saveAsyncTask stores the picture, builds a Card from the marker and hands it to
 * ThirdActivity.instance.AddCart.
 */
package com.welneria.nested.cards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

public class ExtraCardtivity_gps extends FragmentActivity {
	private static final int SELECT_PICTURE = 1;
	ImageDataBaseHandler dbhandler;
	/**
	 * Subtype written on the saved card; cardinfo replaces it with the loaded card's subType.
	 */
	int subtype = 8;
	EditText edt;
	/**
	 * Index into ThirdActivity.instance.cards taken from the "pos" extra; -1 means a new card in
	 * cardinfo and in the save check.
	 */
	int pos;
	int defualt_res = R.drawable.ic_extra_gps;
	int scv = R.layout.dialoge_card_spacial_map;
	ListView listview;
	List<Contact> mylist;
	String Url = "";
	/**
	 * Name of a stored picture or a typed URL; when non-empty the save uses it as ImageId and does
	 * not store cardBitmap.
	 */
	String outurl = "";
	String MainText = "";
	String del = "";
	/**
	 * Position handed to AddCart on save; stays -1 until cardinfo records the loaded index.
	 */
	int numbersaver = -1;
	private File dir;
	private File destImage;
	private File f;
	/**
	 * Path of the empty capture file, used by onActivityResult to rebuild f when f is null.
	 */
	private String cameraFile = null;
	View view;
	GoogleMap mMap;
	/**
	 * The one marker whose position spatialData saves; map taps and name edits update it.
	 */
	Marker marker;
	/**
	 * cardBitmap is the picture that will be saved; yourSelectedImage is the working bitmap of the
	 * decode thread.
	 */
	Bitmap yourSelectedImage, cardBitmap = null;
	AlertDialog waitDialog;
	/**
	 * Set when the result carried no readable Uri, so the worker thread decodes the capture file f
	 * instead.
	 */
	boolean camera = false;

	/**
	 * Sets up a new card. If edt is null the activity closes with a toast; otherwise a marker
	 * titled with the current name is placed at 0,0, and map errors are ignored.
	 */
	public void setDefualts() {
		try {
			edt.setHint("Enter locations name");
		} catch (Exception e) {
			finish();
			Toaster("install latest Google play services");
			return;
		}

		try {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
			marker = mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title(edt.getText().toString()));
		} catch (Exception e) {

		}
	}

	/**
	 * Always false, so in the save check only a blank name blocks saving.
	 */
	public boolean ChechnewSetting() {
		boolean newSetting = false;
		return newSetting;
	}

	/**
	 * Restores the marker from the first entry, "lat,lng", split at the first comma: "35.7,51.4"
	 * gives 35.7 and 51.4, and the camera zooms there at level 15. An empty list, a missing comma,
	 * a bad number or a null map closes the activity with a toast.
	 */
	public void getData(List<String> list) {
		try {
			// SpatialData
			String data = list.get(0);
			double lat = Double.valueOf(data.substring(0, data.indexOf(",")));
			double lng = Double.valueOf(data.substring(data.indexOf(",") + 1, data.length()));
			LatLng l = new LatLng(lat, lng);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
			marker = mMap.addMarker(new MarkerOptions().position(l).title(edt.getText().toString()));
		} catch (Exception e) {

			finish();
			Toaster("install latest Google play services");
		}

	}

	/**
	 * Inverse of getData: one entry "lat,lng" built with String.valueOf from the marker, e.g.
	 * "35.7,51.4".
	 */
	public List<String> spatialData() {
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude));
		return list;
	}

	/**
	 * Writes the last GPS fix as "lat,lng" into edt_2. With no fix the location is null, and that
	 * or a denied permission ends in the catch with the field unchanged.
	 */
	public void onclick_getgps(View v) {
		try {
			LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			double longitude = location.getLongitude();
			double latitude = location.getLatitude();

			String data = String.valueOf(latitude) + "," + String.valueOf(longitude);
			EditText edt2 = (EditText) findViewById(R.id.edt_2);
			edt2.setText(data);

		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(scv);

		new setstatuscolor(this, DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		try {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
			mMap.setMyLocationEnabled(true);
		} catch (Exception e) {

			finish();
			Toaster("install latest Google play services");
		}
		try {
			// Without extras the read throws and cardinfo is not called, so neither defaults nor a
			// card are loaded.
			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("pos");

			cardinfo(pos);
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		// The map and its listeners are fetched and set again on every resume. Both listeners use
		// marker, so it must already have been made by setDefualts or getData.
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// Looked up again so the title comes from the current field.
				edt = (EditText) findViewById(R.id.edit1);
				marker.setPosition(arg0);
				marker.setTitle(edt.getText().toString());

			}

		});
		edt = (EditText) findViewById(R.id.edit1);
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				marker.setTitle(edt.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	@Override
	public void onBackPressed() {
		onclick_cancel(null);
	}

	/**
	 * A view whose tag parses as an integer does nothing. A null or non-numeric tag throws, and
	 * the catch shows the three picture sources.
	 */
	public void onclick_img(View v) {
		try {
			Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_dialoge_checkmark);
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));
			final ExtraCardtivity_gps cardtivity_gps = this;
			builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int pos) {
					switch (pos) {
					// Makes an empty timestamp-named .jpg in the "Nested" folder of external
					// storage for the camera to write into. The chooser offers gallery picking
					// with the camera as an extra choice, and the result arrives in
					// onActivityResult.
					case 0:
						dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
						if (!dir.isDirectory())
							dir.mkdir();
						destImage = new File(dir, (new Date()).getTime() + ".jpg");
						cameraFile = destImage.getAbsolutePath();
						try {
							if (!destImage.createNewFile())
								Log.e("check", "unable to create empty file");
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Kept so onActivityResult can decode the capture when the returned intent
						// has no data.
						f = new File(destImage.getAbsolutePath());
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
						Intent pickIntent = new Intent();
						pickIntent.setType("image/*");
						pickIntent.setAction(Intent.ACTION_GET_CONTENT);
						String pickTitle = "choose :";
						Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { i });
						startActivityForResult(chooserIntent, SELECT_PICTURE);

						break;

					// Grid of stored pictures filled by databasepics. A tap sets outurl to the
					// picture's name, decodes its blob for the preview and closes the dialog
					// through databasepics.intanse.
					case 1:
						LayoutInflater inflater = getLayoutInflater();
						final View view = inflater.inflate(R.layout.dialoge_databasepics, null);
						AlertDialog.Builder builderInner = new AlertDialog.Builder(cardtivity_gps);
						builderInner.setView(view);
						builderInner.setTitle("choose a picture :");
						builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDia = builderInner.show();
						GridView gridV = (GridView) view.findViewById(R.id.gridView1);
						gridV.setSelector(R.drawable.mainactivity_selector);
						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView arg0, View arg1, int pos, long arg3) {
								outurl = databasepics.intanse.bitmapsNames.get(pos);
								ImageView img1 = (ImageView) findViewById(R.id.imageView1);
								try {
									cardBitmap = decodeBlob(dbhandler.getContant(outurl));
								} catch (Exception e) {
								}
								try {
									img1.setImageBitmap(cardBitmap);
								} catch (Exception e22) {
								}

								databasepics.intanse.newcarddialog.cancel();
							}
						});
						new databasepics(cardtivity_gps, gridV, alertDia);

						break;
					// The preview is cleared first. A dialog asks for an image URL that will be
					// downloaded for preview.
					case 2:
						((ImageView) findViewById(R.id.imageView1)).setImageDrawable(null);
						LayoutInflater inflater2 = getLayoutInflater();
						final View view2 = inflater2.inflate(R.layout.menu_edit, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(cardtivity_gps);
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
								EditText edt = (EditText) view2.findViewById(R.id.edt_menu);
								String url = edt.getText().toString();
								dialog.dismiss();
								if (!url.trim().equals("")) {
									if (url.contains("http://") | url.contains("https://")) {
									} else {
										url = "http://" + url;
									}
									outurl = url;
									ImageView img1 = (ImageView) findViewById(R.id.imageView1);
									// cardBitmap holds a placeholder while ImageDownloader fills
									// the preview; the save uses outurl, not this bitmap.
									cardBitmap = BitmapFactory.decodeResource(cardtivity_gps.getResources(), R.drawable.ic_add);
									img1.setImageBitmap(null);
									ImageDownloader imageDownloader = new ImageDownloader(cardtivity_gps);
									imageDownloader.displayImage(img1, outurl, null);
									databasepics.intanse.newcarddialog.cancel();
								} else {
									ToasterIamge("not complete", R.drawable.ic_fail,
											"#e30000");
								}
							}
						});

						new databasepics(cardtivity_gps, builder.show());
						break;
					default:
						break;
					}

				}
			});
			builderInner.show();
		}

	}

	public void onclick_save(View v) {
		new saveAsyncTask().execute();
	}

	/**
	 * Checks the name on the UI thread, stores the picture in the background, then builds and
	 * hands over the card on the UI thread.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String urlid = "";

		@Override
		protected void onPreExecute() {
			AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_gps.this,
					getResources().getString(R.string.dialoge_saving));
			edt = (EditText) findViewById(R.id.edit1);
			// For an existing card urlid starts as its ImageId, so keeping the old picture keeps
			// its key. In both branches a blank name shows a failure toast and cancels the task,
			// which skips onPostExecute, and closes the progress dialog.
			if (pos != -1) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				if (edt.getText().toString().trim().equals("") | ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
					cancel(true);
					pDialog.cancel();
				}
			} else {
				if (edt.getText().toString().trim().equals("") | ChechnewSetting()) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
					cancel(true);
					pDialog.cancel();
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A picked database image or a typed URL is referenced by its key or URL; a
				// camera or gallery bitmap is written as a new image.
				if (!outurl.equals(""))
					urlid = outurl;
				else if (cardBitmap != null) {
					// The new key is the image table's row count, and the picture is written as
					// JPEG 99 in chunks under it.
					urlid = setImageId(null);
					setimagedatabase(urlid, encodeToBlob(cardBitmap));
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Card card = new Card();
			// urlid holds the picked picture, else the edited card's own ImageId. A card without
			// a picture gets ImageId "0".
			card.ImageId = urlid;
			// A saved card is always type 6, with subtype from the field (8 unless a loaded card
			// set it).
			card.Type = 6;
			if (urlid.equals(""))
				card.ImageId = "0";
			card.text = edt.getText().toString();
			card.subType = subtype;
			card.seturlsetting();
			card.stringlist = spatialData();
			// numbersaver is the loaded index, or -1 for a new card.
			ThirdActivity.instance.AddCart(card, numbersaver);
			finish();
		}
	}

	public void setupdated(String url) {
		// Adds url to a "##@##"-joined list in preferences unless it is there. Stored "##@##a"
		// splits to "" and "a"; url "b" gives "##@##a##@##b", and url "a" leaves it as is. An
		// empty list gets a leading separator: "x" gives "##@##x".
		SharedPreferences prefs = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String myStringlist = prefs.getString("sharing_url_update_image", "");
		// Entries are separated by "##@##". The url is appended only when no entry equals it.
		String[] urlsstring = myStringlist.split("##@##");
		boolean check = false;
		for (String url2 : urlsstring) {
			if (url2 != null && !url2.trim().equals("") && url2.trim().equals(url)) {
				check = true;
			}
		}
		if (!check)
			myStringlist += "##@##" + url;
		prefs.edit().putString("sharing_url_update_image", myStringlist).commit();
	}

	public void onclick_cancel(View v) {
		// Closes without saving; the card list is left as it was.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception E) {

		}
		finish();
	}

	/**
	 * For pos above -1 it restores the card's picture, text, subtype and coordinates; otherwise
	 * defaults are set. numbersaver records pos for the save. If card.image is non-null, a save
	 * with no new pick writes it again under a new key, since outurl is empty.
	 */
	public void cardinfo(int pos) {
		edt = (EditText) findViewById(R.id.edit1);
		numbersaver = pos;
		Card card = new Card();
		if (pos > -1) {
			card = ThirdActivity.instance.cards.get(pos);
			cardBitmap = card.image;
			edt.setText(card.text);
			subtype = card.subType;
			getData(card.stringlist);
		} else {
			setDefualts();
		}
	}

	/**
	 * Decodes bytes read from the image table with a 32 KB temporary buffer. Null bytes throw, and
	 * the callers catch that.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false; // Disable Dithering mode
		opts.inPurgeable = true; // Tell to gc that whether it needs free
									// memory, the Bitmap can be cleared
		opts.inInputShareable = true; // Which kind of reference will be
										// used to recover the Bitmap data
										// after being clear, when it will
										// be used in the future
		opts.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
	}

	/**
	 * Toast at the top of the screen with an icon and background colour; an unparsable colour
	 * keeps the layout's own background. It must be called on the UI thread.
	 */
	public void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e11) {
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
	 * Posts to the UI thread, so it can be called from any thread; the icon is hidden and errors
	 * are ignored.
	 */
	public void Toaster(final String string) {
		runOnUiThread(new Runnable() {
			@Override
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
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e11) {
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
			DatabaseHandler dbHandler;
			String sep1 = "##^##";
			String sep2 = "##@##";
			dbHandler = new DatabaseHandler(this);
			dbHandler = new DatabaseHandler(getApplicationContext());
			dbHandler.open();
			String datas = dbHandler.getContant("SYS18_Theme");
			String[] strings = datas.split(Pattern.quote(sep1));
			for (String s2 : strings) {
				if (s2.startsWith("theme_color" + sep2)) {
					color = Color.parseColor(s2.substring(s2.lastIndexOf(sep2) + 5));
					found = true;
				}
			}
		} catch (Exception e) {
		}
		if (found) {
			try {
				View layout = findViewById(R.id.layouttext);
				layout.setBackgroundColor(color);
			} catch (Exception e) {
			}

			try {
				View layout = findViewById(R.id.layouttext);
				layout.setBackgroundColor(color);
			} catch (Exception e) {
			}
			try {
				View layout = findViewById(R.id.layoutedithsetting);
				layout.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rotates cardBitmap 90 degrees, swapping its sides (400x300 becomes 300x400). A null bitmap
	 * is caught and nothing changes. When outurl is set the save still uses outurl, so the
	 * rotation is not kept.
	 */
	public void RotateBitmap(View v) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
			ImageView img1 = (ImageView) findViewById(R.id.imageView1);
			img1.setImageBitmap(cardBitmap);
		} catch (Exception e11) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
		// and cardBitmap are cleared, so the save takes this capture or pick.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;
		waitDialog = new stylish().SmoothProgressBar(ExtraCardtivity_gps.this,
				getResources().getString(R.string.dialoge_compressing));
		camera = false;
		try {
			// A gallery pick gives a content Uri. A null intent or Uri throws here, which moves to
			// the capture-file path.
			Uri selectedImage = imageReturnedIntent.getData();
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

				camera = true;
			} catch (Exception e1) {
				waitDialog.cancel();
				return;
			}
		}
		try {

			// Decoding and shrinking run off the UI thread; only the preview update and closing
			// the dialog go back to it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives this worker thread a Looper, because scaller may show a Toast, which
					// needs one. The looper is quit before Looper.loop below, so the thread ends
					// once the work is done.
					Looper.prepare();

					if (camera) {
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());
					}
					// Longest side in pixels after scaling.
					int scall_missure = 300;
					boolean isitdone = true;
					try {
						// set when the image was already scaled after running out of memory
						boolean scaled = false;
						try {
							// Round trip through WEBP (JPEG before API 14) at quality 100, decoded
							// as RGB_565, which takes 2 bytes per pixel instead of 4. On
							// OutOfMemoryError the original is scaled directly and not scaled
							// twice.
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
							} else {
								yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inDither = false; // Disable Dithering mode
							options.inPurgeable = false; // Tell to gc that
															// whether it needs
															// free memory, the
															// Bitmap can be
															// cleared
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inScaled = false;
							options.inJustDecodeBounds = false;
							options.inTargetDensity = 1;
							yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null,
									options);

						} catch (OutOfMemoryError v) {
							scaled = true;
							try {
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);
							} catch (Exception e) {
								yourSelectedImage = null;
							}
						}

						if (!scaled) {
							try {
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);

							} catch (OutOfMemoryError v) {

							}
						}

					} catch (Exception e) {
						isitdone = false;
						yourSelectedImage = null;
					}
					final boolean done = isitdone;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// When decoding failed or gave null, cardBitmap stays null from the
							// clear above, so no picture is saved unless another is picked.
							if (done) {
								try {
									if (yourSelectedImage != null) {
										ImageView img1 = (ImageView) findViewById(R.id.imageView1);
										img1.setImageBitmap(yourSelectedImage);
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
	 * Opens the Uri through the content resolver; an unreadable Uri throws FileNotFoundException,
	 * which the caller turns into the capture-file path.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false; // Disable Dithering mode
		options.inPurgeable = true; // Tell to gc that whether it needs free
									// memory, the Bitmap can be cleared
		options.inInputShareable = true; // Which kind of reference will be used
											// to recover the Bitmap data after
											// being clear, when it will be used
											// in the future
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);
	}

	public static Bitmap decodeBase64(String encodedImage) {
		// The result is null if the bytes are not a decodable image.
		byte[] decodedByte = Base64.decode(encodedImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Returns the raw compressed bytes (WEBP or JPEG at quality 100), not
	 * Base64 text.
	 */
	public static byte[] encodeToBytes(Bitmap image) {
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

	/**
	 * The key depends only on the image table's row count: 12 rows give "12". A chunked picture
	 * adds several rows, so the next key skips ahead.
	 */
	public String setImageId(Card c) {
		String id = String.valueOf(dbhandler.getcount());
		return id;

	}

	/**
	 * JPEG at quality 99 is the format kept in the image table, unlike the WEBP of encodeToBytes.
	 */
	public static byte[] encodeToBlob(Bitmap image) {
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e1) {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}
		byte[] b = baos.toByteArray();
		return b;
	}

	public void setimagedatabase(String url, byte[] byts) {
		// Splits the bytes into 999999-byte rows under one key, in order: 2500000 bytes give
		// 999999, 999999 and 500002. An empty array writes no rows.
		int chunksize = 999999;
		int pos = 0;
		List<byte[]> result = new ArrayList<byte[]>();
		for (pos = 0; pos < byts.length; pos += chunksize) {
			final int end = Math.min(byts.length, pos + chunksize);
			result.add(Arrays.copyOfRange(byts, pos, end));
		}
		for (byte[] bi : result) {
			dbhandler.addContact(url, bi);
		}
	}

	/**
	 * Crops the centred square and reduces it to 300x300 when larger. For 800x600 the crop starts
	 * at x = 400 - 300 = 100 and is 600x600, then becomes 300x300. On error the closing dialog is
	 * dismissed and the re-decoded source is returned.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp) {
		int scall_missure = 300;
		Bitmap dstBmp;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
			} else {
				srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false; // Disable Dithering mode
			options.inPurgeable = true; // Tell to gc that whether it needs free
										// memory, the Bitmap can be cleared
			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, options);
			if (srcBmp.getWidth() >= srcBmp.getHeight()) {

				dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0, srcBmp.getHeight(),
						srcBmp.getHeight());

			} else {

				dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(),
						srcBmp.getWidth());
			}
			if (dstBmp.getHeight() > 300) {
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
			}
		} catch (Exception e) {
			waitDialog.cancel();
			return srcBmp;
		}
		return dstBmp;
	}

	/**
	 * Keeps the aspect ratio with the longest side at most scall_missure, using integer division:
	 * 4000x3000 gives 300x225, and 3000x4000 gives 225x300 with a toast. Squares take the height
	 * branch, and smaller images are returned unchanged. Any exception returns srcBmp.
	 */
	public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
		try {
			Bitmap dstBmp = srcBmp;

			int height = dstBmp.getHeight(), width = dstBmp.getWidth();
			if (width > height) {
				if (width > scall_missure) {
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure * height / width);
				}
			} else {
				if (height > scall_missure) {
					Toast.makeText(getApplicationContext(), "df", Toast.LENGTH_LONG).show();
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure * width / height, scall_missure);
				}
			}
			return dstBmp;
		} catch (Exception e) {

		}
		return srcBmp;
	}

}
