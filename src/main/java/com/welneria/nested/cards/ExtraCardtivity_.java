/*
 * Activity for creating or editing one card of Type 6, made of a text field, one extra setting
 * field and an image. The image can come from the device (a gallery chooser that also offers
 * camera capture), from the image database through a grid dialog, or from a typed URL. A device
 * image is decoded, recompressed and shrunk on a worker thread before it becomes cardBitmap.
 * Saving runs saveAsyncTask, which validates the fields, stores a new bitmap in chunks under a
 * fresh key, and then builds the Card and passes it to ThirdActivity.instance.AddCart. The fields
 * cardBitmap, outurl, pos and numbersaver are shared between the picker callbacks,
 * onActivityResult and the save task, and dbhandler must be opened in onCreate before any of them
 * read images.
 */
package com.welneria.nested.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ExtraCardtivity_ extends Activity {
    /**
     * Request code sent with the image chooser; onActivityResult does not compare against it and
     * acts on any result that comes back with RESULT_OK.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Image store opened in onCreate. Blobs are read by key with getContant, written in chunks
     * with addContact, and new keys are taken from getcount.
     */
    ImageDataBaseHandler dbhandler;
    /**
     * Empty .jpg created under the Nested folder when the chooser opens; the camera is told to
     * write its capture into this file.
     */
    private File destImage;
    private File dir;
    /**
     * Main text field (R.id.edit1), looked up in cardinfo and again in onPreExecute, because
     * cardinfo is skipped when the intent has no extras.
     */
    EditText edt;
    /**
     * Camera output file read back in onActivityResult when the result carries no image Uri.
     */
    private File f;
    ImageView img;
    ListView listview;
    List<Contact> mylist;
    /**
     * Card index taken from the intent's "pos" extra. A value of -1 marks a new card in both
     * cardinfo and saveAsyncTask.
     */
    int pos;
    View view;
    AlertDialog waitDialog;
    Bitmap yourSelectedImage;
    /**
     * Copied from the edited card and written back unchanged on save.
     */
    int subtype = -1;
    /**
     * Drawable shown for a new card, which also becomes its initial cardBitmap.
     */
    int defualt_res = R.drawable.ic_extra;
    int scv = R.layout.dialoge_card_spacial_1;
    String Url = "";
    /**
     * Database key or URL of an image picked from the grid or typed in. A non-empty value makes
     * the save reference it instead of storing cardBitmap. A new device image clears it.
     */
    String outurl = "";
    String MainText = "";
    String del = "";
    /**
     * Index that cardinfo received, later passed to AddCart together with the saved card.
     */
    int numbersaver = -1;
    /**
     * Path of the camera output file, kept as a string so that f can be rebuilt from it.
     */
    private String cameraFile = null;
    /**
     * Image that will be saved with the card. A null value means no image, which blocks saving a
     * new card.
     */
    Bitmap cardBitmap = null;
    /**
     * Set when the returned image has to be decoded from the camera file rather than from a
     * content Uri.
     */
    boolean camera = false;

    /**
     * Clears the hint of edt_1 and the text of edt. edt must already be assigned, which cardinfo
     * does before calling this.
     */
    public void setDefualts() {
        ((EditText) findViewById(R.id.edt_1)).setHint("");
        edt.setText("");
    }

    /**
     * Returns true when the setting field edt_1 is empty. onPreExecute uses this to refuse a save.
     */
    public boolean ChechnewSetting() {
        boolean tof;
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        tof = edt1.getText().toString().equals("");
        return tof;
    }

    /**
     * Restores edt_1 from the first stored string. A null or empty list throws, the exception is
     * swallowed, and the field keeps its text.
     */
    public void getData(List<String> list) {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        try {
            edt1.setText(list.get(0));
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of getData: returns a one-element list holding edt_1's text, stored as
     * card.stringlist so that getData can restore it later.
     */
    public List<String> spatialData() {
        EditText edt1 = (EditText) findViewById(R.id.edt_1);
        List<String> list = new ArrayList<String>();
        list.add(edt1.getText().toString());
        return list;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(scv);
        new setstatuscolor(this, DeskActivity.instance.theme_color);
        dbhandler = new ImageDataBaseHandler(getApplicationContext());
        // Opened before cardinfo, because cardinfo decodes the edited card's image from this
        // store.
        dbhandler.open();
        // With no extras, getExtras returns null and the exception skips cardinfo. The screen then
        // shows the layout's defaults, and pos keeps its int default of 0.
        try {
            pos = getIntent().getExtras().getInt("pos");
            Url = getIntent().getExtras().getString("pos");
            cardinfo(pos);
        } catch (Exception e) {
        }
    }

    public void onResume() {
        super.onResume();
        // Applies the enter and leave animations each time the activity resumes.
        overridePendingTransition(R.anim.animation_enter,
                R.anim.animation_leave);
    }

    public void onBackPressed() {
        // Back follows the cancel path, which finishes without saving anything.
        onclick_cancel(null);
    }

    public void onclick_img(View v) {
        // The source dialog opens only when parsing the view's tag as an integer fails. A missing
        // tag or non-numeric text opens it; a tag such as "3" does nothing.
        try {
            Integer.valueOf(v.getTag().toString());
        } catch (Exception e) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(
                    this);
            builderInner.setTitle("select source:");
            builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The three entries are added in order and map to switch cases 0 (device), 1 (image
            // database) and 2 (URL).
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter(
                    getApplicationContext(),
                    R.layout.item_dialoge_checkmark);
            arrayAdapter
                    .add(getResources()
                            .getString(R.string.dialoge_imagepicker_1));
            arrayAdapter
                    .add(getResources()
                            .getString(R.string.dialoge_imagepicker_2));
            arrayAdapter
                    .add(getResources()
                            .getString(R.string.dialoge_imagepicker_3));
            final Context cardtivity_ = this;
            builderInner.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int pos) {
                            switch (pos) {
                                case 0:
                                    // Case 0 makes a Nested folder in external storage if missing
                                    // and creates an empty file in it, named after the current
                                    // time in milliseconds plus ".jpg".
                                    ExtraCardtivity_.this.dir = new File(Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath(), "Nested");
                                    if (!ExtraCardtivity_.this.dir.isDirectory()) {
                                        ExtraCardtivity_.this.dir.mkdir();
                                    }
                                    ExtraCardtivity_.this.destImage = new File(ExtraCardtivity_.this.dir, new StringBuilder(
                                            String.valueOf(new Date().getTime())).append(".jpg").toString());
                                    ExtraCardtivity_.this.cameraFile = ExtraCardtivity_.this.destImage
                                            .getAbsolutePath();
                                    try {
                                        // createNewFile returns false when the file already
                                        // exists; that case is only logged and the flow continues.
                                        if (!ExtraCardtivity_.this.destImage.createNewFile()) {
                                            Log.e("check", "unable to create empty file");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    ExtraCardtivity_.this.f = new File(ExtraCardtivity_.this.destImage
                                            .getAbsolutePath());
                                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                                    // The capture intent is pointed at destImage through the
                                    // "output" extra, so a photo lands in the file that
                                    // onActivityResult falls back to.
                                    i.putExtra("output", Uri.fromFile(ExtraCardtivity_.this.destImage));
                                    Intent pickIntent = new Intent();
                                    pickIntent.setType("image/*");
                                    pickIntent.setAction("android.intent.action.GET_CONTENT");
                                    String pickTitle = "choose :";
                                    Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                                    // The chooser offers the gallery picker with camera capture
                                    // added as an extra option. Both return through
                                    // SELECT_PICTURE.
                                    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{i});
                                    ExtraCardtivity_.this.startActivityForResult(chooserIntent, SELECT_PICTURE);
                                    break;

                                case 1:
                                    // Case 1 shows the stored pictures in a grid. A tap takes that
                                    // position's name from databasepics.intanse.bitmapsNames as
                                    // the key and loads its blob into cardBitmap.
                                    final View view = ExtraCardtivity_.this.getLayoutInflater().inflate(
                                            R.layout.dialoge_databasepics, null);
                                    AlertDialog.Builder builderInner = new AlertDialog.Builder(cardtivity_);
                                    builderInner.setView(view);
                                    builderInner.setTitle("choose a picture :");
                                    builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDia = builderInner.show();
                                    GridView gridV = (GridView) view.findViewById(R.id.gridView1);
                                    gridV.setSelector(R.drawable.mainactivity_selector);
                                    gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView parent, View v1, int position, long id) {
                                            // outurl is set before decoding, so the key is saved
                                            // with the card even if decoding fails and the preview
                                            // is not updated.
                                            ExtraCardtivity_.this.outurl = databasepics.intanse.bitmapsNames
                                                    .get(position);
                                            ImageView img1 = (ImageView) ExtraCardtivity_.this.findViewById(R.id.imageView1);
                                            try {
                                                // If the key has no decodable data, the exception is
                                                // swallowed and cardBitmap keeps its previous value.
                                                ExtraCardtivity_.this.cardBitmap = ExtraCardtivity_.decodeBlob(ExtraCardtivity_.this.dbhandler
                                                        .getContant(ExtraCardtivity_.this.outurl));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                img1.setImageBitmap(ExtraCardtivity_.this.cardBitmap);
                                            } catch (Exception e2) {
                                            }
                                            databasepics.intanse.newcarddialog.cancel();
                                        }
                                    });
                                    // The grid is handed to databasepics together with the already
                                    // shown dialog.
                                    new databasepics(cardtivity_, gridV, alertDia);
                                    break;
                                // Case 2 empties the preview and asks for an image address.
                                case 2:
                                    ((ImageView) ExtraCardtivity_.this.findViewById(R.id.imageView1)).setImageDrawable(null);
                                    final View view2 = ExtraCardtivity_.this.getLayoutInflater().inflate(R.layout.menu_edit, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(cardtivity_);
                                    builder.setView(view2);
                                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText edt = (EditText) view2.findViewById(R.id.edt_menu);
                                            String url = edt.getText().toString();
                                            dialog.dismiss();
                                            if (!url.trim().equals("")) {
                                                if (!url.contains("http://")) {
                                                    if (!url.contains("https://")) {
                                                        url = "http://" + url;
                                                    }
                                                }
                                                ExtraCardtivity_.this.outurl = url;
                                                ImageView img1 = (ImageView) ExtraCardtivity_.this.findViewById(R.id.imageView1);
                                                // The placeholder makes cardBitmap non-null, so a
                                                // new card passes the check in onPreExecute. Because
                                                // outurl is set, doInBackground saves the URL and
                                                // not this bitmap.
                                                ExtraCardtivity_.this.cardBitmap = BitmapFactory.decodeResource(cardtivity_.getResources(),
                                                        R.drawable.ic_add);
                                                img1.setImageBitmap(null);
                                                ImageDownloader imageDownloader = new ImageDownloader(cardtivity_);
                                                // The image at the URL is loaded into the preview by
                                                // ImageDownloader; cardBitmap stays the placeholder.
                                                imageDownloader.displayImage(img1, ExtraCardtivity_.this.outurl, null);
                                                databasepics.intanse.newcarddialog.cancel();
                                                return;
                                            }
                                            ExtraCardtivity_.this.ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
                                        }
                                    });
                                    new databasepics(cardtivity_, builder.show());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builderInner.show();
        }
    }

    public void onclick_save(View v) {
        // All validation and saving happen in the task; see saveAsyncTask.
        new saveAsyncTask().execute();
    }

    public void onclick_cancel(View v) {
        try {
            InputMethodManager systemService = (InputMethodManager) getSystemService("input_method");
        } catch (Exception e) {
        }
        // Finishes without writing anything, so images and text chosen on this screen are dropped.
        finish();
    }

    /**
     * Fills the form from ThirdActivity.instance.cards at the given index, or shows the default
     * image when number is -1.
     */
    public void cardinfo(int number) {
        this.edt = (EditText) findViewById(R.id.edit1);
        this.img = (ImageView) findViewById(R.id.imageView1);
        numbersaver = number;
        Card card = new Card();
        if (number > -1) {
            setDefualts();
            card = ThirdActivity.instance.cards.get(number);
            try {
                // The preview is decoded from the image store by the card's ImageId. A missing key
                // or undecodable data leaves the preview as laid out.
                this.img.setImageBitmap(decodeBlob(this.dbhandler.getContant(card.ImageId)));
                this.del = card.ImageId;
            } catch (Exception e) {
            }
            // cardBitmap comes from card.image and not from the bitmap just decoded for the
            // preview.
            this.cardBitmap = card.image;
            this.edt.setText(card.text);
            this.subtype = card.subType;
            getData(card.stringlist);
        } else {
            try {
                // For a new card, the default drawable is both shown and kept as cardBitmap, so a
                // new card starts with an image.
                this.cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        this.defualt_res);
                this.img.setImageBitmap(this.cardBitmap);
            } catch (Exception e) {
            }
            setDefualts();
        }
    }

    /**
     * Decodes stored image bytes with a 32 KB scratch buffer. A null array throws at
     * decodedByte.length, and BitmapFactory returns null for bytes it cannot decode; callers wrap
     * this call in try blocks.
     */
    public static Bitmap decodeBlob(byte[] decodedByte) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32768];
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
    }

    /**
     * Shows a short custom toast with an icon and text. An unparseable colour string leaves the
     * layout's own background.
     */
    public void ToasterIamge(String string, int res, String color) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        try {
            // The colour must be in a form Color.parseColor accepts, such as "#e30000".
            layout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
        }
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);
        Toast toast = new Toast(getApplicationContext());
        // The toast shows as a full-width bar at the top.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts to the UI thread, so it may be called from a worker thread. It hides the icon, shows a
     * long toast and swallows any error.
     */
    public void Toaster(final String string) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    LayoutInflater inflater = ExtraCardtivity_.this.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) ExtraCardtivity_.this.findViewById(R.id.toast_layout_root));
                    ((ImageView) layout.findViewById(R.id.image)).setVisibility(View.GONE);
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(string);
                    Toast toast = new Toast(ExtraCardtivity_.this.getApplicationContext());
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Rotates cardBitmap 90 degrees, which swaps its sides, e.g. 400x300 becomes 300x400, and
     * shows the result. A null cardBitmap throws and is ignored.
     */
    public void RotateBitmap(View v) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            this.cardBitmap = Bitmap.createBitmap(this.cardBitmap, 0, 0, this.cardBitmap.getWidth(),
                    this.cardBitmap.getHeight(), matrix, true);
            ImageView img1 = (ImageView) findViewById(R.id.imageView1);
            img1.setImageBitmap(this.cardBitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored theme and, when a colour entry is found, paints two container views with
     * it.
     */
    protected void onStart() {
        int color = 0;
        boolean completed = false;
        super.onStart();
        try {
            String sep1 = "##^##";
            String sep2 = "##@##";
            new DatabaseHandler(this);
            DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
            // stored theme settings are "key##@##value" entries joined by "##^##"
            String datas = dbHandler.getContant("SYS18_Theme");
            for (String string : datas.split(Pattern.quote(sep1))) {
                if (string.startsWith("theme_color" + sep2)) {
                    // The 5 skips the length of "##@##", e.g. "theme_color##@###FF0000" yields
                    // "#FF0000". If several entries match, the last one wins.
                    color = Color.parseColor(string.substring(string.lastIndexOf(sep2) + 5));
                    completed = true;
                }
            }
        } catch (Exception e2) {
        }
        // If the key is absent, the data is malformed or the colour cannot be parsed, completed
        // stays false and the layout keeps its colours.
        if (completed) {
            try {
                findViewById(R.id.layoutedithsetting).setBackgroundColor(color);
            } catch (Exception e3) {
            }
            try {
                findViewById(R.id.RelativeLayout_setbackofextra).setBackgroundColor(color);
            } catch (Exception e4) {
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled chooser brings no picture, so the earlier choice stays. Otherwise a new
        // device image clears any previously chosen database or URL image reference.
        if (resultCode != RESULT_OK)
            return;
        this.outurl = "";
        this.cardBitmap = null;
        this.camera = false;
        // Progress dialog shown while the image is processed; each exit below cancels it.
        this.waitDialog = new stylish().SmoothProgressBar(this, getResources().getString(R.string.dialoge_compressing));
        try {
            // A null intent or a null Uri throws here, which sends control to the camera-file
            // fallback.
            Uri selectedImage = imageReturnedIntent.getData();
            this.yourSelectedImage = decodeUri(selectedImage);
        } catch (Exception e1) {
            // no picked image data, fall back to the camera output file
            try {
                if (this.f == null) {
                    if (this.cameraFile != null) {
                        this.f = new File(this.cameraFile);
                    } else {
                        // Nothing was picked and no capture file is known (the activity was
                        // made again meanwhile), so there is nothing to decode.
                        Log.e("check", "camera file object null line no 279");
                        this.waitDialog.cancel();
                        return;
                    }
                } else {
                    Log.e("check", this.f.getAbsolutePath());
                }
                this.camera = true;
            } catch (Exception e) {
                this.waitDialog.cancel();
                return;
            }
        }
        try {
            // Worker thread, so that decoding and recompressing a large image do not block the UI
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    if (ExtraCardtivity_.this.camera) {
                        // The full-size camera file is decoded only on the camera path; otherwise
                        // the Uri-decoded bitmap is used.
                        ExtraCardtivity_.this.yourSelectedImage = BitmapFactory.decodeFile(ExtraCardtivity_.this.f
                                .getAbsolutePath());
                    }
                    boolean isitdone = false;
                    try {
                        int scall_missure = 300;
                        boolean scaled = false;
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Recompressed at quality 100, as WEBP from API 14 and as JPEG below.
                            // It is then decoded back as RGB_565, which uses 2 bytes per pixel
                            // instead of 4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                ExtraCardtivity_.this.yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
                            } else {
                                ExtraCardtivity_.this.yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                            BitmapFactory.Options o2 = new BitmapFactory.Options();
                            o2.inDither = false;
                            o2.inPurgeable = false;
                            o2.inPreferredConfig = Bitmap.Config.RGB_565;
                            o2.inScaled = false;
                            o2.inJustDecodeBounds = false;
                            o2.inTargetDensity = 1;
                            ExtraCardtivity_.this.yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out
                                    .toByteArray()), null, o2);
                        } catch (OutOfMemoryError e2) {
                            try {
                                ExtraCardtivity_.this.yourSelectedImage = ExtraCardtivity_.this.scaller(ExtraCardtivity_.this.yourSelectedImage,
                                        scall_missure);
                            } catch (Exception e3) {
                                ExtraCardtivity_.this.yourSelectedImage = null;
                            }
                            scaled = true;
                        }
                        // On the normal path, the re-decoded bitmap is scaled so its longer side
                        // is at most 300 pixels.
                        if (!scaled) {
                            try {
                                ExtraCardtivity_.this.yourSelectedImage = ExtraCardtivity_.this.scaller(ExtraCardtivity_.this.yourSelectedImage,
                                        scall_missure);
                            } catch (OutOfMemoryError e4) {
                            }
                        }
                        // Marked done even if the bitmap ended up null; the UI step checks for
                        // null before using it.
                        isitdone = true;
                    } catch (Exception e) {
                        ExtraCardtivity_.this.yourSelectedImage = null;
                    }
                    final boolean done = isitdone;
                    ExtraCardtivity_.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (done) {
                                try {
                                    // Only a non-null result replaces the preview and cardBitmap.
                                    // A failed decode keeps the earlier preview, but cardBitmap
                                    // stays null from the reset above.
                                    if (ExtraCardtivity_.this.yourSelectedImage != null) {
                                        ImageView img1 = (ImageView) ExtraCardtivity_.this.findViewById(R.id.imageView1);
                                        img1.setImageBitmap(ExtraCardtivity_.this.yourSelectedImage);
                                        ExtraCardtivity_.this.cardBitmap = ExtraCardtivity_.this.yourSelectedImage;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            ExtraCardtivity_.this.waitDialog.cancel();
                        }
                    });
                    System.gc();
                    // The looper is quit before it runs, so Looper.loop returns and the thread
                    // ends once its work is done. The UI update is posted to the main thread
                    // above.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        } catch (Exception e) {
            this.waitDialog.cancel();
        }
    }

    /**
     * Opens the picked content through the content resolver. A missing item raises
     * FileNotFoundException, which the caller treats like an absent Uri.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inDither = false;
        o2.inPurgeable = true;
        o2.inInputShareable = true;
        return BitmapFactory.decodeStream(getContentResolver()
                .openInputStream(selectedImage), null, o2);
    }

    /**
     * Decodes Base64 text with the DEFAULT flags into a bitmap. Bytes that are not an image give
     * null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Same format choice as the worker thread: WEBP at quality 100 from API 14, and JPEG below.
     */
    public static byte[] encodeToBytes(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        } else {
            immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        return baos.toByteArray();
    }

    /**
     * The card argument is ignored. The key is the store's current count as text, e.g. a count of
     * 12 gives "12".
     */
    public String setImageId(Card card) {
        return String.valueOf(this.dbhandler.getcount());
    }

    /**
     * Always JPEG at quality 99. The catch repeats the same call.
     */
    public static byte[] encodeToBlob(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        } catch (Exception e) {
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        }
        return baos.toByteArray();
    }

    /**
     * Stores the bytes as consecutive rows under the same key. For example, 2,500,000 bytes become
     * chunks of 999,999, 999,999 and 500,002. An empty array adds no rows.
     */
    public void setimagedatabase(String url, byte[] byts) {
        // the image is stored as several rows of at most chunksize bytes each
        int chunksize = 999999;
        List<byte[]> result = new ArrayList<byte[]>();
        for (int start = 0; start < byts.length; start += chunksize) {
            int end = Math.min(byts.length, start + chunksize);
            result.add(Arrays.copyOfRange(byts, start, end));
        }
        for (byte[] bi : result) {
            this.dbhandler.addContact(url, bi);
        }
    }

    /**
     * Recompresses the bitmap, cuts a centred square from it and shrinks that square to 300x300
     * when it is larger. On any exception, it cancels waitDialog and returns the bitmap it has at
     * that point.
     */
    public Bitmap scallinBitmap(Bitmap srcBmp) {
        Bitmap dstBmp;
        int scall_missure = 300;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
            } else {
                srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inDither = false;
            o2.inPurgeable = true;
            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
            if (srcBmp.getWidth() >= srcBmp.getHeight()) {
                // Landscape case: e.g. 800x600 starts at x = 400 - 300 = 100 and gives a 600x600
                // square, which then becomes 300x300.
                dstBmp = Bitmap.createBitmap(srcBmp, (srcBmp.getWidth() / 2) - (srcBmp.getHeight() / 2), 0, srcBmp.getHeight(), srcBmp.getHeight());
            } else {
                dstBmp = Bitmap.createBitmap(srcBmp, 0, (srcBmp.getHeight() / 2) - (srcBmp.getWidth() / 2), srcBmp.getWidth(), srcBmp.getWidth());
            }
            if (dstBmp.getHeight() > 300) {
                return ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
            }
            return dstBmp;
        } catch (Exception e) {
            this.waitDialog.cancel();
            dstBmp = srcBmp;
        }
        return dstBmp;
    }

    /**
     * Keeps the aspect ratio and caps the longer side at scall_missure. Images already within the
     * cap are returned unchanged, as is the source on any exception.
     */
    public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
        Bitmap dstBmp = srcBmp;
        try {
            int oldSize;
            int Y = dstBmp.getHeight();
            int X = dstBmp.getWidth();
            // e.g. 1200x800 with a cap of 300 becomes 300 by 300*800/1200 = 200. Integer division
            // truncates, so 1000x333 gives a height of 99.
            if (X > Y) {
                if (X > scall_missure) {
                    oldSize = X;
                    X = scall_missure;
                    Y = (scall_missure * Y) / oldSize;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            } else if (Y > scall_missure) {
                Toast.makeText(getApplicationContext(), "df", Toast.LENGTH_LONG).show();
                oldSize = Y;
                Y = scall_missure;
                X = (scall_missure * X) / oldSize;
                dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
            }
            return dstBmp;
        } catch (Exception e) {
            return srcBmp;
        }
    }

    /**
     * Saves the form. onPreExecute validates on the UI thread, doInBackground stores the image,
     * and onPostExecute builds the card and finishes the activity.
     */
    public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Key or URL of the image the saved card will reference.
         */
        String urlid = "";

        protected void onPreExecute() {
            AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_.this,
                    ExtraCardtivity_.this.getResources().getString(R.string.dialoge_saving));
            ExtraCardtivity_.this.edt = (EditText) ExtraCardtivity_.this.findViewById(R.id.edit1);
            ExtraCardtivity_.this.img = (ImageView) ExtraCardtivity_.this.findViewById(R.id.imageView1);
            // For an edit, only the text and the setting field are required, and an empty image is
            // allowed. Passing these checks returns without a toast.
            if (ExtraCardtivity_.this.pos != -1) {
                this.urlid = ThirdActivity.instance.cards.get(ExtraCardtivity_.this.pos).ImageId;
                if (ExtraCardtivity_.this.edt.getText().toString().trim().equals("") | ExtraCardtivity_.this.ChechnewSetting()) {
                    ExtraCardtivity_.this.ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    // Cancelling before the background work starts stops doInBackground and
                    // onPostExecute, so the screen stays open for corrections.
                    cancel(true);
                    pDialog.cancel();
                    return;
                }
                return;
            }
            // A new card needs an image, non-blank text and a filled setting field. The single |
            // evaluates all three checks before failing.
            boolean titleEmpty = ExtraCardtivity_.this.edt.getText().toString().trim().equals("");
            if (ExtraCardtivity_.this.cardBitmap == null | titleEmpty | ExtraCardtivity_.this.ChechnewSetting()) {
                ExtraCardtivity_.this.ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                cancel(true);
                pDialog.cancel();
            }
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // A picked database image or a typed URL is referenced by its key or URL.
                // Otherwise, whenever a bitmap is present, a new image key is written, even when
                // editing. The previous key of the card is not reused.
                if (!ExtraCardtivity_.this.outurl.equals("")) {
                    this.urlid = ExtraCardtivity_.this.outurl;
                } else if (ExtraCardtivity_.this.cardBitmap != null) {
                    this.urlid = ExtraCardtivity_.this.setImageId(null);
                    ExtraCardtivity_.this.setimagedatabase(this.urlid, ExtraCardtivity_.encodeToBlob(ExtraCardtivity_.this.cardBitmap));
                }
                // The true or false result is not read by onPostExecute, so a failed image write
                // still saves the card.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            // An edited card with a bitmap takes urlid. If no bitmap was present, urlid is still
            // the old key read in onPreExecute, and the card keeps that key.
            Card card = new Card();
            // A new card always takes urlid, the freshly generated key or the picked image's key
            // or URL. An edited card keeps its old key only when no bitmap is present.
            if (ExtraCardtivity_.this.pos == -1) {
                card.ImageId = this.urlid;
            } else if (ExtraCardtivity_.this.cardBitmap != null) {
                card.ImageId = this.urlid;
            } else {
                card.ImageId = ThirdActivity.instance.cards.get(ExtraCardtivity_.this.pos).ImageId;
            }
            // Fixed card type written for every card saved from this screen.
            card.Type = 6;
            card.text = ExtraCardtivity_.this.edt.getText().toString();
            card.subType = ExtraCardtivity_.this.subtype;
            card.seturlsetting();
            // Stores edt_1's text so that getData can refill it when the card is edited again.
            card.stringlist = ExtraCardtivity_.this.spatialData();
            // numbersaver is -1 for a new card and the list index for an edited one.
            ThirdActivity.instance.AddCart(card, ExtraCardtivity_.this.numbersaver);
            // Drops the reference to the bitmap before the activity closes.
            ExtraCardtivity_.this.cardBitmap = null;
            ExtraCardtivity_.this.finish();
        }
    }
}
