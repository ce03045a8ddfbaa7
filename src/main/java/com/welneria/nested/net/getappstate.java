/*
 * Fetches an owner's state from a remote server and reports it through a StateListener, and also
 * holds helpers for stored credentials, login checks and decoding server replies. The constructor
 * reads the owner, user name and password from the shared preferences file, opens the local
 * DatabaseHandler and at once starts GetStateTask. That task posts three requests (date, domains,
 * storage) and saves each non-blank reply into the database. Then, on the main thread, it reads
 * all three keys back into a State for the listener. verify, getver and the reply parsers leave
 * readable text in massage and set done on success, so callers read those fields after a call
 * returns.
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

public class getappstate {

	Context context=null;

	StateListener stateListener=null;
	String Result="";
	String extradata="";
	String dialogtext=null;
	String req_no;
	String Datas="";
	String date;
	String domain="";
	String storage="";
	/**
	 * Holds -2 until isSycn runs; afterwards it is the version getver returned, or -1 when none
	 * could be read.
	 */
	int lastserverupdate=-2;
	String Logs="responded Logs :";
	DatabaseHandler dbHandler; 
	/**
	 * Latest user-facing text, overwritten by verify, getver, PostResultAnalize and ErorHandler;
	 * callers read it after those return.
	 */
	String massage="";
	/**
	 * Read once in the constructor; later setAppOwner, setAppUser or setAppPass calls do not
	 * change these copies, so verify and getver keep the values from construction time.
	 */
	String appid;
	String user;
	String pass;
	/**
	 * Set true by a recognised success in verify or getver, and false only by a rejected login in
	 * verify.
	 */
	boolean done=false;
	boolean brokenConection=false;
	
	
	/**
	 * The credentials must be in place before the task starts, since doInBackground reads appid
	 * from this instance. On Honeycomb and later the task goes to the thread-pool executor instead
	 * of the default serial queue; older systems use plain execute. The listener is called once,
	 * on the main thread, after all three requests end.
	 */
	public getappstate(Context c,StateListener stateListener) 
	{
		context=c;
		appid=getAppOwner();
		user=getAppUser();
		pass=getAppPass();
		dbHandler = new DatabaseHandler(context);
		dbHandler.open();
		dbHandler.setinitilize();
		this.stateListener=stateListener;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		     new GetStateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else  new GetStateTask().execute("");
	
	}
	
	/**
	 * Runs the three state requests off the main thread and then hands the stored values to the
	 * listener.
	 */
	class GetStateTask extends AsyncTask<String, String, String> 
	{
		boolean reponsive=true;
		public GetStateTask() 
		{
	
		}
		
		@Override
		protected void onPreExecute()
		{
		 super.onPreExecute();
		
		}
		protected String doInBackground(String... args)
		{
			
			// If the database cannot be reopened the task returns at once and sends no requests;
			// onPostExecute still runs and reports whatever the database already held.
			try
			{
				
				dbHandler.close(); // the constructor's handler, replaced here
				dbHandler = new DatabaseHandler(context);
				dbHandler.open();
				dbHandler.setinitilize();
			}
			catch(Exception e)
			{
				return null;
			}
			
			// Each request sits in its own try, so a failure in one still lets the others run. A
			// null or blank reply leaves the stored value as it was, so the listener sees the last
			// good value; a 404 page, for example, arrives here as an empty string and is not
			// saved.
			try
			{
				date=postContent_String(appid,"Home");
				 if(date!=null && !date.trim().equals(""))
					 dbHandler.changeContant("SYS18_State_date",date);
			}
			catch(Exception e)
			{
				
			}
			try
			{
				domain=postContent_String(appid);
				if(domain!=null && !domain.trim().equals(""))
					dbHandler.changeContant("SYS18_State_domains",domain);
			}
			catch(Exception e)
			{
				
			}
			try
			{
				storage=postContent_String_storage(appid);
				if(storage!=null && !storage.trim().equals(""))
					dbHandler.changeContant("SYS18_State_storage",storage);
			}
			catch(Exception e)
			{
				
			}
			// Closed here because onPostExecute opens its own handlers through getThemefromDB.
			dbHandler.close();
			
			return null;
		}
		protected void onPostExecute(String file_url) 
		{
			
			// Reads the three keys back from the database rather than using the fields, so the
			// State holds stored values even when this run's requests failed; a lookup that throws
			// gives an empty string.
			stateListener.onStateChange(new State(getThemefromDB("SYS18_State_date"),getThemefromDB("SYS18_State_domains"),getThemefromDB("SYS18_State_storage")));

		}
	}
	
	/**
	 * Opens and closes its own handler for each lookup; any exception during open or read yields
	 * an empty string, otherwise the value is returned as getContant gives it.
	 */
	public String getThemefromDB(String field)
	{
	    String data="";
		try
		{
			DatabaseHandler dbHandler = new DatabaseHandler(context);
			dbHandler.open();
			dbHandler.setinitilize();
			data=dbHandler.getContant(field);
			dbHandler.close();
		}
		catch(Exception e)
		{
			
		}
		return data;
	}
	
	
	/**
	 * The three setters write to the same preferences file the getters read, and commit stores the
	 * value before returning. Because the constructor caches the values, a change only reaches
	 * objects built afterwards, plus postContent_String_storage, which reads preferences on each
	 * call.
	 */
	public void setAppUser(String user)
	{
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_User",user).commit();
	}
	
	public void setAppOwner(String owner)
	{
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Owner",owner).commit();
	}
	
	public void setAppPass(String pass)
	{
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Pass",pass).commit();
	}
	
	/**
	 * Compares the server version from getver with the stored app_ver, which is 0 if never saved.
	 * Returns -1 when the server version is unknown, 0 when equal, 2 when the server is behind the
	 * stored value and 3 when it is ahead; server 5 with stored 3 gives 3.
	 */
	public int isSycn(String appid)
	{
		int serverver=getver(appid);
		
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		int appver=shared_preferences.getInt("app_ver", 0);
		lastserverupdate=serverver;
		if(serverver==-1)
			return -1;
		else
			if(serverver==appver)
				return 0;
			
			else if(serverver<appver)
				return 2;
		else return 3;
	}
	
	/**
	 * Posts the cached credentials with req_no 0 and looks for a marker in the reply:
	 * %%verify%%1%%verify%% sets done and returns true, while %%verify%%0%%verify%% sets a
	 * wrong-details message and returns false. Any other reply, including the empty string a 404
	 * page becomes, falls through to the end.
	 */
	public boolean verify(String appid) 
	{
		String data=null;
		String URL="https://nest-host.example/nest/user.php";
			
		HttpClient httpclient = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner",appid));
		nameValuePairs.add(new BasicNameValuePair("username", user));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("req_no","0"));
		try 
		{
		    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
		    entity.setContentEncoding("UTF-8");
		    HttpPost httppost = new HttpPost(URL);
		    httppost.setEntity(entity);
		    HttpResponse response = httpclient.execute(httppost);
		    HttpEntity resEntity = response.getEntity();
		    data=getTagValue(EntityUtils.toString(resEntity), "body");
		    try
		    {
		    	if(data==null)
		    	{
		    		

					if(!isConnectedToInternet()) 
						massage="No internet connection";
					else massage="No connection to the server, please try again later";
					
					
					
					return false;
		    	}
		    	else
				if(data.contains("%%verify%%"+1+"%%verify%%"))
				{
					done=true;
					return true;
				}
				else
					if(data.contains("%%verify%%"+0+"%%verify%%"))
					{
					massage="Information entered is incorrect,please try again later";
					done=false;
					return false;
					}
		    	
				
		    }
		    catch(Exception e)
		    {
		    	
		    }

		    		 
		    
		} catch (UnsupportedEncodingException e) 
		{
		    e.printStackTrace();
		} catch (ClientProtocolException e) 
		{
		    e.printStackTrace();
		} catch (IOException e) 
		{
		    e.printStackTrace();
		}
			
		// Reached when a request exception was caught or the reply held neither marker; the
		// message is chosen by the current network state.
		if(!isConnectedToInternet()) 
			massage="No internet connection";
		
		else massage="No connection to the server, please try again later";
		return false;
	}
	
	
	/**
	 * Posts the cached credentials with req_no 6 and reads the number between the first two
	 * %%info%% markers. String.split drops trailing empty parts, so the pair must be followed by
	 * more text: %%info%%12%%info%%ok splits into "", "12", "ok" and gives 12. A reply ending
	 * right after the second marker splits into only two parts and gives -1, as does an unparsable
	 * number or a failed request.
	 */
	public int getver(String appid)
	{
			       String data=null;
				String URL="https://nest-host.example/nest/content.php";
					
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("owner",appid));
				nameValuePairs.add(new BasicNameValuePair("username", user));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
				nameValuePairs.add(new BasicNameValuePair("req_no","6"));
				 
		
				try 
				{
				    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
				    entity.setContentEncoding("UTF-8");
				    HttpPost httppost = new HttpPost(URL);
				    httppost.setEntity(entity);
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity resEntity = response.getEntity();
				    
				    data=getTagValue(EntityUtils.toString(resEntity), "body");
				    try
				    {
				    	if(data==null)
				    	{
				    		massage="No connection to the server,please try again later";
				    		return -1;
				    	}
				    	else
				    	if(data.contains("%%info%%"))
				    	{
				    	String[] res1=data.split(Pattern.quote("%%info%%"));
				    	
				    	if(res1.length>2 )
				    		try
				    		{
				    			done=true;
				    			return Integer.valueOf(res1[1]);
				    		}
				    		catch(Exception e)
				    		{}
				    	}
				    }
				    catch(Exception e)
				    {
				    	
				    }

				    		 
				    
				} catch (UnsupportedEncodingException e) 
				{
				    e.printStackTrace();
				} catch (ClientProtocolException e) 
				{
				    e.printStackTrace();
				} catch (IOException e) 
				{
				    e.printStackTrace();
				}
					
				return -1;
				
	}
		
