/*
 * Lets the user create or edit a call card made of a title, a phone number and an image, and hands
 * the finished card to ThirdActivity.instance.AddCart. onCreate reads the "pos" extra and cardinfo
 * fills the fields either from ThirdActivity.instance.cards or with the default icon. onclick_img
 * offers three image sources: a camera or gallery chooser handled by onActivityResult, the image
 * database picker, or a typed URL. The fields cardBitmap, outurl, pos and numbersaver carry this
 * state. onclick_save runs saveAsyncTask, which checks the fields, stores the bitmap in the image
 * database in chunks unless outurl already names the image, and then builds the card and closes
 * the activity.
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
import java.util.List;
import java.util.regex.Pattern;

/**
 * Class: ExtraCardtivity_call
 * -- activity for creating or editing a call card (title, phone number and image)
 */

public class ExtraCardtivity_call extends Activity {
    /**
     * Image database handle, opened in onCreate before cardinfo reads stored pictures, and written
     * by setimagedatabase during saving.
     */
    ImageDataBaseHandler dbhandler;
    /**
     * Saved as card.subType; cardinfo overwrites it with the edited card's value.
     */
    int subtype = 6;
    /**
     * Icon used as the starting cardBitmap of a new card, so a new card has an image even if none
     * is picked.
     */
    int defualt_res = R.drawable.ic_extra_call;
    int scv = R.layout.dialoge_card_spacial_1;
    /**
     * outurl holds an image name picked from the database or a typed URL; when it is non-empty,
     * saving uses it as the image id instead of storing cardBitmap, and a new camera or gallery
     * result clears it.
     */
    String Url = "";
    String outurl = "";
    String MainText = "";
    String del = "";
    EditText edt;
    AlertDialog waitDialog;
    ListView listview;
    /**
     * Card index from the "pos" extra; saveAsyncTask treats -1 as a new card and any other value
     * as an index into ThirdActivity.instance.cards.
     */
    int pos;
    View view;
    /**
     * Index given to cardinfo and passed on to AddCart; it stays -1 when cardinfo never ran.
     */
    int numbersaver = -1;
    ImageView img;
    List<Contact> mylist;
    /**
     * Path of the empty file the camera is told to write into; onActivityResult uses it to rebuild
     * f when f is null.
     */
    private String cameraFile = null;
    private static final int SELECT_PICTURE = 1;
    /**
     * Current card image, set by cardinfo, the pickers, RotateBitmap and the compression worker; a
     * null value blocks saving a new card, and onPostExecute resets it.
     */
    Bitmap cardBitmap = null;
    private File dir;
    /**
     * Set by onActivityResult when the result gave no decodable Uri, telling the worker thread to
     * read the picture from file f instead.
     */
    boolean camera = false;
    private File destImage;
    private File f;

    /**
     * edt must already be assigned, which cardinfo does before calling this; the hints only show
     * while the fields are empty.
     */
    public void setDefualts() {
        ((EditText) ExtraCardtivity_call.this.findViewById(R.id.edt_1)).setHint("Phone number ");
        edt.setHint("Enter title here");
    }

    /**
     * True when the phone number field is empty; saveAsyncTask counts that as an incomplete card.
     */
    public boolean ChechnewSetting() {
        EditText edt = (EditText) ExtraCardtivity_call.this.findViewById(R.id.edt_1);
        boolean tof = edt.getText().toString().equals("");
        return tof;
    }

