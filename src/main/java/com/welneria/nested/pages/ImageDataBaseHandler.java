/*
 * Stores image bytes in the images table of a local SQLite database and marks rows as deleted
 * instead of removing them. An image may span several rows under the same url, and getContant
 * joins them in the order the query returns them. Callers must call open before any other method,
 * because every query goes through the database field that open sets. A row's url also records its
 * state: a plain value is live, a leading "-" marks it deleted, and deletedTager turns "-" into
 * "#". getAllurl, getDELETEDurl, isdeleted and getcount all read these prefixes, while setupdated,
 * getupdatedurl and isupdated keep a separate "##@##"-joined url list in shared preferences.
 */
package com.welneria.nested.pages;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welneria.anna.DeskActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageDataBaseHandler {

	/**
	 * Context used only to reach shared preferences in setupdated, getupdatedurl and isupdated.
	 */
	Context mcontext =null;
	private ImageDatabaseHelper dbHelper;
	/**
	 * While true, setupdated records nothing; setinitilize sets it and nothing in this class
	 * clears it.
	 */
	boolean initilize = false;
	public void setinitilize(){
		initilize = true;
	}
	/**
	 * Only builds the helper; the database stays closed until open is called.
	 */
	public ImageDataBaseHandler(Context context) {
		mcontext = context;
		dbHelper = new ImageDatabaseHelper(context);
		Log.i(this.TAG, "Object created.");
	}

	/**
	 * Null until open runs, and every query method dereferences it.
	 */
	private SQLiteDatabase database;
	private final String TAG = "DatabaseHandler";

	/**
	 * URL and VALUE name the two data columns that ImageDatabaseHelper creates next to _id.
	 */
	static final String URL = "url";
	static final String VALUE = "value";
	static final String NAME = "name";
	static final String CATAGORY = "catagory";
	static final String OPENED = "opened";
	static final String LIKED = "liked";
	static final String LIKES = "likes";
	static final String PART = "part";
	static final String TITLE = "title";
	static final String TYPE = "type";

	/**
	 * Matches one column by equality. The column name is spliced into the SQL while the key is
	 * bound as a parameter, and the caller must close the returned cursor.
	 */
	public Cursor SearchKeyCursor(String searchKeyString, String columnname) {
		String TABLE_NAME = dbHelper.getTableName();
		Log.d("searchKeyString", TABLE_NAME);
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE "
				+ columnname + " = ?";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { searchKeyString });

		return cursor;

	}

	/**
	 * Opens the writable database that all other methods use; on first use the helper's onCreate
	 * builds the table.
	 */
	public void open() throws SQLException {
		Log.i("opne data base", "before ");
		database = dbHelper.getWritableDatabase();
		Log.i("opne data base", "before ");
	}

	public void close() {

		dbHelper.close();

	}

	/**
	 * Skips the insert when url is already in the live-url list. Otherwise it stores value in a
	 * new row and then queues url through setupdated. Returns true once insert has returned
	 * without throwing; a failure inside setupdated is ignored and does not change the result.
	 */
	public boolean addContact(String url, byte[] value) {
		boolean inserted = false;
		if (this.getAllurl().contains(url)) {
			Log.i("image database handler", "image already exist");
		} else {

			ContentValues cv = new ContentValues();
			cv.put(VALUE, value);
			// rows are keyed by the next free numeric index, not by the url itself
			cv.put(URL, String.valueOf(getcount()));
			try {
				database.insert(dbHelper.getTableName(),
						NAME, cv);
				Log.i(TAG, "Contact added successfully.");
				inserted = true;
			} catch (Exception e) {
				return inserted;
			}
			try {
				this.setupdated(url);
			} catch (Exception e) {
				;
			}
		}
		return inserted;
	}
	/**
	 * Writes value under url, replacing the data of the matching row nearest the end of the table,
	 * or inserting a new row if none matches. Unlike addContact, it neither checks the live-url
	 * list nor queues the url. Returns true after an update, or after an insert that did not
	 * throw.
	 */
	public boolean addContact_initilize(String url, byte[] value) {
		boolean inserted = false;
		

			ContentValues cv = new ContentValues();
			Contact c = null;

			Cursor cursor = database.query(dbHelper.getTableName(), null, null,
					null, null, null, null);
			// Walks backwards so the most recent row under url is found first. On an empty table
			// the cursor counts as before the first row, so the loop does not run and an insert
			// follows.
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				Contact contact = cursorToContact(cursor);
				
				if (contact.url.equals(url)) {
					c = contact;
					break;
				}

				cursor.moveToPrevious();
			}
			if (c == null) {
				cv.put(VALUE, value);
				cv.put(URL, url);
				try {
					database.insert(dbHelper.getTableName(),
							NAME, cv);
					Log.i(TAG, "Contact added successfully.");
					inserted = true;
				} catch (Exception e) {

				}

			} else {

				cursor.close();

				cv.put(URL, url);
				cv.put(VALUE, value);

				// Matches by _id, so only that one row changes even when several rows share url.
				database.update(dbHelper.getTableName(), cv,
						dbHelper.getRowIdName() + "=" + c.getId(), null);
				inserted = true;

			}
		
		return inserted;
	}

	/** Adds a row under url after the rows already there: a later chunk of the same image. */
	public boolean addContact_chunk(String url, byte[] value) {
		ContentValues cv = new ContentValues();
		cv.put(URL, url);
		cv.put(VALUE, value);
		// insert reports failure as -1, so false means the row was not written.
		return database.insert(dbHelper.getTableName(), NAME, cv) != -1;
	}

	/**
	 * Removes the row outright, unlike the url-marking overloads.
	 */
	public void deleteContact(long Id) {
		database.delete(dbHelper.getTableName(), dbHelper.getRowIdName()
				+ " = " + Id, null);
	}

	// marks the row as deleted by prefixing its url with "-" and blanking the data
	public void deleteContact(long Id, String url) {

		// The replacement data is a single zero byte.
		byte[] b = new byte[1];

		url = "-" + url;

		ContentValues cv = new ContentValues();
		cv.put(URL, url);
		cv.put(VALUE, b);
		try {
			database.update(dbHelper.getTableName(), cv, dbHelper.getRowIdName()
					+ "=" + Id, null);
		} catch (Exception e) {

		}
	}

	// turns a "-" deletion mark into a "#" mark
	public void deletedTager(long Id, String markedUrl) {
		byte[] b = new byte[1];

		// only the leading mark changes; a "-" inside the url stays
		String url = "#" + markedUrl.substring(1);

		ContentValues cv = new ContentValues();
		cv.put(URL, url);
		cv.put(VALUE, b);
		try {
			database.update(dbHelper.getTableName(), cv, dbHelper.getRowIdName()
					+ "=" + Id, null);
		} catch (Exception e) {

		}
	}

	/**
	 * Finds every row whose url equals the "-"-marked form of url and re-marks each one as "#"
	 * through the overload above. Example: passing "7" or "-7" both target rows stored as "-7",
	 * and each becomes "#7" holding one zero byte. An error while scanning closes the cursor and
	 * ends the scan quietly.
	 */
	public void deletedTager(String url) {

		// A url that already starts with the "-" mark is not prefixed again.
		if (!url.startsWith("-")) {
			url = "-" + url;
		}

		try {
			Cursor cursor = database.query(dbHelper.getTableName(), null, null, null,
					null, null, null);
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					Contact contact = cursorToContact(cursor);

					// compareTo is 0 only for equal strings, so this is an exact match.
					int comparison = contact.url.compareTo(url);
					if (comparison == 0) {
						try {
							deletedTager(contact.getId(),
									contact.url);
						} catch (Exception e) {
							try {
								cursor.close();
							} catch (Exception e1) {

							}
						}
					}

					cursor.moveToNext();
				}

				cursor.close();
			} catch (Exception e) {
				try {
					cursor.close();
				} catch (Exception e1) {

				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Moves the cursor Id rows forward from before the first row, so Id counts positions in query
	 * order rather than matching _id; Id 1 lands on the first row. A position outside the table
	 * makes cursorToContact throw.
	 */
	public Contact getContact(long Id) {
		Cursor cursor = database.query(dbHelper.getTableName(), null, null, null,
				null, null, null);
		cursor.move((int) Id);
		Contact contact = cursorToContact(cursor);
		cursor.close();

		return contact;
	}

	/**
	 * Marks every row under url deleted, then looks for a row still stored exactly under url. If
	 * one is found, its url is replaced by the next free index from getcount and its data by
	 * value. If none is found, the result of addContact is returned. The method returns false only
	 * when the update throws.
	 */
	public boolean changeContant(String url, byte[] value) {

		this.deleteContact(url);

		ContentValues cv = new ContentValues();
		Contact c = null;

		this.deleteContact(url);
		Cursor cursor = SearchKeyCursor(url, URL);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Contact contact = cursorToContact(cursor);
			int comparison = contact.url.compareTo(url);

			if (comparison == 0) {
				c = contact;
				break;
			}
			cursor.moveToPrevious();
		}

		if (c == null) {
			return this.addContact(url, value);
		} else {

			cursor.close();

			cv.put(URL, String.valueOf(this.getcount()));
			cv.put(VALUE, value);
			try {
				database.update(dbHelper.getTableName(), cv,
						dbHelper.getRowIdName() + "=" + c.getId(), null);
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The row with this _id gets the url -1 and null data.
	 */
	public boolean changenull(int id) {

		ContentValues cv = new ContentValues();
		// The url column has TEXT affinity, so -1 is stored as "-1". getAllurl then skips the row,
		// getDELETEDurl reports it as "1", and getcount reads it as 1.
		cv.put(URL, -1);
		cv.put(VALUE, (byte[]) null);
		boolean done = true;
		try {
			database.update(dbHelper.getTableName(), cv, dbHelper.getRowIdName()
					+ "=" + id, null);
		} catch (Exception e) {
			done = false;
		}
		return done;
	}

	/**
	 * Returns every row, marked or not, in reverse table order (last row first).
	 */
	public List<Contact> getAllContacts() {
		List<Contact> contacts = new ArrayList<Contact>();

		Cursor cursor = database.query(dbHelper.getTableName(), null, null, null,
				null, null, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			Contact contact = cursorToContact(cursor);
			contacts.add(contact);
			cursor.moveToPrevious();
		}
		cursor.close();
		return contacts;
	}

	/**
	 * Marks every row whose url equals url exactly through deleteContact(long, String), then asks
	 * DeskActivity.instance.syncer to synce. Any exception from the scan or from that call is
	 * swallowed.
	 */
	public void deleteContact(String url) {

		try {
			Cursor cursor = database.query(dbHelper.getTableName(), null, null, null,
					null, null, null);
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					Contact contact = cursorToContact(cursor);

					int comparison = contact.url.compareTo(url);
					if (comparison == 0) {
						try {
							deleteContact(contact.getId(),
									contact.url);
						} catch (Exception e) {
							cursor.close();
						}
					}

					cursor.moveToNext();
				}

				cursor.close();
			} catch (Exception e) {
				cursor.close();
			}
		} catch (Exception e) {

		}

		try {
			DeskActivity.instance.syncer.synce();
		} catch (Exception e) {

		}

	}

	/**
	 * Row count of the whole table; moveToLast does not affect getCount.
	 */
	public int getcount_old() {
		Cursor cursor = database.query(dbHelper.getTableName(), null, null, null,
				null, null, null);
		cursor.moveToLast();
		return cursor.getCount();
	}

	// next free numeric index: largest numeric url, marked deleted or not, plus one (a marked id
	// is still in use until its deletion reaches the server)
	public int getcount() {
		// Starting at -1 means an empty table, or one with no numeric url, yields 0.
		int largest = -1;
		String TABLE_NAME = dbHelper.getTableName();
		Log.d("searchKeyString", TABLE_NAME);
		String selectQuery = "SELECT  url FROM " + TABLE_NAME;
		Cursor cursor = database.rawQuery(selectQuery, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {

			int current = -1;
			try {
				// Every "-" and "#" anywhere in the url is stripped before parsing, and a url that
				// does not parse leaves current at -1. Example: urls "0", "-3", "#5" and "logo"
				// give 0, 3, 5 and -1, so getcount returns 6.
				current = Integer.valueOf(cursor.getString(0).replace("-", "").replace("#", ""));
			} catch (Exception e) {
				;
			}
			if (current > largest) {
				largest = current;
			}
			cursor.moveToPrevious();
		}
		cursor.close();
		
		largest = largest+1;

		return largest;
	}

	/**
	 * Deletes every row, marked or not, without any sync call.
	 */
	public void clearTable() {

		database.delete(dbHelper.getTableName(), null, null);

	}

	/**
	 * Relies on the column order _id, url, value from ImageDatabaseHelper, so the cursor must come
	 * from SELECT * on that table.
	 */
	private Contact cursorToContact(Cursor cursor) {
		Contact contact = new Contact();
		contact.setId(cursor.getLong(0));
		contact.url = cursor.getString(1);

		contact.image = cursor.getBlob(2);
		return contact;
	}

	// joins all chunks stored under the url back into one array
	public byte[] getContant(String url) {

		byte[] image = null;

		try {

			List<byte[]> full_bits = new ArrayList<byte[]>();
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			String TABLE_NAME = dbHelper.getTableName();
			String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE url = ?";
			// Returns null when no row has url or when any exception occurs. Example: rows holding
			// 999999 and 500002 bytes come back as one 1500001-byte array.
			Cursor cursor = database.rawQuery(selectQuery, new String[] { url });

			if (cursor == null || cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Contact c = cursorToContact(cursor);

					int comparison = c.url.compareTo(url);
					if (comparison == 0) {
						full_bits.add(c.image);

					}

					cursor.moveToNext();
				}
				cursor.close();
				 
				if (full_bits.size() != 0) {

					for(byte[] bits: full_bits) {
						   try {
							output.write(bits);
						} catch (IOException e1) {
							 e1.printStackTrace();
							cursor.close();
							return image;
						} 	
						}

					return output.toByteArray();

				}
			}

		} catch (Exception e) {
			;
		}

		return image;
	}
	/**
	 * Appends Url to the stored list unless initilize is set or Url is already listed. A new entry
	 * also asks DeskActivity.instance.syncer to synce, ignoring any failure.
	 */
	public void setupdated(String Url){
		if (!initilize){
		SharedPreferences shared_preferences;
		shared_preferences = mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String urls = shared_preferences.getString("sharing_url_update_image", "");
		
		// Wrapping the stored string in delimiters lets one contains check match only whole
		// entries. Example: stored "##@##12" becomes "##@####@##12##@##", which contains
		// "##@##12##@##" but not "##@##1##@##".
		String comparing = "##@##"+urls+"##@##";
		
		if (!comparing.contains("##@##"+Url+"##@##")){
			urls = urls+"##@##"+Url;
			SharedPreferences.Editor edit = shared_preferences.edit();
			edit.putString("sharing_url_update_image", urls);
			edit.commit(); 
			try {
				DeskActivity.instance.syncer.synce();
			}catch (Exception e) {
				;
			}
		}}
		
	}
	public boolean isDeleted(String url){
		// Compares the whole url with every marked url, its leading "-" removed.
		return getDELETEDurl().contains(url) ;
	}
	/**
	 * Splitting yields an empty piece before the leading delimiter; blank pieces are dropped, and
	 * entries keep the order in which they were appended.
	 */
	public List<String> getupdatedurl() {
		List<String> alls = new ArrayList<String>();
		
		SharedPreferences shared_preferences;
		shared_preferences = mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String urls = shared_preferences.getString("sharing_url_update_image", "");
        String[] seperated =  urls.split("##@##");
        for (String url: seperated ){
        	if (!url.trim().equals("")){
        		alls.add(url);
        	}
        }
        
		return alls;
	}
	/**
	 * True as soon as one non-blank entry exists; an unset preference reads as "" and gives false.
	 */
	public boolean isupdated(){
		
		SharedPreferences shared_preferences;
		shared_preferences = mcontext.getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE);
		String urls = shared_preferences.getString("sharing_url_update_image", "");
        String[] seperated =  urls.split("##@##");
        for (String url: seperated ){
        	if (!url.trim().equals("")){
        		return true;
        	}
        }
        
        return false;	
	}
	/**
	 * Leaves out rows marked with "-" or "#" and lists each url once. Walking back from the last
	 * row and inserting at the front keeps table order; for example, rows a, b, a give [b, a].
	 */
	public List<String> getAllurl() {
		List<String> alls = new ArrayList<String>();
		String TABLE_NAME = dbHelper.getTableName();
		Log.d("searchKeyString", TABLE_NAME);
		String selectQuery = "SELECT  url FROM " + TABLE_NAME;
		Cursor cursor = database.rawQuery(selectQuery, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {

			if ((!cursor.getString(0).startsWith("-"))
					&& (!cursor.getString(0).startsWith("#"))
					&& !(alls.contains(cursor.getString(0)))) {
				alls.add(0, cursor.getString(0));
			}
			cursor.moveToPrevious();
		}
		cursor.close();

		return alls;
	}
	/**
	 * Returns the urls of "-" rows with the mark removed, in table order and with duplicates kept;
	 * "#" rows are left out.
	 */
	public List<String> getDELETEDurl() {
		List<String> alls = new ArrayList<String>();
		String TABLE_NAME = dbHelper.getTableName();
		Log.d("searchKeyString", TABLE_NAME);
		String selectQuery = "SELECT  url FROM " + TABLE_NAME;
		Cursor cursor = database.rawQuery(selectQuery, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {

			if (cursor.getString(0).startsWith("-")) {
				alls.add(0, cursor.getString(0).substring(1));
			}
			cursor.moveToPrevious();
		}
		cursor.close();

		return alls;
	}
	/**
	 * True if any row carries the "-" mark; "#" rows do not count.
	 */
	public boolean isdeleted() {
		boolean gotit = false;
		String TABLE_NAME = dbHelper.getTableName();
		Log.d("searchKeyString", TABLE_NAME);
		String selectQuery = "SELECT  url FROM " + TABLE_NAME;
		Cursor cursor = database.rawQuery(selectQuery, null);
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {

			if (cursor.getString(0).startsWith("-")) {
				gotit = true;
				break;
			}
			cursor.moveToPrevious();
		}
		cursor.close();

		return gotit;
	}
}
