/*
 * On API levels from KITKAT_WATCH up, sets the task's recents entry to the logo with the given
 * colour. It also sets the status bar to that colour darkened by 20%. On older versions the
 * constructor does nothing.
 */
package com.welneria.nested.pages;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.welneria.nested.R;

public class setstatuscolor {

	public setstatuscolor(Activity formactivity, int maincolor) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			try {
	        	Bitmap icon = BitmapFactory.decodeResource(formactivity.getResources(), R.drawable.logo);
	        	
	        	formactivity.setTaskDescription(new ActivityManager.TaskDescription("Nested", icon, maincolor));
	        }catch(Exception e){}
			
			try {
				int red   = (maincolor >> 16) & 0xFF;
				int green = (maincolor >> 8) & 0xFF;
				int blue  = (maincolor >> 0) & 0xFF;
				// decrease color values by 20%
			    red = (red * 80) / 100;
			    green = (green * 80) / 100;
			    blue = (blue * 80) / 100;
				formactivity.getWindow().setStatusBarColor(Color.rgb(red, green, blue));
			} catch (Exception e) {
				// If darkening fails, the bar gets the unchanged colour.
				formactivity.getWindow().setStatusBarColor(maincolor);
			}

	    }
		
		
	}

}
