package com.welneria.nested.pages;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welneria.anna.DeskActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The text store beside the images database: one row per key (a page name, a sub-page
 * "parent_n" or a "SYS18_..." record) holding its text. Every query method uses the database
 * field, so open() must be called first.
 */
public class DatabaseHandler {

	Context mcontext = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Once set, no later change made through this handler is queued for upload. Nothing here sets
	 * it back.
	 */
	boolean initilize = false;

	static final String TABLE_NAME = "contents";
	static final String URL = "url";
	static final String VALUE = "value";

	/**
	 * Opens the single contents table: an autoincrement _id, a unique text url (the key) and a
	 * text value.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 1. Raising it runs onUpgrade, which drops every stored text.
			super(context, "mycolich_admin", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ URL + " TEXT UNIQUE," + VALUE + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No data is carried over. The table is rebuilt empty.
			db.execSQL("Drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
	}

	// Writes of server data call this, so that they are not queued for upload again.
	public void setinitilize() {
		initilize = true;
	}

	public DatabaseHandler(Context context) {
		mcontext = context;
		dbHelper = new DatabaseHelper(context);
	}

	public void close() {
		dbHelper.close();
	}

	public void open() {
		// The connection is reopened only when it is missing or closed, so repeated open() calls
		// share one.
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	// the text stored under the key, "" when there is none
	public String getContant(String url) {
		String value = "";
		Cursor cursor = database.query(TABLE_NAME, new String[] { VALUE }, URL + " = ?",
				new String[] { url }, null, null, null);
		// A row stored with a null value reads as "".
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Stores the value under the key, adding the row if it is new; a null value deletes the row.
	 * The key is then recorded for upload.
	 */
	public boolean changeContant(String url, String value) {
		try {
			if (value == null) {
				database.delete(TABLE_NAME, URL + " = ?", new String[] { url });
			} else {
				ContentValues cv = new ContentValues();
				cv.put(VALUE, value);
				// Update comes first, and insert runs only when no row matched. Since url is
				// UNIQUE, each key has at most one row.
				if (database.update(TABLE_NAME, cv, URL + " = ?", new String[] { url }) == 0) {
					cv.put(URL, url);
					if (database.insert(TABLE_NAME, null, cv) == -1) {
						// A failed write returns before setupdated, so nothing is queued for it.
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		// Deletes are queued too. getAllurl(List) then sends "" for the missing key.
		setupdated(url);
		return true;
	}

	/**
	 * Adds the key once to the "##@##"-joined list in "sharing_url_update_text" and starts a sync.
	 * The SYS18_State_ records are local copies of the server's state and are not sent.
	 */
	void setupdated(String Url) {
		if (initilize || Url.startsWith("SYS18_State_")) {
			return;
		}
		SharedPreferences shared_preferences = mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String urls = shared_preferences.getString("sharing_url_update_text", "");
		// Both sides are wrapped in separators so "Home" does not match inside "Home2". Example:
		// "##@####@##Home2##@##" lacks "##@##Home##@##".
		if (!("##@##" + urls + "##@##").contains("##@##" + Url + "##@##")) {
			shared_preferences.edit().putString("sharing_url_update_text", urls + "##@##" + Url).commit();
		}
		try {
			// When the desk or its syncer is not running, the key just stays queued.
			DeskActivity.instance.syncer.synce();
		} catch (Exception e) {
			;
		}
	}

	public List<String> getupdatedurl() {
		List<String> alls = new ArrayList<String>();
		SharedPreferences shared_preferences = mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String urls = shared_preferences.getString("sharing_url_update_text", "");
		// The stored list begins with "##@##", so the first split part is empty and skipped.
		for (String url : urls.split("##@##")) {
			if (!url.trim().equals("")) {
				alls.add(url);
			}
		}
		return alls;
	}

	public boolean isupdated() {
		return !getupdatedurl().isEmpty();
	}

	// top-level page names in the order they were added, "Home" always first
	public List<String> getRoots() {
		List<String> roots = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_NAME, new String[] { URL }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			String url = cursor.getString(0);
			// Keys holding "_" (sub-pages and SYS18 records) are left out. "Home" is skipped here
			// and put first, so it appears exactly once even when it is not stored.
			if (!url.startsWith("SYS18") && !url.contains("_") && !url.equals("Home")) {
				roots.add(url);
			}
		}
		cursor.close();
		roots.add(0, "Home");
		return roots;
	}

	// [value, key, value, key, ...] of every record but the SYS18_State_ ones
	public List<String> getAllurl() {
		List<String> alls = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_NAME, new String[] { URL, VALUE }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			if (!cursor.getString(0).startsWith("SYS18_State_")) {
				// The value comes before its key in each pair.
				alls.add(cursor.getString(1) == null ? "" : cursor.getString(1));
				alls.add(cursor.getString(0));
			}
		}
		cursor.close();
		return alls;
	}

	// [value, key, ...] for the given keys; a deleted key gives "" so the server blanks it
	public List<String> getAllurl(List<String> urls) {
		List<String> alls = new ArrayList<String>();
		for (String url : urls) {
			alls.add(getContant(url));
			alls.add(url);
		}
		return alls;
	}

	// every record as one text: "##$##key##@##value..."
	public String getAllcodes() {
		StringBuilder codes = new StringBuilder();
		List<String> alls = getAllurl();
		// Steps two at a time. ["hi", "About"] gives "##$##About##@##hi". A value may itself hold
		// "##$##".
		for (int i = 0; i + 1 < alls.size(); i += 2) {
			codes.append("##$##").append(alls.get(i + 1)).append("##@##").append(alls.get(i));
		}
		return codes.toString();
	}
}
