/*
 * Lets the user edit an existing card or create a new one, with a text, a picture and a target
 * page chosen from radio buttons. When the "pos" extra is given, cardinfo loads that card from
 * ThirdActivity.instance.cards. The picture can come from three sources: the camera or gallery,
 * which arrive through onActivityResult; a picture already stored in ImageDataBaseHandler; or a
 * web address. The picture sources share two fields, outurl and cardBitmap. When saving,
 * saveAsyncTask uses a non-empty outurl as the picture id; otherwise it stores cardBitmap as JPEG
 * chunks under a new id. It then builds a Card and passes it to ThirdActivity.instance.AddCart.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.HelpActivity;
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

public class cartCardtivity extends Activity {
	/**
	 * Request code given to startActivityForResult; onActivityResult checks only the result code,
	 * not this value.
	 */
	private static final int SELECT_PICTURE = 1;

	@SuppressWarnings("unused")
	AlertDialog pDialog, waitDialog, dialog;
	ListView listview;
	View view;
	EditText edt1;
	ImageView img;
	/**
	 * outurl is either a stored picture key or a web address, and while non-empty it replaces
	 * cardBitmap as the saved picture; del keeps the ImageId of the card being edited.
	 */
	String Url = "", outurl = "", MainText = "", del = "";
	List<Contact> mylist;
	List<String> Roots;
	/**
	 * Index of the edited card in ThirdActivity.instance.cards; -1 selects the new-card rules in
	 * saveAsyncTask.
	 */
	int pos;
	private File dir;

	/**
	 * Camera output file; f is read by onActivityResult when the result carries no readable
	 * picture uri.
	 */
	private File destImage, f;
	@SuppressWarnings("unused")
	private String cameraFile = null;
	/**
	 * Copy of the index passed to cardinfo, handed to AddCart on save.
	 */
	int numbersaver = -1;
	ImageDataBaseHandler dbhandler;
	Bitmap yourSelectedImage;


	public void onclick_help(View v) {
		Intent cs = new Intent(this, HelpActivity.class);
		cs.putExtra("help", 0);
		startActivity(cs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoge_card);
		new setstatuscolor(this, DeskActivity.instance.theme_color);
		dbhandler = new ImageDataBaseHandler(getApplicationContext());
		dbhandler.open();
		try {
			pos = getIntent().getExtras().getInt("pos");
			Url = getIntent().getExtras().getString("url");
			cardinfo(pos);
		} catch (Exception e) {
		}
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout_setbackofextra);
	}

	/**
	 * Builds one radio button per page root from DatabaseHandler, putting an extra first entry in
	 * front: "New Page" when there is no default, or the default itself when it is not among the
	 * roots. Example: roots [A, B] with default "C" become [C, A, B], and C is checked. Each
	 * button's tag is its index in Roots, which onPostExecute uses to pick the url.
	 */
	public void addRadioButtons(String defualt) {
		DatabaseHandler dhandler = new DatabaseHandler(getApplicationContext());
		dhandler.open();
		Roots = dhandler.getRoots();
		if (defualt == null) {
			Roots.add(0, "New Page");
		} else if (!Roots.contains(defualt)) {
			Roots.add(0, defualt);
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		for (int i = 0; i < Roots.size(); i++) {
			RadioButton rdbtn = new RadioButton(this);
			rdbtn.setText(Roots.get(i));
			// the button with this id is the one checked at start
			if (i == 0 && defualt == null)
				rdbtn.setId(18022);
			if (defualt != null && Roots.get(i).equals(defualt))
				rdbtn.setId(18022);
			rdbtn.setTag(String.valueOf(i));
			radioGroup.addView(rdbtn);
		}
		radioGroup.check(18022);
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	@Override
	public void onBackPressed() {
		onclick_cancel(null);
	}

	/**
	 * The source dialog opens only when the view's tag is missing or not an integer; a view tagged
	 * with a number does nothing here.
	 */
	public void onclick_img(View v) {
		boolean hasTag = true;
		try {
			Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
			hasTag = false;
		}
		if (!hasTag) {
			// dialog for choosing the picture source:
			AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final Activity act = this;
			// add a array adapter for pictures:
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.item_dialoge_checkmark);
			// create the dialoge list:
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_1));
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_2));
			arrayAdapter.add(getResources().getString(
					R.string.dialoge_imagepicker_3));
			// on click for dialoge list
			builderInner.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int pos) {
							switch (pos) {
							// Creates an empty file named by the current time in milliseconds,
							// inside a "Nested" folder on external storage, as the camera target.
							// It then opens a gallery chooser with camera capture as an extra
							// choice; the outcome arrives in onActivityResult.
							case 0:
								dir = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath(), "Nested");
								if (!dir.isDirectory())
									dir.mkdir();
								destImage = new File(dir, new Date().getTime()
										+ ".jpg");
								cameraFile = destImage.getAbsolutePath();
								try {
									if (!destImage.createNewFile())
										Log.e("check",
												"unable to create empty file");
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								f = new File(destImage.getAbsolutePath());
								// generating intent for images:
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
								chooserIntent.putExtra(
										Intent.EXTRA_INITIAL_INTENTS,
										new Intent[] { i });
								startActivityForResult(chooserIntent,
										SELECT_PICTURE);
								break;
							// Stored pictures: the grid is filled by databasepics. A tap sets
							// outurl to the picture's key and decodes its blob into cardBitmap for
							// the preview, so a save reuses that key instead of storing a copy.
							case 1:
								// dialog with the stored pictures:
								View view = getLayoutInflater().inflate(
										R.layout.dialoge_databasepics, null);
								AlertDialog.Builder builderInner = new AlertDialog.Builder(
										act);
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
								AlertDialog alertDia = builderInner.show();
								// set up the picture grid
								GridView gridV = (GridView) view
										.findViewById(R.id.gridView1);
								gridV
										.setSelector(R.drawable.mainactivity_selector);
								gridV
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView parent,
													View v, int position,
													long id) {
												outurl = databasepics.intanse.bitmapsNames
														.get(position);
												ImageView img = (ImageView) findViewById(R.id.imageView1);
												try {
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
								new databasepics(act, gridV, alertDia);
								break;
							// Web picture: the preview is cleared and an address dialog is shown.
							case 2:
								((ImageView)findViewById(R.id.imageView1)).setImageDrawable(null);
								View view2 = getLayoutInflater().inflate(
										R.layout.menu_edit, null);
								AlertDialog.Builder builder = new AlertDialog.Builder(act);
								builder.setView(view2);
								builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
								});
								builder.setPositiveButton("add",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												EditText edt = (EditText)view2.findViewById(R.id.edt_menu);
												String url = edt.getText().toString();
												dialog.dismiss();
												if(!url.trim().equals("")) {
													if(!url.contains("http://") && !url.contains("https://")) {
														url = "http://" +url;
													}
													outurl = url;
													ImageView img = (ImageView) findViewById(R.id.imageView1);
													cardBitmap = BitmapFactory.decodeResource(act.getResources(),R.drawable.ic_add);
													img.setImageBitmap(null);
													ImageDownloader imageDownloader = new ImageDownloader(
															act);
													imageDownloader.displayImage(img, outurl,
														null);
													databasepics.intanse.newcarddialog.cancel();
												} else {
													ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
												}
											}
								});
								new databasepics(act,builder.show());
								break;
							}
						}
					});
			builderInner.show();
		}
	}

	/**
	 * Validation in onPreExecute may cancel the task, in which case nothing is saved.
	 */
	public void onclick_save(View v) {
		new saveAsyncTask().execute();
	}

	/**
	 * Leaves without saving; onBackPressed also ends up here.
	 */
	public void onclick_cancel(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		} catch (Exception e) {
		}
		this.finish();
	}

	/**
	 * With number > -1 it fills the preview, text, cardBitmap and checked page from the stored
	 * card, and the picture failing to load leaves the preview empty; with -1 it only builds the
	 * page list, with "New Page" checked.
	 */
	public void cardinfo(int number) {
		edt1 = (EditText) findViewById(R.id.edit1);
		img = (ImageView) findViewById(R.id.imageView1);
		numbersaver = number;
		if (number > -1) {
			Card card = ThirdActivity.instance.cards.get(number);
			try {
				img.setImageBitmap(decodeBlob(dbhandler
						.getContant(card.ImageId)));
				del = card.ImageId;
			} catch (Exception e) {
			}
			cardBitmap = card.image;
			edt1.setText(card.text);
			try {
				addRadioButtons(card.url);
			} catch (Exception e) {
			}
		} else {
			try {
				addRadioButtons(null);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Picture to save when outurl is empty; it is cleared at the start of each successful picker
	 * result and after saving.
	 */
	Bitmap cardBitmap = null;

	/**
	 * Decodes the whole array with a 32 KB temporary buffer; BitmapFactory returns null when the
	 * bytes are not an image, and a null array throws at decodedByte.length.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {
		BitmapFactory.Options o1 = new BitmapFactory.Options();
		o1.inDither = false;
		o1.inPurgeable = true;
		o1.inInputShareable = true;
		o1.inTempStorage = new byte[32768];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,o1);
	}

	/**
	 * Shows a short toast with an icon across the top; if color cannot be parsed, the layout keeps
	 * its own background. Unlike Toaster it does not post to the UI thread, and here it is only
	 * called from UI callbacks.
	 */
	public void ToasterIamge(String string, int res, String color) {
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflate the layout into a view and configure it
		// the view group is the second parameter in inflate
		// you have to reference the View object as below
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

		// Use the Toast class to show it
		// Can create the object with or without resources
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Long text-only toast with the icon hidden; posting through runOnUiThread lets any thread
	 * call it, and every error is swallowed.
	 */
	public void Toaster(final String string) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Get the layout inflater
					LayoutInflater inflater = getLayoutInflater();

					// Inflate the layout into a view and configure it
					// the view group is the second parameter in inflate
					// you have to reference the View object as below
					View layout = inflater
							.inflate(R.layout.toast_layout,
									(ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setVisibility(View.GONE);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText(string);

					// Use the Toast class to show it
					// Can create the object with or without resources
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
							0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e) {
				}
			}
		});

	}

	@SuppressWarnings("unused")
	public void RotateBitmap(View v) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,
					cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			img.setImageBitmap(cardBitmap);

		} catch (Exception e) {
		}
	}

	/**
	 * Set when the picker result gave no decodable uri, telling the worker thread to decode the
	 * camera file instead.
	 */
	boolean camera = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// A uri result is decoded here at reduced size; any failure, such as a camera result with
		// no data, falls back to the camera file. The worker thread then recompresses, caps the
		// longest side at 300 px and posts the result back to the UI.
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise clearing
		// both outurl and cardBitmap makes the saved picture come only from this result.
		if (resultCode != RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;
		camera = false;
		waitDialog = new stylish().SmoothProgressBar(this, getResources().getString(R.string.dialoge_saving));
		waitDialog.setMessage(getResources().getString(R.string.dialoge_compressing));
		waitDialog.setCancelable(false);
		waitDialog.show();
		try {
			Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage = decodeUri(selectedImage);
		} catch (Exception e) {
			// here we try to load data from camera:
			try {
				if (f == null) {
					if (cameraFile != null)
						f = new File(cameraFile);
					else
						Log.e("check", "camera file object null line no 279");
				} else {
					Log.e("check", f.getAbsolutePath());
				}
				camera = true;
			} catch (Exception e2) {
				if (waitDialog != null)
					waitDialog.cancel();
				return;
			}
		}
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// loop is called after quit, so it returns at once and the thread ends.
					Looper.prepare();

					if (camera) {
						// Decoded shrunk near the 300 px cap, as in decodeUri, so a large photo fits in memory.
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getAbsolutePath(), size);
						// Example: a 4000x3000 photo gives 13. The decoder uses a power of two no
						// larger than that, 8, so the result is 500x375, which scaller later
						// brings to 300x225.
						size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 300);
						size.inJustDecodeBounds = false;
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), size);
					}

					boolean isitdone = false;
					try{
						// Longest side the picture is scaled to by scaller.
						int scall_missure = 300;
						try {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
	
								// A lossless-quality round trip, WEBP on API 14 and later and JPEG
								// below, then a re-decode as RGB_565 at 2 bytes per pixel with no
								// alpha.
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
							} else {
								yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
							}
	
							BitmapFactory.Options o2 = new BitmapFactory.Options();
							o2.inDither = false;
							o2.inPurgeable = false;
							o2.inPreferredConfig = Bitmap.Config.RGB_565;
							o2.inScaled = false;
							o2.inJustDecodeBounds = false;
							o2.inTargetDensity = 1;
							yourSelectedImage =  BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
						}catch(OutOfMemoryError e){
							try{
								yourSelectedImage = scaller(yourSelectedImage,scall_missure);
							}catch(Exception e1){
								scall_missure = 160;
								yourSelectedImage = null;
								isitdone = false;
							}
						}
						// A null picture passes through, because scaller returns its input on
						// exception.
						try{
							yourSelectedImage = scaller(yourSelectedImage,
								scall_missure);
						}catch(OutOfMemoryError e){}
						isitdone = true;
					}catch(Exception e){
						yourSelectedImage = null;
						isitdone = false;
					}
					final boolean finalbool = isitdone;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure or a null picture, cardBitmap stays null from the reset
							// above, so the save carries no new picture.
							if (finalbool) {
								try {
									if (yourSelectedImage != null) {
										ImageView img = (ImageView) findViewById(R.id.imageView1);
										img.setImageBitmap(yourSelectedImage);
										// keep the picked picture for saving:
										cardBitmap = yourSelectedImage;
									}
								} catch (Exception e) {
								}

							}
							// The wait dialog is closed on the UI thread whatever the outcome.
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
	 * The stream is opened twice because the bounds-only pass consumes the first. Example:
	 * 1200x900 gives 4 and a 300x225 bitmap, while 200x150 gives 0, raised to 1, so it keeps full
	 * size. A uri that cannot be opened throws FileNotFoundException.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The size is read first, so the picture is decoded already shrunk near the 300 px it is
		// scaled to, and a large photo does not run out of memory here.
		o2.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
		o2.inSampleSize = Math.max(1, Math.max(o2.outWidth, o2.outHeight) / 300);
		o2.inJustDecodeBounds = false;
		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		return BitmapFactory.decodeStream(getContentResolver()
				.openInputStream(selectedImage), null, o2);
	}

	/**
	 * onPreExecute validates the input, doInBackground stores the picture, and onPostExecute
	 * builds the card. urlid starts as the edited card's ImageId, so an unchanged picture keeps
	 * its id.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
		String urlid = "";

		@Override
		protected void onPreExecute() {
			pDialog = new stylish().SmoothProgressBar(cartCardtivity.this,
					getResources().getString(R.string.dialoge_saving));

			edt1 = (EditText) findViewById(R.id.edit1);
			img = (ImageView) findViewById(R.id.imageView1);
			// check its all complete! or no!
			if (pos != -1) {
				urlid = ThirdActivity.instance.cards.get(pos).ImageId;
				if (edt1.getText().toString().trim().equals("")) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
							R.drawable.ic_fail, "#e30000");
					this.cancel(true);
					pDialog.cancel();
				}
			} else {
				boolean first = edt1.getText().toString().trim().equals("");
				if (cardBitmap == null & first) {
					ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
							R.drawable.ic_fail, "#e30000");
					this.cancel(true);
					pDialog.cancel();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean finished = true;
			try {
				if(!outurl.equals("")) {
					urlid = outurl;
				} else if (cardBitmap != null) {
					urlid = setImageId(null);
					setimagedatabase(urlid, encodeToBlob(cardBitmap));
					setupdated(urlid);
				}

			} catch (Exception e) {
				finished = false;
			}
			return finished;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On a false result, card.ImageId stays unset. For a new card, index 0 ("New Page")
			// takes ThirdActivity.instance.geturl() and other indexes take that root. When
			// editing, the root at the index is used, and index 0 is the card's own url when it
			// was not among the roots.
			Card card = new Card();
			if (result) {
				card.ImageId = urlid;
			}
			card.Type = 2;
			card.text = edt1.getText().toString();

			if (pos == -1) {
				RadioGroup rd = (RadioGroup) findViewById(R.id.radioGroup1);
				int postion = Integer.valueOf(findViewById(
						rd.getCheckedRadioButtonId()).getTag().toString());
				if (postion == 0) {
					card.url = ThirdActivity.instance.geturl();
				} else {
					card.url = Roots.get(postion);
				}
			} else {
				RadioGroup rd = (RadioGroup) findViewById(R.id.radioGroup1);
				int postion = Integer.valueOf(findViewById(
						rd.getCheckedRadioButtonId()).getTag().toString());
				if (postion == 0) {
					card.url = Roots.get(postion);
				} else {
					card.url = Roots.get(postion);
				}
			}
			card.seturlsetting();
			ThirdActivity.instance.AddCart(card, numbersaver);
			cardBitmap = null;
			cartCardtivity.this.finish();
		}
	}

	/**
	 * Base64 text to bitmap. Invalid Base64 throws
	 * IllegalArgumentException.
	 */
	public static Bitmap decodeBase64(String bn) {
		// BitmapFactory returns null when the decoded bytes are not an image.
		byte[] decodedByte = Base64.decode(bn, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
		return bm;
	}

	/**
	 * The id is the decimal text of dbhandler.getcount(); for example, a count of 7 gives "7".
	 */
	public String setImageId(Card card) {
		return String.valueOf(dbhandler.getcount());
	}

	/**
	 * JPEG at quality 99, so any transparency is dropped.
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
	 * Stores src in pieces of at most 999999 bytes, all under the same key and in order. Example:
	 * 2,100,000 bytes become 999999, 999999 and 100002; an empty array adds no rows.
	 */
	public void setimagedatabase(String s, byte[] src) {
		int chunksize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();

		for (int start = 0; start < src.length; start += chunksize) {
			int end = Math.min(src.length, start + chunksize);
			result.add(Arrays.copyOfRange(src, start, end));
		}
		for (byte[] bi : result) {
			dbhandler.addContact(s, bi);

		}
	}

	/**
	 * Recompresses, crops a centred square, then shrinks it to 300x300 if larger. Example: 800x600
	 * is cropped from x = 100 to 600x600, then reduced to 300x300. On exception it closes the wait
	 * dialog and returns src as it stands.
	 */
	public Bitmap scallinBitmap(Bitmap src) {
		try {
			int scall_missure = 300;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 

				src.compress(Bitmap.CompressFormat.WEBP, 100, out);
			} else {
				src.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}


			BitmapFactory.Options o1 = new BitmapFactory.Options();
			o1.inDither = false;
			o1.inPurgeable = true;
			src = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o1);
			if (src.getWidth() >= src.getHeight()) {
				src = Bitmap.createBitmap(src, src.getWidth() / 2
						- src.getHeight() / 2, 0, src.getHeight(),
						src.getHeight());
			} else {
				src = Bitmap.createBitmap(src, 0,
						src.getHeight() / 2 - src.getWidth() / 2,
						src.getWidth(), src.getWidth());
			}
			if (src.getHeight() > scall_missure)
			{
				src = ThumbnailUtils.extractThumbnail(src, scall_missure,
						scall_missure);
			}
		} catch (Exception e) {
			waitDialog.cancel();
		}
		return src;
	}

	/**
	 * Appends current to the "##@##"-separated list read from preferences, unless it is already
	 * present after trimming, and writes the list back.
	 */
	public void setupdated(String current) {
		// Each entry is written with a leading separator, so splitting yields an empty first piece
		// that the blank check skips. Example: "##@##3" with current "5" becomes "##@##3##@##5",
		// while current "3" leaves it unchanged.
		String urls = "";
		urls = getSharedPreferences("shared_preferences_test",
				Context.MODE_PRIVATE).getString("sharing_url_update_image", "");
		boolean found = false;
		String[] us = urls.split("##@##");
		for (String ss : us) {
			if (ss != null && !ss.trim().equals("")) {
				if (ss.trim().equals(current)) {
					found = true;
				}
			}
		}
		if (!found) {
			urls += "##@##" + current;
		}
		getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).edit()
				.putString("sharing_url_update_image", urls).commit();
	}

	/**
	 * Caps the longest side at scall_missure while keeping the ratio; a square takes the height
	 * branch. Example: 1000x400 with 300 gives Y = 300*400/1000 = 120, so the result is 300x120. A
	 * picture already within the cap is returned as the same object, and an exception returns the
	 * input.
	 */
	public Bitmap scaller(Bitmap inImage, int scall_missure) {
		try {
			int X, Y;
			Bitmap src = inImage;
			Y = src.getHeight();
			X = src.getWidth();
			if (X > Y) {
				if (X > scall_missure) {
					// if width is greater than missure number we can set it to missure number
					Y = scall_missure * Y / X;
					X = scall_missure;
					src = ThumbnailUtils.extractThumbnail(src, X, Y);
				}
			} else {
				if (Y > scall_missure) {
					X = scall_missure * X / Y;
					Y = scall_missure;
					src = ThumbnailUtils.extractThumbnail(src, X, Y);
				}
			}
			return src;
		} catch (Exception e) {
			return inImage;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		int color = 0;
		boolean found = false;
		try {
			String sep1 = "##^##", sep2 = "##@##";
			DatabaseHandler dbHandler = new DatabaseHandler(this);
			dbHandler = new DatabaseHandler(getApplicationContext());
			dbHandler.open();
			String datas = dbHandler.getContant("SYS18_Theme");
			String[] strings = datas.split(Pattern.quote(sep1));
			for (String string : strings) {
				if (string.startsWith("theme_color" + sep2)) {
					String substring = string.substring(string.lastIndexOf(sep2) + 5);
					color = Color.parseColor(substring);
					found = true;
				}
			}
		} catch (Exception e) {
		}
		// Without a parsed colour both layouts keep their own background; each view is set on its
		// own so a missing one does not stop the other.
		if (found) {
			try {
				View inner = findViewById(R.id.layoutedithsetting);
				inner.setBackgroundColor(color);
			} catch (Exception e) {
			}
			try {
				View inner = findViewById(R.id.RelativeLayout_setbackofextra);
				inner.setBackgroundColor(color);
			} catch (Exception e) {
			}
		}
	}
}
