/*
 * Adds a domain for the stored app owner. The constructor reads the owner, user and password from
 * private preferences and at once starts AddDomainTask. That task posts the owner and domain and
 * hands the reply to onfinish, which shows a toast and, on success, updates the domain list. The
 * other methods call the same backend for verification, version checks and reply parsing. They
 * share the massage, done and Logs fields, which each call overwrites. They also use the
 * credentials captured at construction, so the setters only affect instances created afterwards.
 */
package com.welneria.nested.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.nested.ManagmentDomainFragment;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.stylish;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class adddomain {
Context context = null;
	String Result = "";
	String extradata = "";
	String domain = null;
	/**
	 * Holds the server version from the last isSycn call; -2 means isSycn has not run yet.
	 */
	int lastserverupdate = -2;
	AlertDialog pDialog;
	/**
	 * Runs on the UI thread with the task's reply. A trimmed '1' adds the domain to the fragment's
	 * list and shows the success toast, and '2' shows the already-exists toast. Anything else,
	 * including null or the empty reply left by a failure, shows the failure toast.
	 */
	public void onfinish(String datas){
		if(datas == null) datas = "";
		if(datas.trim().equals("1")){ ManagmentDomainFragment.instance.addlist(domain);Toaster(context.getResources().getString(R.string.dialoge_domain_add_done));}
		else if(datas.trim().equals("2")){ Toaster(context.getResources().getString(R.string.dialoge_domain_add_exist));}
		else  Toaster(context.getResources().getString(R.string.dialoge_failed));
	}
	String Logs = "responded Logs :";
	/**
	 * massage keeps the latest user-facing message and done the success flag; verify, getver,
	 * PostResultAnalize and ErorHandler overwrite them.
	 */
	String massage = "";
	boolean done = false;
	boolean brokenConection = false;
	String appid, user,pass;
	DatabaseHandler dbHandler;
	/**
	 * Reads the credentials once, opens a database handler and starts the task right away, so the
	 * preferences must already be set. From API 11 the thread-pool executor lets the task run
	 * alongside other tasks.
	 */
	public adddomain(Context ctx,String domainx) {
		domain = domainx;
		context = ctx;
		appid = getAppOwner();user = getAppUser();pass=getAppPass();
		dbHandler = new DatabaseHandler(context);
		dbHandler.open();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new AddDomainTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else new AddDomainTask().execute();
	}
	

	
	
	/**
	 * Each setter writes one key to the private preferences with commit, which saves
	 * synchronously; the getters near the end read the same keys with an empty default.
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
	 * return -1 if fail,0 if up to date,2 if need sync and 3 to if app has update
	 * */
	public int isSycn(String appname){
		// Example: server version 5 and a stored app_ver of 3 give 3, while server 3 and app 5
		// give 2. A failed lookup returns -1 whatever app_ver holds, and a missing app_ver counts
		// as 0.
		int server = getver(appname);
		int app =  context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getInt("app_ver", 0);
		lastserverupdate = server;
		return server != -1 ? server == app ? 0 : server < app ? 2 : 3 : -1;
	}
	
	/**
	 * Posts owner, username and password with req_no 0 and looks for the verify marker around 1 or
	 * 0. A reply with neither, or a network exception, reaches the bottom, which sets a
	 * connectivity message and returns false.
	 */
	public boolean verify(String appname) {
		String url = "https://nest-backend.example/nest/user.php";
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", appname));
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", "0"));
		try {
			// Encode Value
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String apps = EntityUtils.toString(resEntity);
			// getTagValue returns the text unchanged, so the markers are searched in the whole
			// response body.
			String tvalue = getTagValue(apps, "body");
			String macher = "%%verify%%";
			if(tvalue == null){
				if (!isConnectedToInternet()) 
					massage = "No internet connection";
				else
					massage= "No connection to the server, please try again later";
				return false;
			}
			else if(tvalue.contains(macher + "1" + macher)){
				done = true;
				return true;
			}else if(tvalue.contains(macher + "0" + macher)){
				massage = "Information entered is incorrect,please try again later";
				done = false;
				return false;
			}
			
		} catch (UnsupportedEncodingException e) {
			// Log exception
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// Log exception
			e.printStackTrace();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		}
		if (!isConnectedToInternet()) 
			massage = "No internet connection";
		else
			massage= "No connection to the server, please try again later";
		return false;
	}
	
	/**Returns the application version on the site*/
	public int getver(String appname) {
		// Posts with req_no 6 and reads the number between the first two '%%info%%' markers. Split
		// drops trailing empty text, so something must follow the second marker:
		// 'x%%info%%7%%info%%y' returns 7. Any failure returns -1.
		String url = "https://nest-backend.example/nest/content.php";
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", appname));
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", "6"));
		try {
			// Encode Value
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String apps = EntityUtils.toString(resEntity);
			String tvalue = getTagValue(apps, "body");
			String macher = "%%info%%";
			if(tvalue == null){
				massage= "No connection to the server,please try again later";
			}
			else if(tvalue.contains(macher)){
				String [] values = tvalue.split(Pattern.quote(macher));
				if(values.length > 2) {try{done = true;return Integer.valueOf(values[1]);}catch (Exception e) {}}
			}
		} catch (UnsupportedEncodingException e) {
			// Log exception
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// Log exception
			e.printStackTrace();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		}
		return -1;
	}

	
	/**
	 * True when an active network exists and is connected or connecting; this checks only the
	 * device, not the server.
	 */
	public boolean isConnectedToInternet(){
		Log.i("NewsList", "Checking Internet Connection...");
	     ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     if (netInfo != null && netInfo.isConnectedOrConnecting())
	     {
	         Log.i("NewsList", "Internet Connection found.");
	         return true;
	     }
	     else
	     {
	         Log.i("NewsList", "Internet Connection not found.");
	         return false;
	     }
	}
	/**
	 * Casts context to Activity, so it only works when the class was created with an Activity. It
	 * inflates the custom toast layout, hides its image and shows the text as a long toast across
	 * the top.
	 */
	public void Toaster(String msg){
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setVisibility(View.GONE);
        final TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}
	
	// convert from bitmap to byte array
	public static byte[] encodeToBlob(Bitmap image) {
	        byte[] byteArray = null;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try {
	        	// Compresses as JPEG at quality 99; if that throws, the same call runs once more
	        	// outside any try, so a second failure reaches the caller.
	        	image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
			} catch (Exception e) {image.compress(Bitmap.CompressFormat.JPEG, 99, baos);}
	        byteArray = baos.toByteArray();
	        return byteArray;
	    }
	
	/**
	 * Sends owner and domain URL-encoded in the query string and again as form fields, reads the
	 * body as UTF-8 and returns it whole. A protocol or IO exception returns null, which onfinish
	 * treats as failure.
	 */
	public String postContent_String(String appname,String domain) {
		String url = "http://nest-backend.example/nest/adddomain.php?"+"owner="+encodeParam(appname)+"&domain="+encodeParam(domain);
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", appname));
		nameValuePairs.add(new BasicNameValuePair("domain", domain));
		String result = null;
		try {
			// Encode Value
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String output = EntityUtils.toString( response.getEntity(), "UTF-8" );
			String tvalue = getTagValue(output, "body");
			result = tvalue;
		} catch (UnsupportedEncodingException e) {
			// Log exception
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			// Log exception
			e.printStackTrace();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
		}
		return result;
	}

	// Encodes a value for use in the query string
	private static String encodeParam(String value) {
		// A null value becomes the text 'null'; otherwise spaces turn into '+' and reserved
		// characters into %XX, so 'a b&c' gives 'a+b%26c'.
		if (value == null) return String.valueOf(value);
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
		
	
	// Returns the response text unchanged
	 private String getTagValue(String xml, String tagName) {
	  return xml;
	 }
	 
	 /**
	  * Returns false only for a null reply. An '%%error%%' reply splitting into exactly three
	  * parts returns ErorHandler's verdict, and a '%%content%%' reply in three parts stores its
	  * middle part in massage. Every other reply returns true.
	  */
	 public boolean PostResultAnalize(String response){
		 try {
				if(response == null){
					massage = "No connection to the server,please try again later";
					return false;
				}
				String macher = "%%error%%";
				String macher_content = "%%content%%";
				if(response.contains(macher)){ 
					String [] data = response.split(Pattern.quote(macher));
					if(data.length == 3){
						try { return ErorHandler(Integer.valueOf(data[1]));} catch (Exception e) {}
					}
				}
				else if(response.contains(macher_content)){
					String [] data = response.split(Pattern.quote(macher_content));
					if(data.length == 3) { try { massage = data[1];return true;} catch (Exception e) {}}
				}
			} catch (Exception e) {}
		return true;
	 }
	
	/**
	 * Maps a server code to a message. Codes 1-5, 18-22, 24-26 and 28 return false, and the other
	 * listed codes return true. An unlisted code keeps the previous message and returns true.
	 */
	public boolean ErorHandler(int eror) {

		boolean result = true;
	    switch (eror) {
        case 1:
        	result = false;
        	massage = "Server error";
            break;
        case 2:
        	result = false;
        	massage = "Server error";
            break;
        case 3:
        	result = false;
        	massage = "your account is inactive";
            break;
        case 4:
        	result = false;
        	massage = "Invalid username or password";
            break;
        case 5:
        	result = false;
        	massage = "No more space";
            break;
        case 6:
        	massage = "Management request not found in the system";
            break;
        case 7:
        	massage = "Post updated";
            break;
        case 8:
        	massage = "New post added";
            break;
        case 9:
        	massage = "Post deleted";
            break;
        case 10:
        	massage = "Tags updated";
            break;
        case 11:
        	massage = "Image uploaded";
            break;
        case 12:
        	massage = "Image deleted";
            break;
        case 13:
        	massage = "Invalid username ";
            break;
        case 14:
        	massage = "successfully updated";
            break;
        case 15:
        	massage = "New card added";
            break;
        case 16:
        	massage = "You can't delete username";
            break;
        case 17:
        	massage = "Username deleted successfully ";
            break;
        case 18:
        	result = false;
        	massage = "Invalid username or password";
            break;
        case 19:
        	result = false;
        	massage = "Can't connect to database";
            break;
        case 20:
        	result = false;
        	massage = "Your account is not active";
            break;
        case 21:
        	result = false;
        	massage = "Invalid username or password";
            break;
        case 22:
        	result = false;
        	massage = "\u0627No more space";
            break;
        case 23:
        	massage = "Management request not found in the system";
            break;
        case 24:
        	result = false;
        	massage = "Invalid username or password";
            break;
        case 25:
        	result = false;
        	massage = "You can't connect server";
            break;
        case 26:
        	result = false;
        	massage = "Your account is not active";
            break;
        case 27:
        	massage = "No access";
            break;
        case 28:
        	result = false;
        	massage = "No more space";
            break;
        case 29:
        	massage = "Management request not found in the system";
            break;
	    }
	    // Prepends a newline to the whole accumulated log on each call, then appends this code and
	    // message.
	    Logs = "\n" +Logs+"Server responded : "+String.valueOf(eror)+" | " + massage;
	    Log.e("Server responded : "+String.valueOf(eror), massage);
		return result;
	}
	
	 public String getAppOwner(){
		 return context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_Owner", "");
	 }
	 public String getAppPass(){
		 return context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_Pass", "");
	 }
	 public String getAppUser(){
		 return context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_User", "");
	 }

	 
	 
	 /**
	  * Runs the add request off the UI thread. The progress dialog opens first, the post runs in
	  * the background, and the dialog closes before onfinish gets the stored reply. Datas stays
	  * empty if the background work throws.
	  */
	 class AddDomainTask extends AsyncTask<String, String, String> {
		 String Datas ="";
		 boolean reponsive = true;
		@Override
		protected void onPreExecute() {
			// Created on the UI thread and kept in the outer pDialog so onPostExecute can dismiss
			// it.
			pDialog = new stylish().SmoothProgressBar(context, "Adding domain");
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			try {
				dbHandler.close(); // the constructor's handler, replaced here
				dbHandler = new DatabaseHandler(context);
				dbHandler.open();
				// Uses the appid and domain captured in the constructor; the reply is kept in
				// Datas rather than returned, and onPostExecute reads it from there.
				Datas = postContent_String(appid, domain);
				dbHandler.close();
			} catch (Exception e) {} 
			return null;}
		
		
		protected void onPostExecute(String file_url) {
			if (pDialog != null) pDialog.dismiss();
			onfinish(Datas);
		}
	}
}
