/*
 * Pushes locally changed desk text entries and images to a remote server over HTTP and shows
 * progress in the views held by holder. synce checks connectivity and pending changes through
 * isready, then starts a SyncTask in the background through worker; a call that arrives while that
 * task runs only sets newchange, so onPostExecute starts one more pass. The task reads the server
 * version, collects text pairs and image ids from the two local databases, and posts each one.
 * PostResultAnalize reads each reply into the shared fields done and massage. When the passes end,
 * the task stores the server version in shared preferences, the same file that holds the owner id
 * and credentials.
 */
package com.welneria.nested.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.JSONParser;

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
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/** Make the connection with the server and sync the changes
 */

public class Syncer {

	//Local data base for Desk element storage & Image data base
	DatabaseHandler dbHandler;
	ImageDataBaseHandler imagedbHandler;

	String user;
	String pass;

	/**
	 * True from onPreExecute to onPostExecute; enableProgressbar reads it to show or hide the
	 * progress view.
	 */
	boolean Enable = false;
	EditText inputmail;
	Context context;
	String owner;
	JSONParser jsonParser = new JSONParser();
	
	View convertView = null;
	/**
	 * Set through setview and used for every status update; if it is null, isready's catch returns
	 * false and synce starts nothing.
	 */
	DeskActivity.ElementApply holder = null;
	/**
	 * Non-null while a task started by synce runs; onPostExecute clears it.
	 */
	SyncTask worker= null;
	/**
	 * Set when synce is called during a run, so onPostExecute runs synce again once the task ends.
	 */
	boolean newchange = false;
	boolean torf = false;// torf means true or false

	private static final String TAG_SUCCESS = "success";

	/**
	 * Receives the server version in isSycn, or -1 when the version cannot be read.
	 */
	int lastserverupdate = -2;
	/**
	 * Flat list that the text loop reads in pairs, content at index i and link at i+1; getcontants
	 * puts the roots string and its label at indexes 0 and 1.
	 */
	List<String> contents = new ArrayList<String>();
	List<String> updated = new ArrayList<String>();
	List<String> imgupdated = new ArrayList<String>();
	List<String> imgdeleted = new ArrayList<String>();
	List<String> imageFromSeverToDB = new ArrayList<String>();
	/**
	 * Result of the latest reply only; PostResultAnalize resets it, and ErorHandler or getver set
	 * it for success codes.
	 */
	boolean done = false;
	/**
	 * Grows with one entry for each server code that ErorHandler handles; onPreExecute resets it.
	 */
	String Logs="responded Logs :";
	/** Message taken from the last server response
	 * 
	 */
	String massage ="";
	/**
	 * Code last passed to ErorHandler, stored before its switch runs.
	 */
	int lasteror_num = -1;


	public DeskActivity.ElementApply getHolder(){
		return holder;
	}

	/**
	 * Stores the row and its holder that all later status updates write to; call this before
	 * synce.
	 */
	public void setview(View v,DeskActivity.ElementApply newHolder){
		this.holder = newHolder;
		convertView = v;

	}
	public View getview(){
		return convertView;
	}
	/** Opens the local text and image databases
	 * 
	 * @param ctx : context
	 */
	public Syncer(Context ctx){

		this.context = ctx;
		// These values are read once here; SyncTask reads them again in onPreExecute, so later
		// changes to the preferences reach the next task.
		owner = getAppOwner();
		pass = getAppPass();
		user = getAppUser();


		// Init image database, and get meta data
		imagedbHandler = new ImageDataBaseHandler(ctx);
		// Both databases are opened here, before offlinechange or the readers can query them.
		imagedbHandler.open();
		imagedbHandler.setinitilize();

		//Init database, and get roots 
		dbHandler = new DatabaseHandler( ctx);
		dbHandler.open();
		dbHandler.setinitilize ();

	}
	/** Whether the local databases hold changes
	 * that are not yet sent to the server
	 * 
	 */
	public boolean offlinechange(){
		
		// True when there are pending text updates, pending image uploads or pending image
		// deletions.
		return  dbHandler.isupdated() ||imagedbHandler.isupdated()||imagedbHandler.isdeleted();
	}

