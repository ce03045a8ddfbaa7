/*
 * Deletes a domain on the server and updates the domain list to match. The constructor reads the
 * stored owner, user and password from the "shared_preferences_test" preferences, opens a
 * DatabaseHandler and at once starts DeleteDomainTask. That task shows a progress dialog, posts
 * the owner and domain through postContent_String on a background thread and keeps the reply in
 * its Datas field. It then calls onfinish on the UI thread, which removes the row at delpos from
 * ManagmentDomainFragment.instance only when the reply is "1" and shows a toast in every case. The
 * verify, getver, isSycn, PostResultAnalize and ErorHandler methods write their status text into
 * the shared massage and done fields.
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

public class deldomain {
	Context context = null;
	AlertDialog pDialog;
	DatabaseHandler dbHandler;
	/**
	 * List position of the domain being deleted; it stays -1 until the constructor stores the
	 * caller's position.
	 */
	int delpos=-1;
	String Result = "";
	String appid,user,pass;
	String req_no;
	String extradata ="";
	String domain =null;
	/**
	 * Holds -2 until isSycn runs, then the server version that getver returned, which is -1 when
	 * that request failed.
	 */
	int lastserverupdate = -2;
	String Logs="responded Logs :";
	/**
	 * User-facing status text set by verify, getver, PostResultAnalize and ErorHandler; each call
	 * overwrites the previous text.
	 */
	String massage = "";
	boolean done = false;
	boolean brokenConection = false;

	/**
	 * Runs on the UI thread from onPostExecute. Success needs the trimmed reply to be exactly "1":
	 * "1\n" succeeds, while "0", "" or null (null comes back when the request threw) give the
	 * failure toast.
	 */
	public void onfinish(String datas) {

		if (datas != null && datas.trim().equals("1")) {
			ManagmentDomainFragment.instance.dellist(delpos);
			Toaster(context.getResources().getString(
							R.string.dialoge_domain_del_done));
		} else {
			Toaster(context.getResources().getString(R.string.dialoge_failed));
		}
	}

	/**
	 * Building the object starts the request, so there is nothing else to call. ctx must be an
	 * Activity, because Toaster casts it to one when onfinish shows its toast.
	 */
	public deldomain(Context ctx, String domain, int pos) {
		delpos = pos;
		this.domain = domain;
		this.context = ctx;

		// Credentials are read here, before the task starts, so the background thread uses these
		// values; a key that was never stored gives "".
		appid = getAppOwner();
		user = getAppUser();
		pass = getAppPass();

		dbHandler = new DatabaseHandler(ctx);
		dbHandler.open();
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is chosen to
		// let this request run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DeleteDomainTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new DeleteDomainTask().execute();
		}

	}

	
	/**
	 * commit() writes synchronously, so a getAppUser call made right after this one sees the new
	 * value.
	 */
	public void setAppUser(String user) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_User", user).commit();
	}

	public void setAppOwner(String owner) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Owner", owner).commit();
	}

	public void setAppPass(String pass) {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Pass", pass).commit();
	}

	/**
	 * Blocks on getver's HTTP request, so call it off the UI thread. It compares the server
	 * version with the stored "app_ver" (default 0) and returns 0 when they are equal, 2 when the
	 * server is lower, 3 when it is higher, and -1 when getver failed. Example: server 5 and app 3
	 * give 3.
	 */
	public int isSycn(String appname) {
		int server = getver(appname);
		SharedPreferences shared_preferences
		= context.getSharedPreferences("shared_preferences_test",Context.MODE_PRIVATE);
		int app = shared_preferences.getInt("app_ver", 0);
		lastserverupdate = server;
		if (server != -1) {
			if (server == app) {
				return 0;
			} else if (server < app) {
				return 2;
			} else {
				return 3;
			}
		} else
			return -1;
	}

	/**
	 * Posts the owner, the stored user and password and req_no "0", then looks for a verdict
	 * between "%%verify%%" markers. A blocking call that returns true, with done set, only when
	 * "%%verify%%1%%verify%%" appears.
	 */
	public boolean verify(String appname) {

		String url = "https://api-host.example/nest/user.php";

		HttpClient httpclient = new DefaultHttpClient();

		// Make a List of Postdata to send to server
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("owner", appname));

		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", "0"));

		try {
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");

			form.setContentEncoding("UTF-8");

			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(form);
			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			String Content = getTagValue(EntityUtils.toString(resEntity), "body");

			String sep = "%%verify%%";

			if (Content == null) {
				if (!isConnectedToInternet())
					massage= "No internet connection";
				else
					massage ="No connection to the server, please try again later";

				return false;
			}

			// The markers are searched anywhere in the body, so surrounding markup does not
			// matter.
			if (Content.contains(sep + "1" + sep)) {

				done = true;
				return true;
			} else if (Content.contains(sep + "0" + sep)) {

				massage= "Information entered is incorrect,please try again later";
				done = false;
				return false;
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Reached after an exception or a body with neither marker; the message is chosen by
		// whether the device has an active network.
		if (!isConnectedToInternet())
			massage= "No internet connection";
		else
			massage ="No connection to the server, please try again later";

		return false;
	}

	/**
	 * Sends req_no "6" and reads the version number between the first two "%%info%%" markers.
	 * Java's split drops trailing empty strings, so some text must follow the second marker:
	 * "a%%info%%12%%info%%b" splits into three parts and returns 12, while "a%%info%%12%%info%%"
	 * gives two parts and falls through to -1.
	 */
	public int getver(String appname) {

		String url = "https://api-host.example/nest/content.php";

		HttpClient httpclient = new DefaultHttpClient();

		// Make a List of Postdata to send to server
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("owner", appname));

		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no", "6"));

		try {
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");

			form.setContentEncoding("UTF-8");

			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(form);
			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			String Content = getTagValue(EntityUtils.toString(resEntity), "body");

			String sep = "%%info%%";

			if (Content == null) {
				massage= "No connection to the server,please try again later";
				return -1;
			}
			if (Content.contains(sep)) {

				String[] data = Content.split(Pattern.quote(sep));

				if (data.length > 2)
					try {
						// done is set before parsing, so a non-numeric value leaves done true and
						// still returns -1.
						done = true;
						return Integer.valueOf(data[1]);
					} catch (Exception e) {
					}
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Reports true when there is an active network that is connected or still connecting; it says
	 * nothing about whether the server itself can be reached.
	 */
	public boolean isConnectedToInternet() {
		Log.i("NewsList", "Checking Internet Connection...");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			return (true);
		} else {
			Log.i("NewsList", "Internet Connection not found.");
			return (false);
		}

	}
	/**
	 * Shows a long toast stretched across the top of the screen, using the app's toast_layout with
	 * its image hidden. context must be an Activity, because of the casts.
	 */
	public void Toaster(String string) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setVisibility(View.GONE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}
	/**
	 * Compresses the bitmap as JPEG at quality 99 and returns the bytes collected in memory.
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
	 * Sends owner and domain both in the query string and as form fields, and returns the whole
	 * response body decoded as UTF-8. Returns null when encoding, protocol or I/O errors are
	 * caught; that null reaches onfinish as a failure.
	 */
	public String postContent_String(String appname, String domain) {

		String url = "http://api-host.example/nest/deldomain.php?owner="+appname+"&domain="+domain;
		HttpClient httpclient = new DefaultHttpClient();

		// Make a List of Postdata to send to server
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("owner", appname));
		nameValuePairs.add(new BasicNameValuePair("domain", domain));

		try {
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");

			form.setContentEncoding("UTF-8");

			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(form);
			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			return getTagValue(EntityUtils.toString(response.getEntity(),
					"UTF-8"), "body");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	// the whole response is used; the tag is ignored
	private String getTagValue(String data, String tag) {
		return data;
	}

	/**
	 * Returns false on a null body. If the body contains "%%error%%", the part between the markers
	 * is parsed and handed to ErorHandler, whose result is returned. Otherwise a "%%content%%"
	 * part becomes massage and the result is true. Split must give exactly three parts:
	 * "<b>%%error%%4%%error%%</b>" gives 4, so the result is false with "Invalid username or
	 * password", but "%%error%%4%%error%%" gives only two parts and returns true.
	 */
	public boolean PostResultAnalize(String Content) {
		boolean result = true;
		try {
			String sep = "%%error%%";
			String sep1 = "%%content%%";
			if (Content == null) {
				massage= "No connection to the server,please try again later";
				return false;
			}
			if (Content.contains(sep)) {

				String[] data = Content.split(Pattern.quote(sep));

				if (data.length == 3)
					try {
						// A non-numeric code is caught silently, so result stays true.
						result = ErorHandler(Integer.valueOf(data[1]));
					} catch (Exception e) {
					}
			} else if (Content.contains(sep1)) {

				String[] data = Content.split(Pattern.quote(sep1));

				if (data.length == 3)
					try {
						massage= data[1];
					} catch (Exception e) {
					}
			}

		} catch (Exception e) {
		}

		return result;

	}
	/**
	 * Maps a server code to a message in massage. It returns false for codes 1 to 5, 18 to 22, 24
	 * to 26 and 28, and true for every other code, including unknown ones. The default case leaves
	 * massage as it was, so the log line repeats the previous message.
	 */
	public boolean ErorHandler(int eror)
	{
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
			massage ="your account is inactive";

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
			;
			massage ="Management request not found in the system";
			break;
		case 7:
			;
			massage ="Post updated";

			break;
		case 8:

			;
			massage ="New post added";

			break;
		case 9:
			;
			massage ="Post deleted";

			break;
		case 10:
			;
			massage ="Tags updated";
			break;
		case 11:
			;
			massage ="Image uploaded";

			break;
		case 12:
			;
			massage ="Image deleted";

			break;
		case 13:
			;
			massage= "Invalid username ";


			break;
		case 14:
			;
			massage=  "successfully updated";
			break;
		case 15:
			;
			massage=  "New card added";
			break;
		case 16:
			;
			massage=  "You can't delete username";
			break;
		case 17:
			;
			massage=  "Username deleted successfully ";
			break;
		case 18:
			result = false;
			;
			massage=  "Invalid username or password";
			break;
		case 19:
			result = false;
			;
			massage=  "Can't connect to database";
			break;
		case 20:
			result = false;
			;
			massage=  "Your account is not active";
			break;
		case 21:
			result = false;
			;
			massage=  "Invalid username or password";
			break;
		case 22:
			result = false;
			;
			massage=  "\u0627No more space";
			break;
		case 23:
			;
			massage =  "Management request not found in the system";
			break;
		case 24:
			;
			result = false;
			massage =  "Invalid username or password";
			break;
		case 25:
			result = false;
			;
			massage=  "You can't connect server";
			break;
		case 26:
			result = false;
			;
			massage=  "Your account is not active";
			break;
		case 27:
			;
			massage=  "No access";
			break;
		case 28:
			result = false;
			;
			massage=  "No more space";
			break;
		case 29:
			;
			massage=  "Management request not found in the system";
			break;
		default:

			break;
		}
		// Each call puts a newline in front of the whole text gathered so far and appends the new
		// entry at the end.
		Logs="\n"+Logs+"Server responded : "+String.valueOf(eror)+" | "+massage;
		Log.e("Server responded : "+String.valueOf(eror), massage);

		return result;



	}

	/**
	 * Reads the owner key; "" when it was never stored.
	 */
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

	public String getAppUser() {
		SharedPreferences shared_preferences = context.getSharedPreferences(
				"shared_preferences_test", context.MODE_PRIVATE);
		return shared_preferences.getString("App_User", "");

	}

	/**
	 * The reply travels through the Datas field, not the return value, which is always null.
	 * AsyncTask makes field writes in doInBackground visible in onPostExecute.
	 */
	class DeleteDomainTask extends AsyncTask<String, String, String> {
		String Datas = "";
		boolean reponsive=true;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new stylish().SmoothProgressBar(context,"Adding domain");
		}

		@Override
		protected String doInBackground(String... args) {
			try {

				dbHandler.close(); // the constructor's handler, replaced here
				dbHandler = new DatabaseHandler(context);
				dbHandler.open();

				// Runs on the worker thread; an exception here leaves Datas at "" so onfinish
				// reports failure.
				Datas = postContent_String(appid,domain);
				dbHandler.close();

			} catch (Exception e) {


			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Guards against a dialog that was never created, for example if SmoothProgressBar
			// returned null.
			if (pDialog != null)
				pDialog.dismiss();
			onfinish(Datas);
		}

	}
}
