/*
 * Edits one location card: a title, a place label, a "latitude,longitude" pair and a picture.
 * Creation loads the card at the "pos" extra from ThirdActivity.instance.cards, or shows a default
 * icon and hints when that index is -1. A picture can come from the camera or gallery, from the
 * stored-picture grid, or from a typed web address; camera and gallery results are shrunk on a
 * worker thread before they reach the view. The fields cardBitmap and outurl carry the choice to
 * saveAsyncTask. When outurl is empty, the task stores the bitmap's bytes under a new id;
 * otherwise it reuses outurl. It then passes a type 6 Card to ThirdActivity.instance.AddCart and
 * closes.
 */
package com.welneria.nested.cards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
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

import com.welneria.nested.R;
import com.welneria.nested.pages.Contact;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ImageDownloader;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.databasepics;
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

public class ExtraCardtivity_map extends FragmentActivity {
	 /**
	  * Shows placeholder hints for a new card. It uses the edt field, so it must run after
	  * cardinfo has looked up edit1, as it does at the end of cardinfo's new-card branch.
	  */
	 public void setDefualts(){
		 EditText edt1 = (EditText)findViewById(R.id.edt_1);
		 EditText edt2 = (EditText)findViewById(R.id.edt_2);
		 
		 edt1.setHint("Location name label");
		 edt2.setHint("Latitude,Longitude");
		 
		 edt.setHint("Enter title here");
		 
		 
	 }
	 
	 public boolean ChechnewSetting(){
		 EditText edt1 = (EditText)findViewById(R.id.edt_1);
		 EditText edt2 = (EditText)findViewById(R.id.edt_2);
		 
		 // The single "|" evaluates both checks, and the result is true when either the label or
		 // the coordinates field is empty; save validation treats true as incomplete.
		 boolean tof = edt1.getText().toString().equals("")|edt2.getText().toString().equals("");
		 
		 return tof;
	 }
	 
	 /**
	  * Fills the two fields from a card's stored list in the order spatialData writes them. A
	  * one-entry list fills only the label: the failing second get is swallowed and the
	  * coordinates keep what they had.
	  */
	 public void getData(List<String> data){
		 EditText edt1 = (EditText)findViewById(R.id.edt_1);
		 EditText edt2 = (EditText)findViewById(R.id.edt_2);
		 
		 
		 
		 try{
			 edt1.setText(data.get(0));
			 edt2.setText(data.get(1));
		 }catch(Exception e){
			 
		 }
	 }
	 
	 /**
	  * Index 0 holds the label as typed and index 1 the coordinates with outer spaces trimmed.
	  * This is the list saved in card.stringlist, which getData reads back.
	  */
	 public List<String> spatialData(){
		 EditText edt1 = (EditText)findViewById(R.id.edt_1);
		 EditText edt2 = (EditText)findViewById(R.id.edt_2);
		 
		 List<String> custdata = new ArrayList<String>();
		 
		
		 
		 custdata.add(edt1.getText().toString());
		 custdata.add(edt2.getText().toString().trim());
		
		
		return custdata;
		 
	 }
	 
	 /**
	  * Writes the last known GPS fix into the coordinates field, for example latitude 35.7 and
	  * longitude 51.4 become "35.7,51.4". With no fix, location is null and the exception is
	  * swallowed, so the field is left unchanged.
	  */
	 public void onclick_getgps(View v){
		
		 
		 LocationManager locationManager;
		  String serviceName = Context.LOCATION_SERVICE;

		  
		  
		   
		    try{
		    	locationManager = (LocationManager)getSystemService(serviceName);
		    	Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			    double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				String str  = String.valueOf(latitude)+","+String.valueOf(longitude);
				EditText edt = (EditText)findViewById(R.id.edt_2);
				edt.setText(str);
		    }catch(Exception e){
		    	
		    }
		    
		    
	 }
	