	//----------------------------Progressbar Functions ----------------------------------------


	private boolean isready(){

		// Sets the status row to one of four states from connectivity and pending changes, and
		// returns true only when the device is connected and changes are pending. Any exception,
		// such as a null holder, gives false.
		try{
			if(isConnectedToInternet()){
				if(offlinechange())	{
					holder.text.setText(context.getResources().getString(R.string.activity_desk_13));
					holder.desc.setText(context.getResources().getString(R.string.activity_desk_14));
					holder.progress.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.ic_anna_upload);
					return true;
				}else{
					holder.text.setText(context.getResources().getString(R.string.activity_desk_15));
					holder.desc.setText(context.getResources().getString(R.string.activity_desk_16));
					holder.progress.setVisibility(View.GONE);
					holder.image.setImageResource(R.drawable.ic_anna_web);
					return false;
				}

			}else{

				if(offlinechange())	{
					holder.text.setText(context.getResources().getString(R.string.activity_desk_17));
					holder.desc.setText(context.getResources().getString(R.string.activity_desk_18));
					holder.progress.setVisibility(View.GONE);
					holder.image.setImageResource(R.drawable.ic_anna_web);
					return false; 
				}else{
					holder.text.setText(context.getResources().getString(R.string.activity_desk_19));
					holder.desc.setText(context.getResources().getString(R.string.activity_desk_20));
					holder.progress.setVisibility(View.GONE);
					holder.image.setImageResource(R.drawable.ic_anna_web);
					return false;
				}
			}
		}catch(Exception e){
			return false;
		}
	}
	public void synce(){
		// Runs before isready, so the progress view first matches Enable and is then set again by
		// isready.
		enableProgressbar();
		if(isready()){
			if(worker == null){
				newchange = false;
				worker = new SyncTask();
				// From API 11, execute runs AsyncTasks one at a time; the thread pool executor
				// lets this task run beside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)    // safety check for Android 3.0 and above
					worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else                                              
					worker.execute();
				
			}else{
				// A task is already running; the pending changes are sent by the pass that
				// onPostExecute starts.
				newchange = true;
			}
			
		}
	}

	
	/** Cancels the running sync task
	 */
	public void stopsync(){
		// worker is non-null only while a task started by synce runs, so call this only during a
		// run.
		worker.cancel(true);
	}
	public void onclick_sendinfo(View v) {
	
		// Starts a task directly, without isready or worker, so synce does not see it as running.
		new SyncTask().execute();
	}
	public void Toaster(String message){

	}
	//-----------------Apply changes to server server-------------------------------
	class SyncTask extends AsyncTask<String, String, String> {

		/**
		 * Counts the steps not yet confirmed; each success lowers it, and onPostExecute shows
		 * completion only when it reaches zero.
		 */
		int tasksnumbers = 0;
		/**
		 * Becomes false when PostResultAnalize rejects a reply, which ends every remaining loop.
		 */
		boolean reponsive = true;
		/**
		 * These fields hide the outer user and pass inside the task.
		 */
		String appid,user,pass;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			Enable = true;
			appid = getAppOwner();
			Logs = "responded Logs :";
			user = getAppUser();
			pass = getAppPass();
			// holder may be null or detached, so any failure of the status update is ignored.
			try{
			holder.text.setText(context.getResources().getString(R.string.activity_desk_13));
			holder.desc.setText(context.getResources().getString(R.string.activity_desk_21));
			holder.progress.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.ic_anna_upload);
			}catch(Exception e){
				
			}
		}

		protected String doInBackground(String... args) {
			String result = "";// result from server
			int totoaltask = 0; // total number of sync tasks

			/*======================================= Sync Protocol ===========================================*/
			// lastserverupdate = -1 means no connection to server

			sync_server(appid, user, pass);
			lastserverupdate = 0;
			if(lastserverupdate == 0) {// only the updated entries

				getcontants(false);
				getimages(false);

			}else{// all entries
				getcontants(true);
				getimages(true);
			}


			// Estimate the total number of sync tasks
			tasksnumbers = (contents.size()/2 +imgupdated.size()+imgdeleted.size()/1); 
			totoaltask = tasksnumbers;
			int counter =0;
			/*=============================== Sync changes made in text & tage ================================*/
			for(int i = 0;(i+1<contents.size())&reponsive ;i++){
				// The link is the second item of the pair and the content is the first.
				result = postContent_String(appid,"1",user,pass,contents.get(i+1),contents.get(i));
				reponsive = PostResultAnalize(result);
				counter ++;
				// Shows the total and the count done so far, for example a prefix followed by 6/1.
				String notif =  (context.getResources().getString(R.string.activity_desk_22)) + String.valueOf(totoaltask)+"/"+String.valueOf(counter);
				if(reponsive)
					toastDialog(notif);	
				// Removes the link from the stored list of pending text updates, then skips past
				// the link index.
				if(done){ tasksnumbers --; deletetupdated_text(contents.get(i+1));i++; 
				}else{
					// Compares the reply message with the resource text for no space. With no
					// deletions pending, it clears the image uploads and breaks, so the later
					// loops do nothing and the version is still stored.
					if( massage.equals(context.getResources().getString(R.string.activity_desk_23))){
						if(imgdeleted.size()==0){
							imgupdated.clear();break;
						}
						// context must be an Activity for this cast and for runOnUiThread.
						Activity activity = (Activity) context;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try{
								holder.text.setText("Sorry, No more space");
								holder.desc.setText("we are working hard to bring more additional space to your site in near future, stay with us.");
								holder.progress.setVisibility(View.VISIBLE);
								holder.image.setImageResource(R.drawable.ic_failed_grey);
								}catch(Exception e){
									
								}
								
							}
						});
					}
					// Any reply that does not confirm the post ends the task here; clearing
					// newchange keeps onPostExecute from starting another pass.
					newchange = false;return null;	
				}
			}
			/*=============================== Sync changes made in Images =====================================*/
			for(int i = 0;(i<imgupdated.size())&reponsive ;i++){
				result =  postContent_Image(appid,"1",user,pass,imgupdated.get(i));
				reponsive = PostResultAnalize(result);
				counter ++;
				String notif =  (context.getResources().getString(R.string.activity_desk_24)) + String.valueOf(totoaltask)+"/"+String.valueOf(counter);
				if(reponsive)
					toastDialog(notif);	
				// Removes the image id from the stored list of pending image updates.
				if(done){ tasksnumbers --; deletetupdated_images(imgupdated.get(i));
				}else{
					if( massage.equals(context.getResources().getString(R.string.activity_desk_23))){
						if(imgdeleted.size()==0){
							// imgdeleted is empty here, so the delete loop that follows has
							// nothing to do.
							break;
						}
						Activity activity = (Activity) context;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try{
								holder.text.setText("Sorry, No more space");
								holder.desc.setText("we are working hard to bring more additional space to your site in near future, stay with us.");
								holder.progress.setVisibility(View.VISIBLE);
								holder.image.setImageResource(R.drawable.ic_failed_grey);
								}catch(Exception e){
									
								}
							}
						});
					}
					newchange = false;
					return null;	
				}

			}
			/*=============================== Sync Delete changes happen in Images ============================*/
			for(int i = 0;(i<imgdeleted.size())&reponsive ;i++){

				// Request number 3 with the image id plus .jpg; unlike the loops above, a reply
				// without confirmation does not end the task, and the loop goes on while reponsive
				// holds.
				result = postContent_Image_delete(appid,"3",user,pass,imgdeleted.get(i)+".jpg");
				reponsive = PostResultAnalize(result);
				counter ++;
				String notif =  (context.getResources().getString(R.string.activity_desk_25)) + String.valueOf(totoaltask)+"/"+String.valueOf(counter);
				if(reponsive)
					toastDialog(notif);	
				if(done){ 
					// Clears the local deletion mark only after the server confirms.
					imagedbHandler.deletedTager(imgdeleted.get(i));
					tasksnumbers --;
				}
			}
			/*================================= Update Last Update number with Server =========================*/
			int server = getver(appid);
			SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
			if(server != -1)// -1: the version could not be read
				shared_preferences.edit().putInt("app_ver", server).commit();
			return null;
		}

		protected void onPostExecute(String file_url) {
			Enable = false;
			// Completion needs every counted step confirmed and no rejected reply; an early return
			// leaves tasksnumbers above zero.
			if(tasksnumbers==0&reponsive)
				show_Done("Completed");
			else if(isConnectedToInternet()){
				if(!reponsive)
					show_NotDone(massage,false);
				else
					show_NotDone("Some problem accrue",true);
			}
			else{
				show_NotDone("No internet connection",false);
			}
			// worker must be cleared before synce runs, or synce would only set newchange again.
			worker=null;
			if(newchange)
				synce();
		}
	}
	//-----------------Database reader-------------------------------
	public void getcontants(boolean getall){
		// With getall false, only entries whose links are marked as updated are read.
		if(getall){
			contents = dbHandler.getAllurl();
		}
		else{
			updated = dbHandler.getupdatedurl();
			contents = dbHandler.getAllurl(updated);
		}
		
		String s = "";
		//------------------Get root array------------------
		for(String root:dbHandler.getRoots()){
			// Each root gets the separator as a prefix: roots a and b give "##@##a##@##b", and no
			// roots give an empty string.
			s = s+"##@##"+root;
		}
		contents.add(0,"SYS18_Roots");
		// Both inserts go to index 0, so the roots string ends at index 0 and its label at 1, the
		// content-then-link order the text loop reads.
		contents.add(0,s);

	}
	public static Bitmap decodeBlob(byte[] decodedByte) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// A 32 KB scratch buffer for decoding; decodeByteArray returns null when the bytes cannot
		// be decoded.
		opts.inTempStorage = new byte[32 * 1024];
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
	}
	public void getimages(boolean getall){
		// Loads the ids of images waiting for upload and those waiting for deletion; the getall
		// flag does not change what is read.
		imgupdated = imagedbHandler.getupdatedurl();
		imgdeleted = imagedbHandler.getDELETEDurl();

	}


	/**  Posts one text entry to the server and returns the body of the response
	 */
	//===============================================================================================================
	public String postContent_String(String appname,String req_no,String user,String pass,String link,String content){

		// Sends the fields as a UTF-8 form and returns the body text; on any I/O failure it
		// returns null, which PostResultAnalize treats as no connection.
		String url = "https://sync-server.example/api/content.php";
		HttpClient httpclient = new DefaultHttpClient();

		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner",appname));
		nameValuePairs.add(new BasicNameValuePair("username",user));
		nameValuePairs.add(new BasicNameValuePair("password",pass));
		nameValuePairs.add(new BasicNameValuePair("req_no",req_no));
		nameValuePairs.add(new BasicNameValuePair("link",link));
		nameValuePairs.add(new BasicNameValuePair("content",content));


		try {
			UrlEncodedFormEntity form=new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			return getTagValue(EntityUtils.toString(resEntity),"body");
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
	 * Splits the reply on the tag, read as a regex, and returns the middle part only when there
	 * are exactly three. For example, "<body>X</body>" gives ">X</", with the bracket characters
	 * kept.
	 */
	public String getTagValue(String xml,String tag){
		String[] parts;
		parts=xml.split(tag);
		if(parts.length==3){
			return parts[1];
		}
		else 
			return "";
	}
	public String postContent_Image_delete(String appname,String req_no,String user,String pass,String link){

		String url = "https://sync-server.example/api/image.php";
		HttpClient httpclient = new DefaultHttpClient();

		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner",appname));
		nameValuePairs.add(new BasicNameValuePair("username",user));
		nameValuePairs.add(new BasicNameValuePair("password",pass));
		nameValuePairs.add(new BasicNameValuePair("req_no",req_no));
		// The trimmed id is sent both as link and as img_name.
		nameValuePairs.add(new BasicNameValuePair("link",link.trim()));
		nameValuePairs.add(new BasicNameValuePair("img_name",link.trim()));


		try {

			UrlEncodedFormEntity form=new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			return getTagValue(EntityUtils.toString(resEntity),"body");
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
	 * Sends the stored image bytes as a multipart part named img with the file name id plus .jpg;
	 * it returns null when there are no stored bytes or on any exception.
	 */
	public String postContent_Image(String appname,String req_no,String user,String pass,String link){

		String url = "https://sync-server.example/api/image.php";
		try{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			BasicHttpContext localContext = new BasicHttpContext();
			HttpPost postRequest = new HttpPost(url);
			// Add your data
			byte[] byteData = imagedbHandler.getContant(link);
			if(byteData==null) return null;
			ByteArrayBody byteArrayBody = new ByteArrayBody(byteData, link+".jpg");
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("img", byteArrayBody);

			// Extra parameters if you want.
			multipartEntity.addPart("owner", new StringBody(appname));
			multipartEntity.addPart("username", new StringBody(user));
			multipartEntity.addPart("password", new StringBody(pass));
			multipartEntity.addPart("req_no", new StringBody(req_no));
			postRequest.setEntity(multipartEntity.build());

			// Execute POST request to the given URL
			HttpResponse response = httpClient.execute(postRequest, localContext);
			HttpEntity resEntity = response.getEntity();

			return getTagValue(EntityUtils.toString(resEntity),"body");

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the owner id and reads a version number placed between two "%%eror%%" markers; it
	 * returns -1 when no number can be read.
	 */
	public int getver(String appname){

		String url = "https://sync-server.example/api/getver.php";
		HttpClient httpclient = new DefaultHttpClient();

		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("owner",appname));


		try {
			UrlEncodedFormEntity form=new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			form.setContentEncoding("UTF-8");
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(form);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			String bodyres = getTagValue(EntityUtils.toString(resEntity),"body");

			String EROR_contant = "%%eror%%";
			if(bodyres==null) {
				massage = "No connection to the server,please try again later";
				done = false;
				return -1;
			}

			if(bodyres.contains(EROR_contant)){

				String parts[] = bodyres.split(Pattern.quote(EROR_contant));

				// For example, a body of ">%%eror%%42%%eror%%</" splits into three parts, so the
				// result is 42 and done becomes true.
				if(parts.length==3){
					try{
						this.done=true;
						// A part that is not a number throws here, is caught, and leads to -1.
						return Integer.valueOf(parts[1]);
					}catch(Exception e){}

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
	//===============================================================================================================

	public String loadurl(String id){
		return null;

	}
	public void posturl(String url, String content){

	}
	public void imageFromSeverToDB(){

		// Downloads each address into the image database; a failure on one address is ignored and
		// the loop goes on.
		for(String url : imageFromSeverToDB){
			try 
			{

				URL myFileUrl = new URL (url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();


				BufferedInputStream bis = new BufferedInputStream(is, 8190);

				//baf object is simply a buffer to hold the bytes read from the Inputstream
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				//  Read bytes to the Buffer until there is nothing more to read(-1).
				int current = 0;

				// Reads one byte at a time through an 8190-byte buffer until the end of the
				// stream.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				byte[] imageData = baf.toByteArray();
				setimagedatabase(url,imageData);

			}
			catch (Exception e)
			{
			}

		}
	}
	public void setimagedatabase(String url,byte[] byts){

		// Splits the data into chunks of 999999 bytes: 2,500,000 bytes give 999999, 999999 and
		// 500002; an empty array gives no chunks and stores nothing.
		int chunksize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();

		int start = 0;
		while (start < byts.length) {
			int end = Math.min(byts.length, start + chunksize);
			result.add(Arrays.copyOfRange(byts, start, end));
			start += chunksize;
		}

		// Stored under the url itself: the first chunk takes the row kept under it, each later
		// chunk is added after it.
		for(byte[] bi:result){
			if (bi == result.get(0)) imagedbHandler.addContact_initilize(url, bi);
			else imagedbHandler.addContact_chunk(url, bi);
		}
	}
	//---------------------------Converter & Main Analyze------------------------------------------

	public boolean PostResultAnalize(String result){
		// Returns false for a null reply or for an error code that ErorHandler rejects, and true
		// otherwise. For example, "<body>%%error%%7%%error%%</body>" becomes
		// ">%%error%%7%%error%%</" after getTagValue, which splits into ">", "7" and "</", so code
		// 7 sets done and returns true.
		try{
			done = false;// done tells of this reply alone, not of the version read or an earlier post

			// Handle the error return by server
			String EROR_contant = "%%error%%";
			String comment_content = "%%contant%%";
			if(result==null) {
				massage = "No connection to the server,please try again later";
				done = false;
				return false;
			}
			if(result.contains(EROR_contant)){
				String parts[] = result.split(Pattern.quote(EROR_contant));

				if(parts.length==3){

					try{
						// A part that is not a number throws and is caught, so the method returns
						// true with done still false.
						return ErorHandler(Integer.valueOf(parts[1]));
					}catch(Exception e){}
				}


			}else if (result.contains(comment_content)){
				String parts[] = result.split(Pattern.quote(comment_content));

				if(parts.length==3){

					try{
						// A content reply only sets massage; done stays false, so the text and
						// image loops still end the task.
						massage = parts[1];
					}catch(Exception e){}
				}

			}

		}catch(Exception e){

		}
		return true;
	}

	public boolean isConnectedToInternet() {
		Log.i("NewsList", "Checking Internet Connection...");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// An active network that is connected or still connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			return true;
		}
		Log.i("NewsList", "Internet Connection not found.");
		return false;

	}
	//----------------------------Syncronaization Protocol-------------------------------------
	public boolean sync_server(String appid,String user,String pass){

		// The result of isSycn is not used, and this method returns false.
		isSycn(appid);
		return false;
	}

	public int isSycn(String ownerID){
		// Compares the server version with the stored app_ver (0 if unset): 0 when equal, 2 when
		// the server's is lower, 3 when higher, -1 when unreadable. For example, server 5 and
		// local 3 give 3.
		int serverver = getver(ownerID);
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		int localver = shared_preferences.getInt("app_ver", 0);
		lastserverupdate = serverver;
		if(serverver!=-1){
			if(serverver==localver)
				return 0;
			else{
				if(serverver<localver)
					return 2;
				else
					return 3;

			}
		}else
			return -1;// there is a problem

	}
	//--------------------Deleter------------------------------------------------

	public void deletetupdated_images(String Url){

		// Stored entries each begin with "##@##". Removing a from "##@##a##@##b" matches "##@##a#"
		// and leaves "##@##b"; removing b matches the end and leaves "##@##a".
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString("sharing_url_update_image", "");

		if(value.trim().contains("##@##"+Url+"#")){
			value = value.replace("##@##"+Url+"#", "#");
			shared_preferences.edit().putString("sharing_url_update_image", value).commit();

		}else if(value.trim().endsWith("##@##"+Url))
		{
			value = value.replace("##@##"+Url, "");
			shared_preferences.edit().putString("sharing_url_update_image", value).commit();
		}
	}
	public void deletetupdated_text(String Url){

		// Same removal as for images, applied to the stored list of pending text updates.
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString("sharing_url_update_text", "");

		if(value.trim().contains("##@##"+Url+"#")){
			value = value.replace("##@##"+Url+"#", "#");
			shared_preferences.edit().putString("sharing_url_update_text", value).commit();
		}else if(value.trim().endsWith("##@##"+Url))
		{
			value = value.replace("##@##"+Url, "");
			shared_preferences.edit().putString("sharing_url_update_text", value).commit();
		}



	}
	public boolean ErorHandler(int eror){
		// Sets massage for the code and returns false for codes that stop the loops; success codes
		// also set done. Codes not listed keep the last message and return true.
		lasteror_num =eror;
		boolean ishard = true;
		switch(eror){

		case 1:ishard=false;massage = "Server error";break;
		case 2:ishard=false;massage = "Server error";break;
		case 3:ishard=false;massage = "your account is inactive";break;
		case 4:ishard=false;massage = "Invalid username or password";break;
		case 5:ishard=false;massage = "No more space";break;
		case 6:massage = "Management request not found in the system";break;
		case 7:ishard=true;done = true;massage = "Post updated";break;
		case 8:ishard=true;done = true;massage = "New post added";break;
		case 9:ishard=true;done = true;massage = "Post deleted";break;
		case 10:ishard=true;done = true;massage = "Tags updated";break;
		case 11:ishard=true;done = true;massage = "Image uploaded";break;
		case 12:ishard=true;done = true;massage = "Image deleted";break;
		case 13:massage = "Invalid username ";break;
		case 14:ishard=true;done = true;massage = "successfully updated";break;
		case 15:ishard=true;done = true;massage = "New card added";break;
		case 16:massage = "You can't delete username";break;
		case 17:ishard=true;done = true;massage = "Username deleted successfully ";break;
		case 18:ishard=false;massage = "Invalid username or password";break;
		case 19:ishard=false;massage = "Can't connect to database";break;
		case 20:ishard=false;massage = "Your account is not active";break;
		case 21:ishard=false;massage = "Invalid username or password";break;
		case 22:ishard=false;massage = "No more space";break;
		case 23:massage = "Management request not found in the system";break;
		case 24:ishard=false;massage = "Invalid username or password";break;
		case 25:ishard=false;massage = "You can't connect server";break;
		case 26:ishard=false;massage = "Your account is not active";break;
		case 27:massage = "No access";break;
		case 28:ishard=false;massage = "No more space";break;
		case 29:massage = "Management request not found in the system";break;

		}

		// The new line is placed before the earlier log, then the entry is added after it.
		Logs="\n"+Logs+"Server responded : " + String.valueOf(eror) + " | " + massage;
		Log.e("Server responded : " + String.valueOf(eror),massage);
		return ishard;
	}
	//--------------------User------------------------------------------------------
	public String getAppUser(){

		// The owner, user and password all come from the same preferences file, each with an empty
		// string as its default.
		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString("App_User", "");
		return value;
	}
	public String getAppOwner(){

		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString("App_Owner", "");
		return value;
	}
	public String getAppPass(){

		SharedPreferences shared_preferences = context.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String value = shared_preferences.getString("App_Pass", "");
		return value;
	}
	//---------------User Idle feedback---------------------------------------------------
	public void toastDialog(final String message){
		// Called from doInBackground, so the update is posted to the UI thread; a missing holder
		// is ignored.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
				holder.text.setText(context.getResources().getString(R.string.activity_desk_13));
				holder.desc.setText(message);
				holder.progress.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.ic_anna_upload);
				}catch(Exception e){
					
				}
			}
		});
	}
	public void show_NotDone(String message,boolean showReport){
		try{
		// Runs on the calling thread; onPostExecute calls it on the UI thread.
		holder.text.setText(context.getResources().getString(R.string.activity_desk_17));
		holder.desc.setText(message);
		holder.progress.setVisibility(View.GONE);
		holder.image.setImageResource(R.drawable.ic_failed_grey);
		}catch(Exception e){
		}
	}
	public void show_Done(String message){
		// Ignores the message and redraws the row through isready, so the row shows whatever
		// changes are still pending.
		isready();
	}
	public void enableProgressbar(){
		try{
			Activity activity = (Activity) context;
			// The visibility is applied on the UI thread, and a null holder leaves the row as it
			// is.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try{
						if(holder==null) return;
						if(Enable)
							holder.progress.setVisibility(View.VISIBLE);
						else
							holder.progress.setVisibility(View.INVISIBLE);
					}catch(Exception e){

					}
				}
			});
		}catch(Exception e){
		}
	}

}
