/*
 * Edits one card made of a title, a text field and a picture, then hands the finished card to
 * ThirdActivity.instance. onCreate reads the "pos" extra, and cardinfo fills the fields from the
 * card at that position. A picture comes from onclick_img's three sources: camera or gallery
 * through onActivityResult, images already stored through ImageDataBaseHandler, or a web address.
 * The picture ends up in cardBitmap, in outurl, or in both. onclick_save runs saveAsyncTask, which
 * checks the fields, stores a new picture in the database in chunks under an id taken from the row
 * count, records that id in shared preferences, and builds the Card passed to AddCart. cardBitmap,
 * outurl and yourSelectedImage are shared by dialog listeners, a worker thread and that task, so
 * which source wins depends on the order they are set.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class newsCardtivity extends Activity {
    /**
     * Progress dialog shown while onActivityResult shrinks a picked picture; the worker thread and
     * scallinBitmap cancel it when they finish or fail.
     */
    AlertDialog waitDialog;
    EditText edt;
    ImageView img;
    /**
     * Opened in onCreate before cardinfo runs, because cardinfo and the database picker read image
     * bytes through it by id.
     */
    ImageDataBaseHandler dbhandler;
    /**
     * Position of the edited card in ThirdActivity.instance.cards, with -1 meaning a new card in
     * saveAsyncTask. It stays 0 when the intent has no extras, because the exception is caught in
     * onCreate before cardinfo runs.
     */
    int pos;
    View view;
    ListView listview;
    int layoutId = R.layout.dialoge_card_spacial_1;
    String Url = "";
    /**
     * Key of a chosen picture: either a name from the database grid or a web address. When it is
     * non-empty, the save uses it as the card's ImageId and does not store cardBitmap again.
     */
    String outurl = "";
    String MainText = "";
    String del = "";

    /**
     * Needs edt to be assigned already; cardinfo does that before calling here, otherwise the
     * second hint throws.
     */
    public void setDefualts() {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        edt1.setHint("Enter text here");
        edt.setHint("Enter title here");
    }

    List<Contact> mylist;

    /**
     * Copies only the first entry of a card's stringlist into edt_1. A null or empty list throws
     * inside the try and leaves the field as it was.
     */
    public void getData(List<String> list) {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        try {
            edt1.setText(list.get(0));
        } catch (Exception e2) {

        }

    }

    /**
     * Builds the counterpart of getData: a one-element list holding edt_1's text, which
     * onPostExecute stores as card.stringlist.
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
        // Reads DeskActivity.instance, so that activity's static instance must already be set when
        // this screen opens.
        new setstatuscolor(this, DeskActivity.instance.theme_color);
        // mini database
        dbhandler = new ImageDataBaseHandler(getApplicationContext());
        dbhandler.open();
        // If the extras or the "pos" lookup fail, cardinfo never runs, so the fields get no hints
        // and numbersaver stays -1.
        try {
            pos = getIntent().getExtras().getInt("pos");
            Url = getIntent().getExtras().getString("url");
            cardinfo(pos);
        } catch (Exception e1) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the camera or the gallery also plays this
        // transition.
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    @Override
    public void onBackPressed() {
        // Back acts like the cancel button: the screen finishes and nothing is saved.
        this.onclick_cancel(null);
    }

    /**
     * Request code for the chooser. onActivityResult does not compare it and handles any result
     * that comes back OK.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * The picture to save. Null means no picture is held, which blocks saving a new card in
     * onPreExecute.
     */
    Bitmap cardBitmap = null;

    private File destImage;
    private File dir;

    /**
     * A view whose tag parses as an integer does nothing here. Only a missing or non-numeric tag
     * throws, and the catch then opens the three-way source dialog.
     */
    public void onclick_img(View view) {
        int xe;
        try {
            xe = Integer.valueOf(view.getTag().toString());
        } catch (Exception e) {

            AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
            builderInner.setTitle("select source:");
            builderInner.setNegativeButton("Cancel",
                    new AlertDialog.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            // The three strings are added in order, so the list index maps to the switch cases
            // below: 0 is camera or gallery, 1 is stored pictures, 2 is a web address.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this.getApplicationContext(),
                    R.layout.item_dialoge_checkmark);
            arrayAdapter
                    .add(this.getResources().getString(R.string.dialoge_imagepicker_1));
            arrayAdapter
                    .add(this.getResources().getString(R.string.dialoge_imagepicker_2));
            arrayAdapter.add(this.getResources().getString(R.string.dialoge_imagepicker_3));

            // Kept because inside the listeners below, this refers to the listener and not the
            // activity.
            final Activity cardtivity = this;

            builderInner.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int pos) {
                            // This pos is the list index of the tapped entry and hides the field
                            // of the same name.
                            switch (pos) {
                                case 0:
                                    // from camera or gallery
                                    dir = new File(Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath(), "Nested");
                                    if (!dir.isDirectory()) {
                                        dir.mkdir();
                                    }
                                    // Named by the current time in milliseconds plus ".jpg", so
                                    // repeated captures do not overwrite each other.
                                    destImage = new File(dir, new StringBuilder(String
                                            .valueOf(new Date().getTime()))
                                            .append(".jpg").toString());
                                    // The path string is kept so that onActivityResult can rebuild
                                    // f from it when the result brings no Uri.
                                    cameraFile = destImage.getAbsolutePath();
                                    try {
                                        // A failure here is only logged; the camera is still
                                        // offered.
                                        if (destImage.createNewFile()) {
                                        } else {
                                            Log.e("check",
                                                    "unable to create empty file");
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                    // onActivityResult prefers f and falls back to cameraFile only
                                    // when f is null.
                                    f = new File(destImage.getAbsolutePath());


                                    // EXTRA_OUTPUT makes the camera write the photo into destImage
                                    // instead of returning it in the result.
                                    final Intent i = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(destImage));

                                    Intent pickIntent = new Intent();
                                    pickIntent.setType("image/*");
                                    pickIntent
                                            .setAction(Intent.ACTION_GET_CONTENT);

                                    String pickTitle = "choose :";
                                    // The chooser shows gallery pickers, with the camera added as
                                    // an extra initial intent, so both paths return through
                                    // onActivityResult.
                                    Intent chooserIntent = Intent.createChooser(
                                            pickIntent, pickTitle);

                                    chooserIntent
                                            .putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                                    new Intent[]{i});

                                    newsCardtivity.this.startActivityForResult(chooserIntent,
                                            SELECT_PICTURE);
                                    break;
                                case 1:
                                    // from database
                                    View view2 = getLayoutInflater().inflate(
                                            R.layout.dialoge_databasepics, null);

                                    AlertDialog.Builder builderInner = new AlertDialog.Builder(
                                            cardtivity);
                                    builderInner.setView(view2);
                                    builderInner.setTitle("choose a picture :");
                                    builderInner.setNegativeButton("cancel",
                                            new AlertDialog.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alertDia = builderInner.show();

                                    GridView gridV = (GridView) view2
                                            .findViewById(R.id.gridView1);
                                    gridV.setSelector(R.drawable.mainactivity_selector);
                                    gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent,
                                                                View v, int position, long id) {
                                            // The name at the clicked grid position becomes
                                            // outurl. That name is the key read just below, and
                                            // saving reuses it as ImageId without storing the
                                            // bytes again.
                                            outurl = databasepics.intanse.bitmapsNames
                                                    .get(position);

                                            ImageView img = (ImageView) findViewById(R.id.imageView1);
                                            try {
                                                // If reading or decoding fails, cardBitmap keeps its
                                                // earlier value, so the preview can show the
                                                // previous picture.
                                                cardBitmap = decodeBlob(dbhandler
                                                        .getContant(outurl));
                                            } catch (Exception e) {

                                            }
                                            try {
                                                img.setImageBitmap(cardBitmap);
                                            } catch (Exception e) {

                                            }
                                            // The dialog is closed through the static
                                            // databasepics.intanse rather than alertDia.
                                            databasepics.intanse.newcarddialog
                                                    .cancel();
                                        }
                                    });
                                    new databasepics(newsCardtivity.this,
                                            gridV, alertDia);

                                    break;
                                case 2:

                                    // from url

                                    ImageView img = (ImageView) findViewById(R.id.imageView1);
                                    // The preview is cleared before the address prompt, so a
                                    // cancelled prompt leaves it empty while cardBitmap is
                                    // unchanged.
                                    img.setImageDrawable(null);

                                    View layout = getLayoutInflater().inflate(
                                            R.layout.menu_edit, null);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            cardtivity);
                                    builder.setView(layout);

                                    builder.setNegativeButton("cancel",
                                            new AlertDialog.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setPositiveButton("add",
                                            new AlertDialog.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    EditText edt = (EditText) layout
                                                            .findViewById(R.id.edt_menu);
                                                    String url = edt.getText()
                                                            .toString();
                                                    dialog.dismiss();
                                                    // A blank or whitespace-only address only shows the
                                                    // failure toast.
                                                    if (!url.trim().equals("")) {
                                                        // first add http or
                                                        // https if necessary
                                                        if (url.contains("http://")) {
                                                        } else {
                                                            if (url.contains("https://")) {
                                                            } else {
                                                                url = "http://" + url;
                                                            }
                                                        }

                                                        // The address itself becomes the ImageId when
                                                        // saving; the downloaded picture is never stored in
                                                        // the database.
                                                        outurl = url;
                                                        ImageView img = (ImageView) (findViewById(R.id.imageView1));
                                                        // A placeholder bitmap keeps cardBitmap non-null, so
                                                        // the new-card check in onPreExecute passes. Because
                                                        // outurl is set, doInBackground never stores this
                                                        // placeholder.
                                                        cardBitmap = BitmapFactory
                                                                .decodeResource(
                                                                        cardtivity
                                                                                .getResources(),
                                                                        R.drawable.ic_add);

                                                        img.setImageBitmap(null);
                                                        ImageDownloader imgdown = new ImageDownloader(
                                                                cardtivity);
                                                        imgdown.displayImage(img,
                                                                outurl, null);
                                                        databasepics.intanse.newcarddialog
                                                                .cancel();

                                                    } else {
                                                        // show something to end
                                                        // user
                                                        ToasterIamge(
                                                                "not complete",
                                                                R.drawable.ic_fail,
                                                                "#e30000");
                                                    }
                                                }
                                            });
                                    new databasepics(cardtivity,
                                            builder.show());
                                    break;

                            }
                        }
                    });

            builderInner.show();

        }

    }

    public void onclick_save(View view2) {

        // Checking, storing and building the card all happen in saveAsyncTask.
        new saveAsyncTask().execute();

    }

    public void setupdated(String url) {
        String spf = "shared_preferences_test";
        boolean check = false;
        SharedPreferences myprefs = getSharedPreferences(spf,
                MODE_PRIVATE);
        // Ids are stored, each preceded by ##@##, for example "##@##3##@##5". Splitting gives an
        // empty first piece, which the loop skips.
        String set = myprefs.getString("sharing_url_update_image", "");
        // check becomes true when an entry of the list equals url. The url is appended only when
        // no entry does, and the list is written back.
        String[] urlsstring = set.split("##@##");
        for (String s : urlsstring) {
            if (s != null) {
                if (s.trim().equals("")) {
                    continue;
                }

                if (s.trim().equals(url)) {
                    check = true;
                }
            }
        }
        if (!check) {
            // For the stored text above and url "7", the result is "##@##3##@##5##@##7".
            set += "##@##" + url;
        }
        // commit writes synchronously; this runs inside doInBackground, so the write happens off
        // the UI thread.
        myprefs.edit().putString("sharing_url_update_image", set).commit();

    }

    /**
     * Finishes without saving; the back button also comes here.
     */
    public void onclick_cancel(View view) {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * The position handed to AddCart. It is -1 unless cardinfo ran, and cardinfo copies its
     * argument here.
     */
    int numbersaver = -1;

    /**
     * For a position above -1, fills the title, text, preview and cardBitmap from that card;
     * otherwise it only sets the hints.
     */
    public void cardinfo(int number) {

        edt = (EditText) findViewById(R.id.edit1);

        img = (ImageView) findViewById(R.id.imageView1);
        numbersaver = number;
        Card card = new Card();
        if (number > -1) {
            setDefualts();
            // An index outside cards throws here, up to onCreate's catch, leaving the fields
            // without text.
            card = ThirdActivity.instance.cards.get(number);

            try {
                // Looks up the stored bytes by the card's ImageId. If that fails, the preview
                // stays empty, but cardBitmap is still taken from card.image below.
                img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
                del = card.ImageId;
            } catch (Exception e) {

            }
            // cardBitmap takes the card's in-memory image. Whenever that image is non-null, saving
            // treats it like a newly picked picture.
            cardBitmap = card.image;
            edt.setText(card.text);

            getData(card.stringlist);
        } else {
            setDefualts();

        }

    }

    /**
     * Throws on a null array because of decodedByte.length. BitmapFactory returns null for bytes
     * it cannot decode. The 32 KiB buffer is reused as decode scratch space.
     */
    public static Bitmap decodeBlob(byte[] decodedByte) {

        BitmapFactory.Options op = new BitmapFactory.Options();

        op.inDither = false;
        op.inPurgeable = true;
        op.inInputShareable = true;
        op.inTempStorage = new byte[32 * 1024];

        return BitmapFactory.decodeByteArray(
                decodedByte, 0, decodedByte.length, op);

    }

    /**
     * Builds a toast with an icon, text and background colour. An unparsable colour string leaves
     * the layout's own background. It touches views directly, so it must be called on the UI
     * thread, unlike Toaster.
     */
    public void ToasterIamge(String string, int res, String colo) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        try {
            layout.setBackgroundColor(Color.parseColor(colo));
        } catch (Exception e2) {

        }

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts itself to the UI thread, so it can be called from any thread. It hides the icon, shows
     * for the long duration and swallows any error.
     */
    public void Toaster(final String string) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));

                    ImageView image = (ImageView) layout.findViewById(R.id.image);
                    image.setVisibility(View.GONE);
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(string);

                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any failure while reading or parsing leaves found false, so the layouts keep their own
        // colours.
        int color = 0;
        boolean found = false;
        try {

            String sep1 = "##^##";
            String sep2 = "##@##";

            new DatabaseHandler(this);
            DatabaseHandler dbHandler = new DatabaseHandler(
                    getApplicationContext());
            dbHandler.open();
            // The stored text holds entries separated by ##^##, each written as key##@##value. For
            // example, "theme_color##@###ff0000##^##other##@##x" yields "#ff0000".
            String datas = dbHandler.getContant("SYS18_Theme");
            // split takes a regular expression and ^ is special in one, so the separator is
            // quoted.
            String[] strings = datas.split(Pattern.quote(sep1));

            for (String string : strings) {
                if (string.startsWith("theme_color" + sep2)) {
                    // The +5 is the length of sep2, so the value is all the text after the last
                    // ##@## in the entry. A later theme_color entry replaces an earlier one.
                    color = Color.parseColor(string.substring(string
                            .lastIndexOf(sep2) + 5));
                    found = true;
                }

            }

        } catch (Exception e) {


        }
        // The two views are coloured separately, so if one is missing from the layout the other is
        // still painted.
        if (found) {

            try {

                View numberLayout = findViewById(R.id.layoutedithsetting);
                numberLayout.setBackgroundColor(color);
            } catch (Exception e) {

            }
            try {

                View numberLayout = findViewById(R.id.RelativeLayout_setbackofextra);
                numberLayout.setBackgroundColor(color);
            } catch (Exception e) {

            }

        }

    }

    /**
     * Turns cardBitmap a quarter turn, swapping its sides: 300 x 200 becomes 200 x 300. With no
     * bitmap, the exception is swallowed and nothing changes.
     */
    public void RotateBitmap(View view) {

        try {

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0,
                    cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
            ImageView img = (ImageView) findViewById(R.id.imageView1);
            img.setImageBitmap(cardBitmap);
        } catch (Exception e1) {

        }
    }

    /**
     * Written by the worker thread in onActivityResult and read in its UI-thread callback.
     */
    Bitmap yourSelectedImage;

    private File f;
    private String cameraFile = null;
    /**
     * Set when the result had no readable Uri and the picture must be decoded from the camera file
     * on the worker thread.
     */
    boolean camera = false;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
        // and cardBitmap are cleared, so the save takes this capture or pick.
        if (resultCode != RESULT_OK)
            return;
        outurl = "";
        cardBitmap = null;
        waitDialog = new stylish().SmoothProgressBar(newsCardtivity.this, getResources()
                .getString(R.string.dialoge_compressing));

        waitDialog.setMessage("\u0627\u0644\u06af\u0648\u0631\u06cc\u062a\u0645 \ufffd?\u0634\u0631\u062f\u0647 \u0633\u0627\u0632\u06cc \u062f\u0631 \u062d\u0627\u0644 \u0627\u062c\u0631\u0627\u0633\u062a \u060c \u0644\u0637\ufffd?\u0627 \u0635\u0628\u0648\u0631 \u0628\u0627\u0634\u06cc\u062f ...");
        waitDialog.setCancelable(false);
        waitDialog.show();
        camera = false;
        try {

            // Gallery picks return a Uri here. If this throws, for example on a null returned
            // Intent, the camera file is tried instead.
            Uri selectedImage = imageReturnedIntent.getData();

            yourSelectedImage = decodeUri(selectedImage);
        } catch (Exception e) {

            try {
                // f normally survives from onclick_img. When it is null, it is rebuilt from the
                // saved path string.
                if (f == null) {
                    if (cameraFile != null) {
                        f = new File(cameraFile);
                    } else {
                        // Neither is set, so there is no picture to read: the wait ends here.
                        Log.e("check", "camera file object null line no 279");
                        waitDialog.cancel();
                        return;
                    }
                } else {
                    Log.e("check", f.getAbsolutePath());

                }
                camera = true;
            } catch (Exception e2) {
                waitDialog.cancel();
                return;
            }
        }

        try {

            // Decoding and recompressing run off the UI thread; the result comes back through
            // runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Looper.loop() does not return until the looper quits, so the looper is quit
                    // before it and this thread ends after it posts its result.
                    Looper.prepare();
                    if (camera) {

                        // Decoded shrunk near the 300 px cap, as in decodeUri, so a large photo fits in memory.
                        BitmapFactory.Options size = new BitmapFactory.Options();
                        size.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(f.getAbsolutePath(), size);
                        // For a 4000 x 3000 photo this gives 13, which the decoder rounds down to
                        // the power of two 8, yielding 500 x 375.
                        size.inSampleSize = Math.max(1, Math.max(size.outWidth, size.outHeight) / 300);
                        size.inJustDecodeBounds = false;
                        yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath(), size);
                    }
                    boolean isitdone = false;
                    try {
                        int scall_missure = 300;
                        boolean done = true;
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();


                            // Round-trips the picture through a quality-100 encode and decodes it
                            // as RGB_565, which uses two bytes per pixel instead of four.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
                            } else {
                                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }


                            BitmapFactory.Options o2 = new BitmapFactory.Options();
                            o2.inDither = false;
                            o2.inPurgeable = false;
                            o2.inPreferredConfig = Bitmap.Config.RGB_565;
                            o2.inScaled = false;
                            o2.inJustDecodeBounds = false;
                            o2.inTargetDensity = 1;
                            yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
                        } catch (OutOfMemoryError e) {
                            try {
                                yourSelectedImage = scaller(yourSelectedImage, scall_missure);
                                done = true;

                            } catch (Exception e2) {
                                yourSelectedImage = null;
                                done = false;

                            }
                            isitdone = done;
                        }

                        try {
                            // Caps the longer side at 300: 500 x 375 becomes 300 x 225. A null
                            // picture makes scaller return null, which the null check in the UI
                            // callback handles.
                            yourSelectedImage = scaller(yourSelectedImage, scall_missure);
                        } catch (OutOfMemoryError e) {
                        }

                        isitdone = done;


                    } catch (Exception e) {
                        // Any other exception leaves isitdone false, so the UI callback only
                        // closes the wait dialog.
                        yourSelectedImage = null;

                    }
                    final boolean isitdone1 = isitdone;
                    // The wait dialog is cancelled on every path of this callback. The preview and
                    // cardBitmap change only when a non-null picture was produced.
                    newsCardtivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (isitdone1) {
                                try {
                                    if (yourSelectedImage != null) {
                                        ImageView img = (ImageView) findViewById(R.id.imageView1);
                                        img.setImageBitmap(yourSelectedImage);
                                        cardBitmap = yourSelectedImage;
                                    }
                                } catch (Exception e) {

                                }
                            }
                            waitDialog.cancel();
                        }
                    });

                    System.gc();
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();

        } catch (Exception e) {
            // Only reached if the thread cannot be created or started; the dialog must not stay
            // open.
            waitDialog.cancel();

        }

    }

    /**
     * Opens the Uri twice, because the first decode reads the stream for the size alone.
     */
    private Bitmap decodeUri(Uri selectedImage)
            throws FileNotFoundException {

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The size is read first, so the picture is decoded already shrunk near the 300 px it is
        // scaled to, and a large photo does not run out of memory here.
        o2.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        // 1200 x 800 gives 4 and decodes at 300 x 200. A picture whose longer side is under 300
        // gives 0, raised to 1.
        o2.inSampleSize = Math.max(1, Math.max(o2.outWidth, o2.outHeight) / 300);
        o2.inJustDecodeBounds = false;
        o2.inDither = false;
        o2.inPurgeable = true;
        o2.inInputShareable = true;

        return BitmapFactory.decodeStream(getContentResolver()
                .openInputStream(selectedImage), null, o2);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; undecodable image bytes
     * give null.
     */
    public static Bitmap decodeBase64(String encodedImage) {

        byte[] decodedByte = Base64.decode(encodedImage, Base64.DEFAULT);

        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Encodes as JPEG at quality 99, so any transparency is lost.
     */
    public static byte[] encodeToBytes(Bitmap immagex) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        byte[] b = baos.toByteArray();

        return b;
    }

    /**
     * The new id is the current row count as decimal text: 12 rows give "12". The card argument is
     * not read.
     */
    public String setImageId(Card card) {
        int c = dbhandler.getcount();

        return String.valueOf(c);
    }

    /**
     * Tries the JPEG encode a second time if the first throws. A second failure propagates to
     * doInBackground, which then returns false.
     */
    public static byte[] encodeToBlob(Bitmap immagex) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        } catch (Exception e) {
            // one more attempt
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        }
        byte[] b = baos.toByteArray();

        return b;
    }

    /**
     * Runs in three steps: onPreExecute checks the fields on the UI thread, doInBackground stores
     * the picture, and onPostExecute builds and hands over the card, then finishes.
     */
    public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The ImageId the saved card will get. It starts as the existing card's id, or as empty
         * text for a new card.
         */
        String urlid = "";

        @Override
        protected void onPreExecute() {

            // This dialog is cancelled here only when the check fails; on success the activity
            // finishes.
            final AlertDialog pDialog = new stylish().SmoothProgressBar(newsCardtivity.this,
                    getResources().getString(R.string.dialoge_saving));
            pDialog.setMessage("ذخیره ی محتوا");
            pDialog.setCancelable(false);
            pDialog.show();

            edt = (EditText) findViewById(R.id.edit1);
            img = (ImageView) findViewById(R.id.imageView1);
            EditText edt1 = (EditText) findViewById(R.id.edt_1);
            // An existing card needs both text fields filled but no new picture, since its old
            // ImageId can be kept.
            if (pos != -1) {
                urlid = ThirdActivity.instance.cards.get(pos).ImageId;

                if (!(edt.getText().toString().trim().equals("") | edt1
                        .getText().toString().trim().equals(""))) {

                } else {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
                            R.drawable.ic_fail, "#e30000");
                    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                    // no card is added and the screen stays open for correction.
                    cancel(true);
                    pDialog.cancel();
                }
            } else {
                // A new card also needs cardBitmap, so a title and text without a picture are
                // refused.
                if (!((cardBitmap == null)
                        | edt.getText().toString().trim().equals("") | edt1
                        .getText().toString().trim().equals(""))) {

                } else {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",
                            R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // outurl wins over cardBitmap. Only a bitmap without a key is stored, under a
                // fresh id that is then recorded by setupdated. With neither, urlid keeps its
                // value from onPreExecute.
                if (!outurl.equals("")) {

                    urlid = outurl;
                } else if (cardBitmap != null) {
                    urlid = setImageId(null);

                    setimagedatabase(urlid, newsCardtivity.encodeToBlob(cardBitmap));
                    setupdated(urlid);

                }

            } catch (Exception e) {

                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A new card always takes urlid. An existing card takes urlid only when cardBitmap is
            // set; otherwise it keeps its previous ImageId.
            Card card = new Card();
            if (pos == -1) {
                card.ImageId = urlid;
            } else {
                if (cardBitmap != null) {
                    card.ImageId = urlid;
                } else {
                    card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
                }
            }
            card.Type = 8;
            card.text = edt.getText().toString();
            if (pos == -1) {
                // A new card gets its url from ThirdActivity.instance.geturl; an edited card keeps
                // its own.
                card.url = ThirdActivity.instance.geturl();
            } else {
                card.url = ThirdActivity.instance.cards.get(pos).url;
            }
            card.seturlsetting();
            card.stringlist = spatialData();
            // Passes numbersaver, the position cardinfo received, or -1 when cardinfo never ran.
            ThirdActivity.instance.AddCart(card, numbersaver);
            // Cleared before finishing so the large bitmap is not kept by this instance.
            cardBitmap = null;
            finish();
        }

    }

    /**
     * Stores the bytes as consecutive rows under one id, in order. For example, 2,500,000 bytes
     * become chunks of 999999, 999999 and 500002. An empty array adds no rows.
     */
    public void setimagedatabase(String id, byte[] byts) {

        List<byte[]> seperated = new ArrayList<byte[]>();

        int chunksize = 999999;

        for (int start = 0; start < byts.length; start += chunksize) {

            int end = Math.min(byts.length, start + chunksize);

            seperated.add(Arrays.copyOfRange(byts, start, end));
        }

        for (byte[] bi : seperated) {
            dbhandler.addContact(id, bi);
        }

    }

    /**
     * Centre-crops to a square and shrinks it to 300 x 300 when larger. For 800 x 600, the crop
     * starts at x = 400 - 300 = 100 and is 600 x 600.
     */
    public Bitmap scallinBitmap(Bitmap srcBmp) {

        Bitmap dstBmp;

        try {
            int scall_missure = 300;

            ByteArrayOutputStream out = new ByteArrayOutputStream();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
            } else {
                srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inDither = false;
            o2.inPurgeable = true;


            // The quality-100 round trip gives a fresh decoded copy before cropping.
            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);


            if (srcBmp.getWidth() >= srcBmp.getHeight()) {

                dstBmp = Bitmap.createBitmap(srcBmp,
                        srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0,
                        srcBmp.getHeight(), srcBmp.getHeight());

            } else {

                dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight()
                        / 2
                        - srcBmp.getWidth() / 2, srcBmp.getWidth(), srcBmp
                        .getWidth());
            }

            // Squares of 300 or smaller are returned as cropped, without scaling.
            if (dstBmp.getHeight() > 300) {
                dstBmp = ThumbnailUtils.extractThumbnail(dstBmp,
                        scall_missure, scall_missure);

            }

        } catch (Exception e) {
            // On failure, waitDialog is closed and srcBmp is returned, which may already be the
            // re-decoded copy.
            waitDialog.cancel();
            return srcBmp;
        }
        return dstBmp;
    }

    /**
     * Shrinks the longer side to scall_missure and keeps the aspect ratio, using integer division.
     * For example, 1000 x 333 with 300 gives 300 x 99. Pictures already within the limit are
     * returned as they are.
     */
    public Bitmap scaller(Bitmap srcBmp, int scall_missure) {

        Bitmap dstBmp;
        try {

            dstBmp = srcBmp;
            int Y = dstBmp.getHeight();
            int X = dstBmp.getWidth();
            // A square goes to the height branch; at 400 x 400 with 300, it becomes 300 x 300.
            if (X > Y) {
                if (X > scall_missure) {

                    int oldX = X;
                    X = scall_missure;
                    Y = (scall_missure * Y) / oldX;

                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                } else {
                }
            } else {

                if (Y > scall_missure) {

                    int oldY = Y;
                    Y = scall_missure;
                    X = (scall_missure * X) / oldY;

                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                } else {

                }
            }
            return dstBmp;

        } catch (Exception e) {

        }
        // Reached when an exception, such as a null srcBmp, is caught; the input is returned
        // unchanged.
        return srcBmp;
    }
}
