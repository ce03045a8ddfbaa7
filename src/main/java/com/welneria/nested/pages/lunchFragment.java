/*
 * Shows the sign-in and sign-up form, with owner, user and password fields, and acts on its
 * buttons. onStart looks up the three fields into shared fields, wires both buttons and the
 * password Done key, and colours the owner and user text as it is typed. Sign-in passes the
 * trimmed values to getappinfo. Sign-up shows the terms dialog, then validates the fields and
 * posts them through signup or SignUpTask. A reply containing ###done### saves owner, user and
 * password in the "shared_preferences_test" preferences, starts DeskActivity and finishes the host
 * activity.
 */
package com.welneria.nested.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.net.NetListener;
import com.welneria.nested.net.getappinfo;
import com.welneria.nested.net.signup;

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

public class lunchFragment extends Fragment {

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public lunchFragment() {
		
	}
	/**
	 * Runs after onCreateView, so getView() is non-null here; listeners are attached again each
	 * time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// signup() and SignUpTask read these fields, so they work only after onStart has run.
		edtOWNER = (EditText) getView().findViewById(R.id.edtowner);
		edtUSER = (EditText) getView().findViewById(R.id.edtuser);
		edtPASS = (EditText) getView().findViewById(R.id.edtpass);
		
		View btn_signin = getView().findViewById(R.id.button2);
		btn_signin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick_signin(v);
				
			}
		});
		
		View btn_signup = getView().findViewById(R.id.Button02);
		btn_signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclick_signup(v);
				
			}
		});
		EditText edit_signin = ((EditText) getView().findViewById(R.id.edtpass));
		// Returning false leaves the action unconsumed, so the editor's default handling for it
		// still runs after sign-in starts.
		edit_signin.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		        // Only the Done action submits; Next or other IME actions are ignored.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	onclick_signin(v);
		        }
		        return false;
		    }
		});
		
		
		
		// Owner uses the strict rule. "My Site" becomes "mysite" and turns grey. "my-site" and an
		// empty field turn red.
		edtOWNER.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count ) {
				String text = s.toString();
				if(checker(text,false))
				{
					edtOWNER.setTextColor(Color.parseColor("#444444"));
				}
				else
				{
					edtOWNER.setTextColor(Color.parseColor("#ff4848"));
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edtUSER.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count ) {
				String text = s.toString();
				if(checker(text,true))
				{
					edtUSER.setTextColor(Color.parseColor("#444444"));
				}
				else
				{
					edtUSER.setTextColor(Color.parseColor("#ff4848"));
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Only inflates; views are looked up and wired later, in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		
		
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.activity_lunch, container, false);
	}
	
	
	public void logging_done()
	{
		
	}
	
	int y = -1;
	int oldY = -1;
    int SlowDownThreshold = 50;
	int Index = 0;
	boolean currentlyScrolling = false;
	
	EditText edtOWNER;
	EditText edtUSER;
	EditText edtPASS;
	
	/**
	 * Builds a non-cancelable dialog from the inflated layout, so back or an outside touch can't
	 * close it and one of the two buttons must be pressed.
	 */
	public void getdata()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder( getActivity());
		
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.dialoge_userpassowner, null);
		
		
		
	
		
		alert.setCancelable(false);
		alert.setTitle("اطلاعات زیر را کامل کنید");
		alert.setView(dialoglayout);
		alert.setPositiveButton("ادامه بده", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				
			}
		});
		alert.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\ufffd?", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The negative button closes the whole host activity, not just the dialog.
				getActivity().finish();
				
			}
		});
		
		
		alert.show();
		
	}
	
	String owner,user,pass;
	
	/**
	 * Reads the fields from the view directly. Unlike signup(), it does no validation or space
	 * removal; it only trims.
	 */
	public void onclick_signin(View v)
	{
		EditText edt1 = (EditText) getView().findViewById(R.id.edtowner);
		EditText edt2 = (EditText) getView().findViewById(R.id.edtuser);
		EditText edt3 = (EditText) getView().findViewById(R.id.edtpass);
		
		getappinfo getapp = new getappinfo(getActivity(), edt2.getText().toString().trim(), edt3.getText().toString().trim());
		getapp.getDatas(edt1.getText().toString().trim(), edt2.getText().toString().trim(), edt3.getText().toString().trim());
	}
	
	public String getAppUser() {
	    // Returns "" when the key was never stored; all three values share this preferences file.
	    return getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_User", "");

	}

	public void setAppUser(String value) {
		SharedPreferences shared_preferences = getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread; its boolean result is not used.
		shared_preferences.edit().putString("App_User", value).commit();
	}
	
	public String getAppOwner() {
	    return getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_Owner", "");

	}

	public void setAppOwner(String value) {
		SharedPreferences shared_preferences = getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Owner", value).commit();
	}
	
	public String getAppPass() {
	    return getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("App_Pass", "");

	}

	public void setAppPass(String value) {
		SharedPreferences shared_preferences = getActivity().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		shared_preferences.edit().putString("App_Pass", value).commit();
	}
	

	

	
	/** ------------------------------------------------------- Singup & Login ----------------------------------------------------------- **/
	
	// With SharpAllowed: needs '@' and '.'; otherwise only lowercase English letters and digits
		public Boolean checker(String text,Boolean SharpAllowed) {
			Boolean res = false;
			if (text == null) {
				res = false;
			}
			else{
			if (SharpAllowed) {
				// & on Booleans evaluates both contains calls; the result equals that of &&.
				res = (text.contains("@")&text.contains("."))?(true):(false);
			
			}
			
			else{
				// Lowercasing first is why uppercase letters pass. "Shop 1" becomes "shop1" and
				// passes; "shop_1" fails at '_'.
				text = text.toLowerCase().trim().replace(" ","");
				if(!text.equals(""))
				{
					res = true;
					for(int i=0; i < text.length() ; i++){
						char c = text.charAt(i);
			            // The char argument selects the char overload, not a recursive string
			            // call; the first bad character returns false at once.
			            if(!checker(c,SharpAllowed)) {
			            	return false;
			            }
			        }
			}
				else
					res = false;
				}
			}

			return res;
		}
		
	// Check english characters for a char
		public Boolean checker(char c,Boolean SharpAllowed) {
		    // Only a to z and 0 to 9 pass unconditionally; '#' and '.' pass only with
		    // SharpAllowed. Uppercase letters, '@' and all other characters fail.
		    if ( ('z'>= c) & (c >= 'a') ) 
		    	return true;
		    else if ( ('9'>= c) & (c >= '0') )
		    	return true;
		    else if (c == '#')
		    	return (SharpAllowed)?(true):(false);
		    else if (c == '.')
		    	return (SharpAllowed)?(true):(false);
		    else 
				return false;
		}
		
		public void onclick_terms(View v)
		{
		try {
			String url = "portal.example/index.php?link=terms";
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri .parse(url));
			// Any failure, such as no app able to open the link, is swallowed by the empty catch.
			getActivity().startActivity(browserIntent);
		} catch (Exception ignored) {
		}
		}
		
		/**
		 * Only the positive button of the terms dialog runs signup(); cancel just dismisses it.
		 */
		public void onclick_signup(View v)
		{
			AlertDialog.Builder builderInner = new AlertDialog.Builder(
					getActivity());

			builderInner.setTitle(getResources().getString(R.string.terms_title));
			builderInner.setMessage(getResources().getString(R.string.terms_text));
			
			
			builderInner.setPositiveButton( getResources().getString(R.string.activity_lunch_19),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							signup();
							dialog.dismiss();
						}
					});
			builderInner.setNegativeButton( getResources().getString(R.string.dialoge_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builderInner.show();
		}
		
		public void signup()
		{
			// The checks run in order: owner, user, non-empty password, then no '@' in the
			// password. The first failure shows its own message and stops.
			if(checker(edtOWNER.getText().toString(),false))
			{
				if(checker(edtUSER.getText().toString(),true))
				{
					if(!edtPASS.getText().toString().trim().equals(""))
					{
						if(!edtPASS.getText().toString().trim().contains("@"))
						{
							
							// Case is kept here although checker lowercased its copy. " My Site "
							// is stored as "MySite".
							owner = edtOWNER.getText().toString().trim();
						    owner = owner.replace(" ", "");
							
							user = edtUSER.getText().toString().trim();
							user = user.replace(" ", "");
							pass = edtPASS.getText().toString().trim();
							pass = pass.replace(" ", "");
							// The reply is tested for the markers in the order written, so a reply
							// containing both ###owner### and ###done### takes the owner branch.
							// When no marker matches, connectivity picks between the two fallback
							// messages.
							new signup(getActivity() ,owner ,user ,pass , new NetListener() {
								@Override
								public void onResult(String s) {

									if(s.contains("###owner###"))
									{
										Toaster("change website name");
									}
				else if(s.contains("###username###"))
				{
					Toaster("change email address");
				}
				else if(s.contains("###done###"))
				{
					Toaster("Welcome to Nested");
									// These read the fields assigned above, so they save exactly
									// what was sent. finish() removes this screen from the back
									// stack.
									setAppOwner(owner);
									setAppUser(user);
									setAppPass(pass);
									Intent intent = new Intent(getActivity(),
											DeskActivity.class);
									startActivity(intent);
									getActivity().finish();
				}
				else if(!isConnectedToInternet())
				{
					Toaster("Please connect your device to internet");
				}
				else
					Toaster("Please try again");
		}
							});
						}
						else
							Toaster("Can not use @ in password");
					}
					else
						Toaster("Password can't be empty");
				}
				else
					Toaster("change your Email address");
			}
			else
				Toaster("change your site name");
		}
		
		
	public void Toaster( String message)
	{
		
		
			// Inflate the view
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Needs the fragment attached and its view created, since getActivity() and getView()
			// are both dereferenced.
			View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) getView().findViewById(R.id.toast_layout_root));
			  
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			// The image is hidden, so the toast shows text only, stretched across the top for the
			// long duration.
			image.setVisibility(View.GONE);
			

			// Set the view text
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(message);

			// Create and show a toast with the above inflated layout
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
	
	
	}
	
	
	// Returns the text between two occurrences of tagName, or "" if it does not occur exactly twice
