/*
 * Lets the user choose a card picture from the camera or gallery, from pictures already stored
 * through ImageDataBaseHandler, or from a typed web address, and keeps the choice in cardBitmap or
 * outurl. start shows the source dialog, and a camera or gallery result is handled by
 * getActivityResult once the activity passes it on. getActivityResult shrinks the picture toward
 * 300 px on a worker thread, then sets cardBitmap and imageView1 on the UI thread. doninbackground
 * then turns the choice into a name: a stored name or typed outurl is returned as is, and
 * otherwise the bitmap is saved as JPEG chunks under a new id that is also appended to a
 * shared-preferences list. Because these steps share the instance fields, the dialog flow, the
 * activity result and doninbackground are meant to run in that order on one object.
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

import com.welneria.nested.R;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.databasepics;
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

public class getImage {

	/**
	 * Set when the picture must be read from the camera file f rather than from a returned URI;
	 * the worker thread in getActivityResult reads it.
	 */
	private boolean camera = false;
	/**
	 * The current picture. setbitmap, a database pick, the URL placeholder or getActivityResult
	 * replace it; doninbackground stores it and deleteContact requires it to be non-null.
	 */
	private Bitmap cardBitmap = null;
	private Context context = null;
	/**
	 * Path of the empty file the camera is asked to write into; getActivityResult falls back to it
	 * when f is null.
	 */
	private String cameraFile = null;
	/**
	 * Name of an already stored picture or a typed web address. When it is non-empty,
	 * doninbackground returns it instead of storing cardBitmap; getActivityResult clears it.
	 */
	private String outurl = "";
	/**
	 * Name loaded by setbitmap(String); deleteContact removes that entry.
	 */
	private String del = "";
	private Activity activity = null;
	private ImageDataBaseHandler dbhandler;
	/**
	 * Picture being decoded and shrunk in getActivityResult; it is written on the worker thread
	 * and read back on the UI thread.
	 */
	private Bitmap yourSelectedImage;
	private AlertDialog waitDialog;
	private View view;
	private File destImage;
	private File dir;
	/**
	 * Camera output file; the camera branch of start sets it and getActivityResult reads it.
	 */
	private File f;
	/**
	 * Request code the source chooser is started with.
	 */
	private static final int SELECT_PICTURE = 1;

	/**
	 * Also records url in del, so a later deleteContact removes this entry. decodeBlob reads the
	 * array's length, so a null result from getContant ends in a NullPointerException here.
	 */
	public Bitmap setbitmap(String url) {
		del = url;
		cardBitmap = decodeBlob(dbhandler.getContant(url));
		return cardBitmap;
	}

	public void setbitmap(Bitmap image) {
		cardBitmap = image;
	}

	public Bitmap getbitmap() {
		return cardBitmap;
	}

	/**
	 * context is cast to Activity, so any other Context throws ClassCastException; the activity is
	 * needed to start the chooser, inflate layouts and find imageView1. The database handler is
	 * opened once and kept for the object's life.
	 */
	public getImage(Context context) {
		this.activity = (Activity) context;
		this.context = context;
		dbhandler = new ImageDataBaseHandler(this.context);
		dbhandler.open();
	}

	/**
	 * Turns cardBitmap a quarter turn clockwise into a new bitmap and shows it in imageView1. With
	 * no bitmap or no such view the exception is swallowed and nothing changes.
	 */
	public void RotateBitmap() {
		
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,
					cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
			ImageView img1 = (ImageView) ((Activity) context)
					.findViewById(R.id.imageView1);
			img1.setImageBitmap(cardBitmap);
		} catch (Exception e) {

		}

	}

	/**
	 * A tag that parses as an integer suppresses the dialog entirely. A missing tag makes toString
	 * throw, which is caught, so the dialog is shown.
	 */
	public void start(View v) {

		boolean hasNumericTag = false;
		try {
			int id = Integer.valueOf(v.getTag().toString());
			hasNumericTag = true;
		} catch (Exception e) {
		}
		if (!hasNumericTag) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(context);
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			// The order of the three entries must match the switch positions 0, 1 and 2 below.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					context, R.layout.item_dialoge_checkmark);
			arrayAdapter.add(context.getResources().getString(
					R.string.dialoge_imagepicker_1));
			arrayAdapter.add(context.getResources().getString(
					R.string.dialoge_imagepicker_2));
			arrayAdapter.add(context.getResources().getString(
					R.string.dialoge_imagepicker_3));
			builderInner.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pos) {
							switch (pos) {
							case 0:
								// Position 0: the camera output goes to external storage under a
								// Nested folder, in a file named by the current time in
								// milliseconds.
								dir = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath(), "Nested");
								if (!dir.isDirectory()) {
									dir.mkdir();
								}
								// Create a file to write bitmap data
								destImage = new File(dir, new Date().getTime()
										+ ".jpg");
								// captured image path
								cameraFile = destImage.getAbsolutePath();

								try {

									// Failure to create the file is only logged; the chooser is
									// still started with this path.
									if (!destImage.createNewFile()) {
										Log.e("check",
												"unable to create empty file");
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

								// f and cameraFile both name the camera output, so
								// getActivityResult can read it when the result carries no URI.
								f = new File(destImage.getAbsolutePath());

								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(destImage));

								Intent pickIntent = new Intent();
								pickIntent.setType("image/*");

								pickIntent
										.setAction(Intent.ACTION_GET_CONTENT);

								String pickTitle = "choose :";
								// The gallery picker is the chooser's main intent and the camera
								// capture is added as an extra entry, so one screen offers both;
								// the result returns to the activity's onActivityResult with
								// SELECT_PICTURE.
								Intent chooserIntent = Intent.createChooser(
										pickIntent, pickTitle);

								chooserIntent
										.putExtra(
												Intent.EXTRA_INITIAL_INTENTS,
												new Intent[] { i });

								activity.startActivityForResult(chooserIntent,
										SELECT_PICTURE);
								break;

							case 1:

								// Position 1: picking from stored pictures shown in a grid.
								View view = activity.getLayoutInflater()
										.inflate(
												R.layout.dialoge_databasepics,
												null);
								AlertDialog.Builder builderInner = new AlertDialog.Builder(
										context);
								builderInner.setView(view);
								builderInner.setTitle("choose a picture :");
								builderInner
										.setNegativeButton(
												"cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();

													}

												});

								final AlertDialog alertDia = builderInner.show();
								GridView gridV = (GridView) view
										.findViewById(R.id.gridView1);
								gridV.setSelector(R.drawable.mainactivity_selector);
								gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View v,
											int position, long id) {

										// Setting outurl makes doninbackground return this
										// existing name rather than store the picture again.
										// Decode and display failures are swallowed, which leaves
										// the previous bitmap and view.
										outurl = databasepics.intanse.bitmapsNames
												.get(position);
										ImageView img1 = (ImageView) activity
												.findViewById(R.id.imageView1);

										try {
											cardBitmap = decodeBlob(dbhandler
													.getContant(outurl));
										} catch (Exception b) {

										}
										try {
											img1.setImageBitmap(cardBitmap);
										} catch (Exception b) {

										}

										databasepics.intanse.newcarddialog
												.cancel();

									}
								});

								new databasepics(context, gridV, alertDia);
								break;
							case 2:

								// Position 2: a typed web address. The current image is cleared
								// before the dialog opens.
								final ImageView background = (ImageView) activity
										.findViewById(R.id.imageView1);

								background.setImageDrawable(null);

								final View view2 = activity.getLayoutInflater()
										.inflate(R.layout.menu_edit, null);

								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);

								builder.setView(view2);
								builder.setNegativeButton("cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();
											}
										});
								builder.setPositiveButton("add",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												String t = ((EditText) view2
														.findViewById(R.id.edt_menu))
														.getText().toString();
												dialog.dismiss();

												if (!t.trim().equals("")) {

													if (!(t.contains("http://") || t
															.contains("https://"))) {
														t = "http://" + t;
													}
													outurl = t;

													ImageView img = (ImageView) activity
															.findViewById(R.id.imageView1);
													// cardBitmap gets the ic_add drawable as a
													// placeholder so isnull returns false. outurl
													// carries the real address, and the picture at it is
													// handed to ImageDownloader for the view, not to
													// cardBitmap.
													cardBitmap = BitmapFactory
															.decodeResource(
																	activity.getResources(),
																	R.drawable.ic_add);
													img.setImageBitmap(null);

													ImageDownloader imageDownloader = new ImageDownloader(
															context);

													imageDownloader
															.displayImage(
																	img,
																	outurl,
																	null);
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

								new databasepics(context, builder.show());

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
	 * True until a picture or the placeholder has been set.
	 */
	public boolean isnull() {

		return cardBitmap == null;

	}

	/**
	 * Example: after a database pick, an outurl of "5" is returned unchanged. After a camera shot
	 * outurl is empty, so the bitmap is stored under the id from getcount, that id is added to the
	 * update list, and the id is returned. With neither, the result is "".
	 */
	public String doninbackground() {

		String urlid = "";

		if (!outurl.equals("")) {
			urlid = outurl;
		} else {

			if (cardBitmap != null) {

				urlid = setImageId(null);
				setimagedatabase(urlid, encodeToBlob(cardBitmap));

				setupdated(urlid);
			}

		}

		return urlid;
	}

	/**
	 * Removes only the entry named by setbitmap(String), and only while a bitmap is still held.
	 */
	public void deleteContact() {

		boolean hasStoredName = !(del.equals(""));
		boolean hasBitmap = !(cardBitmap == null);
		if (hasStoredName & hasBitmap) {

			dbhandler.deleteContact(del);
		}
	}

	public void getActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnedIntent) {
		// A cancelled chooser brings no picture, so the earlier choice stays. Otherwise clearing
		// outurl and cardBitmap makes doninbackground store the new picture instead of returning
		// an earlier name.
		if (resultCode != Activity.RESULT_OK)
			return;
		outurl = "";
		cardBitmap = null;

		// The user cannot cancel the wait dialog; the paths below close it on failure, or on the
		// UI thread after decoding.
		waitDialog = new stylish().SmoothProgressBar(context, context
				.getResources().getString(R.string.dialoge_compressing));

		waitDialog.setMessage(context.getResources().getString(
				R.string.dialoge_compressing));

		waitDialog.setCancelable(false);
		waitDialog.show();

		camera = false;

		// A URI in the result means a gallery pick. A missing intent or URI throws and falls
		// through to the camera file.
		try {
			Uri selectedImage;

			selectedImage = imageReturnedIntent.getData();

			yourSelectedImage = decodeUri(selectedImage);
		} catch (Exception e) {

			try {

				// f is preferred; cameraFile rebuilds it when f is null.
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
			} catch (Exception b) {
				waitDialog.cancel();
				return;
			}
		}
		try {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The thread gets a Looper so that calls needing one can run on it. The quit
					// before loop at the end makes loop return at once, so the thread finishes.
					Looper.prepare();

					if (camera) {

						// Decoded shrunk near the 300 px cap, as in decodeUri, so a large photo fits in memory.
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getAbsolutePath(), size);
						// Example: a 3000 by 4000 photo gives 4000 / 300 = 13, which the decoder
						// rounds down to the power of two 8, giving 375 by 500. An unreadable file
						// leaves outWidth at -1, so the sample size falls back to 1.
						size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 300);
						size.inJustDecodeBounds = false;
						yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), size);

					}

					boolean isitdone = false;

					try {
						int scall_missure = 300;

						boolean done = true;
						boolean scaled = false;
						try {

							// Re-encodes at full quality, then decodes again as RGB_565 (two bytes
							// per pixel instead of four for ARGB_8888) with density scaling off,
							// so the size stays as decoded.
							ByteArrayOutputStream out = new ByteArrayOutputStream();

							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								yourSelectedImage.compress(
										Bitmap.CompressFormat.WEBP, 100, out);
							} else {
								yourSelectedImage.compress(
										Bitmap.CompressFormat.JPEG, 100, out);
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

						} catch (OutOfMemoryError ep) {

							// When memory runs out during re-encoding, the original is scaled
							// directly; if that also fails, the picture is dropped.
							try {

								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);

							} catch (Exception et) {
								yourSelectedImage = null;
								done = false;
							}
							scaled = true;

						}

						// the out-of-memory fallback has already scaled the image
						if (!scaled) {
							// Example: 375 by 500 becomes 225 by 300 through scaller.
							try {
								yourSelectedImage = scaller(yourSelectedImage,
										scall_missure);
							} catch (OutOfMemoryError et) {

							}
						}
						isitdone = true;

					} catch (Exception e) {
						// Any other failure, such as a null picture from an unreadable source,
						// drops the picture and leaves isitdone false.
						yourSelectedImage = null;
					}

					final boolean isitdone1 = isitdone;
					// Views may only be touched on the UI thread, so the result is shown and
					// stored there. cardBitmap changes only when a picture came out, and the wait
					// dialog is closed either way.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (isitdone1) {
								try {

									if (yourSelectedImage != null) {

										final ImageView img = (ImageView) ((Activity) context)
												.findViewById(R.id.imageView1);										

										img.setImageBitmap(yourSelectedImage);

										cardBitmap = yourSelectedImage;
									}
								} catch (Exception b) {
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
	 * Shows a short toast at the top with icon res, message string and background color; a color
	 * that parseColor rejects leaves the layout's own background.
	 */
	private void ToasterIamge(String string, int res, String color) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {

		}

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);

		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
				0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Reads the list kept under sharing_url_update_image, whose entries are joined by "##@##",
	 * adds url when no entry equals it, and writes the list back.
	 */
	private void setupdated(String url) {

		SharedPreferences shared = context
				.getSharedPreferences("shared_preferences_test",
						Context.MODE_PRIVATE);
		String string = shared.getString("sharing_url_update_image", "");

		// Example: with nothing stored the string is "", so split gives one empty entry and no
		// match, and "##@##7" is written. Adding "8" then gives "##@##7##@##8". commit writes
		// synchronously.
		String[] urlsstring = string.split("##@##");
		boolean check = false;
		for (String s : urlsstring) {
			if (s != null) {
				if (!(s.trim().equals(""))) {

					if (s.trim().equals(url)) {
						check = true;
					}
				}
			}
		}

		if (!check) {

			string = string + "##@##" + url;
		}
		shared.edit().putString("sharing_url_update_image", string).commit();

	}

	/**
	 * Decodes the stored bytes with purgeable, input-shareable options and a 32 KB decode buffer;
	 * blob must not be null, since its length is read.
	 */
	private static Bitmap decodeBlob(byte[] blob) {

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];

		bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);
		return bitmap;

	}

	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The size is read first, so the picture is decoded already shrunk near the 300 px it is
		// scaled to, and a large photo does not run out of memory here.
		o2.inJustDecodeBounds = true;
		// Two streams are opened because the bounds pass consumes the first. Example: 1200 by 900
		// gives 1200 / 300 = 4, so the picture is decoded at 300 by 225.
		BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o2);
		o2.inSampleSize = Math.max(1, Math.max(o2.outWidth, o2.outHeight) / 300);
		o2.inJustDecodeBounds = false;
		o2.inDither = false;
		o2.inPurgeable = true;
		o2.inInputShareable = true;

		Bitmap bitmapl = BitmapFactory
				.decodeStream(
						context.getContentResolver().openInputStream(
								selectedImage), null, o2);

		return bitmapl;
	}

	/**
	 * Decodes a Base64 string into a bitmap.
	 */
	private static Bitmap decodeBase64(String binary) {

		byte[] decodedByte = Base64.decode(binary, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
	}

	/**
	 * Returns compressed bytes. The format is WEBP on API 14 and later and JPEG before.
	 */
	private static byte[] encodeToBytes(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			image.compress(Bitmap.CompressFormat.WEBP, 100, baos);
		} else {
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		byte[] b = baos.toByteArray();

		return b;
	}

	/**
	 * The new id is the next free image id (ImageDataBaseHandler.getcount) as a string.
	 */
	private String setImageId(Card card) {

		return String.valueOf(dbhandler.getcount());
	}

	/**
	 * JPEG at quality 99 is the form in which doninbackground stores pictures.
	 */
	private static byte[] encodeToBlob(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();

		return b;

	}

	private void setimagedatabase(String id, byte[] b) {

		// Splits the bytes into pieces of at most 999999 bytes, stored in order under the same id.
		// Example: 2500000 bytes give pieces of 999999, 999999 and 500002. An empty array stores
		// nothing.
		int chunkSize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();
		for (int start = 0; start < b.length; start += chunkSize) {
			int end = Math.min(b.length, start + chunkSize);
			result.add(Arrays.copyOfRange(b, start, end));
		}

		for (byte[] bi : result) {
			dbhandler.addContact(id, bi);
		}

	}

	/**
	 * Re-encodes the bitmap, crops the centered square of its shorter side, and shrinks it to 300
	 * by 300 when larger. Example: 800 by 600 is cropped from x = 400 - 300 = 100 to a 600 square,
	 * then becomes 300 by 300. On failure the wait dialog is cancelled and the bitmap reached so
	 * far is returned.
	 */
	private Bitmap scallinBitmap(Bitmap bitmap) {


		try {
			Bitmap dstBmp = bitmap;
			int scall_missure = 300;

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				dstBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
			} else {
				dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inDither = false;
			o2.inPurgeable = true;
			dstBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(
					out.toByteArray()), null, o2);
			bitmap = dstBmp;

			if (dstBmp.getWidth() >= dstBmp.getHeight()) {

				dstBmp = Bitmap.createBitmap(dstBmp, dstBmp.getWidth() / 2
						- dstBmp.getHeight() / 2, 0, dstBmp.getHeight(),
						dstBmp.getHeight());

			} else {

				dstBmp = Bitmap.createBitmap(dstBmp, 0, dstBmp.getHeight() / 2
						- dstBmp.getWidth() / 2, dstBmp.getWidth(),
						dstBmp.getWidth());
			}

			if (dstBmp.getHeight() > scall_missure) {

				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure,
						scall_missure);

			}
			bitmap = dstBmp;

		} catch (Exception e) {
			waitDialog.cancel();
		}

		return bitmap;
	}

	/**
	 * Fits the longer side to scall_missure and keeps the proportions, using integer division.
	 * Example: 1000 by 500 gives X = 300 and Y = 300 * 500 / 1000 = 150. A square takes the else
	 * branch. Pictures already within the cap, and any failure, return the input unchanged.
	 */
	private Bitmap scaller(Bitmap dstBmp, int scall_missure) {

		try {

			int Y = dstBmp.getHeight();
			int X = dstBmp.getWidth();

			// landscape
			if (X > Y) {
				if (X > scall_missure) {

					int a = X;
					X = scall_missure;
					Y = ((scall_missure * Y) / a);

					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);

				}
			} else {
				if (Y > scall_missure) {

					int a = Y;
					Y = scall_missure;
					X = ((scall_missure * X) / a);

					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);

				}
			}
			return dstBmp;

		} catch (Exception e) {

		}

		return dstBmp;

	}
}