/**
 * True when the active network is connected or still connecting; no active network gives false. It
 * reports only the device's link, not whether the server can be reached.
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
 * Shows the text in a custom toast layout across the top of the screen, with the image hidden and
 * long duration. The context is cast to Activity to get the inflater and root view, so any other
 * Context type throws ClassCastException.
 */
public void Toaster(String massage)
{
	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	View layout = inflater.inflate(R.layout.toast_layout,
	                               (ViewGroup) ((Activity)context).findViewById(R.id.toast_layout_root));

	ImageView image = (ImageView) layout.findViewById(R.id.image);
	image.setVisibility(View.GONE);
	TextView text = (TextView) layout.findViewById(R.id.text);
	text.setText(massage);
	Toast toast = new Toast(context);
	
	toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
	toast.setDuration(Toast.LENGTH_LONG);
	toast.setView(layout);
	toast.show();
}

/**
 * Compresses the bitmap as JPEG at quality 99 into a byte array. A failed first attempt is retried
 * once with the same call; if that throws too, the exception leaves the method, so a null bitmap
 * ends in a NullPointerException.
 */
public static byte[] encodeToBlob(Bitmap immage){
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
        immage.compress(Bitmap.CompressFormat.JPEG, 99, baos);
    }catch (Exception e) {
        immage.compress(Bitmap.CompressFormat.JPEG, 99, baos);
    }

    byte[] b = baos.toByteArray();
    return b;
}	
	
