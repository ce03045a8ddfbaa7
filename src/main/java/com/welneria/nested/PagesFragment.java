/*
 * Shows the top-level pages kept by DatabaseHandler in a list, and opens a tapped page in
 * ThirdActivity by passing its name as the "url" extra. Users can add a page through a dialog,
 * delete one after confirming, or import a page bundled as a raw resource. Deleting walks the
 * page's stored cards, clears linked sub-pages and removes their images from ImageDataBaseHandler.
 * Theme colours live as one delimited string under the "SYS18_Theme" key of the same database.
 * Each changed key is also appended once to a list in shared preferences. onStart opens both
 * handlers and builds mAdapter, which the click and dialog handlers all rely on.
 */
package com.welneria.nested;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.nested.cards.Card;
import com.welneria.nested.pages.DatabaseHandler;
import com.welneria.nested.pages.FloatingActionButton;
import com.welneria.nested.pages.ImageDataBaseHandler;
import com.welneria.nested.pages.ThirdActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class PagesFragment extends Fragment {

	/**
	 * Created in onStart; every add, delete or import refreshes it by hand, either by swapping in
	 * a fresh getRoots list or by appending a name.
	 */
	ListAdapter mAdapter;
	FloatingActionButton fabButton;
	DatabaseHandler dbHandler;
	ImageDataBaseHandler imagedbHandler;

	/**
	 * Choices for the import dialog; the dialog's item position indexes straight into this list,
	 * so both must hold the same entries in the same order.
	 */
	List<String> pages = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pages, container,
				false);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both handlers are opened here rather than in onCreateView, so they are ready before any
		// listener below can fire.
		dbHandler = new DatabaseHandler(getActivity());
		dbHandler.open();
		this.imagedbHandler = new ImageDataBaseHandler(getActivity());
		imagedbHandler.open();
		LinearLayout layout = (LinearLayout) getView().findViewById(
				R.id.layout_logo);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onclick_premade(view);
			}
		});

		// Listview
		final ListView listView = (ListView) getView().findViewById(
				R.id.listView1);
		List<String> strings = dbHandler.getRoots();
		mAdapter = new ListAdapter(getActivity(), strings);
		listView.setAdapter(mAdapter);
		// Returning true consumes the long press, so the normal item click does not also open the
		// page.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The tag is the page name that ListAdapter.getView stores on each row.
					final String tagtext = view.getTag().toString();
					if (tagtext.equals("Home")) {
						ToasterIamge("Sorry but you can't remove main page",
								R.drawable.ic_fail, "#e30000");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());

						builder.setMessage("all contents in this page will be lost, are you sure ?");
						builder.setTitle("warning");
						builder.setNegativeButton("no, cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("yes, delete it",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The page content is first emptied by DatabaseCleanUp,
										// with its sub-pages and images, and then set to null. The
										// list is then rebuilt from getRoots so the deleted name
										// disappears.
										DatabaseCleanUp(tagtext, new HashSet<String>());
										dbHandler.changeContant(tagtext, null);
										mAdapter.setData(dbHandler.getRoots());
										mAdapter.notifyDataSetChanged();
										dialog.dismiss();
									}
								});
						builder.show();
					}
				} catch (Exception ex) {
				}

				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ThirdActivity.class);
				// Re-queries the root list and takes the entry at the tapped position, so it
				// relies on the database order matching the adapter's rows.
				intent.putExtra("url", dbHandler.getRoots().get(position));
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// GetTheme returns "" when no colour is saved, and Color.parseColor("") throws
			// IllegalArgumentException. The catch below then builds the same button with a fixed
			// colour.
			fabButton = new FloatingActionButton.Builder(getActivity())
					.withDrawable(
							getResources().getDrawable(R.drawable.ic_fab_add))
					.withButtonColor(Color.parseColor(GetTheme("theme_color")))
					.withGravity(Gravity.BOTTOM | Gravity.RIGHT)
					.withMargins(0, 0, 16, 16).create();
		} catch (Exception ex) {
			fabButton = new FloatingActionButton.Builder(getActivity())
					.withDrawable(
							getResources().getDrawable(R.drawable.ic_fab_add))
					.withButtonColor(Color.parseColor("#6AC4DE"))
					.withGravity(Gravity.BOTTOM | Gravity.RIGHT)
					.withMargins(0, 0, 16, 16).create();
		}
		fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page_add(v);
			}
		});
	}

	/**
	 * Renders one row per page name; the row text and the row tag are both the name.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater myInflater;
		private List<String> list;

		public ListAdapter(Context mainActivity, List<String> list) {
			this.list = list;
			myInflater = LayoutInflater.from(mainActivity);
		}

		public void setData(List<String> list) {
			this.list = list;
		}

		/**
		 * Appends to whatever list was last passed in, without touching the database; the caller
		 * must call notifyDataSetChanged.
		 */
		public void addData(String string) {
			this.list.add(string);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			view = myInflater.inflate(R.layout.list_adapter, null);
			holder = new ViewHolder(view);
			holder.tvPhone.setText(list.get(position));
			holder.tvPhone.setTextColor(Color.DKGRAY);
			// The long-click handler reads this tag to learn which page was pressed.
			view.setTag(list.get(position));
			return view;
		}
	}

	/**
	 * Entries are joined as Delimiter + Name + Double_Dot + code. For example, saving "c" with
	 * "#000000" into "##^##c##@###FFFFFF" replaces "##^##c##@###FFFFFF" with "##^##c##@###000000".
	 * A name not yet present is appended with a leading delimiter.
	 */
	public void SaveTheme(String Name, String code) {
		String Delimiter = "##^##";
		String Double_Dot = "##@##";
		String datas;
		try {
			datas = getThemefromDB();
		} catch (Exception Ex) {
			datas = "";
		}

		// Pattern.quote is needed because "^" is a regex anchor; an unquoted split would not cut
		// on the literal delimiter.
		String[] splited_datas = datas.split(Pattern.quote(Delimiter));
		boolean isexist = false;

		for (String item : splited_datas) {
			if (item.startsWith(Name + Double_Dot)) {
				isexist = true;
				datas = datas.replace(Delimiter + item, Delimiter + Name
						+ Double_Dot + code);
				break;
			}
		}

		if (!isexist) {
			// A failed read leaves datas as "", so the first save produces a string that starts
			// with the delimiter.
			datas += Delimiter + Name + Double_Dot + code;
		}

		saveThemetoDB(datas);
		setupdated("SYS18_Theme");
	}

	public String GetTheme(String Name) {
		try {
			String Delimiter = "##^##";
			String Double_Dot = "##@##";
			String code = "";
			String datas = getThemefromDB();

			String[] splited_datas = datas.split(Pattern.quote(Delimiter));

			for (String item : splited_datas) {
				if (item.startsWith(Name + Double_Dot)) {
					// lastIndexOf finds the last "##@##", and adding 5, its length, skips past it;
					// for "c##@###000000" this yields "#000000". There is no break, so if a name
					// occurs twice the later entry wins.
					code = item.substring(item.lastIndexOf(Double_Dot) + 5);
				}
			}

			return code;

		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Keeps a set of changed keys in shared preferences as one "##@##"-joined string; a key
	 * already present is not added again.
	 */
	public void setupdated(String Url) {
		SharedPreferences shared_preferences = getActivity()
				.getSharedPreferences("shared_preferences_test",
						Context.MODE_PRIVATE);
		String url_updated = shared_preferences.getString(
				"sharing_url_update_text", "");

		String Delimiter = "##@##";
		// The delimiter has no regex metacharacters, so split works on it without quoting.
		String[] sep = url_updated.split(Delimiter);
		boolean added = false;
		for (String s : sep) {
			if (s != null && !s.trim().equals("")) {
				if (s.trim().equals(Url)) {
					added = true;
				}
			}
		}
		if (!added)
			url_updated += Delimiter + Url;

		shared_preferences.edit()
				.putString("sharing_url_update_text", url_updated).commit();
	}

	public void saveThemetoDB(String newValue) {
		final String SYS18_Theme = "SYS18_Theme";
		try {
			// Failures are swallowed, so a theme save that does not reach the database goes
			// unreported.
			dbHandler.changeContant(SYS18_Theme, newValue);
		} catch (Exception ex) {
		}
	}

	public String getThemefromDB() {
		final String SYS18_Theme = "SYS18_Theme";
		return dbHandler.getContant(SYS18_Theme);
	}

	public void DatabaseCleanUp(String url, Set<String> cleaned) {
		// A page reached again through a link cycle is already being cleared.
		if (!cleaned.add(url)) return;
		try {
			List<Card> GarbageCards = new ArrayList<Card>();
			// A page's content is a "##^##"-joined list of records, each of which builds one Card.
			// Records that fail to parse are skipped, so one bad record does not stop the cleanup
			// of the rest.
			String Records = dbHandler.getContant(url);
			if (!Records.equals("")) {
				try {
					GarbageCards.clear();
					final String Delimiter = "##^##";
					String[] records_splited = Records.split(Pattern
							.quote(Delimiter));
					for (String record : records_splited) {
						if (!record.equals("")) {
							try {
								GarbageCards.add(new Card(record));
							} catch (Exception expp) {
							}
						}
					}
				} catch (Exception ex) {
				}

				for (Card card : GarbageCards) {
					if (!card.url.equals("") && !card.url.contains("http") && !dbHandler.getRoots().contains(card.url)) {
						// Recurses into sub-pages referenced by cards, so nested pages and their
						// images are cleared before this page; web links and other top-level pages
						// stay.
						DatabaseCleanUp(card.url, cleaned);
					}
					if (!card.ImageId.equals("")) {
						imagedbHandler.deleteContact(card.ImageId);
					}
					// Type 4 cards keep several image ids in stringlist, and each of them is
					// deleted along with the single ImageId.
					if (card.Type == 4) {
						for (String s : card.stringlist) {
							imagedbHandler.deleteContact(s);
						}
					}
				}
			}
		} catch (Exception exp) {
		}
		// Runs even when reading or parsing threw, so the page always ends up emptied and recorded
		// as updated.
		dbHandler.changeContant(url, "");
		setupdated(url);
	}

	public void page_add(View v) {

		// Clicking the floating button opens a name-entry dialog; the boolean page_add overload
		// below does the validation and saving.
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.menu_edit, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setView(view);
		builder.setNegativeButton(
				getActivity().getResources().getString(R.string.dialoge_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(
				getActivity().getResources().getString(R.string.dialoge_add),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText edt = (EditText) view
								.findViewById(R.id.edt_menu);
						String text = edt.getText().toString();
						if (page_add(text)) {
							ToasterIamge(getActivity().getResources()
									.getString(R.string.dialoge_done),
									R.drawable.ic_true, "#6fcc00");
							// The name is appended locally instead of re-reading getRoots. The
							// menu fragment is told as well, and any exception from that call is
							// swallowed, so the add still stands.
							mAdapter.addData(text);
							mAdapter.notifyDataSetChanged();
							try {
								PagesMenuFragment.instance.add_newpage(text);
							} catch (Exception ex) {
							}
						} else {
							ToasterIamge(
									getActivity()
											.getResources()
											.getString(
													R.string.dialoge_pleaseenteranothername),
									R.drawable.ic_fail, "#e30000");
						}
						dialog.dismiss();
					}
				});
		builder.show();
		// The hint is set after show() on the inflated view, which is the same view the dialog
		// displays.
		EditText edt = (EditText) view.findViewById(R.id.edt_menu);
		edt.setHint(getActivity().getResources().getString(
				R.string.dialoge_enterpagename));
	}

	/**
	 * Builds a custom toast pinned to the top and stretched across the width. If the colour string
	 * cannot be parsed, the layout keeps its default background.
	 */
	public void ToasterIamge(String string, int ResorceImage, String color) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) getView().findViewById(R.id.toast_layout_root));
		try {
			layout.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
		}
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(ResorceImage);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(string);

		Toast toast = new Toast(getActivity());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public boolean page_add(String PageName) {
		// "SYS18" and "Home" are reserved, and a name with "_" is a sub-page's, which the pages
		// list (getRoots) leaves out. All checks are evaluated, and any one rejects the name.
		if (PageName.equals("SYS18") | PageName.equals("Home") | PageName.contains("_")) {
			return false;
		}
		List<String> roots = dbHandler.getRoots();
		for (String root : roots) {
			if (PageName.equals(root)) {
				return false;
			}
		}
		// A new page is stored with empty content; the result of changeContant becomes the
		// method's success flag.
		return dbHandler.changeContant(PageName, "");
	}

	/**
	 * Rebuilds the choices on each open; a picked position is passed to premade, which looks the
	 * name up as a raw resource.
	 */
	public void onclick_premade(View v) {
		pages.clear();
		pages.add("");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_dialoge_checkmark);
		for (String string : pages) {
			arrayAdapter.add(string);
		}

		AlertDialog.Builder builderInner = new AlertDialog.Builder(
				getActivity());
		builderInner.setTitle(getActivity().getResources().getString(
				R.string.dialoge_selectapage));

		builderInner.setNegativeButton(
				getActivity().getResources()
						.getString(R.string.dialoge_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderInner.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						premade(pages.get(pos));
					}
				});
		builderInner.show();
	}

	public void premade(String Name) {
		// getIdentifier returns 0 for an unknown name, and openRawResource then throws; that
		// exception is caught below, so nothing is imported.
		int rawId = getActivity().getResources().getIdentifier(Name, "raw",
				getActivity().getPackageName());
		try {
			Resources res = getResources();
			InputStream in_s = res.openRawResource(rawId);
			// The whole resource is read in one go, sized by available(), and decoded with the
			// platform default charset.
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			String content = new String(b);
			final List<String> roots = dbHandler.getRoots();
			if ((!Name.equals("SYS18") & !Name.equals("Home"))) {
				if (roots.contains(Name)) {
					// page exists already: store under the first free numbered name
					for (int i = 1; i < roots.size() * 2; i++) {
						if (!roots.contains(Name + String.valueOf(i))) {
							dbHandler.changeContant(Name + String.valueOf(i), content);
							mAdapter.setData(dbHandler.getRoots());
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					dbHandler.changeContant(Name, content);
					mAdapter.setData(dbHandler.getRoots());
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Holds the row's text view, looked up once from the freshly inflated row.
	 */
	static class ViewHolder {
		TextView tvPhone;

		public ViewHolder(View paramView) {
			this.tvPhone = (TextView) paramView.findViewById(R.id.tvPhone);
		}
	}
}
