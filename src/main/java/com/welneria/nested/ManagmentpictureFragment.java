/*
 * Shows every stored image in a grid and lets the user delete one image or prune the images that
 * no page still references. onStart wires the grid: Grider loads every image id into bitmapsNames
 * and attaches MyAdapter, whose getView inflates each cell once and calls Imageloading. Web
 * addresses go to ImageDownloader. Other ids are first looked up in the in-memory cache
 * (images_url and images_Bitmap) on a background thread. Misses are queued through imagequeqe,
 * where a single imagesetter chain decodes one database blob at a time and, if reading or decoding
 * throws, downloads the image instead. CleanUp walks every root page with imagegetter to collect
 * the referenced ids in ImageUsing, then deletes every other id.
 */
package com.welneria.nested;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.nested.cards.Card;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ManagmentpictureFragment extends Fragment {
	/**
	 * dbhandler is opened in initialize and serves the id list and blob reads; imagedbHandler is
	 * opened in onStart and serves deletions.
	 */
	ImageDataBaseHandler dbhandler, imagedbHandler;
	Context context;
	ImageDownloader imageDownloader;
	GridView gridView;
	MyAdapter myAdapter;
	/**
	 * Ids referenced by pages, filled by imagegetter and tested with contains during CleanUp, so
	 * duplicates do no harm.
	 */
	List<String> ImageUsing = new ArrayList<String>();
	DatabaseHandler dbHandler;
	/**
	 * Grid cells cached by position; it must be cleared whenever bitmapsNames changes, or cells
	 * keep images from old positions.
	 */
	List<View> convertViews = new ArrayList<View>();
	public List<String> bitmapsNames = new ArrayList<String>();
	/**
	 * Parallel to images_Bitmap: the bitmap at index i was decoded for the id at index i, and both
	 * are appended together on the UI thread.
	 */
	List<String> images_url = new ArrayList<String>();
	List<Bitmap> images_Bitmap = new ArrayList<Bitmap>();
	/**
	 * True while an imagesetter chain is running; it is read and changed under the fragment's
	 * lock.
	 */
	boolean imagequeqe = false;
	/**
	 * Pending ids and their target views, kept as parallel lists whose head at index 0 is the item
	 * being processed.
	 */
	List<String> images_news = new ArrayList<String>();
	List<ImageView> images_ImageView = new ArrayList<ImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_file_picture, container, false);
	}
	
	/**
	 * The item click handlers use imagedbHandler, which is opened at the end of this method;
	 * clicks can only arrive after onStart returns.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		
		GridView gridV = (GridView)(getView()).findViewById(R.id.gridView1);
		gridV.setSelector(R.drawable.mainactivity_selector);
		
			gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View v, final int pos, long id) {
				AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
				builderInner.setTitle(getResources().getString(R.string.dialoge_removingimage));
				builderInner.setMessage(getResources().getString(R.string.dialoge_douremovethisimage));

				builderInner
				.setPositiveButton(getResources().getString(R.string.dialoge_remove), new DialogInterface.OnClickListener() {
				    @SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog,int which) {
				        // Removing position 2 of 5 moves the old items 3 and 4 down to 2 and 3, so
				        // the whole view cache is dropped and rebuilt; any failure is swallowed
				        // and no toast is shown.
				        try {
				     	imagedbHandler.deleteContact(bitmapsNames.get(pos));
				     	bitmapsNames.remove(pos);
				     	convertViews.clear();
				       	myAdapter.notifyDataSetChanged();
				       	Toaster("Image Removed");
				        } catch (Exception e) {};


				    }
				});
				builderInner
				.setNegativeButton(getResources().getString(R.string.dialoge_cancel), new DialogInterface.OnClickListener() {
				    
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog,int which) {
				        dialog.dismiss();

				    }
				});

				builderInner.show();
			}
		});
		
		// Grider opens its own dbhandler and fills the grid before the two handlers below are
		// opened.
		Grider(getActivity(), gridV);
		// set up database
				dbHandler = new DatabaseHandler(getActivity());
				dbHandler.open();
				// set up database
				imagedbHandler = new ImageDataBaseHandler(getActivity());
				imagedbHandler.open();
		
	}

	/**
	 * Posts to the UI thread so background threads can call it; the custom layout's icon is hidden
	 * and the text spans the top of the screen, and failures inside the runnable are swallowed.
	 */
	public void Toaster(final String string) {
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				try {
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					View layout = inflater.inflate(
							R.layout.toast_layout,
							(ViewGroup) getView().findViewById(
									R.id.toast_layout_root));

					ImageView image = (ImageView) layout
							.findViewById(R.id.image);
					image.setVisibility(View.GONE);
					TextView text = (TextView) layout
							.findViewById(R.id.text);

					text.setText(string);

					Toast toast = new Toast(getActivity());
					toast.setGravity(Gravity.FILL_HORIZONTAL
							| Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				} catch (Exception e) {
					;
				}
			}
		});

	}

	/**
	 * Asks for confirmation, then marks every image reachable from a root page and sweeps the rest
	 * from the image database.
	 */
	@SuppressLint("ShowToast")
	public void CleanUp() {
	

	AlertDialog.Builder builderInner = new AlertDialog.Builder(
				getActivity());
		builderInner
				.setTitle("Warrning ");
		builderInner
				.setMessage("Are you sure you want to delete images that you dont use for now ?");

		builderInner.setPositiveButton("Remove",
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						try {
							// get all root
							List<String> RootLists = dbHandler.getRoots();
							// One walked set is shared by all roots, so a page reachable from two
							// roots is read only once.
							Set<String> walked = new HashSet<String>();

							// get all pages
							for (String page : RootLists) {
								// default get image of root
								try {
									// A root that throws is skipped, and the remaining roots are
									// still walked.
									imagegetter(page, walked);
								} catch (Exception e) {
									;
								}
							}
							List<String> ImageAll = imagedbHandler.getAllurl();
							List<String> ImageGarbage = new ArrayList<String>();

							// An id counts as garbage only if no walked card named it, either
							// directly or through a type 4 list.
							for (String img : ImageAll) {
								if (!ImageUsing.contains(img)) {
									ImageGarbage.add(img);
								}
							}

							// to delete
							for (String img : ImageGarbage) {
								imagedbHandler.deleteContact(img);
							}

							// update list
							bitmapsNames = dbhandler.getAllurl();
							convertViews.clear();
							myAdapter.notifyDataSetChanged();
							Toaster("Done ...");
						} catch (Exception e) {
							;
						}
					}
				});
		builderInner
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@SuppressWarnings("deprecation")
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});

		builderInner.show();
	}

	/**
	 * Walks a page's cards depth first, adding every image id found to ImageUsing; a page already
	 * in walked is skipped, which also stops recursion into another root.
	 */
	public void imagegetter(String url, Set<String> walked) {
		// only pages not walked yet
		if (walked.add(url)) {
			try {
				// define getting cards list
				List<Card> cards = new ArrayList<Card>();

				// take records from database
				String Records = dbHandler.getContant(url);
				// A page with empty contents has no cards and contributes nothing.
				if (!Records.equals("")) {
					try {
						cards.clear();
						// Cards are joined by ##^##, and the separator is quoted because ^ is a
						// regex metacharacter; "a##^####^##b" yields "a", "" and "b", and the
						// empty piece is skipped.
						String[] fields = Records.split(Pattern
								.quote("##^##"));
						for (String field : fields) {
							if (!field.equals("")) {
								try {
									// A field that Card rejects is dropped alone, and the rest of
									// the page is still read.
									cards.add(new Card(field));
								} catch (Exception e) {
									;
								}
							}
						}
					} catch (Exception e) {
						;
					}

					// Each card's linked page is walked before the card's own ids are added, so
					// the walk is depth first.
					for (Card c : cards) {

						// if there are other pages into child , collect
						// their images too
						if (!c.url.equals("")) {
							// Pages that link to each other end here, as each page is walked once.
							imagegetter(c.url, walked);
						}
						if (!c.ImageId.equals("")) {
							ImageUsing.add(c.ImageId);
						}
						// For type 4 cards, every string in stringlist is also counted as an image
						// in use.
						if (c.Type == 4) {
							for (String string : c.stringlist) {
								ImageUsing.add(string);
							}
						}

					}
				}
			} catch (Exception e) {
				// A failure stops only this page; ids already added stay in ImageUsing.
				;
			}
		}
	}

	/**
	 * initialize must run before setupgridview so that the new adapter counts the freshly loaded
	 * ids.
	 */
	public void Grider(Context mcontext, GridView mgridView) {
		this.context = mcontext;
		imageDownloader = new ImageDownloader(mcontext);
		gridView = mgridView;

		initialize();
		setupgridview();
	}

	public void setupgridview() {
		myAdapter = new MyAdapter(getActivity());
		gridView.setAdapter(myAdapter);

	}

	/**
	 * Clears the caches and replaces bitmapsNames with the ids from a newly opened dbhandler.
	 */
	public void initialize() {
		bitmapsNames.clear();
		convertViews.clear();
		dbhandler = new ImageDataBaseHandler(getActivity());
		dbhandler.open();
		bitmapsNames = dbhandler.getAllurl();

	}

	/**
	 * Reads the blob on a new thread, decodes it with decodeBlob and sets it from the UI thread;
	 * if starting this throws, the add-card drawable is shown.
	 */
	public void imageLoader(final ImageView imageview, final String imageid) {

		try {

// start thread getting
			new Thread(new Runnable() {
				@Override
				public void run() {

					Looper.prepare();
					final Bitmap bitmap = decodeBlob(dbhandler.getContant(imageid));

					getActivity().runOnUiThread(new Runnable() {
						public void run() {

							imageview.setImageBitmap(bitmap);

						}
					});

				}

			}).start();
			Log.i("image loading", "ends");

			System.gc();
			Looper.loop();
		} catch (Exception e) {
			imageview.setImageResource(R.drawable.ic_add_card);

		}
	}

	/**
	 * Decodes without dithering, as purgeable and input-shareable, and uses a 32 × 1024 =
	 * 32768-byte scratch buffer; a null array throws at length.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inTempStorage = new byte[32 * 1024];
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length, opt);

		return bitmap;
	}	
	
	public void Imageloading(final ImageView imageview, final String url) {
		try {
			if (url.startsWith("http://") | url.startsWith("https://")) {
				imageDownloader.displayImage(imageview, url, null);

			} else {
				Log.i("image loading", "starts");

				new Thread(new Runnable() {
					@Override
					public void run() {

						Looper.prepare();
						boolean notfoundimage = true;
						for (int i = 0; i < images_url.size(); i++) {
							// The loop index is copied into a final so the UI runnable can capture
							// it.
							final int num = i;
							if (images_url.get(i).equals(url)) {

								notfoundimage = false;
								((Activity) context)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {

												imageview
														.setImageBitmap(images_Bitmap
																.get(num));
											}
										});
							}
						}
						// Only a cache miss enters the decoding queue.
						if (notfoundimage) {
							imagequeqe(url, imageview);
						}
						System.gc();
						// Quitting first makes the following loop() return at once, so the thread
						// ends.
						Looper.myLooper().quit();
						Looper.loop();

					}

				}).start();
				Log.i("image loading", "ends");

			}
		} catch (Exception e) {
			;
		}
	}



	/**
	 * Appends to the pending lists; the flag makes sure only one imagesetter chain runs at a time.
	 * Loading threads call this at once, so it holds the same lock as the chain's removals.
	 */
	public synchronized void imagequeqe(String url, ImageView imageview) {
		try {
			Log.i("image queqe", "starts");
			images_news.add(url);
			images_ImageView.add(imageview);
			// The first caller sets the flag and starts the chain, and later callers only append.
			// Three quick requests for A, B and C start one chain with the queue A, B, C.
			if (!imagequeqe) {
				imagequeqe = true;
				imagesetter();

			}
			Log.i("image queqe", "ends");
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Each link handles only the head of the queue and starts the next link after removing it, so
	 * only one decode runs at a time.
	 */
	public void imagesetter() {
		// start a thread to set image

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					Log.i("image setter", "starts");
					imagequeqe = true;
					Bitmap bitmap;

					// Reads the blob for the head id; a null blob throws at .length and takes the
					// download path.
					byte[] decodedByte = (dbhandler
							.getContant(images_news.get(0)));
					Log.i("aks size ____________",
							String.valueOf(decodedByte.length));
					bitmap = null;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inDither = false;
					opt.inPurgeable = true;
					opt.inInputShareable = true;

					// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100×100
					// image takes 20,000 bytes instead of 40,000; inScaled false keeps the stored
					// size.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inScaled = false;
					opt.inJustDecodeBounds = false;
					opt.inTargetDensity = 1;
					bitmap = BitmapFactory.decodeByteArray(decodedByte, 0,
							decodedByte.length, opt);

					final Bitmap fbitmap = bitmap;

					// The view update, the cache append and the queue removal all happen on the UI
					// thread, in that order.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Log.i("image setter", "ui thread starts");
							try {
								images_ImageView.get(0).setImageBitmap(fbitmap);
								images_Bitmap.add(fbitmap);
								// Appended right after the bitmap so both cache lists keep
								// matching indices.
								images_url.add(images_news.get(0));
								// imagequeqe, on other threads, waits until the chain has gone on
								// or cleared the flag.
								synchronized (ManagmentpictureFragment.this) {
								images_news.remove(0);
								images_ImageView.remove(0);
								Log.i("image setter", "ui thread ends");

								if (images_news.size() > 0) {
									imagesetter();
								} else {
									imagequeqe = false;
								}
								}
							} catch (Exception e) {
								;
							}
						}
					});

					Log.i("image setter", "ends");
				} catch (Exception e) {
					// When reading or decoding throws, the head is shown and saved through
					// ImageDownloader under the app owner's image folder; this result is not added
					// to the cache.
					try {

						String baseUrl = "http://app-server.example/files/"
								+ "websites/" + getAppOwner() + "/img/";

						// Create Image Show it and Save it
						imageDownloader.displayImageandsave(
								images_ImageView.get(0), images_news.get(0),
								baseUrl, null);

						synchronized (ManagmentpictureFragment.this) {
						// Each removal is guarded separately, so a failure on one list still lets
						// the other list be trimmed.
						try {
							images_news.remove(0);
						} catch (Exception e1) {
						}
						try {
							images_ImageView.remove(0);
						} catch (Exception e1) {
						}
						Log.i("image setter", "ui thread ends");

						if (images_news.size() > 0) {
							imagesetter();
						} else {
							imagequeqe = false;
						}
						}
					} catch (Exception e1) {
					}
				}

				// The same quit-then-loop pair lets this worker thread finish.
				System.gc();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Holds the tag layout and the picture view found in one inflated grid cell.
	 */
	static class itemHolder {

		View v;
		ImageView picture;

		public itemHolder(View convertView) {
			v = (LinearLayout) convertView.findViewById(R.id.layout_tagger);
			picture = (ImageView) convertView.findViewById(R.id.picture);

		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context Context) {
			inflater = LayoutInflater.from(Context);
		}

		@Override
		public int getCount() {
			// One cell per stored id.
			return bitmapsNames.size();
		}

		@Override
		public Object getItem(int i) {
			return bitmapsNames.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			View v;
			itemHolder holder;
			// Each position's view is inflated and loaded once and kept at its index in
			// convertViews; a position past a gap in the cache is not kept.
			if (i < convertViews.size()) {
				v = convertViews.get(i);
			} else {
				v = inflater.inflate(R.layout.grid_adapter, viewGroup, false);
				holder = new itemHolder(v);
				// Loading starts only when a cell is first inflated, so a cached cell never
				// reloads its image.
				Imageloading(holder.picture, bitmapsNames.get(i));
				if (i == convertViews.size()) convertViews.add(v);
			}
			return v;
		}
	}

	/**
	 * Returns the App_Owner value from shared_preferences_test, or "" if it is unset; imagesetter
	 * puts it into the download address.
	 */
	public String getAppOwner() {
		return getActivity().getSharedPreferences("shared_preferences_test",
				Context.MODE_PRIVATE).getString("App_Owner", "");
	}

	/**
	 * Returns the App_User value from the same preferences, or "" if it is unset.
	 */
	public String getAppUser() {
		return getActivity().getSharedPreferences("shared_preferences_test",
				Context.MODE_PRIVATE).getString("App_User", "");
	}
	
}
