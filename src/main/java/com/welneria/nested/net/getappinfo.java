/*
 * Signs a user in to a remote content service and copies that user's content into two local
 * databases, with the network work done in an AsyncTask. A caller sets credentials with getDatas,
 * and SignInTask copies them into the instance fields. It then runs verify, sync_server and getver
 * in the background, and in onPostExecute either saves the credentials and opens DeskActivity or
 * shows a message. sync_server rebuilds both databases, stores the theme, the menu and every page
 * reachable from the root list, and collects image ids on the way. The methods share state through
 * fields, most of all massage, which holds both the last content block parsed and the last message
 * for the user.
 */
package com.welneria.nested.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.cards.Card;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.lunchActivity;
import com.welneria.nested.pages.stylish;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class getappinfo {

	/**
	 * Owner id sent with every request of a sync; onPreExecute fills it from xowner.
	 */
	String appid ;
	Context context = null;
	String req_no;
	String Result = "";
	/**
	 * xowner, xuser and xpass are set by getDatas and copied into appid, user and pass by
	 * onPreExecute, so they must be set before a SignInTask starts.
	 */
	String xowner;
	String xuser;
	String xpass;
	/**
	 * Shared scratch value: PostResultAnalize puts a reply's content here, and verify, getver and
	 * ErorHandler put user-facing text here. Callers read it right after the request that wrote
	 * it, before the next request replaces it.
	 */
	String massage = "";
	String extradata = "";
	String dialogtext = null;
	DatabaseHandler dbHandler ;
	ImageDataBaseHandler imagedbHandler;
	/**
	 * Stays -2 until isSycn runs; after that it holds the last server version read, which is -1
	 * when the read failed.
	 */
	int lastserverupdate = -2;
	/**
	 * Log text that ErorHandler extends with each server code; onPreExecute resets it at the start
	 * of every task.
	 */
	String Logs = "responded Logs :"; 
	String user;
	String pass;
	AlertDialog pDialog;
	
	/**
	 * Image ids collected during a sync from the theme and from page cards; sync_server clears it
	 * first and registers the ids at the end.
	 */
	List<String>  imageFromSeverToDB = new ArrayList<String>();
	/**
	 * Pages already fetched in the crawl, checked before each recursive fetch so a page linked
	 * from several places, or from itself, is fetched once.
	 */
	List<String>  SeenPages = new ArrayList<String>();
	/**
	 * Set true by a verified sign-in or a parsed version number, and false by a rejected sign-in;
	 * onPostExecute uses it to pick success or failure.
	 */
	boolean done = false;
	/**
	 * Set when the theme text can't be parsed; a true value stops onPostExecute from opening the
	 * desk screen.
	 */
	boolean brokenConection = false;
	/**
	 * Opens both database handlers right away, so methods that use them can run without a sync
	 * first. SignInTask replaces user and pass with xuser and xpass before any request is sent.
	 */
	public getappinfo(Context context,String user ,String pass){
    	this.context = context;
    	this.user = user;
    	this.pass = pass;
    	imagedbHandler = new ImageDataBaseHandler(context);
    	imagedbHandler.open();
    	imagedbHandler.setinitilize();
		dbHandler = new DatabaseHandler(context);
		dbHandler.open();
		dbHandler.setinitilize();
    	
    }
	/**
	 * Stores the request data and starts a SignInTask only when req_no isn't null. The result
	 * arrives later through onPostExecute, so the returned value is always null.
	 */
	public String getinfo(String req_no, String extradata, String dialogtext){
    
		this. req_no = req_no ;
		this.extradata = extradata ;
		this.dialogtext = dialogtext ;
		if (req_no != null) 
	          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	           new SignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	          }else{
	           new SignInTask().execute();
	          }
    	return null;
   }
	/**
	 * Runs the sign-in and sync off the UI thread. onPreExecute and onPostExecute run on the UI
	 * thread, so only they touch the dialog result, the toasts and the activities.
	 */
	class SignInTask extends AsyncTask<String, String, String> {
 
		int tasksnumbers=0;
		boolean reponsive=true;
	        /**
	         * Before starting background thread Show Progress Dialog
	         * */
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Copies the credentials here, before doInBackground starts, so every request in
	            // one run uses the same owner, user and pass.
	            appid = xowner;
	            Logs="responded Logs :";
		    	user = xuser;
		    	pass = xpass;
	            pDialog = new stylish().SmoothProgressBar(context,"verifing...");
	        }
	 
	        /**
	         * Perform some background process
	         * */
	        protected String doInBackground(String... args) {
	            // verify has to succeed first: it sets done, which decides the dialog text and the
	            // result. Then the databases are rebuilt and the current server version is stored.
	            if(verify(appid)){
	            	if(done){
	            		new stylish().setText(context, pDialog, "fetching data, welcome back");
	            	}
	                sync_server(appid,user,pass);
	                int server = getver(appid);
	                SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
	                // Storing only a readable version keeps the last good app_ver when the server
	                // can't be reached, so isSycn compares against a real value.
	                if (server != -1) // -1: the version could not be read
	                shared_preferences.edit().putInt("app_ver", server).commit();
	                
	            }
	            return null;
	        }

			/**
			 * Success needs done true, no broken theme parse and no pending tasks. It then saves
			 * the credentials, opens DeskActivity and closes the launch activity through its
			 * static instance.
			 */
			protected void onPostExecute(String file_url) {
				if (pDialog != null) {
					pDialog.dismiss();
					if (done) 
					 if (!brokenConection & tasksnumbers == 0) {

						if (reponsive) {
							setAppUser(user);
							setAppOwner(appid);
							setAppPass(pass);
							Toaster("Welcome ...");
							Intent intent = new Intent(context, DeskActivity.class);
							context.startActivity(intent);
							lunchActivity.instance.finish();
						}

					} else {
					}

				else {
					// Reached when done is false. With no network the message names that cause;
					// with a network, reponsive decides between a retry prompt and the text verify
					// left in massage.
					if (isConnectedToInternet()) {
						if (reponsive) {
							Toaster("Try again...");
						} else {
							Toaster(massage);
						}
					} else {
						Toaster("Please connect to internet");
					}
				}
				}
			}

	 }
		
		/**
		 * Sets the credentials that onPreExecute reads and starts a task with execute(), which
		 * runs one task at a time from Honeycomb on.
		 */
		public void getDatas(String owner, String user, String pass) { 
			xpass = pass;
			xowner = owner; xuser = user;
			new SignInTask().execute();
		}
		/**
		 * commit() writes synchronously, so the value is saved before DeskActivity starts reading
		 * preferences.
		 */
		public void setAppUser(String user) { 
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
			shared_preferences.edit().putString("App_User", user).commit();
		}
		public void setAppOwner(String owner) { 
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
			shared_preferences.edit().putString("App_Owner", owner).commit();
		}
		public void setAppPass(String pass) { 
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
				shared_preferences.edit().putString("App_Pass", pass).commit();
		}
		/**
		 * Compares the server version with app_ver, which defaults to 0. It returns -1 if the
		 * server can't be read, 0 if the versions are equal, 2 if the server is older, and 3 if it
		 * is newer. For example, server 5 and app 3 give 3.
		 */
		public int isSycn(String appid){
			int server = getver(appid);
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
	    	int app = shared_preferences.getInt("app_ver",0 );
			lastserverupdate = server;
	    	if (server == -1) return -1;
	    	if (server == app) return 0;
	    	if (server < app) return 2;
	    	return 3;
		}
   
   /**
    * Posts owner, the user and pass fields and request number 0 to the user endpoint, then looks
    * for a marker in the reply body. Every failure except a rejected login falls through to the
    * network-based message at the end.
    */
   public boolean verify(String owner){
	   String url = "https://appserver.example/nest/user.php";
	   
	   // Create a new HttpClient and Post Header
	   	HttpClient httpclient = new DefaultHttpClient();
	   	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("owner", owner));
			nameValuePairs.add(new BasicNameValuePair("username", user));
			nameValuePairs.add(new BasicNameValuePair("password", pass));
			nameValuePairs.add(new BasicNameValuePair("req_no", "0")); 
		try
	   {
				UrlEncodedFormEntity se;
				se = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
				se.setContentEncoding("UTF-8");

				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(se); 

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				// getTagValue returns an empty string, not null, when the reply has no usable
				// body, so such a reply matches neither marker and falls through to the final
				// message.
				String res = getTagValue(EntityUtils.toString(resEntity),"body");
				
		        if(res == null){
		        	if(isConnectedToInternet()){
			        	massage = "No connection to the server, please try again later";
		        	}else{
			        	massage = "No internet connection";
		        	}
		        	return false;
		        }
		        // The accept marker is checked first, so a body holding both markers counts as
		        // verified.
		        if(res.contains("%%verify%%1%%verify%%")) {
		        	done = true;
		        	return true;
		        }
		        if(res.contains("%%verify%%0%%verify%%")) {
		        	massage = "Information entered is incorrect,please try again later";
		        	done = false;
		        	return false;
		        }
		  }
	   catch (UnsupportedEncodingException e) {
  
     e.printStackTrace();
   } catch (ClientProtocolException e) {

     e.printStackTrace();
   } catch (IOException e) {

     e.printStackTrace();
   }
  
   // Reached after any exception or an unrecognised body. It tells a missing network apart from a
   // server that can't be reached.
   if(isConnectedToInternet()){
   	massage = "No connection to the server, please try again later";
   }else{
   	massage = "No internet connection";
   }
   return false;
   
   }
   /**
    * Posts request number 6 to the content endpoint and reads the version number between two
    * %%info%% markers. It returns -1 if the request fails, the markers are missing or the text
    * isn't a number.
    */
   public int getver(String owner){
	    String url = "https://appserver.example/nest/content.php";
	    
	   // Create a new HttpClient and Post Header
	   	HttpClient httpclient = new DefaultHttpClient();
	   	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   	
			nameValuePairs.add(new BasicNameValuePair("owner", owner));
			nameValuePairs.add(new BasicNameValuePair("username", user));
			nameValuePairs.add(new BasicNameValuePair("password", pass));
			nameValuePairs.add(new BasicNameValuePair("req_no", "6")); 
			
		try
	   {
				UrlEncodedFormEntity se;
				se = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
				se.setContentEncoding("UTF-8");

				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(se); 
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String res = getTagValue(EntityUtils.toString(resEntity),"body"); 

				
						
		        if(res == null){
		        	massage = "No connection to the server,please try again later";
		        	return -1;
		        }else{
		        
		        if(res.contains("%%info%%")) {
		        	// split drops trailing empty strings, so text must follow the second marker.
		        	// For example ">%%info%%12%%info%%</" splits into three parts and gives 12,
		        	// while a body ending on the marker gives two parts and -1.
		        	String[] parts = res.split(Pattern.quote("%%info%%")); 
		        		if(parts.length > 2){
		        			try {
		        				done = true;
		        				// A readable version also marks the run as done.
		        				return Integer.valueOf(parts[1]);
		        	        }catch (Exception e) {
		        	            return -1;
		        	        }
		        
		        		}
		        }
		        }
		      
		  }
	   catch (UnsupportedEncodingException e) {
  
     e.printStackTrace();
   } catch (ClientProtocolException e) {

     e.printStackTrace();
   } catch (IOException e) {

     e.printStackTrace();
   }
  
   return -1;
   
   }
   /**
    * isConnectedOrConnecting counts a network that is still connecting as connected, so this can
    * return true before a request could get through.
    */
   public boolean isConnectedToInternet() {

		Log.i("NewsList", "Checking Internet Connection...");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			return true;

		} else {
			Log.i("NewsList", "Internet Connection not found.");
			return false;

		}
	}
   
   /**
    * Casts context to Activity, so it works only when the class was built with an Activity, and it
    * must run on the UI thread. It inflates the custom layout, hides its image and shows the text
    * as a long toast across the top.
    */
   public void Toaster(String string){
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		
		View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
		
		ImageView imageview = (ImageView) layout.findViewById(R.id.image);
		imageview.setVisibility(View.GONE);
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);
		Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	
  } 

   
   /**
    * The order matters. Both databases are deleted and reopened before anything is stored; theme
    * and menu come next; then the page crawl fills the image list, which is registered only after
    * the crawl is done.
    */
   public boolean sync_server(String owner,String user,String pass){
		imageFromSeverToDB.clear();
		// Deleting by name drops all earlier content, so pages that no longer exist on the server
		// don't stay in the local copy.
		context.deleteDatabase("mycolich_admin_images");
			context.deleteDatabase("mycolich_admin");
			imagedbHandler = new ImageDataBaseHandler(context);
	    	imagedbHandler.open();
	    	imagedbHandler.setinitilize();
			dbHandler = new DatabaseHandler(context);
			dbHandler.open();
			dbHandler.setinitilize();
			
			// Request 2 with a link name fetches the content stored under that name. An error or a
			// reply without content stores an empty string instead of the last text in massage.
			String reply = postContent_String(owner, "2", user, pass, "SYS18_Theme","");
			PostResultAnalize(reply);
			if (reply == null || !reply.contains("%%content%%")) massage = ""; // no content came: none is stored
			dbHandler.changeContant("SYS18_Theme", massage);
			
			try {
				// The theme is made of records split by ##^##, each a key and a value split by
				// ##@##. For example "theme_image##@##a1##^##menu_logo##@##b2" adds image ids a1
				// and b2; other keys and empty values are skipped.
				String[] ThemeStrings = massage.split(Pattern.quote("##^##"));
				
				for(String ThemeStrings1 : ThemeStrings){
					if(ThemeStrings1 != null && !ThemeStrings1.equals("")){
						try{
								String[] ThemeString2 = ThemeStrings1.split(Pattern.quote("##@##"));
							if(ThemeString2.length > 1){
								if(ThemeString2[0].equals("theme_image")){
									if(!ThemeString2[1].equals("")){
										imageFromSeverToDB.add(ThemeString2[1]);
									}
								}else if(ThemeString2[0].equals("menu_logo")){
									if(!ThemeString2[1].equals("")){
										imageFromSeverToDB.add(ThemeString2[1]);
									}
								}
							}
						
						}catch (Exception e){}
					}
			    }	
			} catch (Exception e) {
				// Only a failure of the outer split lands here; errors in single records are
				// ignored inside the loop.
				brokenConection = true;
			}
				
				
				// The menu is fetched and stored the same way as the theme, but it adds no image
				// ids.
				reply = postContent_String(owner, "2", user, pass, "SYS18_Menu","");
				PostResultAnalize(reply);
				if (reply == null || !reply.contains("%%content%%")) massage = "";
				dbHandler.changeContant("SYS18_Menu", massage);
				
				// The crawl uses the appid, user and pass fields, which hold the same values
				// passed here when the sync comes from SignInTask.
				syncToserver();
				
				imageFromSeverToDB("http://appserver.example/nest/" + owner + "/"+ user + "/");
				// Calling isSycn refreshes lastserverupdate after the sync.
				isSycn(owner);
    		return false;
    	}
    	
    	/**
    	 * Adds one row with no image data for each collected id. A failure on one id is ignored so
    	 * the rest are still added.
    	 */
    	public void imageFromSeverToDB(String link){
    		

    		for (String ImageId : imageFromSeverToDB) {
					
					try {
		    		imagedbHandler.addContact_initilize(ImageId,null);
				} catch (Exception e) {}
	    }
	
    }
			/**
			 * Compresses the bitmap to JPEG at quality 99 and returns the bytes; it reads no
			 * instance state.
			 */
			public static byte[] encodeToBlob(Bitmap immagex) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				try {

					immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);

				} catch (Exception e) {

					immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
				}
				byte[] imageAsBytes = baos.toByteArray();

				return imageAsBytes;
			}

    		/**
    		 * Downloads each collected id as link + id + ".jpg" and stores the bytes in chunks
    		 * through setimagedatabase. Any failure skips only that image.
    		 */
    		public void imageFromSeverToDB_old(String link){
    		

    		for (String ImageId : imageFromSeverToDB) {
					
					try {
		    			
						URL myFileUrl = new URL( link + ImageId + ".jpg");
						HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
						conn.setDoInput(true);
						conn.connect();

						     InputStream is = conn.getInputStream();
						     // Reads one byte at a time from an 8190-byte buffered stream into a
						     // growing buffer that starts at 50 bytes, so the image size doesn't
						     // need to be known in advance.
						     BufferedInputStream bis = new BufferedInputStream(is, 8190);
						     ByteArrayBuffer baf = new ByteArrayBuffer(50);
						     int current = 0;
						     while ((current = bis.read()) != -1) {
						        baf.append((byte) current);
						     }
		    		byte[] imagex = baf.toByteArray();
					setimagedatabase(ImageId, imagex);
				} catch (Exception e) {}
	    }
	
    }
    
    	/**
    	 * Splits the image into pieces of at most 999999 bytes so no single database row holds the
    	 * whole image.
    	 */
    	public void setimagedatabase(String id,byte[] imagex){
    		
    		int chunkSize = 999999;
    		List<byte[]> result = new ArrayList<byte[]>();
    		 // For example, 2,500,000 bytes give pieces of 999999, 999999 and 500002 bytes. An
    		 // empty array gives no pieces, and nothing is stored.
    		 for (int start = 0; start < imagex.length; start += chunkSize) {
    			 int end = Math.min(imagex.length, start + chunkSize);
    			 result.add(Arrays.copyOfRange(imagex, start, end));
    			 
    		 }
    		
    		 // The first chunk takes the row kept under this id; each later chunk is added after it.
    		 for (byte[] bi : result) {
    			// The check compares references, and each piece is a separate array, so only the
    			// first piece matches.
    			if (bi == result.get(0)) imagedbHandler.addContact_initilize(id,bi);
    			else imagedbHandler.addContact_chunk(id,bi);
				}
    	}

    	/**
    	 * Reads the root page names from SYS18_Roots, separated by ##@##, and crawls each root not
    	 * yet seen. A failed fetch still leaves the crawl with the Home root.
    	 */
    	public void syncToserver(){
    		List<String> Roots = new ArrayList<String>();
    		try {
    			String reply = postContent_String(appid, "2", user, pass, "SYS18_Roots","");
    			PostResultAnalize(reply);
    			if (reply == null || !reply.contains("%%content%%")) massage = "";
    			// A reply with no content gives an empty string here, which yields one blank
    			// entry, and the blank check drops it.
    			String[] pages = massage.split("##@##");
    			
    			for (String links : pages) {
    				try {
    					if(!links.trim().equals("")){
    						Roots.add(links);
    					}
    				
    				} catch (Exception e) {continue;}
    			}
    		} catch (Exception e) {}
    		// Home is always crawled and goes first, whether or not the server lists it.
    		if(!Roots.contains("Home")){
    			Roots.add(0, "Home");
    		}
    		
    		for (String lin : Roots) {
				if(!SeenPages.contains(lin)){
					syncToserver(appid,user,pass,lin);
				}
			}
    	
    	}

		/**
		 * Depth-first crawl of one page. It fetches the page, stores it under its link (even when
		 * empty), then follows every card link not seen yet and collects the cards' image ids. Any
		 * failure on a page is ignored, so the crawl goes on with the next link.
		 */
		public void syncToserver(String owner, String user, String pass, String link) {
			try {
				List<Card> GarbageCards = new ArrayList<Card>();
				String reply = postContent_String(owner, "2", user, pass, link, "");
				if (PostResultAnalize(reply)) {
				}
				// a failed request or a reply without content leaves the page empty, not the last text read
				if (reply == null || !reply.contains("%%content%%")) massage = "";
				// The content is copied to a local variable because the recursive calls below
				// overwrite massage.
				String Records = massage;
				dbHandler.changeContant(link, Records);

				// The page is marked seen before its links are followed, so a page that links back
				// to itself or to an ancestor doesn't recurse forever.
				SeenPages.add(link);

				if (Records.equals("")) {
					return;
				}

				try {
					GarbageCards.clear();
					// Each ##^## record becomes one Card; records the Card constructor rejects are
					// skipped, so one bad record doesn't drop the rest.
					String[] ThemeStrings = Records.split(Pattern.quote("##^##"));
					for (String ThemeStrings1 : ThemeStrings) {

						if (ThemeStrings1.equals("")) {
							continue;
						}

						try {
							Card Card = new Card(ThemeStrings1);
							GarbageCards.add(Card);
						} catch (Exception e) {
							continue;
						}

					}
				} catch (Exception e) {}
				for (Card Card : GarbageCards) {
					// Links are followed in card order, so pages deeper in the chain are stored
					// before the next card on this page is handled.
					if (!Card.url.equals("") ) {
						if (!SeenPages.contains(Card.url)) {
							syncToserver(owner, user, pass, Card.url);
						}
					}
					if (!Card.ImageId.equals(""))
					imageFromSeverToDB.add(Card.ImageId);

					// Type 4 cards carry a list of image ids, and every one is collected.
					if (Card.Type == 4) {
						for (String string : Card.stringlist) {
							imageFromSeverToDB.add(string);
						}
					}
				}
			} catch (Exception e) {}
		}



    
    	/**
    	 * Posts owner, user, pass, request number, link and content as a UTF-8 form to the content
    	 * endpoint. It returns the text between the body markers: an empty string if the reply
    	 * doesn't have that shape, or null if the request throws.
    	 */
    	public String postContent_String(String owner, String req_no, String user, String pass, String link, String content){
    		   String url = "https://appserver.example/nest/content.php";
    		   
    		   // Create a new HttpClient and Post Header
    		   	HttpClient httpclient = new DefaultHttpClient();
    		   	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		   	
				nameValuePairs.add(new BasicNameValuePair("owner", owner));
				nameValuePairs.add(new BasicNameValuePair("username", user));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs.add(new BasicNameValuePair("req_no", req_no)); 
				nameValuePairs.add(new BasicNameValuePair("link", link)); 
				nameValuePairs.add(new BasicNameValuePair("content", content)); 
		    try
		    {
				UrlEncodedFormEntity se;
				se = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
				se.setContentEncoding("UTF-8");

				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(se); 
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				// The reply is decoded as UTF-8 here, while the other helpers rely on EntityUtils'
				// default charset.
				String res = EntityUtils.toString(resEntity, "UTF-8"); 
				return getTagValue(res,"body");
				
		         
		      }
		    catch (UnsupportedEncodingException e) {
		    	
		      e.printStackTrace();
		    } catch (ClientProtocolException e) {
		 
		      e.printStackTrace();
		    } catch (IOException e) {
		 
		      e.printStackTrace();
		    }
    		   
    		   return null;
    		   
    }
   
    /**
     * Posts the image name with the credentials and request number to the image endpoint. It
     * returns the body text, or null if the request throws.
     */
    public String postContent_Image_delete(String owner, String req_no, String user, String pass, String link){
    		   String url = "https://appserver.example/nest/image.php";
    		   
    		   // Create a new HttpClient and Post Header
    		   	HttpClient httpclient = new DefaultHttpClient();
    		   	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		   	
				nameValuePairs.add(new BasicNameValuePair("owner", owner));
				nameValuePairs.add(new BasicNameValuePair("username", user));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs.add(new BasicNameValuePair("req_no", req_no)); 
				nameValuePairs.add(new BasicNameValuePair("img_name", link)); 
		    try
		    {
				UrlEncodedFormEntity se;
				se = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
				se.setContentEncoding("UTF-8");

				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(se); 
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				String res = getTagValue(EntityUtils.toString(resEntity),"body");  
				
				return res;
		        
		      }
		    catch (UnsupportedEncodingException e) {
		    	
		      e.printStackTrace();
		    } catch (ClientProtocolException e) {
		 
		      e.printStackTrace();
		    } catch (IOException e) {
		 
		      e.printStackTrace();
		    }
    		   
    		   return null;
    		   
    }
    /**
     * Uploads the bytes stored under link as a multipart form with the file named link + ".jpg"
     * and the credentials as text parts. Any exception returns null.
     */
    public String postContent_Image(String owner, String req_no, String user, String pass, String link){
    	String url = "https://appserver.example/nest/image.php";
    	 try {
    	        DefaultHttpClient httpClient = new DefaultHttpClient();
    	        BasicHttpContext localContext = new BasicHttpContext();
    	        HttpPost postRequest = new HttpPost(url);
    	        byte[] imagex = imagedbHandler.getContant(link);
    	        
    	       // No stored bytes for this link means nothing is sent.
    	       if(imagex == null) return null;
    		   ByteArrayBody  bab = new ByteArrayBody(imagex,link+".jpg");
    		   MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
    		   
		
    		   multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    		   multipartEntity.addPart("img", bab);
    		   multipartEntity.addPart("owner", new StringBody(owner));
    		   multipartEntity.addPart("username",  new StringBody(user));
    		   multipartEntity.addPart("password",   new StringBody(pass));
    		   multipartEntity.addPart("req_no",   new StringBody(req_no)); 
			
    		 
    		 postRequest.setEntity(multipartEntity.build());
    		 HttpResponse response = httpClient.execute(postRequest, localContext);
    		 
    		      HttpEntity resEntity = response.getEntity();
				String res = getTagValue(EntityUtils.toString(resEntity),"body");
    			return res;
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }

    	    return null;

    }
   

	// Returns the text between the first two occurrences of tag, or "" if the response doesn't have exactly that shape
	private String getTagValue(String xml,String tag)
	 {
	 
		 // For example "<body>X</body>" split on "body" gives "<", ">X</" and ">", so this returns
		 // ">X</". If the tag appears more or fewer times, the result is "".
		 String[] parts = xml.split(tag);
		 if(parts.length == 3){
			 return parts[1];
		 }else{
			 return "";
		 }
	}
	/**
	 * A null reply sets a connection message and returns false. An error code sets massage through
	 * ErorHandler and returns its result. Content replaces massage. Any other reply leaves massage
	 * unchanged and returns true, which is why callers clear massage when no content marker is
	 * present.
	 */
	public boolean PostResultAnalize(String res){
		boolean result = true;
		try{
			if(res == null){
				massage= "No connection to the server,please try again later";
				result = false;
			}else if(res.contains("%%error%%")){
		        	String[] parts = res.split(Pattern.quote("%%error%%"));
		        	if(parts.length == 3){
		        		try {
		        			result = ErorHandler(Integer.valueOf(parts[1]));
		        		
		        	    }catch (Exception e) {}
		        	}
			}else if(res.contains("%%content%%")){
			        	// The split needs exactly three parts. For example
			        	// ">%%content%%A##^##B%%content%%</" sets massage to "A##^##B", while a
			        	// reply that ends on the second marker leaves massage unchanged.
			        	String[] parts2 = res.split(Pattern.quote("%%content%%"));
			        	if(parts2.length == 3){
			        		try {
			        			massage = parts2[1];
			        	    }catch (Exception e) {}
			        	}
	   }
		}catch (Exception e) {}
	   
	   return result;
	}
	
	/**
	 * Maps a server code to a message. Codes 1 to 5, 18 to 22, 24 to 26 and 28 return false; the
	 * other listed codes only set a message and return true. An unlisted code keeps the previous
	 * massage and returns true.
	 */
	public boolean ErorHandler(int eror){
		boolean result = true;
		
		switch (eror) {
		case 1:
			result = false;
			massage= "Server error";
			break;
		case 2:
			result = false;
			massage= "Server error";
			break;
		case 3:
			result = false;
			massage= "your account is inactive";
			break;
		case 4:
			result = false;
			massage= "Invalid username or password";
			break;
		case 5:
			result = false;
			massage= "No more space";
			break;
		case 6:
			massage= "Management request not found in the system";
			break;
		case 7:
			massage= "Post updated";
			break;
		case 8:
			massage= "New post added";
			break;
		case 9:
			massage= "Post deleted";
			break;
		case 10:
			massage= "Tags updated";
			break;
		case 11:
			massage= "Image uploaded";
			break;
		case 12:
			massage= "Image deleted";
			break;
		case 13:
			massage= "Invalid username ";
			break;
		case 14:
			massage= "successfully updated";
			break;
			
		case 15:
			massage= "New card added";
			break;
			
		case 16:
			massage= "You can't delete username";
			break;
		case 17:
			massage= "Username deleted successfully ";
			break;
			
			case 18:
				result = false;
				massage= "Invalid username or password";
				break;
			case 19:
				result = false;
				massage= "Can't connect to database";
				break;
				case 20:
					result = false;
				massage= "Your account is not active";
				break;
				case 21:
					result = false;
				massage= "Invalid username or password";
				break;
				case 22:
					result = false;
				massage= "\u0627No more space";
				break;
				case 23:
					massage= "Management request not found in the system";
				break;
				case 24:
				result = false;
				massage= "Invalid username or password";
				break;
				case 25:
				result = false;
				massage= "You can't connect server";
				break;
				case 26:
				result = false;
				massage= "Your account is not active";
				break;
				case 27:
				massage= "No access";
				break;
				case 28:
				result = false;
				massage= "No more space";
				break;
				case 29:
				massage= "Management request not found in the system";
				break;
		}
		// Each call puts a newline before the whole log so far, then adds the code and message at
		// the end.
		Logs = "\n"+ Logs + "Server responded : "+ String.valueOf(eror) +" | "+ massage;
		Log.e("Server responded : "+ String.valueOf(eror), massage);
		return result;
	}
	/**
	 * Creates the folder on external storage, queues a Wi-Fi-only download named after the saved
	 * owner, and installs the package once that download finishes.
	 */
	public void file_download(String uRl) {
		File direct = new File(Environment.getExternalStorageDirectory() + "/appsaz");

		if (!direct.exists()) {
			direct.mkdirs();
		}

		final DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri downloadUri = Uri.parse(uRl);
		DownloadManager.Request request = new DownloadManager.Request(
				downloadUri);

		// Downloads run only on Wi-Fi and not while roaming; the file name comes from App_Owner,
		// which is empty before the first successful sign-in.
		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI)
				.setAllowedOverRoaming(false).setTitle("updating ...")
				.setDescription("n,m")
				.setDestinationInExternalPublicDir("/appsaz", getAppOwner() + ".apk" );

		// Kept final so the receiver below can match completion broadcasts to this download.
		final long downloadId = mgr.enqueue(request);

		BroadcastReceiver onComplete = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctxt, Intent intent) {
				// Every download on the device announces its end: only this one is installed, once
				// it has succeeded, from the file the download manager wrote for it.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
				Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
				try {
					if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
							!= DownloadManager.STATUS_SUCCESSFUL) return;
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
							"application/vnd.android.package-archive");
					context.startActivity(install);
				} finally {
					cursor.close();
				}
			}
		};

		// The receiver is registered on context for every completion broadcast and picks out its
		// own download by id.
		context.registerReceiver(onComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Returns the owner saved after a successful sign-in, or an empty string if none has been
	 * saved.
	 */
	public String getAppOwner() {
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Owner", "");
	}

	/**
	 * Returns the password saved by setAppPass, or an empty string before the first successful
	 * sign-in.
	 */
	public String getAppPass() {
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Pass", "");
	}
}
