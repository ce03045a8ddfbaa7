/*
 * Shows a screen with a left sliding menu that is two thirds of the screen wide and is opened by a
 * button or the Menu key. A navigation tap starts the activity named by the tapped view's tag and
 * then closes this screen. Theme settings live in one delimited string in the database row
 * SYS18_Theme. SaveTheme reads that string through getThemefromDB, replaces or appends one entry,
 * writes it back with saveThemetoDB and then records SYS18_Theme in a shared-preferences list
 * through setupdated. On resume, GetTheme supplies theme_color to tint the menu view.
 */
package com.welneria.nested;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.regex.Pattern;

public class HostManagerActivity extends Activity {
    /**
     * Built in onCreate, so onclick_nav_toggle and onKeyDown rely on onCreate having run.
     */
    SlidingMenu menu;

    /**
     * Picks the target by the view's tag, which must be set because toString is called on it.
     * Matched tags start their activity, while "desk" and any unknown tag start nothing. finish()
     * runs in every case, so this screen leaves the back stack after any navigation tap.
     */
    public void onclick_nav(View v) {
        String tag = v.getTag().toString();
        if (tag.equals("themes")) {

            Intent intent = new Intent(this, ThemeActivity.class);
            startActivity(intent);
        } else if (tag.equals("desk")) {
            // returning to the desk only needs this activity to finish
        } else if (tag.equals("pages")) {

            Intent intent = new Intent(this, PagesActivity.class);
            startActivity(intent);

        } else if (tag.equals("main_info")) {
            Intent intent = new Intent(this, InformationActivity.class);
            startActivity(intent);
        } else if (tag.equals("help")) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("help", 0);
            startActivity(intent);
        } else if (tag.equals("about_us")) {
            Intent intent = new Intent(this, AboutusActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the shared DeskActivity instance, so that activity must already exist in this
        // process.
        new setstatuscolor(HostManagerActivity.this, DeskActivity.instance.theme_color);
        setContentView(R.layout.activity_aboutus);


        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.navigation_main);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Integer division sets the drawer width: 1080 px gives 2160 / 3 = 720 px, and 1081 px
        // also gives 720.
        menu.setBehindWidth(width * 2 / 3);
        new slidinghelper(this);

    }

    public void onclick_nav_toggle(View v) {
        menu.toggle();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key toggles the drawer and consumes the event; every other key goes to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menu.toggle();
                return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(R.id.menu);
        // The stored theme_color must be a string that Color.parseColor accepts, such as #ff0000.
        // It is re-read on each resume, so a color changed on another screen shows when the user
        // returns.
        view.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));

    }

    /**
     * Entries are stored as '##^##' + name + '##@##' + value, joined in one string. Saving
     * theme_color=#00ff00 into '##^##theme_color##@###ff0000' splits it into ["",
     * "theme_color##@###ff0000"]. The second piece matches, and its whole '##^##'-prefixed text is
     * swapped for the new entry.
     */
    public void SaveTheme(String theme_name, String data) {
        String sys18_theme_splitter = "##^##";
        String sys18_theme_items_splitter = "##@##";
        String datas = "";
        try {
            // If the read throws, datas stays empty and the entry is simply appended as the first
            // one.
            datas = getThemefromDB();
        } catch (Exception e) {
        }

        String[] current_sys18_thems = datas.split(Pattern.quote(sys18_theme_splitter));
        boolean founded = false;
        for (String current_theme : current_sys18_thems) {
            // The prefix includes '##@##' so that a name such as menu does not match an entry for
            // menu_text.
            if (current_theme.startsWith(theme_name + sys18_theme_items_splitter)) {
                // String.replace swaps every identical occurrence of the old entry text, not only
                // the first.
                datas = datas.replace(sys18_theme_splitter + current_theme, sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data);
                founded = true;
                break;
            }
        }
        if (!founded) {
            datas = datas + sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data;
        }
        saveThemetoDB(datas);
        // Runs whether or not the write succeeded, because saveThemetoDB reports nothing.
        setupdated("SYS18_Theme");

    }

    /**
     * The loop has no break, so if a name appears more than once the last entry wins. A missing
     * name, or any exception while reading, yields an empty string.
     */
    public String GetTheme(String theme_name) {
        try {
            String sys18_theme_splitter = "##^##";
            String sys18_theme_items_splitter = "##@##";
            String datas = getThemefromDB();
            String[] current_sys18_thems = datas.split(Pattern.quote(sys18_theme_splitter));
            String select = "";
            for (String current_theme : current_sys18_thems) {
                if (current_theme.startsWith(theme_name + sys18_theme_items_splitter)) {
                    // The + 5 skips the five characters of '##@##'. In 'theme_color##@###ff0000'
                    // the splitter starts at index 11, so the value starts at 16 and is '#ff0000'.
                    // Because lastIndexOf is used, a value that itself contains '##@##' returns
                    // only the text after its last occurrence.
                    select = current_theme.substring(current_theme.lastIndexOf(sys18_theme_items_splitter) + 5);
                }
            }
            return select;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Keeps a '##@##'-joined list of names in shared preferences and appends Url only when no
     * trimmed entry equals it, so each name appears once. commit writes synchronously, and it runs
     * even when nothing was added.
     */
    public void setupdated(String Url) {
        SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_test", MODE_PRIVATE);
        String sharing_urls_updated = shared_preferences.getString("sharing_url_update_text", "");
        String[] sharing_url_spliter = sharing_urls_updated.split("##@##");
        boolean is_used = false;
        for (String u : sharing_url_spliter) {
            if (u != null && !u.trim().equals("") && u.trim().equals(Url)) {
                is_used = true;
            }
        }
        if (!is_used) {
            sharing_urls_updated = sharing_urls_updated + "##@##" + Url;
        }
        shared_preferences.edit().putString("sharing_url_update_text", sharing_urls_updated).commit();

    }

    public void saveThemetoDB(String code) {
        try {
            // A new handler is opened for each call, and any exception from open, write or close
            // is swallowed.
            DatabaseHandler dbHandler = new DatabaseHandler(HostManagerActivity.this);
            dbHandler.open();
            dbHandler.changeContant("SYS18_Theme", code);
            dbHandler.close();
        } catch (Exception e) {


        }

    }

    public String getThemefromDB() {
        DatabaseHandler dbHandler = new DatabaseHandler(HostManagerActivity.this);
        try {
            // The handler is rebuilt on the application context before it is opened. If opening
            // throws, the read still goes ahead on that handler.
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
        } catch (Exception e) {

        }
        String theme = dbHandler.getContant("SYS18_Theme");
        dbHandler.close();
        return theme;
    }

}
