/*
 * Builds a dashboard of cards in a staggered grid from the last saved site state and the page
 * database, rebuilds it whenever a new state arrives, and routes taps on each card to another
 * screen by its type and title. Datas and convert_views are kept index-aligned: the adapter caches
 * one built view per position, so every rebuild clears convert_views before notifying the grid.
 * Theme data lives in the database as one string of entries joined by "##^##", each split into key
 * and value by "##@##". GetTheme and ApplyTheme read that string, and SaveTheme rewrites it and
 * records the change through setupdated. Slider and plain images come from an in-memory url/bitmap
 * cache or are queued and decoded one at a time from the image database by background chains that
 * post to the UI thread.
 */
package com.welneria.anna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.StaggeredGridView;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welneria.nested.HelpActivity;
import com.welneria.nested.ManagementActivity;
import com.welneria.nested.PagesActivity;
import com.welneria.nested.R;
import com.welneria.nested.StatisticActivity;
import com.welneria.nested.ThemeActivity;
import com.welneria.nested.cards.Card;
import com.welneria.nested.net.SenderinfoActivity;
import com.welneria.nested.net.SiteState;
import com.welneria.nested.net.State;
import com.welneria.nested.net.StateListener;
import com.welneria.nested.net.Syncer;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.FirstImpression;
import com.welneria.nested.pages.FloatingActionButton;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.ListAdapter;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.menuitems;
import com.welneria.nested.pages.setstatuscolor;
import com.github.mikephil.charting.charts.LineChart;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Activity and ViewFactory for image switchers; almost every click handler here is referenced by
 * name from layout XML, so renaming one breaks its layout binding.
 */
public class DeskActivity extends ActionBarActivity implements ViewSwitcher.ViewFactory{

    /**
     * Fallback theme colour, written to the theme store by onResume when no parseable theme colour
     * is stored.
     */
    String maincolor = "#e91e63";
    /**
     * Static handle to the activity most recently resumed, assigned in onResume.
     */
    static public DeskActivity instance = null;
    /**
     * Rows of the dashboard grid; a row's index is its adapter position and also its index in
     * convert_views.
     */
    public List<aCard> Datas = new ArrayList<aCard>();
    /**
     * True only until the first chart row has been added, so only the first chart row built is
     * told it is the first load.
     */
    boolean firstload = true;
    /**
     * Last known site state, read in getdatas and replaced by the state listener; getDataOfline
     * reads its days for the chart.
     */
    State state = null;
    Toolbar toolbar;
    public String theme_color_string = "";
    String imagecode = "";
    DrawerLayout drawerLayout;
    int ScreenWidth, ScreenHeight;
    View view;
    Dialog newcarddialog;
	/**
	 * Cards used by the slider, edit and AddCart paths; this is a separate list from Datas, which
	 * drives the grid.
	 */
	public List<Card> cards = new ArrayList<Card>();
	DatabaseHandler dbHandler;
	ImageDataBaseHandler imagedbHandler;
	ListAdapter menuAdapter;
	List<Contact> mylist;
	ScrollView scroll;
	ViewSwitcher.ViewFactory viewfactory;
	int lastx = -1, lasty = -1;
	int animationNumber = -1;
	FloatingActionButton fabButton = null;
    /**
     * images_url and images_Bitmap are parallel: the bitmap at index i was decoded for the url at
     * index i, and both only grow.
     */
    List<View> items_View = new ArrayList<View>();
    List<Bitmap> images_Bitmap = new ArrayList<Bitmap>();
    /**
     * images_news with images_ImageView, and simages_news with simages_ImageView, are two pairs of
     * parallel queues; index 0 of each pair is the entry the running decode chain is working on.
     */
    List<String> images_url = new ArrayList<String>();
    List<String> images_news = new ArrayList<String>();
    List<ImageView> images_ImageView = new ArrayList<ImageView>();
    List<String> simages_news = new ArrayList<String>();
    /**
     * Per-position cache of views built by the adapter; a null entry means build that position
     * again on the next getView.
     */
    List<View> convert_views = new ArrayList<View>();
    List<ImageSwitcher> simages_ImageView = new ArrayList<ImageSwitcher>();
    boolean swipedone = false;
    int fabtop = 19;
    int fabdown = 0;
    TextView text;
    Bitmap MainPicture = null;
    public int theme_color = 0;
    public boolean theme_true = false;
    private StaggeredGridView mSGV;
    private SGVAdapter mAdapter;
    public Syncer syncer;
    /**
     * Its pending callbacks are all removed whenever the grid's scroll state changes.
     */
    Handler handlerslideviewonclick;
    int nowmin,nowsec;
    ImageDownloader imageDownloader ;
    int ratiox,ratioy;
    int overlayerState = 1;

