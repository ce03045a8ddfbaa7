/*
 * Displays remote images in views through the Universal Image Loader singleton and can copy a
 * loaded image into the local image database. The constructor builds a loader configuration,
 * initializes the shared ImageLoader with it, and sets the display options that every display
 * method uses. Each display method posts its work to the UI thread by casting the context to an
 * Activity, so the context must be one. The listener shows the spinner while loading and hides it
 * on failure or completion. displayImageandsave then JPEG-encodes the bitmap and passes it to
 * setimagedatabase, while displayImageandrepeat tiles it instead.
 */
package com.welneria.nested.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageDownloader {
		
	private DisplayImageOptions options;	
	private Context ctx = null;
	private ImageLoader imageLoader = null ;
	private ImageLoaderConfiguration config = null;
	private File cacheDir = null;
	private final String directoryName = "Nested";

	public ImageDownloader(Context context) {
		ctx = context;
		cacheDir = StorageUtils.getOwnCacheDirectory(context, (directoryName+"/"+"Cache"));
		imageLoader = ImageLoader.getInstance();
		// Disk-cached copies are limited to 480x800 JPEG at quality 75. Downloads use one thread,
		// a 10000 ms connect timeout and a 30000 ms read timeout.
		config = new ImageLoaderConfiguration.Builder(context)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
		.threadPoolSize(1)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(50 * 1024 * 1024))
		.memoryCache(new WeakMemoryCache())
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileCount(200)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context, 10000, 30000))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.enableLogging()
		.build();
		// init acts on the process-wide ImageLoader, which every ImageDownloader shares.
		imageLoader.init(config);
		
		 // All display methods cache in memory and on disk and decode at a power-of-two sample
		 // size.
		 options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
		
		
		
	}
	
	// stores the image in chunks of at most 999999 bytes
	public void setimagedatabase(String url ,byte[] byts){ 
		// Each call opens its own handler before writing.
		ImageDataBaseHandler imagedbHandler = new ImageDataBaseHandler(ctx);
		imagedbHandler.open();
		int chunkSize = 999999;
		List<byte[]> result = new ArrayList<byte[]>();
		// Example: 2,500,000 bytes give chunks of 999999, 999999 and 500002 bytes. An empty array
		// gives no chunks, so nothing is written.
		for (int start = 0; start < byts.length; start += chunkSize) {
		    int end = Math.min(byts.length, start + chunkSize);
		    
		    result.add(Arrays.copyOfRange(byts, start, end));
		}
		
		// The == test below compares references, so only the first array in result goes to
		// addContact_initilize.
		for (byte[] bi : result){
			
			// The first chunk takes the row kept under this url (such as the placeholder that
			// sign-in leaves); each later chunk is added as a row after it, in order.
			if (bi == result.get(0)) imagedbHandler.addContact_initilize(url,bi);
			else imagedbHandler.addContact_chunk(url,bi);
			
		}
		
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 99; if the first compress throws, it is tried once
	 * more on the same stream.
	 */
	private static byte[ ] encodeToBlob(Bitmap immagex)
	{
	    
	    ByteArrayOutputStream baos=new ByteArrayOutputStream();
	     
	    try{immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);} 
	    catch (Exception e){immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);}
	     
	    byte[ ] imageleft = baos.toByteArray();

	    return imageleft;
	}
	
	/**
	 * Displays without saving; spinner may be null.
	 */
	public void displayImage(final ImageView imageView, final String imageURI,final ProgressBar spinner){
		((Activity) ctx).runOnUiThread(new Runnable() {
		    public void run() {
		      imageLoader.displayImage(imageURI, imageView,options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (spinner!=null){
							spinner.setVisibility(View.VISIBLE);
						}
						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});;
		    }
		});
	}
	
	/**
	 * The image is fetched from baseUrl + imageURI + ".jpg" but stored under imageURI alone, so
	 * getContant must be asked for that bare value. Exceptions from posting and from the listener
	 * steps are swallowed.
	 */
	public void displayImageandsave(final ImageView imageView, final String imageURI, final String baseUrl,final ProgressBar spinner){
		try{((Activity) ctx).runOnUiThread(new Runnable() {
		    public void run() {
		        
		      imageLoader.displayImage((baseUrl+imageURI+".jpg"), imageView,options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.VISIBLE);
						}}
						catch (Exception e){;}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}}
						catch (Exception e){;}
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}
						// Only a completed load is saved; a failed or cancelled load stores
						// nothing.
						setimagedatabase(imageURI,encodeToBlob(loadedImage));
						}
						catch (Exception e){;}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
		    }
		});
		
	}
	catch (Exception e) {
		;
	}

	}
	
	
	public void displayImageandrepeat(final ImageView imageView, final String imageURI,final ProgressBar spinner){
		try{((Activity) ctx).runOnUiThread(new Runnable() {
		    public void run() {
		      imageLoader.displayImage(imageURI, imageView,options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.VISIBLE);
						}}
						catch (Exception e){;}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}}
						catch (Exception e){;}
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try{
						if (spinner!=null){
							spinner.setVisibility(View.INVISIBLE);
						}
						// Replaces the image the loader set with a tiling drawable of the same
						// bitmap.
						imageView.setImageDrawable(repeatBimmap(loadedImage));
						
						
						}
						catch (Exception e){;}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});;
		    }
		});}
		catch (Exception e){;}
	}
	
	/**
	 * Tiles the bitmap in both directions when the drawable is larger than the bitmap, using ctx's
	 * resources for density.
	 */
	public BitmapDrawable repeatBimmap(Bitmap bitmap){
		BitmapDrawable d = new BitmapDrawable(ctx.getResources(), bitmap);
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return d;
	}
}
