package com.welneria.nested.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welneria.nested.R;

import java.util.ArrayList;
import java.util.List;

public class databasepics {

	/**
	 * Both constructors set this, so it refers to the most recently created instance.
	 */
	public static databasepics intanse;
	Context context;

	GridView gridView;
	MyAdapter myAdapter;
	public AlertDialog newcarddialog;
	ImageDataBaseHandler dbhandler;
	ImageDownloader imageDownloader;
	List<View> convertViews = new ArrayList<View>();


	/**
	 * Grid position i shows the name at index i, and getCount returns this list's size; initialize
	 * replaces the whole list.
	 */
	public List<String> bitmapsNames = new ArrayList<String>();
	/**
	 * This list is parallel to images_Bitmap: the bitmap at index k was decoded for the name at
	 * index k, and imagesetter appends to both together.
	 */
	List<String> images_url = new ArrayList<String>();
	List<Bitmap> images_Bitmap = new ArrayList<Bitmap>();
	/**
	 * This is true while an imagesetter chain is running; imagequeqe starts a new chain only when
	 * it is false.
	 */
	boolean imagequeqe = false;
	/**
	 * This pending queue is paired by index with images_ImageView, and index 0 is the entry being
	 * processed.
	 */
	List<String> images_news = new ArrayList<String>();
	List<ImageView> images_ImageView = new ArrayList<ImageView>();

	public databasepics(Context mcontext, GridView mgridView, AlertDialog alertDialog) {

		intanse = this;

		context = mcontext;
		imageDownloader = new ImageDownloader(mcontext);

		newcarddialog = alertDialog;
		gridView = mgridView;

		// Loads the names that the adapter counts before the adapter is attached.
		initialize();

		setupgridview();

	}

	public void setupgridview() {

		this.myAdapter = new MyAdapter(context);

		gridView.setAdapter(this.myAdapter);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bitmapsNames.size();
		}

