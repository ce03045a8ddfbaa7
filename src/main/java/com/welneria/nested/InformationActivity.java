/*
 * Lets the user edit a title and a description that are saved on every keystroke as the theme
 * entries menu_text and theme_text_desc, and reloads them on resume together with the theme color.
 * Theme entries form one delimited string in the database row SYS18_Theme. SaveTheme reads it with
 * getThemefromDB, replaces or appends the entry, writes it with saveThemetoDB and records
 * SYS18_Theme through setupdated. A left sliding menu two thirds of the screen wide opens from a
 * button or the Menu key.
 */
package com.welneria.nested;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.setstatuscolor;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.regex.Pattern;

public class InformationActivity extends Activity {
    /**
     * Both fields are found in onCreate after the final layout is set, then filled in onResume.
     */
    EditText edit_desc;
    EditText edit_title;
    SlidingMenu menu;

    public void onclick_nav(View v) {
        // Hands the tapped view to slidinghelper, then closes this screen.
        new slidinghelper(InformationActivity.this, v);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        // Depends on DeskActivity.instance already existing.
        new setstatuscolor(InformationActivity.this, DeskActivity.instance.theme_color);
        // This later call replaces the earlier content view, and the findViewById lookups below
        // search this layout.
        setContentView(R.layout.activity_information);
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_desc = (EditText) findViewById(R.id.edit_desc);

        // onTextChanged fires for every character change, so each edit re-reads and rewrites the
        // whole theme string.
        edit_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Saved under theme_text_desc, the key that onResume loads back into this field.
                SaveTheme("theme_text_desc", s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Saved under menu_text, the key that onResume loads into the title field.
                SaveTheme("menu_text", s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The sliding menu is attached after the content view is final, because attachToActivity
        // wraps the current content.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.navigation_main);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Drawer width is two thirds of the screen with integer division: 720 px on a 1080 px
        // screen.
        menu.setBehindWidth(width * 2 / 3);
        new slidinghelper(this);

    }

    public void onclick_nav_toggle(View v) {
        menu.toggle();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key toggles the drawer and consumes the event; other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                menu.toggle();
                return true;
        }


        return super.onKeyDown(keyCode, event);
    }


    public void onclick_nav_theme(View v) {
        // Unlike onclick_nav, this leaves the current screen on the back stack.
        Intent intent = new Intent(this, ThemeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each step sits in its own try, so a failed read or color parse leaves only that view
        // unchanged while the rest still load.
        try {
            LinearLayout actioncolor_color = (LinearLayout) findViewById(R.id.actioncolor_color);
            actioncolor_color.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
        } catch (Exception e) {
        }
        try {
            // setText fires the watchers added in onCreate, so loading writes the same value back
            // through SaveTheme and setupdated on every resume.
            edit_title.setText(GetTheme("menu_text"));
        } catch (Exception e) {
        }
        try {
            edit_desc.setText(GetTheme("theme_text_desc"));
        } catch (Exception e) {
        }
    }

    /**
     * Entries are '##^##' + name + '##@##' + value. For menu_text=Hi and a stored
     * '##^##theme_color##@###ff0000', no piece starts with 'menu_text##@##', so
     * '##^##menu_text##@##Hi' is appended.
     */
    public void SaveTheme(String theme_name, String data) {
        String sys18_theme_splitter = "##^##";
        String sys18_theme_items_splitter = "##@##";
        String datas = "";
        try {
            datas = getThemefromDB();
        } catch (Exception e) {
        }

        String[] current_sys18_thems = datas.split(Pattern.quote(sys18_theme_splitter));
        boolean founded = false;
        for (String current_theme : current_sys18_thems) {
            // Including '##@##' in the prefix keeps menu from matching menu_text.
            if (current_theme.startsWith(theme_name + sys18_theme_items_splitter)) {
                // replace swaps every identical copy of the old entry text.
                datas = datas.replace(sys18_theme_splitter + current_theme, sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data);
                founded = true;
                break;
            }
        }
        if (!founded) {
            datas = datas + sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data;
        }
        saveThemetoDB(datas);
        setupdated("SYS18_Theme");

    }

    /**
     * With no break in the loop, the last matching entry wins. A missing name or any exception
     * yields an empty string.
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
                    // The + 5 skips '##@##'. For 'menu_text##@##Hi' the splitter is at index 9, so
                    // the value starts at 14 and is 'Hi'.
                    select = current_theme.substring(current_theme.lastIndexOf(sys18_theme_items_splitter) + 5);
                }
            }
            return select;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Appends Url to the '##@##'-joined list in shared preferences only if no trimmed entry equals
     * it, then commits synchronously either way.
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
        // open and close are outside the try, so only an exception from the write is swallowed.
        // Any other exception reaches SaveTheme's caller.
        DatabaseHandler dbHandler = new DatabaseHandler(InformationActivity.this);
        dbHandler.open();
        try {
            dbHandler.changeContant("SYS18_Theme", code);
        } catch (Exception e) {


        }
        dbHandler.close();

    }

    public String getThemefromDB() {
        DatabaseHandler dbHandler = new DatabaseHandler(InformationActivity.this);
        try {
            // The handler is replaced by one on the application context. If open throws, the read
            // proceeds on it anyway.
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
        } catch (Exception e) {

        }
        String theme = dbHandler.getContant("SYS18_Theme");
        dbHandler.close();
        return theme;
    }

}