    /**
     * Puts the first stored string into the phone field; an empty or null list throws and the
     * catch leaves the field unchanged.
     */
    public void getData(List<String> list) {
        EditText edt = (EditText) ExtraCardtivity_call.this.findViewById(R.id.edt_1);
        try {
            edt.setText(list.get(0));
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of getData: a one-element list holding the phone number text, stored as
     * card.stringlist when saving.
     */
    public List<String> spatialData() {
        EditText edt = (EditText) ExtraCardtivity_call.this.findViewById(R.id.edt_1);
        List<String> list = new ArrayList<String>();
        list.add(edt.getText().toString());
        return list;
    }

    /**
     * The layout must be set before setstatuscolor and any findViewById, and dbhandler must be
     * open before cardinfo loads the stored image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(scv);
        new setstatuscolor(this, DeskActivity.instance.theme_color);
        dbhandler = new ImageDataBaseHandler(getApplicationContext());
        dbhandler.open();
        // If the intent has no extras, getExtras() returns null, the exception is swallowed and
        // cardinfo does not run.
        try {
            pos = getIntent().getExtras().getInt("pos");
            Url = getIntent().getExtras().getString("pos");
            cardinfo(pos);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    /**
     * Back goes through the same path as the cancel button, so nothing is saved.
     */
    @Override
    public void onBackPressed() {
        onclick_cancel(null);
    }

    /**
     * The source dialog only opens when the view's tag is missing or not a number: Integer.valueOf
     * or toString on a null tag throws, and the catch builds the dialog; a numeric tag does
     * nothing.
     */
    public void onclick_img(View v) {
        //onclick image open dialoge for selecting the source and accept and apply it on the image
        try {
            Integer.valueOf(v.getTag().toString());
        } catch (Exception ex) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(ExtraCardtivity_call.this);

            builderInner.setTitle("select source:");
            builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The three entries are added in the order that the switch cases 0, 1 and 2 below
            // expect.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getApplicationContext(), R.layout.item_dialoge_checkmark);
            arrayAdapter.add(getResources().getString(
                    R.string.dialoge_imagepicker_1));
            arrayAdapter.add(getResources().getString(
                    R.string.dialoge_imagepicker_2));
            arrayAdapter.add(getResources().getString(
                    R.string.dialoge_imagepicker_3));

            final Context cardtivity_call = ExtraCardtivity_call.this;
            builderInner.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            switch (pos) {
                                // Camera or gallery: an empty file named after
                                // System.currentTimeMillis() is made in a "Nested" folder on
                                // external storage, so the camera has a place to write its
                                // full-size picture.
                                case 0:
                                    ///camera
                                    dir = new File(Environment.
                                            getExternalStorageDirectory().getAbsolutePath(), "Nested");
                                    if (!dir.isDirectory()) {
                                        dir.mkdir();
                                    }
                                    destImage = new File(dir, System.currentTimeMillis()
                                            + ".jpg");
                                    cameraFile = destImage.getAbsolutePath();
                                    try {
                                        boolean canCreated = destImage.createNewFile();
                                        if (!canCreated) {
                                            Log.e("check", "unable to create empty file");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    f = new File(destImage.getAbsolutePath());

                                    // The chooser lists gallery apps for ACTION_GET_CONTENT and
                                    // adds the capture intent as an extra choice; both report back
                                    // to onActivityResult under SELECT_PICTURE, and when the
                                    // result carries no Uri the code falls back to this file.
                                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
                                    Intent pickIntent = new Intent();
                                    pickIntent.setType("image/*");
                                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                                    String pickTitle = "choose :";
                                    Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{i});
                                    startActivityForResult(chooserIntent, SELECT_PICTURE);


                                    break;

                                // Database picker: tapping a grid cell takes the name at that
                                // position from databasepics.intanse.bitmapsNames, keeps it in
                                // outurl and shows its decoded blob.
                                case 1://selectfrom databasepics gallery
                                    LayoutInflater layoutInflater = getLayoutInflater();

                                    View view = layoutInflater.inflate(R.layout.dialoge_databasepics, null);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(cardtivity_call);
                                    builder.setView(view);

                                    builder.setTitle("choose a picture :");
                                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDia = builder.show();
                                    GridView gridV = (GridView) view.findViewById(R.id.gridView1);
                                    gridV.setSelector(R.drawable.mainactivity_selector);
                                    gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                                            outurl = databasepics.intanse.bitmapsNames.get(position);
                                            ImageView img = (ImageView) ExtraCardtivity_call.this.findViewById(R.id.imageView1);
                                            try {
                                                // If the blob cannot be read, the exception is
                                                // swallowed and cardBitmap keeps its previous value.
                                                cardBitmap = decodeBlob(dbhandler.getContant(outurl));
                                            } catch (Exception e) {
                                            }
                                            try {
                                                img.setImageBitmap(cardBitmap);
                                            } catch (Exception e) {
                                            }
                                            databasepics.intanse.newcarddialog.cancel();
                                        }
                                    });
                                    // databasepics receives the grid and the shown dialog; the
                                    // click handler above later closes
                                    // databasepics.intanse.newcarddialog.
                                    new databasepics(cardtivity_call, gridV, alertDia);

                                    break;

                                // Typed URL: the preview is cleared first, and the picture then
                                // comes from the downloader instead of cardBitmap.
                                case 2:// SELECT AND URL
                                    View imageview = ExtraCardtivity_call.this.findViewById(R.id.imageView1);
                                    ((ImageView) imageview).setImageDrawable(null);
                                    //set a popup textbox there
                                    LayoutInflater infalter = getLayoutInflater();
                                    final View view2 = infalter.inflate(R.layout.menu_edit, null); //the popup view

                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(cardtivity_call);
                                    builder2.setView(view2).setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("add", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ///add image
                                            String url = ((EditText) view2.findViewById(R.id.edt_menu)).getText().toString();
                                            dialog.dismiss();
                                            // A blank entry shows the failure toast and changes
                                            // nothing.
                                            if (url.trim().equals("") == false) {
                                                ///check
                                                if (url.contains("http://") == false && url.contains("https://") == false) {
                                                    url = "http://" + url;
                                                }
                                                outurl = url;
                                                //show img+load
                                                ImageView img = (ImageView) ExtraCardtivity_call.this.findViewById(R.id.imageView1);
                                                // cardBitmap is set to the ic_add resource so the
                                                // null check of a new card passes; the saved card
                                                // still uses outurl as its image id.
                                                cardBitmap = BitmapFactory.decodeResource(cardtivity_call.getResources(), R.drawable.ic_add);
                                                img.setImageBitmap(null);
                                                ImageDownloader imagedownloader = new ImageDownloader(cardtivity_call);
                                                imagedownloader.displayImage(img, outurl, null);
                                                databasepics.intanse.newcarddialog.cancel();
                                            } else {
                                                ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
                                            }
                                        }
                                    });
                                    new databasepics(cardtivity_call, builder2.show());
                                    break;