    /**
     * toggle is created by toolbarInitialize in onCreate, so it exists before this runs.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        toggle.syncState();
    }
    /**
     * Drawer toggle bound to the toolbar and drawerLayout.
     */
    private ActionBarDrawerToggle toggle;
    /**
     * Created only by menu_initialize; menu_open and onclick_notereader_setting need that to have
     * run first.
     */
    public SlidingMenu slidingMenu;
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the opensite item is handled here; every other item goes to the default handling.
        return item.getItemId() == R.id.opensite ? onclick_opensite(item) : super.onOptionsItemSelected(item);
    }
    public boolean onclick_opensite(MenuItem item) {
        try {
            String url = getAppOwner() + ".sitehost.example";
            if (!(url.contains("http://") || url.contains("https://"))) {
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
        }
        return true;
    }
    /**
     * Opens the options menu; the drawer toggle is not touched.
     */
    public void closetoggle()
    {
        openOptionsMenu();
    }
	/**
	 * Appends rows without clearing Datas, so callers clear it first. The order is intro card,
	 * white line, chart, apply card, theme row, page management header with one row per root title
	 * from dbHandler, storage, statistics, and finally a tips block with a preview when
	 * FirstImpression holds "desk" data.
	 */
	public void getDataOfline()
	{
        Datas.add(new aCard().setAnna(getResources().getString(R.string.activity_desk_0), getResources().getString(R.string.activity_desk_1)));
        Datas.add(new aCard().setline_white());
        try
        {
            // When state is null or getdays throws, the chart row is skipped and firstload stays
            // true, so the next rebuild still passes true.
            Datas.add(new aCard().setChart("",firstload,state.getdays()));
            if(firstload)
            {
                firstload=false;
            }
        }catch(Exception e){}
        // If setApply throws, neither the apply row nor the black line after it is added.
        try
        {
            Datas.add(new aCard().setApply());
            Datas.add(new aCard().setline_black());
        }catch(Exception e){}
        Datas.add(new aCard().setListItem("ic_nav_theme", getResources().getString(R.string.activity_desk_2), getResources().getString(R.string.activity_desk_3)));
        // A failure anywhere in this block, for example while reading roots, keeps the rows
        // already added and drops the rest of the block.
        try
        {
            Datas.add(new aCard().setline_black());
            Datas.add(new aCard().setListItem("ic_nav_page_managment", getResources().getString(R.string.activity_desk_4), getResources().getString(R.string.activity_desk_5)));
            List<String> list = dbHandler.getRoots();
            for(String title : list)
            {
                Datas.add(new aCard().setListItem("ic_anna_line",title));
            }
            Datas.add(new aCard().setline_black());
            Datas.add(new aCard().setListItem("ic_storage", getResources().getString(R.string.activity_desk_6), getResources().getString(R.string.activity_desk_7)));
            Datas.add(new aCard().setline_black());
            Datas.add(new aCard().setListItem("ic_statistic", getResources().getString(R.string.activity_desk_8), getResources().getString(R.string.activity_desk_9)));
        }catch(Exception e){}

        // The preview data is read again below through a fresh FirstImpression, so the value
        // tested here and the value shown come from separate reads.
        if(new FirstImpression(this).getdata("desk") != null)
        {
            Datas.add(new aCard().setline_black());
            Datas.add(new aCard().setListItem("ic_anna_tips", getResources().getString(R.string.activity_desk_10), getResources().getString(R.string.activity_desk_11)));
            Datas.add(new aCard().setpreview(new FirstImpression(this).getdata("desk")));
        }

	}
    public void getDataOnline()
    {

    }
    /**
     * Takes the last saved state, registers a listener that repeats the rebuild for each later
     * state, rebuilds the rows now, scrolls to the top and asks the syncer to sync.
     */
    public void getdatas()
    {
        SiteState st = new SiteState(this);
        state = st.getlaststate();
        // A listener is added on every call.
        st.setonStateChanged(new StateListener() {
            @Override
            public void onStateChange(State states) {
                state = states;
                // Same order as the initial rebuild below: the rows are refilled before the cached
                // views are dropped and the grid is notified.
                Datas.clear();
                getDataOfline();
                convert_views.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        // convert_views must be cleared before notifyDataSetChanged, otherwise getView would hand
        // back views built for rows that now sit at other positions.
        Datas.clear();
        getDataOfline();
        convert_views.clear();
        mAdapter.notifyDataSetChanged();
        mSGV.setSelectionToTop();
        // Runs after the rows exist, so a sync that reports a state change at once finds mAdapter
        // and Datas ready.
        syncer.synce();
    }
    /**
     * @param image this is an imageview object
     * @param color must send a color extracted from resources by getResources()
     * @param PictureName send the picture name as string
     */
    private void changeBitmapColor(ImageView image, int color, String PictureName) {
        // Decodes the named drawable, replaces every pixel that is exactly opaque white with
        // color, and shows the result in image.
        Bitmap myBitmap = BitmapFactory.decodeResource(
                getResources(),
                getResources().getIdentifier(PictureName,
                        "drawable",
                        getPackageName()));
        int[] allpixels = new int[myBitmap.getHeight() * myBitmap.getWidth()];
        myBitmap.getPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

        // Only exact matches with Color.WHITE (0xFFFFFFFF) change; off-white or semi-transparent
        // white pixels keep their value.
        for (int i = 0; i < myBitmap.getHeight() * myBitmap.getWidth(); i++) {
            if (allpixels[i] == Color.WHITE) {
                allpixels[i] = color;
            }
        }
        myBitmap.setPixels(allpixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        image.setImageBitmap(myBitmap);
    }
    /**
     * Decodes a drawable looked up by its resource name rather than by its id.
     */
    public Bitmap getImageFromResource(String Picture)
    {
        return BitmapFactory.decodeResource(
                getResources(),
                getIDfromResource(Picture, "drawable"));
    }
    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package.
     */
    public int getIDfromResource(String string, String path) {
        return getResources().getIdentifier(string,
                path,
                getPackageName());
    }

    /**
     * The clicked view's tag is the code handed to FirstImpression.onclick. Every row of type 10
     * then gets a fresh preview card, and its cached view is dropped so the adapter builds it
     * again. If no "desk" data remains, the whole list is rebuilt instead and the loop stops.
     */
    public void onclick_preview(View v)
    {

            final FirstImpression f = new FirstImpression(this);
            final String code = v.getTag().toString();
            f.onclick(code);
            for (int i = 0; i < Datas.size(); i++) {
                if(Datas.get(i).type == 10)
                {
                    if(new FirstImpression(this).getdata("desk") == null)
                    {
                        getdatas();
                        break;
                    }
                    Datas.set(i, new aCard().setpreview(new FirstImpression(this).getdata("desk")));
                    convert_views.set(i,null);
                }
            }
            mAdapter.notifyDataSetChanged();
    }
    public void onclick_cards(View v)
    {
        try
        {
            // getRootView climbs to the nearest tagged view, and getView tags each row's view with
            // its position, so this recovers the row index.
            int pos = Integer.valueOf(getRootView(v).getTag().toString());
            List<String> datas = Datas.get(pos).datas;
            switch (Datas.get(pos).type)
            {
                // Type 2 rows are matched by the title text at datas index 1 against resource
                // strings, so a changed title string stops its row from opening anything.
                case 2:
                    String string = Datas.get(pos).datas.get(1);
                    if(string.equals(getResources().getString(R.string.activity_desk_12)))
                    {
                        Intent intent = new Intent(this,SenderinfoActivity.class);
                        startActivity(intent);
                    }
                    else if(string.equals(getResources().getString(R.string.activity_desk_2)))
                    {
                        Intent intent = new Intent(this,ThemeActivity.class);
                        startActivity(intent);
                    }
                    else if(string.equals(getResources().getString(R.string.activity_desk_4)))
                    {
                        Intent intent = new Intent(this,PagesActivity.class);
                        startActivity(intent);
                    }
                    else if(string.equals(getResources().getString(R.string.activity_desk_6)))
                    {
                        Intent intent = new Intent(this,ManagementActivity.class);
                        startActivity(intent);
                    }
                    else if(string.equals(getResources().getString(R.string.activity_desk_8)))
                    {
                        Intent intent = new Intent(this,StatisticActivity.class);
                        startActivity(intent);
                    }
                    else if(string.equals(getResources().getString(R.string.activity_desk_10)))
                    {
                        Intent intent = new Intent(this,HelpActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Type 6 rows carry a URL at datas index 1 that is passed to ThirdActivity as the
                // "url" extra.
                case 6:
                    Intent intent = new Intent(this,ThirdActivity.class);
                    intent.putExtra("url",Datas.get(pos).datas.get(1));
                    startActivity(intent);
                break;
            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Opens the owner site exactly as onclick_opensite does, but for clicks bound from layout XML.
     */
    public void onlick_opensite(View v)
    {
        try
        {
            String url = getAppOwner() + ".sitehost.example";
            if(!(url.contains("http://") || url.contains("https://"))){
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        catch(Exception e)
        {

        }

    }
    /**
     * Same owner URL as onclick_opensite, opened from the apply card.
     */
    public void onclick_cards_apply(View v)
    {
        try
        {
            String url = getAppOwner() + ".sitehost.example";
            if(!(url.contains("http://") || url.contains("https://"))){
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        catch(Exception e)
        {

        }
    }
    /**
     * Reads "App_Owner" from the private preferences file "shared_preferences_test", defaulting to
     * an empty string.
     */
    public String getAppOwner() {
        SharedPreferences prefs;
        String key = "shared_preferences_test";
        prefs = getSharedPreferences(key, android.content.Context.MODE_PRIVATE);
        return prefs.getString("App_Owner", "");
    }
    /**
     * Runs on every return to the screen: it syncs, reapplies the theme colour to the toolbar,
     * status bar and menu, and rebuilds the rows while fabButton is null.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        instance = this;
        syncer.synce();
        try {
            // When the stored value is missing or not a colour string, parseColor throws, and the
            // catch stores maincolor in its place and flags the theme as updated.
            theme_color_string = GetTheme("theme_color");
            theme_color = Color.parseColor(theme_color_string);
            theme_true = true;
        } catch (Exception e) {
            theme_color_string = maincolor;
            theme_color = Color.parseColor(theme_color_string);
            SaveTheme("theme_color", maincolor);
            setupdated("SYS18_Theme");
            theme_true = false;
        }
        toolbar.setBackgroundColor(theme_color);
        drawerLayout.setStatusBarBackgroundColor(theme_color);
        new setstatuscolor(this, theme_color);
        new slidinghelper(this);
        // While fabButton stays null, each resume runs the full getdatas rebuild and adds one more
        // state listener.
        if(fabButton == null)
        {
            getdatas();
        }
        try
        {
            // The menu layout may be absent from the current content view; the exception is
            // swallowed and only the menu background is skipped.
            RelativeLayout r = (RelativeLayout) findViewById(R.id.menu);
            r.setBackgroundColor(theme_color);
        }
        catch(Exception e)
        {

        }
        Log.e("daskactivity","onrescum finised");

    }
    /**
     * Has to run after setContentView because it looks up the toolbar and drawer, and before
     * onPostCreate because that syncs the toggle made here.
     */
    public void toolbarInitialize()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two strings are the accessibility descriptions for the opened and closed drawer.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_desk, R.string.close_desk);
        toggle.setDrawerIndicatorEnabled(true);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        drawerLayout.setDrawerListener(toggle);

    }
	/**
	 * Order matters here: the layout comes first for view lookups, the two databases are opened
	 * before any read, and syncer, mSGV and mAdapter exist before onResume calls getdatas and
	 * synce.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desk);
        toolbarInitialize();
        // Both handlers are opened once here, but getThemefromDB and getMenufromDB replace
        // dbHandler with a newly opened handler on every call.
        imagedbHandler = new ImageDataBaseHandler(getApplicationContext());
        imagedbHandler.open();
        Log.e("Desk Activity", "oncreate");
		dbHandler = new DatabaseHandler(getApplicationContext());
		dbHandler.open();
        Log.e("Desk Activity", "oncreate");
		mylist = new ArrayList<Contact>();
		cards = new ArrayList<Card>();
        Log.e("Desk Activity", "msgv");
        syncer = new Syncer(this);
        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Six columns; each row's GetView receives this count to size itself.
        mSGV.setColumnCount(6);
        mAdapter = new SGVAdapter(this);
        Animation myAnim;
        myAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_left);
        mSGV.startAnimation(myAnim);
        mSGV.setAdapter(mAdapter);
        // Any scroll cancels callbacks pending on handlerslideviewonclick; until that handler is
        // created at the end of onCreate, the call throws and the catch absorbs it.
        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {
                try
                {
                    handlerslideviewonclick.removeCallbacksAndMessages(null);
                }
                catch(Exception e){}
            }
            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        imageDownloader = new ImageDownloader(this);
        // Display.getSize exists from API 13; older devices use the deprecated width and height
        // getters. The values feed slider heights and imgGetter scaling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ScreenWidth = size.x;
            ScreenHeight = size.y;
        } else {
            ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
            ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        Log.e("Desk Activity", "view factory");
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // This local factory shadows the viewfactory field and is used only for the R.id.switcher
        // view, which stays hidden.
        ViewSwitcher.ViewFactory viewfactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView i = new ImageView(getApplicationContext());
                i.setBackgroundColor(Color.BLACK);
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                return i;
            }
        };
        ImageSwitcher mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        mSwitcher.setFactory(viewfactory);
        mSwitcher.setVisibility(View.GONE);
        ApplyTheme();
        // Created on the UI thread, so its callbacks run on the main looper.
        handlerslideviewonclick = new Handler();
        Log.e("Desk Activity", "oncreate _ finised");
	}
    protected void onSpecailClick(Card sc) {
    }
    /**
     * Queues an APK download over Wi-Fi only, not while roaming, into the public Downloads folder
     * as updatedapp.apk. When it has succeeded, the installer is opened on the file the download
     * manager wrote for it, only if that file is signed like the installed app.
     */
    public void file_download(String uRl) {
        // Creates an "appsaz" folder on external storage; the download itself is written to the
        // public Downloads folder set on the request below.
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/appsaz");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        final DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setTitle("updating ...")
                .setDescription("n,m")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "updatedapp.apk");
        // The returned id is captured by the receiver to pick this download out of the completion
        // broadcasts.
        final long downloadId = mgr.enqueue(request);
        final DeskActivity this_activity = this;
        // ACTION_DOWNLOAD_COMPLETE is sent for downloads of other requests too, hence the id check
        // first.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // -1 is the default when the broadcast carries no id, and the download manager
                // does not hand out -1 as an id.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId != downloadId) {
                    return;
                }
                // A failed download is not installed; a finished one from the file it was written to.
                Cursor done = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
                try {
                    // moveToFirst is false when the download record no longer exists; a failed or
                    // paused status also ends here without installing.
                    if (!done.moveToFirst() || done.getInt(done.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            != DownloadManager.STATUS_SUCCESSFUL) return;
                    // COLUMN_LOCAL_URI is a file URI and getPath turns it into a filesystem path;
                    // the download manager may change the file name when "updatedapp.apk" already
                    // exists, so the requested name is not used.
                    File apk = new File(Uri.parse(done.getString(done.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                    // An APK whose signatures do not match the installed app's is never handed to
                    // the installer.
                    if (!hasOwnSignature(apk)) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    this_activity.startActivity(i);
                } finally {
                    done.close();
                }
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * Reads signatures from the archive and from the installed package and compares them with
     * Arrays.equals, which needs the same count in the same order. An unreadable archive (null
     * info), an archive without signatures or any exception gives false.
     */
    private boolean hasOwnSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Wraps a packed ARGB colour in a drawable.
     */
    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }
    /**
     * Applies two of the stored theme keys to the side menu. With stored text
     * "##^##theme_color##@###e91e63##^##color_menu_text##@##ffffff", the menu background becomes
     * #e91e63 and the menu text becomes white.
     */
    public void ApplyTheme() {
        try {
            Window window = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window = getWindow();
            }
            // Pattern.quote is needed because "^" and "$" are regex characters.
            final String[] ThemeString = getThemefromDB().split(Pattern.quote("##^##"));
            for (String string : ThemeString) {
                {
                    if (string == null || string.equals("")) {
                        continue;
                    }
                    try {
                        String[] splited = string.split(Pattern.quote("##@##"));
                        // Entries with no "##@##" part are skipped; a bad colour in one entry is
                        // swallowed without stopping the rest.
                        if (splited.length > 1) {
                            if (splited[0].equals("menu_text") || splited[0].equals("color_theme")) {
                                continue;
                            }
                            // theme_color is stored with its "#" (maincolor is "#e91e63"), so it
                            // is parsed as it is.
                            if (splited[0].equals("theme_color")) {
                                RelativeLayout r = (RelativeLayout) findViewById(R.id.menu);
                                r.setBackgroundColor(Color.parseColor(splited[1]));
                            } else if (splited[0].equals("color_menu_text")) {
                                TextView tv = (TextView) findViewById(R.id.menu_text);
                                tv.setTextColor(Color.parseColor("#" + splited[1]));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {

        }
    }

	/**
	 * For configuration changes the activity handles itself, the content view is replaced by the
	 * activity_gridview layout.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_gridview);
    }
    /**
     * Adapter over Datas that builds each row's view once through the row's GetView and then
     * serves the cached view from convert_views.
     */
    private final class SGVAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }
        /**
         * The count comes from Datas, not from convert_views, so the cache may be shorter than the
         * row list.
         */
        @Override
        public int getCount() {
            return Datas.size();
        }
        /**
         * The grid never needs item objects or ids here, only getCount and getView.
         */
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
            // Reuse the cached view of this position if there is one
            try
            {
                // A cached view is returned as it is, without rebinding, so changing a row
                // requires setting its convert_views entry to null.
                if(convert_views.size() > position)
                {
                    if(convert_views.get(position) != null)
                    {
                        return convert_views.get(position);
                    }
                }
            }
            catch(Exception e)
            {
            }
                // The row view is tagged with its integer position, which onclick_cards reads back
                // through getRootView.
                View view = null;
                try {
                        view = Datas.get(position).GetView(mInflater, parent,mSGV.getColumnCount());
                        view.setTag(position);
                    try
                    {
                        // Past the end of the cache, get throws and the catch appends. The append
                        // lands at the same index as the position only when the position equals
                        // the current size, for example size 3 and position 3.
                        if (convert_views.get(position) == null) {
                            convert_views.set(position,view);
                        }
                    }
                    catch(Exception e)
                    {
                        convert_views.add(view);
                    }
                    } catch (Exception e) {
                    Log.i("igooooooooooooooooooooooooooooooooooooooooooooooooooooooot", "12346549873467189f8179s187f9s8df19s8f198s7df1987");
                    Toaster("eror in adaptor");
                    view = null;
                }
                return view;
        }
    }
    static class Holderhelper {

        int type = 0;
        int span = 0;
        String url = null;
        String imageurl = null;
        String maintext = null;
        String secondtext = null;
        String color = null;
    }
    /**
     * Rebuilds cards from records joined by "##^##", dropping empty pieces and pieces Card cannot
     * parse. murlnu is then raised to the largest urlnu that is not -1; it is never lowered, so
     * with urlnu values 3, -1 and 7 and murlnu 0 it ends at 7.
     */
    public void ContentRefresh(String Records) {
        Log.i("Inside ContentRefresh", "starting...");
        cards.clear();
        String[] fields = Records.split(Pattern.quote("##^##"));

        for (String field : fields) {
            {
                if (!field.equals("")) {
                    try {
                        cards.add(new Card(field));
                    } catch (Exception e) {
                    }
                }
            }
        }
        for (Card c : cards) {
            if (c.urlnu != -1) {
                if (murlnu < c.urlnu) {
                    murlnu = c.urlnu;
                }
            }
        }
        Log.i("Inside ContentRefresh", "ending...");
    }
    /**
     * Running maximum of card urlnu values, only raised by ContentRefresh.
     */
    int murlnu = 0;
    /**
     * Quality 100 JPEG, encoded as Base64 with the DEFAULT flags, which insert line breaks.
     * Transparency is lost because JPEG has no alpha channel.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.e("LOOK",imageEncoded);
        return imageEncoded;
    }
    /**
     * Inverse of encodeTobase64. Base64.decode throws IllegalArgumentException on malformed input,
     * and decodeByteArray returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    /**
     * Does nothing when the view's layout params carry no margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Shares every stored code from dbHandler as plain text through the system chooser.
     */
    public void onclick_share(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String s = dbHandler.getAllcodes();
        share.putExtra(Intent.EXTRA_TEXT, s);
        startActivity(Intent.createChooser(share, "متن \ufffd?وق را ذخیره نمایید ..."));
    }
    public void onclick_edith(View v) {
    }
    int numbersaver = -1;
    /**
     * The tag of the clicked choice is the card type. The dialog opened by onclick_menu_add is
     * closed, then StartEdith receives -1 as position, the same value AddCart treats as "append".
     */
    public void onclick_ChooseCardType(View v) {
        int pos = Integer.valueOf( v.getTag().toString());
        newcarddialog.cancel();
        StartEdith(-1,pos);
    }
    /**
     * Shows the card-type dialog and keeps it in newcarddialog, which onclick_ChooseCardType and
     * onclick_card_cancel close; those handlers rely on this having run first.
     */
    public void onclick_menu_add(View v)
    {
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialoge_choosecardtype, null);
        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
        builderInner.setView(convertView);
        builderInner.setTitle("choose type :");
        builderInner.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }

                });
        newcarddialog = builderInner.show();
        try
        {
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.choosecard_background);
            // When the theme colour is missing or unparseable, the dialog keeps its layout
            // background.
            layout.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
        }
        catch(Exception e)
        {

        }
    }
    /**
     * Returns the value of key from the theme store, or an empty string when the key is absent or
     * reading fails. For "theme_color##@###e91e63" the value starts 5 characters after the last
     * "##@##", the separator's length, giving "#e91e63".
     */
    public String GetTheme(String key)
    {
        try
        {
            String sep1 = "##^##";
            String sep2 = "##@##";
            String datas = getThemefromDB();
            if(datas == null)
            {
                datas = "";
            }
            String[] strings = datas.split(Pattern.quote(sep1));
            String back = "";
            for(String string : strings)
            {
                // The loop does not stop at the first match, so with duplicate keys the last entry
                // wins.
                if(string.startsWith(key + sep2))
                {
                    back = string.substring(string.lastIndexOf(sep2) + 5);
                }
            }
            return back;
        }
        catch(Exception e)
        {
            return "";
        }
    }
    /**
     * Updates or appends one key in the theme store, saves the whole string and flags SYS18_Theme
     * as updated. New entries are appended with a leading "##^##", so stored text starts with the
     * separator and the first split piece is empty.
     */
    public void SaveTheme(String key,String value)
    {
        String sep1 = "##^##";
        String sep2 = "##@##";
        String datas = "";
        try
        {
            datas = getThemefromDB();
            if(datas == null)
            {
                datas = "";
            }
        }
        catch(Exception e){}
        String[] strings = datas.split(Pattern.quote(sep1));
        boolean founded = false;
        for(String string : strings)
        {
            // Replaces the text "##^##" plus the old entry; "##^##theme_color##@###111111" saved
            // as "#222222" becomes "##^##theme_color##@###222222". Only the first matching entry
            // is changed.
            if(string.startsWith(key + sep2))
            {
                datas = datas.replace(sep1 + string ,sep1 + key + sep2 + value );
                founded = true;
                break;
            }
        }
        if(!founded)
        {
            datas = datas + sep1 + key + sep2 + value;
        }
        saveThemetoDB(datas);
        // setupdated keeps each key only once, so the extra call onResume makes after SaveTheme
        // adds nothing.
        setupdated("SYS18_Theme");
    }
    public void onclick_menu_share(View v)
    {
        Intent intent = new Intent(getApplicationContext(),SenderinfoActivity.class);
        startActivity(intent);
    }
    public void onclicK_menu_theme(View v)
    {
        Intent intent = new Intent(getApplicationContext(),ThemeActivity.class);
        startActivity(intent);
    }
    /**
     * Shows a short top toast spanning the width, with an image resource and a background colour;
     * an invalid colour keeps the layout's own background.
     */
    public void ToasterIamge(String string, int res,String color) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        try {
            layout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
        }
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        // FILL_HORIZONTAL with TOP stretches the toast across the width at the top edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Same toast layout as ToasterIamge with the image hidden, shown for the long duration.
     */
    public void Toaster(String string) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setVisibility(View.GONE);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Returns the integer tag of v or of the nearest tagged ancestor within 10 levels. It gives -1
     * when none is found, when the tag is not numeric, or when the climb reaches a parent that is
     * not a ViewGroup or is null.
     */
    public int getRootTag(View v)
    {
        try
        {
            if(v.getTag() != null)
            {
                return Integer.valueOf(v.getTag().toString());
            }
            else
            {
                ViewGroup v2 =  (ViewGroup)v.getParent();
                for(int i  = 0 ; i < 10 ; i++)
                {
                    if(v2.getTag() != null)
                    {
                        return Integer.valueOf(v2.getTag().toString());
                    }
                    v2 = (ViewGroup)v2.getParent();
                }
            }
        }
        catch(Exception e)
        {

        }
        return  -1;
    }
    /**
     * Same climb as getRootTag, returning the tagged view itself, or null when none is found
     * within 10 levels.
     */
    public View getRootView(View v)
    {
        try
        {
            if(v.getTag() != null)
            {
                return v;
            }
            else
            {
                ViewGroup v2 =  (ViewGroup)v.getParent();
                for(int i  = 0 ; i < 10 ; i++)
                {
                    if(v2.getTag() != null)
                    {
                        return v2;
                    }
                    v2 = (ViewGroup)v2.getParent();
                }
            }
        }
        catch(Exception e)
        {

        }
        return null;
    }
    /**
     * Hides the overlay and sets nomovement, leaving the move mode that slideOnlongclickTimer's
     * second choice starts.
     */
    public void onclick_overlayer(View v) {
        v.setVisibility(View.GONE);
        nomovement = true;
    }
    /**
     * where -1 appends the card with a null cache slot; any other value replaces the card at that
     * index and clears its cached view. Any exception, such as an index out of range, ends in
     * onNewCardFail.
     */
    public void AddCart(Card card, int where) {
        try {
            if (where == -1) {
                cards.add(card);
                convert_views.add(null);
            } else {
                cards.set(where, card);
                convert_views.set(where, null);
            }
            mAdapter.notifyDataSetChanged();
            String partcode = "";
            String sep = "##^##";
            for (int i = 0; i < cards.size(); i++) {
                partcode += cards.get(i).getCode() +sep;
            }
            onNewCardSucsess();
        } catch (Exception e) {
            onNewCardFail();
        }
    }
    /**
     * Writes the theme string under the SYS18_Theme key; a write failure shows the failure toast.
     */
    public void saveThemetoDB(String code)
    {
        try
        {
            dbHandler.changeContant("SYS18_Theme",code);
            onNewCardSucsess();
        }
        catch(Exception e)
        {
            try
            {
                onNewCardFail();
            }
            catch (Exception ee)
            {
                onNewCardFail();
            }
        }
    }
    /**
     * Opens a new DatabaseHandler on each call and stores it in dbHandler. If opening fails, the
     * previous handler is used. The raw value may be null, and callers check for that.
     */
    public String getThemefromDB()
    {
        try {
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
            Log.e("Desk Activity", "getthemefromedb");
        } catch (Exception e) {
        }
        return dbHandler.getContant("SYS18_Theme");
    }
    /**
     * Same reopening as getThemefromDB for the SYS18_Menu key, with null turned into an empty
     * string.
     */
    public String getMenufromDB()
    {
        try {
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
            Log.e("Desk Activity", "get menu from db");
        } catch (Exception e) {
        }
        String Menu =  dbHandler.getContant("SYS18_Menu");
        if(Menu == null)
        {
            Menu = "";
        }
        return Menu;
    }
    /**
     * Drops any bitmap picked for a card and closes the dialog opened by onclick_menu_add.
     */
    public void onclick_card_cancel(View v) {
        cardBitmap = null;
        newcarddialog.cancel();
    }
    /**
     * Maps a card's Type to the editor type passed to StartEdith: Type 6 uses its subType, 7 maps
     * to 5, 8 maps to -8, and any other Type is passed unchanged.
     */
    public void edithing(View v)
    {
        try
        {
            int pos = Integer.valueOf(v.getTag().toString());
            if (cards.get(pos).Type == 6) {
                StartEdith(pos,cards.get(pos).subType);
            } else if (cards.get(pos).Type == 7) {
                StartEdith(pos,5);
            } else if(cards.get(pos).Type == 8) {
                StartEdith(pos,-cards.get(pos).Type);
            } else {
                StartEdith(pos,cards.get(pos).Type);
            }
        }
        catch(Exception E){}
    }
    public void removing(View v)
    {

    }
    int movement_no = -1;
    /**
     * Only the first call selects a view; selecteditem is set here and no method in this class
     * resets it.
     */
    public void moving(View v) {
        if(!selecteditem) {
            selecteditem = true;
            v.setSelected(true);
        }
    }
    Bitmap cardBitmap = null;
    boolean nomovement = true;
    public void onNewCardSucsess() {
    }
    /**
     * Red failure toast with the ic_fail image.
     */
    public void onNewCardFail() {
        ToasterIamge("متاس\ufffd?انه عملیات انجام نشد",R.drawable.ic_fail,"#e30000");

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed(); // مارا به صفحه مادر يعني صفحه قبلي مي فرستد
    }
    /**
     * Sizes the slider by its card's subType, then on a background thread shows cached slides,
     * queues missing ones for simagesetter, and finally resets the card to its first slide. With
     * ScreenWidth 1080, subType 0 gives a height of 540, and any other subType gives 1080.
     */
    public void Imageloading(ImageSwitcher imageview,List<String> urls , int pos){
        try
        {
            // The switcher's tag is its card index in cards; a failed lookup only shows a toast
            // and the loading still runs.
            if(cards.get(Integer.valueOf(imageview.getTag().toString())).subType == 0)
            {
                imageview.getLayoutParams().height = (ScreenWidth/2);
            }
            else
            {
                imageview.getLayoutParams().height = (ScreenWidth);
            }
        }
        catch(Exception e){
            Toaster("exeption");
        }
        try {
            Log.i("image loading", "starts");
            new Thread(new Runnable() {
                public void run() {
                    // The thread gets a Looper only to quit it at once; loop() then returns
                    // straight away and the thread ends.
                    Looper.prepare();
                    for(final String url : urls) {
                        boolean notfoundimage = true;
                        for (int i = 0; i < images_url.size(); i++) {
                            if (images_url.get(i).equals(url)) {
                                // A cached image is shown only when it is the card's current
                                // slide; otherwise it only counts as found.
                                if (url.equals(cards.get(pos).stringlist.get(cards.get(pos).SlideCurentNo))) {
                                    setimageswither(imageview, images_Bitmap.get(i), url);
                                }
                                notfoundimage = false;
                            }
                        }
                        if (notfoundimage) {
                            // Queue the image to be decoded from the image database
                            Log.i("image queqe", "starts");
                            // The simagequeqe flag makes sure only one drain chain runs at a time;
                            // other loading threads and the chain take the same lock.
                            synchronized (DeskActivity.this) {
                            simages_news.add(url);
                            simages_ImageView.add(imageview);
                            if (!simagequeqe) {
                                simagequeqe = true;
                                simagesetter();
                            }
                            }
                            Log.i("image queqe", "ends");


                        }
                    }
                        // Resets the slide to 0 and shows it when cached; slides still queued
                        // appear later through simagesetter, which checks that they are still
                        // current.
                        try {
                            final int position = Integer.valueOf(imageview.getTag().toString());
                            setimageswither(imageview, position,0);
                        }
                        catch(Exception e){}
                        System.gc();
                        // quit before loop makes loop return immediately instead of blocking the
                        // thread.
                        Looper.myLooper().quit();
                        Looper.loop();

                }
            }).start();
            Log.i("image loading", "ends");
        } catch (Exception e) {

        }
    }
    /**
     * http and https URLs go to imageDownloader; any other string is a key into the image
     * database, served from the cache or queued for imagesetter.
     */
    public void Imageloading(ImageView imageview, String url)
    {
        // The single "|" evaluates both startsWith calls; the result is the same as with "||".
        if( url.startsWith("http://") | url.startsWith("https://"))
        {
            imageDownloader.displayImage(imageview,url,null);
        }
        else {

            try {
                Log.i("image loading", "starts");
                new Thread(new Runnable() {
                    public void run() {
                        Looper.prepare();
                        boolean notfoundimage = true;
                        for (int i = 0; i < images_url.size(); i++) {
                            if (images_url.get(i).equals(url)) {
                                notfoundimage = false;
                                final int num = i;
                                // Views may only be touched on the UI thread, so the cached bitmap
                                // is posted there; each matching cache index posts one set.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageview.setImageBitmap(images_Bitmap.get(num));
                                    }
                                });
                            }
                        }
                        if (notfoundimage) {
                           imagequeqe(url,imageview);
                        }
                        System.gc();
                        Looper.myLooper().quit();
                        Looper.loop();

                    }
                }).start();
                Log.i("image loading", "ends");
            } catch (Exception e) {
                // Reached only when starting the thread throws; the view then shows the
                // ic_add_card drawable.
                imageview.setImageResource(R.drawable.ic_add_card);
            }
        }
    }
    /**
     * True while an imagesetter chain is running over images_news.
     */
    boolean imagequeqe = false;
    /**
     * True while a simagesetter chain is running over simages_news.
     */
    boolean simagequeqe = false;
    /**
     * Set true before each slide lookup in setimageswither and cleared when the slide is found in
     * the cache.
     */
    boolean FailedToLoad = true;
    // Loading threads call this at once, so it holds the same lock as the chain's removals.
    public synchronized void imagequeqe(String url,ImageView imageview)
    {
        Log.i("image queqe","starts");
        // The url and its view are appended together, so both lists keep the same order and the
        // chain's index 0 is one pair.
        images_news.add(url);
        images_ImageView.add(imageview);
        // A chain is started only when none is running; a running chain picks up new entries
        // itself because it checks the queue size after each image.
        if(imagequeqe == false)
        {
            imagequeqe = true;
            imagesetter();
        }
        Log.i("image queqe", "ends");

    }
    /**
     * Decodes the head of images_news on a new thread and posts the result to the UI thread. There
     * the view gets the bitmap, the cache grows and the head is removed, then the next link starts
     * or the flag clears. So only one decode at a time runs in this queue.
     */
    public void imagesetter()
    {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try
                {
                    Log.i("image setter", "starts");
                    imagequeqe = true;
                    byte[] decodedByte = imagedbHandler.getContant(images_news.get(0));
                    Log.i("aks size ____________", String.valueOf(decodedByte.length));
                    final Bitmap bitmap;
                    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; inScaled false
                    // and target density 1 keep the stored pixel size; inPurgeable and
                    // inInputShareable only have effect on older Android versions.
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDither = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inScaled= false;
                    opts.inJustDecodeBounds = false;
                    opts.inTargetDensity = 1;
                    bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);
                    // The next link starts only from inside this runnable, after the current image
                    // has been applied.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("image setter", "ui thread starts");
                            try {
                                images_ImageView.get(0).setImageBitmap(bitmap);
                                images_Bitmap.add(bitmap);
                                images_url.add(images_news.get(0));
                                // Checking the queue size and clearing the flag happen under the
                                // lock imagequeqe also takes, so a url added at that moment is
                                // either seen here or starts a new chain.
                                synchronized (DeskActivity.this) {
                                images_news.remove(0);
                                images_ImageView.remove(0);
                                Log.i("image setter", "ui thread ends");
                                if (images_news.size() > 0) {
                                    imagesetter();
                                } else {
                                    imagequeqe = false;
                                }
                                }
                            }
                            catch(Exception e){}
                        }
                    });
                    Log.i("image setter", "ends");
                }
                catch(Exception e)
                {
                    // When lookup or decode throws, the head pair is dropped without caching and
                    // the chain moves on, under the same lock as normal removal.
                    synchronized (DeskActivity.this) {
                    try {
                        images_news.remove(0);
                    } catch (Exception ee) {

                    }
                    try {
                        images_ImageView.remove(0);
                    } catch (Exception ee) {

                    }
                    Log.i("image setter", "ui thread ends");
                    if (images_news.size() > 0) {
                        imagesetter();
                    } else {
                        imagequeqe = false;
                    }
                    }
                }
                System.gc();
                Looper.myLooper().quit();
                Looper.loop();

            }
        }).start();
    }
    /**
     * Same one-at-a-time chain as imagesetter for the switcher queue; the result goes through
     * setimageswither, which shows it only if it is still the current slide.
     */
    public void simagesetter()
    {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try
                {
                    Log.i("image setter", "starts");
                    simagequeqe = true;
                    byte[] decodedByte = imagedbHandler.getContant(simages_news.get(0));
                    Log.i("aks size ____________", String.valueOf(decodedByte.length));
                    final Bitmap bitmap;
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDither = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inScaled= false;
                    opts.inJustDecodeBounds = false;
                    opts.inTargetDensity = 1;
                    bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("image setter", "ui thread starts");
                            try {
                                // The bitmap is cached even when its slide is no longer current,
                                // so the slide can later be shown without decoding again.
                                setimageswither(simages_ImageView.get(0), bitmap, simages_news.get(0));

                                images_Bitmap.add(bitmap);
                                images_url.add(simages_news.get(0));
                                synchronized (DeskActivity.this) {
                                simages_news.remove(0);
                                simages_ImageView.remove(0);
                                Log.i("image setter", "ui thread ends");
                                if (simages_news.size() > 0) {
                                    simagesetter();
                                } else {
                                    simagequeqe = false;
                                }
                                }
                            }
                            catch(Exception e){}
                        }
                    });
                    Log.i("image setter", "ends");
                }
                catch(Exception e)
                {
                    synchronized (DeskActivity.this) {
                    try {
                        simages_news.remove(0);
                        simages_ImageView.remove(0);
                        Log.i("image setter", "ui thread ends");
                        if (simages_news.size() > 0) {
                            simagesetter();
                        } else {
                            simagequeqe = false;
                        }
                    }
                    catch(Exception ee){}
                    }
                }
                System.gc();
                Looper.myLooper().quit();
                Looper.loop();

            }
        }).start();
    }
    /**
     * Rebuilds the dot indicator and shows bitmap only when url is the card's current slide. For 3
     * slides with the current one at 1, the markup is
     * "<p>.</p><h1><strong>.</strong></h1><p>.</p>".
     */
    public void setimageswither(final ImageSwitcher imageSwitcher, final Bitmap bitmap,final String url)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    int pos = Integer.valueOf(imageSwitcher.getTag().toString());
                    final TextView mtextView = (TextView) ((RelativeLayout) imageSwitcher.getParent()).findViewById(R.id.text_nav);
                    // Dot indicator with the current slide drawn larger
                    String string = "";
                    // One dot per slide; the current slide's dot is rendered large through the h1
                    // markup.
                    for(int i = 0 ; i <cards.get(pos).stringlist.size();i++)
                    {
                        if(i==cards.get(pos).SlideCurentNo)
                        {
                            string += "<h1><strong>.</strong></h1>";
                        }
                        else
                        {
                            string += "<p>." +
                                    "</p>";
                        }
                    }
                    mtextView.setText(Html.fromHtml(string));
                    // A slide finished late for another index is not shown here, so it cannot
                    // replace the image the user is looking at.
                    if(cards.get(pos).stringlist.get(cards.get(pos).SlideCurentNo).equals(url)) {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(DeskActivity.this, android.R.anim.fade_in));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(DeskActivity.this,android.R.anim.fade_out));
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        imageSwitcher.setImageDrawable(d);
                    }
                }
                catch(Exception e){}
            }
        });
    }
    /**
     * Decodes on the caller's thread with the same options as the queue chains and returns null on
     * any failure; nothing is cached.
     */
    public Bitmap getimageinstanse(String imageurl)
    {
        Bitmap bitmap = null;
        try {
            byte[] decodedByte = imagedbHandler.getContant(imageurl);
            Log.i("aks size ____________", String.valueOf(decodedByte.length));
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inScaled= false;
            opts.inJustDecodeBounds = false;
            opts.inTargetDensity = 1;

            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);
        }
        catch(Exception e)
        {
        }
        return bitmap;
    }
    /**
     * AnimeState 1 moves to the next slide and wraps, -1 moves to the previous one and wraps, and
     * any other value resets to slide 0. The image is then taken from the cache only. With 4
     * slides and current 3, AnimeState 1 gives 0, and AnimeState -1 from 0 gives 3.
     */
    public void setimageswither(final ImageSwitcher imageSwitcher, final int pos, final int AnimeState)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    final String url;
                    // Next slide: the new image enters from the right and the old one leaves to
                    // the left.
                    if(AnimeState== 1) {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(DeskActivity.this, R.anim.fastslide_in_right));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(DeskActivity.this,R.anim.fastslide_out_left));
                        cards.get(pos).SlideCurentNo = cards.get(pos).SlideCurentNo + 1;
                        if(cards.get(pos).stringlist.size() <= cards.get(pos).SlideCurentNo)
                        {
                            cards.get(pos).SlideCurentNo = 0;
                        }
                    }
                    else if(AnimeState == -1) {
                        // Previous slide: the new image enters from the left and the old one
                        // leaves to the right.
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(DeskActivity.this, R.anim.fastslide_in_left));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(DeskActivity.this,R.anim.fastslide_out_right));
                        cards.get(pos).SlideCurentNo = cards.get(pos).SlideCurentNo - 1;
                        if(cards.get(pos).SlideCurentNo < 0)
                        {
                            cards.get(pos).SlideCurentNo = cards.get(pos).stringlist.size() - 1;
                        }
                    }
                    else
                    {
                        // Reset path used by Imageloading, with a plain fade.
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(DeskActivity.this,android.R.anim.fade_in));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(DeskActivity.this,android.R.anim.fade_out));
                        cards.get(pos).SlideCurentNo = 0;
                    }
                    // With an empty slide list this get throws and the whole update is skipped by
                    // the catch.
                    url = cards.get(pos).stringlist.get(cards.get(pos).SlideCurentNo);
                    FailedToLoad = true;
                    TextView mtextView = (TextView) ((RelativeLayout)imageSwitcher.getParent()).findViewById(R.id.text_nav);
                    String string = "";
                    for(int i = 0 ; i <cards.get(pos).stringlist.size();i++)
                    {
                        if(i==cards.get(pos).SlideCurentNo)
                        {
                            string += "<h1><strong>.</strong></h1>";
                        }
                        else
                        {
                            string += "<p>." +
                                    "</p>";
                        }
                    }
                    mtextView.setText(Html.fromHtml(string));

                    // When the url is not cached, the switcher keeps its old image and
                    // FailedToLoad stays true.
                    for(int i=0;i<images_url.size(); i++) {
                        if (images_url.get(i).equals(url)) {
                            Drawable d =new BitmapDrawable(getResources(),images_Bitmap.get(i));
                            imageSwitcher.setImageDrawable(d);
                            FailedToLoad = false;
                        }
                    }
                }
                catch(Exception e){}
            }
        });
    }

    /**
     * Vibrates for 50 ms and offers three actions for the long-pressed view, in the order edit,
     * move and remove by their dialog index.
     */
    public void slideOnlongclickTimer(final View v)
    {
        Time now = new Time();
        now.setToNow();
        int nextsec = nowsec + 1;
        final int second = now.second;
        // Uses the application context's vibrator service.
        Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(50);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("حالت ویرایش را انتخاب نمایید :");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_dialoge_checkmark);
        arrayAdapter.add("ویرایش");
        arrayAdapter.add("جابجایی");
        arrayAdapter.add("حذ\ufffd?");
        builderSingle.setNegativeButton("انصرا\ufffd?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped entry in arrayAdapter, matching the order
                    // the three entries were added.
                    switch (which) {
                        case 0:
                            edithing(v);
                            break;
                        case 1:
                            try {
                                // The view's tag is stored as the card being moved, then the
                                // overlay is shown and nomovement cleared until onclick_overlayer
                                // hides it.
                                movement_no = Integer.valueOf(v.getTag().toString());
                                RelativeLayout overlayer = (RelativeLayout) findViewById(R.id.overlayer);
                                nomovement = false;
                                overlayer.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                            break;
                        case 2:
                            removing(v);
                            break;
                    }
            }
        });
        builderSingle.show();
    }
    /**
     * Every 5000 ms advances the slider by one, but only while its dot indicator has text, then
     * schedules itself again. Each call starts its own chain, which ends only when something
     * inside throws, such as the switcher's parent no longer being a RelativeLayout.
     */
    public void SlideTimer(final ImageSwitcher mswitcher,final int pos)
    {
        // The Handler binds to the calling thread's looper, so this needs to be called from a
        // thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TextView mtextView = (TextView) ((RelativeLayout) mswitcher.getParent()).findViewById(R.id.text_nav);
                            // An empty indicator means setimageswither has not yet run for this
                            // slider, so the slide is not advanced.
                            if (!mtextView.getText().toString().trim().equals("")) {
                                setimageswither(mswitcher, pos, 1);
                            }
                            // Rescheduling happens even when the slide did not move, which keeps
                            // the chain waiting for images to arrive.
                            SlideTimer(mswitcher, pos);
                        }
                        catch(Exception e){}
                    }
                });
            }
        }, 5000);

    }
    /**
     * Styles a text view from "key::value" options, taking the last value given for each key.
     * Options "textsize::18" and "textcolor::ff0000" give 18 units and red. Nothing at all changes
     * when the view's layout params carry no margins.
     */
    public void RefreshText(TextView ed, List<String> stringlist)
    {
        if (ed.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Defaults: size 20, right-aligned, not fullscreen, colours unset.
            String textsize = "20", textcolor = "", backcolor = "", alingtype = "right", isfullsc = "0";
            for (String string : stringlist) {
                if (string.startsWith("alingtype::")) {
                    try {
                        alingtype = string.split("::")[1];
                    } catch (Exception e) {
                    }
                } else if (string.startsWith("textsize::")) {
                    try {
                        textsize = string.split("::")[1];
                    } catch (Exception e) {
                    }
                } else if (string.startsWith("textcolor::")) {
                    try {
                        textcolor = string.split("::")[1];
                    } catch (Exception e) {
                    }
                } else if (string.startsWith("backcolor::")) {
                    try {
                        backcolor = string.split("::")[1];
                    } catch (Exception e) {
                    }
                } else if (string.startsWith("isfullsc::")) {
                    try {
                        isfullsc = string.split("::")[1];

                    } catch (Exception e) {
                    }
                }
            }
            try {
                // Colours are stored without "#"; an unset or invalid colour throws and keeps the
                // current one.
                ed.setBackgroundColor(Color.parseColor("#" + backcolor));
            } catch (Exception e) {
            }
            try {
                ed.setTextColor(Color.parseColor("#" + textcolor));
            } catch (Exception e) {
            }
            try {
                // The int widens to the float overload of setTextSize, which uses scaled pixels.
                ed.setTextSize(Integer.valueOf(textsize));
            } catch (Exception e) {
            }
            try {
                if (alingtype.equals("center")) {
                    ed.setGravity(Gravity.CENTER);
                } else if (alingtype.equals("right")) {
                    ed.setGravity(Gravity.RIGHT);
                } else if (alingtype.equals("left")) {
                    ed.setGravity(Gravity.LEFT);
                }
            } catch (Exception e) {
            }
            try {
                // Margins are in pixels: 0 on every side when isfullsc is "0", and 10 on left and
                // right for any other value.
                if (isfullsc.equals("0")) {
                    // Not fullscreen text
                    ((ViewGroup.MarginLayoutParams) ed.getLayoutParams()).setMargins(0, 0, 0, 0);
                    ed.requestLayout();
                } else {
                    //fullscreen
                    ((ViewGroup.MarginLayoutParams) ed.getLayoutParams()).setMargins(10, 0, 10, 0);
                    ed.requestLayout();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Switcher views from this factory are transparent and crop to fill; the factory made in
     * onCreate uses black and fits the image instead.
     */
    @Override
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.TRANSPARENT);
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }
    boolean selecteditem = false;
    /**
     * Writes each cached view's index back as its tag, and for Type 4 cards also tags the
     * imageslider, so position lookups match the current order; null cache entries throw and are
     * skipped.
     */
    public void tagfixer()
    {
        for(int i =0 ; i< convert_views.size(); i++)
        {
            try
            {
                String string = String.valueOf(i);
                Card c = cards.get(i);
                View v = convert_views.get(i);
                // The tag is a String here; getRootTag and onclick_cards parse it back with
                // Integer.valueOf.
                v.setTag(string);
                if(c.Type == 4)
                {
                    v.findViewById(R.id.imageslider).setTag(string);
                }
            }
            catch(Exception e){}
        }
    }
    /**
     * Keeps a "##@##"-joined list of updated keys under sharing_url_update_text and adds Url only
     * when no trimmed entry equals it. Starting empty, "SYS18_Theme" gives "##@##SYS18_Theme", and
     * a second call leaves it unchanged.
     */
    public void setupdated(String Url)
    {
        SharedPreferences shared_preferences;
        String key="shared_preferences_test";
        shared_preferences=getSharedPreferences(key, Context.MODE_PRIVATE);

        String string =shared_preferences.getString("sharing_url_update_text","");
        // No regex characters in the separator, so a plain split works here.
        String[] urlsstring = string.split("##@##");
        boolean check = false;
        for(String s : urlsstring)
        {
            if(s != null && !s.trim().equals("") && s.trim().equals(Url))
            {
                check = true;
            }
        }
        if(!check) {
            string = string + "##@##" + Url;
        }
        // commit writes synchronously and returns only after the write.
        shared_preferences.edit().putString("sharing_url_update_text",string).commit();

    }
    public void StartEdith(int internaltype_position, int type)
    {

    }
    /**
     * A network that is still connecting also counts as connected.
     */
    public boolean isConnectedToInternet() {
        Log.i("NewsList", "Checking Internet Connection...");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            Log.i("NewsList", "Internet Connection found.");
            return true;
        }
        Log.i("NewsList", "Internet Connection not found.");
        return false;
    }
    /**
     * Needs slidingMenu from menu_initialize; before that the call throws.
     */
    public void menu_open(View v)
    {
        slidingMenu.toggle();
        Log.e("Desk Activity", "menu open");
    }
    /**
     * The hardware menu key is consumed so it opens nothing; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    public void onclick_notereader_setting(View v)
    {
        slidingMenu.toggle();
    }
    List<menuitems> menu_contant = new ArrayList<menuitems>();
    /**
     * Parses menu items separated by "##$##", keeping only pieces that contain "##@##", and
     * attaches a left sliding menu whose width is two thirds of the screen. menu_contant is
     * appended to without being cleared first.
     */
    public void menu_initialize()
    {
        String Menuc =   getMenufromDB();
        // Pattern.quote is needed because "$" is a regex anchor.
        String[] Strings = Menuc.split(Pattern.quote("##$##"));
        for(String string : Strings)
        {
            if(string.contains("##@##"))
            {
                menu_contant.add(new menuitems(string));
            }
        }
        // attachToActivity with SLIDING_WINDOW slides the whole window, toolbar included.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.navigation_main);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer arithmetic: 1080 pixels wide gives 1080 * 2 / 3 = 720.
        slidingMenu.setBehindWidth(displaymetrics.widthPixels * 2/3);


    }
    /**
     * Passes the tapped view to slidinghelper.
     */
    public void onclick_nav(View v)
    {
        new slidinghelper(this,v);

    }
    /**
     * View holder for image-and-text rows; each field is found once by id and is null when the
     * layout lacks that id.
     */
    static class Element{
        ImageView image;
        TextView tvName;
        RelativeLayout layout;
        RelativeLayout layoutonclick;
        public Element(View v) {
            tvName = (TextView) v.findViewById(R.id.adaptortext);
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            layout = (RelativeLayout) v.findViewById(R.id.adaptorbackcolor);
            layoutonclick = (RelativeLayout) v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Holder for "more" rows: label and tag target only.
     */
    static class moreHolder
    {
        RelativeLayout layoutonclick;
        TextView tvName;
        public moreHolder(View v)
        {
            tvName = (TextView) v.findViewById(R.id.adaptortext);
            layoutonclick = (RelativeLayout) v.findViewById(R.id.layout_tagger);

        }
    }
    /**
     * Holder for the intro card: title, description and its container.
     */
    static class ElementAnna{
        TextView text;
        TextView desc;
        View layout;
        public ElementAnna(View v) {
            text = (TextView) v.findViewById(R.id.adaptortext);
            desc = (TextView) v.findViewById(R.id.adaptordesc);
            layout = v.findViewById(R.id.adaptorlayout);
        }
    }
    /**
     * Holder for a title row and its tag target.
     */
    static class ElementTitle{
        TextView text;
        View layoutonclick;
        public ElementTitle(View v) {
            text = (TextView) v.findViewById(R.id.adaptortext);
            layoutonclick = v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Holder for the chart card's LineChart and tag target.
     */
    static class ElementChart{
        LineChart chart;
        View layoutonclick;
        public ElementChart(View v) {
            chart = (LineChart) v.findViewById(R.id.adaptorchart);
            layoutonclick = v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Public holder for the apply card, including its progress view.
     */
    public static class ElementApply{
        public ImageView image;
        public TextView desc;
        public View layoutonclick;
        public View progress;
        public TextView text;
        public ElementApply(View v) {
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            desc = (TextView) v.findViewById(R.id.adaptordesc);
            text = (TextView) v.findViewById(R.id.adaptortext);
            layoutonclick = v.findViewById(R.id.layout_tagger);
            progress = v.findViewById(R.id.style_cpb);
        }
    }
    /**
     * Holder for icon, title and description list rows.
     */
    static class ElementListItem{
        ImageView image;
        TextView desc;
        TextView text;
        View layoutonclick;
        public ElementListItem(View v) {
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            desc = (TextView) v.findViewById(R.id.adaptordesc);
            text = (TextView) v.findViewById(R.id.adaptortext);
            layoutonclick = v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Holder for the preview card, including its link text.
     */
    static class Elementpreview{
        ImageView image;
        TextView text;
        TextView desc;
        TextView link;
        public Elementpreview(View v) {
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            text = (TextView) v.findViewById(R.id.adaptortext);
            desc = (TextView) v.findViewById(R.id.adaptordesc);
            link = (TextView) v.findViewById(R.id.adoptorlink);
        }
    }
    // Scales inline HTML images to fit inside the screen
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source string is ignored; every inline image is the launcher icon, scaled as
            // below.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
            // ScreenWidth and ScreenHeight were measured once in onCreate and are not updated on
            // rotation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if ((ScreenWidth < drawable.getIntrinsicWidth()) || (ScreenHeight < drawable.getIntrinsicHeight())) {
                    // Integer division: a 2160-wide icon on a 1080-wide screen gives ratiox 2, and
                    // a height of 500 against 1920 gives ratioy 0. Since 0 < 2, the bounds become
                    // 756 wide and 500 / 2 * 0.7 = 175 high.
                    int ratiox = (drawable.getIntrinsicWidth() / ScreenWidth);
                    int ratioy = (drawable.getIntrinsicHeight() / ScreenHeight);

                    // The side with the larger overflow ratio sets the scale, and the result is
                    // reduced to 70 percent.
                    if (ratioy < ratiox) {
                        drawable.setBounds(0, 0,
                                (int) (ScreenWidth * 0.7),
                                (int) (drawable.getIntrinsicHeight() / ratiox * 0.7)
                        );
                    } else {
                        drawable.setBounds(0, 0,
                                (int) (drawable.getIntrinsicWidth() / ratioy * 0.7),
                                (int) (ScreenHeight * 0.7));
                    }
                } else {
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
            } else {
                // In landscape, the icon width is compared with ScreenHeight and its height with
                // ScreenWidth.
                if ((ScreenHeight < drawable.getIntrinsicWidth()) || (ScreenWidth < drawable.getIntrinsicHeight())) {
                    int ratiox = (drawable.getIntrinsicWidth() / ScreenHeight);
                    int ratioy = (drawable.getIntrinsicHeight() / ScreenWidth);

                    if (ratioy < ratiox) {
                        drawable.setBounds(0, 0,
                                (int) (ScreenHeight * 0.7),
                                (int) (drawable.getIntrinsicHeight() / ratiox * 0.7)
                        );
                    } else {
                        drawable.setBounds(0, 0,
                                (int) (drawable.getIntrinsicWidth() / ratioy * 0.7),
                                (int) (ScreenWidth * 0.7));
                    }
                } else {
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
            }

            return drawable;
        }
    };
    /**
     * Holder for a card's image slider.
     */
    static class SliderHolder{
        ImageSwitcher image;
        public SliderHolder(View v) {
            image = (ImageSwitcher)v.findViewById(R.id.imageslider);
        }
    }
    /**
     * Holder for a row whose text is a WebView.
     */
    static class titlewebviewHolder{
        WebView vName;
        public titlewebviewHolder(View v) {
            vName = (WebView) v.findViewById(R.id.adaptortext);
        }
    }
    /**
     * Holder for separator rows with optional text.
     */
    static class lineHolder{
        LinearLayout layoutonclick;
        TextView tvName;

        public lineHolder(View v){
            layoutonclick = (LinearLayout)v.findViewById(R.id.layout_tagger);
            tvName = (TextView) v.findViewById(R.id.adaptortext);
        }
    }
    /**
     * Holder for a plain title row.
     */
    static class titleHolder{
        TextView tvName;
        public titleHolder(View v)
        {
            tvName = (TextView) v.findViewById(R.id.adaptortext);
        }
    }
    /**
     * Holder for an empty placeholder row.
     */
    static class nothingHolder{
        LinearLayout layout;

        public nothingHolder(View v) {
            layout = (LinearLayout) v.findViewById(R.id.adaptorlayout);
        }
    }
    /**
     * Holder for a video row: two texts, an image and a tag target.
     */
    static class extraHolder_video{
        TextView txt1,txt2;
        ImageView img;
        RelativeLayout layoutonclick;

        public extraHolder_video(View v) {
            txt1 = (TextView)v.findViewById(R.id.extra_text1);
            txt2 = (TextView)v.findViewById(R.id.extra_text2);
            img = (ImageView)v.findViewById(R.id.extra_image);
            layoutonclick = (RelativeLayout)v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Holder for news rows: title, second text, image, background and tag target.
     */
    static class newsHolder{
        ImageView image;
        TextView tvName,tvDesc;
        RelativeLayout layout, layoutonclick;

        public newsHolder(View v)
        {
            tvName = (TextView) v.findViewById(R.id.adaptortext);
            tvDesc = (TextView) v.findViewById(R.id.adaptortext2);
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            layout = (RelativeLayout) v.findViewById(R.id.adaptorbackcolor);
            layoutonclick = (RelativeLayout) v.findViewById(R.id.layout_tagger);
        }
    }
    /**
     * Holder for an image-only row.
     */
    static class imageHolder{
        ImageView image;
        public imageHolder(View v) {
            image = (ImageView) v.findViewById(R.id.adaptorimage);
        }
    }
    /**
     * Holder without a constructor; its fields are set by whoever creates it.
     */
    static class ViewHolder{
        Button btn;
        ImageView image;
        TextView tvName, tvPhone;
        RelativeLayout layout,layoutonclick;
        LinearLayout layoutadaptor;
    }
    /**
     * Holder for a card row: title, image, background and tag target.
     */
    static class cardHolder{
        ImageView image;
        TextView tvName;
        RelativeLayout layout, layoutonclick;

        public cardHolder(View v)
        {
            tvName = (TextView) v.findViewById(R.id.adaptortext);
            image = (ImageView) v.findViewById(R.id.adaptorimage);
            layout = (RelativeLayout) v.findViewById(R.id.adaptorbackcolor);
            layoutonclick = (RelativeLayout) v.findViewById(R.id.layout_tagger);
        }
    }
}