public String getTagValue(String xml, String tagName) {
		// split takes tagName as a regex. "AbodyXbodyB" gives three parts and returns "X". Input
		// ending in tagName loses its trailing empty part, so it has fewer parts and returns "".
		String[] parts = xml.split(tagName);
		return parts.length == 3 ? parts[1] : "";
	}
	public boolean isConnectedToInternet() {

		Log.i("NewsList", "Checking Internet Connection...");
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no active network; that case, like one neither
		// connected nor connecting, gives false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting()) {
			result = true;
			Log.i("NewsList", "Internet Connection found.");
		} else
			Log.i("NewsList", "Internet Connection not found.");

		return result;
	}
	
	/**
	 * Makes a blocking HTTP POST, so it is called only from SignUpTask.doInBackground. user and
	 * pass are sent twice, also as new_username and new_password.
	 */
	public String postContent_String(String appname,String req_no,String user,String pass) {

		 
	    
		String url = "https://service.example/nest/user.php";

		HttpClient httpclient = new DefaultHttpClient();
	    
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("owner", appname));
	    nameValuePairs.add(new BasicNameValuePair("username", user));
	    nameValuePairs.add(new BasicNameValuePair("password", pass));
	    nameValuePairs.add(new BasicNameValuePair("new_username", user));
	    nameValuePairs.add(new BasicNameValuePair("new_password", pass));
	    nameValuePairs.add(new BasicNameValuePair("req_no", req_no));
	    
	    
	    try {
			// UTF-8 form encoding keeps non-ASCII owner or user text intact.
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			
			form.setContentEncoding("UTF-8");
			 HttpPost httppost = new HttpPost(url);
			
			 httppost.setEntity(form);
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

	    
	    // Reached only after one of the caught exceptions; SignUpTask treats null as failure.
	    return null;
        
			
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, where the EditText fields and dialogs
	 * may be touched; only the post runs in the background.
	 */
	class SignUpTask extends AsyncTask<String, String, String> {
		int tasksnumbers = 0;
		boolean reponsive = true;
	    String appid;
	    String user;
	    String pass;
	    
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The owner is lowercased here, unlike in signup(), so the saved owner is the
	        // lowercase form.
	        appid = edtOWNER.getText().toString().toLowerCase().trim();
	        user = edtUSER.getText().toString().trim();
	        pass = edtPASS.getText().toString().trim();
	        // pDialog is an outer-class field, so only the latest task's dialog is tracked.
	        pDialog = new stylish().SmoothProgressBar(getActivity(),"starting ...");
	    }
	    
	 
	    @Override
	    protected String doInBackground(String... args) {
	 
	        // the server's answer; null when the post failed
	        return postContent_String(appid,"1",user,pass);
	    }
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	
	    	// Closing the dialog before the check hides it on both success and failure.
	    	pDialog.cancel();
	    	// only an account the server has made is saved and opened
	    	if(file_url == null || !file_url.contains("###done###")){
	    		Toaster("Please try again");
	    		return;
	    	}
	    	setAppOwner(appid);
			setAppUser(user);
			setAppPass(pass);
			Intent intent = new Intent(getActivity(),
					DeskActivity.class);
			startActivity(intent);
			getActivity().finish();
	         
	      
	    }
	}
	AlertDialog pDialog;
	/** ------------------------------------------------------- Done & NOTDONE ----------------------------------------------------------- **/
	public void show_Done(String message)
	{
		// Both this dialog and show_NotDone finish the host activity when closed, not only the
		// dialog.
		AlertDialog.Builder builderInner = new AlertDialog.Builder(
				getActivity());
		builderInner.setTitle(message);
		builderInner.setIcon(R.drawable.ic_done);
		builderInner.setNegativeButton( "بستن پیام",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		builderInner.show();
	}
	public void show_NotDone(String message,boolean showReport)
	{
		AlertDialog.Builder builderInner = new AlertDialog.Builder(
				getActivity());
		builderInner.setTitle(message);
		builderInner.setIcon(R.drawable.ic_notdone);
		builderInner.setNegativeButton( "بستن پیام",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		// The report button is added only when showReport is true; it just dismisses, while the
		// close button also finishes the activity.
		if(showReport)
		builderInner.setPositiveButton( "گزارش مشکل",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builderInner.show();
	}
}
