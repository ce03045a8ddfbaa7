/*
 * Uploads locally changed pages and images to a sync server and, when the server holds a newer
 * version, offers to replace the local databases with the server's content. A button tap starts
 * SyncTask, which reads owner, user and password from shared preferences, checks versions through
 * getver and isSycn, then posts each changed page, each changed image and each deletion in turn.
 * Every reply passes through getTagValue and PostResultAnalize, which leave their outcome in the
 * shared fields done and massage for the caller to read right after the call. The download path
 * walks pages recursively from the roots, queues image names, then fetches the images and stores
 * them in chunks, while a final dialog reports success or the last server message.
 */
package com.welneria.nested.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.cards.Card;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.JSONParser;
import com.welneria.nested.pages.stylish;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * Both database handlers are opened in onCreate and then used from background threads by the
 * upload task and by the download thread started from sync_server.
 */
public class SenderinfoActivity extends Activity {

	JSONParser jsonParser = new JSONParser();
	boolean torf = false;
	/**
	 * Holds the server version last read by isSycn, where -1 means the version could not be read.
	 */
	int lastserverupdate=-2;
	AlertDialog pDialog;
	EditText inputmail;
	Context context;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	DatabaseHandler dbHandler;
	ImageDataBaseHandler imagedbHandler;
	
	/**
	 * The upload loop reads this as (content, link) pairs, with content at the even index and its
	 * link at the next odd index; getcontants puts the roots pair first.
	 */
	List<String> contents =new ArrayList<String>();
	List<String> updated=new ArrayList<String>();
	
	/**
	 * Names of images to upload, and below, names of images marked deleted that the server should
	 * delete.
	 */
	List<String> imgupdated=new ArrayList<String>();
	List<String> imgdeleted=new ArrayList<String>();
	
	/**
	 * Image names gathered while walking downloaded pages; imageFromSeverToDB fetches each one,
	 * duplicates included.
	 */
	List<String> imageFromSeverToDB=new ArrayList<String>();
	/**
	 * Links already fetched in the current download walk; syncToserver checks it first so link
	 * cycles do not recurse forever.
	 */
	List<String> SeenPages=new ArrayList<String>();
	
	/**
	 * Set to false at the start of each PostResultAnalize and set to true only for a content reply
	 * or a success code.
	 */
	boolean done=false;// for result return
	
	/**
	 * Server error log that ErorHandler extends for each code; SyncTask resets it before each run.
	 */
	String Logs="responded Logs :";
	/**
	 * Latest text from reply parsing: the fetched content on success, the message for an error
	 * code, or the no-connection text. onPostExecute shows it when a run stops.
	 */
	String massage="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_senderinfo);

		// permitAll lifts StrictMode's checks on this thread, so network or disk work on the main
		// thread is not flagged.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Log.i("sender", "started ... ");
		
		// apply the theme color to the layout background
				try {
					// If reading the theme color throws, the empty catch leaves the layout with
					// its own background.
					View layoutcolor = findViewById(R.id.layout_backcolor);
					layoutcolor.setBackgroundColor(DeskActivity.instance . theme_color);
				} catch (Exception e) {
				}
				
		// The handlers are opened once here and kept in fields; the download path replaces both
		// after deleting the databases.
		imagedbHandler=new ImageDataBaseHandler(getApplicationContext());
		imagedbHandler.open();
		imagedbHandler.setinitilize();
		
		dbHandler=new DatabaseHandler(getApplicationContext());
		dbHandler.open();
		dbHandler.setinitilize();
		