/**
 * Asks for the state date of one page; owner and page go into both the query string and the form
 * body. Returns null when one of the caught request exceptions occurs, an empty string for a 404
 * page, and otherwise the whole reply decoded as UTF-8.
 */
public String postContent_String(String owner,String page) 
{
	String data=null;
	
	String URL="http://nest-host.example/nest/getstate.php?owner="+owner+"&page="+page;
		
	HttpClient httpclient = new DefaultHttpClient();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("owner",owner));
	nameValuePairs.add(new BasicNameValuePair("page", page));
	 

	try 
	{
	    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
	    entity.setContentEncoding("UTF-8");
	    HttpPost httppost = new HttpPost(URL);
	    httppost.setEntity(entity);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity resEntity = response.getEntity();
	    data=getTagValue(EntityUtils.toString(resEntity,"UTF-8"), "body");
	    
	} catch (UnsupportedEncodingException e) 
	{
	    e.printStackTrace();
	} catch (ClientProtocolException e) 
	{
	    e.printStackTrace();
	} catch (IOException e) 
	{
	    e.printStackTrace();
	}
	return data;
}

/**
 * Same request pattern for the owner's domain list: null on a caught exception, an empty string on
 * a 404 page, and the full reply otherwise.
 */
public String postContent_String(String owner) 
{
	String data=null;
	
	String URL="http://nest-host.example/nest/mydomains.php?owner="+owner;
		
	HttpClient httpclient = new DefaultHttpClient();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("owner",owner));
	 

	try 
	{
	    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
	    entity.setContentEncoding("UTF-8");
	    HttpPost httppost = new HttpPost(URL);
	    httppost.setEntity(entity);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity resEntity = response.getEntity();
	    data=getTagValue(EntityUtils.toString(resEntity,"UTF-8"), "body");
	    
	} catch (UnsupportedEncodingException e) 
	{
	    e.printStackTrace();
	} catch (ClientProtocolException e) 
	{
	    e.printStackTrace();
	} catch (IOException e) 
	{
	    e.printStackTrace();
	}
	return data;
}

