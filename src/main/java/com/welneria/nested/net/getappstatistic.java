/*
 * Fetches a statistics text from a server script chosen by link and returns it synchronously.
 * getdata starts GetStatisticTask and blocks on it. The task calls postContent_String with the
 * values given to the constructor, which leaves the reply in mResult and also stores it under the
 * preferences key SYS18_statistic_link. A call to getdata therefore holds its thread until the
 * request ends.
 */
package com.welneria.nested.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class getappstatistic {

	Context context=null;
	String mResult="",page,mlink;
	String Logs="responded Logs :";
	String massage="";
	boolean done=false;
	String appid;
	boolean brokenConection=false;


	/**
	 * Only stores the values; nothing is sent until getdata runs.
	 */
	public getappstatistic(Context c,String appid,String page,String link) 
	{
		context=c;
		this.appid=appid;
		this.page=page;
		mlink=link;
	}

	/**
	 * On Honeycomb and later the task goes to the thread-pool executor, so it does not wait behind
	 * tasks queued on the default serial executor.
	 */
	public String getdata()
	{
		AsyncTask<String, String, String> task;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			task=new GetStatisticTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else  task=new GetStatisticTask().execute("");
		// An interrupted or failed wait is ignored, and the method returns mResult as it stands,
		// which is the empty string if the request never set it.
		try {
			task.get(); // the result is there only once the request is over
		} catch (Exception e) {
		}
		return mResult;
	}
		
	class GetStatisticTask extends AsyncTask<String, String, String> 
	{
		boolean reponsive=true;

		int tasksnumbers=0;


		public GetStatisticTask() 
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}
		protected String doInBackground(String... args)
		{
			mResult=postContent_String(appid,page,mlink);
		return null;
		}

		protected void onPostExecute(String file_url) 
		{
			
		}
	}

	/**
	 * True when the active network is connected or still connecting; no active network gives
	 * false.
	 */
	public boolean isConnectedToInternet()
	{
		Log.i("NewsList", "Checking Internet Connection...");

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isConnectedOrConnecting()) 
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
	 * data starts empty, so a failed request returns and stores an empty string rather than null.
	 * owner is sent as the action field, and link becomes the script name in the path. The form
	 * entity is built without a charset argument, so the library default applies. Whatever comes
	 * back, empty included, overwrites the earlier preferences value.
	 */
	public String postContent_String(String owner,String page,String link) 
	{
		String data="";
		
		String URL="http://nest-host.example/stats/"+link+".php";
		Log.i("Webview", "Post Reequest Started");
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);

		nameValuePair.add(new BasicNameValuePair("action",owner));
		nameValuePair.add(new BasicNameValuePair("page",page)); 

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			data= getTagValue(EntityUtils.toString(response.getEntity(),"UTF-8"), "body");
		} catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
			shared_preferences.edit().putString("SYS18_statistic_link",data).commit();
		return data;

	}

	private String getTagValue(String xml, String tagName)
	{
		xml.split(tagName);
		
		return xml;
	}
	
	/**
	 * Return the stored owner or password, or an empty string when the key was never saved.
	 */
	public String getAppOwner()
	{
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Owner","");
	}

	public String getAppPass()
	{
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		return shared_preferences.getString("App_Pass","");
	}

	
}
