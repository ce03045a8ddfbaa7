/*
 * Turns a click on a sliding-menu item into navigation: the two-argument constructor reads the
 * clicked view's tag and starts the activity mapped to it. Tags with no mapping, and the "desk"
 * tag, do nothing. Any exception, such as a view with no tag, is caught and ignored, so a bad item
 * never stops the menu.
 */
package com.welneria.anna;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welneria.nested.AboutusActivity;
import com.welneria.nested.HelpActivity;
import com.welneria.nested.ManagementActivity;
import com.welneria.nested.PagesActivity;
import com.welneria.nested.StatisticActivity;
import com.welneria.nested.ThemeActivity;

//helper clas for items click on sliding menu
public class slidinghelper {

    /**
     * Takes a context but does nothing with it, so constructing with this overload has no effect.
     */
    public slidinghelper(Context context) {

    }
    public slidinghelper(Context context , View v) {
            final String cls = context.getClass().getSimpleName();
            try {
                String tag = v.getTag().toString();
                if(tag.equals("themes")) {
                    Intent intent = new Intent(context, ThemeActivity.class);
                    context.startActivity(intent);
                } else if (tag.equals("desk")) {
                    // nothing to do for the desk item
                } else if (tag.equals("pages")) {
                    Intent intent = new Intent(context, PagesActivity.class);
                    context.startActivity(intent);
                    // startActivity returns before the new activity is created, so this closes any
                    // earlier PagesActivity and leaves only the new one.
                    try {if (PagesActivity.instance != null) PagesActivity.instance.finish();} catch (Exception e) {}
                } else if (tag.equals("main_info")) {
                    Intent intent = new Intent(context, StatisticActivity.class);
                    context.startActivity(intent);
                }else if (tag.equals("help")) {
                    Intent intent = new Intent(context, HelpActivity.class);
                    // The "help" extra is 0.
                    intent.putExtra("help",0);
                    context.startActivity(intent);
                }else if (tag.equals("about_us")) {
                    Intent intent = new Intent(context, AboutusActivity.class);
                    context.startActivity(intent);
                }else if (tag.equals("management")) {
                    Intent intent = new Intent(context, ManagementActivity.class);
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
            }
    }
}