		@Override
		public Object getItem(int i) {
			// getItem and getItemId return placeholders; the grid's content comes only from
			// getView.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// reuse the cached view for this position when one exists
			if(i < convertViews.size() && convertViews.get(i) != null){
				view = convertViews.get(i);
			}else{
			view = this.inflater.inflate(R.layout.grid_adapter, viewGroup,false);
			itemHolder holder = new itemHolder(view);

			// Loading starts only when a cell is first inflated; a cached view keeps whatever
			// image was set on it earlier.
			Imageloading(holder.picture, bitmapsNames.get(i));


				// kept at its own position; positions the grid skipped hold null until asked for
				while(convertViews.size() <= i) convertViews.add(null);
				convertViews.set(i, view);
			}



			return view;
		}
	}

	static class itemHolder {
		View v;
		ImageView picture;

		public itemHolder(View view) {


			this.v = (LinearLayout) view
					.findViewById(R.id.layout_tagger);


			this.picture = (ImageView) view
					.findViewById(R.id.picture);
		}
	}

	public void initialize(){

		bitmapsNames.clear();


		// The opened handler is kept in dbhandler for later reads by imageLoader and imagesetter.
		dbhandler = new ImageDataBaseHandler(context);
		dbhandler.open();


		// add all database urls

		bitmapsNames = dbhandler.getAllurl();

	}

	public void imageLoader( final ImageView imageview, final String imageid) {


		try {


			new Thread(new Runnable() {


				@Override
				public void run() {
					// a potentially time consuming task
					Looper.prepare();

					// The decode runs off the UI thread, and only setImageBitmap is posted back,
					// because views are touched on the UI thread.
					final Bitmap bitmap = decodeBlob(dbhandler.getContant(imageid));

					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							imageview.setImageBitmap(bitmap);
						}

					});

				}
			}).start();


			Log.i("image loading", "ends");


			System.gc();
			Looper.loop();

		}catch (Exception e){
			imageview.setImageResource(R.drawable.ic_add_card);
		}

	}

	/**
	 * Decodes the whole byte array into a Bitmap using a 32 KB scratch buffer. BitmapFactory
	 * returns null for bytes it cannot decode, and a null array throws at decodedByte.length.
	 */
	public  static Bitmap decodeBlob(byte[] decodedByte) {
		Bitmap mbitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte [32 * 1024];

		mbitmap = BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length, opts);

		return mbitmap;
	}


	/**
	 * This constructor sets only the context and the dialog, leaving gridView, imageDownloader and
	 * dbhandler null for methods that use them.
	 */
	public databasepics(Context mcontext, AlertDialog alertDialog) {

		intanse = this;

		context = mcontext;


		newcarddialog = alertDialog;

	}



	public void Imageloading(final ImageView imageview, final String url){

		if(url.startsWith("http://") | url.startsWith("https://")){

			imageDownloader.displayImage(imageview, url, null);

		}else{

			Log.i("image loading", "starts");

			new Thread(new Runnable() {

				@Override
				public void run() {
					// a potentially time consuming task
					Looper.prepare();

					try{
						boolean notfoundimage = true;
						// Every cached entry is scanned, and each match posts its bitmap, so a
						// name cached twice sets the view twice.
						for(int i = 0 ; i < images_url.size(); i++){

							if(images_url.get(i).equals(url)){
								notfoundimage = false;
								final int num = i;
								((Activity)context).runOnUiThread(new Runnable() {
									public void run() {
										imageview.setImageBitmap(images_Bitmap.get(num));
									}

								});
							}

						}
						if(notfoundimage){
							// Only names not in the cache are queued; the chain decodes them and
							// adds them to the cache.
							imagequeqe(url, imageview);
						}
						System.gc();
						Looper.myLooper().quit();
						Looper.loop();

					}catch (Exception e){}

				}
			}).start();


			Log.i("image loading", "ends");



		}


	}



	/**
	 * Synchronized on this instance, like the blocks in imagesetter, so appending to both queues
	 * and testing the flag form one step relative to the chain's removal and flag clearing.
	 */
	public synchronized void imagequeqe(String url, ImageView imageview){
		try{

			Log.i("image queqe", "starts");

			images_news.add(url);
			images_ImageView.add(imageview);

			// A running chain will reach the new entry; otherwise one is started. For example,
			// three cells queued quickly start one chain, which handles them in order.
			if(!imagequeqe){
				imagequeqe = true;

				imagesetter();
			}

			Log.i("image queqe", "ends");
		}catch(Exception e){}
	}

	public void imagesetter(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// a potentially time consuming task
				Looper.prepare();

				try{
					Log.i("image setter", "starts");
					imagequeqe = true;

					// The head of the queue is always processed; if getContant throws or returns
					// null, control goes to the catch below, which downloads the picture instead.
					final byte[] decodedByte  = dbhandler.getContant(images_news.get(0));

					Log.i("aks size ____________",String.valueOf(decodedByte.length));

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDither = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;


					// RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha
					// channel.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;


					// With inScaled false the bitmap keeps its encoded pixel size, so
					// inTargetDensity causes no scaling.
					opts.inScaled = false;
					opts.inJustDecodeBounds = false;
					opts.inTargetDensity = 1;

					final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);


					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							Log.i("image setter", "ui thread starts");

							try{
								images_ImageView.get(0).setImageBitmap(bitmap);

								// The bitmap is cached under the same name, so later Imageloading
								// calls for that name skip the database.
								images_Bitmap.add(bitmap);
								images_url.add(images_news.get(0));

								// Both queues drop their head together, keeping the URL at index 0
								// paired with its ImageView; imagequeqe, on other threads, waits
								// until the chain has gone on or cleared the flag.
								synchronized (databasepics.this) {
								images_news.remove(0);
								images_ImageView.remove(0);

								Log.i("image setter", "ui thread ends");
								// The next step starts only after the head is removed, so each run
								// sees a new head; an empty queue clears the flag so that the next
								// imagequeqe starts a fresh chain.
								if(images_news.size() >0)imagesetter();else imagequeqe = false;
								}

							}catch (Exception e){}

						}

					});



					Log.i("image setter", "ends");
				}catch (Exception e){

					// not in the local database: download it from the owner's site
					try{
						// The stored owner name forms the folder the picture is fetched from; the
						// downloader receives the view, the name and this base.
						String baseUrl = "http://app.example/nest/websites/"+ getAppOwner()+ "/img/";

						imageDownloader.displayImageandsave(images_ImageView.get(0),images_news.get(0), baseUrl,null);


						synchronized (databasepics.this) {
						// Each removal is guarded on its own, so a failure on one list still lets
						// the other list drop its head and the chain continue.
						try{images_news.remove(0);
						}catch (Exception ex){}
						try{images_ImageView.remove(0);
						}catch (Exception ex){}


						Log.i("image setter", "ui thread ends");

						if(images_news.size() >0)imagesetter();else imagequeqe = false;
						}

					}catch(Exception ex){}
					}

				System.gc();
				Looper.myLooper().quit();
				Looper.loop();

				}
			}).start();



	}

	/**
	 * Reads "App_Owner" from the same preferences file the other classes use.
	 */
	public String getAppOwner(){
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String user =shared_preferences.getString("App_Owner","");
		return  user;
	}

     public String getAppUser(){
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String user =shared_preferences.getString("App_User","");
		return  user;
	}


}
