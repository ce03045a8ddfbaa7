/*
 * Loads a raw text resource of hex colour codes into items_color on each start and shows them as
 * swatches in a six-column staggered grid. The adapter inflates a swatch per position, paints it
 * with its colour and tags its click target with the "#RRGGBB" string. A tap passes that tag to
 * ThemeActivity.instance, which applies the colour and stores it under "theme_color". onStart
 * relies on onCreateView having inflated the layout that holds R.id.grid.
 */
package com.welneria.nested;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ThemesColorFragment extends Fragment{
	int ScreenWidth,ScreenHeight,ratiox,ratioy;
private StaggeredGridView mSGV;
	
	private SGVAdapter mAdapter;

	
	ImageDownloader imageDownloader;
	ImageLoader Imageloader;
	
	String URL = "http://themes-host.example/appsaz/themes/";

	
	public List<String> items_color = new ArrayList();
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Cleared first so that each new onStart rebuilds the list instead of appending a
			// second copy of every colour.
			items_color.clear();
			InputStream is = getResources().openRawResource(R.raw.androidlcolors);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
			StringBuilder sb = new StringBuilder();
			String line;

			// Lines are appended without separators, so the entries run together and only the '#'
			// marks where each one starts.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}

			// colors are stored as "#RRGGBB" entries; keep only the 6-digit hex parts
			String totalsource = sb.toString();
			// Example: "#FF0000" and "#00FF00" on two lines split into "", "FF0000", "00FF00".
			String[] parts = totalsource.split("#");
			for( String str : parts){
				// Pieces of any other length are dropped: the empty piece before the first '#', a
				// shorthand "#F00" (piece "F00", length 3), or an 8-digit ARGB value.
				if(str.length()==6)
					items_color.add(str);
			}
			// An exception anywhere above leaves items_color with whatever had been parsed before
			// it, and the grid is still built below.
			is.close();
		} catch (Exception e)
		{
		}
		mSGV = (StaggeredGridView) getView().findViewById(R.id.grid);
		// Swatches span one column each (lp.span = 1 in getView), so each row holds six colours.
		mSGV.setColumnCount(6);
		mAdapter = new SGVAdapter(getActivity());
		mSGV.setAdapter(mAdapter);
	}
	String BaseThemeUrl="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_themes_grid, container, false);
	}
	
	
	
	/**
	 * The tag is read at click time, not when the listener is attached, so it reflects the value
	 * getView set; for swatches it carries the leading '#', which Color.parseColor needs and which
	 * is saved as is.
	 */
	public void onItemsClick(final View view) {
		view.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {

		try{
			ThemeActivity.instance.changeColor(Color.parseColor(view.getTag().toString()));
			ThemeActivity.instance.SaveTheme("theme_color", view.getTag().toString());
		}catch(ActivityNotFoundException anfe){}

		
	}});	
}

	
	/**
	 * Blocking GET with a 10 s connect and 15 s read timeout; the body is decoded as ISO-8859-1
	 * and rebuilt with "\n" after every line, so "a\r\nb" becomes "a\nb\n". Any failure returns
	 * "".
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
/**
 * Caches the header row's views after one lookup by id.
 */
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
 * The swatch's coloured background and the layout that receives clicks.
 */
static class cardHolder{
		RelativeLayout layout,layoutonclick;
		public cardHolder(View convertView){
			layout=(RelativeLayout)convertView.findViewById(R.id.adaptorbackcolor);
			layoutonclick=(RelativeLayout)convertView.findViewById(R.id.layout_tagger);
		}
	}
		
	/**
	 * getItem and getItemId return null and 0 for every position; getView reads items_color
	 * directly by position instead.
	 */
	private final class SGVAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public SGVAdapter(Context ctx){
			mInflater = LayoutInflater.from(ctx);
		
		}
		

		@Override
		public int getCount() {
			return items_color.size() ;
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
			
				// A new view is inflated on every call and convertView is not reused, so every
				// bind also attaches a fresh click listener.
				convertView = mInflater.inflate(R.layout.element_themes_list1, parent,false);
				 lp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
				 lp.span = 1;
				 holder=new cardHolder(convertView);
					// Stored entries have no '#', so it is added back here: "FF0000" becomes
					// "#FF0000" for both the colour and the tag.
					holder.layout.setBackgroundColor(Color.parseColor("#"+items_color.get(position)));
					holder.layoutonclick.setTag("#"+items_color.get(position));
					onItemsClick(holder.layoutonclick);
					
				}
			else {
				
				convertView = mInflater.inflate(R.layout.element_themes_header, parent,false);
				 lp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
				 // The header spans all six columns, so it takes a full row.
				 lp.span = 6;
				 headerholder=new headerHolder(convertView);
				 headerholder.layoutonclick.setTag(position);
				 try{
					 headerholder.logoimage.setImageResource(getActivity().getIntent().getExtras().getInt("image_resource"));
					 }catch(Exception c){}
				 onItemsClick(headerholder.layoutonclick);
				}   
			// Applies the span chosen above; without these params the grid would place the view
			// with its default span.
			convertView.setLayoutParams(lp);
			
			return convertView;
		}

	
	}
	
}
