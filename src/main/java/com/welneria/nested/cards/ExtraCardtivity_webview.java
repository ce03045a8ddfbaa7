/*
 * Lets the user create or edit a card of type 6 that holds a page address, a title and a picture,
 * then hands the finished card to ThirdActivity.instance.AddCart and closes. onCreate reads the
 * card index from the intent, and cardinfo either fills the fields from
 * ThirdActivity.instance.cards or loads a placeholder picture for a new card (index -1).
 * onclick_img supplies the picture in one of three ways: a camera or gallery result handled in
 * onActivityResult, a stored picture whose name goes into outurl, or a typed image URL also kept
 * in outurl. In saveAsyncTask, cardBitmap and outurl decide whether the card's ImageId is the
 * outurl string or a new id under which cardBitmap's JPEG bytes are stored in chunks.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.databasepics;
import com.welneria.nested.pages.setstatuscolor;
import com.welneria.nested.pages.stylish;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ExtraCardtivity_webview extends Activity {

    /**
     * Card sub type written into the saved card; cardinfo replaces it with the edited card's own
     * value.
     */
    int subtype = 10;
    /**
     * Placeholder decoded into cardBitmap for a new card, so a new card has a bitmap before any
     * picture is picked.
     */
    int defualt_res = R.drawable.ic_extra_webpage;
    int layoutId = R.layout.dialoge_card_spacial_1;
    String Url = "";
    /**
     * Name of a stored picture or a typed image URL; when non-empty, saveAsyncTask uses it as the
     * card's ImageId instead of storing cardBitmap.
     */
    String outurl = "";
    String MainText = "";
    String del = "";
    /**
     * Index handed to AddCart; stays -1 unless cardinfo runs and copies its argument here.
     */
    int numbersaver = -1;
    EditText edt;
    ImageView img;
    View view;
    /**
     * Index of the edited card from the intent; saveAsyncTask treats -1 as a new card.
     */
    int pos;

	private File imageFile;
    private File destImage;
    private File dir;
    ListView listview;
    private static final int SELECT_PICTURE = 1;
    /**
     * Camera output path kept as a string so onActivityResult can rebuild imageFile when that
     * field is null.
     */
    private String cameraFilePath = null;
    
    /**
     * Picture shown in imageView1 and saved with the card; set by cardinfo, the pickers,
     * RotateBitmap and the worker in onActivityResult.
     */
    Bitmap cardBitmap = null;
    /**
     * True when the worker in onActivityResult must decode the camera output file instead of a
     * returned URI.
     */
    boolean camera = false;
    List<Contact> mylist;
    ImageDataBaseHandler dbhandler;

    /**
     * Needs edt to be found already, which cardinfo does before calling this.
     */
    public void setDefualts() {

        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        edt1.setHint("Page address");
        edt.setHint("Enter title here");
    }

    /**
     * Returns true when the page address field is empty; saveAsyncTask treats true as a missing
     * field.
     */
    public boolean ChechnewSetting() {

        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        boolean tof = (edt1.getText().toString().equals(""));
        return tof;

    }


    /**
     * A null or empty list throws inside the try and leaves the field unchanged.
     */
    public void getData(List<String> list) {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        try {
            edt1.setText(list.get(0));
        } catch (Exception ex) {
        }

    }

    /**
     * Packs the page address into a one-element list stored as the card's stringlist; getData
     * reads element 0 back when the card is edited.
     */
    public List<String> spatialData() {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        List<String> list = new ArrayList<String>();
        list.add(edt1.getText().toString());
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);

        new setstatuscolor(this, DeskActivity.instance.theme_color);

        dbhandler = new ImageDataBaseHandler(getApplicationContext());
        // Opened before cardinfo, which reads stored picture bytes through it.
        dbhandler.open();

        // Missing extras throw here and skip cardinfo, so edt, img and numbersaver keep their
        // initial values until saveAsyncTask looks up edt and img.
        try {
            pos = getIntent().getExtras().getInt("pos");
            Url = getIntent().getExtras().getString("pos");
            cardinfo(pos);
        } catch (Exception ex) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the transition plays each time.
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the same way as the cancel button, so nothing is saved.
        onclick_cancel(null);
    }

    /**
     * Integer.valueOf succeeds for a numeric tag and the method then does nothing; a null or
     * non-numeric tag throws, and only then is the source dialog shown.
     */
    public void onclick_img(View v) {
        try {
            Integer.valueOf(v.getTag().toString());
        } catch (Exception ex) {

            final Activity activity = this;

            AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
            builderInner.setTitle("select source:");

            builderInner.setNegativeButton("Cancel", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });

            // The adapter's three items map by position to the switch below: 0 camera or gallery,
            // 1 stored pictures, 2 image URL.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_dialoge_checkmark);

            arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
            arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
            arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));

            builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    switch (pos) {
                        case 0:

                            // Camera output goes into a "Nested" folder at the root of external
                            // storage, created on first use.
                            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
                            if (!dir.isDirectory()) {
                                dir.mkdir();
                            }

							// Milliseconds since the epoch name the file, so captures a
							// millisecond or more apart get different names.
							destImage = new File(dir, new Date().getTime() + ".jpg");
                            cameraFilePath = destImage.getAbsolutePath();

                            try {
                                // The empty file gives the camera app its output target; a failure
                                // is only logged and the chooser still opens.
                                if (!destImage.createNewFile()) {
                                    Log.e("check", "unable to create empty file");
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            imageFile = new File(destImage.getAbsolutePath());

                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));

                            Intent pickIntent = new Intent();
                            pickIntent.setType("image/*");
                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

                            String pickTitle = "choose :";

                            // The chooser lists gallery apps for ACTION_GET_CONTENT and adds the
                            // camera intent as an extra entry, so both sources return under
                            // SELECT_PICTURE.
                            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{i});

                            startActivityForResult(chooserIntent, SELECT_PICTURE);

                            break;
                        case 1:

                            View v = getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);

                            AlertDialog.Builder builderInner = new AlertDialog.Builder(activity);
                            builderInner.setView(v);
                            builderInner.setTitle("choose a picture :");

                            builderInner.setNegativeButton("cancel", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });


                            AlertDialog alertDia = builderInner.show();
                            GridView gridV = (GridView) v.findViewById(R.id.gridView1);

                            gridV.setSelector(R.drawable.mainactivity_selector);

                            // The listener is set before databasepics is built with this grid and
                            // dialog; it closes through databasepics.intanse.newcarddialog.
                            gridV.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView parent, View view, int position, long id) {
                                    // The picture's name becomes outurl, so on save the card
                                    // points at this stored picture and no new copy is written.
                                    outurl = databasepics.intanse.bitmapsNames.get(position);
                                    ImageView img1 = (ImageView) findViewById(R.id.imageView1);

                                    try {
                                        // If the stored bytes cannot be decoded, cardBitmap keeps
                                        // its previous value even though outurl has already
                                        // changed.
                                        cardBitmap = decodeBlob(dbhandler.getContant(outurl));
                                    } catch (Exception ex) {
                                    }

                                    try {
                                        img1.setImageBitmap(cardBitmap);
                                    } catch (Exception ex) {

                                    }
                                    databasepics.intanse.newcarddialog.cancel();
                                }
                            });
                            new databasepics(activity, gridV, alertDia);
                            break;

                        case 2:
                            ImageView img2 = (ImageView) findViewById(R.id.imageView1);
                            // The preview is cleared before the URL dialog opens; cancelling
                            // leaves it blank while cardBitmap still holds the earlier picture.
                            img2.setImageDrawable(null);
                            final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setView(view);

                            builder.setNegativeButton("cancel", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {

                                    dialog.dismiss();
                                }
                            });

                            builder.setPositiveButton("add", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {

                                    EditText edt = (EditText) view.findViewById(R.id.edt_menu);
                                    String url = edt.getText().toString();
                                    dialog.dismiss();

                                    // Blank or whitespace input only shows the failure toast.
                                    if (!url.trim().equals("")) {

                                        if (!url.contains("http://")) {
										if (!url.contains("https://")) {
											url = "http://" + url;
										}
                                        }

                                        outurl = url;
                                        ImageView img = (ImageView) findViewById(R.id.imageView1);
                                        // The icon only makes cardBitmap non-null so a new card
                                        // passes the save check; because outurl is non-empty,
                                        // doInBackground saves the URL as ImageId and never stores
                                        // this bitmap.
                                        cardBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_add);

                                        img.setImageBitmap(null);
                                        ImageDownloader downloader = new ImageDownloader(activity);
                                        // The preview comes from the URL through ImageDownloader,
                                        // not from cardBitmap.
                                        downloader.displayImage(img, outurl, null);
                                        databasepics.intanse.newcarddialog.cancel();

                                    } else
                                        ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
                                }
                            });

                            new databasepics(activity, builder.show());
                            break;
                    }
                }
            });
            builderInner.show();
        }
    }

    public void onclick_save(View v) {

        // Validation, storage and handing over the card all happen inside saveAsyncTask.
        new saveAsyncTask().execute();

    }

    /**
     * onPreExecute validates on the UI thread, doInBackground stores the picture if needed,
     * onPostExecute builds and hands over the card. A cancel(true) in onPreExecute means
     * doInBackground never runs and onPostExecute is not called.
     */
    public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the edited card's current ImageId after onPreExecute, until doInBackground
         * replaces it.
         */
        String urlid = "";

        @Override
        protected void onPreExecute() {

            // The progress dialog is cancelled here only when validation fails.
            AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_webview.this, getResources().getString(R.string.dialoge_saving));

            edt = (EditText) findViewById(R.id.edit1);
            img = (ImageView) findViewById(R.id.imageView1);
            boolean error = true;
            if (pos != -1) {
                urlid = ThirdActivity.instance.cards.get(pos).ImageId;
                // The non-short-circuit | evaluates every operand; editing needs title and page
                // address but no new picture, since the card already has one.
                if (edt.getText().toString().trim().equals("") | ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            } else {

                // A new card needs title, page address and cardBitmap; cardinfo's placeholder
                // usually makes cardBitmap non-null unless that decode failed.
                error = edt.getText().toString().trim().equals("");

                if ((cardBitmap == null) | error | ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {

                // Precedence: a non-empty outurl wins, otherwise cardBitmap is stored under a new
                // id, otherwise urlid is left as it was ("" for a new card).
                if (!outurl.equals("")) {
                    urlid = outurl;
                } else if (cardBitmap != null) {

                    // The id is written into the picture store before setupdated records it in
                    // preferences.
                    urlid = setImageId(null);
                    setimagedatabase(urlid, encodeToBlob(cardBitmap));
                    setupdated(urlid);

                }

            } catch (Exception ex) {
                // onPostExecute does not read this result, so the card is still built with
                // whatever urlid holds.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Card card = new Card();
            // Only when editing with cardBitmap null is the card's old ImageId kept; otherwise
            // urlid is used.
            if (pos == -1) {
                card.ImageId = urlid;
            } else if (cardBitmap != null)
                card.ImageId = urlid;
            else
                card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;

            card.Type = 6;
            card.text = edt.getText().toString();
            card.subType = subtype;
            card.seturlsetting();
            card.stringlist = spatialData();
            // numbersaver carries the edited index, or -1 for a new card.
            ThirdActivity.instance.AddCart(card, numbersaver);
            cardBitmap = null;
            finish();
        }
    }

    /**
     * Keeps the ids in one preference string joined by "##@##". Example: saved "##@##3" and url
     * "7" split into "" and "3", nothing matches, so "##@##3##@##7" is written; calling again with
     * "3" writes the string back unchanged.
     */
    public void setupdated(String url) {

        String savedUrls = getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).getString("sharing_url_update_image", "");
        String[] urlsstring = savedUrls.split("##@##");
        boolean check = false;
        for (String savedUrl : urlsstring) {
            if (savedUrl != null)
                if (!savedUrl.trim().equals("")) {
                    if (savedUrl.trim().equals(url)) {
                        check = true;
                    }
                }
        }
        if (!check)
            savedUrls += "##@##" + url;
        // commit writes synchronously, and here it runs on the AsyncTask's worker thread.
        getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).edit().putString("sharing_url_update_image", savedUrls).commit();

    }

    public void onclick_cancel(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception ex) {
        }
        // Closes without saving anything.
        finish();
    }

    /**
     * An index above -1 loads that card from ThirdActivity.instance.cards; anything else loads the
     * placeholder. edt and img are looked up first because setDefualts and the steps below use
     * them.
     */
    public void cardinfo(int number) {
        edt = (EditText) findViewById(R.id.edit1);
        img = (ImageView) findViewById(R.id.imageView1);
        numbersaver = number;
        Card card = new Card();

        if (number > -1) {

            setDefualts();
            card = ThirdActivity.instance.cards.get(number);
            try {

                // If the stored bytes are missing or undecodable, the preview stays blank but the
                // card's text and settings still load.
                img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
                del = card.ImageId;

            } catch (Exception e1) {
            }

            // cardBitmap takes card.image rather than the decoded preview, so on save a new stored
            // copy is made only if card.image or a later pick is non-null.
            cardBitmap = card.image;
            edt.setText(card.text);
            subtype = card.subType;
            getData(card.stringlist);

        } else {

            try {

                // The placeholder becomes both the preview and cardBitmap.
                cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
                img.setImageBitmap(cardBitmap);

            } catch (Exception e1) {
            }

            setDefualts();
        }
    }

    /**
     * A null array throws from decodedByte.length; the result is null when the bytes are not an
     * image. The purgeable and input-shareable flags are ignored from Android 5.0 onward.
     */
    public static Bitmap decodeBlob(byte[] decodedByte) {
        Options opts = new Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];

        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
    }

    /**
     * Short toast across the top with an icon and coloured background; an unparseable colour
     * leaves the layout's own background.
     */
    public void ToasterIamge(String message, int res, String color) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

        try {
            layout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception ex) {
        }

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Text-only long toast with the icon hidden, posted to the UI thread so any thread may call
     * it; errors are swallowed.
     */
    public void Toaster(String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                    ImageView image = (ImageView) layout.findViewById(R.id.image);
                    image.setVisibility(View.GONE);

                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(message);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();

                } catch (Exception ex) {
                }

            }
        });
    }
    
    /**
     * The theme colour is read on every start, so a change shows when the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int color = 0;
        boolean found = false;

        // read the theme color from the settings database
        try {
            String sep1 = "##^##";
            String sep2 = "##@##";

            new DatabaseHandler(this);
            DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();

            // Entries are separated by "##^##", each as name##@##value; Pattern.quote is needed
            // because split takes a regex and ^ is a metacharacter.
            String datas = dbHandler.getContant("SYS18_Theme");
            String[] strings = datas.split(Pattern.quote(sep1));
            for (String s : strings) {
                if (s.startsWith("theme_color" + sep2)) {
                    // The + 5 skips the five separator characters: "theme_color##@###FF0000" gives
                    // "#FF0000". If several entries match, the last one wins.
                    color = Color.parseColor(s.substring(s.lastIndexOf(sep2) + 5));
                    found = true;
                }
            }

        } catch (Exception ex) {

        }

        // Each view is coloured in its own try, so a missing view does not stop the other.
        if (found) {
            try {
                View v = findViewById(R.id.layoutedithsetting);
                v.setBackgroundColor(color);
            } catch (Exception ex) {
            }
            
            try {
                View v = findViewById(R.id.RelativeLayout_setbackofextra);
                v.setBackgroundColor(color);
            } catch (Exception ex) {
            }
            

        }
    }
    
    /**
     * Rotates cardBitmap 90 degrees clockwise, so a 400x300 picture becomes 300x400; repeated taps
     * keep turning it. A null cardBitmap throws inside the try and nothing changes.
     */
    public void RotateBitmap(View v) {
        
        try {
            
        Matrix matrix = new Matrix();
    	matrix.postRotate(90);
    	cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, 
    			cardBitmap.getWidth(), 
    			cardBitmap.getHeight(), 
    			matrix, 
    			true);
    	ImageView img = (ImageView) findViewById(R.id.imageView1);
    	img.setImageBitmap(cardBitmap);
        
        } catch (Exception ex) {
        }
    	
    }

    /**
     * Shared by onActivityResult, the worker's UI callback and scallinBitmap, which all cancel it.
     */
    AlertDialog waitDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled chooser brings no picture, so the earlier choice stays. Otherwise any
        // picked URL and bitmap are cleared, so the save takes this capture or pick.
        if (resultCode != RESULT_OK)
            return;
        outurl = "";
        cardBitmap = null;

        waitDialog = new stylish().SmoothProgressBar(this, getResources().getString(R.string.dialoge_compressing));

        // Reset so a camera flag from an earlier result cannot redirect this one to the file.
        camera = false;

        try {
            // A null intent or a URI that cannot be read throws, which sends control to the camera
            // branch; requestCode is not checked.
            Uri selectedImage = imageReturnedIntent.getData();
            yourSelectedImage = decodeUri(selectedImage);

        } catch (Exception ex) {

            // no picked image, fall back to the camera output file
            try {
                // imageFile may be null if the activity was recreated while the camera app was
                // open. In that case it is rebuilt from cameraFilePath when that is still set;
                // with neither there is no picture to read, so the wait ends here.
                if (imageFile == null) {
                    if (cameraFilePath != null)
                        imageFile = new File(cameraFilePath);
                    else {
                        Log.e("check", "camera file object null line no 279");
                        waitDialog.cancel();
                        return;
                    }
                } else
                    Log.e("check", imageFile.getAbsolutePath());

                camera = true;
            } catch (Exception s) {

                waitDialog.cancel();
                return;
            }

        }
        try {
            // The decode and re-encode run off the UI thread so that a large camera image does not
            // block the screen. Looper.prepare is called first so that code needing a Looper can
            // run on this thread. Its looper is quit once the work is done, so the thread ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // The camera file is decoded at full size on the worker thread.
                    if (camera)
                        yourSelectedImage = (BitmapFactory.decodeFile(imageFile.getAbsolutePath()));

                    boolean isitdone = true;

                    try {

                        // Target length in pixels for the longer side.
                        int scall_missure = 300;
                        boolean outOfMemory = false;

                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Re-encoding at quality 100 and decoding as RGB_565 uses 2 bytes per
                            // pixel instead of ARGB_8888's 4; inScaled false keeps the pixel size
                            // unchanged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                yourSelectedImage.compress(CompressFormat.WEBP, 100, out);
                            } else {
                                yourSelectedImage.compress(CompressFormat.JPEG, 100, out);
                            }

                            Options o2 = new Options();
                            o2.inDither = false;
                            o2.inPurgeable = false;
                            o2.inPreferredConfig = Bitmap.Config.RGB_565;
                            o2.inScaled = false;
                            o2.inJustDecodeBounds = false;
                            o2.inTargetDensity = 1;
                            yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);

                        } catch (OutOfMemoryError e) {
                            // Out of memory while re-encoding: the original bitmap is scaled
                            // instead, and the second scaling below is skipped.
                            outOfMemory = true;
                            try {
                                yourSelectedImage = scaller(yourSelectedImage, scall_missure);
                            } catch (Exception ex) {
                                yourSelectedImage = null;
                            }

                        }

                        // Normal path: the re-decoded bitmap is scaled so its longer side is at
                        // most 300.
                        if (!outOfMemory) {
                            try {
                                yourSelectedImage = scaller(yourSelectedImage, scall_missure);
                            } catch (OutOfMemoryError e) {

                            }
                        }

                    } catch (Exception ex) {
                        // Exceptions here, such as a null bitmap from a failed decode, leave
                        // isitdone false so the preview and cardBitmap stay unchanged.
                        yourSelectedImage = null;
                        isitdone = false;
                    }

                    final boolean isitdone1 = isitdone;

                    // UI changes go through the main thread; waitDialog is cancelled whatever the
                    // outcome.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (isitdone1) {
                                try {
                                    if (yourSelectedImage != null) {
                                        ImageView img = (ImageView) findViewById(R.id.imageView1);
                                        img.setImageBitmap(yourSelectedImage);
                                        cardBitmap = yourSelectedImage;
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            waitDialog.cancel();

                        }
                    });

                    // Requests collection after the large intermediate bitmaps are dropped.
                    System.gc();

                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();

        } catch (Exception ex) {
            waitDialog.cancel();
        }
    }

    /**
     * Reads the content through the ContentResolver and decodes it at full size, with no sampling.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        Options o = new Options();
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
    }

    /**
     * Decodes Base64 text into a bitmap.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.DEFAULT tolerates line breaks; malformed text throws IllegalArgumentException,
        // and non-image bytes give null.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Lossless-quality WEBP from API 14 onward, JPEG on older versions.
     */
    public static byte[] encodeToBytes(Bitmap image) {

        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            immagex.compress(CompressFormat.WEBP, 100, baos);
        } else {
            immagex.compress(CompressFormat.JPEG, 100, baos);
        }

        return baos.toByteArray();
    }

    /**
     * Written by the worker thread in onActivityResult and read back in its UI callback.
     */
    Bitmap yourSelectedImage;


    /**
     * The id is the store's current row count as text, so 12 rows give "12"; the card argument is
     * not read.
     */
    public String setImageId(Card card) {
        String result = "";

        result = String.valueOf(dbhandler.getcount());


        return result;
    }

    /**
     * Always JPEG at quality 99 whatever the API level, so any transparency is lost; this is the
     * form the picture store receives.
     */
    public static byte[] encodeToBlob(Bitmap image) {

        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            immagex.compress(CompressFormat.JPEG, 99, baos);
        } catch (Exception ex) {
            immagex.compress(CompressFormat.JPEG, 99, baos);
        }

        return baos.toByteArray();

    }

    public void setimagedatabase(String url, byte[] byts) {
        // store the image bytes in chunks of at most chunksize
        int chunksize = 999999;
        List<byte[]> result = new ArrayList<byte[]>();
        // With 2,500,000 bytes the chunks are 999999, 999999 and 500002 bytes; an empty array
        // gives no chunks and no rows.
        for (int start = 0; start < byts.length; start += chunksize) {
            int end = Math.min(byts.length, start + chunksize);
            result.add(Arrays.copyOfRange(byts, start, end));
        }

        // Every chunk goes in under the same url, in order.
        for (byte[] bi : result) {
            dbhandler.addContact(url, bi);
        }

    }

    /**
     * Re-encodes, centre-crops to a square and shrinks it to 300. Example 800x600: x offset 400 -
     * 300 = 100, a 600x600 crop, then 300x300; 600x900 uses y offset 450 - 300 = 150.
     */
    public Bitmap scallinBitmap(Bitmap srcBmp) {

        Bitmap dstBmp;

        try {
            int scall_missure = 300;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                srcBmp.compress(CompressFormat.WEBP, 100, out);
            } else {
                srcBmp.compress(CompressFormat.JPEG, 100, out);
            }

            Options o2 = new Options();
            o2.inDither = false;
            o2.inPurgeable = true;
            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);

            if (srcBmp.getWidth() >= srcBmp.getHeight()) {

                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                        0,
                        srcBmp.getHeight(),
                        srcBmp.getHeight()
                );

            } else {

                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        0,
                        srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                        srcBmp.getWidth(),
                        srcBmp.getWidth()
                );
            }

            // Only squares larger than 300 are shrunk; smaller ones are returned as cropped.
            if (dstBmp.getHeight() > 300)
                dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);

        } catch (Exception ex) {
            // On error the source, possibly already re-decoded, is returned and waitDialog is
            // closed.
            dstBmp = srcBmp;
            waitDialog.cancel();

        }
        return dstBmp;

    }

    /**
     * Shrinks so the longer side equals scall_missure, keeping the aspect ratio with integer
     * division: 1200x900 at 300 gives 300x225, and 900x1600 gives 168x300 (168.75 truncated).
     * Pictures already within the limit are returned as they are.
     */
    public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
        try {

            Bitmap dstBmp = srcBmp;
            int oldSize;

            int X = dstBmp.getWidth();
            int Y = dstBmp.getHeight();

            // A square picture takes the else branch, where both sides end up equal.
            if (X > Y) {
                oldSize = X;
                if (X > scall_missure) {
                    X = scall_missure;
                    Y = (scall_missure * Y) / oldSize;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            } else {
                oldSize = Y;
                if (Y > scall_missure) {
                    Y = scall_missure;
                    X = (scall_missure * X) / oldSize;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            }

            // If anything throws, srcBmp is returned as given, so a null input returns null.
            srcBmp = dstBmp;
        } catch (Exception ex) {
        }

        return srcBmp;
    }

}
