/*
 * Shows one page of cards in a six-column staggered grid and lets the user open, add, edit,
 * reorder and delete cards, and keep a side menu of links. The page's code is the string dbHandler
 * returns for the key in Url; it is split on "##^##" into Card objects held in cards. The parallel
 * cache convert_views and the adapter SGVAdapter follow cards by index, and after each change the
 * whole page code is rebuilt and written back under Url. Images are looked up in an in-memory
 * bitmap list, then in the image database, then on the server, through two queues that one
 * background thread at a time drains. Dragging a card onto another card moves it there, and
 * dropping it on the edit or remove targets opens its editor or asks to delete it.
 */
package com.welneria.nested.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welneria.anna.DeskActivity;
import com.welneria.anna.slidinghelper;
import com.welneria.nested.R;
import com.welneria.nested.cards.Card;
import com.welneria.nested.cards.ExtraCardtivity_call;
import com.welneria.nested.cards.ExtraCardtivity_gps;
import com.welneria.nested.cards.ExtraCardtivity_html;
import com.welneria.nested.cards.ExtraCardtivity_notifer;
import com.welneria.nested.cards.ExtraCardtivity_sms;
import com.welneria.nested.cards.ExtraCardtivity_upload;
import com.welneria.nested.cards.ExtraCardtivity_url;
import com.welneria.nested.cards.ExtraCardtivity_video;
import com.welneria.nested.cards.ExtraCardtivity_webview;
import com.welneria.nested.cards.ExtraCardtivity_wifi;
import com.welneria.nested.cards.ExtraCardtivity_youtube;
import com.welneria.nested.cards.TitleCardtivity;
import com.welneria.nested.cards.TitleImageCardtivity;
import com.welneria.nested.cards.cartCardtivity;
import com.welneria.nested.cards.imageCardtivity;
import com.welneria.nested.cards.lineSpliterCardtivity;
import com.welneria.nested.cards.moreCardtivity;
import com.welneria.nested.cards.newsCardtivity;
import com.welneria.nested.cards.richtextCartivity;
import com.welneria.nested.cards.slideCartivity;
import com.welneria.nested.cards.textCartivity;
import com.welneria.nested.net.SenderinfoActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Implementing ViewSwitcher.ViewFactory lets slideCunstrator pass the activity itself as the
 * factory that builds the image views of each slider card's ImageSwitcher (see makeView).
 */
