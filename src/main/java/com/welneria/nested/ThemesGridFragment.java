/*
 * Lists the theme images of one category folder, named by the fragment argument "url", as
 * full-width cards in a staggered grid. onStart builds the folder URL, attaches an empty adapter
 * and starts GetStyleListTask, which fetches the folder's fileslist.php off the UI thread and
 * passes the text to initialize on it. initialize cuts the listing out between "##$##" markers,
 * splits it on "<br>", keeps file-like entries and moves the saved style to the front of the
 * parallel lists items_name and items_pic. Tapping a card saves its name under "appearance_" plus
 * the category and redraws the grid so the selected marker follows it.
 */
package com.welneria.nested;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welneria.nested.pages.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ThemesGridFragment extends Fragment{
	int ScreenWidth,ScreenHeight,ratiox,ratioy;
private StaggeredGridView mSGV;
	
	private SGVAdapter mAdapter;

	
	ImageDownloader imageDownloader;
	ImageLoader Imageloader;
	
	String URL = "http://themes-host.example/nest/websites/appearance/";

	String BaseThemeUrl="";
	
	public List<String> items_name = new ArrayList();
	public List<String> items_pic = new ArrayList();
	public List<String> items_url = new ArrayList();
	@Override
	public void onStart() {
		super.onStart();

		try{
			// For argument "wood" this gives ".../appearance/wood/"; if the arguments or the key
			// are missing, the exception keeps the default folder URL.
			URL="http://themes-host.example/nest/websites/appearance/"+this.getArguments().getString("url")+"/";
		}catch(Exception s){}
				
		mSGV = (StaggeredGridView) getView().findViewById(R.id.grid);
		// Cards set span 6 in getView, so each row holds one card despite the six columns.
		mSGV.setColumnCount(6);
		mAdapter = new SGVAdapter(getActivity());
		mSGV.setAdapter(mAdapter);

		// Created before the task runs, so it exists by the time initialize fills the lists and
		// getView starts loading images.
		imageDownloader = new ImageDownloader(getActivity());
	
		// The "" argument is ignored; doInBackground reads the URL field instead.
		new GetStyleListTask().execute("");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_themes_grid, container, false);
	}
	

	/**
	 * Name of the currently saved style; getView shows the selected marker on the card whose name
	 * equals it.
	 */
	String laststyle="";
	public void onItemsClick(final View view) {
		view.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {

		try{
			// The category is read again at click time; an empty category saves nothing, while the
			// tag is the card's style name set in getView.
			String url=ThemesGridFragment.this.getArguments().getString("url");
			if(!url.equals("")){
				ThemeActivity.instance.SaveTheme("appearance_"+url, view.getTag().toString());
				laststyle=view.getTag().toString();
			}
		}catch(ActivityNotFoundException anfe){}
				// Runs even when nothing was saved; it re-runs getView for the cards, which
				// compare their names against the updated laststyle.
				mAdapter.notifyDataSetChanged();
	}});	
}

	private class GetStyleListTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Filled on the background thread and read in onPostExecute, so the result travels in this
		 * field while doInBackground returns null.
		 */
		String contents="";
		protected void onPreExecute() 
		{
			LinearLayout pro=(LinearLayout)getActivity().findViewById(R.id.progressing);
			pro.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) 
		{
			// getcontents returns "" on any network failure, and initialize then finds no entries.
			contents=getcontents(URL+"fileslist.php");

			return null;
		}
		protected void onPostExecute(String result) 
		{
			// Runs on the UI thread, which is required because initialize changes the lists and
			// notifies the adapter.
			initialize(contents);
			try{
				LinearLayout pro=(LinearLayout)getActivity().findViewById(R.id.progressing);
				pro.setVisibility(View.GONE);
				}catch(Exception c){}

		}
	}

	/**
	 * With "x##$##a.jpg<br>b.png##$##y", first is 1 and last is 15, leaving "a.jpg<br>b.png". With
	 * no marker, substring(4, -1) throws and the whole text is kept; a single marker (first equals
	 * last) also throws and keeps it.
	 */
	public void initialize(String listing)
	{
		// the file list sits between the first and last "##$##" markers
		try{
			int first=listing.indexOf("##$##");
			int last=listing.lastIndexOf("##$##");
			listing=listing.substring(first+5, last);
			}catch(Exception e){}
		
		try{
			// laststyle holds the category only briefly; the next step swaps it for the style
			// saved under "appearance_" plus that category.
			laststyle=this.getArguments().getString("url");
			}catch(Exception e){}
			try{
				    laststyle = ThemeActivity.instance.GetTheme("appearance_"+laststyle);
				    // Both lists are cleared together because the adapter indexes them in parallel
				    // by position.
				    items_name.clear(); items_pic.clear();
				    
					String[] parts = listing.split("<br>");
					for( String str : parts){
						// Keeps only non-blank entries containing a dot, excluding the listing
						// script itself, "theme_test_" files and the HTML doctype line.
						if(str != null && !str.trim().equals("") && str.contains(".") && !str.equals("fileslist.php") && !str.startsWith("theme_test_") && !str.startsWith("<!DOCTYPE")){
							// Only leading spaces are removed: " oak.jpg" becomes "oak.jpg".
							while (str.startsWith(" ")) {
								str = str.substring(1);

							}
							// The name is the text before the last dot, so "dark.oak.png" gives
							// "dark.oak" and its picture URL is the folder URL plus
							// "dark.oak.png".
							String tempitems_name=str.substring(0,str.lastIndexOf(".")); 
							// the currently saved style goes to the front of the list
							if(tempitems_name.equals(laststyle)){
								items_name.add(0, tempitems_name);
								items_pic.add(0, URL+str);
							}
							else{
							// Both lists get the same insertion, at index 0 or at the end, so a
							// name and its picture stay at the same position.
							items_name.add(tempitems_name);
							items_pic.add(URL+str);}
						}

					}
					
					
					mAdapter.notifyDataSetChanged();
					

			}catch(Exception e){}
						
			
	
	}
		
	
	/**
	 * Same blocking GET as ThemesColorFragment: 10 s connect and 15 s read timeout, ISO-8859-1
	 * text with "\n" after each line, and "" on any failure.
	 */
	public String getcontents(String cs){
		try{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000); 
			HttpConnectionParams.setSoTimeout(httpParameters, 15000); 
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(cs);
		    HttpResponse response = httpclient.execute(httpget);

		    HttpEntity entity = response.getEntity();
		    InputStream is = entity.getContent();

		    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line;

		    while ((line = reader.readLine()) != null)
		    {
		        sb.append(line + "\n");
		    }
		    
		    String totalsource = sb.toString();
		    is.close();
		    if (totalsource != null) {
		    	  	
		    	return totalsource;
		    }else
		    	return "";
	    }catch(Exception e){ return "";
	    }

	}
