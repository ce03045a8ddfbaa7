/*
 * Fetches the server's file list and passes the reply to a NetListener. The constructor reads the
 * stored owner, password and user from preferences and at once starts GetFileListTask. That task
 * shows a progress dialog only when showDialog is set, posts a multipart request with req_no "6"
 * in the background, extracts the body text with getTagValue, and calls listener.onResult on the
 * UI thread with "" in place of null.
 */
package com.welneria.nested.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.welneria.nested.pages.stylish;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class files_getlist {
	Context context;
	AlertDialog pDialog;
	String owner, pass,user;
	NetListener listener;
	boolean showDialog = false;
	/**
	 * Construction starts the request. showDialoge decides whether the progress dialog appears,
	 * and lNetListener must be non-null.
	 */
	public files_getlist(Context ctx, boolean showDialoge,NetListener lNetListener) {
		showDialog = showDialoge;
		context = ctx;
		owner = getAppOwner();
		pass = getAppPass();
		user = getAppUser();
		listener = lNetListener;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetFileListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetFileListTask().execute();
		}
	}
	
	/**
	 * Posts only the credentials and req_no "6" as text parts. Returns the extracted body, or null
	 * after any exception.
	 */
	public String postContent_fileslist() {
	    
		String url = "https://api-host.example/nest/upload.php";
		String tag = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			BasicHttpContext localContext = new BasicHttpContext();

			HttpPost postRequest = new HttpPost(url);
			

			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("owner", new StringBody(owner));
			multipartEntity.addPart("username", new StringBody(user));
			multipartEntity.addPart("password", new StringBody(pass));
			multipartEntity.addPart("req_no", new StringBody("6"));
			postRequest.setEntity(multipartEntity.build());
			
			
			HttpResponse response = httpClient.execute(postRequest, localContext);
			HttpEntity resEntity = response.getEntity();

			tag = getTagValue(EntityUtils.toString(resEntity), "body");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return tag;
	}

	/**
	 * Returns the middle of exactly three split parts, otherwise "". Example:
	 * "<html><body>f1;f2</body></html>" gives ">f1;f2</". If the word "body" also appears inside
	 * the data, there are more parts and the result is "".
	 */
	public String getTagValue(String xml, String tagName) {
		
		String[] datas = xml.split(tagName);
		if(datas.length==3)
		{
			return datas[1];
		}
		return "";
	}
	public String getAppUser() {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		return shared_preferences.getString("App_User", "");

	}
	public String getAppOwner() {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		return shared_preferences.getString("App_Owner", "");

	}

	public String getAppPass() {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		return shared_preferences.getString("App_Pass", "");

	}

	class GetFileListTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog exists only when showDialog is true, so the cancel in onPostExecute
			// checks the same flag.
			if(showDialog)
			pDialog = new stylish().SmoothProgressBar(context, "please wait");
		}
		String string;

		@SuppressWarnings("deprecation")
		protected String doInBackground(String... urls) {

			try {
				
				string = postContent_fileslist();
			
			} catch (Exception e) {
				return null;
			}
			return string;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(String feed) {
			if(showDialog)pDialog.cancel();
			// A null reply after a failed request is turned into "", so the listener never
			// receives null.
			if(string==null)string = "";
			listener.onResult(string);

		}
	}
}