                                default:
                                    break;
                            }
                        }
                    });


            builderInner.show();

        }
    }

    /**
     * Checks and storage happen in saveAsyncTask, so the database work runs off the UI thread.
     */
    public void onclick_save(View v) {
        new saveAsyncTask().execute();

    }

    /**
     * Leaves without saving; the card list in ThirdActivity is not touched.
     */
    public void onclick_cancel(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {

        }

        finish();
    }

    /**
     * For number > -1 it loads that card from ThirdActivity.instance.cards for editing, and for
     * any other number it starts a new card with the default icon; both branches assign edt and
     * img, which later code reads.
     */
    public void cardinfo(int number) {
        edt = (EditText) findViewById(R.id.edit1);
        img = (ImageView) findViewById(R.id.imageView1);
        numbersaver = number;
        Card card = new Card();
        if (number > -1) {
            // Hints are set before the stored text, so they only show if the card's fields are
            // empty.
            setDefualts();

            card = ThirdActivity.instance.cards.get(number);
            ///image
            try {
                // The preview shows the stored blob for card.ImageId, and del keeps that id; if
                // reading fails, del stays empty.
                img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
                del = card.ImageId;
            } catch (Exception e) {

            }
            // cardBitmap takes the card's in-memory image, which can differ from the blob just
            // shown.
            cardBitmap = card.image;
            ///seting
            edt.setText(card.text);
            subtype = card.subType;
            getData(card.stringlist);

        } else {
            ///new
            ///using the defualt icon
            try {
                cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
                img.setImageBitmap(cardBitmap);
            } catch (Exception e) {

            }
            setDefualts();

        }
    }

    /**
     * Decodes bytes read from the image database; a null array throws on .length, and every caller
     * in this class wraps the call in a try. opts.inTempStorage supplies a 32 * 1024 = 32768 byte
     * scratch buffer for decoding.
     */
    public static Bitmap decodeBlob(byte[] decodedByte) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, opts);
    }

    ///show a toast with a icon
    public void ToasterIamge(String string, int res, String color) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        try {
            layout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
        }

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(string);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; the icon is hidden and any
     * error is swallowed.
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
                    toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Reads the "SYS18_Theme" record: entries are split on "##^##" and each is "key##@##value".
     * For "theme_color##@###ff0000##^##x##@##y" the first entry matches, and lastIndexOf(sep2) + 5
     * skips the five-character separator, giving "#ff0000". If several entries match, the last one
     * wins.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean found = false;
        int color = 0;
        try {
            ////get themedate**
            String[] strings;
            String sep1 = "##^##";
            String sep2 = "##@##";
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
            // If the key is missing or parsing fails, the exception is swallowed and found stays
            // false, so the layout colors are left untouched.
            String datas = dbHandler.getContant("SYS18_Theme");
            strings = datas.split(Pattern.quote(sep1));//diff each att
            for (String string : strings) {
                if (string.startsWith("theme_color" + sep2)) {
                    color = Color.parseColor((string.substring(string.lastIndexOf(sep2) + 5)));
                    found = true;
                }
            }
        } catch (Exception e) {
        }
        // Each layout is colored in its own try, so a missing view does not stop the other from
        // being colored.
        if (found) {
            //set themecolor
            try {
                View layout = findViewById(R.id.layoutedithsetting);
                layout.setBackgroundColor(color);
            } catch (Exception e) {

            }
            try {
                View layout = findViewById(R.id.RelativeLayout_setbackofextra);
                layout.setBackgroundColor(color);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Turns cardBitmap 90 degrees clockwise per tap into a new bitmap with swapped sides, so
     * 400x300 becomes 300x400; a null cardBitmap throws and the catch leaves everything as it was.
     */
    public void RotateBitmap(View v) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
            ImageView img = (ImageView) findViewById(R.id.imageView1);

            img.setImageBitmap(cardBitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Handles any OK result, whatever the requestCode. A gallery Uri is decoded here; if that
     * throws, the camera file is used instead. The worker thread then shrinks the picture, and the
     * UI thread shows it.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
        // and cardBitmap are cleared, so the save takes this capture or pick.
        if (resultCode != RESULT_OK)
            return;
        outurl = "";
        cardBitmap = null;
        // Created before the branches below, this dialog is cancelled on every path: early
        // return, UI callback or thread start failure.
        waitDialog = new stylish().SmoothProgressBar(ExtraCardtivity_call.this, getResources().getString(R.string.dialoge_compressing));
        camera = false;
        try {
            // A result without an intent makes this line throw, and so does a failing decodeUri;
            // both lead to the camera-file branch.
            Uri selectedImage = imageReturnedIntent.getData();
            //use selectedImage
            yourSelectedImage = decodeUri(selectedImage);
        } catch (Exception e) {
            try {
                // f is set when the camera option is chosen; cameraFile allows f to be rebuilt
                // from the path.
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
            } catch (Exception ex) {
                waitDialog.cancel();
                return;
            }
        }

        try {
            // compress and scale the picked image off the UI thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A Looper is needed because scaller can show a Toast from this thread. The
                    // looper is quit once the work is posted, so the thread ends.
                    Looper.prepare();
                    // The camera result is decoded at full size from the file it wrote.
                    if (camera) {
                        yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                    boolean isitdone = true;
                    try {
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Recompressing at quality 100 and decoding again as RGB_565 stores 2
                            // bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 picture
                            // drops from about 4 MB to about 2 MB. WEBP is used from API 14 on,
                            // JPEG below.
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
                        } catch (OutOfMemoryError ex) {
                            try {
                                yourSelectedImage = scaller(yourSelectedImage, 300);
                            } catch (Exception e) {
                                isitdone = false;
                                yourSelectedImage = null;
                            }

                        }
                        // Scaling to at most 300 pixels on the longest side always follows;
                        // scaller lets OutOfMemoryError through, and this catch keeps the unscaled
                        // bitmap.
                        try {
                            yourSelectedImage = scaller(yourSelectedImage, 300);
                        } catch (OutOfMemoryError ex) {

                        }
                    } catch (Exception e) {
                        isitdone = false;
                        yourSelectedImage = null;

                    }
                    final boolean isitdone1 = isitdone;
                    // The view and cardBitmap are only updated on the UI thread, and only for a
                    // successful, non-null result; the wait dialog closes either way.
                    ExtraCardtivity_call.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isitdone1) {
                                try {
                                    if (yourSelectedImage != null) {
                                        ImageView img = (ImageView) ExtraCardtivity_call.this.findViewById(R.id.imageView1);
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
            waitDialog.cancel();
        }
    }

    /**
     * Shared between onActivityResult, its worker thread and the UI runnable that shows the
     * result.
     */
    Bitmap yourSelectedImage;

    /**
     * Opens the Uri through the content resolver; FileNotFoundException goes back to
     * onActivityResult's catch, which then tries the camera file.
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
     * Decodes standard Base64 text into bytes and then into a bitmap.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Quality-100 bytes: WEBP from API 14 on, JPEG below.
     */
    public static byte[] encodeToBytes(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        } else {
            immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        byte[] b = baos.toByteArray();

        return b;
    }

    /**
     * The new image id is the image database's row count as text, so a count of 12 gives "12".
     */
    public String setImageId(Card card) {

        return String.valueOf(dbhandler.getcount());
    }

    public static byte[] encodeToBlob(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Always JPEG at quality 99 for database storage, unlike the WEBP path in
            // encodeToBytes.
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);

        } catch (Exception e) {
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        }
        byte[] b = baos.toByteArray();

        return b;
    }


    /**
     * Splits the bytes into chunks of 999999 bytes, each added as its own row under the same url,
     * in order. For 2,500,000 bytes the chunks hold 999999, 999999 and 500002 bytes; an empty
     * array adds no row.
     */
    public void setimagedatabase(String url, byte[] byts) {
        List<byte[]> result = new ArrayList<byte[]>();
        int chunksize = 999999; // your chunk size
        for (int start = 0; start < byts.length; start += chunksize) {
            int end = Math.min(byts.length, start + chunksize);
            byte[] i = Arrays.copyOfRange(byts, start, end);
            result.add(i);
        }
        for (byte[] bi : result) {
            dbhandler.addContact(url, bi);
        }


    }

    /**
     * Makes a centered square crop and shrinks it to 300x300 when it is larger. For 800x600 the
     * crop starts at x = 400 - 300 = 100 and is 600x600, then becomes 300x300. On failure it
     * closes waitDialog, so waitDialog must already be set, and returns the source, re-decoded if
     * that step finished.
     */
    public Bitmap scallinBitmap(Bitmap srcBmp) {
        Bitmap dstBmp = null;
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
            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
            if (srcBmp.getWidth() >= srcBmp.getHeight()) {
                //landscape
                dstBmp = Bitmap.createBitmap(
                        srcBmp,
                        srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                        0,
                        srcBmp.getHeight(),
                        srcBmp.getHeight()
                );
            } else {
                //Portrait
                dstBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(), srcBmp.getWidth());
            }
            if (dstBmp.getHeight() > 300) {
                dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
            }
        } catch (Exception e) {
            waitDialog.cancel();
            dstBmp = srcBmp;
        }
        return dstBmp;
    }

    /**
     * Keeps the aspect ratio and limits the longest side to scall_missure, with integer division:
     * 1200x800 at 300 gives X = 300 and Y = 300 * 800 / 1200 = 200. Square images take the height
     * branch. Exceptions return the source unchanged, but OutOfMemoryError is an Error and reaches
     * the caller.
     */
    public Bitmap scaller(Bitmap srcBmp, int scall_missure) {
        try {
            Bitmap dstBmp = srcBmp;
            int Y = dstBmp.getHeight();
            int X = dstBmp.getWidth();
            int oldSize;
            if (X > Y) {
                if (X > scall_missure) {
                    oldSize = X;
                    X = scall_missure;
                    Y = (scall_missure * Y) / oldSize;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            } else {
                if (Y > scall_missure) {
                    // This branch shows a Toast, which is why the worker thread in
                    // onActivityResult prepares a Looper.
                    Toast.makeText(getApplicationContext(), "df", Toast.LENGTH_LONG).show();
                    oldSize = Y;
                    Y = scall_missure;
                    X = (scall_missure * X) / oldSize;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            }

            return dstBmp;
        } catch (Exception e) {
            return srcBmp;
        }

    }

    /**
     * onPreExecute checks the fields on the UI thread, doInBackground stores the image, and
     * onPostExecute builds the card and closes the activity. Calling cancel makes AsyncTask run
     * onCancelled instead of onPostExecute, so an incomplete card is never added and the activity
     * stays open.
     */
    public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        AlertDialog pDialog;
        /**
         * Image id of the saved card; for an edited card it starts as the card's current ImageId.
         */
        String urlid = "";

        @Override
        protected void onPreExecute() {
            pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_call.this, getResources().getString(R.string.dialoge_saving));
            edt = (EditText) ExtraCardtivity_call.this.findViewById(R.id.edit1);
            img = (ImageView) ExtraCardtivity_call.this.findViewById(R.id.imageView1);

            // An edited card needs a title and a phone number but no new image, because the old
            // ImageId can be kept.
            if (pos != -1) {
                urlid = ThirdActivity.instance.cards.get(pos).ImageId;
                if (edt.getText().toString().trim().equals("") | ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            } else {
                // A new card needs an image as well as a title and a phone number.
                boolean titleEmpty = edt.getText().toString().trim().equals("");
                if (cardBitmap == null | titleEmpty | ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }


            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A name chosen from the image database or a typed URL is the card's image id.
                // Only otherwise is the card image stored in the image database.
                if (!outurl.equals("")) {
                    urlid = outurl;
                } else if (cardBitmap != null) {
                    urlid = setImageId(null);

                    setimagedatabase(urlid, encodeToBlob(cardBitmap));
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Card card = new Card();
            // A new card always takes the chosen or freshly stored id. An edited card keeps its
            // old id unless an image was chosen or written.
            if (pos == -1) {
                card.ImageId = urlid;
            } else {
                if (cardBitmap != null) {
                    card.ImageId = urlid;
                } else {
                    card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
                }
            }

            // Type 6 is the card type written for every card saved from this screen.
            card.Type = 6;
            card.text = edt.getText().toString();
            card.subType = subtype;
            card.seturlsetting();
            card.stringlist = ExtraCardtivity_call.this.spatialData();

            // numbersaver is the index cardinfo was given, so AddCart gets the edited position, or
            // -1 when cardinfo never ran.
            ThirdActivity.instance.AddCart(card, numbersaver);
            // Cleared so a later save cannot reuse this image.
            cardBitmap = null;

            finish();
        }
    }

}