static class headerHolder{
	 ImageView logoimage,image;
	TextView tvName;
	RelativeLayout layoutonclick;
	public headerHolder(View convertView){
		tvName=(TextView)convertView.findViewById(R.id.adaptortext);
		image=(ImageView)convertView.findViewById(R.id.imageView1);
		logoimage=(ImageView)convertView.findViewById(R.id.logoimage);
		layoutonclick=(RelativeLayout)convertView.findViewById(R.id.layout_tagger);
	}
		
}	
/**
 * Views of one style card: the selected marker, the name label, the preview image and the
 * clickable background layout.
 */
static class cardHolder{
	TextView tvName;
	ImageView image,setimage;
	RelativeLayout layout,layoutonclick;
	public cardHolder(View convertView){
		setimage=(ImageView)convertView.findViewById(R.id.setselected);
		tvName=(TextView)convertView.findViewById(R.id.adaptortext);
		image=(ImageView)convertView.findViewById(R.id.adaptorimage);
		layout=(RelativeLayout)convertView.findViewById(R.id.adaptorbackcolor);
	}
	}
	
	private final class SGVAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public SGVAdapter(Context ctx){
			mInflater = LayoutInflater.from(ctx);
		
		}
		

		@Override
		public int getCount() {
			// items_name is filled in step with items_pic, so every position counted here also has
			// a name.
			return items_pic.size() ;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StaggeredGridView.LayoutParams lp;
			cardHolder holder;
			headerHolder headerholder;
			if (position != -1) {
			
				// A fresh card is inflated on every call, so the marker's visibility comes from
				// the layout unless the laststyle check below makes it visible.
				convertView = mInflater.inflate(R.layout.element_themes_grid1, parent,false);
				 lp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
				 lp.span = 6;
		      holder =new cardHolder(convertView);
		      // The style name becomes the tag that onItemsClick saves when this card is tapped.
		      holder.layout.setTag(items_name.get(position));
		      if(laststyle.equals(items_name.get(position)))
		    	  holder.setimage.setVisibility(View.VISIBLE);

		      holder.tvName.setText(items_name.get(position));
		      
		      // The pattern folder's images are drawn tiled; otherwise they are shown normally.
		      if(getArguments().getString("url").equals("pattern")){
					 imageDownloader.displayImageandrepeat(holder.image,BaseThemeUrl+items_pic.get(position), null);
				 }else{
				 imageDownloader.displayImage(holder.image, BaseThemeUrl+items_pic.get(position), null);}

		      onItemsClick(holder.layout);
					
				}
			else {
				
				convertView = mInflater.inflate(R.layout.element_themes_header, parent,false);
				 lp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
				 lp.span = 6;
				 headerholder=new headerHolder(convertView);
				 headerholder.layoutonclick.setTag(position);
				headerholder.tvName.setText(items_name.get(position));
				 try{
					 headerholder.logoimage.setImageResource(getActivity().getIntent().getExtras().getInt("image_resource"));
					 }catch(Exception c){}
				
				 if(getArguments().getString("url").equals("pattern")){
					 imageDownloader.displayImageandrepeat(headerholder.image,BaseThemeUrl+items_pic.get(position), null);
				 }else{
				 imageDownloader.displayImage(headerholder.image, BaseThemeUrl+items_pic.get(position), null);}
				
				 onItemsClick(headerholder.layoutonclick);
				}   
			// Applies the full-width span chosen in the branch above.
			convertView.setLayoutParams(lp);
			
			return convertView;
		}

	
	}
	
}
