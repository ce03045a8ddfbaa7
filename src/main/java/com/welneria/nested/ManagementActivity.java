/*
 * Hosts four tabbed management pages in a ViewPager under a toolbar with a drawer toggle, all
 * colored from DeskActivity's theme color. onCreate opens one DatabaseHandler kept in a field, and
 * theme entries are read and written through it as one delimited string in the row SYS18_Theme.
 * SaveTheme records SYS18_Theme in the shared-preferences update list only when the write reports
 * success. Several click handlers forward to static instances of the page fragments, so those
 * fragments must exist before their buttons are used.
 */
package com.welneria.nested;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.setstatuscolor;

import java.util.regex.Pattern;

public class ManagementActivity extends ActionBarActivity {



    /**
     * Set in onCreate so other classes can reach the most recently created activity.
     */
    public static ManagementActivity instance = null;
    /**
     * Opened in onCreate; saveThemetoDB and getThemefromDB read and write the theme through it.
     */
    DatabaseHandler dbHandler;
    ImageDataBaseHandler imagedbHandler;
    Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    /**
     * Supplies the four pages, and the tab strip reads its titles from it.
     */
    private MyPagerAdapter adapter;

    /**
     * Must run before onPostCreate, which calls syncState on the toggle built here. It also reads
     * DeskActivity.instance, which must exist.
     */
    public void toolbarInitialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(DeskActivity.instance.theme_color);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two strings are the content descriptions the toggle uses for opening and closing the
        // drawer.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_desk, R.string.close_desk);
        toggle.setDrawerIndicatorEnabled(true);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        // Registering the toggle as the listener lets its indicator follow the drawer as it opens
        // and closes.
        drawerLayout.setDrawerListener(toggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the indicator in line with the drawer's state after the activity is restored.
        toggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    public void onclick_nav(View v) {
        // Passes the tapped view to slidinghelper, then closes this screen.
        new slidinghelper(ManagementActivity.this, v);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        // Opened before anything reads the theme, because getThemefromDB and saveThemetoDB use
        // this handler without opening it.
        dbHandler = new DatabaseHandler(this);
        dbHandler.open();
        toolbarInitialize();
        new setstatuscolor(ManagementActivity.this, DeskActivity.instance.theme_color);

        instance = this;
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);


        instance = this;


        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels: at density 2.0 that is 8 px, and at 2.625 it is 10.5, truncated
        // to 10 by the cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip builds its tabs from the pager's adapter, so the adapter is set first.
        tabs.setViewPager(pager);

        changeColor(DeskActivity.instance.theme_color);
    }

    public void onclick_trash(View v) {
        // Relies on ManagmentUplaodFragment.instance having been set by that page.
        ManagmentUplaodFragment.instance.onclick_trash(v);
    }

    public void onclick_add_menu_link(View v) {
        PagesMenuFragment.instance.add_menu_link(v);
    }

    public void changeColor(int newColor) {

        try {
            // The lookup sits in a try, so a layout without actioncolor_color leaves that step out
            // and the tabs are still colored.
            LinearLayout actioncolor_color = (LinearLayout) findViewById(R.id.actioncolor_color);
            actioncolor_color.setBackgroundColor(newColor);
        } catch (Exception e) {
        }
        tabs.setIndicatorColor(Color.parseColor("#ffffff"));

        tabs.setBackgroundColor(newColor);
        tabs.setTextColor(Color.parseColor("#ffffff"));

    }

    //Settings Management


    public void SaveTheme(String theme_name, String data) {

        // Entries are '##^##' + name + '##@##' + value. An existing entry is replaced wherever its
        // exact text occurs, otherwise the new entry is appended. If the read throws, datas stays
        // empty and the entry becomes the only one.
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
            if (current_theme.startsWith(theme_name + sys18_theme_items_splitter)) {
                datas = datas.replace(sys18_theme_splitter + current_theme, sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data);
                founded = true;
                break;
            }
        }
        if (!founded) {
            datas = datas + sys18_theme_splitter + theme_name + sys18_theme_items_splitter + data;
        }
        // Only a write that reports true marks SYS18_Theme as updated.
        if (saveThemetoDB(datas)) {
            setupdated("SYS18_Theme");
        }

    }

    /**
     * The last matching entry wins. A missing name or any exception, including one from
     * getThemefromDB, returns an empty string.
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
                    // The + 5 skips '##@##'. For 'theme_color##@###ff0000' the value starts at
                    // index 16 and is '#ff0000'.
                    select = current_theme.substring(current_theme.lastIndexOf(sys18_theme_items_splitter) + 5);
                }
            }
            return select;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Appends Url to the '##@##'-joined shared-preferences list only if no trimmed entry equals
     * it, then commits synchronously.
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

    /**
     * Returns the handler's own result, and turns any exception into false so that SaveTheme skips
     * setupdated.
     */
    public boolean saveThemetoDB(String code) {
        try {
            return dbHandler.changeContant("SYS18_Theme", code);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Has no catch, so its exceptions reach the try blocks in SaveTheme and GetTheme.
     */
    public String getThemefromDB() {
        return dbHandler.getContant("SYS18_Theme");
    }

    public void onclick_domain_delete(View v) {
        // Relies on ManagmentDomainFragment.instance having been set.
        ManagmentDomainFragment.instance.onclick_item_remove(v);
    }

    /**
     * An inner class, because TITLES is built from the activity's resources when the adapter is
     * constructed.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Four titles set getCount to 4, so the pager asks only for positions 0 to 3.
         */
        private final String[] TITLES = {getResources().getString(R.string.activity_management_0), getResources().getString(R.string.activity_management_1), getResources().getString(R.string.activity_management_2),getResources().getString(R.string.activity_management_3)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Positions 0 to 3 map to the four titled pages. Adding a title without a matching
            // case would send that position to the default branch.
            switch (position) {
                case 0:
                    fragment = new ManagmentStorageFragment();
                    break;
                case 1:
                    fragment = new ManagmentUplaodFragment();
                    break;
                case 2:
                    fragment = new ManagmentpictureFragment();
                    break;
                case 3:
                    fragment = new ManagmentDomainFragment();
                    break;
                default:
                    fragment = new ThemesGridFragment();
                    break;
            }
            return fragment;
        }

    }
}