	/**
	 * The picture that save will encode; it is null after a new pick until the worker thread
	 * finishes, and it stays null if decoding fails.
	 */
	Bitmap cardBitmap;
	 /**
	  * Index of the edited card in ThirdActivity.instance.cards, or -1 for a new card.
	  */
	 int pos;
	    private File dir;
		private File destImage;
	/**
	 * Set in onActivityResult when no Uri came back, telling the worker thread to decode the
	 * camera output file.
	 */
	boolean camera = false;
	ImageDataBaseHandler dbhandler;
	 private String cameraFile = null;
	 private File f;
	 ListView listview;
	 List<Contact> mylist; 
	 EditText edt;
	 ImageView img;
	 View view;
	 String MainText = "";
	 /**
	  * Subtype written into saved cards; an existing card overwrites it in cardinfo.
	  */
	 int subtype = 8;
	 int defualt_res = R.drawable.ic_extra_gps;
	 int scv = R.layout.dialoge_card_spacial_map;
	 
	 
	 
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        dbhandler = new ImageDataBaseHandler(getApplicationContext());
			dbhandler.open();
	        try{
				// Both lookups read the same "pos" key. With no extras bundle the call throws, so
				// cardinfo is skipped and no card or default is loaded.
				pos = getIntent().getExtras().getInt("pos");
				Url = getIntent().getExtras().getString("pos");
				
					
				
				 cardinfo(pos);
			
				
			   } catch(Exception e){
				}
	        
	    }
	
	@Override
    public void onResume(){
		super.onResume();
		
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	@Override
    public void onBackPressed() {
       // Back runs the same path as the cancel button, so it closes without saving.
       onclick_cancel(null);
    }
	
	 public void onclick_img(View view){
		 // The picker opens only when the tag does not parse as an integer, for example when the
		 // tag is null. A numeric tag makes this method do nothing.
		 try{Integer.valueOf(view.getTag().toString());
		 }catch(Exception e){
		 AlertDialog.Builder builderInner  = new AlertDialog.Builder(this);
		    
		    builderInner.setTitle("select source:");
		    builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int which) {
		 			dialog.dismiss();
		 		}
		 	});
			
		        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_dialoge_checkmark);
		        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_1));
		        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_2));
		        arrayAdapter.add(getResources().getString(R.string.dialoge_imagepicker_3));
		        
		       
		        builderInner.setAdapter(arrayAdapter,
		                                new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichpos) {
		 					
		 					
		 					switch(whichpos){
		 					case 0:
		 						
		 							// The capture target is a new file named by the current time
		 							// in milliseconds inside a "Nested" folder on external
		 							// storage. cameraFile and f both keep its path for
		 							// onActivityResult.
		 							dir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), "Nested");
		 					
		 	                	if (!dir.isDirectory())
		 	                		dir.mkdir();
		 	         			destImage = new File(dir, new Date().getTime() + ".jpg");
		 	         			 cameraFile = destImage.getAbsolutePath();
		 	         			try {
									if(!destImage.createNewFile()) {
										Log.e("check", "unable to create empty file");
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
		 	         			 f = new File(destImage.getAbsolutePath());
		 	         			
		 	         			
		 	         		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 	         		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destImage));
		 	         		
		 		        	Intent pickIntent = new Intent();
		 		        	 pickIntent.setType("image/*");
		 		        	pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		 		        	String pickTitle = "choose :";
		 		            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
		 		            // EXTRA_INITIAL_INTENTS adds the camera intent as an extra entry in
		 		            // the gallery chooser. Both results come back under SELECT_PICTURE.
		 		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { i });
		 		            startActivityForResult(chooserIntent, SELECT_PICTURE);
		 	         		
		 					break;
		 					
		 					

		 					
		 					case 1:
		 						View v = getLayoutInflater().inflate(R.layout.dialoge_databasepics, null);
		 						AlertDialog.Builder builderInner = new AlertDialog.Builder(ExtraCardtivity_map.this);
		 					    builderInner.setView(v);
		 					    builderInner.setTitle("choose a picture :");
		 					    builderInner.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		 							public void onClick(DialogInterface dialog, int which) {
		 								dialog.dismiss();
		 							}
		 						});
		 					    AlertDialog alertDia = builderInner.show();
		 					    GridView grid = (GridView) v.findViewById(R.id.gridView1);
		 					    grid.setSelector(R.drawable.mainactivity_selector);
		 					    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 							@Override
		 							public void onItemClick(AdapterView parent,
		 									View view, int position,
		 									long idd) {
		 								
		 								// A stored picture is chosen by name. That name goes into
		 								// outurl, so saving reuses it as the image id instead of
		 								// writing the bytes again.
		 								outurl = databasepics.intanse.bitmapsNames.get(position);
		 								ImageView img1 = (ImageView) findViewById(R.id.imageView1);
		 								try{cardBitmap = decodeBlob(dbhandler.getContant(outurl));}catch(Exception e){}
		 								try{img1.setImageBitmap(cardBitmap);}catch(Exception e){}
		 							
		 						         databasepics.intanse.newcarddialog.cancel();
		 								
		 							}
		 					    	
		 					    });
		 					    
		 					   new databasepics(ExtraCardtivity_map.this, grid, alertDia);
		 					   
		 					   
		 					   break;
		 					   
		 					  case 2:
		 						  ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(null);
		 						  View v2 = getLayoutInflater().inflate(R.layout.menu_edit, null);
		 							AlertDialog.Builder builder2 = new AlertDialog.Builder(ExtraCardtivity_map.this);
		 						    builder2.setView(v2);
		 						    builder2.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		 								public void onClick(DialogInterface dialog, int which) {
		 									dialog.dismiss();
		 								}
		 							});
		 						   builder2.setPositiveButton("add", new DialogInterface.OnClickListener() {
		 								
		 								@Override
		 								public void onClick(DialogInterface dialog, int which) {
		 									EditText edt = (EditText) v2.findViewById(R.id.edt_menu);
		 									String url = edt.getText().toString();
		 									dialog.dismiss();
		 									if (!(url.trim().equals(""))) {
		 										if (url.contains("http://")
		 												| url.contains("https://")) {

		 										} else {
		 											url = "http://" + url;
		 										}
		 										outurl = url;
		 										ImageView img1 = (ImageView) findViewById(R.id.imageView1);
		 										// The placeholder bitmap keeps cardBitmap non-null,
		 										// so a new card passes save validation. Because
		 										// outurl is set, save stores the address and not
		 										// these bytes.
		 										cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add);
		 										img1.setImageBitmap(null);
		 										ImageDownloader imageDownloader = new ImageDownloader(ExtraCardtivity_map.this);
		 										imageDownloader.displayImage(img1, outurl, null);
		 										databasepics.intanse.newcarddialog.cancel();
		 									} else {
		 										ToasterIamge("not complete", R.drawable.ic_fail, "#e30000");
		 									}
		 								}
		 							});
		 						  new databasepics(ExtraCardtivity_map.this, builder2.show());
		 						  
				 			}
		 						  
		 			}
				});

		      builderInner.show();
		      
		 								  
		 	 }
		 }
			 public void onclick_save(View view){
				
				 saveAsyncTask task = new saveAsyncTask();
					task.execute();
	
				
			 }
			 
			 
			 /**
			  * Keeps a "##@##"-joined list of image ids in shared preferences and adds url only
			  * when no trimmed entry equals it. An empty store with url "3" becomes "##@##3", and
			  * "3" again leaves it unchanged.
			  */
			 public void setupdated(String url){
				 SharedPreferences prefs = getSharedPreferences(
							"shared_preferences_test", MODE_PRIVATE);
					String url_str = prefs.getString("sharing_url_update_image", "");
					String [] urlsstring = url_str.split("##@##");
					boolean check = false;
					for(String c: urlsstring){
						if(!(c == null)){
							if(c.trim().equals("")){
								
							}else{
								if(c.trim().equals(url)){
									check = true;
								}
							}
						}
						
					}
					String st = url_str;
					if(check){
						
					}else{
						st = url_str+"##@##"+url;
					}
					prefs.edit().putString("sharing_url_update_image", st).commit();
			 }
			 /**
			  * The input method manager is only looked up; the method's effect is finishing the
			  * activity.
			  */
			 public void onclick_cancel(View view){
				 InputMethodManager imm;
					try{
					    imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					}catch(Exception e){
						
					}
					finish();
			 }
			    int numbersaver=-1;
			    String Url = "";
			  /**
			   * Binds edt and img, then loads card number into the views, or sets up a blank card
			   * when number is -1. numbersaver keeps the index so AddCart receives -1 for a new
			   * card.
			   */
			  public void cardinfo(int number){
				   
				   edt = (EditText) findViewById(R.id.edit1);
				   img = (ImageView)findViewById(R.id.imageView1);
				   numbersaver = number;
				  Card card = new Card();
				  if(number>-1){
					   card = ThirdActivity.instance.cards.get(number);
					   try{
						  
					   // The picture is decoded from the bytes stored under the card's ImageId. A
					   // failed load leaves the view empty and del unset, but the rest of the card
					   // still loads.
					   img.setImageBitmap(decodeBlob(dbhandler.getContant(card.ImageId)));
					   del = card.ImageId;
					   }catch(Exception e){
						   
					   }
						   cardBitmap = card.image;
				   
						   edt.setText(card.text);
						   subtype = card.subType;
						   getData(card.stringlist);
				  }else{
					  try{
						  
						    cardBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),defualt_res);
						    img.setImageBitmap(cardBitmap);
					  }catch(Exception e){
						  
					  }
					  
					   setDefualts();
				  }
				   
				   
				   
			   }
			  /**
			   * Decodes a stored image byte array. The purgeable options let the system reclaim
			   * pixel memory on older Android versions. A null array throws, which the callers
			   * catch.
			   */
			  public static Bitmap decodeBlob(byte[] imgData) {
			    int dataLength = imgData.length;
			    final BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inDither = false;
	            options.inPurgeable = true;
	            options.inInputShareable = true;
	            options.inTempStorage = new byte[32 * 1024];
	            Bitmap image = BitmapFactory.decodeByteArray(imgData, 0, dataLength, options);
			    return image;
			  }

			/**
			 * Shows a short toast at the top, across the full width, with an icon and text. A
			 * color string that Color.parseColor rejects leaves the layout's own background.
			 */
			public void ToasterIamge(String string,int res,String color){
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
				try{
					layout.setBackgroundColor(Color.parseColor(color));
				}catch(Exception e){
					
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
			 * Posts to the UI thread, so it can be called from a worker thread. It hides the icon
			 * and shows the text for the long duration.
			 */
			public void Toaster(String string) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	try{
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
							ImageView image = (ImageView) layout.findViewById(R.id.image);
							image.setVisibility(View.GONE);
							TextView text = (TextView) layout.findViewById(R.id.text);
							text.setText(string);
							Toast toast = new Toast(getApplicationContext());
							toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(layout);
							toast.show();
							
							
							
						}catch(Exception e){
							
						}
				       
				    }

					
				});
				
			}
			
			
			/**
			 * Applies the saved theme color on each start. The stored text holds "##^##"-separated
			 * entries, and the one starting "theme_color##@##" carries the color after the last
			 * "##@##". Five is that separator's length: "theme_color##@###FF0000" yields
			 * "#FF0000".
			 */
			@Override
			protected void onStart() {
				super.onStart();
				boolean geted = false;
				int color = Color.TRANSPARENT;
				try {
					String sep2 = "##@##";
					String sep1 = "##^##";
					new DatabaseHandler(ExtraCardtivity_map.this);
					DatabaseHandler dbhandler2 = new DatabaseHandler(getApplicationContext());
					dbhandler2.open();
					String datas = dbhandler2.getContant("SYS18_Theme");
					// Pattern.quote is needed because split takes a regex and "^" in the separator
					// is an anchor.
					String[] parts = datas.split(Pattern.quote(sep1));
									
									for(String s : parts){
										if(s.startsWith("theme_color" + sep2)){
											color = Color.parseColor(s
													.substring(s
															.lastIndexOf(sep2) + 5));
											geted = true;
										}
									}
								} catch (Exception e) {

								}
				// The two backgrounds change only when a theme entry parsed. A missing value or an
				// unparseable color leaves the layouts as inflated.
				if(geted){
					try{
						View  layout = findViewById(R.id.layoutedithsetting);
						layout.setBackgroundColor(color);
					}catch(Exception e){
						
					}
					
					try{
						View  layout = findViewById(R.id.RelativeLayout_setbackofextra);
						layout.setBackgroundColor(color);
					}catch(Exception e){
						
					}
					
				}
			}
			/**
			 * Replaces cardBitmap with a copy turned 90 degrees, so width and height swap, for
			 * example 800x600 becomes 600x800. With no bitmap the exception is swallowed.
			 */
			public void RotateBitmap(View view) {
			    
			       try{
			       Matrix matrix = new Matrix();
				    
				    matrix.postRotate(90);
				    
				    cardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
				    ImageView img = (ImageView) findViewById(R.id.imageView1);
				    img.setImageBitmap(cardBitmap);
			       }catch(Exception e){
			    	   
			       }
			    
				
				}
			 AlertDialog waitDialog;
			private static final int SELECT_PICTURE = 1;
			 /**
			  * A cancelled result changes nothing. A gallery pick returns a Uri in
			  * getData. The camera usually returns no data, so the exception path falls back to
			  * the file saved in cameraFile or f.
			  */
			 @Override
			    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
			    {
			        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			        // A cancelled chooser brings no picture, so the earlier choice stays.
			        // Otherwise clearing outurl makes the save path store the new bitmap
			        // rather than reuse an earlier id.
			        if(resultCode != RESULT_OK)
			        	return;
			        outurl = "";
			        cardBitmap = null;
			               
			                	
		                 // The progress dialog stays up until the UI-thread callback or a failure
		                 // branch cancels it.
		                 waitDialog = new stylish().SmoothProgressBar(ExtraCardtivity_map.this, getResources().getString(R.string.dialoge_compressing));
	    		           
			                
			               
			              camera = false;
							try{ Uri selectedImage = imageReturnedIntent.getData();
							yourSelectedImage = decodeUri(selectedImage);
						
						}catch(Exception e){
							// no picked uri: fall back to the camera output file
							try{
								if(f==null){
							
							if(cameraFile == null){
								// no picture to read, so the wait ends here
								Log.e("check", "camera file object null");
								waitDialog.cancel();
								return;
							}else{
							f = new File(cameraFile);
							
							}
							}else{
								Log.e("check",f.getAbsolutePath());
							}
								camera = true;
								
							}catch(Exception s){
								waitDialog.cancel();
								return;
							}
						}
						// Decoding and shrinking run off the UI thread. Only the view update and
						// the dialog dismissal go back through runOnUiThread.
						try{
						new Thread(new Runnable() {					
							public void run() {
								// scaller can create a Toast on this thread, and that needs a
								// prepared Looper.
								Looper.prepare();
							if(camera){
							yourSelectedImage = BitmapFactory.decodeFile(f.getAbsolutePath());
							}
							boolean isitdone = false;
							try{
								int scall_missure = 300;
                             boolean done = true;
                     		try{
                     			
                     			ByteArrayOutputStream out = new ByteArrayOutputStream();
                     			// The picture is re-encoded at quality 100, as WEBP on Ice Cream
                     			// Sandwich and later or JPEG before, then decoded again as
                     			// RGB_565. That format uses two bytes per pixel instead of four.
                     			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                     			yourSelectedImage.compress(android.graphics.Bitmap.CompressFormat.WEBP, 100, out);
                     			}else{
                     				yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                     			}
                     			
                     			BitmapFactory.Options o2 = new BitmapFactory.Options();
                     			o2.inDither=false;
                     			o2.inPurgeable=false;
                     			o2.inPreferredConfig = Bitmap.Config.RGB_565;
                     			o2.inScaled = false;
                                 o2.inJustDecodeBounds = false;
                                 o2.inTargetDensity = 1;
                                 
                     		yourSelectedImage = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
                     		// The second step caps the longer side at 300 pixels. An
                     		// OutOfMemoryError here keeps the re-decoded full-size bitmap.
                     		try{yourSelectedImage =scaller(yourSelectedImage,scall_missure);}catch(OutOfMemoryError e){}
                     		}catch(OutOfMemoryError e){
                     			try{
                     				// When re-encoding runs out of memory, the original is shrunk
                     				// directly. If that throws, the picture is dropped, but
                     				// isitdone still becomes true, so the view is left as it was.
                     				yourSelectedImage = scaller(yourSelectedImage,scall_missure);
                     			}catch(Exception u){
                     				yourSelectedImage = null;
                     				done = false; 
                     			}
                     		}
                     		
                     		isitdone = true;
                     			
                     		
                     	}catch(Exception e11){
                     		yourSelectedImage = null;
                     		
                     	}
							final boolean isitdone1 = isitdone;
							
							
							 runOnUiThread(new Runnable() {
									public void run() {
										// The view and cardBitmap change only when a bitmap was
										// produced. The dialog closes in every case.
										if(isitdone1){
										try{
											if(yourSelectedImage != null){
										ImageView img = (ImageView)findViewById(R.id.imageView1);
										img.setImageBitmap(yourSelectedImage);
										cardBitmap = yourSelectedImage;
										}
										
										}catch(Exception q){
											
									}
								
									}
									waitDialog.cancel();
										}
							
							

                	      });
							System.gc();
							// The looper is quit first, so Looper.loop returns at once and this
							// worker thread ends.
							Looper.myLooper().quit();
							Looper.loop();
							}
						}).start();
						}catch(Exception e){
							waitDialog.cancel();
						}
			        
			        
				
			           
			    }
			
			 
			 Bitmap yourSelectedImage;
			
			 /**
			  * Opens the picked Uri through the content resolver. A FileNotFoundException here
			  * sends onActivityResult to its camera-file fallback.
			  */
			 private Bitmap decodeUri(Uri selectedImage)throws FileNotFoundException {
			 	final BitmapFactory.Options o2 = new BitmapFactory.Options();

	           o2.inDither=false;
	           o2.inPurgeable=true;
	         o2.inInputShareable=true;
	         	
	           
	           return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
	   }
			 
			 /**
			  * Decodes a Base64 string into a Bitmap.
			  */
			 public static Bitmap decodeBase64(String  imageString){
				  
				    // Base64.decode throws on malformed input, and decodeByteArray returns null
				    // when the bytes are not an image.
				    byte[] decodedByte = Base64.decode(imageString, Base64.DEFAULT);
				    Bitmap image = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
				    return image;
				  }
			 /**
			  * Encodes at quality 100, as WEBP on Ice Cream Sandwich and later or JPEG on older
			  * systems.
			  */
			 public static byte[] encodeToBytes(Bitmap image)
				{
				     Bitmap immagex=image;
				     ByteArrayOutputStream baos = new ByteArrayOutputStream();
				     if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){

				     immagex.compress(android.graphics.Bitmap.CompressFormat.WEBP, 100, baos);
				     }else{
				    	 immagex.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
				     }
				     byte[] b = baos.toByteArray();
				     
				     return b;
				}
			 /**
			  * The new id is the current row count of the image database as text, so 12 rows give
			  * "12". The card argument does not affect it.
			  */
			 public String setImageId(Card card) {
				   return String.valueOf(dbhandler.getcount());
				 }
			 /**
			  * Always encodes JPEG at quality 99; the catch branch repeats the same call.
			  */
			 public static byte[] encodeToBlob(Bitmap image)
				{
				     Bitmap immagex=image;
				     ByteArrayOutputStream baos = new ByteArrayOutputStream();
				     try{
				    	 
				     immagex.compress(android.graphics.Bitmap.CompressFormat.JPEG, 99, baos);
				     }catch(Exception e){
				    	 immagex.compress(android.graphics.Bitmap.CompressFormat.JPEG, 99, baos);
				     }
				     byte[] b = baos.toByteArray();
				     
				     return b;
				     
				}
				    	/**
				    	 * Holds the ImageId of the loaded card, set in cardinfo.
				    	 */
				    	String del = "";
				     /**
				      * Saves the card in three steps: validation on the UI thread, image storage
				      * in the background, then building the card and closing.
				      */
				     public class saveAsyncTask extends AsyncTask<Void, Void, Boolean> {
			  		   String urlid = "";
			            @Override
			            protected void onPreExecute() {
			            	AlertDialog pDialog = new stylish().SmoothProgressBar(ExtraCardtivity_map.this,getResources().getString(R.string.dialoge_saving));
			            	edt = (EditText) findViewById(R.id.edit1);
							img = (ImageView) findViewById(R.id.imageView1);
							 // An edit needs the title, label and coordinates. A new card also
							 // needs a picture. Calling cancel here means onPostExecute does not
							 // run, so nothing is saved and the activity stays open.
							 if(pos != -1){
								 // For an edit, urlid starts as the card's current image id and is
								 // kept unless the background step finds a new picture.
								 urlid = ThirdActivity.instance.cards.get(pos).ImageId;
								  if(edt.getText().toString().trim().equals("")|ChechnewSetting()){
						  			 	ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");
						  			 	cancel(true);
						  			 	pDialog.cancel();
						  		 }
							 }else{
								 if(edt.getText().toString().trim().equals("")|cardBitmap == null|ChechnewSetting()){
						  			 	ToasterIamge("\ufffd?\u06cc\u0644\u062f \u0647\u0627 \u0631\u0627 \u067e\u0631 \u06a9\u0646\u06cc\u062f",R.drawable.ic_fail,"#e30000");
						  			 	cancel(true);
						  			 	pDialog.cancel();
						  		 }
							 }
							
			            }

			            @Override
			            protected Boolean doInBackground(Void... params) {


			                try {
			                	
			                	// A non-empty outurl, from the stored-picture grid or a typed
			                	// address, is reused as the id. Otherwise a present bitmap gets a
			                	// new id, has its JPEG bytes stored, and the id is recorded in
			                	// preferences.
			                	if(!outurl.equals("")){
			                		urlid = outurl;
			                	}else{
			                	if(!(cardBitmap == null)){
			                		 urlid = setImageId(null);
									 	setimagedatabase(urlid,encodeToBlob(cardBitmap));
									 	setupdated(urlid);
			                	}
			                	}
			                } catch (Exception e) {

			                    return false;
			                }

			                return true;
			            }

			            @Override
			            protected void onPostExecute(Boolean result) {
			            	
			            	Card card = new Card();
			            	// A new card always takes urlid. An edit with no bitmap keeps the
			            	// card's existing ImageId.
			            	if(pos == -1){
			            		card.ImageId = urlid;
			            		
			            	}else{
			            		if(!(cardBitmap == null)){
			            		card.ImageId = urlid;
			            		}else{
			            			card.ImageId = ThirdActivity.instance.cards.get(pos).ImageId;
			            		}
			            	}
			            	
			            		card.Type = 6;
			            		card.text = edt.getText().toString();
			            		card.subType = subtype;
			            		card.seturlsetting();
			            		card.stringlist = spatialData();
			                	// numbersaver is -1 for a new card and the list index for an edit.
			                	ThirdActivity.instance.AddCart(card,numbersaver);
			            		
			            		
			            		
			            		cardBitmap = null;
					        	finish();
			            }

			        }
			 	String outurl = "";
			 	 // stores the image bytes under one id, split into chunks
			 	 public void setimagedatabase(String Url,byte[] byts){
			 		 List<byte[]> result = new ArrayList<byte[]>();
			 			int chunksize = 999999;
			 			for (int start = 0; start < byts.length;) {
			 		    int end = Math.min(byts.length, start + chunksize);
			 		    result.add(Arrays.copyOfRange(byts, start, end));
			 		    start += chunksize;
			 		}   
			 			
			                                
			                                
			                                for(byte[] bi : result){
			                                	dbhandler.addContact(Url ,bi);
			                                }
			      
			 	
			 
			 }
			 	
			 	 /**
			 	  * Re-encodes the bitmap, crops its centre to a square and shrinks it to 300x300
			 	  * when larger. For 800x600 the crop starts at x = 400 - 300 = 100 and is 600x600,
			 	  * then it is reduced to 300x300.
			 	  */
			 	 public Bitmap scallinBitmap(Bitmap bitmap){
			 			Bitmap dstBmp = null;
			 			
			 		   
			 			
			 			try{
			 				int scall_missure = 300;
			             	
			             	ByteArrayOutputStream out = new ByteArrayOutputStream();
			             	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			             	bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, 100, out);
			             	}else{
			             		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			             	}
			             	BitmapFactory.Options o2 = new BitmapFactory.Options();
			             	o2.inDither=false;
			             	o2.inPurgeable=true;
			             	bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, o2);
			 	        if (bitmap.getWidth() >= bitmap.getHeight()){

			 	          dstBmp = Bitmap.createBitmap(
			 	             bitmap,
			 	             bitmap.getWidth()/2 - bitmap.getHeight()/2,
			 	             0,
			 	             bitmap.getHeight(), 
			 	             bitmap.getHeight()
			 	             );

			 	        }else{

			 	          dstBmp = Bitmap.createBitmap(
			 	             bitmap,
			 	             0, 
			 	             bitmap.getHeight()/2 - bitmap.getWidth()/2,
			 	             bitmap.getWidth(),
			 	             bitmap.getWidth() 
			 	             );
			 	        }
			 	        
			 	        if(dstBmp.getHeight()>300){
			 	        	dstBmp = ThumbnailUtils.extractThumbnail(dstBmp, scall_missure, scall_missure);
			 	    	}
			 			
			 			 }catch(Exception e){waitDialog.cancel();
			 			// On any failure the progress dialog is closed and the bitmap held at that
			 			// point is returned uncropped.
			 			dstBmp = bitmap;}
			 			return dstBmp;
			 		}
			 	 
			 	/**
			 	 * Shrinks the longer side to requiredsize and keeps the aspect ratio with integer
			 	 * division. With 300, 1200x800 becomes 300x200 and 600x900 becomes 200x300. A
			 	 * square uses the height branch, and an image already within the limit is returned
			 	 * as is.
			 	 */
			 	public Bitmap scaller(Bitmap bmp,int requiredsize){
			 			Bitmap dstBmp;
			 		try{
			 			Bitmap bitmap = bmp;
			 			int Y = bitmap.getHeight();
			        		int X = bitmap.getWidth();
			        		if(X>Y){
			        			if((X)>(requiredsize)){
			        				int c = X;
			        				X =(requiredsize);
			        				Y= (X*Y)/c;
			        			dstBmp = ThumbnailUtils.extractThumbnail(bitmap, X, Y);
			        			}else{
			        				dstBmp = bitmap;
			        			}
			        		}else{
			        			if(Y>requiredsize){
			        				Toast.makeText(getApplicationContext(), "df", Toast.LENGTH_LONG).show();
			        				int c = Y;
			        				Y = requiredsize;
			        				X= (Y*X)/c;
			        				dstBmp = ThumbnailUtils.extractThumbnail(bitmap, X, Y);
			        		
			        			}else{
			        		dstBmp = bitmap;
			        			}
			        		}
			 		// Any exception returns the input unchanged.
			 		return dstBmp;
			 	}catch(Exception e){return bmp;}
			 			
			}
}