public class ThirdActivity extends ActionBarActivity implements
        ViewSwitcher.ViewFactory {
    /**
     * Set to the resumed activity in onResume, so code holding only the class can reach the page
     * that was shown last.
     */
    public static ThirdActivity instance = null;
    private StaggeredGridView mSGV;

    ViewSwitcher.ViewFactory viewfactory;
    int ScreenWidth;
    int ScreenHeight;
    /**
     * Key of the shown page for every read and write of its card code; stays "Home" unless the
     * starting intent carries a "url" extra, and is the prefix of keys that geturl makes for new
     * child pages.
     */
    String Url = "Home";
    String imagecode = "";
    /**
     * Cards in display order; a card's index here is the tag on its root view, the "pos" that
     * editors receive, and the index of its cached view in convert_views.
     */
    public List<Card> cards = new ArrayList<Card>();
    int lastx = -1;
    int lasty = -1;
    /**
     * Highest position whose slide-in animation has finished; getView animates only positions
     * above it, and each finished animation raises it by one.
     */
    int animationNumber = -1;
    List<View> items_View = new ArrayList<View>();
    /**
     * images_Bitmap and images_url are parallel: the bitmap at index i was decoded for the image
     * key at index i, and lookups scan images_url from the start.
     */
    List<Bitmap> images_Bitmap = new ArrayList<Bitmap>();
    List<String> images_url = new ArrayList<String>();
    /**
     * Queue of image keys and target views for the plain-image worker; entries are added and
     * removed in pairs while holding the activity's lock, so the two lists stay the same length.
     */
    List<String> images_news = new ArrayList<String>();
    List<ImageView> images_ImageView = new ArrayList<ImageView>();
    /**
     * Slider queue: keys whose bitmaps are waiting to be loaded, paired by index with the
     * ImageSwitcher in simages_ImageView.
     */
    List<String> simages_news = new ArrayList<String>();
    /**
     * Built card views by card index; a null slot makes getView build that card again, so every
     * move, replace or removal of a card must make the same change here.
     */
    List<View> convert_views = new ArrayList<View>();
    List<ImageSwitcher> simages_ImageView = new ArrayList<ImageSwitcher>();
    /**
     * Set on each slider touch-down; the first horizontal move past 70 px clears it, so one
     * gesture turns the slider only once.
     */
    boolean swipedone = false;
    /**
     * Holds the pending 750 ms long-press runnable of slider cards; scrolling, swiping and lifting
     * the finger cancel it.
     */
    Handler handlerslideviewonclick;
    /**
     * Slider timers are posted with their ImageSwitcher as token, so one slider's timer can be
     * removed without touching the others.
     */
    Handler slideTimerHandler;
    /**
     * Background of the drop target saved on drag-enter and put back on exit or drop.
     */
    Drawable originalShape = null;
    /**
     * Background of a card view saved at drag start; drop handlers restore it on the dragged view.
     */
    Drawable firstoriginalShape = null;
    Bitmap MainPicture = null;
    /**
     * Returns the launcher icon for every HTML image source, sized to fit the screen as measured
     * in onCreate.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            // The launcher icon is used as a placeholder for every image source
            Drawable drawable = null;
            drawable = ThirdActivity.this.getResources().getDrawable(R.drawable.ic_launcher);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The icon keeps its own size when both of its sides fit inside the screen.
                if (ScreenWidth >= drawable.getIntrinsicWidth() && ScreenHeight >= drawable.getIntrinsicHeight()) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                } else {
                    // Integer ratios of icon size to screen size; h comes from the widths and w
                    // from the heights.
                    int h = drawable.getIntrinsicWidth() / ScreenWidth;
                    int w = drawable.getIntrinsicHeight() / ScreenHeight;
                    // Example: a 2000x1000 icon on a 1000x1500 portrait screen gives h = 2 and w =
                    // 0, so w < h and the bounds become 700 wide and (1000 / 2) * 0.7 = 350 high.
                    if (w < h) {
                        drawable.setBounds(0, 0, (int) (ScreenWidth * 0.7),
                                (int) ((drawable.getIntrinsicHeight() / h) * 0.7));
                    } else {
                        drawable.setBounds(0, 0, (int) ((drawable
                                .getIntrinsicWidth() / w) * 0.7),
                                (int) (ScreenHeight * 0.7));
                    }
                }
            } else {
                // In landscape the icon width is compared with ScreenHeight and its height with
                // ScreenWidth, the reverse of the portrait branch.
                if (ScreenHeight >= drawable.getIntrinsicWidth() && ScreenWidth >= drawable.getIntrinsicHeight()) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                } else {
                    int h = drawable.getIntrinsicWidth() / ScreenHeight;
                    int w = drawable.getIntrinsicHeight() / ScreenWidth;
                    if (w < h) {
                        drawable.setBounds(0, 0, (int) (ScreenHeight * 0.7),
                                (int) ((drawable.getIntrinsicHeight() / h) * 0.7));
                    } else {
                        drawable.setBounds(0, 0, (int) ((drawable
                                .getIntrinsicWidth() / w) * 0.7),
                                (int) (ScreenWidth * 0.7));
                    }
                }
            }
            return drawable;
        }
    };
    /**
     * Bar holding the edit and remove drop targets; made visible when a card drag starts and
     * hidden again when the drag ends.
     */
    View editor;
    DatabaseHandler dbHandler;

    Dialog newcarddialog;
    int overlayerState = 1;
    /**
     * Highest urlnu among the loaded cards; ContentRefresh raises it, and geturl recomputes it
     * before naming a new child page.
     */
    int murlnu = 0;
    /**
     * Minute and second of the last touch-down on a slider card.
     */
    int nowmin;
    int nowsec;
    /**
     * Index in cards of the card being dragged, or -1 when no drag is in progress; drop handlers
     * read it as the source index of a move.
     */
    int movement_no = -1;
    /**
     * View whose long press started the drag; it is hidden while dragged and made visible again on
     * drop or drag end.
     */
    View inDragView = null;
    Bitmap cardBitmap = null;
    /**
     * True in normal mode, where a tap opens a card; when false, a tap on a card (or lifting a
     * finger on a slider) moves the card at movement_no to that position.
     */
    boolean nomovement = true;
    int ratiox, ratioy;
    int numbersaver = -1;
    boolean selecteditem = false;
    ScrollView scroll;
    ImageDownloader imageDownloader;
    /**
     * True while a worker thread is draining the plain or the slider image queue, so new entries
     * are only appended instead of starting a second worker.
     */
    boolean imagequeqe = false;
    boolean simagequeqe = false;
    TextView text;
    /**
     * Set to true before each slide lookup and to false when the slide's bitmap is found in the
     * cache.
     */
    boolean FailedToLoad = true;
    /**
     * Read once from shared preferences in onCreate; the slider download path in
     * newpicture(String, ImageSwitcher) builds its address from these two values.
     */
    String app_owner = "";
    String app_user = "";
    /**
     * True while the chain of server downloads in do_newpicture is running.
     */
    boolean do_newpicture = false;
    /**
     * Queue of image keys to fetch from the server, paired by index with the ImageView in
     * server_db_view.
     */
    List<String> server_db_img = new ArrayList<String>();
    List<ImageView> server_db_view = new ArrayList<ImageView>();
    ImageDataBaseHandler imagedbHandler;
    DrawerLayout drawerLayout;
    /**
     * Side menu items, saved as "##$##"-joined codes under "SYS18_Menu" by menu_save.
     */
    List<menuitems> menu_contant = new ArrayList<menuitems>();
    SlidingMenu slidingMenu;
    ListAdapter menuAdapter;
    FloatingActionButton fabButton;
    Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    List<Contact> mylist;
    private SGVAdapter mAdapter;
    View view;


    /**
     * Makes the toolbar the action bar, tints it with DeskActivity.instance.theme_color, so that
     * activity's instance must be set, and binds the drawer toggle; onCreate calls it before
     * onPostCreate, which uses toggle.
     */
    public void toolbarInitialize() {
        // Getting the Toolbar from the view binded to the layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // [ unlike other android tools, in this one we SET this toolbar to be the default action bar , it is possible to do that with toolbars    ]
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(DeskActivity.instance.theme_color);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // here we create an toggle object which will interact with the status bar
        toggle = new ActionBarDrawerToggle(this, drawerLayout,

                toolbar, R.string.open_desk, R.string.close_desk);
        toggle.setDrawerIndicatorEnabled(true);
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        // Setting the toggle as the drawer listener
        drawerLayout.setDrawerListener(toggle);

    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synchronising the toggle state with the drawerlayout
        toggle.syncState();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads theme_color from DeskActivity.instance, which must be non-null here, just as in
        // toolbarInitialize.
        new setstatuscolor(this, DeskActivity.instance.theme_color);
        setContentView(R.layout.activity_gridview);
        toolbarInitialize();
        // The image database is opened before any card is built, because the image loaders and
        // workers read it.
        imagedbHandler = new ImageDataBaseHandler(
                ThirdActivity.this.getApplicationContext());
        imagedbHandler.open();
        // With no extras the NullPointerException is swallowed here and Url keeps "Home".
        try {
            Url = getIntent().getExtras().getString("url");
        } catch (Exception e) {
        }
        dbHandler = new DatabaseHandler(getApplicationContext());
        dbHandler.open();


        mylist = new ArrayList<Contact>();
        // Cards are not read here; onResume fills them through initilizing while the list is
        // empty.
        cards = new ArrayList<Card>();
        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // With six columns, a card with span equal to the column count fills a row, and a card
        // with span 2 sits three to a row.
        mSGV.setColumnCount(6); // set column count
        mAdapter = new SGVAdapter(this);
        final Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.slide_in_left);
        mSGV.startAnimation(animation);
        mSGV.setAdapter(mAdapter);
        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {
                try {
                    // Any change of scroll state cancels a pending slider long-press, so scrolling
                    // over a slider does not start a card drag.
                    handlerslideviewonclick.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        imageDownloader = new ImageDownloader(ThirdActivity.this);
        // Display.getSize exists from API 13; older releases use the deprecated getWidth and
        // getHeight, and both paths give pixel sizes used by imgGetter and the slider heights.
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // This local factory serves only the page-level switcher R.id.switcher, which is then
        // hidden; slider cards get their views from makeView instead.
        ViewSwitcher.ViewFactory viewfactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView i = new ImageView(getApplicationContext());
                i.setBackgroundColor(Color.BLACK); // Set background color here.
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return i;
            }
        };
        final ImageSwitcher mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        mSwitcher.setFactory(viewfactory);
        mSwitcher.setVisibility(View.GONE);
        app_owner = getAppOwner();
        app_user = getAppUser();
        // Looked up here so drag handlers can show and hide it; ApplyTheme may look it up again to
        // color it.
        editor = findViewById(R.id.editor);
        ApplyTheme();
        // Both handlers are created on the UI thread, so the runnables posted to them run there.
        handlerslideviewonclick = new Handler();
        slideTimerHandler = new Handler();

        View editor_remove = findViewById(R.id.editor_remove);
        // Drop target that asks to delete a card. Every event returns true, so the target keeps
        // getting events for the whole drag: enter highlights it and vibrates for 50 ms, exit
        // restores it, drop starts removing on the dragged card, and end shows the dragged view
        // again, hides the editor and clears movement_no.
        editor_remove.setOnDragListener(new View.OnDragListener() {
            Drawable normalShape = getResources().getDrawable(
                    R.drawable.shape_droptarget);

            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // setBackground exists from API 16; earlier releases use the deprecated
                        // setBackgroundDrawable, and both set the same drawable.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            originalShape = v.getBackground();
                            v.setBackground(normalShape);
                        } else {
                            originalShape = v.getBackground();
                            v.setBackgroundDrawable(normalShape);
                        }
                        Vibrator v1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 50 milliseconds
                        v1.vibrate(50);
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            v.setBackground(originalShape);
                        } else {
                            v.setBackgroundDrawable(originalShape);
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            v.setBackground(originalShape);
                        } else {
                            v.setBackgroundDrawable(originalShape);
                        }

                        try {
                            // getRootView climbs from the dragged view to the ancestor that
                            // carries the card's position tag, which removing reads once the user
                            // confirms.
                            removing(getRootView(inDragView));
                        } catch (Exception e) {

                        }
                        // The dragged card gets back the background saved when the drag started.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            inDragView.setBackground(firstoriginalShape);
                        } else {
                            inDragView.setBackgroundDrawable(firstoriginalShape);
                        }
                        try {
                            inDragView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                        break;
                    // Same cleanup as the other drop handlers; running it more than once just sets
                    // the same values again.
                    case DragEvent.ACTION_DRAG_ENDED:
                        inDragView.setVisibility(View.VISIBLE);
                        editor.setVisibility(View.GONE);
                        movement_no = -1;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        View editor_edit = findViewById(R.id.editor_edit);
        // Drop target that opens the editor of the dropped card through edithing, with the same
        // highlight and cleanup steps as the remove target.
        editor_edit.setOnDragListener(new View.OnDragListener() {
            Drawable normalShape = getResources().getDrawable(
                    R.drawable.shape_droptarget);

            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            originalShape = v.getBackground();
                            v.setBackground(normalShape);
                        } else {
                            originalShape = v.getBackground();
                            v.setBackgroundDrawable(normalShape);
                        }
                        Vibrator v1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 50 milliseconds
                        v1.vibrate(50);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            v.setBackground(originalShape);
                        } else {
                            v.setBackgroundDrawable(originalShape);
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            v.setBackground(originalShape);
                        } else {
                            v.setBackgroundDrawable(originalShape);
                        }

                        try {
                            edithing(getRootView(inDragView));
                        } catch (Exception e) {

                        }

                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            inDragView.setBackground(firstoriginalShape);
                        } else {
                            inDragView.setBackgroundDrawable(firstoriginalShape);
                        }
                        try {
                            inDragView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        inDragView.setVisibility(View.VISIBLE);
                        editor.setVisibility(View.GONE);
                        movement_no = -1;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Grid listener that returns false for every event; its end case repeats the targets'
        // cleanup.
        mSGV.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Handles each of the expected events
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENDED:
                        inDragView.setVisibility(View.VISIBLE);
                        editor.setVisibility(View.GONE);
                        movement_no = -1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The menu is built last, after the content view is set, because SlidingMenu attaches to
        // the activity window and the menu list is looked up in the inflated menu layouts.
        menu_initialize();

    }

    public void swapSGV(int pos) {

    }

    /**
     * Queues an app package download through the system DownloadManager, limited to Wi-Fi and no
     * roaming, into the public Downloads folder. A receiver registered for download-complete
     * broadcasts then opens the package installer on the file once this download has succeeded.
     * The "appsaz" folder made first is not where the file is written.
     */
    public void file_download(String uRl) {
        java.io.File direct = new java.io.File(Environment.getExternalStorageDirectory() + "/appsaz");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        final DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setTitle("updating ...")
                .setDescription("n,m")
                .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "updatedapp.apk");

        // The returned id is what the receiver compares each completion broadcast against.
        final long downloadId = mgr.enqueue(request);

        final ThirdActivity activity = ThirdActivity.this;
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                // Every download on the device announces its end: only this one is installed, once
                // it has succeeded, from the file the download manager wrote for it.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                Cursor done = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
                try {
                    // moveToFirst is false when the download row no longer exists, as after a
                    // cancel; in that case and for any status but success nothing is installed,
                    // and finally still closes the cursor.
                    if (!done.moveToFirst() || done.getInt(done.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            != DownloadManager.STATUS_SUCCESSFUL) return;
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.parse(done.getString(done.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
                            "application/vnd.android.package-archive");
                    activity.startActivity(install);
                } finally {
                    done.close();
                }
            }
        };
        registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);

    }

    /**
     * Parses the stored theme as "##^##"-separated entries of the form key##@##value and acts only
     * on theme_color: it colors the menu panel and the editor bar and builds the floating add
     * button in that color. Example: the entry "theme_color##@###336699" splits into "theme_color"
     * and "#336699".
     */
    public void ApplyTheme() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow();
            }
        } catch (Exception e) {

        }
        boolean fabdone = false;

        try {
            // A null theme string makes split throw; the outer catch then leaves fabdone false, so
            // the default button is built below.
            String[] ThemeString = getThemefromDB().split(
                    Pattern.quote("##^##"));

            for (String string : ThemeString) {
                if (string != null && !string.equals("")) {

                    // Each entry has its own try, so a color that parseColor rejects skips only
                    // that entry.
                    try {

                        String[] splited = string.split(Pattern
                                .quote("##@##"));

                        // Entries with no value and the menu_text and color_theme entries are
                        // skipped here.
                        if (splited.length > 1
                                && !splited[0].equals("menu_text")
                                && !splited[0].equals("color_theme")) {

                            if (splited[0].equals("theme_color")) {

                                RelativeLayout layout = (RelativeLayout) findViewById(R.id.menu);
                                layout.setBackgroundColor(Color
                                        .parseColor(splited[1]));
                                editor = findViewById(R.id.editor);
                                editor.setBackgroundColor(Color
                                        .parseColor(splited[1]));

                                fabButton = new FloatingActionButton.Builder(
                                        this)
                                        .withDrawable(
                                                getResources().getDrawable(
                                                        R.drawable.ic_fab_add))
                                        .withButtonColor(
                                                Color.parseColor(splited[1]))
                                        .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                                        .withMargins(0, 0, 16, 16)
                                        .create();
                                fabdone = true;
                            }
                        }

                    } catch (Exception e) {

                    }

                }

            }

        } catch (Exception e) {

        }
        // Without a usable theme_color entry the button gets the fixed color #6AC4DE.
        if (!fabdone) {
            fabButton = new FloatingActionButton.Builder(this)
                    .withDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_fab_add))
                    .withButtonColor(Color.parseColor("#6AC4DE"))
                    .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 16, 16)
                    .create();
        }

        // The add button opens the card type chooser.
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick_menu_add(v);
            }
        });

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_gridview);
    }

    /**
     * Publishes this activity as instance and loads cards only while the list is empty, so coming
     * back from an editor keeps the in-memory list; the 250 ms delay lets the grid redraw once
     * after the load.
     */
    public void onResume() {
        super.onResume();

        ThirdActivity.instance = this;
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {

        }
        if (cards.size() <= 0) {
            initilizing();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }, 250);
        }
    }

    /**
     * Opens a new DatabaseHandler, replacing dbHandler, and parses the code stored under Url; if
     * parsing throws, cards is cleared, the page shows empty and the adapter shows its empty
     * image.
     */
    public void initilizing() {
        dbHandler = new DatabaseHandler(
                getApplicationContext());
        dbHandler.open();

        String string = dbHandler.getContant(Url);
        try {
            ContentRefresh(string);
        } catch (Exception e) {
            cards.clear();
        }
    }

    /**
     * Rebuilds cards from a page code: each non-empty "##^##" field becomes one Card, and a field
     * whose Card constructor throws is dropped. Example: "A##^##B##^##" splits into "A" and "B",
     * since split drops trailing empty strings. Then murlnu is raised to the highest urlnu found;
     * it is never lowered here.
     */
    public void ContentRefresh(String Records) {
        Log.i("Inside ContentRefresh", "starting...");
        cards.clear();
        String[] fields = Records.split(Pattern.quote("##^##"));
        for (String field : fields) {
            if (!field.equals("")) {
                try {
                    cards.add(new Card(field));
                } catch (Exception e) {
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

    // Encoding image to base64 format
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // BitmapFactory returns null when the decoded bytes are not an image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Does nothing unless the view's layout params support margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Shares the text that dbHandler.getAllcodes returns as plain text through the system chooser.
     */
    public void onclick_share(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String s = dbHandler.getAllcodes();
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);

        startActivity(Intent.createChooser(sendIntent, "Please save text"));
    }

    public void onclick_edith(View v) {
    }

    public void onclick_cards(View v) {
    }

    /**
     * Each button in the card type chooser carries its type number as tag; StartEdith gets
     * position -1, which marks a new card.
     */
    public void onclick_ChooseCardType(View v) {
        int pos = Integer.valueOf(v.getTag().toString());
        newcarddialog.cancel();
        StartEdith(-1, pos);

    }

    /**
     * Shows the card type chooser and keeps the dialog in newcarddialog, so onclick_ChooseCardType
     * and onclick_card_cancel can close it; when no theme_color is stored, parseColor("") throws
     * and the layout keeps its own background.
     */
    public void onclick_menu_add(View v) {

        View view = getLayoutInflater().inflate(
                R.layout.dialoge_choosecardtype, null);

        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
        builderInner.setView(view);
        builderInner.setTitle("choose type :");
        builderInner.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        newcarddialog = builderInner.show();
        try {
            LinearLayout layoutt = (LinearLayout) view
                    .findViewById(R.id.choosecard_background);
            layoutt.setBackgroundColor(Color.parseColor(GetTheme("theme_color")));
        } catch (Exception e) {

        }
    }

    /**
     * Returns the value of the last theme entry whose text starts with key followed by "##@##", or
     * "" when none does or anything throws.
     */
    public String GetTheme(String key) {
        String s = "";
        try {
            String sep1 = "##^##";
            String sep2 = "##@##";

            String datas = getThemefromDB();
            if (datas == null) {
                datas = "";
            }

            String[] strings = datas.split(Pattern.quote(sep1));

            for (String string : strings) {

                if (string.startsWith(key + sep2)) {
                    // 5 is the length of "##@##". Example: for "theme_color##@###336699" the last
                    // separator starts at index 11, so the value starts at 16 and is "#336699".
                    s = string.substring(string.lastIndexOf(sep2) + 5);
                }

            }
        } catch (Exception e) {
            s = "";
        }

        return s;
    }

    public void onclick_menu_share(View v) {
        Intent intent = new Intent(getApplicationContext(),
                SenderinfoActivity.class);
        startActivity(intent);
    }

    public void onclicK_menu_theme(View v) {
        Intent intent = new Intent(getApplicationContext(), com.welneria.nested.ThemeActivity.class);
        startActivity(intent);
    }

    /**
     * Names a new child page: murlnu is recomputed from the current cards starting at -1, then
     * raised by one, so a page with no linked cards gets Url_0. Example: Url "Home" and cards with
     * urlnu 0 and 3 give "Home_4". An empty code is written under that key before it is returned.
     */
    public String geturl() {
        murlnu = -1;
        for (Card c : cards) {
            if (c.urlnu != -1 && murlnu < c.urlnu) {
                murlnu = c.urlnu;
            }
        }
        murlnu++;
        String string = Url + "_" + String.valueOf(murlnu);
        dbHandler.changeContant(string, "");
        return string;
    }

    /**
     * Short toast at the top across the full width with an image and a colored background; if
     * color cannot be parsed, the layout keeps its own background.
     */
    public void ToasterIamge(String string, int res, String color) {
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflate the Layout
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        try {
            layout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {

        }
        // Set the ImageResource to be displayed
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);

        // Set the Text to be displayed
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);

        // Create the Toast Object
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Long toast at the top across the full width, text only.
     */
    public void Toaster(String string) {
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflate the Layout
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setVisibility(View.GONE);

        // Set the Text to be displayed
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);

        // Create the Toast Object
        Toast toast = new Toast(this.getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns the integer tag of v or of the nearest tagged ancestor, climbing at most ten
     * parents; -1 when none is found, a tag is not a number, a parent is not a ViewGroup or the
     * climb runs off the top.
     */
    public int getRootTag(View v) {
        try {
            if (v.getTag() != null) {
                return Integer.valueOf(v.getTag().toString());
            }
            ViewGroup parent = (ViewGroup) v.getParent();

            for (int i = 0; i < 10; i++) {
                if (parent.getTag() != null) {
                    return Integer.valueOf(parent.getTag().toString());
                }
                parent = (ViewGroup) parent.getParent();

            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Same climb as getRootTag, returning the tagged view itself (a card's root, tagged with its
     * position in getView or tagfixer), or null.
     */
    public View getRootView(View v) {
        try {
            if (v.getTag() != null) {
                return v;
            }
            ViewGroup parent = (ViewGroup) v.getParent();

            for (int i = 0; i < 10; i++) {
                if (parent.getTag() != null) {
                    return parent;
                }
                parent = (ViewGroup) parent.getParent();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Wires one card's touch target: a drop listener so other cards can be dropped on it, a long
     * press that starts dragging this card, and a click that opens the card or finishes a move.
     */
    public void onItemsClick(View v) {
        v.setOnDragListener(new MyDragListener());

        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 50 milliseconds
                v.vibrate(50);
                // The clip is empty: drop handlers take the source card from movement_no and
                // inDragView instead.
                ClipData data = ClipData.newPlainText("", "");
                View shadowview = getRootView(view);
                // The shadow is drawn from the whole tagged card, with the card's position inside
                // its parent passed as offset.
                Point offset = new Point((int) shadowview.getX(), (int) shadowview.getY());
                View.DragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(
                        shadowview, offset);
                view.startDrag(data, shadowBuilder, view, 0);
                // The pressed view hides while dragged; drop and drag-end handlers make it visible
                // again.
                view.setVisibility(View.INVISIBLE);
                movement_no = Integer.valueOf(getRootView(view).getTag()
                        .toString());
                inDragView = view;
                editor.setVisibility(View.VISIBLE);
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                View v = getRootView(vv);
                // Normal mode: a card of Type 6 runs its action; any other card with a non-empty
                // url opens that page in a new ThirdActivity; a null url does nothing.
                if (nomovement) {
                    try {
                        int pos = Integer.valueOf(v.getTag().toString());
                        if (ThirdActivity.this.cards.get(pos).url != null) {

                            if (ThirdActivity.this.cards.get(pos).Type == 6) {
                                onSpecailClick(ThirdActivity.this.cards.get(pos));
                            } else {
                                if (!ThirdActivity.this.cards.get(pos).url.equals("")) {
                                    Intent intent = new Intent(
                                            getApplicationContext(),
                                            ThirdActivity.class);
                                    intent.putExtra("url",
                                            ThirdActivity.this.cards.get(pos).url);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Move mode: the card at movement_no is taken out and put in at the tapped
                    // position. Example: [A,B,C,D] with movement_no 0 and pos 2 gives [B,C,A,D].
                    // convert_views gets a null at the new slot so that card is rebuilt, and
                    // tagfixer retags the cached views.
                    try {
                        int pos = Integer.valueOf(v.getTag().toString());
                        Card swap = cards.get(movement_no);
                        cards.remove(movement_no);
                        cards.add(pos, swap);
                        convert_views.remove(movement_no);
                        convert_views.add(pos, null);
                        tagfixer();
                        movement_no = -1;
                        mAdapter.notifyDataSetChanged();
                        ((RelativeLayout) findViewById(R.id.overlayer))
                                .setVisibility(View.GONE);
                        nomovement = true;
                        // The page code is each card's getCode followed by "##^##", the format
                        // that ContentRefresh splits.
                        String partcode = "";
                        String sep = "##^##";
                        for (int i = 0; i < cards.size(); i++) {
                            partcode += cards.get(i).getCode() + sep;
                        }
                        dbHandler.changeContant(Url, partcode);

                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Hides the tapped overlay and returns to normal mode, where taps open cards.
     */
    public void onclick_overlayer(View v) {
        v.setVisibility(View.GONE);
        nomovement = true;
    }

    // add card content
    public void AddCart(Card card, int numbersaver) {
        try {
            if (numbersaver == -1) {
                cards.add(card);
                convert_views.add(null);

            } else {
                cards.set(numbersaver, card);
                convert_views.set(numbersaver, null);
            }
            mAdapter.notifyDataSetChanged();
            String partcode = "";
            String sep = "##^##";
            for (int i = 0; i < cards.size(); i++) {
                partcode += cards.get(i).getCode() + sep;
            }
            try {
                dbHandler.changeContant(Url, partcode);
            } catch (Exception e) {

            }
            onNewCardSucsess();
        } catch (Exception e) {
            onNewCardFail();
        }
    }

    /**
     * The theme is kept under the fixed key "SYS18_Theme" in the same store as the pages.
     */
    public void saveThemetoDB(String code) {
        try {
            dbHandler.changeContant("SYS18_Theme", code);
            onNewCardSucsess();
        } catch (Exception e) {
            try {
                onNewCardFail();
            } catch (Exception e2) {
                onNewCardFail();
            }
        }
    }

    /**
     * Opens a fresh DatabaseHandler on each call, replacing dbHandler; the result may be null,
     * which GetTheme and ApplyTheme allow for.
     */
    public String getThemefromDB() {
        try {
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
        } catch (Exception e) {

        }
        return dbHandler.getContant("SYS18_Theme");
    }

    /**
     * The menu is kept under the fixed key "SYS18_Menu" in the same store as the pages.
     */
    public void saveMenutoDB(String code) {
        try {
            dbHandler.changeContant("SYS18_Menu", code);
            onNewCardSucsess();
        } catch (Exception e) {
            try {
                onNewCardFail();
            } catch (Exception e2) {
                onNewCardFail();
            }
        }
    }


    /**
     * Like getThemefromDB, but turns a missing value into "".
     */
    public String getMenufromDB() {
        try {
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();

        } catch (Exception e) {

        }
        String string = dbHandler.getContant("SYS18_Menu");
        if (string == null) {
            string = "";
        }

        return string;
    }


    public void onclick_card_cancel(View v) {
        cardBitmap = null;
        newcarddialog.cancel();
    }

    /**
     * Maps a card's Type to the number StartEdith expects. Type 6 uses its subType (the extra
     * editors 6 to 16), Type 7 uses 5 (line), Type 8 or more uses the negative Type, and any other
     * Type is passed as is. Example: a Type 9 card gives -9 and opens TitleCardtivity.
     */
    public void edithing(View v) {
        try {
            int pos = Integer.valueOf(v.getTag().toString());

            if (cards.get(pos).Type == 6) {
                StartEdith(pos, cards.get(pos).subType);
            } else if (cards.get(pos).Type == 7) {
                StartEdith(pos, 5);
            } else if (cards.get(pos).Type >= 8) {

                StartEdith(pos, -cards.get(pos).Type);
            } else {
                StartEdith(pos, cards.get(pos).Type);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks before deleting; on confirm the card and its cached view are taken out, the page code
     * is rewritten, and the grid is refreshed even if a step failed.
     */
    public void removing(final View v) {
        android.app.AlertDialog.Builder builderInner = new android.app.AlertDialog.Builder(
                this);
        builderInner.setTitle(getResources().getString(
                R.string.dialoge_removing));
        builderInner.setMessage(getResources().getString(
                R.string.dialoge_removemenuitem));
        builderInner.setPositiveButton(
                getResources().getString(R.string.dialoge_remove),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the user confirms, from the tag on the card's
                        // root view.
                        int pos = Integer.valueOf(v.getTag().toString());
                        try {

                            ThirdActivity.this.cards.get(pos).url.equals("");
                            ThirdActivity.this.cards.get(pos).ImageId.equals("");

                            convert_views.remove(pos);
                            tagfixer();
                            cards.remove(pos);
                            String partcode = "";
                            String sep = "##^##";
                            for (int i = 0; i < cards.size(); i++) {
                                partcode += cards.get(i).getCode() + sep;
                            }
                            try {
                                dbHandler.changeContant(Url, partcode);
                            } catch (Exception e) {
                                onNewCardFail();
                            }

                        } catch (Exception e) {

                        }
                        mAdapter.notifyDataSetChanged();

                    }
                });
        builderInner.setNegativeButton(
                getResources().getString(R.string.dialoge_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builderInner.show();

    }

    /**
     * Marks v as selected the first time only; selecteditem is never cleared here.
     */
    public void moving(View v) {
        if (!selecteditem) {
            selecteditem = true;
            v.setSelected(true);
        }

    }

    public void onNewCardSucsess() {
        ToasterIamge("Done", R.drawable.ic_true, "#6fcc00");
    }

    public void onNewCardFail() {
        ToasterIamge("Failed, try again", R.drawable.ic_fail, "#e30000");
    }

    // Back Button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Drop listener on each card's touch target and on slider holders. Dropping a dragged card on
     * another card moves it to that card's position and saves the page, the same way a tap does in
     * move mode.
     */
    class MyDragListener implements View.OnDragListener {
        Drawable normalShape = getResources().getDrawable(R.drawable.shape);

        @Override
        public boolean onDrag(View v, DragEvent event) {

            int pos;
            // Handles each of the expected events
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Every card listener receives the start event and records its own view's
                    // background into the one shared field.
                    firstoriginalShape = v.getBackground();
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        originalShape = v.getBackground();
                        v.setBackground(normalShape);
                    } else {
                        originalShape = v.getBackground();
                        v.setBackgroundDrawable(normalShape);
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundDrawable(originalShape);

                    break;
                case DragEvent.ACTION_DROP:
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // The dragged card gets its saved background back before the move is
                        // applied.
                        inDragView.setBackground(firstoriginalShape);
                    } else {
                        inDragView.setBackgroundDrawable(firstoriginalShape);
                    }

                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        v.setBackground(originalShape);
                    } else {
                        v.setBackgroundDrawable(originalShape);
                    }
                    try {
                        // The target position comes from the tag on the drop view's root, and the
                        // source from movement_no set when the drag began.
                        pos = Integer.valueOf(getRootView(v).getTag()
                                .toString());

                        Card swap = cards.get(movement_no);
                        cards.remove(movement_no);
                        cards.add(pos, swap);
                        convert_views.remove(movement_no);
                        convert_views.add(pos, null);
                        tagfixer();
                        movement_no = -1;
                        mAdapter.notifyDataSetChanged();
                        ((RelativeLayout) findViewById(R.id.overlayer))
                                .setVisibility(View.GONE);
                        nomovement = true;
                        String partcode = "";
                        String sep = "##^##";
                        for (int i = 0; i < cards.size(); i++) {
                            partcode += cards.get(i).getCode() + sep;
                        }
                        dbHandler.changeContant(Url, partcode);

                    } catch (Exception e) {

                    }
                    try {
                        inDragView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                    break;
                // Clears the drag state even when the card was dropped outside any card.
                case DragEvent.ACTION_DRAG_ENDED:
                    movement_no = -1;
                    editor.setVisibility(View.GONE);
                    break;
            }
            return true;
        }

    }

    /**
     * Starts dragging a card on finger-down, with no long press, using the same state as the
     * long-press path in onItemsClick.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        getRootView(view));
                view.startDrag(data, shadowBuilder, view, 0);
                view.setVisibility(View.INVISIBLE);
                movement_no = Integer.valueOf(getRootView(view).getTag()
                        .toString());
                inDragView = view;
                editor.setVisibility(View.VISIBLE);
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Loads every slide of a slider card. The height is half the screen width for subType 0 and
     * the full width otherwise, so a 1080 px wide screen gives 540 or 1080. A background thread
     * shows the current slide if it is cached, queues each slide not cached, then resets the
     * slider to its first slide.
     */
    public void Imageloading(final ImageSwitcher imageview, final List<String> urls, final int pos) {

        try {
            if (ThirdActivity.this.cards.get(Integer.valueOf(imageview.getTag().toString())).subType == 0) {
                imageview
                        .getLayoutParams().height = ScreenWidth / 2;
            } else {
                imageview
                        .getLayoutParams().height = ScreenWidth;
            }
        } catch (Exception e) {
            Toaster("exeption");
        }

        try {
            Log.i("image loading", "starts");
            Thread imageThread = new Thread(new Runnable() {
                public void run() {

                    // Looper.prepare gives the thread a looper; it is quit before loop(), so
                    // loop() returns at once and the thread ends.
                    Looper.prepare();
                    for (String url : urls) {

                        boolean notfoundimage = true;
                        for (int i = 0; i < images_url.size(); i++) {

                            if (images_url.get(i).equals(url)) {
                                // Only the slide the card is showing now is put on screen; other
                                // cached slides are already in images_Bitmap for later turns.
                                if (url.equals(cards.get(pos).stringlist
                                        .get(cards.get(pos).SlideCurentNo))) {
                                    ThirdActivity.this.setimageswither(imageview,
                                            images_Bitmap.get(i), url);

                                }

                                notfoundimage = false;
                            }
                        }
                        // Queueing takes the activity's lock, the same one imagequeqe and the
                        // workers use when they take entries off.
                        if (notfoundimage) synchronized (ThirdActivity.this) {
                            Log.i("image queqe", "starts");
                            simages_news.add(url);
                            simages_ImageView.add(imageview);
                            if (!simagequeqe) {
                                simagequeqe = true;
                                simagesetter();
                            }
                            Log.i("image queqe", "ends");
                        }
                    }
                    try {
                        // State 0 resets the slider to slide 0 with a fade and redraws its dots.
                        int a = Integer.valueOf(imageview.getTag().toString());
                        setimageswither(imageview, a, 0);
                    } catch (Exception e) {

                    }

                    System.gc();
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            });
            imageThread.start();
            Log.i("image loading", "ends");
        } catch (Exception e) {
        }

    }

    public void Imageloading(final ImageView imageview, final String url) {
        if ((url.startsWith("http://")) | (url.startsWith("https://"))) {
            imageDownloader.displayImage(imageview, url, null);

        } else {

            try {
                Log.i("image loading", "starts");
                Thread imageThread = new Thread(new Runnable() {
                    public void run() {

                        Looper.prepare();

                        boolean notfoundimage = true;
                        for (int i = 0; i < images_url.size(); i++) {

                            if (images_url.get(i).equals(url)) {
                                notfoundimage = false;
                                final int num = i;
                                // The bitmap is set on the UI thread, since views may not be
                                // touched from this worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        imageview
                                                .setImageBitmap(images_Bitmap.get(num));

                                    }
                                });
                            }
                        }
                        if (notfoundimage) {
                            imagequeqe(url, imageview);

                        }
                        System.gc();
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                });
                imageThread.start();
                Log.i("image loading", "ends");
            } catch (Exception e) {
                // Reached only if the thread cannot be created or started; the view then shows the
                // add-card icon.
                imageview.setImageResource(R.drawable.ic_add_card);
            }
        }
    }

    /**
     * Appends one key and view to the plain queue and starts imagesetter if no worker is running;
     * being synchronized on the activity, it excludes the workers' removals.
     */
    public synchronized void imagequeqe(String url, ImageView imageview) {
        Log.i("image queqe", "starts");
        images_news.add(url);
        images_ImageView.add(imageview);
        if (!imagequeqe) {
            imagequeqe = true;
            imagesetter();
        }
        Log.i("image queqe", "ends");

    }

    /**
     * Handles the head of the plain queue on a new thread. It decodes the bytes the image database
     * holds for the key, sets the bitmap on the head view on the UI thread and caches it with its
     * key. Then it removes the head and starts a new worker for the next entry, or clears
     * imagequeqe when the queue is empty. A lookup or decode that throws takes the download
     * branch.
     */
    public void imagesetter() {

        Thread imageThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    Log.i("image setter", "starts");
                    imagequeqe = true;
                    byte[] decodedByte = imagedbHandler
                            .getContant(images_news.get(0));
                    Log.i("aks size ____________",
                            String.valueOf(decodedByte.length));
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDither = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    // RGB_565 takes 2 bytes per pixel instead of 4, so a 1000x1000 image needs
                    // 2,000,000 bytes; inScaled false keeps the stored pixel size.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inScaled = false;
                    opts.inJustDecodeBounds = false;
                    opts.inTargetDensity = 1;

                    final Bitmap bitmap = BitmapFactory.decodeByteArray(
                            decodedByte, 0, decodedByte.length, opts);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("image setter", "ui thread starts");

                            try {

                                // The head stays in the queue until this runs, and new entries
                                // only go to the tail, so index 0 is still the entry whose bytes
                                // were decoded.
                                images_ImageView.get(0).setImageBitmap(bitmap);

                                images_Bitmap.add(bitmap);
                                images_url.add(images_news.get(0));
                                // other threads queue under the same lock
                                synchronized (ThirdActivity.this) {
                                images_news.remove(0);
                                images_ImageView.remove(0);

                                Log.i("image setter", "ui thread ends");
                                if (images_news.size() > 0) {
                                    imagesetter();
                                } else {
                                    imagequeqe = false;
                                }
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                    Log.i("image setter", "ends");
                } catch (Exception e) {
                    // Not in the local database: download it and store it
                    String baseUrl = "http://appserver.example/app/websites/"
                            + getAppOwner() + "/img/";
                    // A key that imagedbHandler.isDeleted reports is skipped; any other is handed
                    // to imageDownloader.displayImageandsave with the owner's image folder as
                    // base.
                    if (!imagedbHandler.isDeleted(images_news.get(0))) {
                        imageDownloader.displayImageandsave(
                                images_ImageView.get(0), images_news.get(0),
                                baseUrl, null);

                    }

                    // The head is removed and the next worker started even when the download
                    // branch did nothing.
                    synchronized (ThirdActivity.this) {
                    try {
                        images_news.remove(0);

                    } catch (Exception e2) {

                    }
                    try {
                        images_ImageView.remove(0);

                    } catch (Exception e2) {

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
        });
        imageThread.start();
    }

    /**
     * Slider counterpart of imagesetter. The bitmap goes through setimageswither, which shows it
     * only if it is the card's current slide. When the lookup fails, newpicture is called with an
     * ImageSwitcher, which picks the overload that downloads on this worker thread before the head
     * is removed.
     */
    public void simagesetter() {

        Thread imageThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {

                    Log.i("image setter", "starts");
                    simagequeqe = true;
                    byte[] decodedByte = imagedbHandler
                            .getContant(simages_news.get(0));
                    Log.i("aks size ____________",
                            String.valueOf(decodedByte.length));
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDither = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inScaled = false;
                    opts.inJustDecodeBounds = false;
                    opts.inTargetDensity = 1;

                    final Bitmap bitmap = BitmapFactory.decodeByteArray(
                            decodedByte, 0, decodedByte.length, opts);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("image setter", "ui thread starts");
                            try {
                                setimageswither(simages_ImageView.get(0), bitmap,
                                        simages_news.get(0));

                                images_Bitmap.add(bitmap);
                                images_url.add(simages_news.get(0));
                                synchronized (ThirdActivity.this) {
                                simages_news.remove(0);
                                simages_ImageView.remove(0);

                                Log.i("image setter", "ui thread ends");
                                if (simages_news.size() > 0) {
                                    simagesetter();
                                } else {
                                    simagequeqe = false;
                                }
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                    Log.i("image setter", "ends");
                } catch (Exception e) {

                    try {
                        if (!imagedbHandler.isDeleted(simages_news.get(0))) {
                            newpicture(simages_news.get(0),
                                    simages_ImageView.get(0));

                        }

                        synchronized (ThirdActivity.this) {
                        simages_news.remove(0);
                        simages_ImageView.remove(0);

                        Log.i("image setter", "ui thread ends");
                        if (simages_news.size() > 0) {
                            simagesetter();
                        } else {
                            simagequeqe = false;
                        }
                        }
                    } catch (Exception e2) {
                    }
                }
                System.gc();
                Looper.myLooper().quit();
                Looper.loop();
            }
        });
        imageThread.start();
    }

    /**
     * Redraws the slider's dots and shows bitmap only when url is the card's current slide, so a
     * late load for another slide changes nothing on screen but the dots.
     */
    public void setimageswither(final ImageSwitcher imageSwitcher,
                                final Bitmap bitmap, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int pos = Integer.valueOf(imageSwitcher.getTag().toString());
                    TextView mtextView = (TextView) ((RelativeLayout) imageSwitcher
                            .getParent()).findViewById(R.id.text_nav);
                    // One dot per slide: the current slide as a large bold dot, the others as
                    // paragraph dots. Example: 3 slides with slide 1 current give p, h1, p.
                    String fis = "";
                    for (int i = 0; i < cards.get(pos).stringlist.size(); i++) {
                        if (i == cards.get(pos).SlideCurentNo) {
                            fis += "<h1><strong>.</strong></h1>";
                        } else {
                            fis += "<p>.</p>";
                        }
                    }
                    mtextView.setText(Html.fromHtml(fis));
                    if (cards.get(pos).stringlist
                            .get(cards.get(pos).SlideCurentNo).equals(url)) {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                ThirdActivity.this, android.R.anim.fade_in));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                                ThirdActivity.this, android.R.anim.fade_out));

                        Drawable d = new BitmapDrawable(getResources(), bitmap);

                        imageSwitcher.setImageDrawable(d);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Decodes an image from the image database on the calling thread with the same options as the
     * workers; null when the key is not stored or the bytes cannot be decoded.
     */
    public Bitmap getimageinstanse(String imageurl) {
        Bitmap bitmap = null;
        try {
            byte[] decodedByte = imagedbHandler.getContant(imageurl);
            Log.i("aks size ____________", String.valueOf(decodedByte.length));
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inScaled = false;
            opts.inJustDecodeBounds = false;
            opts.inTargetDensity = 1;

            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0,
                    decodedByte.length, opts);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Applies the "key::value" style entries of a rich text card. Defaults are size 20, right
     * alignment and no side margins; colors get "#" put in front, so "backcolor::ff0000" sets
     * #ff0000. An empty color makes parseColor throw and keeps the view's own color. Nothing is
     * applied unless the view's layout params support margins.
     */
    public void RefreshText(TextView ed, List<String> stringlist) {
        if (ed.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            String backcolor;
            String textcolor;
            String textsize;
            String alingtype;
            String isfullsc;
            textsize = "20";
            textcolor = "";
            backcolor = "";
            alingtype = "right";
            isfullsc = "0";

            for (String string : stringlist) {

                if (string.startsWith("alingtype::")) {
                    try {
                        // "alingtype::" with nothing after it yields one element, so [1] throws
                        // and the default is kept; the other keys behave the same.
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
                ed.setBackgroundColor(Color.parseColor("#" + backcolor));
            } catch (Exception e) {

            }

            try {
                ed.setTextColor(Color.parseColor("#" + textcolor));
            } catch (Exception e) {

            }

            try {
                // TextView.setTextSize(float) takes scaled pixels (sp).
                ed.setTextSize(Integer.valueOf(textsize));
            } catch (Exception e) {

            }

            try {
                // Any alignment other than center, right or left leaves the gravity as it was.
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
                // isfullsc "0" gives no margins; any other value gives 10 px margins left and
                // right.
                if (isfullsc.equals("0")) {
                    ((ViewGroup.MarginLayoutParams) ed.getLayoutParams()).setMargins(0, 0, 0,
                            0);
                    ed.requestLayout();
                } else {
                    ((ViewGroup.MarginLayoutParams) ed.getLayoutParams()).setMargins(10, 0,
                            10, 0);
                    ed.requestLayout();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Turns a slider. AnimeState 1 moves to the next slide and wraps to 0, -1 moves back and wraps
     * to the last, and any other value resets to slide 0 with a fade. Example: 3 slides at slide 2
     * with state 1 reach 3, which is not below 3, so slide 0. The image is shown only if its
     * bitmap is cached; nothing here queues a load.
     */
    public void setimageswither(final ImageSwitcher imageSwitcher,
                                final int pos, final int AnimeState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AnimeState == 1) {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                ThirdActivity.this, R.anim.fastslide_in_right));
                        imageSwitcher.setOutAnimation(AnimationUtils
                                .loadAnimation(ThirdActivity.this,
                                        R.anim.fastslide_out_left));
                        cards.get(pos).SlideCurentNo = cards.get(pos).SlideCurentNo + 1;
                        if (cards.get(pos).stringlist.size() <= cards.get(pos).SlideCurentNo) {
                            cards.get(pos).SlideCurentNo = 0;
                        }
                    } else if (AnimeState == -1) {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                ThirdActivity.this, R.anim.fastslide_in_left));
                        imageSwitcher.setOutAnimation(AnimationUtils
                                .loadAnimation(ThirdActivity.this,
                                        R.anim.fastslide_out_right));
                        cards.get(pos).SlideCurentNo = cards.get(pos).SlideCurentNo - 1;
                        if (cards.get(pos).SlideCurentNo < 0) {
                            cards.get(pos).SlideCurentNo = cards.get(pos).stringlist
                                    .size() - 1;
                        }
                    } else {
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                ThirdActivity.this, android.R.anim.fade_in));
                        imageSwitcher.setOutAnimation(AnimationUtils
                                .loadAnimation(ThirdActivity.this,
                                        android.R.anim.fade_out));
                        cards.get(pos).SlideCurentNo = 0;
                    }
                    String url = cards.get(pos).stringlist
                            .get(cards.get(pos).SlideCurentNo);
                    FailedToLoad = true;
                    TextView mtextView = (TextView) ((RelativeLayout) imageSwitcher
                            .getParent()).findViewById(R.id.text_nav);
                    String fis = "";
                    for (int i = 0; i < cards.get(pos).stringlist.size(); i++) {
                        if (i == cards.get(pos).SlideCurentNo) {
                            fis += "<h1><strong>.</strong></h1>";
                        } else {
                            fis += "<p>.</p>";
                        }
                    }
                    mtextView.setText(Html.fromHtml(fis));
                    for (int i = 0; i < images_url.size(); i++) {

                        if (images_url.get(i).equals(url)) {
                            Drawable d = new BitmapDrawable(getResources(),
                                    images_Bitmap.get(i));
                            imageSwitcher.setImageDrawable(d);
                            FailedToLoad = false;
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    // Delete part by Url key; a page reached again through a link cycle is already being cleared
    public void DatabaseCleanUp(final String url, Set<String> cleaned) {
        if (!cleaned.add(url)) return;
        if (!dbHandler.getRoots().contains(url)) {
            try {
                List<Card> GarbageCards = new ArrayList<Card>();
                String Records = dbHandler.getContant(url);
                if (!Records.equals("")) {

                    try {
                        GarbageCards.clear();
                        String[] fields = Records.split(Pattern
                                .quote("##^##"));
                        for (String field : fields) {
                            if (!field.equals("")) {
                                try {
                                    GarbageCards.add(new Card(field));
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThirdActivity.this.cards.clear();
                    }
                    for (final Card c : GarbageCards) {
                        if (!c.url.equals("")) {
                            // Linked pages are cleared before this page's own code is emptied
                            // below.
                            DatabaseCleanUp(c.url, cleaned);
                        }
                        c.ImageId.equals("");
                    }

                }

            } catch (Exception e) {

            }
        }

        dbHandler.changeContant(url, "");
    }

    /**
     * Starts dragging the card that holds a slider after the 750 ms long press, the same way
     * onItemsClick's long press does, with a 50 ms vibration.
     */
    public void slideOnlongclickTimer(final View v) {
        Time now = new Time();
        now.setToNow();
        {
            Vibrator v1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 50 milliseconds
            v1.vibrate(50);
            android.app.AlertDialog.Builder builderInner = new android.app.AlertDialog.Builder(
                    this);

            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                    getRootView(v));
            v.startDrag(data, shadowBuilder, v, 0);
            v.setVisibility(View.INVISIBLE);
            movement_no = Integer.valueOf(getRootView(v).getTag().toString());
            inDragView = v;
            editor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires one slider card: a drop listener on its holder, the activity as view factory, a timer
     * tied to the switcher being attached, loading of its slides, and a touch listener for swipes,
     * long press and move mode.
     */
    public void slideCunstrator(final View holder,
                                final ImageSwitcher mSwitcher, final int pos) {
        try {
            holder.setOnDragListener(new MyDragListener());
            mSwitcher.setFactory(ThirdActivity.this);
            // the slides turn while this slider is on screen: a slider rebuilt in its place, or
            // its page closed, takes it off and ends its timer
            mSwitcher.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    SlideTimer(mSwitcher, pos);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    slideTimerHandler.removeCallbacksAndMessages(mSwitcher);
                }
            });
            Imageloading(mSwitcher, cards.get(pos).stringlist, pos);
            mSwitcher.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (nomovement) {
                        final int eventaction = event.getAction();
                        switch (eventaction) {
                            case MotionEvent.ACTION_DOWN:
                                // Touch-down records the time and x position, cancels an older
                                // long press and arms a new one.
                                Time now = new Time();
                                now.setToNow();
                                nowsec = now.second;
                                nowmin = now.minute;
                                lastx = (int) event.getX();
                                try {
                                    handlerslideviewonclick
                                            .removeCallbacksAndMessages(null);
                                } catch (Exception e) {

                                }
                                // A press held for 750 ms starts dragging the card
                                handlerslideviewonclick.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                slideOnlongclickTimer(holder);
                                            }
                                        });
                                    }
                                }, 750);
                                swipedone = true;
                                break;

                            case MotionEvent.ACTION_MOVE:

                                if (swipedone) {
                                    int X = (int) event.getX();
                                    // A move of more than 70 px right shows the previous slide,
                                    // more than 70 px left the next; example: down at x 300 and a
                                    // move to 380 is 80 px right, so the slider goes back one
                                    // slide.
                                    if (X - lastx > 70) {
                                        swipedone = false;
                                        try {
                                            handlerslideviewonclick
                                                    .removeCallbacksAndMessages(null);
                                        } catch (Exception e) {

                                        }
                                        setimageswither(mSwitcher, pos, -1);
                                    } else if (lastx - X > 70) {
                                        swipedone = false;
                                        try {
                                            handlerslideviewonclick
                                                    .removeCallbacksAndMessages(null);
                                        } catch (Exception e) {

                                        }
                                        setimageswither(mSwitcher, pos, 1);
                                    }
                                } else if (swipedone) {
                                    int Y = (int) event.getY();
                                    if (((lasty - Y > 40) | (Y - lasty > 40))) {
                                        try {
                                            handlerslideviewonclick
                                                    .removeCallbacksAndMessages(null);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_OUTSIDE:

                                break;

                            case MotionEvent.ACTION_UP:
                                handlerslideviewonclick
                                        .removeCallbacksAndMessages(null);
                                break;
                            case MotionEvent.ACTION_CANCEL:

                                break;
                        }

                    } else {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                // Here v is the switcher, whose tag is the card's position, set in
                                // getView and renewed by tagfixer.
                                int pos = Integer.valueOf(v.getTag().toString());
                                Card swap = cards.get(movement_no);
                                cards.remove(movement_no);
                                cards.add(pos, swap);
                                convert_views.remove(movement_no);
                                convert_views.add(pos, null);
                                tagfixer();
                                movement_no = -1;
                                mAdapter.notifyDataSetChanged();
                                ((RelativeLayout) findViewById(R.id.overlayer))
                                        .setVisibility(View.GONE);
                                nomovement = true;
                                String partcode = "";
                                String sep = "##^##";
                                for (int i = 0; i < cards.size(); i++) {
                                    partcode += cards.get(i).getCode() + sep;
                                }
                                dbHandler.changeContant(Url, partcode);

                            } catch (Exception e) {

                            }

                            return true;
                        }
                    }
                    // Returning true keeps the rest of the gesture coming to this switcher.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Every 5 seconds of uptime turns the slider one slide forward and posts itself again with the
     * switcher as token, until the detach handler removes that token. The turn is skipped while
     * the dots text is blank, and an exception, such as a switcher parent that is no longer a
     * RelativeLayout, ends the chain.
     */
    public void SlideTimer(final ImageSwitcher mswitcher, final int pos) {
        slideTimerHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            TextView mtextView = (TextView) ((RelativeLayout) mswitcher
                                    .getParent()).findViewById(R.id.text_nav);
                            if (!mtextView.getText().toString().trim().equals("")) {
                                setimageswither(mswitcher, pos, 1);
                            }
                            SlideTimer(mswitcher, pos);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, mswitcher, SystemClock.uptimeMillis() + 5000);
    }

    /**
     * Builds each image view of a slider switcher: transparent, cropped to fill the slider's fixed
     * height.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(ThirdActivity.this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Holders keep the child views of one card layout, looked up once when the card's view is
     * built.
     */
    static class imageHolder {
        ImageView image;

        public imageHolder(View convertView) {
            image = (ImageView) convertView.findViewById(R.id.adaptorimage);
        }
    }

    static class lineHolder {
        LinearLayout layoutonclick;
        TextView tvName;

        public lineHolder(View convertView) {
            layoutonclick = (LinearLayout) convertView
                    .findViewById(R.id.layout_tagger);
            tvName = (TextView) convertView.findViewById(R.id.adaptortext);
        }
    }

    static class titlewebviewHolder {
        WebView vName;

        public titlewebviewHolder(View convertView) {
            vName = (WebView) convertView.findViewById(R.id.adaptortext);
        }
    }

    static class newsHolder {
        TextView tvName;
        TextView tvDesc;
        ImageView image;
        RelativeLayout layout;
        RelativeLayout layoutonclick;

        public newsHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.adaptortext);
            tvDesc = (TextView) convertView.findViewById(R.id.adaptortext2);
            image = (ImageView) convertView.findViewById(R.id.adaptorimage);
            layout = (RelativeLayout) convertView
                    .findViewById(R.id.adaptorbackcolor);
            layoutonclick = (RelativeLayout) convertView
                    .findViewById(R.id.layout_tagger);
        }
    }

    static class cardHolder {
        TextView tvName;
        ImageView image;
        RelativeLayout layout;
        RelativeLayout layoutonclick;

        public cardHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.adaptortext);
            image = (ImageView) convertView.findViewById(R.id.adaptorimage);
            layout = (RelativeLayout) convertView
                    .findViewById(R.id.adaptorbackcolor);
            layoutonclick = (RelativeLayout) convertView
                    .findViewById(R.id.layout_tagger);
        }
    }

    static class extraHolder_video {
        TextView txt1;
        TextView txt2;
        ImageView img;
        RelativeLayout layoutonclick;

        public extraHolder_video(View convertView) {
            txt1 = (TextView) convertView.findViewById(R.id.extra_text1);
            txt2 = (TextView) convertView.findViewById(R.id.extra_text2);
            img = (ImageView) convertView.findViewById(R.id.extra_image);
            layoutonclick = (RelativeLayout) convertView
                    .findViewById(R.id.layout_tagger);
        }
    }

    static class extraHolder_map {

        TextView text;
        RelativeLayout layoutonclick;

        public extraHolder_map(View convertView) {
            text = (TextView) convertView.findViewById(R.id.adaptor_text);
            layoutonclick = (RelativeLayout) convertView
                    .findViewById(R.id.layout_tagger);
        }
    }

    static class titleHolder {
        TextView tvName;
        View layoutonclick;

        public titleHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.adaptortext);
            layoutonclick = convertView.findViewById(R.id.layout_tagger);
        }
    }

    static class nothingHolder {
        LinearLayout layout;

        public nothingHolder(View convertView) {
            layout = (LinearLayout) convertView
                    .findViewById(R.id.adaptorlayout);
        }
    }

    static class moreHolder {
        TextView title;
        TextView link;
        View layoutonclick;
        View layout;

        public moreHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.adaptortext);
            link = (TextView) convertView.findViewById(R.id.adaptorlink);
            layoutonclick = convertView.findViewById(R.id.layout_tagger);
            layout = convertView.findViewById(R.id.adaptorlayout);
        }
    }

    static class TitleImageHolder {
        TextView title;
        ImageView img;
        View layoutonclick;
        View layout;

        public TitleImageHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.adaptortext);
            img = (ImageView) convertView.findViewById(R.id.imageView1);

            layoutonclick = convertView.findViewById(R.id.layout_tagger);
            layout = convertView.findViewById(R.id.adaptorlayout);
        }
    }

    static class TitleHolder1 {
        TextView title;
        TextView desc;
        View layoutonclick;
        View layout;

        public TitleHolder1(View convertView) {
            title = (TextView) convertView.findViewById(R.id.adaptortext);
            layoutonclick = convertView.findViewById(R.id.layout_tagger);
            desc = (TextView) convertView.findViewById(R.id.adaptordesc);
            layout = convertView.findViewById(R.id.adaptorlayout);
        }
    }

    /**
     * The slider's ImageSwitcher plus the view that serves as its drop target.
     */
    static class SliderHolder {

        ImageSwitcher image;
        View layoutonclick;

        public SliderHolder(View convertView) {
            image = (ImageSwitcher) convertView
                    .findViewById(R.id.imageslider);
            layoutonclick = convertView.findViewById(R.id.adaptortagger);
        }
    }

    static class ViewHolder {
        Button btn;
        ImageView image;
        RelativeLayout layout;
        LinearLayout layoutadaptor;
        RelativeLayout layoutonclick;
        TextView tvName;
        TextView tvPhone;
    }

    /**
     * Runs initilizing off the UI thread and refreshes the grid when done; the result is always
     * false.
     */
    public class initilizing_AsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean status = false;

            Log.i("Inside AsyncTask", "myAsyncTask is starting...");
            initilizing();

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one card view per position, choosing layout, column span and binding by the card's
     * Type, and caches each view in convert_views.
     */
    private final class SGVAdapter extends BaseAdapter {

        Card c = null;
        LayoutInflater mInflater;

        /**
         * Shows the empty-page image when there are no cards and hides it otherwise.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mAdapter.getCount() == 0) {
                findViewById(R.id.img_empty).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.img_empty).setVisibility(View.GONE);
            }
        }

        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return cards.size();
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

            cardHolder cardholder;
            extraHolder_video extraholder;
            extraHolder_map mapholder;
            imageHolder imageholder;
            moreHolder moreholder;
            newsHolder newsholder;
            nothingHolder nholder;
            lineHolder lholder;
            titlewebviewHolder titlewebview;
            titleHolder titleH;
            TitleHolder1 TitleHolder_screen;
            TitleImageHolder TitleImageHolder_holder;
            SliderHolder sliderholder;

            View cView;
            StaggeredGridView.LayoutParams params;
            try {
                // A cached view is returned as it is, so a card is built once and keeps its loaded
                // images and slider timer until its slot is set to null.
                if (convert_views.size() > position
                        && convert_views.get(position) != null) {
                    return convert_views.get(position);
                }
            } catch (Exception e) {

            }
            Log.i("card no statrt:", String.valueOf(cards.size()));
            c = cards.get(position);

            Log.i("card no ends:", String.valueOf(cards.size()));
            switch (c.Type) {
                case 0:
                    // For image cards the low bit of subType picks the plain or "22" layout and
                    // subType / 2 picks normal or full. Example: 3 is odd and 3 / 2 = 1, giving
                    // element_aks22_full; 2 gives element_aks_full.
                    if (c.subType % 2 == 0) {
                        if (c.subType / 2 == 0) {
                            cView = mInflater.inflate(R.layout.element_aks,
                                    parent, false);
                        } else {
                            cView = mInflater.inflate(
                                    R.layout.element_aks_full, parent, false);
                        }
                    } else {
                        if (c.subType / 2 == 0) {
                            cView = mInflater.inflate(R.layout.element_aks22,
                                    parent, false);
                        } else {
                            cView = mInflater.inflate(
                                    R.layout.element_aks22_full, parent, false);
                        }
                    }

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    imageholder = new imageHolder(cView);
                    Imageloading(imageholder.image, c.ImageId);
                    onItemsClick(imageholder.image);
                    break;
                case 1:
                    cView = mInflater.inflate(R.layout.element_title_webview,
                            parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    titlewebview = new titlewebviewHolder(cView);
                    titlewebview.vName.loadDataWithBaseURL("", c.text,
                            "text/html", "UTF-8", "");
                    // subType 1 means a transparent background; any other subType is used directly
                    // as the color value.
                    if (c.subType == 1) {
                        titlewebview.vName.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        titlewebview.vName.setBackgroundColor(c.subType);

                    }
                    titlewebview.vName
                            .setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                    // From Honeycomb the web view is drawn in a software layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        titlewebview.vName.setLayerType(View.LAYER_TYPE_SOFTWARE,
                                null);
                    }
                    onItemsClick(titlewebview.vName);
                    break;
                case 2:
                    cView = mInflater.inflate(R.layout.element_item_large,
                            parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    // Span 2 of six columns puts three of these cards in a row.
                    params.span = 2;

                    cardholder = new cardHolder(cView);
                    cardholder.tvName.setText(c.text);
                    Imageloading(cardholder.image, c.ImageId);
                    onItemsClick(cardholder.layoutonclick);
                    break;
                case 3:
                    cView = mInflater
                            .inflate(R.layout.element_more, parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    moreholder = new moreHolder(cView);
                    moreholder.title.setText(c.text);
                    // More card: entry 0 is the link text, entry 1 the background color and entry
                    // 2 the text color for both lines.
                    moreholder.link.setText(c.stringlist.get(0));
                    moreholder.layout
                            .setBackgroundColor(Color.parseColor(c.stringlist.get(1)));
                    moreholder.title.setTextColor(Color.parseColor(c.stringlist.get(2)));
                    moreholder.link.setTextColor(Color.parseColor(c.stringlist.get(2)));
                    onItemsClick(moreholder.layoutonclick);
                    break;
                case 4:
                    cView = mInflater.inflate(R.layout.element_slide_21, parent,
                            false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    sliderholder = new SliderHolder(cView);
                    // The position tag on the switcher is read by Imageloading, the touch handler
                    // and the timer to find the card.
                    sliderholder.image.setTag(Integer.valueOf(position));
                    slideCunstrator(sliderholder.layoutonclick, sliderholder.image,
                            position);
                    break;
                case 6:
                    switch (c.subType) {
                        case 13:
                            cView = mInflater.inflate(
                                    R.layout.element_extra_video, parent, false);

                            params = new StaggeredGridView.LayoutParams(
                                    cView.getLayoutParams());
                            params.span = mSGV.getColumnCount();

                            extraholder = new extraHolder_video(cView);
                            extraholder.txt1.setText("web page");
                            extraholder.txt2.setText(c.text);
                            extraholder.img.setImageResource(R.drawable.ic_extra_html);
                            onItemsClick(extraholder.layoutonclick);
                            break;
                        case 12:
                            cView = mInflater.inflate(
                                    R.layout.element_extra_video, parent, false);

                            params = new StaggeredGridView.LayoutParams(
                                    cView.getLayoutParams());
                            params.span = mSGV.getColumnCount();

                            extraholder = new extraHolder_video(cView);
                            extraholder.txt1.setText("video player");
                            extraholder.txt2.setText(c.text);
                            extraholder.img.setImageResource(R.drawable.ic_extra_video);
                            onItemsClick(extraholder.layoutonclick);
                            break;
                        case 10:
                            cView = mInflater.inflate(
                                    R.layout.element_title_webview, parent, false);

                            params = new StaggeredGridView.LayoutParams(
                                    cView.getLayoutParams());
                            params.span = mSGV.getColumnCount();

                            titlewebview = new titlewebviewHolder(cView);
                            String url = c.stringlist.get(0);
                            if (!url.contains("http://") && !url.contains("https://")) {
                                url = "http://" + url;
                            }

                            titlewebview.vName.loadUrl(url);
                            // Links clicked inside the card open in the browser
                            titlewebview.vName
                                    .setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(
                                                WebView view, String url) {
                                            fun_url(url);
                                            return true;
                                        }
                                    });

                            onItemsClick(titlewebview.vName);
                            break;
                        case 8:
                            cView = mInflater.inflate(
                                    R.layout.element_extra_map, parent, false);

                            params = new StaggeredGridView.LayoutParams(
                                    cView.getLayoutParams());
                            params.span = mSGV.getColumnCount();

                            mapholder = new extraHolder_map(cView);
                            mapholder.text.setText(c.text);
                            onItemsClick(mapholder.layoutonclick);
                            break;
                        // Extra cards of subtypes without a layout of their own use the small
                        // two-span card.
                        default:
                            cView = mInflater.inflate(R.layout.element_item_large,
                                    parent, false);

                            params = new StaggeredGridView.LayoutParams(
                                    cView.getLayoutParams());
                            params.span = 2;

                            cardholder = new cardHolder(cView);
                            cardholder.tvName.setText(c.text);
                            Imageloading(cardholder.image, c.ImageId);
                            onItemsClick(cardholder.layoutonclick);
                            break;
                    }
                    break;
                case 7:
                    cView = mInflater
                            .inflate(R.layout.element_line, parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    lholder = new lineHolder(cView);
                    lholder.tvName.setText(c.text);
                    onItemsClick(lholder.layoutonclick);
                    break;
                case 8:
                    cView = mInflater
                            .inflate(R.layout.element_news, parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    newsholder = new newsHolder(cView);
                    newsholder.tvName.setText(c.text);
                    // News card: entry 0 of the card's string list is the description line.
                    newsholder.tvDesc.setText(c.stringlist.get(0));
                    Imageloading(newsholder.image, c.ImageId);
                    onItemsClick(newsholder.layoutonclick);
                    break;
                case 9:
                    cView = mInflater.inflate(R.layout.element_title1, parent,
                            false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    TitleHolder_screen = new TitleHolder1(cView);
                    TitleHolder_screen.title.setText(c.text);
                    // Title card: entry 0 is the background color, entry 1 the color of both
                    // texts, entry 2 the description.
                    TitleHolder_screen.layout.setBackgroundColor(Color
                            .parseColor(c.stringlist.get(0)));
                    TitleHolder_screen.title.setTextColor(Color.parseColor(c.stringlist
                            .get(1)));
                    TitleHolder_screen.desc.setText(c.stringlist.get(2));
                    TitleHolder_screen.desc.setTextColor(Color.parseColor(c.stringlist
                            .get(1)));
                    onItemsClick(TitleHolder_screen.layoutonclick);
                    break;
                case 10:
                    cView = mInflater.inflate(R.layout.element_title_image,
                            parent, false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    TitleImageHolder_holder = new TitleImageHolder(cView);
                    TitleImageHolder_holder.title.setText(c.text);
                    Imageloading(TitleImageHolder_holder.img, c.ImageId);
                    // Title image card: entry 0 is the background color, entry 1 the title color.
                    TitleImageHolder_holder.layout.setBackgroundColor(Color
                            .parseColor(c.stringlist.get(0)));
                    TitleImageHolder_holder.title.setTextColor(Color
                            .parseColor(c.stringlist.get(1)));
                    onItemsClick(TitleImageHolder_holder.layoutonclick);
                    break;
                case -1:
                    cView = mInflater.inflate(R.layout.element_text, parent,
                            false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    params.span = mSGV.getColumnCount();

                    titleH = new titleHolder(cView);
                    titleH.tvName.setText(Html.fromHtml(c.text), TextView.BufferType.SPANNABLE);
                    RefreshText(titleH.tvName, c.stringlist);
                    onItemsClick(titleH.layoutonclick);
                    break;
                default:
                    cView = mInflater.inflate(R.layout.element_nothing, parent,
                            false);

                    params = new StaggeredGridView.LayoutParams(
                            cView.getLayoutParams());
                    // Unknown types get an empty view with span 0.
                    params.span = 0;

                    nholder = new nothingHolder(cView);
                    onItemsClick(nholder.layout);

                    upgradeapp();
                    break;
            }
            cView.setLayoutParams(params);
            // The position tag lets getRootView and getRootTag find this card's index from any
            // child.
            cView.setTag(Integer.valueOf(position));

            try {
                // Fills a null slot; when the list is shorter than position, get throws and the
                // view is appended. Example: size 3 and position 3 append at index 3.
                if (convert_views.get(position) == null) {
                    convert_views.set(position, cView);
                }
            } catch (Exception e) {
                convert_views.add(cView);
            }
            // Cards not animated yet slide in one after another
            if (animationNumber < position) {

                // Each card waits 200 ms more per position past animationNumber; example:
                // animationNumber -1 and position 2 give 3 * 200 = 600 ms.
                int mpos = (position - animationNumber);
                Animation animation;
                // Types 2 and 6 use the slide_in_left3 animation, all others slide_in_left.
                if ((c.Type == 2) | (c.Type == 6)) {
                    animation = AnimationUtils.loadAnimation(
                            ThirdActivity.this.getApplicationContext(),
                            R.anim.slide_in_left3);

                } else {
                    animation = AnimationUtils.loadAnimation(
                            ThirdActivity.this.getApplicationContext(),
                            R.anim.slide_in_left);
                }
                animation.setStartOffset(mpos * 200);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        animationNumber++;
                    }
                });
                cView.startAnimation(animation);
            }

            return cView;

        }

    }

    /**
     * Retags each cached view with its index after cards move or are removed; getView sets Integer
     * tags and these are Strings, which parse the same through toString. Null slots throw inside
     * the try and are skipped, since getView tags them when it builds them again.
     */
    public void tagfixer() {
        for (int i = 0; i < convert_views.size(); i++) {
            try {
                String string = String.valueOf(i);
                Card c = cards.get(i);
                View v = convert_views.get(i);
                v.setTag(string);
                if (c.Type == 4) {
                    // Slider cards also retag their inner switcher, since its touch handler and
                    // loaders read that tag.
                    v.findViewById(R.id.imageslider).setTag(string);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Adds Url to the "##@##"-joined list in shared preferences unless a trimmed entry already
     * equals it; example: an empty list and "Home" give "##@##Home". commit writes it at once.
     */
    public void setupdated_old(String Url) {
        SharedPreferences shared_preferences = getSharedPreferences(
                "shared_preferences_test", Context.MODE_PRIVATE);
        String string = shared_preferences.getString(
                "sharing_url_update_text", "");
        String[] urlsstring = string.split("##@##");
        boolean check = false;
        for (String s : urlsstring) {
            if (s != null) {
                if (!s.trim().equals("")) {
                    if (s.trim().equals(Url)) {
                        check = true;
                    }
                }
            }
        }
        if (!check) {
            string += "##@##" + Url;
        }
        shared_preferences.edit()
                .putString("sharing_url_update_text", string).commit();
    }

    /**
     * Opens the editor activity for a type number with extras "url" (page key) and "pos" (card
     * index, -1 for a new card); a number with no case opens nothing.
     */
    public void StartEdith(int pos, int type) {
        switch (type) {
            case -10:
                Intent intent10 = new Intent(getApplicationContext(),
                        TitleImageCardtivity.class);
                intent10.putExtra("url", Url);
                intent10.putExtra("pos", pos);
                startActivity(intent10);
                break;
            case -9:
                Intent intent9 = new Intent(getApplicationContext(),
                        TitleCardtivity.class);
                intent9.putExtra("url", Url);
                intent9.putExtra("pos", pos);
                startActivity(intent9);
                break;
            case -8:
                Intent intent8 = new Intent(getApplicationContext(),
                        newsCardtivity.class);
                intent8.putExtra("url", Url);
                intent8.putExtra("pos", pos);
                startActivity(intent8);
                break;
            case -1:
                Intent intentm1 = new Intent(getApplicationContext(),
                        richtextCartivity.class);
                intentm1.putExtra("url", Url);
                intentm1.putExtra("pos", pos);
                startActivity(intentm1);
                break;
            case 0:
                Intent intent0 = new Intent(getApplicationContext(),
                        imageCardtivity.class);
                intent0.putExtra("url", Url);
                intent0.putExtra("pos", pos);
                startActivity(intent0);
                break;
            case 1:

                Intent intent1 = new Intent(getApplicationContext(),
                        textCartivity.class);
                intent1.putExtra("url", Url);
                intent1.putExtra("pos", pos);
                startActivity(intent1);
                break;

            case 2:

                Intent intent2 = new Intent(getApplicationContext(),
                        cartCardtivity.class);
                intent2.putExtra("url", Url);
                intent2.putExtra("pos", pos);
                startActivity(intent2);
                break;

            case 3:

                Intent intent3 = new Intent(getApplicationContext(),
                        moreCardtivity.class);
                intent3.putExtra("url", Url);
                intent3.putExtra("pos", pos);
                startActivity(intent3);
                break;

            case 4:

                Intent intent4 = new Intent(getApplicationContext(),
                        slideCartivity.class);
                intent4.putExtra("url", Url);
                intent4.putExtra("pos", pos);
                startActivity(intent4);
                break;

            case 5:

                Intent intent5 = new Intent(getApplicationContext(),
                        lineSpliterCardtivity.class);
                intent5.putExtra("url", Url);
                intent5.putExtra("pos", pos);
                startActivity(intent5);
                break;

            case 6://call
                Intent extracall = new Intent(getApplicationContext(),
                        ExtraCardtivity_call.class);
                extracall.putExtra("url", Url);
                extracall.putExtra("pos", pos);
                startActivity(extracall);
                break;

            case 7://sms

                Intent extrasms = new Intent(getApplicationContext(),
                        ExtraCardtivity_sms.class);
                extrasms.putExtra("url", Url);
                extrasms.putExtra("pos", pos);
                startActivity(extrasms);
                break;


            case 8://gps
                Intent extragps = new Intent(getApplicationContext(),
                        ExtraCardtivity_gps.class);
                extragps.putExtra("url", Url);
                extragps.putExtra("pos", pos);
                startActivity(extragps);
                break;

            case 9://web url

                Intent extraurl = new Intent(getApplicationContext(),
                        ExtraCardtivity_url.class);
                extraurl.putExtra("url", Url);
                extraurl.putExtra("pos", pos);
                startActivity(extraurl);
                break;

            case 10://add webview
                Intent extrawebview = new Intent(getApplicationContext(),
                        ExtraCardtivity_webview.class);
                extrawebview.putExtra("url", Url);
                extrawebview.putExtra("pos", pos);
                startActivity(extrawebview);
                break;

            case 11://wifi
                Intent extrawifi = new Intent(getApplicationContext(),
                        ExtraCardtivity_wifi.class);
                extrawifi.putExtra("url", Url);
                extrawifi.putExtra("pos", pos);
                startActivity(extrawifi);
                break;

            case 12://add video
                Intent extravideo = new Intent(getApplicationContext(),
                        ExtraCardtivity_video.class);
                extravideo.putExtra("url", Url);
                extravideo.putExtra("pos", pos);
                startActivity(extravideo);
                break;

            case 13://add html

                Intent extrahtml = new Intent(getApplicationContext(),
                        ExtraCardtivity_html.class);
                extrahtml.putExtra("url", Url);
                extrahtml.putExtra("pos", pos);
                startActivity(extrahtml);
                break;

            case 14://add upload
                Intent extraupload = new Intent(getApplicationContext(),
                        ExtraCardtivity_upload.class);
                extraupload.putExtra("url", Url);
                extraupload.putExtra("pos", pos);
                startActivity(extraupload);
                break;

            case 15://add to notifer
                Intent extranotifer = new Intent(getApplicationContext(),
                        ExtraCardtivity_notifer.class);
                extranotifer.putExtra("url", Url);
                extranotifer.putExtra("pos", pos);
                startActivity(extranotifer);
                break;


            case 16:
                Intent extrayoutube = new Intent(getApplicationContext(),
                        ExtraCardtivity_youtube.class);
                extrayoutube.putExtra("url", Url);
                extrayoutube.putExtra("pos", pos);
                startActivity(extrayoutube);
                break;

        }
    }

    // extra functions


    protected void onSpecailClick(Card card) {
        try {

            switch (card.subType) {

                case 6://call
                    fun_call(card.stringlist.get(0));
                    break;
                case 7://sms
                    fun_sms(card.stringlist.get(0));
                    break;
                case 8://gps
                    fun_gps(card.text, card.stringlist.get(0));
                    break;
                case 9://web url
                    fun_url(card.stringlist.get(0));
                    break;

                case 15://notifer
                    fun_notifer(card.stringlist.get(1), card.stringlist.get(0));
                    break;
                case 11://wifi
                    fun_wifi(card.stringlist.get(0), card.stringlist.get(1));
                    break;
            }

        } catch (Exception e) {

        }


    }


    public void fun_notifer(String title, String Massage) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(Massage).show();
    }

    /**
     * Adds a WPA-PSK network that allows TKIP and CCMP, enables it while disabling the others, and
     * turns Wi-Fi on. SSID and key are put in double quotes, as WifiConfiguration expects for text
     * values.
     */
    public void fun_wifi(String Network, String Pass) {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + Network + "\"";
        wc.preSharedKey = "\"" + Pass + "\"";
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // addNetwork returns -1 when the network cannot be added, and enableNetwork then fails.
        int netId = wifiManager.addNetwork(wc);
        wifiManager.enableNetwork(netId, true);
        wifiManager.setWifiEnabled(true);
    }

    public void fun_sms(String numbers) {
        // Opens the messaging app addressed to numbers.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
                numbers, null)));
    }

    public void fun_call(String numbers) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + numbers));
        startActivity(intent);
    }

    public void fun_url(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void fun_gps(final String label, final String gps) {

        if (gps.startsWith("http://")) {
            fun_url(gps);
        } else if (gps.contains("/maps/")) {
            fun_url(gps);
        } else {

            String urlAddress = "http://maps.google.com/maps?q=" + gps + "("
                    + label + ")&iwloc=A&hl=es";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlAddress));
            startActivity(intent);
        }

    }

    public void upgradeapp() {
    }

    public boolean isConnectedToInternet() {
        boolean connected = false;

        Log.i("NewsList", "Checking Internet Connection...");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as connected.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            Log.i("NewsList", "Internet Connection found.");
            connected = true;
        } else {
            Log.i("NewsList", "Internet Connection not found.");
        }

        return connected;
    }

    public String getAppOwner() {
        SharedPreferences shared_preferences = getSharedPreferences(
                "shared_preferences_test", Context.MODE_PRIVATE);
        return shared_preferences.getString(
                "App_Owner", "");
    }

    public String getAppUser() {
        SharedPreferences shared_preferences = getSharedPreferences(
                "shared_preferences_test", Context.MODE_PRIVATE);
        return shared_preferences.getString(
                "App_User", "");
    }

    // Stores the image bytes in chunks of at most 999999 bytes
    public void setimagedatabase(String url, byte[] byts) {
        int chunksize = 999999;
        List<byte[]> result = new ArrayList<byte[]>();
        for (int start = 0; start < byts.length; start += chunksize) {
            int end = Math.min(byts.length, start + chunksize);
            result.add(Arrays.copyOfRange(byts, start, end));

        }

        // The first chunk takes the row kept under this url; each later chunk is added after it.
        for (byte bi[] : result) {
            // The reference comparison picks out the first chunk object, not a chunk with equal
            // bytes.
            if (bi == result.get(0)) imagedbHandler.addContact_initilize(url, bi);
            else imagedbHandler.addContact_chunk(url, bi);
        }

    }

    public static byte[] encodeToBlob(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // JPEG quality 99.
            image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        } catch (Exception e) {
            image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        }
        byte[] b = baos.toByteArray();

        return b;
    }

    /**
     * Queues a server download of one image key for an ImageView and starts the chain if it is not
     * running.
     */
    public void newpicture(String pictureUrl, ImageView imageView) {
        server_db_img.add(pictureUrl);
        server_db_view.add(imageView);
        if (!do_newpicture) {
            do_newpicture();
        }

    }

    /**
     * Downloads the head key as key + ".jpg" from the owner's image folder, stores it in the image
     * database and shows it. The head is removed whether or not that worked, then the flag is
     * cleared and the next item starts on a new thread; with an empty queue the flag is just
     * cleared.
     */
    public void do_newpicture() {
        do_newpicture = true;
        if (server_db_img.size() > 0) {
            Thread imageThread = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    String baseUrl = "http://appserver.example/app/websites/"
                            + getAppOwner() + "/img/";
                    try {
                        String urlstring = baseUrl + server_db_img.get(0)
                                + ".jpg";
                        urlstring = urlstring.trim();
                        URL url = new URL(urlstring);
                        HttpURLConnection connection = (HttpURLConnection) url
                                .openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        final Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        setimagedatabase(server_db_img.get(0),
                                encodeToBlob(myBitmap));
                        // the queue's head is removed below before this runs on the UI thread
                        final ImageView view = server_db_view.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(myBitmap);

                            }
                        });
                    } catch (Exception e) {

                    }
                    server_db_img.remove(0);
                    server_db_view.remove(0);
                    do_newpicture = false;
                    do_newpicture();
                    System.gc();
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            });
            imageThread.start();
        } else {
            do_newpicture = false;
        }

    }

    /**
     * Downloads a slider image on the calling thread, the simagesetter worker, from a path built
     * from app_owner and app_user, stores it in chunks and passes it to setimageswither; any
     * failure is only logged.
     */
    public void newpicture(final String pictureUrl, final ImageSwitcher imageView) {
        try {
            String urlstring = "http://appserver.example/app/" + app_owner + "/"
                    + app_user + "/" + pictureUrl + ".jpg";
            urlstring = urlstring.trim();
            URL url = new URL(urlstring);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            final Bitmap myBitmap = BitmapFactory.decodeStream(input);
            setimagedatabase(pictureUrl, encodeToBlob(myBitmap));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setimageswither(imageView, myBitmap,
                            pictureUrl);
                }
            });
        } catch (Exception e) {
            Log.e("eror in newpicture", "**************************************");
        }

    }

    public void menu_open(View v) {
        slidingMenu.toggle();
    }


    /**
     * The hardware menu key is consumed and does nothing.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keycode, e);
    }


    public void onclick_notereader_setting(View v) {
        slidingMenu.toggle();
    }

    /**
     * Parses the menu on "##$##" and keeps parts containing "##@##". menu_save starts the string
     * with the separator, so the empty first part is dropped here. Then it attaches a two-sided
     * SlidingMenu, navigation on the left and the menu list on the right, 2/3 of the screen wide
     * (1080 px gives 720). A tap runs an item and closes the menu; a long press opens its options.
     */
    public void menu_initialize() {
        menu_contant.clear();
        String[] Strings = getMenufromDB().split(Pattern.quote("##$##"));
        for (String string : Strings) {
            if (string.contains("##@##")) {
                menu_contant.add(new menuitems(string));
            }
        }

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.attachToActivity(ThirdActivity.this,
                SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.navigation_main);
        slidingMenu.setSecondaryMenu(R.layout.menu_layout);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        slidingMenu.setBehindWidth(displaymetrics.widthPixels * 2 / 3);
        new slidinghelper(ThirdActivity.this);

        ListView list = (ListView) findViewById(R.id.listView);
        menuAdapter = new ListAdapter(ThirdActivity.this);
        menuAdapter.setData(menu_contant);
        list.setAdapter(menuAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                list_dostuff(arg2);
                slidingMenu.toggle();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                list_edith(arg2);
                return true;
            }
        });
    }

    /**
     * Leaves this page after slidinghelper handles the tapped navigation view.
     */
    public void onclick_nav(View v) {
        new slidinghelper(ThirdActivity.this, v);
        finish();
    }

    /**
     * Options by index: 0 renames, 1 moves, 2 removes menu item nu.
     */
    public void list_edith(final int nu) {
        Vibrator v1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 50 milliseconds
        v1.vibrate(50);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setTitle("Select:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, R.layout.item_dialoge_checkmark);
        arrayAdapter.add("Edith Name");
        arrayAdapter.add("Move");
        arrayAdapter.add("Remove");
        builderSingle.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        dialog.dismiss();

                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                list_edithing(nu);
                                break;
                            case 1:
                                list_moving(nu);
                                break;
                            case 2:
                                list_removing(nu);
                                break;


                        }


                    }
                });
        builderSingle.show();
    }

    /**
     * Entry 0 of an item's datas is its name; a blank name is rejected with a toast, and the field
     * is filled with the current name after the dialog is shown.
     */
    public void list_edithing(final int nu) {
        final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
        AlertDialog.Builder builderInner = new AlertDialog.Builder(
                this);
        builderInner.setView(view);

        builderInner.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderInner.setPositiveButton("Edith",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edt = (EditText) view
                                .findViewById(R.id.edt_menu);
                        String text = edt.getText().toString();
                        if (!text.trim().equals("")) {
                            menu_contant.get(nu).datas.set(0, text);
                            menu_save();
                            menuAdapter.notifyDataSetChanged();

                        } else {
                            ToasterIamge("Name can't be empty", R.drawable.ic_fail, "#e30000");

                        }
                        dialog.dismiss();
                    }
                });
        builderInner.show();
        EditText edt = (EditText) view
                .findViewById(R.id.edt_menu);
        edt.setText(menu_contant.get(nu).datas.get(0));

    }

    public void list_removing(final int pos) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(
                this);
        builderInner.setTitle("Remove this file?");

        builderInner.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderInner.setPositiveButton("Remove",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Removes the item and saves the menu without further checks.
                        menu_contant.remove(pos);
                        menu_save();
                        menuAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                });
        builderInner.show();
    }

    /**
     * The list leaves out item nu, so pos counts items without it; after nu is taken out, putting
     * it in at pos places it just before the chosen item. Example: [A,B,C,D] moving A and choosing
     * C gives pos 1, then [B,C,D], then [B,A,C,D].
     */
    public void list_moving(final int nu) {
        if (menu_contant.size() > 1) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(
                    this);
            builderInner.setTitle("Move before than:");

            builderInner.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.item_dialoge_checkmark);
            for (int i = 0; i < menu_contant.size(); i++) {
                if (i != nu) {
                    arrayAdapter.add(menu_contant.get(i).datas.get(0));
                }
            }
            builderInner.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int pos) {

                            menuitems mi = menu_contant.get(nu);
                            menu_contant.remove(nu);
                            menu_contant.add(pos, mi);
                            menu_save();
                            menuAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }
            );
            builderInner.show();

        } else {
            ToasterIamge("There is just one item.", R.drawable.ic_fail, "#e30000");
        }
    }
    /**
     * Type 1 items open the page key in datas[1] in a new ThirdActivity; type 2 items open
     * datas[1] as a web address.
     */
    public void list_dostuff(int pos) {
        switch (menu_contant.get(pos).type) {

            case 1:
                try {
                    Intent intent = new Intent(getApplicationContext(), ThirdActivity.class);
                    intent.putExtra("url", menu_contant.get(pos).datas.get(1));
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
            case 2:
                try {
                    fun_url(menu_contant.get(pos).datas.get(1));
                } catch (Exception e) {

                }
                break;

        }
    }


    /**
     * Adds a type 1 item linking to the page of the card whose position tag is on v.
     */
    public void add_menu(final View v) {
        final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setView(view);

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Add",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edt = (EditText) view
                                .findViewById(R.id.edt_menu);
                        String text = edt.getText().toString();
                        if (!text.trim().equals("")) {


                            menuitems mi = new menuitems();
                            mi.type = 1;
                            mi.datas.add(text);
                            mi.datas.add(cards.get(Integer.valueOf(v.getTag().toString())).url);

                            menu_contant.add(mi);
                            menuAdapter.notifyDataSetChanged();

                            ThirdActivity.this.slidingMenu.toggle();

                            menu_save();
                        } else {
                            ToasterIamge("Name can't be empty", R.drawable.ic_fail, "#e30000");

                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();

    }

    /**
     * Options: 0 adds a web address, 1 adds the current page, 2 lets the user pick one of
     * dbHandler.getRoots.
     */
    public void add_menu_link(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setTitle("add to menu");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, R.layout.item_dialoge_checkmark);
        arrayAdapter.add("web url");
        arrayAdapter.add("this page");
        arrayAdapter.add("pages");
        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        dialog.dismiss();

                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                add_menu_url();
                                break;
                            case 1:
                                final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        ThirdActivity.this);
                                builder.setView(view);

                                builder.setNegativeButton("cancel",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setPositiveButton("add",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EditText edt = (EditText) view
                                                        .findViewById(R.id.edt_menu);
                                                String text = edt.getText().toString();
                                                if (!text.trim().equals("")) {


                                                    menuitems mi = new menuitems();
                                                    mi.type = 1;
                                                    mi.datas.add(text);
                                                    mi.datas.add(Url);

                                                    menu_contant.add(mi);
                                                    menuAdapter.notifyDataSetChanged();

                                                    ThirdActivity.this.slidingMenu.toggle();

                                                    menu_save();
                                                } else {
                                                    ToasterIamge("Name can't be empty.", R.drawable.ic_fail, "#e30000");

                                                }
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                builder.show();
                                break;
                            case 2:
                                add_menu_pages();
                                break;


                        }


                    }
                });
        builderSingle.show();
    }

    /**
     * The chosen index is used to read getRoots again when the name is confirmed.
     */
    public void add_menu_pages() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setTitle("choose page");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, R.layout.item_dialoge_checkmark);
        for (String string : dbHandler.getRoots()) {
            arrayAdapter.add(string);
        }

        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which1) {

                        final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ThirdActivity.this);
                        builder.setView(view);

                        builder.setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton("add",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EditText edt = (EditText) view
                                                .findViewById(R.id.edt_menu);
                                        String text = edt.getText().toString();
                                        if (!text.trim().equals("")) {


                                            menuitems mi = new menuitems();
                                            mi.type = 1;
                                            mi.datas.add(text);
                                            mi.datas.add(dbHandler.getRoots().get(which1));

                                            menu_contant.add(mi);
                                            menuAdapter.notifyDataSetChanged();

                                            ThirdActivity.this.slidingMenu.toggle();
                                            menu_save();
                                        } else {
                                            ToasterIamge("Name can't be empty.", R.drawable.ic_fail, "#e30000");

                                        }
                                        dialog.dismiss();
                                    }
                                }
                        );
                        builder.show();
                    }
                });
        builderSingle.show();
    }

    public void add_menu_url() {
        final View view = getLayoutInflater().inflate(R.layout.menu_new_url, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setView(view);

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("Add",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edt = (EditText) view
                                .findViewById(R.id.edt_menu);
                        String text = edt.getText().toString();
                        EditText edt1 = (EditText) view
                                .findViewById(R.id.edt_menu1);
                        String text1 = edt1.getText().toString();
                        // Both the name and the address must be non-blank; the item is saved as
                        // type 2.
                        if (!text.trim().equals("") & !text1.trim().equals("")) {

                            menuitems mi = new menuitems();
                            mi.type = 2;
                            mi.datas.add(text);
                            mi.datas.add(text1);

                            menu_contant.add(mi);
                            menuAdapter.notifyDataSetChanged();
                            menu_save();

                        } else {

                            ToasterIamge("Please inter anther name", R.drawable.ic_fail, "#e30000");
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();

    }

    /**
     * Every code gets "##$##" in front; example: two items give "##$##c1##$##c2".
     */
    public void menu_save() {
        String codes = "";
        for (menuitems mi : menu_contant) {
            codes += "##$##" + mi.getcode();
        }
        saveMenutoDB(codes);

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


}
