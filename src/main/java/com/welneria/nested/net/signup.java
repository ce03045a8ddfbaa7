/*
 * Registers a user account. The constructor starts a task that shows a progress dialog and posts
 * the owner id with the chosen user name and password as request number 1 to the user endpoint.
 * The task then closes the dialog and passes the reply text to the listener on the main thread.
 * getTagValue cuts the reply down, and any failure reaches the listener as an empty string, never
 * null.
 */
package com.welneria.nested.net;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.welneria.nested.pages.stylish;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class signup {

	Context context = null;
	String appid;
	String user;
	String pass;
	AlertDialog pDialog;
	/**
	 * Receives the single result in SignUpTask.onPostExecute.
	 */
	NetListener listener;

	/**
	 * Starts the request at once, so the instance must be built on the main thread with a context
	 * that can show a dialog. From Honeycomb on, the thread pool lets it run alongside other
	 * tasks.
	 */
	public signup(Context mcontext, String mappid, String muser, String mpass,NetListener listener1) {

		context = mcontext;
		appid = mappid;
		user = muser;
		pass = mpass;
		listener = listener1;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SignUpTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new SignUpTask().execute();
		}

	}

	/**
	 * tag is used as a regular expression, and the data must split into exactly three parts, of
	 * which the middle one is returned. Example: "<body>ok</body>" split on "body" gives "<",
	 * ">ok</", ">" and returns ">ok</". Any other count, including a body without the tag, returns
	 * "".
	 */
	public String getTagValue(String data, String tag) {

		String[] ret = data.split(tag);
		if (ret.length == 3) {
			return ret[1];
		} else {
			return "";
		}

	}

	/**
	 * Treats a connected or connecting network as online, and no active network as offline.
	 */
	public boolean isConnectedToInternet() {
		Log.i("NewsList", "Checking Internet Connection...");
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			return true;
		}
		Log.i("NewsList", "Internet Connection not found.");
		return false;
	}

	/**
	 * Blocks on the network. It returns getTagValue's result, or null after a caught exception.
	 */
	public String postContent_String(String mappid, String mreq_no,
			String muser, String mpass) {

		String url = "https://api.example/nest/user.php";
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", mappid));
		nameValuePairs.add(new BasicNameValuePair("username", muser));
		nameValuePairs.add(new BasicNameValuePair("password", mpass));
		// The same user name and password are sent as both the current and the new credentials.
		nameValuePairs.add(new BasicNameValuePair("new_username", muser));
		nameValuePairs.add(new BasicNameValuePair("new_password", mpass));
		nameValuePairs.add(new BasicNameValuePair("req_no", mreq_no));

		try {
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");
			ent.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(ent);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String stings = EntityUtils.toString(resEntity);
			stings = getTagValue(stings, "body");
			return stings;
		}

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		catch (ClientProtocolException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	class SignUpTask extends AsyncTask<String, String, String> {

		String result = "";
		int tasksnumbers = 0;
		boolean reponsive = true;

		protected void onPreExecute() {
			super.onPreExecute();
			stylish styler = new stylish();
			pDialog = styler.SmoothProgressBar(context, "starting ...");
		}

		protected String doInBackground(String... args) {
			// do our nested work
			result = postContent_String(appid, "1", user, pass);
			// Turns a failed request into "", so the listener gets an empty string rather than
			// null.
			if (result == null) {
				result = "";
			}

			return null;
		}

		/**
		 * pDialog was set in onPreExecute on the main thread, so it exists here; it is cancelled
		 * before the listener runs, so the dialog does not outlive the request.
		 */
		protected void onPostExecute(String file_url) {

			pDialog.cancel();
			listener.onResult(result);

		}

	}
}
