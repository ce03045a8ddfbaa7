/*
 * Shared helpers for dialogs and theme values. SmoothProgressBar shows a non-cancelable dialog
 * with a text label and returns it, so callers can change its text through setText and close it
 * when work ends. dpToPx converts density-independent pixels to pixels for the given context.
 * GetTheme reads the theme string stored under "SYS18_Theme" through DatabaseHandler and extracts
 * the value for one name.
 */
package com.welneria.nested.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.welneria.nested.R;

import java.util.regex.Pattern;

public class stylish {
	
	public void setText(final Context activity,final AlertDialog dialog,final String Text)
	{
		((Activity) activity).runOnUiThread(new Runnable(){
			   public void run() {
				   
					TextView textView = (TextView) dialog.findViewById(R.id.txt_progressbar);
					textView.setText(Text);
			   }
			});
	}
	
	public AlertDialog SmoothProgressBar(Context activity,String text)
	{
		View view = ((Activity) activity).getLayoutInflater().inflate(R.layout.style_progressbar, null );
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder=builder.setView(view);
	
		
		
		
		builder.setCancelable(false);
		// show() builds and displays the dialog; it is returned so the caller can cancel it, as
		// SignUpTask does.
		AlertDialog dialog = builder.show();
		
		TextView textView = (TextView) view.findViewById(R.id.txt_progressbar);
		textView.setText(text);
		return dialog;
	}
	public int dpToPx(Context context,int dp) {
	    Resources r = context.getResources();
	    // At density 2.0, 16 dp gives 32 px; the int cast drops any fraction.
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	    return px;
	}

	/**          ------------------------------------- GET THEME INFO FROM DATABASE ---------------------------------------         **/
	
		public String GetTheme(Context context, final String name) {
			String res;
		try {
			// These separators differ from those in lunchHelpfragment.GetTheme. Pattern.quote is
			// needed because '^' is a regex metacharacter.
			final String keySeparator = "##^##";
			final String valueSeparator = "##@##";

			String keysandvalus = getThemefromDB(context);
			// A missing stored value is treated as empty, so GetTheme then returns "".
			if (keysandvalus == null)
				keysandvalus = "";

			res = "";
			for (String keyvalue : (keysandvalus).split(Pattern
					.quote(keySeparator))) {

				if (keyvalue.startsWith(name + valueSeparator)) {
					// Adding 5, the separator's length, skips it. "theme_color##@###3366ff" yields
					// "#3366ff", and any exception yields "".
					res = keyvalue.substring(keyvalue
							.lastIndexOf(valueSeparator) + 5);

				}

			}
		} catch (Exception e) {
			res = "";
		}

			return res;
		}
		
		public String getThemefromDB(Context context)
		{
			DatabaseHandler dbHandler = new DatabaseHandler(context);
    	    dbHandler.open();
    	    return dbHandler.getContant("SYS18_Theme");
		}
}
