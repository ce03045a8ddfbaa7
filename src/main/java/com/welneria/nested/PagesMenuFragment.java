/*
 * Shows an editable, drag-sortable list of menu entries and keeps them in one delimited string in
 * the database under the key SYS18_Menu. notifyDataSetChanged parses that string into menu_contant
 * and builds a cursor for the list, whose _id is the item's index in menu_contant. Every edit
 * (drag, rename, move, remove, add) changes menu_contant first, then calls menu_save and then
 * notifyDataSetChanged, so storage and the list stay in step. Theme values are kept as key/value
 * records under SYS18_Theme. Each save records its key in shared preferences through setupdated.
 */
package com.welneria.nested;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.ThirdActivity;
import com.welneria.nested.pages.menuitems;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PagesMenuFragment extends Fragment {

	/**
	 * Set to the running fragment in onStart so other code can reach it; it stays set after the
	 * fragment stops.
	 */
	public static PagesMenuFragment instance = null;
	private SimpleDragSortCursorAdapter adapter;
	/**
	 * Parsed menu items in display order; rebuilt from the database on every notifyDataSetChanged.
	 */
	List<menuitems> menu_contant = new ArrayList<menuitems>();
	public List<String> items_color = new ArrayList<String>();
	private File f;
	private File destImage;
	private File dir;
	private String cameraFile = null;
	int numbersaver = -1;
	boolean camera = false;
	View view;
	String MainText = "";
	String del = "";
	DatabaseHandler dbhandler;
	List<String> Roots;
	AlertDialog dialog;
	AlertDialog waitDialog;
	ImageView img;
	EditText edt1;

	/**
	 * Runs before onResume, so the adapter exists with a null cursor when onResume first calls
	 * notifyDataSetChanged and supplies the real cursor.
	 */
	@Override
	public void onStart() {
		super.onStart();
		instance = this;
		dbhandler = new DatabaseHandler(getActivity());
		dbhandler.open();

		String[] cols = new String[] { "name" };// here we are going to change
												// the name field to our words
												// from the db (the column name
												// in the db that has the value
												// is NAME)
		int[] ids = new int[] { R.id.text };// this is the row id : text (from
											// our row layout...)
		this.adapter = new MAdapter(getActivity(),
				R.layout.list_item_click_remove, null,// see no db..
				cols, ids, 0);

		// getView is usable here because onCreateView has already returned the inflated layout.
		DragSortListView listViewToSort = (DragSortListView) getView()
				.findViewById(R.id.listview);
		listViewToSort.setAdapter(this.adapter);// what adapter should be in
												// charge of all this
												// sorting...(must be a
												// cursoradapter type)
		listViewToSort
				.setDragListener(new DragSortListView.DragListener() {
					public void drag(int f, int t) {
					}
				});

		// from and to are list positions, which match menu_contant indices only while every item
		// has a row.
		listViewToSort.setDropListener(new DragSortListView.DropListener() {
			// moves the dragged item to its new position and saves the order
			@Override
			public void drop(int from, int to) {
				if (to != from) {
					// Moving up, e.g. from=3 to=1: the item is inserted at 1, which shifts the
					// original copy to index 4, so remove(from + 1) deletes that copy.
					if (from > to) {
						menu_contant.add(to, menu_contant.get(from));
						menu_contant.remove(from + 1);
						menu_save();
					} else {
						// Moving down, e.g. from=1 to=3: the item is inserted at 4, then removing
						// index 1 shifts it back to 3, its target.
						menu_contant.add(to + 1, menu_contant.get(from));
						menu_contant.remove(from);
						menu_save();
					}
				}

				notifyDataSetChanged();
			}
		});

		// A fling-remove only opens the confirm dialog; the item leaves menu_contant only if the
		// user confirms there.
		listViewToSort
				.setRemoveListener(new DragSortListView.RemoveListener() {
					@Override
					public void remove(int which) {

						list_removing(which);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.list_menu_drag, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyDataSetChanged();
	}

	/**
	 * Clears the list and reloads it from storage, so any change not yet passed to menu_save is
	 * lost.
	 */
	public void notifyDataSetChanged() {
		// his will reload all data from the db (constructing the MatrixCursor
		// editItems that is required every time the dataset is notified
		// changed...)
		menu_contant.clear();
		MatrixCursor editItems = new MatrixCursor(new String[] { "_id", "name",
				 });

		String contant = getMenufromDB();

		// menu_save puts the separator before every record, so the first piece is empty; it lacks
		// "##@##" and is skipped, as are other fragments without it.
		String[] firststrings = contant.split(Pattern.quote("##$##"));
		for (String string : firststrings) {
			if (string.contains("##@##")) {
				menu_contant.add(new menuitems(string));
			}
		}

		// Only types 1 and 2 get a row, showing the name datas[0]. Any other type would still sit
		// in menu_contant, and every later row's list position would then point at the wrong item.
		for (int i = 0; i < menu_contant.size(); i++) {
			if (menu_contant.get(i).type == 2) {
				editItems.newRow().add(i).add(menu_contant.get(i).datas.get(0));
			} else if (menu_contant.get(i).type == 1) {
				editItems.newRow().add(i).add(menu_contant.get(i).datas.get(0));
			}
		}
		if (editItems.getCount() == 0) {
			if (menu_contant.size() == 0) {
			}
		}

		// changeCursor swaps in the new cursor for the list adapter.
		this.adapter.changeCursor(editItems);

	}

	

	/**
	 * Adds a tap handler to each row's text view that opens the rename dialog for that row.
	 */
	private class MAdapter extends SimpleDragSortCursorAdapter {
		private Context mContext;

		public MAdapter(Context ctxt, int rmid, Cursor c, String[] from,
				int[] to, int what) {
			super(ctxt, rmid, c, from, to, what);
			mContext = ctxt;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final View v = super.getView(position, convertView, parent);
			
			View tv = v.findViewById(R.id.text);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the cursor row, used directly as the menu_contant index.
					list_edithing(position);

				}
			});

			
			return v;
		}

	}

	/**
	 * Looks up the name text, two images and the clickable layout from a header row view once, so
	 * they can be reused without further searches.
	 */
	static class headerHolder {
		TextView tvName;
		ImageView image;
		ImageView logoimage;
		RelativeLayout layoutonclick;

		public headerHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.adaptortext);
			image = (ImageView) convertView.findViewById(R.id.imageView1);
			logoimage = (ImageView) convertView.findViewById(R.id.logoimage);
			layoutonclick = (RelativeLayout) convertView
					.findViewById(R.id.layout_tagger);
		}

	}

	/**
	 * Keeps a "##@##"-separated list of changed storage keys. The key is appended only if it is
	 * not already there. Example: stored "" plus "SYS18_Menu" becomes "##@##SYS18_Menu", and a
	 * second call leaves it unchanged.
	 */
	public void setupdated(String url) {
		SharedPreferences testsharedpreferences = getActivity()
				.getSharedPreferences("shared_preferences_test",
						Context.MODE_PRIVATE);

		String textcode = testsharedpreferences.getString(
				"sharing_url_update_text", "");

		// Entries are compared after trimming, and blank pieces from a leading separator are
		// ignored.
		String[] urlsstring = textcode.split("##@##");
		boolean check = false;
		for (String item_url : urlsstring) {
			if (item_url != null && !item_url.trim().equals("")) {
				if (item_url.trim().equals(url)) {
					check = true;
				}
			}
		}
		if (!check) {
			textcode = textcode + "##@##" + url;
		}

		testsharedpreferences
				.edit()
				.putString(
						"sharing_url_update_text",
						textcode).commit();

	}

	/**
	 * Appends the new page at the end of the menu and saves at once.
	 */
	public void add_newpage(String newpage) {
		menuitems mi = new menuitems();
		mi.type = 1;
		// Type 1 items hold the displayed name in datas[0] and the page in datas[1]; a new page
		// starts with its own name.
		mi.datas.add(newpage);
		mi.datas.add(newpage);
		menu_contant.add(mi);
		menu_save();
		notifyDataSetChanged();
	}

	/**
	 * Gives a short vibration, then shows a chooser whose item order decides the action: index 0
	 * renames, 1 moves, 2 removes.
	 */
	public void list_edith(final int nu) {
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		 v.vibrate(50);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle("Select:");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialoge_checkmark);
		arrayAdapter.add("Edith Name");
		arrayAdapter.add("Move"); 
		arrayAdapter.add("Remove");
		builderSingle.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
	 * Opens a dialog prefilled with the item's current name; a blank entry keeps the old name and
	 * shows an error toast.
	 */
	public void list_edithing(final int item) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.menu_edit, null);
		AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
		builderInner.setView(view);
		builderInner
				.setNegativeButton(
						getActivity().getResources().getString(R.string.dialoge_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builderInner
				.setPositiveButton(
						getActivity().getResources().getString(R.string.dialoge_done),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EditText edt = (EditText) view
										.findViewById(R.id.edt_menu);
								String edithname = edt.getText().toString();
								if (!edithname.trim().equals("")) {
									// Only the name datas[0] is renamed; the link datas[1] stays.
									menu_contant.get(item).datas.set(0,
											edithname);
									menu_save();
									notifyDataSetChanged();
								}else{
									ToasterIamge("Name can't be empty", R.drawable.ic_fail,
											"#e30000");
								}
								dialog.dismiss();
							}
						});
		builderInner.show();
		EditText edt = (EditText) view
				.findViewById(R.id.edt_menu);
		// The text is filled after show(), using the view passed to setView, which is the view the
		// dialog displays.
		edt.setText(menu_contant.get(item).datas.get(0));

	}

	/**
	 * Cannot be dismissed by tapping outside, so either Cancel or Remove runs.
	 */
	public void list_removing(final int pos) {
		AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
		builderInner.setCancelable(false);
		builderInner.setTitle(getActivity().getResources().getString(R.string.dialoge_removemenuitem));
		builderInner
				.setNegativeButton(
						getActivity().getResources().getString(R.string.dialoge_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Rebuilds the cursor from storage, so a row the list already
								// dropped after a fling is shown again.
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
		builderInner
				.setPositiveButton(
						getActivity().getResources().getString(R.string.dialoge_remove),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// pos is the list row, taken as the menu_contant index.
								menu_contant.remove(pos);
								menu_save();
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});

		builderInner.show();

	}

	/**
	 * The chooser lists every item except the one being moved; picking one puts the moved item
	 * before it.
	 */
	public void list_moving(final int nu) {
		if (menu_contant.size() > 1) {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
			builderInner.setTitle("Move before than:");
			builderInner.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.item_dialoge_checkmark);
			// Because item nu is left out, chooser position p matches the index p in the list once
			// nu is removed.
			for (int i = 0; i < menu_contant.size(); i++) {
				if (i != nu) {
					arrayAdapter.add(menu_contant.get(i).datas.get(0));
				}
			}

			builderInner.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int paramInt) {
							// Example: items A,B,C,D with nu=0 and "C" chosen gives paramInt 1;
							// removing A leaves B,C,D, and inserting at 1 gives B,A,C,D.
							menuitems mi = menu_contant.get(nu);
							menu_contant.remove(nu);
							menu_contant.add(paramInt, mi);
							menu_save();
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			builderInner.show();

		} else {
			ToasterIamge("There is just one item.", R.drawable.ic_fail,
					"#e30000");
		}
	}

	/**
	 * Type 1 opens ThirdActivity with datas[1] as the "url" extra; type 2 opens datas[1] in a
	 * browser; other types do nothing. Failures to start either are ignored.
	 */
	public void list_dostuff(int pos) {
		switch (menu_contant.get(pos).type) {
		case 1:
			try {
			Intent intent = new Intent(getActivity(), ThirdActivity.class);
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
		default:

			break;
		}
	}

	/**
	 * Asks whether the new entry is a web URL (position 0) or an app page (position 1), then opens
	 * the matching add dialog.
	 */
	public void add_menu_link(View v) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
				getActivity());
		builderSingle
				.setTitle(getActivity().getResources().getString(R.string.dialoge_addtomenu));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_dialoge_checkmark);
		arrayAdapter.add(getActivity().getResources().getString(R.string.dialoge_weburl));
		arrayAdapter.add(getActivity().getResources().getString(R.string.dialoge_page));
		builderSingle.setNegativeButton(getActivity().getResources().getString(R.string.dialoge_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
							add_menu_pages();
							break;
						}
					}
				});
		builderSingle.show();
	}

	/**
	 * Lists the root pages from the database, then asks for a display name; the entry saved is
	 * type 1 with that name and the chosen root.
	 */
	public void add_menu_pages() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
				getActivity());
		builderSingle
				.setTitle(getActivity().getResources().getString(R.string.dialoge_selectapage));

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_dialoge_checkmark);
		List<String> roots = dbhandler.getRoots();
		for (String string : roots) {
			arrayAdapter.add(string);

		}
		builderSingle.setNegativeButton(getActivity().getResources().getString(R.string.dialoge_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							final int which1) {
						final View view = getActivity().getLayoutInflater()
								.inflate(R.layout.menu_edit, null);
						AlertDialog.Builder builderInner = new AlertDialog.Builder(
								getActivity());
						builderInner.setView(view);
						builderInner.setNegativeButton("cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builderInner.setPositiveButton("add",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										EditText edt = (EditText) view
												.findViewById(R.id.edt_menu);
										String edithname = edt.getText()
												.toString();
										if (!edithname.trim().equals("")) {
											menuitems mi = new menuitems();
											mi.type = 1;
											mi.datas.add(edithname);
											// Reads the roots again and takes the entry at the
											// position tapped in the first dialog.
											mi.datas.add(dbhandler.getRoots().get(
													which1));

											menu_contant.add(mi);
											menu_save();
											notifyDataSetChanged();
										}else{
											ToasterIamge("Name can't be empty", R.drawable.ic_fail,
													"#e30000");
										}
										dialog.dismiss();
									}
								});
						builderInner.show();

					}
				});
		builderSingle.show();
	}

	/**
	 * Adds a type 2 link item from a name field and a URL field.
	 */
	public void add_menu_url() {

		final View view = getActivity().getLayoutInflater().inflate(R.layout.menu_new_url, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setNegativeButton(getActivity().getResources().getString(R.string.dialoge_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					}
				});

		builder.setPositiveButton(getActivity().getResources().getString(R.string.dialoge_add), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which1) {
				EditText edt = (EditText) view.findViewById(R.id.edt_menu);
				String menuname = edt.getText().toString();

				EditText edt1 = (EditText) view.findViewById(R.id.edt_menu1);
				String menuurl = edt1.getText().toString();

				// Both fields must be non-blank; otherwise only an error toast is shown and
				// nothing is saved.
				boolean all_clear = true;
				if (menuname.trim().equals("")) {
					all_clear = false;
				}
				if (menuurl.trim().equals("")) {

					all_clear = false;
				}
				if (!all_clear) {
					ToasterIamge(
							"Please inter anther name", R.drawable.ic_fail,
							"#e30000");

				} else {
					menuitems mi = new menuitems();
					mi.type = 2;
					mi.datas.add(menuname);
					mi.datas.add(menuurl);
					menu_contant.add(mi);
					menu_save();
					notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Joins each item's getcode() with a leading "##$##", so an empty menu is saved as an empty
	 * string, and the whole string is rewritten on every call.
	 */
	public void menu_save() {
		String code = "";
		for (menuitems mi : menu_contant) {
			code += "##$##" + mi.getcode();
		}
		saveMenutoDB(code);
	}

	/**
	 * A missing record is returned as an empty string, so parsing then yields an empty menu.
	 */
	public String getMenufromDB() {
		String contant = dbhandler.getContant("SYS18_Menu");
		if (contant == null) {
			contant = "";
		}
		return contant;
	}

	/**
	 * Opens its own short-lived handler instead of the shared one; a failed write is ignored and
	 * the handler is still closed.
	 */
	public void saveThemetoDB(String textcode) {
		DatabaseHandler dbhandler = new DatabaseHandler(getActivity());
		dbhandler.open();
		try {
			dbhandler.changeContant("SYS18_Theme", textcode);
		} catch (Exception e) {

		}
		dbhandler.close();
	}

	/**
	 * On a good write the key is recorded as updated and the success hook runs; any exception,
	 * including from setupdated, runs the failure hook instead.
	 */
	public void saveMenutoDB(String contant) {
		try {
			dbhandler.changeContant("SYS18_Menu", contant);
			setupdated("SYS18_Menu");
			onNewCardSucsess();
		} catch (Exception e) {
			try {
				// If the failure hook throws, it is called once more without a guard, so a second
				// throw reaches the caller.
				onNewCardFail();
			} catch (Exception ee) {
				onNewCardFail();
			}
		}

	}

	/**
	 * Empty hooks called after each menu save; they do nothing here.
	 */
	public void onNewCardSucsess() {
	}

	public void onNewCardFail() {
	}

	public void fun_url(String url) {
		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * Theme records are separated by "##^##" and each has the form key##@##value. The first record
	 * that starts with the key plus "##@##" is replaced; otherwise a new record is appended.
	 * Example: "##^##color##@##red" with ("color","blue") becomes "##^##color##@##blue".
	 */
	public void SaveTheme(String getkey, String getvalue) {
		String textcode_key = "##@##";
		String textcode_objectout = "##^##";
		String textcode = "";
		try {
			textcode = getThemefromDB();
		} catch (Exception e) {
		}

		// Splitting drops the separators, so the match below puts "##^##" back in front of the
		// line when searching the whole string.
		String[] lines = textcode.split(Pattern.quote(textcode_objectout));
		boolean founded = false;
		for (String line : lines) {
			// Adding the key separator stops a key from matching a longer key with the same start,
			// e.g. "a" against "ab##@##".
			if (line.startsWith(getkey + textcode_key)) {
				textcode = textcode.replace(textcode_objectout + line,
						textcode_objectout + getkey + textcode_key + getvalue);
				founded = true;
				break;
			}
		}
		if (!founded) {
			textcode = textcode + textcode_objectout + getkey
					+ textcode_key + getvalue;
		}
		saveThemetoDB(textcode);
		setupdated("SYS18_Theme");
	}

	/**
	 * Returns the value for a key, or an empty string when the key is missing or reading fails.
	 */
	public String GetTheme(String getkey) {
		try {
			String textcode_key = "##@##";
			String textcode_objectout = "##^##";
			String outputtext = "";
			String textcode = getThemefromDB();

			String[] lines = textcode.split(Pattern.quote(textcode_objectout));

			for (String line : lines) {
				if (line.startsWith(getkey + textcode_key)) {
					// Adding 5, the length of "##@##", skips the separator; if several lines
					// match, the last one wins.
					outputtext = line.substring(line.lastIndexOf(textcode_key) + 5);
				}
			}
			return outputtext;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens a fresh handler for each read and closes it before returning the raw stored string.
	 */
	public String getThemefromDB() {
		DatabaseHandler dbhandler = new DatabaseHandler(getActivity());
		try {
			dbhandler = new DatabaseHandler(getActivity());
			dbhandler.open();
		} catch (Exception e) {
		}
		String contant = dbhandler.getContant("SYS18_Theme");
		dbhandler.close();
		return contant;
	}

	/**
	 * Performs a blocking HTTP GET and returns the body as text, or an empty string on any error.
	 */
	public String getcontents(String url) {

		try {
			final HttpParams httpParameters = new BasicHttpParams();
			// 10 s to connect and 15 s of silence while reading before the request fails.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			// Reads the body as ISO-8859-1 text and rebuilds it line by line, ending each line
			// with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String souce = sb.toString();
			is.close();

			return souce;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Shows a short toast pinned to the top across the full width, with an icon, the text and a
	 * colored background.
	 */
	public void ToasterIamge(String text, int imageResource, String color) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) getView()
				.findViewById(R.id.toast_layout_root));
		try {
			// A color string that cannot be parsed leaves the layout's own background.
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
		}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(imageResource);
		TextView tv = (TextView) layout.findViewById(R.id.text);
		tv.setText(text);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Takes the text but shows nothing.
	 */
	public void Toaster(String text) {
	}

}
