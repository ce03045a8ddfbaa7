/*
 * Activity for creating or editing one HTML card. It has a title field (edit1), an HTML field
 * (edt_1) and a card image (imageView1). onCreate reads the "pos" extra, and cardinfo fills the
 * form either from ThirdActivity.instance.cards or from defaults. onclick_img sets the image in
 * one of three ways: a camera or gallery pick, decoded and shrunk on a worker thread in
 * onActivityResult; a picture already in the image database; or a downloaded URL. The last two set
 * outurl. onclick_save runs saveAsyncTask, which checks the form and, when outurl is empty, stores
 * cardBitmap in chunks under a new id. It then passes a Type 6 Card to
 * ThirdActivity.instance.AddCart and finishes.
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

public class ExtraCardtivity_html extends Activity {
    /**
     * Overwritten by card.subType when an existing card is loaded, and copied into the saved card.
     */
    int subtype=13;
    /**
     * Drawable shown, and kept as cardBitmap, when cardinfo runs for a new card (number -1).
     */
    int defualt_res=R.drawable.ic_extra_html;
    private static final int SELECT_PICTURE = 1;
    ImageDataBaseHandler dbhandler;
    int scv=R.layout.dialoge_card_spacial_1;
    String Url="";
    /**
     * Card index from the intent; -1 means a new card, any other value indexes
     * ThirdActivity.instance.cards.
     */
    int pos;
    /**
     * Id of a database picture or a web URL. When non-empty, the save uses it as the card's
     * ImageId and stores no bitmap; when empty, cardBitmap is written to the database.
     */
    String outurl="";
    View view;
    AlertDialog waitDialog;
    String MainText="";
    List<Contact> mylist;
    ListView listview;
    EditText edt;
    ImageView img;
    /**
     * Written on the worker thread in onActivityResult and read on the UI thread after the worker
     * posts back.
     */
    Bitmap yourSelectedImage;
    /**
     * ImageId of the card being edited; only cardinfo assigns it.
     */
    String del="";
    /**
     * Index handed to AddCart on save; stays -1 until cardinfo runs.
     */
    int numbersaver=-1;
    /**
     * Camera capture target; f is the file decoded in onActivityResult when the result carries no
     * usable data Uri.
     */
    private File dir,destImage,f;

    /**
     * Also writes placeholder text into the title field edit1, so the field edt must already be
     * assigned; cardinfo assigns it before calling here. When a card is loaded, the later setText
     * calls replace these defaults.
     */
    public void setDefualts(){
        EditText edt=(EditText)findViewById(R.id.edt_1);
        edt.setHint("Enter HTML code");
        this.edt.setText("Enter title here");
    }

    /**
     * Returns true when the HTML field is empty; saveAsyncTask refuses to save in that case.
     */
    public boolean ChechnewSetting(){
        EditText edt1=(EditText)findViewById(R.id.edt_1);
        boolean tof=edt1.getText().toString().equals("");
        return tof;
    }

    /**
     * Puts the first stored string into the HTML field. A null or empty list throws, and the
     * exception is swallowed, so the field keeps its current text.
     */
    public void getData(List<String> list){
        EditText edt1=(EditText)findViewById(R.id.edt_1);
        try {
            edt1.setText(list.get(0));
        }catch (Exception ex){}
    }

    /**
     * Counterpart of getData: a one-element list holding the HTML text. It is stored in
     * card.stringlist so getData can restore it later.
     */
    public List<String> spatialData(){
        EditText edt1=(EditText)findViewById(R.id.edt_1);
        List<String> list=new ArrayList<String>();
        list.add(edt1.getText().toString());
        return list;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before cardinfo looks up views, and dbhandler must be opened
        // before cardinfo decodes stored image blobs.
        setContentView(scv);
        new setstatuscolor(this, DeskActivity.instance.theme_color);
        dbhandler=new ImageDataBaseHandler(getApplicationContext());
        dbhandler.open();
        // Any failure reading the extras skips cardinfo entirely, leaving the form without
        // defaults.
        try {
            pos = getIntent().getExtras().getInt("pos");
            Url=getIntent().getExtras().getString("pos");
            cardinfo(pos);
        }catch (Exception ex){}
    }


    public void onResume(){
        super.onResume();
        // Applies the enter and leave animations each time the activity resumes.
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    @Override
    public void onBackPressed(){
        // Back goes through the cancel path, so leaving this way never saves.
        onclick_cancel(null);
    }

    public void onclick_img(final View view){
        // views without a numeric tag open the image source picker
        try{Integer.valueOf(view.getTag().toString());}catch (Exception ex){AlertDialog.Builder builderInner;
            builderInner = new AlertDialog.Builder(this);
            builderInner.setTitle("select source:");
        builderInner.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.item_dialoge_checkmark);
        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));
        final Context context=this;
        // Choice 0 opens the camera or gallery, 1 opens the database picture grid, and 2 asks for
        // an image URL.
        builderInner.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                Intent intent;
                final String pickTitle;
                switch (pos){
                    case 0:
                        // Creates a "Nested" folder on external storage and an empty .jpg named by
                        // the current milliseconds. The path is also kept in cameraFile, so
                        // onActivityResult can rebuild f if the field is null by then.
                        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"Nested");
                        if(!dir.isDirectory())
                        {
                            dir.mkdir();
                        }
                        destImage = new File(dir,System.currentTimeMillis()+".jpg");
                        cameraFile = destImage.getAbsolutePath();
                        try {
                            final boolean b = destImage.createNewFile();
                            if (b) {
                            }
                            else{
                                Log.e("check", "unable to create empty file");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();}
                        f=new File(destImage.getAbsolutePath());
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
                        // Offers the gallery GET_CONTENT picker with the camera intent as an extra
                        // choice; both report back under SELECT_PICTURE.
                        final Intent pickIntent = new Intent();
                        pickIntent.setType("image/*");
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                        pickTitle = "choose :";
                        final Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
                        startActivityForResult(chooserIntent, SELECT_PICTURE);
                        break;
                    case 1: {
                        View view = getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(context);
                        builderInner.setView(view);
                        builderInner.setTitle("choose a picture :");
                        builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDia=builderInner.show();
                        GridView gridV=(GridView)view.findViewById(R.id.gridView1);
                        gridV.setSelector(R.drawable.mainactivity_selector);
                        gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // bitmapsNames is filled by databasepics; the chosen name becomes
                                // outurl, so saving reuses that stored picture instead of writing
                                // it again.
                                outurl = databasepics.intanse.bitmapsNames.get(position);
                                ImageView img1=(ImageView)findViewById(R.id.imageView1);
                                try {
                                    cardBitmap=decodeBlob(dbhandler.getContant(outurl));
                                }catch (Exception ex){}
                                try {
                                    img1.setImageBitmap(cardBitmap);
                                }catch (Exception ex){}
                                databasepics.intanse.newcarddialog.cancel();
                            }
                        });
                        new databasepics(context, gridV, alertDia);
                        break;
                    }
                    case 2: {
                        final ImageView img1=(ImageView)findViewById(R.id.imageView1);
                        // The old image is cleared before the URL dialog opens.
                        img1.setImageDrawable(null);
                        final View view = getLayoutInflater().inflate(R.layout.menu_edit, null);
                        AlertDialog.Builder builder=new AlertDialog.Builder(context);
                        builder.setView(view);
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText edt = (EditText) view.findViewById(R.id.edt_menu);
                                String url = edt.getText().toString();
                                dialog.dismiss();
                                if(!url.trim().equals("")) {
                                    if((!url.contains("http://"))&(!url.contains("https://")))
                                        url="http://"+url;
                                    outurl=url;
                                    final ImageView img1 = (ImageView) findViewById(R.id.imageView1);
                                    // Leaves cardBitmap non-null, so the new-card check in
                                    // onPreExecute passes. The visible image comes from
                                    // ImageDownloader, and the save uses outurl as the ImageId.
                                    cardBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_add);
                                    img1.setImageBitmap(null);
                                    ImageDownloader imageDownloader = new ImageDownloader(context);
                                    imageDownloader.displayImage(img1, outurl, null);
                                    databasepics.intanse.newcarddialog.cancel();
                                }else
                                    ToasterIamge("not complete", R.drawable.ic_fail,"#e30000");
                            }
                        });
                        new databasepics(context,builder.show());
                        break;
                    }
                }
            }
        });
        builderInner.show();}
    }

    public void onclick_save(View view){
        new saveAsyncTask().execute();
    }

    /**
     * Adds the id to a "##@##"-separated list in shared preferences unless it is already there,
     * comparing trimmed pieces and skipping blank ones. For example, "" plus "5" becomes "##@##5",
     * and adding "7" gives "##@##5##@##7"; adding "5" again changes nothing. commit writes
     * synchronously, which is acceptable because it is called from doInBackground.
     */
    public void setupdated(String url){
        SharedPreferences sharedPreferences;
        sharedPreferences=getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
        String string=sharedPreferences.getString("sharing_url_update_image","");
        String[] urlsstring=string.split("##@##");
        boolean check=false;
        for(String s:urlsstring)
            if((s!=null)&(!s.trim().equals(""))){
                if(s.trim().equals(url))
                    check=true;
            }
        if(!check)
            string=string+"##@##"+url;
        sharedPreferences.edit().putString("sharing_url_update_image",string).commit();
    }

    public void onclick_cancel(View view){
        try {
            InputMethodManager inputManager;
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }catch (Exception ex){}
        // Closes the activity without saving anything.
        finish();
    }

    /**
     * For number > -1, loads that card. The image view shows the blob stored under card.ImageId,
     * but cardBitmap takes card.image. Title, subtype and HTML come from the card. Otherwise the
     * default drawable is shown and kept as cardBitmap.
     */
    public void cardinfo(int number) {
        edt=(EditText)findViewById(R.id.edit1);
        img=(ImageView)findViewById(R.id.imageView1);
        numbersaver=number;
        Card card = new Card();
        if(number>-1) {
            setDefualts();
            card=ThirdActivity.instance.cards.get(number);
            try {
                img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
                del=card.ImageId;
            } catch (Exception ex){}
            cardBitmap=card.image;
            edt.setText(card.text);
            subtype=card.subType;
            getData(card.stringlist);
        }
        else {
            try {
                cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), defualt_res);
                img.setImageBitmap(cardBitmap);
            }catch (Exception ex){}
            setDefualts();
        }

    }

    /**
     * Decodes stored image bytes with purgeable options and a 32 KB temp buffer. Null bytes throw
     * a NullPointerException, which every caller here catches.
     */
    public static Bitmap decodeBlob(byte[] decodedByte){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        return  BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length,opts);
    }

    /**
     * Shows a full-width toast at the top with the given icon and a hex background. An unparsable
     * color is ignored, so the layout's own background stays. It does not switch threads, and it
     * is only called from UI-thread code here.
     */
    public void ToasterIamge(String string,int res,String color){
        LayoutInflater inflater = getLayoutInflater();
        View layout =inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        try {
            layout.setBackgroundColor(Color.parseColor(color));
        }catch (Exception e){}
        ImageView image=(ImageView)layout.findViewById(R.id.image);
        image.setImageResource(res);
        TextView text=(TextView)layout.findViewById(R.id.text);
        text.setText(string);
        Toast toast=new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }



    public void Toaster(String string){
        // Posting to the UI thread makes this callable from any thread; the icon is hidden and the
        // toast lasts long.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    ImageView image = (ImageView) layout.findViewById(R.id.image);
                    image.setVisibility(View.GONE);
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(string);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL,0,0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }catch (Exception ex){}
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        DatabaseHandler  dbHandler;
        int color=0;
        boolean found = false;
        try {
            // The theme record holds "##^##"-separated entries of the form key##@##value.
            // Pattern.quote is needed because ^ is a regex anchor. For example,
            // "font##@##big##^##theme_color##@##red" yields the color red, taken from the text
            // after the last "##@##" (the 5 is the separator's length). A later theme_color entry
            // overrides an earlier one.
            final String sep1 = "##^##";
            final String sep2 = "##@##";
            String str;
            dbHandler = new DatabaseHandler(this);
            dbHandler = new DatabaseHandler(getApplicationContext());
            dbHandler.open();
            str = dbHandler.getContant("SYS18_Theme");
            final String[] strings = str.split(Pattern.quote(sep1));
            for (String string : strings) {
                if (string.startsWith("theme_color"+sep2)){
                    color = Color.parseColor(string.substring(string.lastIndexOf(sep2) + 5));
                    found=true;
                }
            }
        }catch (Exception ex){}
        // If the record is missing or no entry parses, the layout colors stay unchanged.
        if(found)
        {
            try{
                View view1=findViewById(R.id.layoutedithsetting);
                view1.setBackgroundColor(color);
            }catch (Exception ex){}
            // Each view is colored in its own try, so one view missing from the layout does not
            // stop the other.
            try{
                View view1=findViewById(R.id.RelativeLayout_setbackofextra);
                view1.setBackgroundColor(color);
            }catch (Exception ex){}
        }
    }

    /**
     * Rotates cardBitmap 90 degrees clockwise into a new bitmap on each tap. A null cardBitmap
     * throws and nothing happens. The rotation is only saved when outurl is empty, because
     * otherwise the save uses outurl.
     */
    public void RotateBitmap(View view){
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
            ImageView img1=(ImageView)findViewById(R.id.imageView1);
            img1.setImageBitmap(cardBitmap);
        }catch (Exception ex){}
    }

    /**
     * True when the image must be read from the capture file f rather than from the returned Uri.
     */
    boolean camera=false;
    private String cameraFile=null;
    /**
     * Current image to be saved; null means no image is chosen, which blocks saving a new card.
     */
    Bitmap cardBitmap=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled chooser brings no picture, so the earlier choice stays. Otherwise outurl
        // and cardBitmap are cleared, so the save takes this capture or pick.
        if (resultCode != RESULT_OK)
            return;
        outurl="";
        cardBitmap=null;
        camera=false;
        // Every path below cancels this dialog: both early returns, the outer catch, and the
        // UI-thread callback.
        waitDialog = new stylish().SmoothProgressBar(this, getResources().getString(R.string.dialoge_compressing));
        try {
            // A gallery pick gives a content Uri. When there is no usable data Uri, as with a
            // camera capture written to EXTRA_OUTPUT, this throws, and the catch switches to the
            // capture file.
            Uri selectedImage = imageReturnedIntent.getData();
            yourSelectedImage = decodeUri(selectedImage);
        } catch (Exception ex) {
            try {
                if (f == null)
                {
                   if(cameraFile!=null)
                        f = new File(cameraFile);
                    else {
                       // No data and no capture file (the activity was made again meanwhile):
                       // there is nothing to decode.
                       Log.e("check","camera file object null line no 279");
                       waitDialog.cancel();
                       return;
                    }
                }
                else
                    Log.e("check",f.getAbsolutePath());
                camera = true;
            }catch (Exception exx){
                waitDialog.cancel();
                return;
            }
        }
        try {
            new Thread(new Runnable() {
                public void run() {
                    boolean isitdone = true;
                    // Looper.prepare lets code on this worker thread create Handlers or Toasts,
                    // such as the Toast in scaller; the looper is quit before Looper.loop, so the
                    // thread ends afterwards.
                    Looper.prepare();
                    // The camera file is decoded here, on the worker thread.
                    if (camera)
                        yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());
                    try {
                        // Upper bound in pixels for the longer side after scaling.
                        int scall_missure=300;
                        try {
                            // Re-encodes the picture and decodes it back as RGB_565 without
                            // density scaling. That is 2 bytes per pixel instead of 4, so a
                            // 3000x4000 image needs 24,000,000 bytes instead of 48,000,000, and
                            // alpha is dropped. A null image throws a NullPointerException here,
                            // which reaches the outer catch and marks the job as failed.
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, out);
                            } else
                                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            BitmapFactory.Options o2 = new BitmapFactory.Options();
                            o2.inDither=false;
                            o2.inPurgeable = false;
                            o2.inPreferredConfig= Bitmap.Config.RGB_565;
                            o2.inScaled=false;
                            o2.inJustDecodeBounds=false;
                            o2.inTargetDensity=1;
                            yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
                        }catch (OutOfMemoryError err){
                            try {
                                yourSelectedImage = scaller(yourSelectedImage,scall_missure);
                            }catch (Exception ex){
                                isitdone=false;
                                yourSelectedImage=null;
                            }
                        }
                        try {
                            // Always runs, so the longer side ends at most 300; an image already
                            // scaled passes through unchanged.
                            yourSelectedImage = scaller(yourSelectedImage,scall_missure);
                        }catch (OutOfMemoryError err){}
                    } catch (Exception ex) {
                        yourSelectedImage = null;
                        isitdone = false;
                    }
                    final boolean finalIsitdone = isitdone;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cardBitmap changes only on success with a non-null image; otherwise
                            // the earlier choice was already cleared at the top.
                            if (finalIsitdone){
                                try {
                                    if (yourSelectedImage != null) {
                                        final ImageView img1 = (ImageView) findViewById(R.id.imageView1);
                                        img1.setImageBitmap(yourSelectedImage);
                                        cardBitmap = yourSelectedImage;
                                    }
                                }catch (Exception ex){}
                            }
                            waitDialog.cancel();
                        }
                    });
                    System.gc();
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        } catch (Exception ex){
           waitDialog.cancel();
        }

    }

    /**
     * Decodes the full-resolution picture from the content resolver. An unreadable Uri throws
     * FileNotFoundException, and undecodable data returns null.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inDither=false;
        o2.inPurgeable = true;
        o2.inInputShareable = true;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
    }

    /**
     * Decodes a Base64 string into a Bitmap.
     */
    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Uses the same format choice as the worker in onActivityResult: WEBP at quality 100 from API
     * 14, JPEG before that.
     */
    public static byte[] encodeToBytes(Bitmap image){
        Bitmap immagex=image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            immagex.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        } else
            immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * The new image id is the current row count of the image database as a string; the card
     * argument is ignored. For example, 12 rows gives "12".
     */
    public String setImageId(Card card){
        return String.valueOf(dbhandler.getcount());
    }
    /**
     * Stored card images are always JPEG at quality 99, unlike encodeToBytes which picks WEBP
     * from API 14.
     */
    public static byte[] encodeToBlob(Bitmap image){
        Bitmap immagex=image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);
        }catch (Exception ex){ immagex.compress(Bitmap.CompressFormat.JPEG, 99, baos);}
        return baos.toByteArray();
    }

    /**
     * Splits the bytes into chunks of 999,999 and adds each chunk, in order, as a row under the
     * same id. For example, 2,500,000 bytes become rows of 999,999, 999,999 and 500,002; an empty
     * array adds no rows. A multi-chunk image raises the row count that setImageId uses next by
     * more than one.
     */
    public void setimagedatabase(String url,byte[] byts){
        int chunksize = 999999;
        List<byte[]> result = new ArrayList<>();
        for(int start = 0; start < byts.length; start+=chunksize){
            int end = Math.min(byts.length, start + chunksize);
            result.add(Arrays.copyOfRange(byts, start, end));
        }
        for (byte[] bi:result)
            dbhandler.addContact(url, bi);
    }

    /**
     * Re-encodes the bitmap, crops a centered square, and reduces it to 300x300 when it is larger.
     * For example, 800x600 is cropped from x=100 to 600x600, then reduced to 300x300; 400x300
     * gives a 300x300 crop and is kept as is. On an exception it cancels waitDialog and returns
     * srcBmp.
     */
    public Bitmap scallinBitmap(Bitmap srcBmp){
        Bitmap dstBmp;
        try {
            int scall_missure=300;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                srcBmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
            } else
                srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inDither=false;
            o2.inPurgeable = true;
            srcBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
            if (srcBmp.getWidth() >= srcBmp.getHeight()) {
                dstBmp = Bitmap.createBitmap(srcBmp, srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 0,
                        srcBmp.getHeight(), srcBmp.getHeight());
            } else {
                dstBmp = Bitmap.createBitmap(srcBmp, 0,
                        srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, srcBmp.getWidth(), srcBmp.getWidth());
            }
            if (dstBmp.getHeight() > scall_missure)
                dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
        }catch (Exception ex){waitDialog.cancel();
            dstBmp=srcBmp;
        }
        return dstBmp;
    }

    /**
     * Scales the longer side down to the limit while keeping the aspect ratio, using integer
     * division. For example, 1200x900 with 300 gives 300x225, and 900x1200 gives 225x300. Squares
     * take the second branch, and images already within the limit are returned unchanged, as is
     * the input on any exception.
     */
    public Bitmap scaller(Bitmap srcBmp,int scall_missure) {
        try {
            Bitmap dstBmp = srcBmp;
            int Y, X;
            Y = dstBmp.getHeight();
            X = dstBmp.getWidth();
            if (X > Y) {
                if (X > scall_missure) {
                    int a = X;
                    X = scall_missure;
                    Y = scall_missure * Y / a;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            } else {
                if (Y > scall_missure) {
                    Toast.makeText(getApplicationContext(), "df", Toast.LENGTH_LONG).show();
                    int a = Y;
                    Y = scall_missure;
                    X = scall_missure * X / a;
                    dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, X, Y);
                }
            }
            srcBmp=dstBmp;
        } catch (Exception ex) {
        }
        return srcBmp;
    }

    /**
     * onPreExecute checks the form on the UI thread, doInBackground stores the image, and
     * onPostExecute builds and hands over the card. Calling cancel(true) in onPreExecute means
     * onPostExecute never runs, so no card is added.
     */
    public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * ImageId the saved card receives. When editing, it starts as the existing card's id.
         */
        String urlid = "";
        AlertDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_html.this, getResources().getString(R.string.dialoge_saving));
            edt = (EditText) findViewById(R.id.edit1);
            img = (ImageView) findViewById(R.id.imageView1);
            boolean titleEmpty;
            // An edited card needs a title and HTML text but no new image, since its old ImageId
            // can be kept.
            if(pos!=-1){
                urlid = ThirdActivity.instance.cards.get(pos).ImageId;
                if((edt.getText().toString().trim().equals(""))|ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            }else {
                titleEmpty = edt.getText().toString().trim().equals("");
                // A new card also needs an image; any missing piece shows the failure toast and
                // cancels the save.
                if ((cardBitmap == null)| titleEmpty| ChechnewSetting()) {
                    ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f", R.drawable.ic_fail, "#e30000");
                    cancel(true);
                    pDialog.cancel();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A non-empty outurl wins and nothing is stored. Otherwise a non-null cardBitmap is
            // stored under a new id, which is then recorded in preferences. Without either, urlid
            // keeps its starting value: the old id when editing, "" for a new card.
            try {
                if (!outurl.equals(""))
                    urlid =outurl;
                else {
                    if (cardBitmap != null) {
                        urlid = setImageId(null);
                        setimagedatabase(urlid, encodeToBlob(cardBitmap));
                        setupdated(urlid);
                    }
                }
            } catch (Exception exsdf) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final Card card = new Card();
            // New cards take urlid. An edited card takes urlid only when cardBitmap is set, and
            // otherwise keeps its stored ImageId.
            if (pos == -1) {
                card.ImageId = urlid;
            } else {
                if (cardBitmap != null)
                    card.ImageId = urlid;
                else
                    card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
            }
            card.Type = 6;
            card.text = edt.getText().toString();
            card.subType = subtype;
            card.seturlsetting();
            card.stringlist=spatialData();
            // numbersaver is the edited index, or -1 for a new card, and is passed to AddCart
            // unchanged.
            ThirdActivity.instance.AddCart(card,numbersaver);
            cardBitmap=null;
            finish();
        }
    }
}
