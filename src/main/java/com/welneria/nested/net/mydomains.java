/*
 * Wraps a client for the remote content service. Owner id, user name and password are read from
 * the app's shared preferences when an instance is built, and the constructor at once starts a
 * background task that posts the owner id and hands the raw response body to onfinish. verify,
 * getver and isSycn send blocking HTTP requests, so callers must keep them off the main thread.
 * They and the reply parsers leave a user-facing text in massage and set done on success. Server
 * replies carry values between paired %%marker%% tokens, which PostResultAnalize and ErorHandler
 * turn into a message and a pass/fail flag.
 */
package com.welneria.nested.net;

import android.app.Activity;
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

import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class mydomains {

	Context context = null;
	String appid;
	String user;
	String pass;
	String req_no;
	String Result = "";
	String extradata = "";

	/**
	 * Holds -2 until isSycn runs, then the last server version it fetched, which is -1 when that
	 * fetch failed.
	 */
	int lastserverupdate = -2;
	String Logs = "responded Logs :";
	/**
	 * Last user-facing text set by verify, getver, PostResultAnalize or ErorHandler; each call
	 * overwrites it, except ErorHandler's default case, which leaves it as it was.
	 */
	String massage = "";
	/**
	 * Set true by a matching verify reply or by getver once it finds an info value; verify sets it
	 * false only on the explicit rejection reply.
	 */
	boolean done = false;
	boolean brokenConection = false;
	/**
	 * Opened here and then replaced by GetDomainsTask before the request is sent.
	 */
	DatabaseHandler dbHandler;

	/**
	 * Reads owner, user and password from preferences before starting the task, so the request
	 * uses the values stored at construction time; an empty string is sent when none was saved.
	 * executeOnExecutor calls onPreExecute on the calling thread before it returns, so onstart
	 * runs while this constructor is still running, and the instance must be built on the main
	 * thread.
	 */
	public mydomains(Context mcontext, String mreq_no) {

		context = mcontext;
		appid = getAppOwner();
		user = getAppUser();
		pass = getAppPass();

		dbHandler = new DatabaseHandler(context);
		dbHandler.open();

		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor;
		// the thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetDomainsTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetDomainsTask().execute();
		}

	}

	/**
	 * commit writes synchronously. The user, pass and appid fields were read in the constructor,
	 * so this instance keeps sending the old values and only instances built afterwards see the
	 * change.
	 */
	public void setAppUser(String mUser) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_User", mUser).commit();
	}

	/**
	 * Same preference file and the same write rules as setAppUser, under the App_Owner key.
	 */
	public void setAppOwner(String mOwner) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Owner", mOwner).commit();
	}

	/**
	 * Stores the password under App_Pass; getAppPass reads it back when the next instance is
	 * built.
	 */
	public void setAppPass(String mPass) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Pass", mPass).commit();
	}

	/**
	 * Compares the server version from getver with the stored app_ver, which is 0 when never
	 * stored. It returns 0 when they are equal, 2 when the server is older, 3 when the server is
	 * newer, and -1 when the version could not be fetched. Example: server 5 and app_ver 3 gives
	 * 3.
	 */
	public int isSycn(String mappid) {

		int serverver = getver(mappid);
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		int appver = shared_preferences.getInt("app_ver", 0);
		lastserverupdate = serverver;
		if (serverver != -1) {
			if (serverver == appver) {
				return 0;
			} else if (serverver < appver) {
				return 2;
			} else if (serverver > appver) {
				return 3;
			}
		} else {
			return -1;
		}
		return -1;
	}

	public boolean verify(String mappid) {
		String url = "https://api.example/nest/user.php";
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", mappid));
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		// verify sends req_no 0 to the user endpoint, while signup sends 1 to the same endpoint.
		nameValuePairs.add(new BasicNameValuePair("req_no", "0"));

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
			// getTagValue returns its input unchanged, so this branch runs only when the body
			// itself came back as null.
			if (stings == null) {
				if (!isConnectedToInternet()) {
					massage = "No internet connection";
				} else {
					massage = "No connection to the server, please try again later";
				}
				return false;
			} else {
				// The whole body is searched, so the marker may sit among other text. A body with
				// neither the 1 nor the 0 marker falls through to the connection message below and
				// returns false.
				if (stings.contains("%%verify%%1%%verify%%")) {
					done = true;
					return true;
				} else if (stings.contains("%%verify%%" + "0" + "%%verify%%")) {
					massage = "Information entered is incorrect,please try again later";
					done = false;
					return false;
				}
			}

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

		// Reached after any caught exception and after an unrecognised reply; the message depends
		// only on whether a network is active, not on what actually failed.
		if (!isConnectedToInternet()) {
			massage = "No internet connection";
		} else {
			massage = "No connection to the server, please try again later";
		}
		return false;

	}

	/**
	 * Posts req_no 6 and returns the integer between the first pair of %%info%% markers. It
	 * returns -1 on a null body, a missing or non-numeric value, or a network error.
	 */
	public int getver(String mappid) {

		String url = "https://api.example/nest/content.php";
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", mappid));
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", "6"));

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
			if (stings == null) {
				massage = "No connection to the server,please try again later";
				return -1;
			} else {
				if (stings.contains("%%info%%")) {
					// String.split drops trailing empty strings, so text must follow the closing
					// marker. "%%info%%12%%info%%x" splits into "", "12", "x" and yields 12, while
					// "%%info%%12%%info%%" gives only two parts and returns -1.
					String[] s = stings.split(Pattern.quote("%%info%%"));
					if (s.length > 2) {
						try {
							// done becomes true before parsing, so a non-numeric value still
							// leaves done set while the method returns -1.
							done = true;
							return Integer.valueOf(s[1]);
						} catch (Exception e) {
						}
					}
				}
			}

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
		return -1;

	}

	/**
	 * Counts a network that is still connecting as available, and returns false when there is no
	 * active network. It checks only the device's link, not whether the server answers.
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
	 * Casts context to Activity, so it needs an instance created with an Activity and must run on
	 * the main thread. Shows the text in the custom toast layout with its image hidden, stretched
	 * across the top of the screen for the long duration.
	 */
	public void Toaster(String str) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View layout = inflater.inflate(
				R.layout.toast_layout,
				(ViewGroup) ((Activity) context)
						.findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(str);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		toast.show();
	}

	/**
	 * Compresses the bitmap as JPEG at quality 99 and returns the bytes. The catch repeats the
	 * same compress call once, and a second exception propagates to the caller.
	 */
	public static byte[] encodeToBlob(Bitmap immagex) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}
		byte[] b = baos.toByteArray();
		return b;
	}

	/**
	 * Returns the whole response body decoded as UTF-8, or null on an encoding, protocol or I/O
	 * error. The owner id goes both in the query string and in the form body.
	 */
	public String postContent_String(String mappid) {

		String url = "https://api.example/nest/mydomains.php?owner=" + mappid;
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner", mappid));

		try {

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");

			ent.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(ent);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String stings = EntityUtils.toString(resEntity, "UTF-8");

			stings = getTagValue(stings, "body");
			if (stings == null) {
				return null;
			} else {
				return stings;
			}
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

	// The response is used as it is; the tag is not stripped.
	private String getTagValue(String data, String tag) {

		return data;

	}

	/**
	 * Returns false only when stings is null or when ErorHandler maps the error code to failure;
	 * content replies and unrecognised text return true. Error markers are checked first, so a
	 * reply holding both kinds is treated as an error.
	 */
	public boolean PostResultAnalize(String stings) {

		boolean responsive = true;
		String errourTitel = "%%error%%";
		String contentTitel = "%%content%%";

		if (stings == null) {
			responsive = false;
			massage = "No connection to the server,please try again later";
		} else if (stings.contains(errourTitel)) {// %%error%%

			String[] s = stings.split(Pattern.quote(errourTitel));
			// Needs exactly three parts: "x%%error%%4%%error%%y" gives "x", "4", "y" and code 4.
			// Without text after the closing marker, split yields two parts and the reply is
			// ignored with responsive still true. A non-numeric code is also ignored.
			if (s.length == 3) {
				try {
					responsive = ErorHandler(Integer.valueOf(s[1]));
				} catch (Exception e) {
				}
			}
		} else if (stings.contains(contentTitel)) {// %%content%%

			String[] s = stings.split(Pattern.quote(contentTitel));
			// Same three-part rule; the text between the content markers becomes massage
			// unchanged.
			if (s.length == 3) {
				try {
					massage = s[1];
				} catch (Exception e) {

				}
			}
		}
		return responsive;
	}

	/**
	 * Sets massage for server code Num. It returns false for codes 1 to 5, 18 to 22, 24 to 26 and
	 * 28, and true for every other code, including unknown ones. Each call also appends the code
	 * and message to Logs and writes them to the error log.
	 */
	public boolean ErorHandler(int Num) {
		boolean resp = true;
		switch (Num) {
		case 1:
			massage = "Server error";
			resp = false;
			break;
		case 2:
			massage = "Server error";
			resp = false;
			break;
		case 3:
			massage = "your account is inactive";
			resp = false;
			break;
		case 4:
			massage = "Invalid username or password";
			resp = false;
			break;
		case 5:
			massage = "No more space";
			resp = false;
			break;
		case 6:
			// comm not found in the system
			massage = "Management request not found in the system";
			break;
		case 7:
			// Post updated
			massage = "Post updated";

			break;
		case 8:
			// New post added
			massage = "New post added";

			break;
		case 9:
			// Post delete
			massage = "Post deleted";

			break;
		case 10:
			// "Tags updated"
			massage = "Tags updated";

			break;
		case 11:
			// "Image uploaded";
			massage = "Image uploaded";

			break;
		case 12:
			// "Image delete";
			massage = "Image deleted";
			break;
		case 13:
			// "Error Invalid username";
			massage = "Invalid username ";
			break;
		case 14:
			// "Username successfully updated";
			massage = "successfully updated";
			break;
		case 15:
			// "New card added";
			massage = "New card added";
			break;
		case 16:
			// "You can’t delete username";
			massage = "You can't delete username";
			break;
		case 17:
			// "Username deleted successfully";
			massage = "Username deleted successfully ";
			break;
		case 18:
			// "Invalid username or password";
			massage = "Invalid username or password";
			resp = false;
			break;
		case 19:
			// "Can’t connect to database";
			massage = "Can't connect to database";
			resp = false;
			break;
		case 20:
			// "Your account is not active";
			massage = "Your account is not active";
			resp = false;
			break;
		case 21:
			// "Invalid username or password";
			massage = "Invalid username or password";
			resp = false;
			break;
		case 22:
			// "No more space";
			massage = "ا" + "No more space";
			resp = false;
			break;
		case 23:
			// comm not found in the system
			massage = "Management request not found in the system";
			break;
		case 24:
			// "Invalid username or password";
			massage = "Invalid username or password";
			resp = false;
			break;
		case 25:
			// "You can’t connect to server";
			massage = "You can't connect server";
			resp = false;
			break;
		case 26:
			// "Your account is not active";
			massage = "Your account is not active";
			resp = false;
			break;
		case 27:
			// "No Access";
			massage = "No access";
			break;
		case 28:
			// "No more space";
			massage = "No more space";
			resp = false;
			break;
		case 29:
			// comm not found in the system
			massage = "Management request not found in the system";
			break;

		// Unknown codes keep the previous massage, which is then logged with the new number.
		default:
			break;
		}
		// The newline goes before the accumulated text, not before the new entry: starting from
		// the initial value, code 7 yields "\nresponded Logs :Server responded : 7 | Post
		// updated".
		Logs = "\n" + Logs + "Server responded : " + String.valueOf(Num)
				+ " | " + massage;
		Log.e("Server responded : " + String.valueOf(Num), massage);
		return resp;
	}

	/**
	 * Returns an empty string when no owner was saved; the constructor stores the result as appid.
	 */
	public String getAppOwner() {

		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Owner", "");

	}

	/**
	 * Returns an empty string when no password was saved.
	 */
	public String getAppPass() {

		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Pass", "");

	}

	/**
	 * Returns an empty string when no user was saved.
	 */
	public String getAppUser() {

		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_User", "");

	}

	/**
	 * Runs postContent_String off the main thread and delivers the body to onfinish on the main
	 * thread; onstart runs first, on the thread that started the task.
	 */
	class GetDomainsTask extends AsyncTask<String, String, String> {

		boolean reponsive = true;
		/**
		 * Stays "" when doInBackground throws, and becomes null when postContent_String catches a
		 * network error, so onfinish can receive either.
		 */
		String Datas = "";

		protected void onPreExecute() {
			onstart();
			super.onPreExecute();
		}

		protected String doInBackground(String... args) {
			// do our nested work

			try {
				// This opens a second handler that replaces the one opened in the constructor,
				// which is closed first; the second is closed once the request is over.
				dbHandler.close();
				dbHandler = new DatabaseHandler(context);
				dbHandler.open();
				Datas = postContent_String(appid);
				dbHandler.close();

			} catch (Exception e) {

			}

			// The return value is unused; the result travels through Datas instead.
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground, so onfinish may touch views.
		 */
		protected void onPostExecute(String file_url) {

			onfinish(Datas);
		}

	}

	/**
	 * Does nothing here. It runs on the building thread before the request is sent, so an override
	 * can prepare the UI.
	 */
	public void onstart() {
	}

	/**
	 * Does nothing here. It receives the raw body, or "" or null as described for Datas.
	 */
	public void onfinish(String Data) {

	}

}