		inputmail=(EditText)findViewById(R.id.etPhone);	
		 context=SenderinfoActivity.this;
	}


	/**
	 * Starts a sync run. From Honeycomb on, executeOnExecutor puts the task on the thread pool
	 * instead of the default serial executor.
	 */
	public void onclick_sendinfo(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new SyncTask().execute();
		return;
	}

	/**
	 * Shows a long toast across the top of the screen from the custom toast layout, with its image
	 * hidden so only the text shows.
	 */
	public void Toaster(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Splits on tagName as a regex and returns the middle piece only when the tag occurs exactly
	 * twice; otherwise it returns an empty string, never null. For example
	 * "<html><body>X</body></html>" splits into "<html><", ">X</" and "></html>", so the result is
	 * ">X</" with the bracket characters kept.
	 */
	public String getTagValue(String xml, String tagName){
		String[] sp=xml.split(tagName);
		if(sp.length==3){
			return sp[1];
		}
		return "";
	}
	
	/**
	 * True when an active network is connected or connecting; the server itself is not contacted.
	 */
	public boolean isConnectedToInternet() {
		Log.i("NewsList", "Checking Internet Connection...");
		boolean connected = false;

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			connected = true;
		} else {
			Log.i("NewsList", "Internet Connection not found.");
		}
		return connected;
	}


	

	
	/**
	 * Compares the server version from getver with app_ver saved by the last run: 0 when equal, 2
	 * when local is ahead, 3 when the server is ahead, -1 when unreadable. For example server 5
	 * against stored 4 gives 3.
	 */
	public int isSycn(String appname){
		int server=getver(appname);
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		int app=shared_preferences.getInt("app_ver", 0);

		lastserverupdate=server;
		if(server!=-1){
			if(server==app){
				return 0;//free
			}else if(server<app){
				return 2;//upload
			}else if(server>app){
				return 3;//download
			}
		}
		return -1;
	
	}
	
	public String loadurl(String url) {
	
		return null;
	}

	
	public void posturl(String url,String content){
		
		
	}
	/**
	 * Lets a background thread change the progress text by posting the change to the UI thread;
	 * pDialog must already exist, which onPreExecute ensures.
	 */
	public void toastDialog(final String message){
		runOnUiThread(new Runnable() {
			 
		       public void run() {
		    	  new stylish().setText(context,pDialog, message);
		    	   pDialog.setMessage(message);
		       }
		 
		 });	
	}
	
	/**
	 * Fills contents with all pages or only those from getupdatedurl, then prepends the roots
	 * pair. Inserting "SYS18_Roots" at 0 and then the joined roots at 0 leaves the roots string at
	 * index 0 and its link at index 1, keeping the pair order. With roots r1 and r2 the string is
	 * "##@##r1##@##r2".
	 */
	public void getcontants(boolean getall){
				
		if(getall){ 
			contents=dbHandler.getAllurl();
		}else{
			updated=dbHandler.getupdatedurl();
			contents=dbHandler.getAllurl(updated);
		}
		
		String roots="";
		for(String root:dbHandler.getRoots()){
			roots=roots+"##@##"+root;
		}
		contents.add(0, "SYS18_Roots");
		contents.add(0,roots);
	}
	
	/**
	 * Decodes image bytes into a Bitmap with dithering off and a 32 KB temporary decode buffer;
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBlob(byte[] decodedByte) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];

		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,
				options);
	}
	
	/**
	 * Loads image names to upload, all of them or only the updated ones, and in both cases the
	 * names marked deleted.
	 */
	public void getimages(boolean getall){
		
		if(getall){ 
			imgupdated=imagedbHandler.getAllurl();
		}else{
			imgupdated=imagedbHandler.getupdatedurl();
		}	
	imgdeleted=imagedbHandler.getDELETEDurl();
	
	}
	/**
	 * Posts a UTF-8 form to the content endpoint with a new client on each call and returns the
	 * body text of the reply. SyncTask sends req_no "1" with page content to upload, and
	 * syncToserver sends "2" with empty content to fetch a page. Any encoding, protocol or I/O
	 * failure returns null, which PostResultAnalize turns into the no-connection message.
	 */
	public String postContent_String(String owner,String type,String username,String pass,  String link, String cont) {
		// Create a new HttpClient and Post Header
		String url = "https://sync-server.example/nest/content.php";
		HttpClient httpclient = new DefaultHttpClient();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", owner));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", type));
		nameValuePairs.add(new BasicNameValuePair("link", link));
		nameValuePairs.add(new BasicNameValuePair("content", cont));

		try {
			UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			en.setContentEncoding(HTTP.UTF_8);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(en);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			return getTagValue(EntityUtils.toString(resEntity), "body");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same form post as postContent_String, against the image endpoint and naming one image;
	 * SyncTask sends req_no "3" for deletions.
	 */
	public String postContent_Image_delete(String owner,String type,String username,String pass,  String img_name) {
		// Create a new HttpClient and Post Header
		String url = "https://sync-server.example/nest/image.php";
		HttpClient httpclient = new DefaultHttpClient();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", owner));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", type));
		nameValuePairs.add(new BasicNameValuePair("img_name", img_name));

		try {
			UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			en.setContentEncoding(HTTP.UTF_8);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(en);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			return getTagValue(EntityUtils.toString(resEntity), "body");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Uploads one stored image as a browser-compatible multipart post: the bytes from
	 * imagedbHandler go in the "img" part named link + ".jpg", beside the credential and request
	 * fields. Returns null when no bytes are stored for the link or when any step throws.
	 */
	public String postContent_Image(String owner,String type,String username,String pass,  String link) {
		// Create a new HttpClient and Post Header
		String url = "https://sync-server.example/nest/image.php";
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			 HttpContext localContext = new BasicHttpContext();
			 HttpPost postRequest = new HttpPost(url);

		byte[] byteData = imagedbHandler.getContant(link);
		
		if (byteData==null){
			return null;
		}
		ByteArrayBody bab = new ByteArrayBody(byteData, link+".jpg");
		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipartEntity.addPart("img", bab);
		multipartEntity.addPart("owner", new StringBody(owner));
		multipartEntity.addPart("username", new StringBody(username));
		multipartEntity.addPart("password", new StringBody(pass));
		multipartEntity.addPart("req_no", new StringBody(type));
		
		postRequest.setEntity(multipartEntity.build());
		HttpResponse response = httpClient.execute(postRequest, localContext);

		HttpEntity resEntity = response.getEntity();
		return getTagValue(EntityUtils.toString(resEntity), "body");
		}catch(Exception e)
		{
		e.printStackTrace();
		return null;
		}
	}
	
	/**
	 * Asks the version endpoint for the owner's version. The body must split on "%%eror%%" into
	 * exactly three pieces, so ">%%eror%%5%%eror%%</" gives ">", "5", "</" and returns 5. Any
	 * other reply or a failed request returns -1; done is set true before parsing, so it stays
	 * true even when the number fails to parse.
	 */
	public int getver(String owner){
		int ver=-1;
		// Create a new HttpClient and Post Header
		String url = "http://sync-server.example/nest/getver.php";
		HttpClient httpclient = new DefaultHttpClient();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", owner));
		
		try {
			UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			en.setContentEncoding(HTTP.UTF_8);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(en);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String body=getTagValue(EntityUtils.toString(resEntity), "body");
			
			String sep="%%eror%%";
			if(body==null ){
				try {
					massage="No connection to the server,please try again later";
					done=false;
				} catch (Exception e) {
				}
			}else if(body.contains(sep)){
				String[] strings = body.split(Pattern.quote(sep));
				if (strings.length == 3) {
				try {
					done=true;
					ver=Integer.valueOf(strings[1]);
				} catch (Exception e) {
				}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	/**
	 * Fetches one page with request 2, stores the reply as that page's content, which is an empty
	 * string when the reply was not content, then follows the cards inside. Records split on
	 * "##^##", and each non-empty piece that Card can parse is kept while the rest are dropped.
	 * Any exception ends this page quietly.
	 */
	public void syncToserver(String owner,String username,String pass,  String link){
		if(SeenPages.contains(link)) return;// a page reached again through a link cycle is already synced
		SeenPages.add(link);
		try {
			List<Card> GarbageCards = new ArrayList<Card>();
			String Records="";
			String s = postContent_String(owner, "2", username, pass,
					link, "");
			PostResultAnalize(s);

			// done and massage are read here, before the recursive calls below run further
			// requests that overwrite them.
			if(done)
				Records=massage;

			
			dbHandler.changeContant(link, Records);
		
			if (!Records.equals("")) {
				try {
					GarbageCards.clear();
					String[] Cards = Records.split(Pattern.quote("##^##"));
					for (String xmlcard : Cards) {
						if (!xmlcard.equals("")) {
							try {
								GarbageCards.add(new Card(xmlcard));
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {

				}

				// Depth-first: a card's url is synced before its later siblings are looked at.
				// ImageId and, for Type 4 cards, every stringlist entry are queued for download.
				for (Card c : GarbageCards) {
					if (!c.url.equals("")) {
						syncToserver(owner, username, pass, c.url);
					}
					if (!c.ImageId.equals("")) {
						imageFromSeverToDB.add(c.ImageId);
					}

					if (c.Type == 4) {
						for (String item : c.stringlist) {
							imageFromSeverToDB.add(item);
						}
					}
				}
			}
			} catch (Exception e) {
			} 
	}
	
	/**
	 * Downloads each queued image for the stored owner as name.jpg, reading the stream one byte at
	 * a time into a growing buffer, then stores it through setimagedatabase. A failure on one
	 * image skips it and moves to the next, and the queue is not cleared here.
	 */
	public void imageFromSeverToDB(){
		for(String imageUrl:imageFromSeverToDB){
			try {
			URL myFileUrl = new URL("http://app-server.example/files/websites/"+getAppOwner()+"/img/"+imageUrl+".jpg");
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 8190);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			byte[] imageData = baf.toByteArray();
			
			setimagedatabase(imageUrl, imageData);

			} catch (Exception e) {}
		}
	}
	
	/**
	 * Cuts the bytes into 999999-byte chunks. For 2,500,000 bytes the ranges are 0 to 999999,
	 * 999999 to 1999998 and 1999998 to 2500000, giving 999999, 999999 and 500002 bytes. Empty
	 * input makes no chunk, so nothing is written.
	 */
	public void setimagedatabase(String url,byte[] byts){
		int chunksize=999999;
		List<byte[]> result=new ArrayList<byte[]>();
		for(int start = 0; start < byts.length; start+=chunksize) {
	        int end = Math.min(byts.length, start + chunksize);
	        result.add(Arrays.copyOfRange(byts, start, end));
	    }
		// The first chunk takes the row kept under this url; each later chunk is added after it.
		for(byte[] chunk:result){ 
			// An identity check: copyOfRange makes a new array for each chunk, so only the first
			// chunk matches.
			if (chunk == result.get(0)) imagedbHandler.addContact_initilize(url, chunk);
			else imagedbHandler.addContact_chunk(url, chunk);
		}
	}
	
	/*************************************************************************************
	 *                           check result server                                     *
	 **************************************************************************************/
	
	public boolean PostResultAnalize(String xml) {
// Parses a reply body into done and massage and returns whether the run may go on. Null, from a
// failed request, sets the no-connection text and returns false. An "%%error%%" marker returns
// ErorHandler's answer, and a "%%content%%" marker stores the text and sets done. Anything else,
// including a malformed marker, returns true with done false.
try {
			done=false;// done tells of this reply alone
			String sep="%%error%%";
			String sepContant="%%content%%";
			if(xml==null ){
				try {
					massage="No connection to the server,please try again later";
					done=false;
				} catch (Exception e) {
				}
			
				return  false;
			}else if(xml.contains(sep)){
				// split drops trailing empty pieces, so three pieces need text after the closing
				// marker; the brackets that getTagValue keeps, as in ">%%error%%7%%error%%</",
				// supply it.
				String[] strings = xml.split(Pattern.quote(sep));
				if (strings.length == 3) {
				try {
					return ErorHandler(Integer.valueOf(strings[1]));
				} catch (Exception e) {
				}
				
			}
			}else if(xml.contains(sepContant)){
				String[] strings = xml.split(Pattern.quote(sepContant));
				if (strings.length == 3) {
				try {
					
					// With ">%%content%%abc%%content%%</" the pieces are ">", "abc" and "</", so
					// massage becomes "abc".
					massage=strings[1];
					done=true;
					
				} catch (Exception e) {
				}
				
			}
			}
		
			return true;
			
		} catch (Exception e) {}	
		
		return true;		
	}
	
	/**
	 * Maps a server code to massage and returns false for codes that stop the run: 1 to 5, 18 to
	 * 22 and 24 to 26, plus 28. Codes 7 to 12, 14, 15 and 17 set done. Codes 6, 13, 16, 23, 27, 29
	 * and unknown codes let the run continue with done left false.
	 */
	public boolean ErorHandler(int eror){
		boolean continues=true;
		switch (eror) {
		case 1:
			continues=false;
			massage = "Server error";
			break;
		case 2:
			continues=false;
			massage = "Server error";
			break;
		case 3:
			continues=false;
			massage = "your account is inactive";
			break;
		case 4:
			continues=false;
			massage = "Invalid username or password";
			break;
		case 5:
			continues=false;
			massage = "No more space";
			break;
		case 6:
			massage = "Management request not found in the system";
			break;
		case 7:
			done=true;
			massage = "Post updated";
			break;
		case 8:
			done=true;
			massage = "New post added";
			break;
		case 9:
			done=true;
			massage = "Post deleted";
			break;
		case 10:
			done=true;
			massage = "Tags updated";
			break;
		case 11:
			done=true;
			massage = "Image uploaded";
			break;
		case 12:
			done=true;
			massage = "Image deleted";
			break;
		case 13:
			massage = "Invalid username ";
			break;
		case 14:
			done=true;
			massage = "successfully updated";
			break;
		case 15:
			done=true;
			massage = "New card added";
			break;
		case 16:
			massage = "You can't delete username";
			break;
		case 17:
			done=true;
			massage = "Username deleted successfully ";
			break;
		case 18:
			continues=false;
			massage = "Invalid username or password";
			break;
		case 19:
			continues=false;
			massage = "Can't connect to database";
			break;
		case 20:
			continues=false;
			massage = "Your account is not active";
			break;
		case 21:
			continues=false;
			massage = "Invalid username or password";
			break;
		case 22:
			continues=false;
			massage = "\u0627No more space";
			break;
		case 23:
			massage = "Management request not found in the system";
			break;
		case 24:
			continues=false;
			massage = "Invalid username or password";
			break;
		case 25:	
			continues=false;
			massage = "You can't connect server";
			break;
		case 26:
			continues=false;
			massage = "Your account is not active";
			break;
		case 27:
			massage = "No access";
			break;
		case 28:
			continues=false;
			massage = "No more space";
			break;
		case 29:
			massage = "Management request not found in the system";
			break;
		
		default:
			break;
		}
		Logs = "\n" + Logs +"Server responded : " +String.valueOf(eror)+" | "+massage;
		Log.e("Server responded : " +String.valueOf(eror), massage);
			return continues;
	}
	
	/**
	 * Removes one "##@##"-prefixed name from the stored list of updated images. When another entry
	 * follows, "##@##a#" becomes "#", so "##@##a##@##b" turns into "##@##b". As the last entry,
	 * "##@##b" is cut, leaving "##@##a". A name that is not found leaves the list unchanged.
	 */
	public void deletetupdated_images(String Url) {
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString(
				"sharing_url_update_image", "");
		if (value.trim().contains("##@##" + Url + "#")) {
			value = value.replace("##@##" + Url + "#", "#");
			shared_preferences.edit()
					.putString("sharing_url_update_image", value).commit();
		} else if (value.trim().endsWith("##@##" + Url)) {
			value = value.replace("##@##" + Url, "");
			shared_preferences.edit()
					.putString("sharing_url_update_image", value).commit();
		}
	}

	/**
	 * Same removal as deletetupdated_images, applied to the stored list of updated page links.
	 */
	public void deletetupdated_text(String Url) {
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString(
				"sharing_url_update_text", "");
		if (value.trim().contains("##@##" + Url + "#")) {
			value = value.replace("##@##" + Url + "#", "#");
			shared_preferences.edit()
					.putString("sharing_url_update_text", value).commit();
		} else if (value.trim().endsWith("##@##" + Url)) {
			value = value.replace("##@##" + Url, "");
			shared_preferences.edit()
					.putString("sharing_url_update_text", value).commit();
		}
	}

	/**
	 * Posts a confirmation dialog to the UI thread only when isSycn reports the server ahead (3).
	 * It returns false at once without waiting for an answer, so SyncTask's uploads carry on while
	 * the dialog shows.
	 */
	public boolean sync_server(final String appid,final String user,final String pass) {
		
		if(isSycn(appid)==3){	
			runOnUiThread(new Runnable(){public void run(){
			AlertDialog.Builder builderInner = new AlertDialog.Builder(SenderinfoActivity.this);
			builderInner.setTitle("Warning!");
			String message =  "You want to get information from the server?" ;
			builderInner.setMessage(message);
			builderInner.setPositiveButton("Continue",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable(){public void run(){ // the download takes the network: not on the UI thread
				//delete local databases
							imageFromSeverToDB.clear();
							// Clearing the queue and the seen set, then deleting both databases
							// and reopening fresh handlers, makes the download start from empty
							// local storage.
							SeenPages.clear();
							context.deleteDatabase("mycolich_admin_images");
							context.deleteDatabase("mycolich_admin");
					
							imagedbHandler=new ImageDataBaseHandler(getApplicationContext());
							imagedbHandler.open();
	
							dbHandler=new DatabaseHandler(getApplicationContext());
							dbHandler.open();
							

							syncToserver(appid, user, pass, "SYS18_Roots"); //load All information
							// In the form getcontants uploads, roots are stored as
							// "##@##r1##@##r2", so this string splits into the theme, the menu and
							// each root. SYS18_Roots is already in SeenPages and is skipped.
							for(String link:("SYS18_Theme##@##SYS18_Menu"+dbHandler.getContant("SYS18_Roots")).split("##@##"))
								syncToserver(appid, user, pass, link);
							// Images come last because walking the pages is what fills the queue.
							imageFromSeverToDB();
							}}).start();
					
							return;
						}
					});
			builderInner.setNegativeButton("Cancel",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builderInner.show();
			}});
		}
		
		return false;
	}
	
	
	/**
	 * Shows a title-only dialog whose Close button also finishes the activity.
	 */
	public void show_Done(String message) {
		AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
		builderInner.setTitle(message);
		builderInner.setNegativeButton("Close",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		builderInner.show();
	}

	/**
	 * Like show_Done, with an optional Report button that only dismisses the dialog and leaves the
	 * activity open.
	 */
	public void show_NotDone(String message,boolean showReport) {
		AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
		builderInner.setTitle(message);
		builderInner.setNegativeButton("Close",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		if (showReport)
			builderInner.setPositiveButton("Report",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		builderInner.show();
	}
	
	
	/**
	 * Owner, user and password come from shared preferences, with an empty string when nothing was
	 * stored.
	 */
	public String getAppUser(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_User", "");
	}
	
	public String getAppOwner(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Owner", "");
	}
	public String getAppPass(){
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Pass", "");
	}
	
	
	/**
	 * Runs one sync pass: version check, the three upload loops and the version save in the
	 * background, then a result dialog. tasksnumbers counts down once for each accepted item, and
	 * reponsive turns false on a stopping reply, which ends every later loop.
	 */
	class SyncTask extends AsyncTask<String, String, String> {
		
	String user,pass,appid;
	int tasksnumbers=0;
	boolean reponsive=true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appid=getAppOwner();
			
			Logs="responded Logs :";
			user=getAppUser();
			pass=getAppPass();
			

			// The progress dialog must exist before doInBackground calls toastDialog.
			pDialog = new stylish().SmoothProgressBar(SenderinfoActivity.this,"starting ...");
		}
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args) {
			//integer for show progress....
		
			int counter=0;

			sync_server(appid,user,pass);
			
			// Because lastserverupdate is set to 0 here, the branch below always gathers only
			// updated pages and images.
			lastserverupdate=0;
			if(lastserverupdate==0){
				getcontants(false);
				getimages(false);
		}else{
			getcontants(true);
			getimages(true);
	}
			
			String notif="";
			
			// Example: three updated pages plus the roots pair make 8 entries, so 4 pairs; with 2
			// images to upload and 1 to delete the total is 7. Only a count of 0 counts as
			// complete.
			tasksnumbers=contents.size()/2+imgupdated.size()+imgdeleted.size()/1;
			
			final int totoaltask=tasksnumbers;	
			
		
			// Steps over (content, link) pairs and stops after a reply that says not to continue;
			// with an odd count the last entry is never sent.
			for ( int i=0;i+1<contents.size()&reponsive;i=i+2){
			
				String result=postContent_String(appid, "1", user, pass, contents.get(i+1), contents.get(i));
			    reponsive=PostResultAnalize(result);
				counter++;
			    // Shows the fixed total first and the attempts so far second, as in "7/3".
			    notif="Uploading data: "+String.valueOf(totoaltask)+"/"+String.valueOf(counter);
			    if(reponsive)
			    toastDialog(notif);
			    
			    if(done){
			    	tasksnumbers--;
			    	// An accepted page is also taken off the updated-text list kept in shared
			    	// preferences.
			    	deletetupdated_text(contents.get(i+1));
			    }
			}
		
	
			
			for ( int i=0;i<imgupdated.size()&reponsive;i++ ){
				
					String result=postContent_Image(appid, "1", user, pass, imgupdated.get(i));
				    reponsive=PostResultAnalize(result);
				    counter++;
				    notif="Uploading images: "+String.valueOf(totoaltask)+"/"+String.valueOf(counter);
				    if(reponsive)
				    toastDialog(notif);	
				    
				    if(done){
				    	tasksnumbers--;
				    	deletetupdated_images(imgupdated.get(i));
				    }
				}
				
			
			for ( int i=0;i<imgdeleted.size()&reponsive;i++ ){
		
				String result=postContent_Image_delete(appid, "3", user, pass, imgdeleted.get(i));
			    reponsive=PostResultAnalize(result);
			 
			    counter++;
			    notif="Uploading images: "+String.valueOf(totoaltask)+"/"+String.valueOf(counter);
			    if(reponsive)
			    toastDialog(notif);
			    
			 
			    if(done){
			    	imagedbHandler.deletedTager(imgdeleted.get(i));
			    	tasksnumbers--;
			    }
			}

			// Saving the server version as app_ver makes the next isSycn compare against the
			// version the server reports after these uploads.
			int server = getver(appid);
			SharedPreferences shared_preferences = getSharedPreferences(
					"shared_preferences_test", Context.MODE_PRIVATE);
			if(server!=-1)// -1: the version could not be read
			shared_preferences.edit().putInt("app_ver", server).commit();
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String file_url) {
			// Nothing shows if no dialog was created. Success needs every counted item accepted
			// and no stopping reply. Otherwise, with a network, a stopping reply shows massage and
			// any other shortfall offers a report; without a network a fixed message shows.
			if (pDialog != null) {
						pDialog.dismiss();
			if ((tasksnumbers==0 & reponsive)) {

				show_Done("Completed");

				return;

			}else if (isConnectedToInternet()) {
				if (!reponsive) {
					show_NotDone(massage, false);
					return;
				}
				
				
				show_NotDone("Some problem accrue",true);

			}
			
			else {
				show_NotDone("No internet connection", false);
			}
			}
		}
		
	}
	
	


	
	

}