/**
 * Fetches storage information over HTTPS. Owner, user name and password are read from preferences
 * at call time, so values saved after construction take effect here.
 */
public String postContent_String_storage(String owner) 
{
	String data=null;
	
	String URL="https://nest-host.example/nest/storage.php";
		
	HttpClient httpclient = new DefaultHttpClient();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("owner",getAppOwner()));
	nameValuePairs.add(new BasicNameValuePair("username",getAppUser()));
	nameValuePairs.add(new BasicNameValuePair("password",getAppPass()));
	 

	try 
	{
	    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
	    entity.setContentEncoding("UTF-8");
	    HttpPost httppost = new HttpPost(URL);
	    httppost.setEntity(entity);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity resEntity = response.getEntity();
	    data=getTagValue(EntityUtils.toString(resEntity,"UTF-8"), "body");
	    
	} catch (UnsupportedEncodingException e) 
	{
	    e.printStackTrace();
	} catch (ClientProtocolException e) 
	{
	    e.printStackTrace();
	} catch (IOException e) 
	{
	    e.printStackTrace();
	}
	return data;
}




/**
 * Returns an empty string when the reply contains the standard 404 page title, otherwise the reply
 * unchanged; callers treat the empty result as no data. A null reply throws a NullPointerException
 * here.
 */
private String getTagValue(String xml, String tagName)
{
	if(xml.contains("<title>404 Not Found</title>"))
	    return "";
	else
	 return xml;
}




/**
 * Interprets a server reply: null gives false with a no-connection message; a %%error%% pair is
 * checked first and hands the enclosed number to ErorHandler, returning its verdict; otherwise a
 * %%content%% pair copies the enclosed text into massage. Each pair must split into exactly three
 * parts, so "%%error%%4%%error%%x" gives "", "4", "x" and returns false with the wrong-login text.
 * A reply ending at the second marker, or with extra markers, changes nothing and returns true, as
 * does any exception.
 */
