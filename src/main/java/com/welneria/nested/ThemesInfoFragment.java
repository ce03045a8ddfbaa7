/*
 * Lets the user edit a theme's title, description and logo, keeping every theme setting in one
 * delimited string stored under "SYS18_Theme" through DatabaseHandler. Each keystroke in the title
 * or description fields rewrites that string, and onResume reads the values back into the views. A
 * logo comes from a camera or gallery chooser, a grid of stored pictures, or a typed web link. A
 * chosen picture is decoded and shrunk on a worker thread, then saved as JPEG byte chunks in the
 * image database, and its new id becomes the "menu_logo" theme entry. onStart opens the image
 * database handler that the picker and save paths rely on, and onActivityResult creates the wait
 * dialog that those later paths dismiss.
 */
package com.welneria.nested;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.cards.Card;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.databasepics;
import com.welneria.nested.pages.stylish;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ThemesInfoFragment extends Fragment {

	/**
	 * Image store opened in onStart; used to count ids, add image chunks and read stored pictures.
	 * Each onStart replaces it with a newly opened handler.
	 */
	ImageDataBaseHandler dbhandler;

	/**
	 * Bitmap handed from onActivityResult to the worker thread; reassigned at each decode step and
	 * finally copied into cardBitmap.
	 */
	Bitmap yourSelectedImage;
	
	/**
	 * Compresses the bitmap at quality 100 (WEBP on API 14+, JPEG before) and decodes it again,
	 * center-crops a square whose side is the shorter edge, then shrinks the square to 300x300 if
	 * it is larger. Example: 800x600 gives an x offset of 400-300=100, a 600x600 crop, then
	 * 300x300. On any exception it dismisses waitDialog, so it expects that dialog to exist, and
	 * returns the source bitmap.
	 */
	public Bitmap scallinBitmap(Bitmap srcBmp) {
		Bitmap dstBmp;
		try {
			int scall_missure = 300;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
			else srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inDither = false;
			o2.inPurgeable=true;
			srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
			if (srcBmp.getWidth() >= srcBmp.getHeight()) {
				dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth()/2 - srcBmp.getHeight()/2, 0, srcBmp.getHeight(), srcBmp.getHeight());
			}else {
				dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight()/2 - srcBmp.getWidth()/2, srcBmp.getWidth(), srcBmp.getWidth());
			}
			if (dstBmp.getHeight() > scall_missure) {
				dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
			}
		}catch(Exception E){ 
			waitDialog.cancel();
			waitDialog.dismiss();
			return srcBmp;
		}
		return dstBmp;
	}
	
	
	/**
	 * Created in onActivityResult; closed by the worker's UI callback, by saveAsyncTask and by
	 * scallinBitmap's failure path.
	 */
	AlertDialog waitDialog;
	AlertDialog dialog;
	@Override
	public void onStart() {
		super.onStart();
		dbhandler=new ImageDataBaseHandler(getActivity());dbhandler.open();
		try{
			// Lookup or listener failures are swallowed and can leave these fields null, which is
			// why onResume wraps each setText in its own try.
			edit_title=((EditText)getView().findViewById(R.id.edit_title));
			edit_desc=((EditText)getView().findViewById(R.id.edit_desc));
			edit_desc.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					// Every text change rewrites and saves the whole theme string, so typing n
					// characters causes n database writes.
					SaveTheme("theme_text_desc", arg0.toString());					
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					
				}
			});
			edit_title.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					SaveTheme("menu_text", arg0.toString());
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					
				}
			});

		}catch(Exception E){}
	
		// The main container and the logo layout both open the same picker; onclick_img shows it
		// only when the clicked view's tag is not an integer.
		View ralativeview = getView().findViewById(R.id.RelativeLayout1);
		ralativeview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onclick_img(arg0);
			}
		});
		
		ralativeview = getView().findViewById(R.id.layout_logo);
		ralativeview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onclick_img(arg0);
			}
		});
		
	}

	ImageLoader Imageloader;
	ImageDownloader imageDownloader;
	public List<String>items_color=new ArrayList<String>();
	EditText edit_title;
	EditText edit_desc;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_information, container, false);
	}

	EditText edt1;
	ImageView img;
	int pos;
	View view;
	@Override
	public void onResume() {
		// Reloads the logo and texts on every resume; setText fires the watchers set in onStart,
		// so each value is also written back through SaveTheme.
		super.onResume();
	
		try{
			ImageView imageView = (ImageView)getView().findViewById(R.id.imageView1);
			// The stored menu_logo value, which is either an image id or a URL, is handed to the
			// activity's loader.
			DeskActivity.instance.Imageloading(imageView, GetTheme("menu_logo"));
		}catch(Exception E){}
		try{
			edit_title.setText(GetTheme("menu_text"));
		}catch(Exception E){}
		try{
			edit_desc.setText(GetTheme("theme_text_desc"));
		}catch(Exception E){}

	}

	// theme entries are stored as ##^##key##@##value
	public void SaveTheme(String key, String value){
		final String sep1="##^##";
		final String sep2="##@##";
		String datas="";
		try{
			datas=getThemefromDB();
		}catch(Exception E){}
		// Splits into key/value segments and looks for one starting with key+sep2. A match is
		// replaced through String.replace, which swaps every occurrence of that exact text;
		// otherwise the pair is appended. Example: "##^##a##@##1" with key "b" and value "2"
		// becomes "##^##a##@##1##^##b##@##2". If reading fails, the pair is appended to "".
		String[]strings=datas.split(Pattern.quote(sep1));
		boolean founded=false;
		for(String string:strings){
			if(string.startsWith(key+sep2)){
				datas=datas.replace(sep1+string, sep1+key+sep2+value);
				founded=true;
				break;
			}
		}
		if(!founded) datas+=sep1+key+sep2+value;
		saveThemetoDB(datas);
		setupdated("SYS18_Theme");
	}
	/**
	 * Keeps the last segment that matches the key and returns the text after that segment's last
	 * sep2; the +5 skips sep2's five characters. Example: "menu_text##@##Hello" gives "Hello". A
	 * missing key or any exception gives "".
	 */
	public String GetTheme(String key){
		try{
			final String sep1="##^##";
			final String sep2="##@##";
			String datas="";
			datas=getThemefromDB();
			String[]strings=datas.split(Pattern.quote(sep1));
			datas="";
			for(String string:strings){
				if(string.startsWith(key+sep2)){
					datas=string.substring(string.lastIndexOf(sep2)+5);
				}
			}
			return datas;
		}catch(Exception E){
			return "";
		}
	}
	/**
	 * Opens a new handler on each call and replaces the entire stored theme string; exceptions are
	 * swallowed, so a failed write produces no error.
	 */
	public void saveThemetoDB(String code){
		DatabaseHandler dbHandler=new DatabaseHandler(getActivity());
		dbHandler.open();
		try{
		
			dbHandler.changeContant("SYS18_Theme", code);
			dbHandler.close();
		}catch(Exception E){return;}
	}

	/**
	 * Opening errors are swallowed, but the read still runs; exceptions from getContant reach the
	 * callers, and both callers catch them.
	 */
	public String getThemefromDB(){
		DatabaseHandler dbHandler=new DatabaseHandler(getActivity());
		try{
			dbHandler=new DatabaseHandler(getActivity());
			dbHandler.open();
		}catch(Exception E){}
		String theme = dbHandler.getContant("SYS18_Theme");
		dbHandler.close();
		return theme;
	}
	
	/**
	 * Performs a blocking HTTP GET with a 10 s connect timeout and a 15 s read timeout, so it must
	 * run off the main thread. The body is decoded as ISO-8859-1 and read line by line, with "\n"
	 * appended after each line. Any failure returns "".
	 */
	public String getcontents(String url){
		try{
			int timeoutConnection = 10000;
			int timeoutSocket = 15000;

			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget); 
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent(); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8); 
			StringBuilder sb = new StringBuilder(); 
			String line = null;

			while ((line = reader.readLine()) != null) { 
				sb.append(line + "\n"); 
			}
			String html = sb.toString();
			is.close();

			if(html==null)return"";
			return html;
		}catch(Exception E){
			return"";
		}
	}
	List <String> Roots;
	/**
	 * Absolute path of the camera target file, kept so onActivityResult can rebuild f if f is
	 * null.
	 */
	private String cameraFile = null;
	int numbersaver = -1;
	public void onclick_img(View v){
		final Context context=getActivity();
		// A tag that parses as an integer makes the click do nothing. A null tag
		// (NullPointerException) or a non-numeric tag lands in the catch and shows the source
		// dialog.
		try{Integer.valueOf(v.getTag().toString());
		}catch(Exception E){
			AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
			builderInner.setTitle("select source:");
			builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialoge_checkmark);
			arrayAdapter.add(" new");
			arrayAdapter.add(" previous");
			arrayAdapter.add(" web link");

			builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int pos) {

					// pos is the row index in the order the rows were added: 0 new, 1 previous, 2
					// web link.
					switch (pos) {
					case 0:
						outurl = "";
						cardBitmap = null;
						dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
						if (!dir.isDirectory())
							dir.mkdir();
						destImage = new File(dir, String.valueOf(new Date().getTime()) + ".jpg");
						cameraFile = destImage.getAbsolutePath();

						try {
							if (!destImage.createNewFile())
								Log.e("check", "unable to create empty file");
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						// f is the file the worker decodes when the result carries no usable URI.
						f = new File(destImage.getAbsolutePath());

						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));

						Intent pickIntent = new Intent();
						pickIntent.setType("image/*");
						pickIntent.setAction(Intent.ACTION_GET_CONTENT);

						String pickTitle = "choose :";
						Intent chooserIntent = Intent.createChooser(pickIntent,
								pickTitle);
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								new Intent[] { i });
						startActivityForResult(chooserIntent, SELECT_PICTURE);
						break;
					case 1:
						final LayoutInflater secondInflater = getActivity().getLayoutInflater();
						View view = secondInflater.inflate(R.layout.dialoge_databasepics, null);
						AlertDialog.Builder builderInner = new AlertDialog.Builder(context);
						builderInner.setView(view);
						builderInner.setTitle("choose a picture :");
						builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDia = builderInner.show();
						GridView gridV = (GridView)view.findViewById(R.id.gridView1);
						gridV.setSelector(R.drawable.mainactivity_selector);
						gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView arg0, View v, int position, long arg3) {
								// Maps the grid position to a stored name, then loads and decodes
								// its bytes. A failed load leaves cardBitmap unchanged, but the
								// name is still saved as menu_logo.
								outurl=databasepics.intanse.bitmapsNames.get(position);
								ImageView img=(ImageView)getView().findViewById(R.id.imageView1);
	
								try{cardBitmap = decodeBlob(dbhandler.getContant(outurl));
								}catch(Exception E){}
								
								try{img.setImageBitmap(cardBitmap);
								}catch(Exception E){}
								SaveTheme("menu_logo", outurl);
								databasepics.intanse.newcarddialog.cancel();
							}
						});
						new databasepics(context, gridV, alertDia);
						break;
					case 2:
						// The preview is cleared before the URL dialog appears, so it stays empty
						// if the user cancels.
						ImageView img=(ImageView)getView().findViewById(R.id.imageView1);
						img.setImageDrawable(null);
						final LayoutInflater inflater = getActivity().getLayoutInflater();
						View v = inflater.inflate(R.layout.menu_edit, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setView(v);
						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText edt = (EditText)v.findViewById(R.id.edt_menu);
								String url = edt.getText().toString();
								dialog.dismiss();
								if(!url.trim().equals("")){
									if(!url.contains("http://")&&!url.contains("https://")) 
										url = "http://" + url;
									outurl=url;
									ImageView img=(ImageView)getView().findViewById(R.id.imageView1);
									// cardBitmap gets a placeholder drawable while ImageDownloader
									// fills the preview; the URL itself, not an image id, is
									// stored as menu_logo.
									cardBitmap =  BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_add);
		
									img.setImageBitmap(null);
									ImageDownloader imageDownloader = new ImageDownloader(context);
									imageDownloader.displayImage(img, outurl, null);
									SaveTheme("menu_logo", outurl);
									databasepics.intanse.newcarddialog.cancel();
								}
								else {
									ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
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
	 * Called from the worker's UI callback once the processed bitmap is in cardBitmap.
	 */
	public void onclick_save(View v){
		new saveAsyncTask().execute();
	}

	/**
	 * doInBackground stores cardBitmap under a new id and returns true only when a bitmap existed.
	 * onPostExecute runs on the UI thread, records that id as menu_logo and closes waitDialog.
	 */
	public class saveAsyncTask extends AsyncTask<Void, Void, Boolean>{

		String urlid = "";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean errors = true;
			if(cardBitmap!=null){
				// The id is dbhandler.getcount() as text, read before the chunks are added.
				urlid = setImageId(null);
				setimagedatabase(urlid, encodeToBlob(cardBitmap));
				setupdated(urlid);
				errors=true;
			}else errors=false;
			return errors;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				SaveTheme("menu_logo", urlid);
			}
			try{
				waitDialog.cancel();
				waitDialog.dismiss();
			}catch(Exception E){}

		}
	}
	/**
	 * The card argument plays no part; the result is only the handler's count in decimal.
	 */
	public String setImageId(Card card){
		return String.valueOf(dbhandler.getcount());
	}
	/**
	 * JPEG at quality 99. If compression throws, it is retried once, and a second exception
	 * propagates to the caller.
	 */
	public static byte[] encodeToBlob(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		try{image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}catch(Exception e){
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}
		byte[] imageBytes = baos.toByteArray(); 
		return imageBytes;
	}

	/**
	 * Uses a 32 KB temporary decode buffer. BitmapFactory returns null when the bytes are not a
	 * decodable image, and a null array throws at length.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither=false;
		opts.inPurgeable=true;
		opts.inInputShareable=true;
		opts.inTempStorage=new byte[32 * 1024];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);
	}
	/**
	 * Invalid Base64 input throws IllegalArgumentException from Base64.decode.
	 */
	public static Bitmap decodeBase64(String question){
		byte[] decodedByte = Base64.decode(question, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	// stores the image bytes in chunks of at most 999999 bytes
	public void setimagedatabase(String url,byte[]byts){
		final int chunksize=999999;
	
		List<byte[]> result = new ArrayList<byte[]>();

		// Example: 2,500,000 bytes give chunks of 999,999, 999,999 and 502,002 bytes, each added
		// under the same url in order. An empty array adds nothing.
		for (int start = 0; start < byts.length; start += chunksize) {
			int end = Math.min(byts.length, start + chunksize);
			result.add(Arrays.copyOfRange(byts, start, end));
		}
		for(byte[]bi:result){
			dbhandler.addContact(url, bi);
		}
	}
	/**
	 * Reads the stored list from shared preferences and splits it on sep; "##@##" has no regex
	 * metacharacters, so split matches it literally. check turns true if any non-blank entry
	 * exists, and url is appended to the local string only when none exists.
	 */
	public void setupdated(String url){
		SharedPreferences sharedPref;
		sharedPref =getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String string=sharedPref.getString("sharing_url_update_image", "");
		final String sep="##@##";
		String[]urlsstring=string.split(sep);
		boolean check=false;
		for(String s:urlsstring){
			if(s!=null&&!s.trim().equals("")){
				check=true;
			}	
		}

		if(!check){
			string+=sep+url;
		}
	}
	/**
	 * Caches a row view's name text, image, logo image and click layout so each is looked up once
	 * per view.
	 */
	static class headerHolder {

		TextView tvName;
		RelativeLayout layoutonclick;
		ImageView image;
		ImageView logoimage;
		
		public headerHolder (View convertView){
			tvName=(TextView) convertView.findViewById(R.id.adaptortext);
			image=(ImageView)convertView.findViewById(R.id.imageView1);
			logoimage=(ImageView)convertView.findViewById(R.id.logoimage);
			layoutonclick=(RelativeLayout) convertView.findViewById(R.id.layout_tagger);
		}
	}

	/**
	 * Colors the toast background from a color string, ignoring unparsable colors, and shows the
	 * icon and text stretched across the top for a short duration.
	 */
	public void ToasterIamge(String string, int res, String color){
		LayoutInflater inflater =getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) getView().findViewById(R.id.toast_layout_root));
		try{
			layout.setBackgroundColor(Color.parseColor(color));
		}catch(Exception E){}

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(res);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	public void Toaster(final String string){

	}



	/**
	 * Rotates cardBitmap 90 degrees clockwise with filtering, so width and height swap (300x200
	 * becomes 200x300), and refreshes the preview. A null cardBitmap throws inside the try, and
	 * nothing changes.
	 */
	public void RotateBitmap(View v){
		try{
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,cardBitmap.getWidth(), cardBitmap.getHeight(),matrix, true); 
			ImageView img=(ImageView) getView().findViewById(R.id.imageView1);
			img.setImageBitmap(cardBitmap);
		}catch(Exception E){}
	}
	String Url = "";
	String MainText = "";
	String del = "";
	
	/**
	 * Logo bitmap waiting to be saved; set by the picker paths and the worker, read by
	 * saveAsyncTask and RotateBitmap.
	 */
	Bitmap cardBitmap=null;
	private File destImage;
	private File dir;
	private File f;
	private static final int SELECT_PICTURE = 1;
	/**
	 * Set when the returned intent gives no decodable URI, telling the worker to decode the camera
	 * file instead.
	 */
	boolean camera = false;
	/**
	 * Name or URL of the current logo choice.
	 */
	String outurl = "";
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// Handles every result regardless of request or result code. It shows a non-cancelable
		// dialog, then tries the returned URI; a null intent or a URI that fails falls back to the
		// camera file.
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		camera = false;
		waitDialog = new stylish().SmoothProgressBar(getActivity(), "saving, please wait");
		waitDialog.setMessage("compressing, please wait");
		waitDialog.setCancelable(false);
		waitDialog.show();

		try {
			Uri selectedImage = imageReturnedIntent.getData();
			yourSelectedImage =decodeUri(selectedImage);
		} catch (Exception e) {
			
				try {
					if(f==null){
						if(cameraFile!=null)
							f=new File(cameraFile);
						else Log.e("check", "camera file object null line no 279");
					}else Log.e("check", f.getAbsolutePath());
					camera = true;
				} catch (Exception ex) {
					waitDialog.cancel();
					waitDialog.dismiss();
					return;
				}
		}
		try {
			// Decoding and scaling run off the main thread, and the UI work is posted back to it
			// through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The worker thread needs its own Looper to run code that requires one. It is
					// quit before loop(), so the thread ends once the work is done.
					Looper.prepare();
					if (camera) {
						yourSelectedImage=BitmapFactory.decodeFile(f.getAbsolutePath());
					}
					boolean isitdone1 = false;
					try {
						int scall_missure = 300;
						boolean done = true;
						try {
							// re-encode the picture as RGB_565 before shrinking it
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
							else yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
							BitmapFactory.Options o2 = new BitmapFactory.Options();
							o2.inDither = false;
							o2.inPurgeable = false;
							// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and
							// inScaled=false keeps the pixel size independent of screen density.
							o2.inPreferredConfig = Bitmap.Config.RGB_565;
							o2.inScaled = false;
							o2.inJustDecodeBounds = false;
							o2.inTargetDensity = 1;
							yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
							try {
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);
							} catch (OutOfMemoryError ignored) {}
						} catch (OutOfMemoryError oom) {
							try{
								yourSelectedImage = scaller(yourSelectedImage, scall_missure);
							}catch(Exception ee){
								yourSelectedImage = null;
								done = false;
							}
						}
						// Reached on both the normal path and the out-of-memory path; only an
						// Exception escaping the block leaves it false.
						isitdone1 = true;
					}catch(Exception E){
						yourSelectedImage = null;
					}
					final boolean isitdone = isitdone1;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(isitdone){
								try{
									if(yourSelectedImage!=null){
										ImageView img=((ImageView)getView().findViewById(R.id.imageView1));
										img.setImageBitmap(yourSelectedImage);
										cardBitmap=yourSelectedImage;
										onclick_save(null);
									}
								}catch(Exception E){}
								waitDialog.cancel();
								waitDialog.dismiss();

							}
							// Closes the dialog outside the isitdone check, so it also closes when
							// processing failed.
							try{
								waitDialog.cancel();
								waitDialog.dismiss();
							}catch(Exception E){}

						}
					});
					System.gc();
					Looper.myLooper().quit();
					Looper.loop();

				}
			}).start();
		} catch (Exception e) {
			waitDialog.cancel();
			waitDialog.dismiss();
		}
	}




	/**
	 * Opens the URI through the content resolver and decodes it at full size; a URI that cannot be
	 * opened throws FileNotFoundException.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		BitmapFactory .Options o2 = new BitmapFactory.Options();
		o2.inDither=false;
		o2.inPurgeable=true;
		o2.inInputShareable=true;
		return BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage), null,o2);
	}

	
	/**
	 * Shrinks the image so its longer side equals scall_missure, keeping the aspect ratio with
	 * integer arithmetic. Example: 1200x800 at 300 gives X=300 and Y=300*800/1200=200. Square
	 * images take the height branch, images already within the limit come back unchanged, and any
	 * exception returns the input.
	 */
	public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
		try {
			Bitmap dstBmp = srcBmp;
			int Y = dstBmp.getHeight();
			int X = dstBmp.getWidth();
			if (X > Y) {

				if (X > scall_missure) {
					int a = X;
					X = scall_missure;
					Y = scall_missure * Y / a;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}
			} else {

				if (Y > scall_missure) {
					int a = Y;
					Y = scall_missure;
					X = scall_missure * X / a;
					dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
				}

			}
			srcBmp = dstBmp;
		}catch(Exception ignored){

		}
		return srcBmp;
	}
	

}