public boolean PostResultAnalize(String response) 
{
	try
	{
boolean result=true;

try
{
String erorid="%%error%%";
String content="%%content%%";


if(response==null)
{
	massage="No connection to the server,please try again later";
	result= false;
}
else
if(response.contains(erorid))
{
	String[] res1=response.split(Pattern.quote(erorid));
	
	if(res1.length==3 )
		try
		{
			// A non-numeric code is ignored and result stays true.
			result=ErorHandler(Integer.valueOf(res1[1]));
		}
		catch(Exception e)
		{}
	
}
else
	if(response.contains(content))
	{
		String[] res1=response.split(Pattern.quote(content));
		
		if(res1.length==3 )
			try
			{
			    massage=res1[1];
				 
			}
			catch(Exception e)
			{}
	}

		
		return result;
}
catch(Exception e)
{

return true;
}
	}
	catch(Exception e)
	{
	 return true;	
	}

}



/**
 * Maps a server code to massage and a verdict: codes 1 to 5, 18 to 22, 24 to 26 and 28 return
 * false, and the rest of 1 to 29 only set a message and return true. A code outside 1 to 29 leaves
 * massage as it was and returns true.
 */
public boolean ErorHandler(int erornumber)
{
	boolean result=true;
	switch (erornumber)
	{
	case 1:
		
		
		result=false;
	massage="Server error";
	 break;
	case 2:
		


		
		result=false;
		massage="Server error";
		 break;
	case 3:
		
		result=false;
		massage="your account is inactive";
		
		 break;
	case 4:
		
		result=false;
		massage="Invalid username or password";
		 break;
	case 5:
		result=false;
		massage="No more space";
		 break;
	case 6:
		massage="Management request not found in the system";
		 break;
	case 7:
		massage="Post updated";
		 break;
	case 8:
		massage="New post added";
		 break;
	case 9:
		massage="Post deleted";
		 break;
	case 10:
		
		 massage="Tags updated";
		 break;
		 
	case 11:
		
		 massage="Image uploaded";
		 break;
		 
	case 12:
		
		 massage="Image deleted";
		 break;

	case 13:
		
		 massage="Invalid username ";
		 break;
		 
	case 14:
		
		 massage="successfully updated";
		 break;	 
	case 15:
		
		 massage="New card added";
		 break;	
	case 16:
		
		 massage="You can't delete username";
		 break;		 
	case 17:
		
		 massage="Username deleted successfully ";
		 break;	
		 
		 
		 
		 
	case 18:

		result=false;
	massage="Invalid username or password";
		 break;
	case 19:

		result=false;
	massage="Can't connect to database";
		 break;
	case 20:
		
		result=false;
		massage="Your account is not active";
		
		 break;
	case 21:
		
		result=false;
		massage="Invalid username or password";
		 break;
	case 22:
		
		result=false;
		massage="\u0627No more space";
		 break;
		 
	case 23:
		massage="Management request not found in the system";
		 break;
		 
		 
	case 24:
			
		result=false;
			massage="Invalid username or password";
			 break;
	case 25:

		result=false;
	massage="You can't connect server";
		 break;
	case 26:
		
		result=false;
		massage="Your account is not active";
		
		 break;
	case 27:
		
		 massage="No access";
		 break;
		 
	case 28:
		
		result=false;
		massage="No more space";
		 break;
	case 29:
		massage="Management request not found in the system";
		 break;	 
		 			 		 
	}
	
	
	// Logs keeps every handled code and message for the life of the object, growing with each
	// call.
	Logs="\n"+Logs+"Server responded : "+String.valueOf(erornumber)+" | "+massage;
	Log.e("Server responded : "+String.valueOf(erornumber), massage);
	
	return result;
}

/**
 * The three getters read the shared preferences file and return an empty string when a key was
 * never stored.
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

public String getAppUser()
{
	SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
	return shared_preferences.getString("App_User","");
}

}
